package cn.jalvetix.trainfinder;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.util.Xml;

import cn.jalvetix.trainfinder.controller.train.ActionHelper;
import cn.jalvetix.trainfinder.model.parser.TFRulesParser;
import cn.jalvetix.trainfinder.model.parser.adapter.TFActionAdapter;
import cn.jalvetix.trainfinder.rules.ActionItem;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A rule file becomes action lists whose parsers read the site's answer and choose the next action. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RulesParserTest {

	private static final String RULES = "<rules><actionList key=\"list_test\">"
			+ "<action key=\"action_count\" resultType=\"string\">"
			+ "<paramList><param name=\"url\" value=\"https://dynamic.12306.cn/count\"/></paramList>"
			+ "<parserList><parser storageKey=\"res_count\">"
			+ "<rule type=\"string2string\" order=\"string_regex\" value=\"count=(\\d+)\"/></parser></parserList>"
			+ "<nextActionList><next expResultKey=\"res_count\" expectResultType=\"equals\" expectResultValue=\"3\""
			+ " nextActionKey=\"action_three\"/></nextActionList>"
			+ "<nextActionKey>action_other</nextActionKey></action></actionList>"
			+ "<config><configItem key=\"order_list_days\" value=\"1,2,30\"/></config></rules>";

	@Test
	public void parsedActionReadsTheAnswerAndPicksTheNextAction() throws Exception {
		TFActionAdapter adapter = new TFActionAdapter();
		Xml.parse(new ByteArrayInputStream(RULES.getBytes(StandardCharsets.UTF_8)), Xml.Encoding.UTF_8,
				new TFRulesParser(adapter));

		assertEquals("list_test", adapter.get(0).getListKey());
		ActionItem action = adapter.get(0).getActionList().get("action_count");
		assertEquals("url", action.paramList.get(0).name);
		assertEquals(30, ActionHelper.mConfigStorage.getIntArr("order_list_days")[2]);

		action.netRequestBack(new ByteArrayInputStream("ok; count=3".getBytes(StandardCharsets.UTF_8)));
		assertEquals("3", ActionHelper.mDataSource.getDataItemString("res_count"));
		assertEquals("action_three", action.getNextActionKey());

		action.netRequestBack(new ByteArrayInputStream("ok; count=7".getBytes(StandardCharsets.UTF_8)));
		assertEquals("action_other", action.getNextActionKey());
	}
}
