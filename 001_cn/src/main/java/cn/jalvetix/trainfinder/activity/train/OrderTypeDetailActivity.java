/*
 * Explains the booking options and returns the user's choice to the calling activity through
 * ORDER_TYPE_DETAIL_RESULT: 1 for the vip option, 0 for the normal one. The insurance section and
 * its more link are shown only when the caller passes extra_has_insurance as true.
 */
package cn.jalvetix.trainfinder.activity.train;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.controller.train.config.ConfigManager;

public class OrderTypeDetailActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_type_activityetail);

        ((TextView) findViewById(R.id.head_title)).setText("预订说明");

        findViewById(R.id.order_type_detail_vip).setOnClickListener(this);
        findViewById(R.id.order_type_detail_more).setOnClickListener(this);
        findViewById(R.id.order_type_detail_normal).setOnClickListener(this);
        findViewById(R.id.head_back_btn_parent_layout).setOnClickListener(this);
        findViewById(R.id.head_arrow_icon).setOnClickListener(this);

        // Defaults to false, so a caller that omits the extra gets both insurance views hidden.
        boolean hasInsurance = getIntent().getBooleanExtra("extra_has_insurance", false);
        findViewById(R.id.order_type_detail_insurance).setVisibility(hasInsurance ?  View.VISIBLE:View.GONE);
        ((View)findViewById(R.id.order_type_detail_more)).setVisibility(hasInsurance ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.order_type_detail_vip:
                setResult(RESULT_OK, new Intent().putExtra("ORDER_TYPE_DETAIL_RESULT", 1));
                finish();
                break;
            case R.id.order_type_detail_more:
                // Opens the insurance reminder with two config values. This screen stays open and
                // no result is set.
                TFInsruanceRemineActivity.start(OrderTypeDetailActivity.this, ConfigManager.getValue("pay_ika_insurance_tips_msg_on_rule"), ConfigManager.getValue("pay_ika_insurance_tips_pdf_url_on_rule"));
                break;
            case R.id.order_type_detail_normal:
                setResult(RESULT_OK, new Intent().putExtra("ORDER_TYPE_DETAIL_RESULT", 0));
                finish();
                break;
            // Both header views finish without setResult, so the caller receives RESULT_CANCELED
            // and no ORDER_TYPE_DETAIL_RESULT.
            case R.id.head_back_btn_parent_layout:
            case R.id.head_arrow_icon:
                finish();
                break;
        }
    }
}
