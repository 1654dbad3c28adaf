package com.jalvetix.train12306.response;

/**
 * The bytes of a verification code image, read from the stream a script function returns.
 */
public class VerifyCodeResponse extends Response {
    public byte[] data;

    public VerifyCodeResponse() {
    }

    public VerifyCodeResponse(byte[] data) {
        this.data = data;
    }
}
