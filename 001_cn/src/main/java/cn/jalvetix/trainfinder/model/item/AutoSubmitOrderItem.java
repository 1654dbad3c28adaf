/*
 * Stores one automatic order task as a row of the auto_submit_order table through ORMLite, and
 * passes it between Android components as a Parcelable. The scalar fields hold state, type, retry
 * count and a result log. The passenger, seat, train code, date and ticket type lists are stored
 * as Java-serialized column values. toAutoSubmitOrderParams turns a stored item into request
 * parameters. writeToParcel and the CREATOR handle the same fields in the same order.
 */
package cn.jalvetix.trainfinder.model.item;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalvetix.train12306.request.AutoSubmitOrderParams;
import com.jalvetix.train12306.response.QueryPassengersResponse;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;

/**
 * The column constants below are the same strings used in the field annotations, so queries built
 * from them match the table schema.
 */
@DatabaseTable(tableName = "auto_submit_order")
public class AutoSubmitOrderItem implements Parcelable {

    /**
     * Table column names.
     */
    public static final String COLUMN_FROM_CITY = "from_city";
    public static final String COLUMN_FROM_CITY_CODE = "from_city_code";
    public static final String COLUMN_TO_CITY = "to_city";
    public static final String COLUMN_TO_CITY_CODE = "to_city_code";
    public static final String COLUMN_PASSENGER_NAME = "passenger_name";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_STATE = "state";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_SEAL_TIME = "seal_time";
    public static final String COLUMN_TRIED_TIMES = "tried_times";
    public static final String COLUMN_ORDER_NO = "order_no";
    public static final String COLUMN_ORDER_TIME = "order_time";
    public static final String COLUMN_ORDER_DETAILS = "order_details";
    public static final String COLUMN_TICKET_DETAILS = "ticket_details";
    public static final String COLUMN_MESSAGE_CODE = "message_code";
    public static final String COLUMN_MESSAGE = "message";
    public static final String COLUMN_OWNER = "owner";
    public static final String COLUMN_PASSENGER = "passenger";
    public static final String COLUMN_SEAT_TYPE = "seat_type";
    public static final String COLUMN_TRAIN_CODE = "train_code";
    public static final String COLUMN_TRAIN_DATE = "train_date";
    public static final String COLUMN_TICKET_TYPE = "ticket_type";

    /**
     * State of auto submit order.
     */
    public static final int STATE_STANDBY = 0;
    /**
     * Values of the state column. The column default of 0 means a new row starts as STATE_STANDBY.
     */
    public static final int STATE_RUNNING = 1;
    public static final int STATE_SUCCESS = 2;
    public static final int STATE_FAILURE = 3;
    public static final int STATE_CLOSE = 4;
    public static final int STATE_ORDER_EXPIRED = 5;

    /**
     * Order type.
     */
    public static final int TYPE_GRAB = 0;
    /**
     * Values of the type column. Its default of 0 is TYPE_GRAB, and only TYPE_NOTIFICATION makes
     * isNotification return true.
     */
    public static final int TYPE_NOTIFICATION = 1;

    /**
     * The database assigns this id on insert, so it stays at the Java default of 0 until the item
     * is saved.
     */
    @DatabaseField(columnName = COLUMN_ID, generatedId = true)
    public int orderId;

    @DatabaseField(columnName = COLUMN_STATE, defaultValue = "0")
    public int state;

    @DatabaseField(columnName = COLUMN_TYPE, defaultValue = "0")
    public int type;

    /**
     * Any value other than 0 marks the task as a pre-order in isPreOrder. The default of 0 leaves
     * it as a regular task.
     */
    @DatabaseField(columnName = COLUMN_SEAL_TIME, defaultValue = "0")
    public long sealTime;

    @DatabaseField(columnName = COLUMN_TRIED_TIMES, defaultValue = "0")
    public int triedTimes;

    //log
    @DatabaseField(columnName = COLUMN_MESSAGE_CODE, defaultValue = "100")
    public int messageCode;

    @DatabaseField(columnName = COLUMN_MESSAGE)
    public String message;

    @DatabaseField(columnName = COLUMN_ORDER_NO, defaultValue = "")
    public String orderNo;

    @DatabaseField(columnName = COLUMN_ORDER_TIME, defaultValue = "0")
    public long orderTime;

    @DatabaseField(columnName = COLUMN_ORDER_DETAILS)
    public String orderDetails;

    @DatabaseField(columnName = COLUMN_TICKET_DETAILS)
    public String ticketDetails;
    //log

    @DatabaseField(columnName = COLUMN_OWNER)
    public String owner;

    @DatabaseField(columnName = COLUMN_FROM_CITY)
    public String fromCity;

    @DatabaseField(columnName = COLUMN_FROM_CITY_CODE)
    public String fromCityCode;

    @DatabaseField(columnName = COLUMN_TO_CITY)
    public String toCity;

    @DatabaseField(columnName = COLUMN_TO_CITY_CODE)
    public String toCityCode;

    @DatabaseField(columnName = COLUMN_PASSENGER_NAME)
    public String passengerName;

    /**
     * DataType.SERIALIZABLE stores the whole list as one serialized value, so PassengerInfo must
     * be Serializable to be saved.
     */
    @DatabaseField(columnName = COLUMN_PASSENGER, dataType = DataType.SERIALIZABLE)
    public ArrayList<QueryPassengersResponse.PassengerInfo> passenger;

