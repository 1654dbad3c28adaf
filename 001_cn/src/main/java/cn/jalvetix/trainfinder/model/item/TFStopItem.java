package cn.jalvetix.trainfinder.model.item;

/**
 * One stop of a train: name, times, and the flags the stop list draws with.
 */
public class TFStopItem extends Item {
	public String stopId;
	public String stopName;
	public String arriveTime;
	public String startTime;
	public String stayLong;
	public int minutesToNextStop;
	public boolean isStartStation;
	public boolean isEndStation;
	/** Whether the stop lies within the part of the route the ticket covers. */
	public boolean isSelfEnable;
	public boolean ispreEnable;
	public boolean isNextEnable;
}
