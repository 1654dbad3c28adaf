/*
 * Maps an IService type code to a new service instance. Each private create method builds an
 * anonymous subclass of the service class and fixes a concrete item type where the class is
 * generic. The factory holds no state, and instant() returns a fresh factory on every call.
 * createUploadService returns null for every type.
 */
package cn.jalvetix.trainfinder.service;

import cn.jalvetix.trainfinder.model.item.AgencyItem;
import cn.jalvetix.trainfinder.model.item.FlightItem;
import cn.jalvetix.trainfinder.model.item.FlightOrderItem;
import cn.jalvetix.trainfinder.model.item.TFOrderStatusIkaItem;
import cn.jalvetix.trainfinder.model.item.TFPayIkaInsuranceItem;
import cn.jalvetix.trainfinder.model.item.TrainFlightCityMapItem;
import cn.jalvetix.trainfinder.rules.TFActionListItem;

public class ServiceFactory {
	/**
	 * The private constructor means instances come only from instant().
	 */
	private ServiceFactory() {};
	public static ServiceFactory instant() {
		return new ServiceFactory();
	}
	/**
	 * Example: createService(IService.FLIGHT_TICKET_LIST), that is 17, returns a new
	 * FlightTicketListService<FlightItem>. A code that is not listed, such as 4 or 7, falls to
	 * default and returns null. Every call builds a new instance, so task ids and adapter contents
	 * are never shared between callers.
	 */
	public IService<?> createService(int type) {
		IService<?> service = null;
		switch (type) {
		case IService.APP:
			service = createAppService();
			break;
		case IService.HTML:
			service = createHtmlService();
			break;
		case IService.RULE_XML:
			service = createRuleXmlService();
			break;
		case IService.CHECK_UPDATE:
			service = createCheckUpdateService();
			break;
		case IService.ADVERTISE:
			service = createAdvertiseService();
			break;
		case IService.AVAILABILITY:
			service = createAvailService();
			break;
		case IService.SIMPLE:
			service = createBasicSimpleService();
			break;
		case IService.FLIGHT_CITY_MAP:
			service = createFlightCityMapService();
			break;
		case IService.FLIGHT_TICKET_LIST:
			service = createFlightTicketListService();
			break;
		case IService.FLIGHT_ORDER_LIST:
			service = createFlightOrderListService();
			break;
		case IService.PAY_IKA:
			service = createPayIkaService();
			break;
		case IService.ORDER_LIST_IKA:
			service = createOrderListStatusIkaService();
			break;
		case IService.AGENCY:
			service = createAgencyService();
			break;
			default:
				break;
		}
		return service;
	}
	/**
	 * Returns null whatever the type code.
	 */
	public IUploadService<?> createUploadService(int type) {
		return null;
	}
	
	private BasicSimpleService createBasicSimpleService() {
		// The empty body creates an anonymous subclass. For abstract service classes such as
		// FlightCityMapService, that is the only way this factory can obtain an instance.
		return new BasicSimpleService(){};
	}
	
	// service
	private AppService createAppService() {
		return new AppService() {};
	}
	
	private TFHtmlService createHtmlService() {
		return new TFHtmlService() {};
	}
	
	private TFRulesServiceFromDropBox createRuleXmlService() {
		// Fixes TFActionListItem as the item type of the rules service.
		return new TFRulesServiceFromDropBox<TFActionListItem>() {};
	}
	private TFCheckUpdateService createCheckUpdateService() {
		return new TFCheckUpdateService(){};
	}
	private AdvertiseService createAdvertiseService() {
		return new AdvertiseService(){};
	}
	private AvailabilityService createAvailService() {
		return new AvailabilityService(){};
	}
	private FlightCityMapService createFlightCityMapService() {
		// Binds TrainFlightCityMapItem, the upper bound FlightCityMapService requires for its item
		// type.
		return new FlightCityMapService<TrainFlightCityMapItem>() {};
	}
	private FlightTicketListService createFlightTicketListService() {
		return new FlightTicketListService<FlightItem>(){};
	}
	private FlightOrderListService createFlightOrderListService() {
		return new FlightOrderListService<FlightOrderItem>(){};
	}
	private PayIkaService createPayIkaService() {
		return new PayIkaService<TFPayIkaInsuranceItem>(){};
	}
	
	/**
	 * Only this method and createAgencyService declare a parameterized return type. The other
	 * methods return raw types.
	 */
	private OrderListStatusIkaService<TFOrderStatusIkaItem> createOrderListStatusIkaService() {
		return new OrderListStatusIkaService<TFOrderStatusIkaItem>() {};
	}
	
	private AgencyService<AgencyItem> createAgencyService() {
		return new AgencyService<AgencyItem>() {};
	}
}
