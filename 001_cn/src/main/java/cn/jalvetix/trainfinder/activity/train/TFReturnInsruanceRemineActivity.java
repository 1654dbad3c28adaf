/*
 * Shows a reminder screen whose body is HTML text passed in by the caller.
 */
package cn.jalvetix.trainfinder.activity.train;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import cn.jalvetix.common.umeng.UmengAnalytics;
import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.control.BasePresenter;

// 退票险提醒
public class TFReturnInsruanceRemineActivity extends BaseActivity
{
    /**
     * The message travels in the key_return_instrance_msg extra, which initViews reads back, so
     * both places must use the same key.
     */
    public static void startReturnInsuranceRemind(Context context, String remindMsg)
    {
        Intent intent = new Intent(context, TFReturnInsruanceRemineActivity.class);
        intent.putExtra("key_return_instrance_msg", remindMsg);
        context.startActivity(intent);
    }

    /**
     * No presenter backs this screen, so it returns null.
     */
    @Override
    protected BasePresenter createPresenter()
    {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tf_return_insurance_remine_activity);

        initViews();

        UmengAnalytics.onEvent(this, TFReturnInsruanceRemineActivity.class.getSimpleName() + "_create");
    }

    private void initViews() {

        TextView headTitleView = (TextView) findViewById(R.id.head_title);
        headTitleView.setText(getString(R.string.trainfinder2_title_return_insurance_remine_btn));


        // 提示内容
        String remindMsg = getIntent().getStringExtra("key_return_instrance_msg");
        TextView textView = (TextView) findViewById(R.id.tf_return_insurance_remine_text_view);
        // Html.fromHtml renders tags in the message, so the caller can pass markup such as line
        // breaks or bold text.
        textView.setText(Html.fromHtml(remindMsg));
    }
}
