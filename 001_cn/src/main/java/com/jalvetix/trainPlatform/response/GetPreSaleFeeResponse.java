package com.jalvetix.trainPlatform.response;

import com.jalvetix.train12306.response.Response;
import com.jalvetix.trainPlatform.domain.PreSaleFee;

import java.util.List;

/**
 * The pre-sale service fees for the ticket prices (GetPreSaleFeeAction).
 */
public class GetPreSaleFeeResponse extends Response {
	public List<PreSaleFee> preSaleFees;
}
