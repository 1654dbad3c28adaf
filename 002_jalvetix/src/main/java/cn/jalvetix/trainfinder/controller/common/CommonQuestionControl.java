/*
 * Fetches a common-questions XML file from a fixed URL through RequestDropBoxFilesUtils, which is
 * given a parser bound to a fresh adapter. The parsed list is reported to the callback once
 * parsing finishes. The adapter is created in getCommonQuestions and read in
 * getNetFileAndParseDone, so that callback depends on a fetch having been started first. The HTTP
 * download listener method does nothing here.
 */
package cn.jalvetix.trainfinder.controller.common;

import cn.jalvetix.commen.utils.RequestDropBoxFilesUtils;
import cn.jalvetix.trainfinder.controller.train.BaseControl;
import cn.jalvetix.trainfinder.icontroller.common.ICommonQuestionControl;
import cn.jalvetix.trainfinder.icontrollerback.common.ICommonQuestionControlBack;
import cn.jalvetix.trainfinder.icontrollerback.train.IControlBack;
import cn.jalvetix.trainfinder.model.NetworkManager;
import cn.jalvetix.trainfinder.model.parser.TFCommonQuestionParser;
import cn.jalvetix.trainfinder.model.parser.adapter.TFCommonQuestionAdapter;

import java.io.InputStream;

public class CommonQuestionControl extends BaseControl implements
		NetworkManager.OnHttpDownloadListener, ICommonQuestionControl,
		RequestDropBoxFilesUtils.DropBoxFileBack {

	private TFCommonQuestionAdapter mTFCommonQuestionAdapter;

	private ICommonQuestionControlBack mICommonQuestionControlBack;

	/**
	 * Local save name passed along with the URL for the downloaded file.
	 */
	private static final String SAVE_FILE_NAME_COMMON_QUESTION = "ikaCommonQuestion.temp";

	public CommonQuestionControl(IControlBack iCommonQuestionControlBack) {
		this.mICommonQuestionControlBack = (ICommonQuestionControlBack) iCommonQuestionControlBack;
	}

	public void getCommonQuestions() {
		// A new adapter on each call keeps results from an earlier fetch out of the list; the
		// parser fills this instance.
		mTFCommonQuestionAdapter = new TFCommonQuestionAdapter();
		TFCommonQuestionParser parser = new TFCommonQuestionParser(
				mTFCommonQuestionAdapter);

		RequestDropBoxFilesUtils
				.getFileFromNet(
						"https://files.example/s/train_common_questions.xml",
						SAVE_FILE_NAME_COMMON_QUESTION, this, parser);
	}

	/**
	 * The raw stream is not used; results come only through getNetFileAndParseDone.
	 */
	@Override
	public void getNetFileDone(InputStream is) {

	}

	@Override
	public void getNetFileAndParseDone() {
		// When parsing produced no entries, the callback is not called.
		if (mTFCommonQuestionAdapter.size() > 0) {
			mICommonQuestionControlBack
					.getCommonQuestionDone(mTFCommonQuestionAdapter.getList());
		}
	}

	@Override
	public void onHttpDownLoadDone(int taskId, String result) {

	}

	@Override
	protected NetworkManager.OnHttpDownloadListener initActionHelperOnHttpDownloadListener() {
		return this;
	}

	@Override
	protected String initActionHelperActionListKey() {
		return null;
	}

}
