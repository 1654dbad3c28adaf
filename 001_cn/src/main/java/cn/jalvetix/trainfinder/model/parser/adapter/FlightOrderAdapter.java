package cn.jalvetix.trainfinder.model.parser.adapter;

import cn.jalvetix.trainfinder.model.item.FlightOrderItem;

public class FlightOrderAdapter extends BasicAdapter<FlightOrderItem> {
}
