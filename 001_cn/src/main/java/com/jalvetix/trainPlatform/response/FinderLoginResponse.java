package com.jalvetix.trainPlatform.response;

import com.jalvetix.train12306.response.Response;
import com.jalvetix.trainPlatform.domain.TFUserItem;

/**
 * The signed-in platform user (FinderLoginAction).
 */
public class FinderLoginResponse extends Response {
	public TFUserItem data;
}
