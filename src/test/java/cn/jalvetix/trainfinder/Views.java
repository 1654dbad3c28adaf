package cn.jalvetix.trainfinder;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.jalvetix.trainfinder.widget.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

/** Reads a screen the way a user sees it: its views of a type, and its texts. */
final class Views {

	private Views() {
	}

	static <T extends View> List<T> find(View v, Class<T> type) {
		List<T> out = new ArrayList<T>();
		if (type.isInstance(v)) {
			out.add(type.cast(v));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(find(((ViewGroup) v).getChildAt(i), type));
			}
		}
		return out;
	}

	static String texts(View v) {
		StringBuilder b = new StringBuilder();
		for (TextView t : find(v, TextView.class)) {
			b.append(t.getText()).append('\n');
		}
		return b.toString();
	}

	/** The confirm button of the ConfirmDialog on show, if there is one. */
	static Button confirmButton() {
		Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		if (!(dialog instanceof ConfirmDialog) || !dialog.isShowing()) {
			return null;
		}
		List<Button> buttons = find(dialog.getWindow().getDecorView(), Button.class);
		return buttons.isEmpty() ? null : buttons.get(0);
	}
}
