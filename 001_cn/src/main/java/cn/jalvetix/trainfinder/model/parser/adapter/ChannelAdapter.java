package cn.jalvetix.trainfinder.model.parser.adapter;

/**
 * The payment channels of an order.
 */
public class ChannelAdapter extends BasicAdapter<Channel> {
}
