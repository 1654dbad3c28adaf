package cn.jalvetix.trainfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvetix.common.util.AppContext;
import cn.jalvetix.trainfinder.activity.train.TFPassengerAddActivity;
import cn.jalvetix.trainfinder.activity.train.TFPassengerShowActivity;

import org.junit.BeforeClass;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

/**
 * Passengers of the railway account: one added on the add screen is listed on the passengers screen,
 * and the railway stand-in refuses the same ID number a second time with its own message.
 */
@RunWith(RobolectricTestRunner.class)
public class PassengersTest {

	private static final String ID_NO = "11010519491231002X";

	@BeforeClass
	public static void startServers() throws Exception {
		StandIns.start();
	}

	@Test
	public void addedPassengerIsListedAndItsIdNumberIsRefusedTwice() throws Exception {
		// The passengers screen as the menu opens it, and its add button.
		final TFPassengerShowActivity show = passengers();
		show.findViewById(R.id.passenger_show_add_btn).performClick();
		Intent addIntent = shadowOf(show).getNextStartedActivity();
		assertEquals(TFPassengerAddActivity.class.getName(), addIntent.getComponent().getClassName());

		final TFPassengerAddActivity add = addPassenger(addIntent);
		Waits.until(() -> Views.confirmButton() != null);
		Views.confirmButton().performClick();
		Waits.until(add::isFinishing);
		assertEquals(101, shadowOf(add).getResultCode());
		Intent result = shadowOf(add).getResultIntent();

		// Back on the list: it reloads from the site and shows the new passenger.
		shadowOf(show).receiveResult(addIntent, 101, result);
		final ListView list = (ListView) show.findViewById(R.id.passenger_show_list_view);
		Waits.until(() -> rows(list).stream().anyMatch(r -> r.contains("赵云") && r.contains(ID_NO)));

		// The same ID number again: the site refuses it, the form shows the site's message.
		ShadowToast.reset();
		final TFPassengerAddActivity again = addPassenger(addIntent);
		Waits.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("证件号码为" + ID_NO + "的乘客已存在，请勿重复添加", ShadowToast.getTextOfLatestToast());
		assertTrue(!again.isFinishing());
	}

	@Test
	public void aPassengerIsEditedAndDeletedAndAnEmptyNameIsRefused() throws Exception {
		final TFPassengerShowActivity show = passengers();
		final ListView list = (ListView) show.findViewById(R.id.passenger_show_list_view);
		show.findViewById(R.id.passenger_show_add_btn).performClick();
		Intent addIntent = shadowOf(show).getNextStartedActivity();

		// A form with an empty name: the form's own message, nothing sent.
		ShadowToast.reset();
		TFPassengerAddActivity empty = Robolectric.buildActivity(TFPassengerAddActivity.class, addIntent).setup().get();
		((EditText) empty.findViewById(R.id.passenger_add_cert_num)).setText(OTHER_ID_NO);
		empty.findViewById(R.id.passenger_add_save_btn).performClick();
		assertEquals("乘客姓名太短", ShadowToast.getTextOfLatestToast());
		assertTrue(!empty.isFinishing());

		// Added, then edited from its row: the list shows the new name.
		TFPassengerAddActivity add = Robolectric.buildActivity(TFPassengerAddActivity.class, addIntent).setup().get();
		((EditText) add.findViewById(R.id.passenger_add_passenger_name)).setText("关羽");
		((EditText) add.findViewById(R.id.passenger_add_cert_num)).setText(OTHER_ID_NO);
		((EditText) add.findViewById(R.id.passenger_add_mobile)).setText("13812345679");
		add.findViewById(R.id.passenger_add_save_btn).performClick();
		Waits.until(() -> Views.confirmButton() != null);
		Views.confirmButton().performClick();
		Waits.until(add::isFinishing);
		shadowOf(show).receiveResult(addIntent, 101, shadowOf(add).getResultIntent());
		Waits.until(() -> row(list, OTHER_ID_NO) >= 0);

		int at = row(list, OTHER_ID_NO);
		final Object edited = list.getAdapter().getItem(at);
		list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
		Intent editIntent = shadowOf(show).getNextStartedActivity();
		TFPassengerAddActivity edit = Robolectric.buildActivity(TFPassengerAddActivity.class, editIntent).setup().get();
		((EditText) edit.findViewById(R.id.passenger_add_passenger_name)).setText("关云长");
		edit.findViewById(R.id.passenger_add_save_btn).performClick();
		Waits.until(() -> Views.confirmButton() != null);
		Views.confirmButton().performClick();
		Waits.until(edit::isFinishing);
		assertEquals(102, shadowOf(edit).getResultCode());
		shadowOf(show).receiveResult(editIntent, 102, shadowOf(edit).getResultIntent());
		// The list as reloaded from the site (not the row's own object, which the edit screen shares here).
		Waits.until(() -> row(list, OTHER_ID_NO) >= 0 && list.getAdapter().getItem(row(list, OTHER_ID_NO)) != edited);
		assertTrue(rows(list).get(row(list, OTHER_ID_NO)).contains("关云长"));

		// Deleted with its row's delete button, after the confirmation.
		at = row(list, OTHER_ID_NO);
		list.getAdapter().getView(at, null, list).findViewById(R.id.passenger_show_item_delete_btn_view).performClick();
		Waits.until(() -> Views.confirmButton() != null);
		Views.confirmButton().performClick();
		Waits.until(() -> row(list, OTHER_ID_NO) < 0);
	}

