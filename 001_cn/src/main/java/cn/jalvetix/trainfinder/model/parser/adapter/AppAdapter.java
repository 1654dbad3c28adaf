package cn.jalvetix.trainfinder.model.parser.adapter;

import cn.jalvetix.trainfinder.model.item.AppItem;

public class AppAdapter extends BasicAdapter<AppItem> {
}
