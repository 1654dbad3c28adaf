package cn.jalvetix.trainfinder.model.parser.adapter;

/**
 * Reply to a password reset: only the result code and its error text.
 */
public class PurUserResetPasswordAdapter extends DefaultBasicAdapter {
}
