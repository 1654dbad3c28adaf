package cn.jalvetix.trainfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import cn.jalvetix.common.util.ServerSetting;
import cn.jalvetix.common.util.TrainOrderSession;
import cn.jalvetix.trainfinder.controller.common.InitControl;

import com.jalvetix.common.HttpClient;
import com.jalvetix.train12306.response.GetTicketDetailResponse;

import java.io.IOException;
import java.net.ServerSocket;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandIns;

/** The script engine runs the app's own script, whose http calls reach the railway stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScriptEngineTest {

	@BeforeClass
	public static void startServers() throws Exception {
		StandIns.start();
	}

	@Test
	public void initActionFillsTheSessionFromTheSite() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TrainJsEngine.initEngine(app);
		TrainOrderSession.setSelectedTicketItems(null);

		InitControl.requestInit(app);
		Waits.until(() -> TrainOrderSession.selectedTicketItems != null);

		GetTicketDetailResponse.Item first = TrainOrderSession.selectedTicketItems.get(0);
		assertEquals("1", first.code);
		assertEquals("中国居民身份证", first.name);
		assertTrue(Math.abs(TrainOrderSession.getServerTime() - System.currentTimeMillis()) < 60000);
		assertEquals("action_mobile_init_succeed",
				shadowOf(app).getBroadcastIntents().get(0).getAction());
	}

	/** With the site out of reach, a request fails with its IOException instead of an empty page. */
	@Test(expected = IOException.class)
	public void aSiteOutOfReachFailsTheRequest() throws Exception {
		String server = System.getProperty(ServerSetting.PROPERTY);
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty(ServerSetting.PROPERTY, "http://localhost:" + closed.getLocalPort());
		}
		try {
			new HttpClient("UTF-8").get("https://kyfw.12306.cn/otn/");
		} finally {
			System.setProperty(ServerSetting.PROPERTY, server);
		}
	}
}