    @DatabaseField(columnName = COLUMN_SEAT_TYPE, dataType = DataType.SERIALIZABLE)
    public ArrayList<String> seatType;

    @DatabaseField(columnName = COLUMN_TRAIN_CODE, dataType = DataType.SERIALIZABLE)
    public ArrayList<String> trainCode;

    @DatabaseField(columnName = COLUMN_TRAIN_DATE, dataType = DataType.SERIALIZABLE)
    public ArrayList<String> trainDate;

    /**
     * Read together with passenger by index: entry i, when not null, sets the ticket type of
     * passenger i in toAutoSubmitOrderParams.
     */
    @DatabaseField(columnName = COLUMN_TICKET_TYPE, dataType = DataType.SERIALIZABLE)
    public ArrayList<String> ticketType;

    public boolean isNotification() {
        return this.type == TYPE_NOTIFICATION;
    }

    public boolean isPreOrder() {
        return this.sealTime != 0;
    }


    /**
     * Returns null for a null item. The list fields are assigned directly, so the parameters share
     * those list objects with the item. For passengers [A, B] with ticketType ["1", null], A's
     * clone gets type code "1" and B's keeps its own. A non-null ticketType shorter than passenger
     * throws IndexOutOfBoundsException at get(i).
     */
    public static AutoSubmitOrderParams toAutoSubmitOrderParams(AutoSubmitOrderItem item) {
        if (item == null) {
            return null;
        }

        AutoSubmitOrderParams orderParams = new AutoSubmitOrderParams();
        orderParams.dateArray = item.trainDate;
        orderParams.fromeCity = item.fromCityCode;
        orderParams.toCity = item.toCityCode;
        orderParams.seatTypeArray = item.seatType;
        orderParams.trainCodeArray = item.trainCode;
        if (item.passenger != null) {
            int size = item.passenger.size();
            orderParams.passengers = new ArrayList<QueryPassengersResponse.PassengerInfo>(size);
            for (int i = 0; i < size; ++i) {
                // The type code is written to the clone() result, not to the entry stored in this
                // item.
                QueryPassengersResponse.PassengerInfo info = item.passenger.get(i).clone();
                if (item.ticketType != null && item.ticketType.get(i) != null) {
                    info.passengerTypeCode = item.ticketType.get(i);
                }
                orderParams.passengers.add(info);
            }
        }
        
        return orderParams;
    }

    /**
     * Parcelable interface implementation
     * {@link Parcelable}
     */
    @Override
    public int describeContents() {
        // The item holds no file descriptors, so no content flags are reported.
        return 0;
    }

    /**
     * A Parcel carries no field names, so these writes must stay in exactly the order readItem
     * reads them; adding a field means adding it at the same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.orderId);
        dest.writeInt(this.state);
        dest.writeInt(this.type);
        dest.writeLong(this.sealTime);
        dest.writeInt(this.triedTimes);
        dest.writeInt(this.messageCode);
        dest.writeString(this.message);
        dest.writeString(this.orderNo);
        dest.writeLong(this.orderTime);
        dest.writeString(this.orderDetails);
        dest.writeString(this.ticketDetails);
        dest.writeString(this.owner);
        dest.writeString(this.fromCity);
        dest.writeString(this.fromCityCode);
        dest.writeString(this.toCity);
        dest.writeString(this.toCityCode);
        dest.writeString(this.passengerName);
        // Lists are written with writeList and read back with readArrayList, and null lists stay
        // null through the round trip.
        dest.writeList(this.passenger);
        dest.writeList(this.seatType);
        dest.writeList(this.trainCode);
        dest.writeList(this.trainDate);
        dest.writeList(this.ticketType);
    }

    /**
     * Creator that rebuilds items for Android's unparcelling; createFromParcel and newArray pass
     * the work to the typed helpers below.
     */
    public static final Parcelable.Creator<AutoSubmitOrderItem> CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            return readItem(source);
        }

        @Override
        public Object[] newArray(int size) {
            return newItemArray(size);
        }

        // Rebuilds an item field by field, in the same order writeToParcel wrote them.
        public AutoSubmitOrderItem readItem(Parcel source) {
            AutoSubmitOrderItem item = new AutoSubmitOrderItem();
            item.orderId = source.readInt();
            item.state = source.readInt();
            item.type = source.readInt();
            item.sealTime = source.readLong();
            item.triedTimes = source.readInt();
            item.messageCode = source.readInt();
            item.message = source.readString();
            item.orderNo = source.readString();
            item.orderTime = source.readLong();
            item.orderDetails = source.readString();
            item.ticketDetails = source.readString();
            item.owner = source.readString();
            item.fromCity = source.readString();
            item.fromCityCode = source.readString();
            item.toCity = source.readString();
            item.toCityCode = source.readString();
            item.passengerName = source.readString();
            // The PassengerInfo class loader is passed so the unparcelled list can resolve its
            // element class. The String lists use the String class loader.
            item.passenger = source.readArrayList(QueryPassengersResponse.PassengerInfo.class.getClassLoader());
            item.seatType = source.readArrayList(String.class.getClassLoader());
            item.trainCode = source.readArrayList(String.class.getClassLoader());
            item.trainDate = source.readArrayList(String.class.getClassLoader());
            item.ticketType = source.readArrayList(String.class.getClassLoader());
            return item;
        }

        public AutoSubmitOrderItem[] newItemArray(int size) { return new AutoSubmitOrderItem[size]; }
    };

}
