package com.jalvetix.train12306.response;

/**
 * The order verification code picture (GetOrderVerifyCodeAction), in Base64.
 */
public class MobileVerifyCodeResponse extends Response {
    public String data;
}
