/*
 * Shows one bulletin's title and content as plain text, read from the Serializable extra under
 * EXTRA_BULLETIN; no presenter is created.
 */
package cn.jalvetix.trainfinder.activity.train;

import android.os.Bundle;
import android.widget.TextView;

import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.control.BasePresenter;
import cn.jalvetix.trainfinder.item.Bulletin;

public class BulletinTextActivity extends BaseActivity {
	public static String EXTRA_BULLETIN="extra_bulletin";
	@Override
	protected BasePresenter createPresenter() {
		return null;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tf_bulletin_text);
		showBulletin();
	}
	private void showBulletin(){
		// Callers must put a Bulletin under EXTRA_BULLETIN, because the cast and the getters run
		// without a null check.
		Bulletin bulletin=(Bulletin) getIntent().getSerializableExtra(EXTRA_BULLETIN);
		TextView text=(TextView) findViewById(R.id.bulletin_text);
		text.setText(bulletin.getTitle());
		TextView content=(TextView) findViewById(R.id.bulletin_content);
		content.setText(bulletin.getContent());
	}
}
