package cn.jalvetix.trainfinder.model.parser.adapter;

import cn.jalvetix.trainfinder.model.item.PurOrderItem;

/**
 * The orders of the purchase platform.
 */
public class PurOrderListAdapter extends BasicAdapter<PurOrderItem> {
}
