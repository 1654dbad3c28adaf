/*
 * Main search screen for train tickets: it shows the chosen from and to stations, the travel date,
 * the user name and an order badge, and opens the ticket list once the input passes its checks.
 * The stations, the date and the from/to pair live in the controller returned by initController.
 * Login state, the chosen favourite ticket and the G/D-only flag are read from and written to
 * CacheUtils. onResume rebuilds the labels from that state and asks the controller for an
 * uncompleted order, whose answer arrives in getOrder. A popup menu anchored under the user name
 * or the login icon leads to login, orders, favourites, notices or logout.
 */
package cn.jalvetix.trainfinder.activity.train;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.common.util.CacheUtils;
import cn.jalvetix.common.util.ContextSaveUtils;
import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.common.util.TrainOrderSession;
import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.icontroller.train.ControlLoader;
import cn.jalvetix.trainfinder.icontroller.train.ISearchMainControl;
import cn.jalvetix.trainfinder.icontrollerback.train.ISearchMainControlBack;
import cn.jalvetix.trainfinder.model.item.TFStationItem;
import cn.jalvetix.trainfinder.model.item.TFTicketItem;
import cn.jalvetix.trainfinder.widget.TFAdvIka;
import cn.jalvetix.trainfinder.widget.TFIconOrderOrMessageNumber;
import cn.jalvetix.trainfinder.widget.calendarnew.DateWidgetDlg;

import java.util.Calendar;

/**
 * Also serves as its controller's callback: setTicketDateBack and getOrder are the results it
 * receives from ISearchMainControlBack.
 */
public class TFSearchMainFragment extends BaseFragment<ISearchMainControl> implements View.OnClickListener, ISearchMainControlBack
{
	private final String tag = "TFSearchMainFragment";
	private TextView mCityFrom;
	private TextView mCityTo;
	private TextView mTicketTime;
	private TextView mUserName;
	/**
	 * Row showing a favourite ticket's train code. After onResume, a swap or a close, exactly one
	 * of this row and mOnlyDGparent is visible.
	 */
	private LinearLayout mSelectedFavLayout;
	private TextView mSelectedFavText;
	private ViewGroup mOnlyDGparent;
	private ImageView mOnlyDGtrainImg;
	private TFIconOrderOrMessageNumber mOrderNumView;
    /**
     * Exactly one of these two parents is visible, chosen in onResume from
     * CacheUtils.isLoginJudgeByUserData.
     */
    private ViewGroup mUserNameParentWhenLogined;
    private ViewGroup mLoginBtnParentWhenNotLogin;
    private TFAdvIka mAdvIkaView;
    
    /**
     * Anchor for the popup menu when the user is not logged in; mUserName is the anchor otherwise.
     */
    private View mIconUnlogin;
	public TFSearchMainFragment()
	{
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View baseView = inflater.inflate(R.layout.tf_search_main_activity, null);
		// initView must run before onResume, which reads every view found here.
		initView(baseView);
		return baseView;
	}

