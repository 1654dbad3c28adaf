package cn.jalvetix.trainfinder.activity.train;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import cn.jalvetix.common.umeng.UmengAnalytics;
import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.control.BasePresenter;

// 抽奖说明
public class TFPrizeDrawRemineActivity extends BaseActivity
{
    /**
     * Shows the prize draw notice passed by the caller, rendered as HTML.
     */
    public static void startPrizeDrawRemine(Context context, String notice)
    {
        Intent intent = new Intent(context, TFPrizeDrawRemineActivity.class);
        intent.putExtra("key_prize_draw_msg", notice);
        context.startActivity(intent);
    }

    @Override
    protected BasePresenter createPresenter()
    {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Same page as the return insurance notice: a title and the text.
        setContentView(R.layout.tf_return_insurance_remine_activity);

        TextView headTitleView = (TextView) findViewById(R.id.head_title);
        headTitleView.setText(getString(R.string.layout_prize_draw_remine_btn));

        // 提示内容
        String notice = getIntent().getStringExtra("key_prize_draw_msg");
        TextView textView = (TextView) findViewById(R.id.tf_return_insurance_remine_text_view);
        textView.setText(Html.fromHtml(notice == null ? "" : notice));

        UmengAnalytics.onEvent(this, TFPrizeDrawRemineActivity.class.getSimpleName() + "_create");
    }
}
