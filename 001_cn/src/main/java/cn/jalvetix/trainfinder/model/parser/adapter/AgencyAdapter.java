package cn.jalvetix.trainfinder.model.parser.adapter;

import cn.jalvetix.trainfinder.model.item.AgencyItem;

public class AgencyAdapter extends BasicAdapter<AgencyItem> {
}
