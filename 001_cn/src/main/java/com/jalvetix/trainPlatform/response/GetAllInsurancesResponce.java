package com.jalvetix.trainPlatform.response;

import com.jalvetix.train12306.response.Response;
import com.jalvetix.trainPlatform.domain.Insurance;

import java.util.List;

/**
 * The insurance categories for a ticket price (GetAllInsuranceCategoryAction).
 */
public class GetAllInsurancesResponce extends Response {
	public List<Insurance> insurances;
}
