package cn.jalvetix.trainfinder.activity.train;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.icontroller.common.ICommonQuestionControl;
import cn.jalvetix.trainfinder.icontroller.train.ControlLoader;
import cn.jalvetix.trainfinder.icontrollerback.common.ICommonQuestionControlBack;
import cn.jalvetix.trainfinder.model.adapter.TFCommonQuestionAdapter;
import cn.jalvetix.trainfinder.model.item.TFParamItem;

import java.util.List;

/**
 * 常见问题：问题列表来自 CommonQuestionControl（40），点一个问题展开它的回答，再点收起。
 */
public class TFCommonQuestionActivity extends BaseActivity<ICommonQuestionControl> implements
		ICommonQuestionControlBack, AdapterView.OnItemClickListener {

	private TFCommonQuestionAdapter mAdapter;

	public static void launch(Activity prev) {
		prev.startActivity(new Intent(prev, TFCommonQuestionActivity.class));
	}

	@Override
	protected ICommonQuestionControl createPresenter() {
		return (ICommonQuestionControl) ControlLoader.getInstance(this).getController(40, this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tf_common_question_activity);
		((TextView) findViewById(R.id.head_title)).setText(R.string.layout_more_apply_common_question);

		mAdapter = new TFCommonQuestionAdapter(this, null);
		ListView list = (ListView) findViewById(R.id.common_question_list);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(this);

		presenter.getCommonQuestions();
	}

	@Override
	public void getCommonQuestionDone(List<TFParamItem> items) {
		mAdapter.setData(items);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mAdapter.setSelectItem(mAdapter.getItem(position));
	}
}