    private void initView(View baseView)
    {
        mCityFrom = (TextView) baseView.findViewById(R.id.city_from);
        mCityFrom.setOnClickListener(this);
        mCityTo = (TextView) baseView.findViewById(R.id.city_to);
        mCityTo.setOnClickListener(this);
        mTicketTime = (TextView) baseView.findViewById(R.id.ticket_date);
        // The whole date row takes the click, not only the date text.
        baseView.findViewById(R.id.ticket_date_parent).setOnClickListener(this);
        baseView.findViewById(R.id.search_ticket_button).setOnClickListener(this);
        mUserName = (TextView) baseView.findViewById(R.id.user_name);
        mUserName.setOnClickListener(this);

        baseView.findViewById(R.id.swap_from_to_station).setOnClickListener(this);

        mSelectedFavLayout = (LinearLayout) baseView.findViewById(R.id.autoCompleteTextView_train_number_parent);
        mSelectedFavText = (TextView) baseView.findViewById(R.id.autoCompleteTextView_train_number);
        mOnlyDGparent = (ViewGroup) baseView.findViewById(R.id.ticket_only_d_g_parent);
        mOnlyDGtrainImg = (ImageView) baseView.findViewById(R.id.ticket_only_d_g_img_view);
        // Only the image toggles the G/D-only filter, not its parent row.
        mOnlyDGtrainImg.setOnClickListener(this);

        baseView.findViewById(R.id.autoCompleteTextView_train_number_close_img).setOnClickListener(this);

        mOrderNumView = (TFIconOrderOrMessageNumber) baseView.findViewById(R.id.user_name_order_num);
        
        mUserNameParentWhenLogined = (ViewGroup) baseView.findViewById(R.id.user_name_parent_layout);
        mLoginBtnParentWhenNotLogin = (ViewGroup) baseView.findViewById(R.id.not_login_parent_layout);
        mIconUnlogin = baseView.findViewById(R.id.search_main_login_in_btn);
        mIconUnlogin.setOnClickListener(this);
        
        // The advert view fetches only when startGetAdvFromNet is called, from here in onResume or
        // from getOrder.
        mAdvIkaView = (TFAdvIka) baseView.findViewById(R.id.gallery_advertisement_in_search_main);
    }
    @Override
    public void onResume()
    {
        LogUtils.e(tag, "onResume()");
        if(CacheUtils.isLoginJudgeByUserData())
        {
            this.mUserNameParentWhenLogined.setVisibility(View.VISIBLE);
            this.mLoginBtnParentWhenNotLogin.setVisibility(View.GONE);
        }
        else
        {
            this.mUserNameParentWhenLogined.setVisibility(View.GONE);
            this.mLoginBtnParentWhenNotLogin.setVisibility(View.VISIBLE);
            // Adverts are fetched only when the stored prefer-login flag is false.
            boolean isPreferLogin = ContextSaveUtils.getSharePreBoolean("key_sp_name", "key_sp_key_prefer_login_open");
            if(!isPreferLogin)
            {
                mAdvIkaView.startGetAdvFromNet();
            }
        }
        
        // Each station label falls back to the not-selected text when the controller has no
        // station. refreshStationTextSize runs after both texts are set because it sizes them by
        // their length.
        TFStationItem from = mControl.getFromCity();
        if (from != null)
        {
            mCityFrom.setText(from.getName());
        } else
        {
            mCityFrom.setText(getString(R.string.trainfinder2_title_not_select_station));
        }

        TFStationItem to = mControl.getToCity();
        if (to != null)
        {
            mCityTo.setText(to.getName());
        } else
        {
            mCityTo.setText(getString(R.string.trainfinder2_title_not_select_station));
        }
        refreshStationTextSize();

        // The date label is overwritten only when the controller has a date; otherwise it keeps
        // its current text.
        if (mControl.getTicketDate() != null)
        {
            Calendar c = mControl.getTicketDate();
            String res = StringUtils.formatDateWithoutTime(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            mTicketTime.setText(res);
        }

        // With no cached user there is no name to show, so the splash screen is started and the
        // host finished; the rest of the method still runs.
        if (CacheUtils.getUser() != null)
        {
            mUserName.setText(CacheUtils.getUser().realName);
        } else
        {
            //没有用户数据时退回启动页
            TFSplashActivity.launch(mParentActivity);
            mParentActivity.finish();
        }

        // A selected favourite ticket forces G/D-only off and hides that toggle, so the train code
        // shown takes the place of the filter.
        TFTicketItem favTicket = CacheUtils.getSelectFavTicket();
        if (favTicket != null)
        {
            mSelectedFavLayout.setVisibility(View.VISIBLE);
            mSelectedFavText.setText(favTicket.station_train_code);
            CacheUtils.setIsOnlyDGtrain(false);
            mOnlyDGparent.setVisibility(View.GONE);
        } else
        {
            mSelectedFavLayout.setVisibility(View.GONE);
            mOnlyDGparent.setVisibility(View.VISIBLE);
        }

        // The image is set after the favourite check, so it reflects a flag that may have just
        // been cleared above.
        if (CacheUtils.getIsOnlyDGtrain())
        {
            mOnlyDGtrainImg.setImageResource(R.drawable.trainfinder_is_only_d_g_train_open);
        } else
        {
            mOnlyDGtrainImg.setImageResource(R.drawable.trainfinder_is_only_d_g_train_close);
        }

        // Resign mode is cleared on every return to this screen.
        CacheUtils.setIsResign(false);

        // The badge and flag are reset before the request so that no stale badge shows; getOrder
        // turns them back on when an order exists.
        mIsHaveOrder = false;
        mOrderNumView.setVisibility(View.GONE);
        if (mOrderNumViewInPopWin != null)
        {
            mOrderNumViewInPopWin.setVisibility(View.GONE);
        }

        // The controller reports the result through getOrder.
        mControl.getUncompletedOrder();
        
        super.onResume();
    }

    @Override
    public void onPause()
    {
        LogUtils.e(tag, "onPause()");
        // The menu is closed so that it is not left showing while the fragment is paused;
        // showPopWin builds a new one on the next open.
        if (mPopWin != null && mPopWin.isShowing())
        {
            mPopWin.dismiss();
        }
        super.onPause();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.user_name:
                // The user name and the login icon open the same menu; the current login state
                // decides which entries it shows.
                this.showPopWin(CacheUtils.isLoginJudgeByUserData());
                break;
            case R.id.search_main_login_in_btn:
                this.showPopWin(CacheUtils.isLoginJudgeByUserData());
                break;
                
            case R.id.city_from:
            {
                // true is passed for the from station here, false for the to station at city_to.
                TFStationListActivity.launch(mParentActivity, true);
                break;
            }
           
            case R.id.swap_from_to_station:
            {
                // Either station may be null; the swap still goes through and the null side gets
                // the not-selected text.
                TFStationItem from = mControl.getFromCity();
                TFStationItem to = mControl.getToCity();
                TFStationItem temp = from;
                from = to;
                to = temp;
                mControl.setFromCity(from);
                mControl.setToCity(to);
                if (from != null)
                {
                    mCityFrom.setText(from.getName());
                } else
                {
                    mCityFrom.setText(getString(R.string.trainfinder2_title_not_select_station));
                }
               
                if (to != null)
                {
                    mCityTo.setText(to.getName());
                } else
                {
                    mCityTo.setText(getString(R.string.trainfinder2_title_not_select_station));
                }
                refreshStationTextSize();
                
                // A swap no longer matches a chosen favourite, so the favourite ticket and its
                // stored pair are cleared and the G/D toggle returns, the same as the close button
                // below.
                CacheUtils.setSelectFavTicket(null);
                CacheUtils.setSelectFavFromToCity(null);
                mSelectedFavLayout.setVisibility(View.GONE);
                mOnlyDGparent.setVisibility(View.VISIBLE);
                break;
            }
            case R.id.city_to:
            {
                TFStationListActivity.launch(mParentActivity, false);
                break;
            }

            case R.id.ticket_date_parent:
            {
                showTimeSelectUI();
                break;
            }
            
            case R.id.ticket_only_d_g_img_view:
            {
            	this.toggleSetOnlyDGtrainImg();
            	break;
            }

            case R.id.autoCompleteTextView_train_number_close_img:
            {
                CacheUtils.setSelectFavTicket(null);
                CacheUtils.setSelectFavFromToCity(null);
                mSelectedFavLayout.setVisibility(View.GONE);
                mOnlyDGparent.setVisibility(View.VISIBLE);
                break;
            }
            case R.id.search_ticket_button:
            {
            	// Checks run in order: from, to, date, then same station. The first failure shows
            	// its toast, and its break leaves the whole switch, so no search starts.
            	if (mControl.getFromCity() == null)
                {
                    Toast.makeText(mParentActivity, R.string.trainfinder2_error_no_from, Toast.LENGTH_SHORT).show();
                    break;
                } else if (mControl.getToCity() == null)
				{
					Toast.makeText(mParentActivity, R.string.trainfinder2_error_no_to, Toast.LENGTH_SHORT).show();
					break;
				} else if (mControl.getTicketDate() == null)
				{
					Toast.makeText(mParentActivity, R.string.trainfinder2_tips_ticket_date_null, Toast.LENGTH_SHORT).show();
					break;
				} else
                {
                    String fromCode = mControl.getFromCity().getCode();
                    String toCode = mControl.getToCity().getCode();
                    // Codes are compared only when both are non-null. For example, from code "ABC"
                    // and to code "ABC" stop with a toast, while a null code lets the search go
                    // ahead.
                    if (fromCode != null && toCode != null && fromCode.equals(toCode))
                    {
                        Toast.makeText(mParentActivity, R.string.trainfinder2_tips_submit_ticket_from_to_station_equal, Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                
                // The pair is stored before the ticket list opens; the list reads the G/D-only
                // wish as a waiting order.
                mControl.setFromToCity();
                TrainOrderSession.setWaitingOrder(CacheUtils.getIsOnlyDGtrain());
                TFTicketListActivity.launch(mParentActivity);
                break;
			}
            default:
                break;
        }
    }
    
    /**
     * 设置“仅看G/D”按钮点击事件
     */
    private void toggleSetOnlyDGtrainImg()
    {
    	// The cached flag and the image change together, so the image always matches
    	// CacheUtils.getIsOnlyDGtrain.
    	if (CacheUtils.getIsOnlyDGtrain())
        {
            CacheUtils.setIsOnlyDGtrain(false);
            mOnlyDGtrainImg.setImageResource(R.drawable.trainfinder_is_only_d_g_train_close);
        } else
        {
            CacheUtils.setIsOnlyDGtrain(true);
            mOnlyDGtrainImg.setImageResource(R.drawable.trainfinder_is_only_d_g_train_open);
        }
    }
    
    /**
     * Null until the first open; a new window is built on each open.
     */
    private PopupWindow mPopWin;
    /**
     * Badge inside the latest popup, kept so that getOrder and onResume can update it while the
     * menu is open.
     */
    private View mOrderNumViewInPopWin;
    /**
     * Shared by all five menu entries: it closes the popup first, then acts on the view id.
     */
    private View.OnClickListener mMenuClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            if (mPopWin != null && mPopWin.isShowing())
            {
                mPopWin.dismiss();
            }
            switch(v.getId())
            {
                case R.id.pop_menu_login:
                    TFLoginFragActivity.launch(mParentActivity, "launch_from_search_main");
                    break;
                case R.id.pop_menu_order:
                    TFOrderListFragActivity.launch(mParentActivity, true);
                    break;
                case R.id.pop_menu_fav:
                    TFFavoritesTrainsActivity.launch(mParentActivity);
                    break;
                case R.id.pop_menu_ticket_left_notice:
                    TFNoticeSetActivity.launch(mParentActivity, false);
                    break;
                case R.id.pop_menu_logout:
                {
                    // Logout asks for confirmation first; only OK clears state, and Cancel just
                    // closes the dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(mParentActivity);
                    builder.setTitle(R.string.trainfinder2_title_dialog_title);
                    builder.setMessage(R.string.trainfinder2_tip_Logout_train_finder);
                    builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener()
                    {
                        // Runs cache clear, then cookie clear, then navigation. The cast requires
                        // the host to be a TFMainFragActivity, or a ClassCastException is thrown.
                        public void onClick(DialogInterface dialog, int which)
                        {
                            CacheUtils.clearAllCache();     //清空缓存
                            mControl.logoutClearCookie();   //清空cookie
                            
                            //返回登陆或SearchMain页面
                            ((TFMainFragActivity) mParentActivity).gotoLoginOrSearchMain(false);
                        }
                    });
                    
                    builder.setNegativeButton(getString(android.R.string.cancel), null);
                    builder.create().show();
                    break; 
                }
               
            }
        }
    };
    
