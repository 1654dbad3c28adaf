/*
 * Turns a SAX stream of flight search results into FlightItem objects and hands each finished one
 * to the FlightAdapter. startElement and endElement share one string state, mTreeCur, which
 * records the nested block that is open. That lets repeated tag names such as code, id or name be
 * routed to the right place: the flight, its airline, plane type, airports, their cities, cabin
 * seats, seat prices or the lowest-price block. startElement moves the state down and creates the
 * objects to fill. endElement first stores the text for the closing tag under the current state,
 * then moves the state back up.
 */
package cn.jalvetix.trainfinder.model.parser;

import android.content.Context;
import cn.jalvetix.trainfinder.R;

import cn.jalvetix.trainfinder.model.item.FlightItem;
import cn.jalvetix.trainfinder.model.parser.adapter.FlightAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Relies on the base class for the adapter field and for mBuffer, whose trimmed text is read as
 * the content of each closing element.
 */
public class FlightNewParser extends DefaultBasicParser<FlightAdapter> {

	static final String tag = "FlightParser";
	/**
	 * Flight under construction. It is created at each opening flight tag and cleared once it is
	 * added to the adapter, so every nested block handled below is only valid inside a flight.
	 */
	FlightItem item;
	/**
	 * Seat entry being filled. It comes from item.getNewEntrySeat() when an entry opens directly
	 * inside a flight, and the inner price entries keep writing to it until the next seat opens.
	 */
	FlightItem.EntrySeat entrySeat;
	/**
	 * XML element names are compared with case-sensitive equals against the SAX localName, never
	 * the qName.
	 */
	final String FLIGHTS = "flights";
	final String FLIGHT = "flight";
	final String ID = "id";
	final String CODE = "code";
	final String AIRLINECOMPANY = "airlineCompany";
	final String NAME = "name";
	final String SHORTNAME = "shortName";
	final String SERVICELINE = "serviceLine";
	final String AIRPLANETYPE = "airplaneType";
	final String DESCRIPTION = "description";
	final String DEPDATETIME = "depDateTime";
	final String ARRDATETIME = "arrDateTime";
	
	final String DEPTERMINAL = "depTerminal";
	final String ARRTERMINAL = "arrTerminal";
	
	final String DEPAIRPORT = "depAirport";
	final String FULLNAME = "fullName";
	final String SHORTNAMEPINYIN = "shortNamePinyin";
	final String BELONGCITY = "belongCity";
	final String NAMEPINYIN = "namePinyin";
	final String FLIGHTCITYCODE = "flightCityCode";
	final String FLIGHTCITYHOTINDEX = "flightCityHotIndex";

	final String ARRAIRPORT = "arrAirport";
	
	final String FLIGHTTIME = "flightTime";
	final String STOPNUM = "stopNum";
	final String ENTRY = "entry";
	
	final String ADULTTICKETPRICEDISCOUNT = "adultTicketPriceDiscount";
	final String ADULTTICKETPRICE = "adultTicketPrice";
	final String TICKETPRICE = "ticketPrice";
	final String TICKETPARPRICE = "ticketParPrice";
	final String TICKETPARPRICEDISCOUNT = "ticketParPriceDiscount";
	final String REFUNDPERCENT = "refundPercent";
	final String REFUND = "refund";
	final String AIRPORTCONSTRUCTIONFEE = "airportConstructionFee";
	final String FUELSURCHARGE = "fuelSurcharge";
	final String PASSENGERTYPE = "passengerType";
	final String FUELSURCHARGES = "fuelSurcharges";
	final String CANAUTOISSUE = "canAutoIssue";
	final String AVAITICKETNUM = "avaiTicketNum";
	final String CHANGERULE = "changeRule";
	
	final String LOWESTADULTCABINPRICE = "lowestAdultCabinPrice";
	final String LOWESTADULTTICKETPRICE = "lowestAdultTicketPrice";
	final String LOWESTADULTTICKETPRICEDISCOUNT = "lowestAdultTicketPriceDiscount";
	final String ADULTAIRPORTCONSTRUCTIONFEE = "adultAirportConstructionFee";
	final String ADULTFUELSURCHARGES = "adultFuelSurcharges";

