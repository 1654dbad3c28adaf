package cn.jalvetix.trainfinder.model.parser;

import cn.jalvetix.trainfinder.model.parser.adapter.TrainFlightCityMapAdapter;

/**
 * Parser of the train-to-flight city map. The map's format and its items' fields are not known
 * here, so it reads no element; the adapter stays empty.
 */
public class TrainFlightCityMapParser extends DefaultBasicParser<TrainFlightCityMapAdapter> {

	public TrainFlightCityMapParser(TrainFlightCityMapAdapter adapter) {
		super();
		this.adapter = adapter;
	}
}
