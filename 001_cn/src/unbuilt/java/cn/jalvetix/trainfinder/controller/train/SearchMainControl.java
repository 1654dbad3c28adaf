/*
 * Backs the train search page. It reads and writes the search date through a CalendarStore and
 * sets the student-ticket flags on TrainOrderSession. It also starts the bulletin and
 * account-mobile requests. Requests report back through the two listener methods, which branch on
 * task id. onDataParse turns the bulletin body into the bulletins field, and onRequestFinished
 * then shows its first element. Date results from the CalendarStore reach the view through
 * calendarListener.
 */
package cn.jalvetix.trainfinder.controller.train;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.jalvetix.common.util.AppContext;
import cn.jalvetix.common.util.CalendarStore;
import cn.jalvetix.common.util.CalendarUtil;
import cn.jalvetix.common.util.ChannelUtil;
import cn.jalvetix.common.util.DateFormatUtil;
import cn.jalvetix.common.util.LogUtil;
import cn.jalvetix.common.util.TrainOrderSession;
import cn.jalvetix.trainfinder.control.SearchView;
import cn.jalvetix.trainfinder.controller.train.registry.ConfigManager;
import cn.jalvetix.trainfinder.controller.train.registry.ControlResources;
import cn.jalvetix.trainfinder.view.control.ControlHost;
import cn.jalvetix.trainfinder.view.control.SearchPresenter;
import cn.jalvetix.trainfinder.item.Bulletin;
import cn.jalvetix.trainfinder.model.ControlEvents;
import cn.jalvetix.trainfinder.model.item.CheckVerisonData;
import cn.jalvetix.trainfinder.model.param.TFGetBulletinParams;
import cn.jalvetix.trainfinder.model.parser.adapter.CheckUpdateAdapter;
import cn.jalvetix.trainfinder.service.BulletinService;
import cn.jalvetix.trainfinder.service.ServiceLocator;
import cn.jalvetix.trainfinder.service.VersionCheckService;

import com.jalvetix.util.StringUtils;

import java.io.InputStream;
import java.util.Calendar;

