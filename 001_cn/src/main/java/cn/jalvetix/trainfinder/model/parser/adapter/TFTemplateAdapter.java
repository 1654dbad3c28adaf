package cn.jalvetix.trainfinder.model.parser.adapter;

import cn.jalvetix.trainfinder.model.item.TFTemplateItem;

public class TFTemplateAdapter extends BasicAdapter<TFTemplateItem> {
}
