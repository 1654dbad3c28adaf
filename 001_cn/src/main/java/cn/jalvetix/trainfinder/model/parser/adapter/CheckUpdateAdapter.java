package cn.jalvetix.trainfinder.model.parser.adapter;

import cn.jalvetix.trainfinder.model.item.CheckVerisonData;

public class CheckUpdateAdapter extends BasicAdapter<CheckVerisonData> {
}
