/*
 * Shows a horizontally scrolling strip of promotional banners that cycles through them on its own.
 * Lists arrive by two routes: loadBannerInfo sends a server request whose result goes to
 * showBanners, and onAdvertiseItemsLoaded receives lists from the control created in initView.
 * Each route installs its own adapter and, when there is more than one item, starts the
 * self-reposting message loop in autoScrollHandler. Taps on server banners open an info screen or
 * offer an app download. onTouchEvent, onItemSelected and a delayed runnable share
 * selectedPosition to switch the attached SlidingMenu's touch mode, so setSlidingMenu has to be
 * called before items can be selected or touched.
 */
package cn.jalvetix.trainfinder.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.jalvetix.common.umeng.UmengAnalytics;
import cn.jalvetix.common.util.ChannelUtil;
import cn.jalvetix.common.util.DateFormatUtil;
import cn.jalvetix.common.util.KeyboardUtil;
import cn.jalvetix.common.util.LogUtil;
import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.TrainJsEngine;
import cn.jalvetix.trainfinder.activity.train.TFAdInfoActivity;
import cn.jalvetix.trainfinder.activity.train.TrainActivityCallback;
import cn.jalvetix.trainfinder.control.base.DownloadListener2;
import cn.jalvetix.trainfinder.control.ControlFactory;
import cn.jalvetix.trainfinder.model.item.AdvertiseItem;
import cn.jalvetix.trainfinder.ui.callback.AdvertiseView;

import com.jalvetix.train12306.ResponseCallback;
import com.jalvetix.train12306.response.GetBannerInfoResponse;
import com.jalvetix.train12306.response.Response;
import com.jalvetix.util.StringUtils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.List;

public class TFAdvIka extends Gallery implements AdapterView.OnItemSelectedListener, AdvertiseView {

    /**
     * Context from the constructor, used for package lookups, adapters, dialogs and starting
     * activities.
     */
    private Context context;
    /**
     * Obtained from ControlFactory in initView, with this view passed in as the AdvertiseView that
     * receives loaded items.
     */
    private DownloadListener2 adService;
    /**
     * Both onTouchEvent and enableSlidingRunnable dereference this without a null check.
     */
    private SlidingMenu slidingMenu;
    
    public void setSlidingMenu(SlidingMenu slidingMenu) {
        this.slidingMenu = slidingMenu;
    }

    public TFAdvIka(Context context) {
        super(context, null);
        initView(context);
    }

