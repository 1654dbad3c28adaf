package com.jalvetix.train12306.response;

/**
 * The account details of the signed-in user (GetUserInfo).
 */
public class UserInfoResponse extends Response {
    public String loginName;
    public String realName;
    public String idTypeCode;
    public String idTypeName;
    public String idNo;
    public String email;
    public String mobile;
}