    private void showPopWin(boolean isLogined)
    {
        // Works as a toggle: a tap while the menu is shown closes it instead of opening a second
        // one.
        if (mPopWin != null && mPopWin.isShowing())
        {
            mPopWin.dismiss();
        } else
        {
            // A fresh content view is inflated on each open, so visibilities set below never carry
            // over from an earlier login state.
            ViewGroup contentView = (ViewGroup) LayoutInflater.from(mParentActivity).inflate(
                    R.layout.tf_menu_pop_window_search_main_layout, null);
            contentView.findViewById(R.id.pop_menu_login).setOnClickListener(mMenuClickListener);
            contentView.findViewById(R.id.pop_menu_order).setOnClickListener(mMenuClickListener);
            contentView.findViewById(R.id.pop_menu_fav).setOnClickListener(mMenuClickListener);
            contentView.findViewById(R.id.pop_menu_ticket_left_notice).setOnClickListener(mMenuClickListener);
            contentView.findViewById(R.id.pop_menu_logout).setOnClickListener(mMenuClickListener);
            // Logged in shows orders and logout and hides login; not logged in shows only login.
            if(isLogined)
            {
                contentView.findViewById(R.id.pop_menu_order).setVisibility(View.VISIBLE);
                contentView.findViewById(R.id.pop_menu_logout_line).setVisibility(View.VISIBLE);
                contentView.findViewById(R.id.pop_menu_logout).setVisibility(View.VISIBLE);
                contentView.findViewById(R.id.pop_menu_login).setVisibility(View.GONE);
            }
            else
            {
                contentView.findViewById(R.id.pop_menu_order).setVisibility(View.GONE);
                contentView.findViewById(R.id.pop_menu_logout_line).setVisibility(View.GONE);
                contentView.findViewById(R.id.pop_menu_logout).setVisibility(View.GONE);
                contentView.findViewById(R.id.pop_menu_login).setVisibility(View.VISIBLE);
            }

            // The badge text is always "1". It marks that an uncompleted order exists, not how
            // many.
            TFIconOrderOrMessageNumber orderNumView = (TFIconOrderOrMessageNumber) contentView.findViewById(R.id.pop_menu_order_num);
            orderNumView.setTypeWhiteCycle();
            orderNumView.setOrderOrMessageNumber("1");
            mOrderNumViewInPopWin = orderNumView;

            // Shown only when the last getOrder result reported an order and the user is logged
            // in.
            if (mIsHaveOrder && isLogined)
            {
                orderNumView.setVisibility(View.VISIBLE);
            } else
            {
                orderNumView.setVisibility(View.GONE);
            }

            
            // The not-logged-in height is a separate dimension to fit the single visible row
            // instead of three.
            int winHieght = getResources().getDimensionPixelSize(R.dimen.tf_height_pop_win_height);
            if(!isLogined)
            {
                winHieght = getResources().getDimensionPixelSize(R.dimen.tf_height_pop_win_height_not_login);
            }
            
            mPopWin = new PopupWindow(contentView, getResources().getDimensionPixelSize(R.dimen.tf_height_pop_win_width), winHieght);
            mPopWin.setBackgroundDrawable(new BitmapDrawable());
            mPopWin.setOutsideTouchable(false);
            // Anchored under the user name when logged in, otherwise under the login icon.
            View positionView = mUserName;
            if(!isLogined)
            {
                positionView = mIconUnlogin;
            }
            mPopWin.showAsDropDown(
                    positionView,
                    getResources().getDimensionPixelSize(R.dimen.tf_height_pop_win_position_x),
                    getResources().getDimensionPixelSize(R.dimen.tf_height_pop_win_position_y)
                    );
        }
    }

