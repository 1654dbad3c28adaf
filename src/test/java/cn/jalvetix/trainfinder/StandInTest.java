package cn.jalvetix.trainfinder;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.jalvetix.common.HttpClient;
import com.jalvetix.train12306.ScriptRunner;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandIns;

/** The setting sends the app's own HTTP client to the stand-in, which answers from the request. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StandInTest {

	@BeforeClass
	public static void startServers() throws Exception {
		StandIns.start();
	}

	private static String trains(String from, String to) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("train_date", LocalDate.now().plusDays(3).toString()));
		params.add(new BasicNameValuePair("from_station", from));
		params.add(new BasicNameValuePair("to_station", to));
		JSONArray data = new JSONObject(new HttpClient(ScriptRunner.BASE_URL)
				.get("otn/leftTicket/query", params)).getJSONArray("data");
		StringBuilder codes = new StringBuilder();
		for (int i = 0; i < data.length(); i++) {
			codes.append(data.getJSONObject(i).getString("trainCode")).append(' ');
		}
		return codes.toString().trim();
	}

	@Test
	public void queryListsTheTrainsThatStopAtBothInOrder() throws Exception {
		assertEquals("G1 G3", trains("VNP", "AOH"));
		assertEquals("G3", trains("TIP", "NKH"));
		assertEquals("", trains("AOH", "VNP"));
		assertEquals("G79 D5 Z35", trains("BXP", "WHN"));
	}
}
