package com.altero.shop.bean;

/**
 * The answer passed to FollowManager.FollowListener. No caller reads more than the envelope.
 */
public class IntResponse extends BaseResponse {
}
