package com.jalvetix.trainPlatform.response;

import com.jalvetix.train12306.response.Response;
import com.jalvetix.trainPlatform.domain.Insurance;

import java.util.List;

/**
 * The return-ticket insurances for the tickets of an order (GetReturnTicketInsuranceAction).
 */
public class GetReturnTicketInsuranceResponce extends Response {
	public List<Insurance> insurances;
}
