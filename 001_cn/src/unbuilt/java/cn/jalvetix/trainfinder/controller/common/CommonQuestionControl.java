/*
 * Loads a list of common questions from a remote XML file and shows it on the hosting view.
 * loadQuestions creates an empty adapter and passes it, wrapped in a CommonQuestionParser, to
 * DownloadUtil.download along with this object as callback. onLoadComplete then shows whatever the
 * adapter holds.
 */
package cn.jalvetix.trainfinder.controller.common;

import cn.jalvetix.common.util.DownloadUtil;
import cn.jalvetix.trainfinder.control.page.CommonQuestionListener;
import cn.jalvetix.trainfinder.controller.train.BaseControl;
import cn.jalvetix.trainfinder.model.ControlEvents;
import cn.jalvetix.trainfinder.model.parser.CommonQuestionParser;
import cn.jalvetix.trainfinder.model.parser.adapter.TFCommonQuestionAdapter;
import cn.jalvetix.trainfinder.ui.core.ControlHost;
import cn.jalvetix.trainfinder.ui.page.CommonQuestionView;

import java.io.InputStream;

public class CommonQuestionControl extends BaseControl implements DownloadUtil.DownloadCallback, CommonQuestionListener, ControlEvents.RequestListener {	
	private CommonQuestionView view;
	private TFCommonQuestionAdapter questionAdapter = null; 

	public CommonQuestionControl(ControlHost controlHost) {
		super();
		view = (CommonQuestionView) controlHost;
	}

	@Override
	protected ControlEvents.RequestListener getCallback() {
		return this;
	}

	@Override
	protected String getPageName() {
		return null;
	}

	@Override
	public void loadQuestions() {
		// A new adapter on each call discards questions from an earlier load. It must exist before
		// onLoadComplete runs, because that method uses it without a null check.
		questionAdapter = new TFCommonQuestionAdapter();
		DownloadUtil.download("https://files.example/train_common_questions.xml", "ikaCommonQuestion.temp", 
				this, new CommonQuestionParser(questionAdapter));
	}

	@Override
	public void onRequestDone(int resultCode, String msg) {
	
	}

	@Override
	public void onStreamLoaded(InputStream is) {
		
	}

	@Override
	public void onLoadComplete() {
		// An empty adapter shows nothing and leaves the view as it was.
		if (questionAdapter.size() > 0) {
			view.showQuestions(questionAdapter.getList());
		}	
	}
	

}
