package cn.jalvetix.trainfinder.service;

import cn.jalvetix.trainfinder.model.item.Item;
import cn.jalvetix.trainfinder.model.item.TFOrderStatusIkaItem;
import cn.jalvetix.trainfinder.model.item.TFPayIkaInsuranceItem;

/**
 * Hands the newer controllers their services by IService code. Codes 9, 21 and 22 give the
 * services under the names those controllers cast to; every other code comes from ServiceFactory.
 */
public class ServiceLocator {
	private static final ServiceLocator sInstance = new ServiceLocator();

	protected ServiceLocator() {
	}

	public static ServiceLocator getInstance() {
		return sInstance;
	}

	public IService<?> getService(int type) {
		switch (type) {
		case IService.SIMPLE:
			return new PurUserSysService<Item>() {};
		case IService.PAY_IKA:
			return new InsuranceService<TFPayIkaInsuranceItem>() {};
		case IService.ORDER_LIST_IKA:
			return new ListService2<TFOrderStatusIkaItem>() {};
		default:
			return ServiceFactory.instant().createService(type);
		}
	}
}
