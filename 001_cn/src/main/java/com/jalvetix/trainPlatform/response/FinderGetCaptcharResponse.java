package com.jalvetix.trainPlatform.response;

import com.jalvetix.train12306.response.Response;

/**
 * A picture captcha for registration (FinderRegisterCaptchaAction): the image in Base64 and the key to send back with the answer.
 */
public class FinderGetCaptcharResponse extends Response {
	public String captcha;
	public String key;
}
