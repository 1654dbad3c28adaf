package cn.jalvetix.trainfinder.model.item;

import com.jalvetix.train12306.domain.Station;

import java.util.List;

/**
 * The station list bundled as assets/train_station.json: {"data":{"version","trainStations":[…]}}.
 */
public class LocalStationList {
	public Data data;

	public static class Data {
		public String version;
		public List<Station> trainStations;
	}
}
