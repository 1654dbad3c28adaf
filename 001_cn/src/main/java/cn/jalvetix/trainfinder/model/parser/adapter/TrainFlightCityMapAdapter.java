package cn.jalvetix.trainfinder.model.parser.adapter;

import cn.jalvetix.trainfinder.model.item.TrainFlightCityMapItem;

public class TrainFlightCityMapAdapter extends BasicAdapter<TrainFlightCityMapItem> {
}
