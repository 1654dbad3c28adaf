package cn.jalvetix.trainfinder.model.parser.adapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Fare information of trains: the price by train number.
 */
public class PurGetTrainListAdapter extends DefaultBasicAdapter {
	private Map<String, String> trainMap = new HashMap<String, String>();

	public Map<String, String> getTrainMap() {
		return trainMap;
	}
}
