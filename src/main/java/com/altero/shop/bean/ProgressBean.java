package com.altero.shop.bean;

import java.io.Serializable;

/**
 * A progress entry (ProgressListResponse, ProgressDetailResponse). No caller reads its fields.
 */
public class ProgressBean implements Serializable {

    private static final long serialVersionUID = -8031349553390894490L;
}
