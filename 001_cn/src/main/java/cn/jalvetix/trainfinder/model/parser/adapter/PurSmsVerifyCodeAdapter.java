package cn.jalvetix.trainfinder.model.parser.adapter;

/**
 * Reply to an SMS verify code request: only the result code and its error text.
 */
public class PurSmsVerifyCodeAdapter extends DefaultBasicAdapter {
}