    /**
     * Labels for the parser states. They are only compared with one another, so each must be
     * distinct, and the blank state set when a flight closes matches none of them.
     */
    private static final String TREE_FLIGHT = "tree_flight";
    private static final String TREE_FLIGHT_AIRLINECOMPANY = "tree_flight_airlineCompany";
    private static final String TREE_FLIGHT_AIRPLANETYPE = "tree_flight_airplaneType";
	private static final String TREE_FLIGHT_DEPAIRPORT = "tree_flight_depAirport";
	private static final String TREE_FLIGHT_ARRAIRPORT = "tree_flight_arrAirport";
	private static final String TREE_FLIGHT_DEPAIRPORT_BELONGCITY = "tree_flight_depAirport_belongCity";
	private static final String TREE_FLIGHT_ARRAIRPORT_BELONGCITY = "tree_flight_arrAirport_belongCity";
	private static final String TREE_FLIGHT_CABINS_ENTRY = "tree_flight_cabins_entry";
	private static final String TREE_FLIGHT_CABINS_ENTRY_ENTRY =  "tree_flight_cabins_entry_entry";
	private static final String TREE_FLIGHT_LIST = "tree_flight_list";
	private static final String TREE_FLIGHT_LOWESTADULTCABINPRICE = "tree_flight_lowestAdultCabinPrice";

	/**
	 * Used only to fetch the localized next-day label put in front of an arrival time.
	 */
	private Context mContext;
	/**
	 * Stores the adapter in the inherited field; every completed flight and the list id are
	 * written into it.
	 */
	public FlightNewParser(FlightAdapter adapter, Context context) {
		this.adapter = adapter;
		this.mContext = context;
	}
	
