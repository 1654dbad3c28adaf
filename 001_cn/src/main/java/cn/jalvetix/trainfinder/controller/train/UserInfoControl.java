/*
 * Drives a user-info screen through the host cast to UserInfoPresenter. On loading it fills the
 * view with fixed placeholder lists. Once loaded, it runs the script action "GetUserInfo" if a
 * login user name is on TrainOrderSession. A submitted form is sent through "SaveUserInfo". Both
 * script calls run asynchronously on TrainJsEngine and report back to the view through
 * ResponseCallback subclasses, one result call per outcome.
 */
package cn.jalvetix.trainfinder.controller.train;

import cn.jalvetix.common.util.ToastUtil;
import cn.jalvetix.common.util.TrainOrderSession;
import cn.jalvetix.trainfinder.TrainJsEngine;
import cn.jalvetix.trainfinder.control.LegacyCallback;
import cn.jalvetix.trainfinder.ui.core.ControlHost;
import cn.jalvetix.trainfinder.view.control.UserInfoPresenter;
import cn.jalvetix.trainfinder.model.ControlEvents;

import com.jalvetix.train12306.ResponseCallback;
import com.jalvetix.train12306.response.GetTicketDetailResponse.Item;
import com.jalvetix.train12306.response.Response;
import com.jalvetix.train12306.response.UserInfoResponse;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class UserInfoControl extends BaseControl implements LegacyCallback {
    private UserInfoPresenter view;

    public UserInfoControl(ControlHost host) {
        super();
        // Throws ClassCastException if the host does not implement UserInfoPresenter; every later
        // view call relies on this reference.
        view = (UserInfoPresenter) host;
    }

    @Override
    public void onLoading() {
        // Shows the view the lists before any server data exists: the id-card type choices and the
        // blank detail rows.
        view.showItems(buildIdCardTypeItems(), buildBlankDetailItems());
    }

    @Override
    public void onLoaded() {
        // The lookup only starts when the session already holds a login user name; otherwise a
        // toast is shown and the view gets no onUserInfoResult call.
        if (TrainOrderSession.hasLoginUserName()) {
            TrainJsEngine.getInstance().runAsync("GetUserInfo", new UserInfoCallback());
        } else {
            ToastUtil.show(context, "");
        }
    }

    @Override
    public void onQueryResult(String userName, String password, String idCardNo, String idCard, String email) {
        // The five form values follow the callback as script arguments in this order: userName,
        // password, idCardNo, idCard, email. Success reports true with an empty message, a failed
        // response passes its server message, and an exception reports false with an empty
        // message.
        TrainJsEngine.getInstance().runAsync("SaveUserInfo", new ResponseCallback<Response>() {
            @Override
            public void succeed(Response response) {
                view.onSaveResult(true, "");
            }

            @Override
            public void fail(Response response) {
                view.onSaveResult(false, response.message);
            }

            @Override
            public void occurException(Exception ex) {
                view.onSaveResult(false, "");
            }
        }, userName, password, idCardNo, idCard, email);
    }

    /**
     * Maps each outcome of "GetUserInfo" to one onUserInfoResult call. Success passes the response
     * with a null message, failure passes a null response with the server message, and an
     * exception passes a null response with an empty message.
     */
    private class UserInfoCallback extends ResponseCallback<UserInfoResponse> {
        @Override
        public void succeed(UserInfoResponse response) {
            handleUserInfo(response);
        }

        public void handleUserInfo(UserInfoResponse response) {
            view.onUserInfoResult(true, response, null);
        }

        @Override
        public void fail(UserInfoResponse response) {
            handleUserInfoFailure(response);
        }

        public void handleUserInfoFailure(UserInfoResponse response) {
            view.onUserInfoResult(false, null, response.message);
        }

        @Override
        public void occurException(Exception ex) {
            view.onUserInfoResult(false, null, "");
        }
    }

    @Override
    protected ControlEvents.RequestListener initActionHelperOnHttpDownloadListener() {
        return null;
    }

    @Override
    protected String initActionHelperActionListKey() {
        return null;
    }

    /**
     * Builds six entries in fixed order: the two labelled card types come first, followed by four
     * entries whose label and value are both empty.
     */
    private List<Item> buildIdCardTypeItems() {
        List<Item> idCardTypeItems = new ArrayList<Item>();

        idCardTypeItems.add(new Item("中国居民身份证", ""));
        idCardTypeItems.add(new Item("外国人永久居留身份证", ""));

        idCardTypeItems.add(new Item("", ""));
        idCardTypeItems.add(new Item("", ""));
        idCardTypeItems.add(new Item("", ""));
        idCardTypeItems.add(new Item("", ""));


        return idCardTypeItems;
    }

    /**
     * Four entries, each with an empty label and value, fill the detail section while the real
     * data is still loading.
     */
    private List<Item> buildBlankDetailItems() {
        List<Item> items = new ArrayList<Item>();

        items.add(new Item("", ""));
        items.add(new Item("", ""));
        items.add(new Item("", ""));
        items.add(new Item("", ""));

        return items;
    }
}
