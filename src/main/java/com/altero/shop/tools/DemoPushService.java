/*
 * Empty subclass of the push SDK's PushService, inheriting all of its behaviour.
 */
package com.altero.shop.tools;

import com.igexin.sdk.PushService;

public class DemoPushService extends PushService {

}
