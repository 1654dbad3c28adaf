package cn.jalvetix.trainfinder.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.widget.RemoteViews;

import cn.jalvetix.trainfinder.R;

/**
 * 余票提醒桌面小部件（tf_notice_list_widget_layout），TFNoticeListActivity 打开时也会刷新它。
 */
public class TFNoticeListWidgetProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.tf_notice_list_widget_layout);
		appWidgetManager.updateAppWidget(appWidgetIds, views);
	}
}
