package com.jalvetix.train12306.response;

/**
 * The account details of the signed-in user (GetUserInfo).
 */
public class UserInfoResponse extends Response {
}
