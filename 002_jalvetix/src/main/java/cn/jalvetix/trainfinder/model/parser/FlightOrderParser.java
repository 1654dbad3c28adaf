/*
 * Turns a SAX event stream of flight-order XML into FlightOrderItem objects and hands each
 * completed one to a FlightOrderAdapter. startElement creates objects as their elements open: an
 * order on flightOrder or order, a passenger on passenger, and a refund passenger on entry inside
 * refundOrders. It also switches a three-value state on refundOrders and certificate. endElement
 * first moves that state back a level, then copies the trimmed text buffer into the field chosen
 * by both tag name and state. Passengers are attached to their order, and the order to the
 * adapter, as their elements close.
 */
package cn.jalvetix.trainfinder.model.parser;

import cn.jalvetix.trainfinder.model.item.FlightOrderItem;
import cn.jalvetix.trainfinder.model.parser.adapter.FlightOrderAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class FlightOrderParser extends DefaultBasicParser<FlightOrderAdapter>
{
    /**
     * Local element names compared exactly and case-sensitively against each event's localName, so
     * a tag spelled airportBuildFee instead of airPortBuildFee is not recognised.
     */
    final String FLIGHTORDER  = "flightOrder";
    final String ORDER = "order";
    final String UPDATETIME = "updateTime";
    final String ORDERID = "orderId";
    final String PASSENGER = "passenger";
    final String PASSENGERNAME = "passengerName";
    final String MOBILE = "mobile";
    final String CERTIFICATETYPE = "certificateType";
    final String CERTIFICATECODE = "certificateCode";
    final String TYPE = "type";
    final String GENDER = "gender";
    final String BIRTHDAY = "birthday";
    final String INSURANCE = "insurance";
    final String FLIGHTDATE = "flightDate";
    final String FLIGHTSTARTTIME = "flightStartTime";
    final String FLIGHTARRIVETIME = "flightArriveTime";
    final String STARTADDRESS = "startAddress";
    final String ARRIVEADDRESS = "arriveAddress";
    final String TOTALPRICE = "totalPrice";
    final String DISCOUNT = "discount";
    final String INSURANCEFEE = "insuranceFee";
    final String STATUS = "status";
    final String CONTACTNAME = "contactName";
    final String CONTACTMOBILE = "contactMobile";
    final String FLIGHTNUM = "flightNum";
    final String CABIN = "cabin";
    final String STARTAIRPORT = "startAirport";
    final String ARRIVEAIRPORT = "arriveAirport";
    final String APPLYDATE = "applyDate";
    final String STATUSVALUE ="statusValue";
    final String NOWSTAMP = "nowStamp";
    final String AIRCOMPANY = "airCompany";
    final String AIRCOMPANYCODE = "airCompanyCode";
    final String AIRPORTBUILDFEE = "airPortBuildFee";
    final String OILFEE = "oilFee";
    final String UNITPRICE = "unitPrice";
    final String CABINNAME = "cabinName";
    final String DEPTERMINAL = "depTerminal";
    final String ARRTERMINAL = "arrTerminal";
    final String CHANGERULE = "changeRule";
    final String ITINERARYADDRESS = "itineraryAddress";
    final String REFUNDORDERS = "refundOrders";
    final String REFUNDORDER = "refundOrder";
    final String REFUNDNO = "refundno";
    final String REASON = "reason";
    final String PASSENGERS = "passengers";
    final String ENTRY = "entry";
    final String NAME = "name";
    final String CERTIFICATE = "certificate";
    final String CODE = "code";
    final String ISITRAVEITINERARY = "isItraveItinerary";
    final String POSTCODE = "postCode";



    /**
     * Values for mStatus naming the open section; one tag name can fill different fields by
     * section, e.g. type becomes passengerType in the order section but certType inside a
     * certificate.
     */
    static final String STATUS_ORDER = "status_order";
    static final String STATUS_ORDER_REFUNDORDERS = "status_order_refundOrders";
    static final String STATUS_ORDER_REFUNDORDERS_CERTIFICATE = "status_order_refundOrders_certificate";

    /**
     * Starts in the order section; only refundOrders and certificate tags move it, and their
     * closing tags move it back one level.
     */
    private String mStatus = STATUS_ORDER;

    /**
     * Order being filled; created when a flightOrder or order element opens and set to null once
     * handed to the adapter, so order fields only work inside such an element.
     */
    private FlightOrderItem mOrderItem = null;
    /**
     * Passenger of the current passenger element in the order section; null between passenger
     * elements.
     */
    private FlightOrderItem.Passenger mPassengerItem = null;
    /**
     * Passenger built from an entry inside refundOrders, filled from name, mobile, gender,
     * birthday and the nested certificate type and code.
     */
    private FlightOrderItem.Passenger mRefundOrderPassengerItem = null;

    /**
     * Stores the adapter in the inherited field; it receives every completed order through add.
     */
    public FlightOrderParser(FlightOrderAdapter adapter){
        this.adapter = adapter;
    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        // Base handling runs first, before the element is classified.
        super.startElement(uri, localName, qName, attributes);
        // Either tag starts a fresh order; opening one inside another unclosed order replaces the
        // first before it reaches the adapter.
        if (localName.equals(FLIGHTORDER) || localName.equals(ORDER)) {
            mOrderItem = new FlightOrderItem();
        } else if (localName.equals(PASSENGER)) {
            // Needs an open order; the passenger joins the order's list only when its element
            // closes.
            mPassengerItem = mOrderItem.getPassengerInstance();
        } else if (localName.equals(REFUNDORDERS)) {
            mStatus = STATUS_ORDER_REFUNDORDERS;
        } else if (localName.equals(CERTIFICATE)) {
            mStatus = STATUS_ORDER_REFUNDORDERS_CERTIFICATE;
        } else if (localName.equals(ENTRY) && STATUS_ORDER_REFUNDORDERS.equals(mStatus)) {
            mRefundOrderPassengerItem = mOrderItem.getPassengerInstance();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        // State reverts before dispatch, so the closing refundOrders tag is handled by the order
        // branch and the closing certificate tag by the refund branch, where neither matches a
        // field. Trace: in refundOrders/entry, name sets passengerName, type and code inside
        // certificate set certType and certNum, /certificate returns to the refund state, /entry
        // adds the passenger, /refundOrders returns to the order state.
        if (localName.equals(REFUNDORDERS)) {
            mStatus = STATUS_ORDER;
        } else if (localName.equals(CERTIFICATE)) {
            mStatus = STATUS_ORDER_REFUNDORDERS;
        }

        // Order section: each recognised tag writes the trimmed buffer text into one field of the
        // current order or passenger; unknown tags are skipped.
        if (STATUS_ORDER.equals(mStatus)) {
            if (localName.equals(UPDATETIME)) {
                mOrderItem.updateTime = mBuffer.toString().trim();
            } else if (localName.equals(ORDERID)) {
                mOrderItem.orderId = mBuffer.toString().trim();
            } else if (localName.equals(PASSENGERNAME)) {
                // Passenger fields need an open passenger element, since mPassengerItem is null
                // outside one.
                mPassengerItem.passengerName = mBuffer.toString().trim();
            } else if (localName.equals(MOBILE)) {
                mPassengerItem.mobile = mBuffer.toString().trim();
            } else if (localName.equals(CERTIFICATETYPE)) {
                mPassengerItem.certType = mBuffer.toString().trim();
            } else if (localName.equals(CERTIFICATECODE)) {
                mPassengerItem.certNum = mBuffer.toString().trim();
            } else if (localName.equals(TYPE)) {
                mPassengerItem.passengerType = mBuffer.toString().trim();
            } else if (localName.equals(GENDER)) {
                mPassengerItem.gender = mBuffer.toString().trim();
            } else if (localName.equals(BIRTHDAY)) {
                mPassengerItem.birthday = mBuffer.toString().trim();
            } else if (localName.equals(INSURANCE)) {
                mPassengerItem.insurance = mBuffer.toString().trim();
            } else if (localName.equals(PASSENGER)) {
                // Closing passenger attaches it to the order and clears it, so later passenger
                // fields need a new passenger element.
                mOrderItem.addPassengerToList(mPassengerItem);
                mPassengerItem = null;
            } else if (localName.equals(FLIGHTDATE)) {
                mOrderItem.flightDate = mBuffer.toString().trim();
            } else if (localName.equals(FLIGHTSTARTTIME)){
                mOrderItem.flightStartTime = mBuffer.toString().trim();
            } else if (localName.equals(FLIGHTARRIVETIME)) {
                mOrderItem.flightArriveTime = mBuffer.toString().trim();
            } else if (localName.equals(STARTADDRESS)) {
                mOrderItem.startAddress = mBuffer.toString().trim();
            } else if (localName.equals(ARRIVEADDRESS)){
                mOrderItem.arriveAddress = mBuffer.toString().trim();
            } else if (localName.equals(TOTALPRICE)) {
                mOrderItem.totalPrice = mBuffer.toString().trim();
            } else if (localName.equals(DISCOUNT)) {
                mOrderItem.discount = mBuffer.toString().trim();
            } else if (localName.equals(INSURANCEFEE)) {
                mOrderItem.insuranceFee = mBuffer.toString().trim();
            } else if (localName.equals(STATUS)) {
                mOrderItem.status = mBuffer.toString().trim();
            } else if (localName.equals(CONTACTNAME)) {
                mOrderItem.contactName = mBuffer.toString().trim();
            } else if (localName.equals(CONTACTMOBILE)) {
                mOrderItem.contactMobile = mBuffer.toString().trim();
            } else if (localName.equals(FLIGHTNUM)) {
                mOrderItem.flightNum = mBuffer.toString().trim();
            } else if (localName.equals(CABIN)) {
                mOrderItem.cabin = mBuffer.toString().trim();
            } else if (localName.equals(STARTAIRPORT)) {
                mOrderItem.startAirport = mBuffer.toString().trim();
            } else if (localName.equals(ARRIVEAIRPORT)) {
                mOrderItem.arriveAirport = mBuffer.toString().trim();
            } else if (localName.equals(APPLYDATE)) {
                mOrderItem.applyDate = mBuffer.toString().trim();
            } else if (localName.equals(STATUSVALUE)){
                mOrderItem.statusValue = mBuffer.toString().trim();
            } else if (localName.equals(NOWSTAMP)){
                mOrderItem.nowStamp = mBuffer.toString().trim();
            } else if (localName.equals(AIRCOMPANY)){
                mOrderItem.airCompany = mBuffer.toString().trim();
            } else if (localName.equals(AIRCOMPANYCODE)){
                mOrderItem.airCompanyCode = mBuffer.toString().trim();
            } else if (localName.equals(AIRPORTBUILDFEE)){
                mOrderItem.airPortBuildFee = mBuffer.toString().trim();
            } else if (localName.equals(OILFEE)){
                mOrderItem.oilFee = mBuffer.toString().trim();
            } else if (localName.equals(UNITPRICE)){
                mOrderItem.unitPrice = mBuffer.toString().trim();
            } else if (localName.equals(CABINNAME)){
                mOrderItem.cabinName = mBuffer.toString().trim();
            } else if (localName.equals(DEPTERMINAL)){
                mOrderItem.depTerminal = mBuffer.toString().trim();
            } else if (localName.equals(ARRTERMINAL)){
                mOrderItem.arrTerminal = mBuffer.toString().trim();
            } else if (localName.equals(CHANGERULE)) {
                mOrderItem.changeRule = mBuffer.toString().trim();
            } else if (localName.equals(ITINERARYADDRESS)) {
                mOrderItem.itineraryAddress = mBuffer.toString().trim();
            } else if (localName.equals(FLIGHTORDER) || localName.equals(ORDER)) {
                adapter.add(mOrderItem);
                mOrderItem = null;
            }else if(localName.equals(ISITRAVEITINERARY)){
                mOrderItem.isItineraryAddress = mBuffer.toString().trim();
            }else if(localName.equals(POSTCODE)){
                mOrderItem.postCode = mBuffer.toString().trim();
            }
        } else if (STATUS_ORDER_REFUNDORDERS.equals(mStatus)) {
            if (localName.equals(NAME)) {
                mRefundOrderPassengerItem.passengerName = mBuffer.toString().trim();
            } else if (localName.equals(MOBILE)) {
                mRefundOrderPassengerItem.mobile = mBuffer.toString().trim();
            } else if (localName.equals(GENDER)) {
                mRefundOrderPassengerItem.gender = mBuffer.toString().trim();
            } else if (localName.equals(BIRTHDAY)) {
                mRefundOrderPassengerItem.birthday = mBuffer.toString().trim();
            } else if (localName.equals(ENTRY)) {
                // Closing entry adds the refund passenger to the order's refund list, so the order
                // must still be open.
                mOrderItem.addRefundOrderPassengerToList(mRefundOrderPassengerItem);
                mRefundOrderPassengerItem = null;
            }
        } else if (STATUS_ORDER_REFUNDORDERS_CERTIFICATE.equals(mStatus)) {
            if (localName.equals(TYPE)) {
                mRefundOrderPassengerItem.certType = mBuffer.toString().trim();
            } else if (localName.equals(CODE)) {
                mRefundOrderPassengerItem.certNum = mBuffer.toString().trim();
            }
        }
        // Base end handling runs last, after the buffer text has been read into a field.
        super.endElement(uri, localName, qName);
    }
}
