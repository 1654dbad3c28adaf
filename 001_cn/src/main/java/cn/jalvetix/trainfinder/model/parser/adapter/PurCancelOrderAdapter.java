package cn.jalvetix.trainfinder.model.parser.adapter;

/**
 * Reply to an order cancel: only the result code and its error text.
 */
public class PurCancelOrderAdapter extends DefaultBasicAdapter {
}
