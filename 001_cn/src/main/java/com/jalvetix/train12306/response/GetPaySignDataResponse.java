package com.jalvetix.train12306.response;

/**
 * The signed order string for the Alipay SDK (GetPaySignDataAction): it is paid as signData + "&sign=" + sign.
 */
public class GetPaySignDataResponse extends Response {
    public String signData;
    public String sign;
}
