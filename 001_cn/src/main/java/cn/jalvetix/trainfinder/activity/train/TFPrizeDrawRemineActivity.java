package cn.jalvetix.trainfinder.activity.train;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import cn.jalvetix.trainfinder.R;

// 抽奖说明: the return insurance notice's page under the prize draw's title.
public class TFPrizeDrawRemineActivity extends TFReturnInsruanceRemineActivity
{
    public static void startPrizeDrawRemine(Context context, String notice)
    {
        Intent intent = new Intent(context, TFPrizeDrawRemineActivity.class);
        intent.putExtra("key_return_instrance_msg", notice == null ? "" : notice);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.head_title)).setText(getString(R.string.layout_prize_draw_remine_btn));
    }
}
