package com.jalvetix.trainPlatform.response;

import com.jalvetix.train12306.response.Response;

/**
 * The current prize-draw activity (GetActivityAction): its product number and price.
 */
public class GetActivityResponse extends Response {
	public String no;
	public String price;
}
