package cn.jalvetix.trainfinder.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import cn.jalvetix.common.util.ToastUtil;

/**
 * Asks for the mobile number an order is submitted under, filled in with the last one used.
 */
public class MobileInputDialog {

	public interface OnMobileInputListener {
		void onMobileInput(String mobile);
	}

	private final AlertDialog dialog;

	public MobileInputDialog(final Context context, final OnMobileInputListener listener, String defaultMobile) {
		final EditText input = new EditText(context);
		input.setInputType(InputType.TYPE_CLASS_PHONE);
		input.setHint("请输入手机号码");
		if (defaultMobile != null) {
			input.setText(defaultMobile);
		}
		dialog = new AlertDialog.Builder(context).setTitle("联系手机").setView(input)
				.setPositiveButton("确定", null).setNegativeButton("取消", null).create();
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface d) {
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(android.view.View v) {
						String mobile = input.getText().toString().trim();
						if (!mobile.matches("1\\d{10}")) {
							ToastUtil.show(context, "请输入正确的手机号码");
							return;
						}
						dialog.dismiss();
						listener.onMobileInput(mobile);
					}
				});
			}
		});
	}

	public void show() {
		dialog.show();
	}
}
