package cn.jalvetix.trainfinder.model.parser.adapter;

import cn.jalvetix.trainfinder.model.item.TFDocItem;

public class TFDocAdapter extends BasicAdapter<TFDocItem> {
}