	@Test
	public void aForeignResidentIsSavedWithTheNationalityPickedFromTheBundledList() throws Exception {
		final TFPassengerShowActivity show = passengers();
		show.findViewById(R.id.passenger_show_add_btn).performClick();
		Intent addIntent = shadowOf(show).getNextStartedActivity();

		// ID type H asks for the card's expiry, the birthday and the nationality.
		final TFPassengerAddActivity add = Robolectric.buildActivity(TFPassengerAddActivity.class, addIntent).setup().get();
		add.findViewById(R.id.passenger_add_cert_type_name).performClick();
		pick("外国人永久居留身份证");
		add.findViewById(R.id.card_nation).performClick();
		pick("美国");
		assertEquals("美国", ((TextView) add.findViewById(R.id.card_nation)).getText().toString());
		pickDate((TextView) add.findViewById(R.id.card_available_time));
		pickDate((TextView) add.findViewById(R.id.card_birthday));
		((EditText) add.findViewById(R.id.passenger_add_passenger_name)).setText("JOHN SMITH");
		((EditText) add.findViewById(R.id.passenger_add_cert_num)).setText(FOREIGN_ID_NO);
		((EditText) add.findViewById(R.id.passenger_add_mobile)).setText("13812345670");

		// Its edit form shows the nationality the site kept.
		TFPassengerAddActivity edit = savedAndReopened(show, addIntent, add, FOREIGN_ID_NO);
		assertEquals("美国", ((TextView) edit.findViewById(R.id.card_nation)).getText().toString());
	}

	@Test
	public void aPassportNumberStartingWith8IsStillShownAsAPassport() throws Exception {
		final TFPassengerShowActivity show = passengers();
		show.findViewById(R.id.passenger_show_add_btn).performClick();
		Intent addIntent = shadowOf(show).getNextStartedActivity();
		final TFPassengerAddActivity add = Robolectric.buildActivity(TFPassengerAddActivity.class, addIntent).setup().get();
		add.findViewById(R.id.passenger_add_cert_type_name).performClick();
		pick("护照");
		add.findViewById(R.id.card_nation).performClick();
		pick("美国");
		((EditText) add.findViewById(R.id.passenger_add_passenger_name)).setText("MARY SMITH");
		((EditText) add.findViewById(R.id.passenger_add_cert_num)).setText("80012345");
		((EditText) add.findViewById(R.id.passenger_add_mobile)).setText("13812345671");

		TFPassengerAddActivity edit = savedAndReopened(show, addIntent, add, "80012345");
		assertEquals("护照", ((TextView) edit.findViewById(R.id.passenger_add_cert_type_name)).getText().toString());
	}

	/** Saves the filled add form, confirms, and opens the listed passenger's edit form. */
	private static TFPassengerAddActivity savedAndReopened(TFPassengerShowActivity show, Intent addIntent,
			TFPassengerAddActivity add, String idNo) throws Exception {
		add.findViewById(R.id.passenger_add_save_btn).performClick();
		Waits.until(() -> Views.confirmButton() != null);
		Views.confirmButton().performClick();
		Waits.until(add::isFinishing);
		shadowOf(show).receiveResult(addIntent, 101, shadowOf(add).getResultIntent());
		final ListView list = (ListView) show.findViewById(R.id.passenger_show_list_view);
		Waits.until(() -> row(list, idNo) >= 0);
		int at = row(list, idNo);
		list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
		return Robolectric.buildActivity(TFPassengerAddActivity.class,
				shadowOf(show).getNextStartedActivity()).setup().get();
	}

	/** Logged in on the login screen, the passengers screen as the menu opens it. */
	private static TFPassengerShowActivity passengers() throws Exception {
		AppContext.init(RuntimeEnvironment.getApplication());
		TrainJsEngine.initEngine(RuntimeEnvironment.getApplication());
		SignIn.screen("test", "test123");
		Activity menu = Robolectric.buildActivity(Activity.class).setup().get();
		TFPassengerShowActivity.start(menu, true, true);
		return Robolectric.buildActivity(TFPassengerShowActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
	}

	private static final String FOREIGN_ID_NO = "USA110079010100";

	/** Opens the date field's picker and confirms the date it offers. */
	private static void pickDate(TextView field) throws InterruptedException {
		field.performClick();
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Waits.until(() -> field.getText().length() > 0);
	}

	/** Picks the item of that name in the list dialog on show. */
	private static void pick(String name) {
		ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (name.equals(items.getAdapter().getItem(i).toString())) {
				shadowOf(items).performItemClick(i);
				return;
			}
		}
		throw new AssertionError(name + " not offered");
	}

	private static final String OTHER_ID_NO = "110101199003071233";

	private static int row(ListView list, String text) {
		List<String> rows = rows(list);
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	private static TFPassengerAddActivity addPassenger(Intent addIntent) {
		TFPassengerAddActivity add = Robolectric.buildActivity(TFPassengerAddActivity.class, addIntent).setup().get();
		((EditText) add.findViewById(R.id.passenger_add_passenger_name)).setText("赵云");
		((EditText) add.findViewById(R.id.passenger_add_cert_num)).setText(ID_NO);
		((EditText) add.findViewById(R.id.passenger_add_mobile)).setText("13812345678");
		add.findViewById(R.id.passenger_add_save_btn).performClick();
		return add;
	}

	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			rows.add(texts(list.getAdapter().getView(i, null, list)));
		}
		return rows;
	}

	private static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('|');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