	@Override
	public void setTicketDateBack(boolean isBeforeMin, boolean isAfterMax, String time)
	{
		// Only an in-range date updates the label; a date before the minimum or after the maximum
		// shows its toast and leaves the old text.
		if (isBeforeMin)
		{
			Toast.makeText(mParentActivity, R.string.trainfinder2_tips_submit_ticket_ticket_date_is_before_today, Toast.LENGTH_SHORT).show();
		} else if (isAfterMax)
		{
			Toast.makeText(mParentActivity, R.string.trainfinder2_tips_submit_ticket_ticket_date_is_after_max, Toast.LENGTH_SHORT).show();
		}else
		{
			mTicketTime.setText(time);
		}
	}

    private void showTimeSelectUI()
    {
        DateWidgetDlg dateView = new DateWidgetDlg(mParentActivity, new DateWidgetDlg.DateSelecetedDone()
        {
            public void dateSelected(Calendar cal)
            {
                // Only the controller is told here; the label changes in setTicketDateBack.
                mControl.setTicketDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                LogUtils.e(tag, "dateSelected:" + StringUtils.formatDateWithoutTime(cal));
            }
        }, false);
        // Preselects whatever date the controller holds, which is null until one is set.
        Calendar cal = mControl.getTicketDate();
        dateView.setSelectedDate(cal);
        dateView.show();
    }

