package cn.jalvetix.trainfinder.service;

import cn.jalvetix.trainfinder.model.item.TFOrderStatusIkaItem;

/**
 * The order status service (code 22) under the name the newer screens use.
 */
public abstract class ListService2<E extends TFOrderStatusIkaItem> extends OrderListStatusIkaService<E> {
}
