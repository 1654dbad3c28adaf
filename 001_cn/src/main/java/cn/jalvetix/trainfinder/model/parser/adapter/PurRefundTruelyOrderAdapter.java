package cn.jalvetix.trainfinder.model.parser.adapter;

/**
 * Reply to a refund submit: only the result code and its error text.
 */
public class PurRefundTruelyOrderAdapter extends DefaultBasicAdapter {
}
