/*
 * Stores one submitted order as a row of the submit_order table through ORMLite annotations, and
 * carries it between Android components as a Parcelable. writeToParcel and readFromParcel must use
 * the same field order: id, grabId, orderId, submitOrderStr, handled.
 */
package cn.jalvetix.trainfinder.model.item;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName="submit_order")
public class SubmitOrderItem implements Parcelable {
	
	/**
	 * With generatedId the database assigns id when the row is created.
	 */
	@DatabaseField(columnName=COLUMN_ID, generatedId=true)
	public int id;
	@DatabaseField(columnName=COLUMN_GRAB_ID)
	public int grabId;//抢票记录id
	@DatabaseField(columnName=COLUMN_ORDER_ID)
	public String orderId;//订单号
	@DatabaseField(columnName=COLUMN_SUBMIT_ORDER_STR)
	public String submitOrderStr;//提交订单字符串
	@DatabaseField(columnName=COLUMN_HANDLED, defaultValue="false")
	public boolean handled;//是否被处理过，避免重复的处理

	/**
	 * These constants feed the annotations above, so changing one renames the column in the table
	 * schema.
	 */
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_GRAB_ID = "grab_id";
	public static final String COLUMN_ORDER_ID = "order_id";
	public static final String COLUMN_SUBMIT_ORDER_STR = "submit_order_str";
	public static final String COLUMN_HANDLED = "handled";
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(grabId);
		dest.writeString(orderId);
		dest.writeString(submitOrderStr);
		// The boolean is written as 1 or 0, and on reading only 1 gives true.
		dest.writeInt(handled ? 1 : 0);
	}
	
	public static final Parcelable.Creator<SubmitOrderItem> CREATOR = new Parcelable.Creator<SubmitOrderItem>(){

		@Override
		public SubmitOrderItem createFromParcel(Parcel arg0) {
			return readFromParcel(arg0);
		}

		@Override
		public SubmitOrderItem[] newArray(int arg0) {
			return newSubmitOrderArray(arg0);
		}

		public SubmitOrderItem readFromParcel(Parcel in) {
			SubmitOrderItem item = new SubmitOrderItem();
			item.id = in.readInt();
			item.grabId = in.readInt();
			item.orderId = in.readString();
			item.submitOrderStr = in.readString();
			item.handled = in.readInt() == 1;
			
			
			return item;
		}

		public SubmitOrderItem[] newSubmitOrderArray(int size) {
			return new SubmitOrderItem[size];
		}
		
	};
}
