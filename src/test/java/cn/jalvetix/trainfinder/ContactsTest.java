package cn.jalvetix.trainfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvetix.common.util.AppContext;
import cn.jalvetix.common.util.TrainOrderSession;
import cn.jalvetix.trainfinder.activity.train.TFPassengerAddActivity;
import cn.jalvetix.trainfinder.activity.train.TFPassengerShowActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIns;

/**
 * Without a railway login the passengers screen works on the agent platform's contacts of the
 * purchase user: one added on the add screen is listed from the platform, and deleted from its row.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	private static final String ID_NO = "110101198507150010";

	@BeforeClass
	public static void startServers() throws Exception {
		StandIns.start();
	}

	@Test
	public void aContactIsAddedListedAndDeleted() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppContext.init(app);
		TrainJsEngine.initEngine(app);
		SignIn.agent("13900002222", "contacts1");

		// The passengers screen as the menu opens it: no contacts yet.
		Activity menu = Robolectric.buildActivity(Activity.class).setup().get();
		TFPassengerShowActivity show = showsNoContact(menu, true, true);

		// Added on the add screen: saved as the purchase user's contact.
		show.findViewById(R.id.passenger_show_add_btn).performClick();
		Intent addIntent = shadowOf(show).getNextStartedActivity();
		TFPassengerAddActivity add = Robolectric.buildActivity(TFPassengerAddActivity.class, addIntent).setup().get();
		((EditText) add.findViewById(R.id.passenger_add_passenger_name)).setText("张飞");
		((EditText) add.findViewById(R.id.passenger_add_cert_num)).setText(ID_NO);
		((EditText) add.findViewById(R.id.passenger_add_mobile)).setText("13812340000");
		add.findViewById(R.id.passenger_add_save_btn).performClick();
		Waits.until(() -> Views.confirmButton() != null);
		Views.confirmButton().performClick();
		Waits.until(add::isFinishing);
		assertEquals(101, shadowOf(add).getResultCode());

		// Back on the list: reloaded from the platform.
		shadowOf(show).receiveResult(addIntent, 101, shadowOf(add).getResultIntent());
		final ListView list = (ListView) show.findViewById(R.id.passenger_show_list_view);
		Waits.until(() -> row(list, ID_NO) >= 0);
		assertTrue(rows(list).get(row(list, ID_NO)).contains("张飞"));

		// Deleted from its row, confirmed: gone from the list and from the platform.
		int at = row(list, ID_NO);
		list.getAdapter().getView(at, null, list).findViewById(R.id.passenger_show_item_delete_btn_view).performClick();
		Waits.until(() -> Views.confirmButton() != null);
		Views.confirmButton().performClick();
		Waits.until(() -> row(list, ID_NO) < 0);

		TrainOrderSession.setPassengerList(null);
		showsNoContact(menu, true, true);

		// Opened from an order form to pick passengers, with none kept: the contacts are asked for too.
		showsNoContact(menu, false, false);
		SignIn.logout();
	}

	/** The passengers screen opened from `from` as start opens it, once it says there are no contacts. */
	private static TFPassengerShowActivity showsNoContact(Activity from, boolean isShowAddKey, boolean isOpenByMenu)
			throws Exception {
		TFPassengerShowActivity.start(from, isShowAddKey, isOpenByMenu);
		final TFPassengerShowActivity show = Robolectric
				.buildActivity(TFPassengerShowActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
		final TextView error = (TextView) show.findViewById(R.id.passenger_show_error_text_view);
		Waits.until(() -> error.getVisibility() == View.VISIBLE
				&& show.getString(R.string.trainfinder2_tip_no_usual_contact).equals(error.getText().toString()));
		return show;
	}

	private static int row(ListView list, String text) {
		List<String> rows = rows(list);
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			rows.add(Views.texts(list.getAdapter().getView(i, null, list)));
		}
		return rows;
	}
}
