/*
 * Lists a train's stops. onCreate sets the layout, builds an empty adapter and then asks the
 * controller for the stop list. getStopListBack fills the adapter and shows the list, or hides the
 * list area when the result is null or empty.
 */
package cn.jalvetix.trainfinder.activity.train;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.icontroller.train.ControlLoader;
import cn.jalvetix.trainfinder.icontroller.train.IStopListControl;
import cn.jalvetix.trainfinder.icontrollerback.train.IStopListControlBack;
import cn.jalvetix.trainfinder.model.adapter.StopListAdapter;
import cn.jalvetix.trainfinder.model.item.TFStopItem;

import java.util.List;

public class TFTrainStopListActivity extends BaseActivity<IStopListControl> implements View.OnClickListener,
        AdapterView.OnItemClickListener, IStopListControlBack
{
    private final static String tag = "TFTrainStopListActivity";
    
    private StopListAdapter mListAdapter;
    private ListView mStopList;
    private LinearLayout mListLayout;
    
    /**
     * The intent carries no extras, and getStopList is called with no arguments, so the activity
     * itself never names a train.
     */
    public static void launch(Context ctx)
    {
        Intent intent = new Intent(ctx, TFTrainStopListActivity.class);
        ctx.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tf_train_stop_list_activity);
        initView();
        // Requested after initView so that mListAdapter and mListLayout exist when getStopListBack
        // runs.
        mControl.getStopList();
    }

    private void initView()
    {
        initData();
        final TextView title = (TextView) findViewById(R.id.train_stop_title).findViewById(R.id.head_title);
        title.setText(getString(R.string.trainfinder2_title_train_stop_list));
        
        // The adapter starts with null data; setData replaces it once stops arrive.
        mListAdapter = new StopListAdapter(TFTrainStopListActivity.this, null);
        mStopList = (ListView) findViewById(R.id.train_stop_list);
        mStopList.setAdapter(mListAdapter);
        mStopList.setOnItemClickListener(this);
        mListLayout = (LinearLayout) findViewById(R.id.train_stop_list_layout);
    }

    private void initData()
    {
    }

 
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
    {
    }
    @Override
    public void onClick(View v)
    {
    }
    
    @Override
    public void getStopListBack(String trainNo, List<TFStopItem> stopList)
    {
        // A null or empty result hides the whole list layout rather than showing an empty list;
        // trainNo is not used.
        if(stopList != null && stopList.size() > 0)
        {
            mListAdapter.setData(stopList);
            mListAdapter.notifyDataSetChanged();
            mListLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            mListLayout.setVisibility(View.GONE);
        }
    }
    
    
    @Override
    protected IStopListControl initController()
    {
        // Asks the loader for controller 24 with this activity as callback, and the cast requires
        // an IStopListControl back.
        return (IStopListControl) ControlLoader.getInstance(this).getController(24, this);
    }
}
