package com.altero.shop.bean;

import java.io.Serializable;

/**
 * A party, the base of PartyCardBean. No caller reads its fields.
 */
public class PartyBean implements Serializable {

    private static final long serialVersionUID = 5671559776907033474L;
}
