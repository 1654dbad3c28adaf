/*
 * Carries the login verification code as Base64 text in a response.
 */
package com.jalvetix.train12306.response;

public class GetLoginVerifyCodeResponse extends Response {
    public String verifyCodeBase64;  // 验证码BASE64
}