    /**
     * Shrinks station names by character count. For from: 1–3 → 28, 4 → 22, 5 or more → 18, empty
     * → 15. For to: 1–3 → 28, 4 → 22, 5 or more → 18, empty → 15. For example, a 2-character name
     * gets 28.
     */
    private void refreshStationTextSize()
    {
        String temp;
        if (mCityFrom != null && mCityFrom.getText() != null)
        {
            // The not-selected placeholder is measured like a station name, so it gets a size from
            // its own length too.
            temp = mCityFrom.getText().toString();
            if (temp.length() > 0 && temp.length() <= 3)
            {
                mCityFrom.setTextSize(28f);
            } else if (temp.length() > 3 && temp.length() <= 4)
            {
                mCityFrom.setTextSize(22f);
            } else if (temp.length() > 4)
            {
                mCityFrom.setTextSize(18f);
            } else
            {
                mCityFrom.setTextSize(15f);
            }
        }

        if (mCityTo != null && mCityTo.getText() != null)
        {
            temp = mCityTo.getText().toString();
            if (temp.length() > 0 && temp.length() <= 3)
            {
                mCityTo.setTextSize(28f);
            } else if (temp.length() > 3 && temp.length() <= 4)
            {
                mCityTo.setTextSize(22f);
            } else if (temp.length() > 4)
            {
                mCityTo.setTextSize(18f);
            } else
            {
                mCityTo.setTextSize(15f);
            }
        }
    }

