package cn.jalvetix.trainfinder.view.listener;

import cn.jalvetix.common.util.TicketDialogHelper;

/**
 * 票种等选择对话框的回调，即 TicketDialogHelper.Callback。
 */
public interface DialogCallback extends TicketDialogHelper.Callback {
}
