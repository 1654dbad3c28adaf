package cn.jalvetix.trainfinder.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A message with a confirm button and, when it has a text, a cancel button. The confirm button
 * calls onConfirm, the cancel button onCancel, the back key onClose; every way out ends in
 * onDismiss. The create/build methods return the dialog unshown; the show methods show it.
 */
public class ConfirmDialog extends Dialog {

	/** Every callback is optional. The ...Back names are the same events under older names. */
	public static class ConfirmDialogListener {
		public void onConfirm() {
			onOKBack();
		}

		public void onCancel() {
			onCancelBack();
		}

		public void onClose() {
			onCloseBack();
		}

		public void onDismiss() {
		}

		public void onOKBack() {
		}

		public void onCancelBack() {
		}

		public void onCloseBack() {
		}
	}

	/** onSecondary is for a third button, which no caller shows. */
	public static class Listener extends ConfirmDialogListener {
		public void onSecondary() {
		}
	}

	/** onNeutral is for a third button, which no caller shows. */
	public static class OnActionListener extends ConfirmDialogListener {
		public void onNeutral() {
		}
	}

	public static class OnDialogClickListener extends ConfirmDialogListener {
		public void onPositiveClick() {
		}

		public void onNegativeClick() {
		}

		@Override
		public void onConfirm() {
			onPositiveClick();
		}

		@Override
		public void onCancel() {
			onNegativeClick();
		}
	}

	private final ConfirmDialogListener listener;
	private final TextView messageText;
	private final Button confirmButton;
	private final Button cancelButton;

	private ConfirmDialog(Context context, ConfirmDialogListener l, CharSequence message) {
		super(context);
		listener = l != null ? l : new ConfirmDialogListener();
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		root.setPadding(pad, pad, pad, pad);
		messageText = new TextView(context);
		messageText.setText(message);
		root.addView(messageText);

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		confirmButton = new Button(context);
		cancelButton = new Button(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		buttons.addView(confirmButton, lp);
		buttons.addView(cancelButton, new LinearLayout.LayoutParams(lp));
		root.addView(buttons);
		setContentView(root);

		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				listener.onConfirm();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				listener.onCancel();
			}
		});
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				listener.onClose();
			}
		});
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				listener.onDismiss();
			}
		});
		setButtonTexts(context.getString(android.R.string.ok), context.getString(android.R.string.cancel));
	}

	public static ConfirmDialog create(Activity activity, ConfirmDialogListener l, String message) {
		return new ConfirmDialog(activity, l, message);
	}

	public static ConfirmDialog create(Activity activity, ConfirmDialogListener l, int messageId) {
		return create(activity, l, activity.getString(messageId));
	}

	/** A cancelTextId of 0 leaves the dialog with the confirm button only. */
	public static ConfirmDialog create(Activity activity, ConfirmDialogListener l, int messageId,
			int confirmTextId, int cancelTextId) {
		ConfirmDialog dialog = create(activity, l, messageId);
		dialog.setButtonTexts(activity.getString(confirmTextId),
				cancelTextId == 0 ? null : activity.getString(cancelTextId));
		return dialog;
	}

	public static ConfirmDialog createPrompt(Activity activity, ConfirmDialogListener l, String message) {
		return create(activity, l, message);
	}

	public static ConfirmDialog createWithMessage(Activity activity, ConfirmDialogListener l, String message) {
		return create(activity, l, message);
	}

	public static ConfirmDialog createWithMessageId(Activity activity, ConfirmDialogListener l, int messageId) {
		return create(activity, l, messageId);
	}

	public static ConfirmDialog build(Activity activity, ConfirmDialogListener l, int messageId) {
		return create(activity, l, messageId);
	}

	public static ConfirmDialog buildWithText(Activity activity, ConfirmDialogListener l, String message) {
		return create(activity, l, message);
	}

	public static ConfirmDialog buildAlert(Activity activity, ConfirmDialogListener l, String message) {
		return create(activity, l, message);
	}

	public static ConfirmDialog show(Activity activity, ConfirmDialogListener l, String message) {
		ConfirmDialog dialog = create(activity, l, message);
		dialog.show();
		return dialog;
	}

	public static ConfirmDialog show(Activity activity, ConfirmDialogListener l, String message,
			int confirmTextId, int cancelTextId) {
		ConfirmDialog dialog = show(activity, l, message);
		dialog.setButtonTexts(activity.getString(confirmTextId), activity.getString(cancelTextId));
		return dialog;
	}

	public static ConfirmDialog showDialog(Activity activity, ConfirmDialogListener l, int messageId) {
		return show(activity, l, activity.getString(messageId));
	}

	public static ConfirmDialog showMessage(Activity activity, ConfirmDialogListener l, String message) {
		return show(activity, l, message);
	}

	/** A null cancelText hides the cancel button. */
	public void setButtonTexts(String confirmText, String cancelText) {
		confirmButton.setText(confirmText);
		cancelButton.setText(cancelText);
		cancelButton.setVisibility(cancelText == null ? View.GONE : View.VISIBLE);
	}

	public void setButton(String confirmText, String cancelText) {
		setButtonTexts(confirmText, cancelText);
	}

	public void setPositiveButton(String confirmText, String cancelText) {
		setButtonTexts(confirmText, cancelText);
	}

	public void show(String confirmText, String cancelText) {
		setButtonTexts(confirmText, cancelText);
		show();
	}

	public void showWithButtons(String confirmText, String cancelText) {
		show(confirmText, cancelText);
	}
}