    /**
     * Last result from getOrder; reset to false on each onResume and read by showPopWin.
     */
    private boolean mIsHaveOrder = false;

    @Override
    public void getOrder(boolean isHaveOrder)
    {
        // Both badges follow this flag, and the popup badge is touched only if a popup has been
        // built.
        mIsHaveOrder = isHaveOrder;
        if (mIsHaveOrder)
        {
            mOrderNumView.setVisibility(View.VISIBLE);
            mOrderNumView.setOrderOrMessageNumber("1");
            if (mOrderNumViewInPopWin != null)
            {
                mOrderNumViewInPopWin.setVisibility(View.VISIBLE);
            }
        } else
        {
            mOrderNumView.setVisibility(View.GONE);
            if (mOrderNumViewInPopWin != null)
            {
                mOrderNumViewInPopWin.setVisibility(View.GONE);
            }
        }
        // Adverts are fetched again here whenever the prefer-login flag is false, whatever the
        // login state, so a fetch can follow both onResume and this callback.
        boolean isPreferLogin = ContextSaveUtils.getSharePreBoolean("key_sp_name", "key_sp_key_prefer_login_open");
        if(!isPreferLogin)
        {
            mAdvIkaView.startGetAdvFromNet();
        }
    }

    @Override
    protected ISearchMainControl initController()
    {
        // Asks the loader for controller 2 with this fragment as its callback. The result is cast,
        // so the loader must return an ISearchMainControl for that id.
        return (ISearchMainControl) ControlLoader.getInstance(mParentActivity).getController(2, this);
    }
}
