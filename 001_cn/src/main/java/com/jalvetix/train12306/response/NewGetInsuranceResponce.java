package com.jalvetix.train12306.response;

import java.util.List;

/**
 * The insurances and extra services offered for a ticket (GetInsuranceNewAction).
 */
public class NewGetInsuranceResponce extends Response {
    public List<Insurance> insurances;
    public List<Insurance> extraServiceFee;

    public static class Insurance extends com.jalvetix.trainPlatform.domain.Insurance {
        private static final long serialVersionUID = 1L;
        /** The screens add these prices up, so here the price is a number. */
        public float price;
    }
}
