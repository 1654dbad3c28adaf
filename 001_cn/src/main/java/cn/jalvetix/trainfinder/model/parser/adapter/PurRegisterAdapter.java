package cn.jalvetix.trainfinder.model.parser.adapter;

/**
 * Reply to a purchase-platform register: only the result code and its error text.
 */
public class PurRegisterAdapter extends DefaultBasicAdapter {
}
