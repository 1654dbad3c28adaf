/*
 * Lists stored push messages from the provider's push table, newest first, and lets the user
 * delete them. Each resume or new intent queries the provider again into pushItems and rebinds the
 * list. updateEmptyState then switches between the list and the no-push text. A delete button
 * reaches onClick with its item in the view tag; the matching rows are removed and the list is
 * reloaded. The screen finishes whenever it stops.
 */
package cn.jalvetix.trainfinder.activity.train;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.model.adapter.PushItemAdapter;
import cn.jalvetix.trainfinder.model.item.BDPushDataItem;
import cn.jalvetix.trainfinder.provider.FavoritesTrainsProvider;

import java.util.LinkedList;
import java.util.List;

public class BDPushListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{

	private TextView noPushView;
	private ListView listView;
	private PushItemAdapter adapter;
	private ContentResolver resolver;
	private List<BDPushDataItem> pushItems;

	/**
	 * Sets NEW_TASK so that a context that is not an Activity, such as the application or a
	 * service, can start this screen. launch below needs an Activity and keeps the caller's task.
	 */
	public static void start(Context context) {
		Intent intent = new Intent(context, BDPushListActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void launch(Activity prev) {
		Intent i = new Intent(prev, BDPushListActivity.class);
		prev.startActivity(i);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bd_push_list_activity);
		resolver = getContentResolver();
		adapter = new PushItemAdapter(this,this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// A start that reaches an existing instance reads the provider again here, because
		// onCreate does not run again.
		refreshUi();
		super.onNewIntent(intent);
	}

	public void onResume() {
		super.onResume();
		refreshUi();
		View headBackBtn = findViewById(R.id.head_back_btn_parent_layout);
		if (headBackBtn != null) {
			headBackBtn.setOnClickListener(this);
		}
	}

	/**
	 * The title is looked up inside the bd_push_list_title header so head_title resolves to that
	 * header's view. The list and empty views are found again, and the adapter is reattached, on
	 * every call.
	 */
	private void refreshUi() {
		loadPushItems();
		TextView titleText = (TextView) findViewById(R.id.bd_push_list_title)
				.findViewById(R.id.head_title);
		titleText.setText(R.string.trainfinder2_title_baidu_push_list_title);
		noPushView = (TextView) findViewById(R.id.bd_push_list_no_push);
		listView = (ListView) findViewById(R.id.bd_push_list);
		listView.setAdapter(adapter);
		updateEmptyState();
	}

	/**
	 * Builds a fresh list on each call instead of appending. The query sorts by time ascending, so
	 * walking positions from count-1 down to 0 reverses that order: with three rows at positions
	 * 0, 1 and 2, the list receives 2, 1, 0. A null or empty cursor leaves pushItems empty, which
	 * updateEmptyState shows as the no-push text.
	 */
	private void loadPushItems() {
		pushItems = new LinkedList<BDPushDataItem>();
		Cursor cursor = resolver.query(FavoritesTrainsProvider.PUSH_CONTENT_URI, null, null,
				null, "time");
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			int count = cursor.getCount();
			// newest entries first
			for (int i = count - 1; i >= 0; i--) {
				cursor.moveToPosition(i);
				BDPushDataItem pushItem = new BDPushDataItem();
				pushItem.title = cursor.getString(cursor.getColumnIndex("title"));
				pushItem.content = cursor.getString(cursor.getColumnIndex("content"));
				pushItem.dateTime = cursor.getString(cursor.getColumnIndex("time"));
                pushItems.add(pushItem);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
	}

	private void updateEmptyState() {
		// With no items the adapter is not updated and keeps its previous rows, but the list is
		// hidden.
		if (pushItems == null || pushItems.size() <= 0) {
			noPushView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			adapter.setItems(pushItems);
			adapter.notifyDataSetChanged();
			noPushView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.head_back_btn_parent_layout:
			finish();
			break;
		case R.id.bd_push_item_delete_btn:
			BDPushDataItem pushItem = (BDPushDataItem) view.getTag();
			// Rows are matched by their time column, so every stored message with the same time
			// string as this item is deleted. The list is reloaded even when nothing was deleted.
			if (pushItem != null && pushItem.content != null) {
				getContentResolver().delete(FavoritesTrainsProvider.PUSH_CONTENT_URI,
						"time=?",
						new String[] { pushItem.dateTime });
			}
			loadPushItems();
			updateEmptyState();
			break;

		default:
			break;
		}
	}

	/**
	 * Because the screen finishes on stop, leaving it, for example with Home, closes it instead of
	 * keeping it on the back stack.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}
}
