package cn.jalvetix.trainfinder;

import android.util.Xml;

import cn.jalvetix.trainfinder.controller.train.ActionHelper;
import cn.jalvetix.trainfinder.model.parser.TFRulesParser;
import cn.jalvetix.trainfinder.model.parser.adapter.TFActionAdapter;
import cn.jalvetix.trainfinder.rules.TFActionListItem;

import java.io.FileInputStream;
import java.io.InputStream;

/** Puts the bundled rules (assets/rules.xml) where the splash screen leaves them; screens check they are there. */
final class BundledRules {

	private BundledRules() {
	}

	static void load() throws Exception {
		TFActionAdapter adapter = new TFActionAdapter();
		try (InputStream in = new FileInputStream("001_cn/src/main/assets/rules.xml")) {
			Xml.parse(in, Xml.Encoding.UTF_8, new TFRulesParser(adapter));
		}
		for (int i = 0; i < adapter.size(); i++) {
			TFActionListItem list = (TFActionListItem) adapter.get(i);
			ActionHelper.mRules.mActionListMap.put(list.getListKey(), list.getActionList());
		}
	}
}