public class SearchMainControl extends BaseControl implements SearchView,
        ControlEvents.ActivityListener, ControlEvents.RequestListener {

    private SearchPresenter view;
    private VersionCheckService<CheckVerisonData> versionCheckService;
    private BulletinService bulletinService;
    private Bulletin[] bulletins;
    private int checkUpdateTaskId = -1;
    private int bulletinTaskId = -1;

    public SearchMainControl(ControlHost host) {
        super();
        // Throws ClassCastException unless the host implements SearchPresenter.
        view = (SearchPresenter) host;

        ServiceLocator sm = ServiceLocator.getInstance();
        // Looks up the bulletin service by its numeric registry id and casts it; getBulletin uses
        // the result without a null check.
        bulletinService = (BulletinService) sm.getService(9);
        // Clears the session refresh flag each time a search page control is built.
        TrainOrderSession.setNeedRefresh(false);
    }

    @Override
    public Calendar getSearchDate() {
        // Each of the date methods delegates to the CalendarStore with the current context, so the
        // chosen date is held by the store rather than in this control.
        return calendarStore.getDate(context);
    }

    @Override
    public void initSearchDate() {
        calendarStore.initDate(context);
    }

    @Override
    public void setSearchDate(Calendar aDate) {
        calendarStore.setDate(context, aDate);
    }

    @Override
    public boolean isDateAvailable(Calendar aDate) {
        return CalendarUtil.isDateAvailable(aDate);
    }

    @Override
    public boolean isShowTicketGroup() {
        // Gives true only when the config value is exactly "Y" and the session's student group
        // flag is on; a missing or any other value gives false without reading the session.
        String isShowTicGroup = ConfigManager.get("is_show_ticket_group_is_students");
        LogUtil.debug("SearchMainControl", "isShowTicGroup=" + isShowTicGroup);
        if (isShowTicGroup != null && "Y".equals(isShowTicGroup)) {
            return TrainOrderSession.isStudentTicketGroupEnabled();
        }
        return false;
    }

    @Override
    public void getBulletin() {
        LogUtil.debug("SearchMainControl", "getBulletin() -- start");
        PackageInfo pi;
        PackageManager pm = context.getPackageManager();
        String packName = context.getPackageName();
        try {
            // The installed version name, together with the channel (empty string as the default),
            // forms the bulletin request parameters.
            pi = pm.getPackageInfo(packName, 0);

            final String version = pi.versionName;
            // The returned task id is kept so that onDataParse and onRequestFinished can recognise
            // the bulletin response among other requests.
            bulletinTaskId = bulletinService.getBulletin(new TFGetBulletinParams(version, ChannelUtil.getChannel(context, "")), this, this);

            LogUtil.debug("SearchMainControl", "mGetBulletinTaskId is " + bulletinTaskId);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, no request is sent and bulletinTaskId keeps its
            // previous value, initially -1.
            e.printStackTrace();
        }

    }

    /**
     * Declared before calendarStore on purpose: field initializers run in textual order, so the
     * listener is non-null when CalendarStore.create receives it. Its callback reads view, which
     * the constructor sets afterwards.
     */
    private CalendarStore.ResultListener calendarListener = new CalendarStore.ResultListener() {
        @Override
        public void onResult(boolean sure, boolean tomorrow, String message) {
            view.onDateResult(sure, tomorrow, message);
        }
    };
    private CalendarStore calendarStore = CalendarStore.create(calendarListener);

    @Override
    public void initDateAndOtherData() {
        int daysForStu = CalendarUtil.getDaysForStudent();

        LogUtil.debug("SearchMainControl", "daysForStu=" + daysForStu +
                ", isCanBuyStudentTicketJudgedByHolidayDate=" + CalendarUtil.isCanBuyStudentTicketJudgedByHolidayDate());
        // Student tickets are offered only when the student day count is non-negative and the
        // holiday rule allows it.
        if (daysForStu >= 0 && CalendarUtil.isCanBuyStudentTicketJudgedByHolidayDate()) {
            LogUtil.debug("SearchMainControl", "initDateAndOtherData():daysForStu=" + daysForStu);
            TrainOrderSession.setStudentTicketAvailable(true);
        } else {
            // When they are not offered, the checked flag is cleared as well, so an earlier
            // selection cannot carry over. The date is initialised last in both cases.
            TrainOrderSession.setStudentTicketAvailable(false);
            TrainOrderSession.setStudentTicketChecked(false);
        }
        initSearchDate();
    }

    @Override
    public void getAccountMobileNo() {
        LogUtil.debug("SearchMainControl", "getAccountMobileNo()");
        // The preference key is a fixed prefix followed by the account user name, so each user has
        // their own stored mobile entry.
        String spKey = "key_sp_register_mobile_pair_with_user_name" + TrainOrderSession.getAccount().userName;
        String spName = "key_sp_in_core";
        // The action is requested only when no entry exists yet for this user, so it runs once per
        // user name.
        if (!AppContext.contains(spName, spKey)) {
            controller.runAction("action_get_account_mobile");
        }
    }

    @Override
    public void release() {
        ControlEvents.release();
    }

    @Override
    protected ControlEvents.RequestListener getRequestListener() {

        return this;
    }

    /**
     * Names the action list that BaseControl's controller runs for this page.
     */
    @Override
    protected String getActionListKey() {
        return "list_action_search_page_get_uncomplete_orders";
    }

    @Override
    public void onRequestFinished(int tid, String result) {
        // The controller's action task is checked first. A tid that matches it never reaches the
        // version or bulletin branches.
        if (controller.actionTaskId == tid) {
            String action = controller.getCurrentAction().getName();
            if ("action_get_account_mobile".equals(action)
                    && !AppContext.contains("key_sp_in_core",
                    "key_sp_register_mobile_pair_with_user_name" + TrainOrderSession.getAccount().userName)) {

                // Stores the account info resource under the per-user key, but only if nothing is
                // stored yet and the user name has non-blank text. A blank name would otherwise
                // produce a key with no user part.
                String data = ControlResources.getString("res_account_user_info");

                if (TrainOrderSession.getAccount().userName != null && TrainOrderSession.getAccount().userName.trim().length() > 0)
                    AppContext.putString("key_sp_in_core",
                            "key_sp_register_mobile_pair_with_user_name" + TrainOrderSession.getAccount().userName, data);
            }
        } else if (tid == checkUpdateTaskId && "Success".equals(result) && versionCheckService != null) {
            // check version service return.
            CheckUpdateAdapter adapter = versionCheckService.getAdapter();
            // Only the first version entry is used: it is saved on the session and then passed to
            // the view.
            if (adapter != null && adapter.size() > 0) {
                CheckVerisonData checkVerisonData = adapter.get(0);
                TrainOrderSession.setCheckVersionData(checkVerisonData);
                view.showNewVersion(checkVerisonData);
            }
        } else if (tid == bulletinTaskId && result == "Success"
                && bulletins != null && bulletins.length > 0 && view != null) {
            // Only the first bulletin parsed by onDataParse is shown.
            view.showBulletin(bulletins[0]);
        }
    }

    @Override
    public String onDataParse(int tid, InputStream is) {
        LogUtil.debug("SearchMainControl", "onDataParse()--start");
        // A null stream returns null for any task, which the bulletin branch of onRequestFinished
        // will not treat as success.
        if (is == null) {
            return null;
        }
        // Only the bulletin task's body is read and parsed; for any other tid the stream is left
        // unread and "Success" is returned.
        if (tid == bulletinTaskId) {
            String resultText = DateFormatUtil.readString(is);
            LogUtil.debug("SearchMainControl", "onDataParse() -- resultText is " + resultText);
            if (StringUtils.isEmpty(resultText))
                return null;
            com.fasterxml.jackson.databind.ObjectMapper mapper =
                    new com.fasterxml.jackson.databind.ObjectMapper();
            // Unknown JSON properties are ignored, so extra fields in a bulletin item do not fail
            // the parse.
            mapper.configure(com.fasterxml.jackson.databind.DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            try {
                bulletins =
                        mapper.readValue(resultText, Bulletin[].class);
            } catch (Exception e) {
                e.printStackTrace();
                // If parsing fails, null is returned and bulletins keeps whatever it held before.
                return null;
            }

        }
        return "Success";
    }
}
