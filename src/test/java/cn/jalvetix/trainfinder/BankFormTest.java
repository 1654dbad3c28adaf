package cn.jalvetix.trainfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import cn.jalvetix.common.util.AppContext;
import cn.jalvetix.trainfinder.activity.train.TFPayBankListActivity;
import cn.jalvetix.trainfinder.activity.train.TFPayCCBBankActivity;
import cn.jalvetix.trainfinder.activity.train.TFPayCMBBankActivity;
import cn.jalvetix.trainfinder.controller.train.ActionHelper;

import com.jalvetix.train12306.ResponseCallback;
import com.jalvetix.train12306.response.QueryGotoPaymentResponse;

import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.PaySite;
import standin.StandInData;
import standin.StandIns;

/**
 * Paying by card on the bank's own form: the rule file sends CMB and CCB cards there (they lead
 * bank_list_to_show), so choosing 招商银行 or 建设银行 on the bank list opens that bank's form.
 */
@RunWith(RobolectricTestRunner.class)
public class BankFormTest {

	@BeforeClass
	public static void startStandIns() throws Exception {
		StandIns.start();
	}

	private String sequenceNo;
	private QueryGotoPaymentResponse prepared;

	@Before
	public void setUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppContext.init(app);
		TrainJsEngine.initEngine(app);
		BundledRules.load();
		TrainJsEngine engine = TrainJsEngine.getInstance();
		SignIn.screen("lily", "pass456");
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, 11);
		Tickets.book(day, "王丽");
		List<StandInData.Order> unpaid = StandInData.orders("lily", "unpaid");
		sequenceNo = unpaid.get(unpaid.size() - 1).sequenceNo;
		engine.runAsync("PreparePayAction", new ResponseCallback<QueryGotoPaymentResponse>() {
			public void succeed(QueryGotoPaymentResponse r) { prepared = r; }
			public void fail(QueryGotoPaymentResponse r) { prepared = r; }
			public void occurException(Exception e) { throw new AssertionError(e); }
		}, sequenceNo, "pay");
		Waits.until(() -> prepared != null);
		assertEquals(prepared.message, 0, prepared.code);
	}

	/** This test's order is cancelled, so that lily has no order of ours left to pay. */
	@After
	public void restore() {
		StandInData.release(StandInData.order(sequenceNo), "cancelled");
	}

	/** The bank list, with the bank of this code tapped: the screen it opens. */
	private Intent choose(String code) {
		Activity orders = Robolectric.buildActivity(Activity.class).setup().get();
		TFPayBankListActivity.launch(orders, sequenceNo, false, false, false, "", true);
		TFPayBankListActivity banks = Robolectric
				.buildActivity(TFPayBankListActivity.class, shadowOf(orders).getNextStartedActivity()).setup().get();
		View bank = null;
		for (View v : Views.find(banks.getWindow().getDecorView(), View.class)) {
			bank = v.getId() == R.id.bank_item && code.equals(v.getTag()) ? v : bank;
		}
		bank.performClick();
		return shadowOf(banks).getNextStartedActivity();
	}

	@Test
	public void cmbCardFormGetsTheGatewaysUnpaidAnswer() throws Exception {
		Intent next = choose("cmb");
		assertEquals(TFPayCMBBankActivity.class.getName(), next.getComponent().getClassName());
		TFPayCMBBankActivity form = Robolectric.buildActivity(TFPayCMBBankActivity.class, next).setup().get();
		// The gateway hands the order to the form: the command numbers of the card types.
		Waits.until(() -> ActionHelper.mDataSource.isAvailableString("res_cmb_init_cmd_no_credit_card"));
		((EditText) form.findViewById(R.id.mobile_text)).setText("13800000001");
		((EditText) form.findViewById(R.id.last_4_card_no_text)).setText("4321");
		((EditText) form.findViewById(R.id.verify_text)).setText("7788");
		form.findViewById(R.id.cmb_pay_button).performClick();
		Waits.until(() -> ShadowToast.getTextOfLatestToast() != null
				&& ShadowToast.getTextOfLatestToast().contains(sequenceNo));
		String shown = ShadowToast.getTextOfLatestToast();
		assertTrue(shown, shown.startsWith("支付未完成") && shown.contains("信用卡尾号4321"));
		assertTrue(PaySite.ATTEMPTS.get(sequenceNo).contains("cmb"));
		assertEquals("unpaid", StandInData.order(sequenceNo).state);
		assertTrue(!form.isFinishing());
	}

	@Test
	public void ccbCardFormRefusesAShortCardNumber() throws Exception {
		Intent next = choose("ccb");
		assertEquals(TFPayCCBBankActivity.class.getName(), next.getComponent().getClassName());
		TFPayCCBBankActivity form = Robolectric.buildActivity(TFPayCCBBankActivity.class, next).setup().get();
		((EditText) form.findViewById(R.id.last_4_card_no_text)).setText("6227 0000 1234");
		form.findViewById(R.id.cmb_pay_button).performClick();
		assertEquals(form.getString(R.string.trainfinder2_tips_ccb_input_card_no_error), ShadowToast.getTextOfLatestToast());
		assertNotNull(form.findViewById(R.id.ccb_first_step));
		assertEquals(View.VISIBLE, form.findViewById(R.id.ccb_first_step).getVisibility());
	}
}