	/**
	 * Starts in the list state, so an id element that appears before any flight opens is taken as
	 * the id of the whole list.
	 */
	private String mTreeCur = TREE_FLIGHT_LIST;

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// Each branch records the block that has just opened. Any other tag leaves the state
		// alone, so leaf elements such as code or name are handled entirely in endElement.
		if (localName.equals(FLIGHT)) {
			item = new FlightItem();
			mTreeCur = TREE_FLIGHT;
		} else if (localName.equals(AIRLINECOMPANY)) {
			mTreeCur = TREE_FLIGHT_AIRLINECOMPANY;
		} else if (localName.equals(AIRPLANETYPE)) {
			mTreeCur = TREE_FLIGHT_AIRPLANETYPE;
		} else if (localName.equals(DEPAIRPORT)) {
			mTreeCur = TREE_FLIGHT_DEPAIRPORT;
		} else if (localName.equals(ARRAIRPORT)) {
			mTreeCur = TREE_FLIGHT_ARRAIRPORT;
		} else if(localName.equals(BELONGCITY))	{
			// belongCity appears under both airports, so the enclosing airport state decides which
			// city is meant. Under any other state the state is left as it is.
			if(mTreeCur.equals(TREE_FLIGHT_DEPAIRPORT)) {
				mTreeCur = TREE_FLIGHT_DEPAIRPORT_BELONGCITY;
			} else if(mTreeCur.equals(TREE_FLIGHT_ARRAIRPORT)) {
				mTreeCur = TREE_FLIGHT_ARRAIRPORT_BELONGCITY;
			}
		} else if(localName.equals(ENTRY)) {
			// An entry directly inside a flight is a cabin seat and gets a fresh entrySeat. An
			// entry inside that seat is a price row. An entry under any other state changes
			// nothing.
			if(mTreeCur.equals(TREE_FLIGHT_CABINS_ENTRY))	{
				mTreeCur = TREE_FLIGHT_CABINS_ENTRY_ENTRY;
			} else if(mTreeCur.equals(TREE_FLIGHT)){
				mTreeCur = TREE_FLIGHT_CABINS_ENTRY;
				entrySeat = item.getNewEntrySeat();
			}
		} else	if (localName.equals(LOWESTADULTCABINPRICE)) {
			mTreeCur = TREE_FLIGHT_LOWESTADULTCABINPRICE;
		}

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		
		// Text is stored before the state is popped at the end of this method. The closing tag of
		// a block is therefore still seen under that block's own state, which is what lets closing
		// flight and entry tags trigger their adds.
		if(TREE_FLIGHT.equals(mTreeCur))	{
			if(localName.equals(ID)) {
				item.id = mBuffer.toString().trim();
			} else if (localName.equals(CODE)) {
				item.code = mBuffer.toString().trim();
			} else if(localName.equals(DEPDATETIME)) {
                item.depDateTime = mBuffer.toString().trim();
                // e.g. "2013-12-01 17:15:00": keep the date part and "HH:mm"
                if (item.depDateTime != null && item.depDateTime.length() > 10)
                {
                    // For a 19-character value, length-8 is 11 and length-3 is 16, so the date is
                    // characters 0 to 9 and the time is characters 11 to 15. Values of 10
                    // characters or fewer are kept whole and leave depDate untouched.
                    item.depDate = item.depDateTime.substring(0, 10);
                    item.depDateTime = item.depDateTime.substring(item.depDateTime.length()-8, item.depDateTime.length()-3);
                }
            } else if(localName.equals(ARRDATETIME)) {
                item.arrDateTime = mBuffer.toString().trim();
                if (item.arrDateTime != null && item.arrDateTime.length() > 10)
                {
                    // Same split as for departure, giving arrDate and an HH:mm arrDateTime.
                    item.arrDate = item.arrDateTime.substring(0, 10);
                    item.arrDateTime = item.arrDateTime.substring(item.arrDateTime.length()-8, item.arrDateTime.length()-3);
                }
                
                // Relies on depDateTime having closed earlier in the same flight. When the two
                // date parts differ, the arrival time gets the localized next-day prefix in front
                // of HH:mm.
                if (item.depDate != null && item.arrDate != null && !item.depDate.equals(item.arrDate))
                {
                    if (item.arrDateTime != null)
                      item.arrDateTime = mContext.getString(R.string.flight_value_ticket_list_next_day) + item.arrDateTime;
                }
            } else if(localName.equals(DEPTERMINAL)) {
				item.depTerminal = mBuffer.toString().trim();
			} else if(localName.equals(ARRTERMINAL)) {
				item.arrTerminal = mBuffer.toString().trim();
			} else if(localName.equals(FLIGHTTIME)) {
                item.flightTime = mBuffer.toString().trim();
            } else if(localName.equals(STOPNUM)) {
                item.stopNum = mBuffer.toString().trim();
            }else if(localName.equals(LOWESTADULTTICKETPRICE)) {
                // An empty or non-numeric value throws NumberFormatException here. It is printed,
                // the field keeps its previous value, and parsing continues.
                try {
                    item.lowestAdultTicketPrice = Integer.valueOf(mBuffer.toString().trim());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(localName.equals(LOWESTADULTTICKETPRICEDISCOUNT)) {
                item.lowestAdultTicketPriceDiscount = mBuffer.toString().trim();
            } else if(localName.equals(ADULTAIRPORTCONSTRUCTIONFEE)) {
                item.adultAirportConstructionFee = mBuffer.toString().trim();
            } else if(localName.equals(ADULTFUELSURCHARGES)) {
                item.adultFuelSurcharges = mBuffer.toString().trim();
            } else if(localName.equals(FLIGHT)) {
                // The flight goes to the adapter on its own closing tag and the field is then
                // cleared.
                this.adapter.add(item);
				item = null;
			}
		} else if(TREE_FLIGHT_AIRLINECOMPANY.equals(mTreeCur))	{
			// Each sub-block branch writes into an object held by item. Those objects must already
			// exist on the FlightItem, because none are created in this parser.
			if (localName.equals(CODE)) {
				item.airlineCompany.code = mBuffer.toString().trim();
			} else if(localName.equals(NAME)) {
				item.airlineCompany.name = mBuffer.toString().trim();
			} else if(localName.equals(SHORTNAME)) {
				item.airlineCompany.shortName = mBuffer.toString().trim();
			} else if(localName.equals(SERVICELINE)) {
				item.airlineCompany.serviceLine = mBuffer.toString().trim();
			} else if(localName.equals(ID)) {
				item.airlineCompany.id = mBuffer.toString().trim();
			}
		} else if(TREE_FLIGHT_AIRPLANETYPE.equals(mTreeCur))	{
			if (localName.equals(CODE)) {
				item.airplaneType.code = mBuffer.toString().trim();
			} else if(localName.equals(DESCRIPTION)) {
				item.airplaneType.description = mBuffer.toString().trim();
			} else if(localName.equals(ID)) {
				item.airplaneType.id = mBuffer.toString().trim();
			}
		} else if(TREE_FLIGHT_DEPAIRPORT.equals(mTreeCur))	{
			if (localName.equals(CODE)) {
				item.depAirport.code = mBuffer.toString().trim();
			} else if(localName.equals(FULLNAME)) {
				item.depAirport.fullName = mBuffer.toString().trim();
			} else if(localName.equals(SHORTNAME)) {
				item.depAirport.shortName = mBuffer.toString().trim();
			} else if(localName.equals(SHORTNAMEPINYIN)) {
				item.depAirport.shortNamePinyin = mBuffer.toString().trim();
			} else if(localName.equals(ID)) {
				item.depAirport.id = mBuffer.toString().trim();
			}
		} else if(TREE_FLIGHT_ARRAIRPORT.equals(mTreeCur))	{
			if (localName.equals(CODE)) {
				item.arrAirport.code = mBuffer.toString().trim();
			} else if(localName.equals(FULLNAME)) {
				item.arrAirport.fullName = mBuffer.toString().trim();
			} else if(localName.equals(SHORTNAME)) {
				item.arrAirport.shortName = mBuffer.toString().trim();
			} else if(localName.equals(SHORTNAMEPINYIN)) {
				item.arrAirport.shortNamePinyin = mBuffer.toString().trim();
			} else if(localName.equals(ID)) {
				item.arrAirport.id = mBuffer.toString().trim();
			}
		} else if(TREE_FLIGHT_DEPAIRPORT_BELONGCITY.equals(mTreeCur))	{
			if (localName.equals(NAME)) {
				item.depAirport.belongCity.name = mBuffer.toString().trim();
			} else if(localName.equals(NAMEPINYIN)) {
				item.depAirport.belongCity.namePinyin = mBuffer.toString().trim();
			} else if(localName.equals(ID)) {
				item.depAirport.belongCity.id = mBuffer.toString().trim();
			} else if(localName.equals(FLIGHTCITYCODE)) {
				item.depAirport.belongCity.flightCityCode = mBuffer.toString().trim();
			} else if(localName.equals(FLIGHTCITYHOTINDEX)) {
				item.depAirport.belongCity.flightCityHotIndex = mBuffer.toString().trim();
			}
		} else if(TREE_FLIGHT_ARRAIRPORT_BELONGCITY.equals(mTreeCur))	{
			if (localName.equals(NAME)) {
				item.arrAirport.belongCity.name = mBuffer.toString().trim();
			} else if(localName.equals(NAMEPINYIN)) {
				item.arrAirport.belongCity.namePinyin = mBuffer.toString().trim();
			} else if(localName.equals(ID)) {
				item.arrAirport.belongCity.id = mBuffer.toString().trim();
			} else if(localName.equals(FLIGHTCITYCODE)) {
				item.arrAirport.belongCity.flightCityCode = mBuffer.toString().trim();
			} else if(localName.equals(FLIGHTCITYHOTINDEX)) {
				item.arrAirport.belongCity.flightCityHotIndex = mBuffer.toString().trim();
			}
		} else if(TREE_FLIGHT_CABINS_ENTRY.equals(mTreeCur))	{
			// Seat-level fields. The seat's own closing entry tag appends the filled entrySeat to
			// the flight via addEntrySeat.
			if (localName.equals(CODE)) {
				entrySeat.code = mBuffer.toString().trim();
			} else if(localName.equals(NAME)) {
				entrySeat.name = mBuffer.toString().trim();
			} else if(localName.equals(ADULTTICKETPRICEDISCOUNT)) {
				entrySeat.adultTicketPriceDiscount = mBuffer.toString().trim();
			} else if(localName.equals(ADULTTICKETPRICE)) {
				entrySeat.adultTicketPrice = mBuffer.toString().trim();
			} else if(localName.equals(CANAUTOISSUE)) {
				entrySeat.canAutoIssue = mBuffer.toString().trim();
			} else if(localName.equals(AVAITICKETNUM)) {
				entrySeat.avaiTicketNum = mBuffer.toString().trim();
			} else if(localName.equals(CHANGERULE)) {
				entrySeat.changeRule = mBuffer.toString().trim();
			} else if(localName.equals(ENTRY)) {
				item.addEntrySeat(entrySeat);
			}
		} else if(TREE_FLIGHT_CABINS_ENTRY_ENTRY.equals(mTreeCur))	{
			// Price rows of the current seat are built through setters on entrySeat.prices. The
			// closing inner entry calls addToList to commit the row, so all values for one row
			// must arrive before that tag.
			if (localName.equals(TICKETPRICE)) {
				entrySeat.prices.setTicketPrice(mBuffer.toString().trim());
			} else if(localName.equals(TICKETPARPRICE)) {
				entrySeat.prices.setTicketParPrice(mBuffer.toString().trim());
			} else if(localName.equals(TICKETPARPRICEDISCOUNT)) {
				entrySeat.prices.setTicketParPriceDiscount(mBuffer.toString().trim());
			} else if(localName.equals(REFUNDPERCENT)) {
				entrySeat.prices.setRefundPercent(mBuffer.toString().trim());
			} else if(localName.equals(REFUND)) {
				entrySeat.prices.setRefund(mBuffer.toString().trim());
			} else if(localName.equals(AIRPORTCONSTRUCTIONFEE)) {
				entrySeat.prices.setAirportConstructionFee(mBuffer.toString().trim());
			} else if(localName.equals(FUELSURCHARGES)) {
				entrySeat.prices.setFuelSurcharges(mBuffer.toString().trim());
			} else if(localName.equals(PASSENGERTYPE)) {
				entrySeat.prices.setPassengerType(mBuffer.toString().trim());
			} else if(localName.equals(ENTRY)) {
				entrySeat.prices.addToList();
			}
		} else if(TREE_FLIGHT_LIST.equals(mTreeCur))	{
			// Only an id seen outside every flight block reaches here; it becomes the adapter's
			// list identifier.
			if (localName.equals(ID)) {
				this.adapter.mFlightListId = mBuffer.toString().trim();
			}
		} else	if(TREE_FLIGHT_LOWESTADULTCABINPRICE.equals(mTreeCur))	{
			// Fills the flight's lowest adult cabin price, which uses the same price tag names as
			// seat rows but is kept apart by its own state.
			if (localName.equals(TICKETPRICE)) {
				item.mLowestAdultCabinPrice.ticketPrice = mBuffer.toString().trim();
			} else if(localName.equals(TICKETPARPRICE)) {
				item.mLowestAdultCabinPrice.ticketParPrice = mBuffer.toString().trim();
			} else if(localName.equals(TICKETPARPRICEDISCOUNT)) {
				item.mLowestAdultCabinPrice.ticketParPriceDiscount = mBuffer.toString().trim();
			} else if(localName.equals(REFUNDPERCENT)) {
				item.mLowestAdultCabinPrice.refundPercent = mBuffer.toString().trim();
			} else if(localName.equals(REFUND)) {
				item.mLowestAdultCabinPrice.refund = mBuffer.toString().trim();
			} else if(localName.equals(AIRPORTCONSTRUCTIONFEE)) {
				item.mLowestAdultCabinPrice.airportConstructionFee = mBuffer.toString().trim();
			} else if(localName.equals(FUELSURCHARGES)) {
				item.mLowestAdultCabinPrice.fuelSurcharges = mBuffer.toString().trim();
			} else if(localName.equals(PASSENGERTYPE)) {
				item.mLowestAdultCabinPrice.passengerType = mBuffer.toString().trim();
			}
		}
		
		// Pops the state for the element that just closed. Closing a flight leaves the blank
		// state, so text is ignored until the next flight opens or the closing flights tag returns
		// the parser to the list state.
		if (localName.equals(FLIGHT)) {
			mTreeCur = "";
		} else if (localName.equals(AIRLINECOMPANY)) {
			mTreeCur = TREE_FLIGHT;
		} else if (localName.equals(AIRPLANETYPE)) {
			mTreeCur = TREE_FLIGHT;
		} else if (localName.equals(DEPAIRPORT)) {
			mTreeCur = TREE_FLIGHT;
		} else if (localName.equals(ARRAIRPORT)) {
			mTreeCur = TREE_FLIGHT;
		} else if(localName.equals(BELONGCITY))	{
			// Leaving a city returns to the airport it belongs to, so later airport fields are
			// still routed correctly.
			if(mTreeCur.equals(TREE_FLIGHT_DEPAIRPORT_BELONGCITY))	{
				mTreeCur = TREE_FLIGHT_DEPAIRPORT;
			} else if(mTreeCur.equals(TREE_FLIGHT_ARRAIRPORT_BELONGCITY))	{
				mTreeCur = TREE_FLIGHT_ARRAIRPORT;
			}
		} else if(localName.equals(ENTRY)) {
			// Leaving a price row goes back to its seat, and leaving a seat goes back to the
			// flight.
			if(mTreeCur.equals(TREE_FLIGHT_CABINS_ENTRY))	{
				mTreeCur = TREE_FLIGHT;
			} else if(mTreeCur.equals(TREE_FLIGHT_CABINS_ENTRY_ENTRY))	{
				mTreeCur = TREE_FLIGHT_CABINS_ENTRY;
			}
		} else if (localName.equals(FLIGHTS)) {
			mTreeCur = TREE_FLIGHT_LIST;
		} else if (localName.equals(LOWESTADULTCABINPRICE)) {
			mTreeCur = TREE_FLIGHT;
		}
		// Called last, after this closing tag's text has been read from mBuffer.
		super.endElement(uri, localName, qName);
	}

}
