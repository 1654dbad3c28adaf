package cn.jalvetix.trainfinder.model.parser.adapter;

import cn.jalvetix.trainfinder.rules.TFActionListItem;

/**
 * The action lists read from the rules XML.
 */
public class TFActionAdapter extends BasicAdapter<TFActionListItem> {
}