    public TFAdvIka(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Sends the same request as loadBannerInfo, with no callback.
     */
    public void startGetAdvFromNet() {
        loadBannerInfo(null);
    }

    /**
     * Requests the banner list from the server and shows it.
     */
    public void loadBannerInfo(TrainActivityCallback callback) {
        // If the package lookup fails, versionName stays null and the request is still sent with
        // null in that slot.
        String versionName = null;
        try {
            versionName = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String channel = ChannelUtil.getChannel(context, "ika");
        // Runs the named action asynchronously. The argument array is passed in the order
        // platform, app version, channel, and one of occurException, succeed or fail receives the
        // outcome.
        TrainJsEngine.getInstance().runAsync(
                "GetBannerInfoAction", new ResponseCallback<GetBannerInfoResponse>() {
                    @Override
                    public void occurException(Exception exception) {
                        LogUtil.debug("TFAdvIka", "occurException() -exc="
                                + exception.getMessage());
                    }

                    @Override
                    public void succeed(GetBannerInfoResponse response) {
                        handleSucceed(response);
                    }

                    @Override
                    public void fail(GetBannerInfoResponse response) {
                        handleFail(response);
                    }

                    public void handleSucceed(GetBannerInfoResponse response) {
                        LogUtil.debug("TFAdvIka", "succeed() -- start");
                        LogUtil.debug("TFAdvIka", "succeed() -- response is " + response);
                        // A null list still reaches showBanners, which then hides the whole strip.
                        List<GetBannerInfoResponse.BannerInfo> data = response.data;
                        if (data != null) {
                            for (GetBannerInfoResponse.BannerInfo info : data) {
                                // Relative picture paths are completed with the server host
                                if (StringUtils.isNotEmpty(info.picture_url) && info.picture_url.startsWith("/")) {
                                    info.picture_url = "http://banner.example" + info.picture_url;
                                    LogUtil.debug("TFAdvIka", "startGetAdvFromNet() -- bannerInfo.picture_url is "
                                            + info.picture_url);
                                }
                            }
                        }
                        // Replaces any adapter already shown, including one installed by
                        // showAdvertiseItems.
                        TFAdvIka.this.showBanners(data);
                    }

                    // Only logs the failure, so the banners already on screen stay as they are.
                    public void handleFail(GetBannerInfoResponse response) {
                        LogUtil.debug("TFAdvIka", "fail(), res=" + response.message);
                    }
                },
                new Object[]{"Android", versionName, channel});
    }

    private void initView(Context context) {
        this.context = context;
        adService = (DownloadListener2) ControlFactory.create(this.context).getControl(20, this);
        // One listener serves both adapters, but it acts only on server banners.
        setOnItemClickListener(new OnItemClickListener() {
			@Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getAdapter().getItem(position);
                // Any item that is not a BannerInfo is ignored, so taps on such items do nothing.
                if (!(item instanceof GetBannerInfoResponse.BannerInfo)) {
                    return;
                }
                GetBannerInfoResponse.BannerInfo banner = (GetBannerInfoResponse.BannerInfo) item;
                // The click event is recorded before the link type is checked, so taps on banners
                // whose linkType is missing or unknown are counted too.
                UmengAnalytics.onEvent(TFAdvIka.this.context,
                        "click_banner", banner.title);
                if (banner != null && banner.linkType != null) {
                    // Link type "1" opens TFAdInfoActivity with the trimmed content URL and title.
                    // The share text is passed untrimmed and may be null.
                    if (banner.linkType.equals("1")) {
                        try {
                            Intent intent = new Intent();
                            intent.setClass(TFAdvIka.this.context,
                                    TFAdInfoActivity.class);
                            intent.putExtra("EXPLAIN_URL",
                                    StringUtils.trimToEmpty(banner.content_url));
                            intent.putExtra("EXTRA_TITLE",
                                    StringUtils.trimToEmpty(banner.title));
                            intent.putExtra("EXTRA_SHARE_MSG",
                                    banner.shareText);
                            TFAdvIka.this.context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (banner.linkType.equals("2")) {
                        // Link type "2" offers the download dialog only when KeyboardUtil reports
                        // network state 0. Any other state makes the tap do nothing.
                        if (KeyboardUtil.getNetworkState() == 0) 
                        {
                                if (banner.title != null
                                        && banner.content_url != null) {
                                    showDownloadDialog(banner.title,
                                                banner.content_url, banner.description);
                                }
                        }
                    }
                }
            }
        });
        // This view is its own selection listener, which keeps selectedPosition current and
        // schedules the touch-mode reset.
        setOnItemSelectedListener(this);

        // The Handler binds to the Looper of the thread that constructs the view, and it runs
        // enableSlidingRunnable there.
        scrollHandler = new Handler();
        // Restores full-screen swiping for the menu. It runs 800 ms after the last selection
        // change, undoing the margin mode that onTouchEvent sets.
        enableSlidingRunnable = new Runnable() {

            @Override
            public void run() {
                slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
            }
        
        };
    }

    @Override
    public void onAdvertiseItemsLoaded(List<AdvertiseItem> advertiseItems) {
        showAdvertiseItems(advertiseItems);
    }

    private void showAdvertiseItems(List<AdvertiseItem> advertiseItems) {
        // Stops any running cycle first. Without this, each new list would start a second loop and
        // selections would advance twice every three seconds.
        autoScrollHandler.removeMessages(1);
        if (advertiseItems != null && advertiseItems.size() > 0) {
            setVisibility(View.VISIBLE);
            AdvertiseItemAdapter adapter = new AdvertiseItemAdapter(
                    context, advertiseItems);
            setAdapter(adapter);
            // A single item gets no cycling message. It stays static with no dots.
            if (advertiseItems.size() > 1) {
                // The first message is sent immediately with index 0, so the loop starts on the
                // first item and reposts itself from there.
                Message msg = new Message();
                msg.what = 1;
                Bundle bundle = new Bundle();
                bundle.putInt("adv_size", advertiseItems.size());
                bundle.putInt("adv_current", 0);
                msg.setData(bundle);
                autoScrollHandler.sendMessage(msg);
            }
        } else {
            // An empty or null list hides the whole strip rather than showing an empty gallery.
            setVisibility(View.GONE);
        }
    }

    /**
     * Same steps as showAdvertiseItems, but for server BannerInfo objects and their adapter.
     */
    private void showBanners(List<GetBannerInfoResponse.BannerInfo> bannerInfos) {
        autoScrollHandler.removeMessages(1);
        if (bannerInfos != null && bannerInfos.size() > 0) {
            setVisibility(View.VISIBLE);
            BannerInfoAdapter adapter = new BannerInfoAdapter(context, bannerInfos);
            setAdapter(adapter);
            if (bannerInfos.size() > 1) {
                Message msg = new Message();
                msg.what = 1;
                Bundle bundle = new Bundle();
                bundle.putInt("adv_size", bannerInfos.size());
                bundle.putInt("adv_current", 0);
                msg.setData(bundle);
                autoScrollHandler.sendMessage(msg);
            }
        } else {
            setVisibility(View.GONE);
        }
    }
    
    /**
     * Asks the user to confirm downloading the app behind a banner.
     */
    private void showDownloadDialog(final String name,final String url, String description) {
        // The dialogShowing flag keeps repeated taps from stacking several dialogs. Both buttons
        // and cancellation reset it.
        if (name == null || url == null || dialogShowing) {
            return;
        }
        AlertDialog.Builder dlg = new AlertDialog.Builder(context);
        StringBuilder sb = new StringBuilder();
        // Title is the confirm-download resource, then the trimmed app name, then the
        // question-mark resource. The description becomes the message only when it is non-empty.
        sb.append(context.getString(R.string.trainfinder2_value_sure_download));
        sb.append(name.trim());
        sb.append(context.getString(R.string.trainfinder2_value_wenhao));
        dlg.setTitle(sb.toString());
        if (description != null && description.length() > 0)
            dlg.setMessage(description.trim());

        dlg.setPositiveButton(context.getString(R.string.trainfinder2_title_button_download),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogUtil.debug("TFAdvIka", "downLoadUrl=" + url);
                        // An empty URL closes the dialog without starting a download.
                        if (url != null && url.length() > 0) {
                           KeyboardUtil.startDownload(url,context);
                        }
                        dialogShowing = false;
                    }
                });
        dlg.setNegativeButton(context.getString(R.string.trainfinder2_title_more_apps_download),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialogShowing = false;
                    }
                });
        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialogShowing = false;
            }
        });
        AlertDialog alert = dlg.create();
        alert.show();
        // The flag is set only after show(), and every dismissal path clears it again.
        dialogShowing = true;
    }
    
    private boolean dialogShowing = false;
    
    /**
     * Index of the currently selected banner, written by onItemSelected and read by onTouchEvent.
     */
    private int selectedPosition;
    
    // Shows the next banner every three seconds, wrapping around at the end
    Handler autoScrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Each message carries the list size and the index to show in its Bundle, with 0 as
            // the fallback for both.
            int size = msg.getData().getInt("adv_size", 0);
            int count = msg.getData().getInt("adv_current", 0);

            switch (msg.what) {
            case 1:
                // Shows the carried index, then schedules the next one. For size 3 the sequence is
                // 0, 1, 2, 0, 1 and so on.
                TFAdvIka.this.setSelection(count);
                Message newMsg = new Message();
                newMsg.what = 1;
                Bundle bundle = new Bundle();
                bundle.putInt("adv_size", size);
                // Wraps to 0 after the last index. With size 3 and count 2, the test 2 < 2 fails
                // and the next index is 0.
                count = (count < size - 1 ? count + 1 : 0);
                bundle.putInt("adv_current", count);
                newMsg.setData(bundle);
                // Each step is posted 3000 ms later, which keeps exactly one pending what=1
                // message while cycling runs.
                autoScrollHandler.sendMessageDelayed(newMsg, 3000);
                break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Set on detach when a cycle was pending, so reattaching can resume it.
     */
    private boolean autoScrollPending = false;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes only if a cycle was pending and the current adapter still has more than one
        // item. The size comes from the adapter, not from the old message.
        if (autoScrollPending && getAdapter() != null && getAdapter().getCount() > 1) {
            autoScrollPending = false;
            Message msg = new Message();
            msg.what = 1;
            Bundle bundle = new Bundle();
            bundle.putInt("adv_size", getAdapter().getCount());
            // getSelectedItemPosition returns -1 when nothing is selected, so Math.max falls back
            // to the first item.
            bundle.putInt("adv_current", Math.max(getSelectedItemPosition(), 0));
            msg.setData(bundle);
            autoScrollHandler.sendMessage(msg);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Checks for a pending message before removing it. Reversing the two lines would always
        // record false.
        autoScrollPending = autoScrollHandler.hasMessages(1);
        autoScrollHandler.removeMessages(1);
        super.onDetachedFromWindow();
    }

    private Handler scrollHandler;
    private Runnable enableSlidingRunnable;
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Away from the first banner, the menu is limited to margin swipes so a horizontal
            // drag moves the gallery. At position 0 the menu keeps its current mode.
            if (selectedPosition > 0) {
                slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
            }
            break;
        case MotionEvent.ACTION_UP:
            // Lifting a finger stops cycling. Because onDetachedFromWindow then finds no pending
            // message, cycling restarts only when showBanners or showAdvertiseItems runs again.
            autoScrollHandler.removeMessages(1);
            break;
        case MotionEvent.ACTION_MOVE:
            if (selectedPosition > 0) {
                slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
            }
            break;
        default:
            break;
        }
        // The Gallery still handles every event itself; the switch above only adjusts the menu and
        // the cycle.
        return super.onTouchEvent(event);
    }
    
	@Override
	public void onItemSelected(AdapterView<?> view, View arg1, int selection, long id) {
		selectedPosition = selection;
		postSlidingEnable();
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
	
	/**
	 * Removing the callback first means only the last of several quick selections counts.
	 * Full-screen mode returns 800 ms after selection settles.
	 */
	private void postSlidingEnable() {
		scrollHandler.removeCallbacks(enableSlidingRunnable);
		scrollHandler.postDelayed(enableSlidingRunnable, 800);
	}
	
    /**
     * Adapter for AdvertiseItem lists. Picture sizes arrive as strings and are parsed for each
     * view.
     */
    private class AdvertiseItemAdapter extends BaseAdapter {
        private Context mContext;
        private List<AdvertiseItem> advItems;
        private LayoutInflater mInflater;

        public AdvertiseItemAdapter(Context context,
                List<AdvertiseItem> advertiseItems) {
            this.mContext = context;
            this.advItems = advertiseItems;
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return this.advItems != null ? this.advItems.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return getAdvertiseItem(position);
        }

        public AdvertiseItem getAdvertiseItem(int position) {
            return advItems != null ? advItems.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Inflated rows are reused through convertView, so the dot row below is rebuilt each
            // time instead of appended to.
            if (view == null) {
                view = mInflater.inflate(R.layout.tf_advertise_in_search_item,
                        null);
            }
            AdvertiseItem item = getAdvertiseItem(position);
            if (item != null && item.getBannerUrl() != null) {
                try {
                    int width = 0;
                    int height = 0;
                    ImageView imgView = (ImageView) view.findViewById(R.id.advertice_picture);
                    ImageView deleteBtn = (ImageView) view.findViewById(R.id.advertice_delete_btn_view);
                    // Width and height are parsed from trimmed strings. A NumberFormatException
                    // skips the image, delete button and dots, and the view is returned as it was.
                    width = Integer.parseInt(item.getPicWidth().trim());
                    height = Integer.parseInt(item.getPicHigh().trim());
                    // The delete button and dot row are set up only when loadImage returns true.
                    if(DateFormatUtil.loadImage(imgView, item.getBannerUrl(), this.mContext,true,this,width,height))
                    {
                        UmengAnalytics.onEvent(mContext, "show_banner");
                        deleteBtn.setVisibility(View.VISIBLE);
                        // findViewById on deleteBtn with its own id returns deleteBtn itself, so
                        // the listener is attached to that button.
                        deleteBtn.findViewById(R.id.advertice_delete_btn_view).setOnClickListener(
                            new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Hides the entire strip, not just this item. Cycling messages
                                    // keep running while it is hidden.
                                    TFAdvIka.this.setVisibility(View.GONE);
                                }
                            });
                        if (getCount() > 1) {
                            LinearLayout layout = (LinearLayout) view.findViewById(R.id.adv_dot_layout);
                            layout.setVisibility(View.VISIBLE);
                            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                            // The dot row's top margin is 5 less than the picture height, so a
                            // height of 120 gives a margin of 115.
                            lp.setMargins(0, height - 5, 0, 0);
                            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                            layout.setLayoutParams(lp);
                            // Clears dots left by a recycled view. Without this, each reuse would
                            // add another full row.
                            layout.removeAllViews();
                            for (int i = 0; i < getCount(); i++) {
                                ImageView imageView = new ImageView(mContext);
                                // Each page draws its own dot row, with its own position
                                // highlighted. For 3 items on page 1 the dots are unselected,
                                // selected, unselected.
                                if (position == i) {
                                    imageView.setImageResource(R.drawable.dot_selected);
                                } else {
                                    imageView.setImageResource(R.drawable.dot_unselected);
                                }
                                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.WRAP_CONTENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                                // Each dot gets a 20-pixel left margin, including the first.
                                llp.setMargins(20, 0, 0, 0);
                                layout.addView(imageView, llp);
                            }
                        }
                    }
                } 
                catch (NumberFormatException e) 
                {
                    e.printStackTrace();
                }
            }
                return view;
        }

    }
    
    
    /**
     * Adapter for server BannerInfo lists. Sizes are already ints, so no parsing is needed.
     */
    private class BannerInfoAdapter extends BaseAdapter {
        private Context mContext;
        private List<GetBannerInfoResponse.BannerInfo> bannerInfos;
        private LayoutInflater mInflater;

        public BannerInfoAdapter(Context context,
                List<GetBannerInfoResponse.BannerInfo> bannerInfos) {
            this.mContext = context;
            this.bannerInfos = bannerInfos;
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return this.bannerInfos != null ? this.bannerInfos.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return getBannerInfo(position);
        }

        public GetBannerInfoResponse.BannerInfo getBannerInfo(int position) {
            // Unlike getAdvertiseItem, this does no null check on the list. getCount reports 0 for
            // a null list.
            return bannerInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = mInflater.inflate(R.layout.tf_advertise_in_search_item, null);
            }
            GetBannerInfoResponse.BannerInfo item = getBannerInfo(position);
            if (item != null && item.picture_url != null) {
                try {
                    int width = 0;
                    int height = 0;
                    ImageView imgView = (ImageView) view.findViewById(R.id.advertice_picture);
                    ImageView deleteBtn = (ImageView) view.findViewById(R.id.advertice_delete_btn_view);
                    // The integer sizes are used as they are, and they also position the dot row
                    // below.
                    width = item.picture_width;
                    height = item.picture_height;
                    if(DateFormatUtil.loadImage(imgView, item.picture_url, this.mContext, true, this, width, height))
                    {
                        UmengAnalytics.onEvent(mContext, "show_banner");
                        deleteBtn.setVisibility(View.VISIBLE);
                        deleteBtn.findViewById(R.id.advertice_delete_btn_view).setOnClickListener(
                            new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    TFAdvIka.this.setVisibility(View.GONE);
                                }
                            });
                        // The dot row is built the same way as in AdvertiseItemAdapter: one dot
                        // per banner, this position highlighted, and the row cleared first for
                        // recycled views.
                        if (getCount() > 1) {
                            LinearLayout layout = (LinearLayout) view.findViewById(R.id.adv_dot_layout);
                            layout.setVisibility(View.VISIBLE);
                            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            lp.setMargins(0, height - 5, 0, 0);
                            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                            layout.setLayoutParams(lp);
                            layout.removeAllViews();
                            for (int i = 0; i < getCount(); i++) {
                                ImageView imageView = new ImageView(mContext);
                                if (position == i) {
                                    imageView.setImageResource(R.drawable.dot_selected);
                                } else {
                                    imageView.setImageResource(R.drawable.dot_unselected);
                                }
                                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.WRAP_CONTENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                                llp.setMargins(20, 0, 0, 0);
                                layout.addView(imageView, llp);
                            }
                        }
                    }
                }
                catch (NumberFormatException e)
                {
                    e.printStackTrace();
                }
            }
            return view;
        }

    }
}
