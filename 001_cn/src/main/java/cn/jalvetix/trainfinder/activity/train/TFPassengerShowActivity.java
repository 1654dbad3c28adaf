/*
 * Shows the user's passengers for train orders, either as a plain contact manager or, in edit
 * mode, as a picker whose checked passengers are written to TrainOrderSession as the order
 * passengers. onCreate shows the session's cached passenger list when it has one. Otherwise it
 * asks the PassengerAddPresenter to query, and the answer comes back through onPassengersLoaded,
 * which stores it in the session. When a user who is not logged in gets an empty list, that method
 * copies their usual passengers in as contacts through the JS engine. Tapping a row opens the
 * add/edit screen, and onActivityResult re-queries so the fresh list can re-check or update the
 * edited passenger through the originalPassenger and selectedPassenger fields. Deletes also run
 * through the JS engine, with one of two callbacks chosen by login state.
 */
package cn.jalvetix.trainfinder.activity.train;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvetix.common.util.LogUtil;
import cn.jalvetix.common.util.ToastUtil;
import cn.jalvetix.common.util.TrainOrderSession;
import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.TrainJsEngine;
import cn.jalvetix.trainfinder.control.BasePresenter;
import cn.jalvetix.trainfinder.control.ControlFactory;
import cn.jalvetix.trainfinder.control.PassengerAddPresenter;
import cn.jalvetix.trainfinder.model.adapter.PassengerListAdapter;
import cn.jalvetix.trainfinder.ui.view.PassengerView;
import cn.jalvetix.trainfinder.widget.ConfirmDialog;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalvetix.train12306.ResponseCallback;
import com.jalvetix.train12306.domain.DaigouContact;
import com.jalvetix.train12306.response.DaigouAddMultiContactResponse;
import com.jalvetix.train12306.response.GetTicketDetailResponse;
import com.jalvetix.train12306.response.QueryPassengersResponse;
import com.jalvetix.train12306.response.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click, item-click and PassengerView listener, so callbacks from the adapter,
 * presenter and views all land in this one object; three PassengerView methods are left empty
 * because this screen only needs the passenger-loading result.
 */
public class TFPassengerShowActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PassengerView {

    private ListView passengerListView;
    private TextView errorTextView;
    private PassengerListAdapter adapter;
    private View addButton;
    /**
     * Read once in onCreate from extra_is_edit_mode_key; it decides whether back commits the
     * selection, whether delete is offered and which onActivityResult branches run.
     */
    private boolean isEditMode = false;
    private View addPassengerForEditButton;

    private TextView unavailablePassengerTextView;

    /**
     * Passenger returned by the add/edit screen; after the next query, the first list entry that
     * equals it on name, passenger type, ID type and ID number is checked. It is reset at the
     * start of every onActivityResult.
     */
    private QueryPassengersResponse.PassengerInfo originalPassenger;

    /**
     * Last passenger tapped in the list, possibly null. After each reload its status is copied
     * from the fresh record with the same four key fields, and in edit mode it is unchecked when
     * the edit screen returns 102.
     */
    private QueryPassengersResponse.PassengerInfo selectedPassenger;

    /**
     * The rest of the class casts presenter to PassengerAddPresenter, so getPresenter must keep
     * returning that type.
     */
    @Override
    protected BasePresenter createPresenter() {
        return getPresenter();
    }

    /**
     * Opens the screen in list mode with request code 18; isShowAddKey shows the add button and
     * sets the adapter's add flag, and isOpenByMenu makes onActivityResult always re-query for
     * logged-in users and turns editing off in onItemClick.
     */
    public static void start(Activity activity, boolean isShowAddKey, boolean isOpenByMenu) {
        Intent intent = new Intent(activity, TFPassengerShowActivity.class);
        intent.putExtra("extra_is_show_add_key", isShowAddKey);
        intent.putExtra("extra_is_open_by_menu", isOpenByMenu);
        activity.startActivityForResult(intent, 18);
    }

    /**
     * Opens this screen to pick passengers (edit mode, request code 18): the checked ones go to the
     * session's order passengers.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, TFPassengerShowActivity.class);
        intent.putExtra("extra_is_edit_mode_key", true);
        intent.putExtra("extra_is_show_add_key", true);
        activity.startActivityForResult(intent, 18);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tf_passenger_show_activity);

        // Only launch() passes this extra; start() does not, so the value defaults to false there.
        isEditMode = getIntent().getBooleanExtra("extra_is_edit_mode_key", false);
        TextView titleTextView = (TextView) findViewById(R.id.head_title);
        titleTextView.setText(R.string.trainfinder2_title_contacts);
        passengerListView = (ListView) findViewById(R.id.passenger_show_list_view);
        errorTextView = (TextView) findViewById(R.id.passenger_show_error_text_view);
        // Both views start visible; the branches below hide one of them once the list source is
        // known.
        passengerListView.setVisibility(View.VISIBLE);
        errorTextView.setVisibility(View.VISIBLE);
        adapter = new PassengerListAdapter(this, null, isEditMode, getIntent().getBooleanExtra("extra_is_show_add_key", false));
        adapter.setDeleteClickListener(this);
        passengerListView.setAdapter(adapter);

        addButton = findViewById(R.id.passenger_show_add_btn);
        addButton.setOnClickListener(this);
        passengerListView.setOnItemClickListener(this);
        addPassengerForEditButton = findViewById(R.id.passenger_show_add_passenger_for_edit_mode_btn);
        unavailablePassengerTextView = (TextView) findViewById(R.id.unavailable_passenger_text_view);

        if (getIntent().getBooleanExtra("extra_is_show_add_key", false)) {
            addButton.setVisibility(View.VISIBLE);
        } else {
            addButton.setVisibility(View.GONE);
        }

        // A cached, non-empty session list is shown at once with no query; only a null or empty
        // list opens the loading dialog and asks the presenter, whose answer arrives in
        // onPassengersLoaded.
        if (TrainOrderSession.getPassengerList() != null && TrainOrderSession.getPassengerList().size() > 0) {
            // The unavailable-passenger hint is offered only to logged-in users, here and after
            // each load.
            if (TrainOrderSession.hasLoginUserName()) {
                unavailablePassengerTextView.setVisibility(View.VISIBLE);
                unavailablePassengerTextView.setOnClickListener(this);
            }

            adapter.setData2(TrainOrderSession.getPassengerList());
            passengerListView.setVisibility(View.VISIBLE);
            errorTextView.setVisibility(View.GONE);
        } else {
            // If the loading dialog cannot be shown, the screen closes without querying.
            if (!showLoadingDialog2()) {
                finish();
                return;
            }

            ((PassengerAddPresenter) presenter).queryPassengers();
        }

        // In edit mode the adapter is seeded with the session's current order passengers so
        // earlier picks stay checked.
        if (isEditMode) {
            addPassengerForEditButton.setVisibility(View.VISIBLE);
            addPassengerForEditButton.setOnClickListener(this);
            adapter.setSelectedPassengers(TrainOrderSession.getOrderPassengers());
        } else {
            addPassengerForEditButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The back listener is attached on every resume; the null check covers a layout without
        // that view.
        View backBtn = findViewById(R.id.head_back_btn_parent_layout);
        if (null != backBtn) {
            backBtn.setOnClickListener(this);
        }
    }

    /**
     * Called by the presenter with the query result. The session list is replaced before any
     * branch, so an empty result also clears the cached list; empty and non-empty successes then
     * take different paths, and a failure either sends the user to login or shows the reason.
     */
    @Override
    public void onPassengersLoaded(boolean success, List<QueryPassengersResponse.PassengerInfo> passengers, String failReason) {
        if (success) {
            // 联系人信息放到 session 中
            TrainOrderSession.setPassengerList(passengers);

            // On an empty result, users who are not logged in have their usual passengers copied
            // in one batch as contacts, and the list is then shown from AddMultiContactCallback,
            // not here. Logged-in users see the no-contact text.
            if (passengers == null || passengers.size() <= 0) {
                // Logged-in users skip the contact copy and get the no-contact text directly.
                if (!TrainOrderSession.hasLoginUserName()) {
                    List<QueryPassengersResponse.PassengerInfo> usualPassengers = ((PassengerAddPresenter) presenter).getUsualPassengers();
                    // With no usual passengers there is nothing to copy, so the no-contact text is
                    // shown instead.
                    if (usualPassengers != null && usualPassengers.size() > 0) {
                        // 把常联系人批量添加为代购联系人
                        List<DaigouContact> contactList = new ArrayList<DaigouContact>(0);
                        // Contacts belong to the purchase user's system id when a purchase user
                        // name exists, otherwise to the temporary user id; DeleteContactAction
                        // picks its id by the same rule.
                        String customerId = TrainOrderSession.hasPurchaseUserName() ? TrainOrderSession.getPurchaseUserSysId() : TrainOrderSession.getTempUserId();
                        // Each usual passenger becomes one contact, with ID, type, name, birth
                        // date, validity end, gender and country copied field by field;
                        // applyContacts maps the returned contacts back the other way.
                        for (QueryPassengersResponse.PassengerInfo passengerInfo : usualPassengers) {
                            DaigouContact daigouContact = new DaigouContact();
                            daigouContact.customerId = customerId;
                            daigouContact.idNo = passengerInfo.passengerIdNo;
                            daigouContact.idType = passengerInfo.passengerIdTypeCode;
                            daigouContact.name = passengerInfo.name;
                            daigouContact.type = passengerInfo.passengerTypeCode;

                            daigouContact.gatValidDateEnd = passengerInfo.validDateEnd;
                            daigouContact.gatBornDate = passengerInfo.bornDate;
                            daigouContact.gender = passengerInfo.sexCode;
                            daigouContact.countryCode = passengerInfo.countryCode;
                            contactList.add(daigouContact);
                        }

                        String contactListJson = null;

                        // Jackson turns the list into one JSON string, the single argument of
                        // AddMultiContactAction; if writing throws, the stack trace is printed and
                        // contactListJson stays null.
                        ObjectMapper mapper = new ObjectMapper();
                        try {
                            contactListJson = mapper.writeValueAsString(contactList);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The loading dialog stays open here; AddMultiContactCallback dismisses it
                        // when the async call ends.
                        TrainJsEngine.getInstance().runAsync("AddMultiContactAction", new AddMultiContactCallback(),
                                new Object[]{contactListJson});
                    } else {
                        dismissLoadingDialog2();
                        passengerListView.setVisibility(View.GONE);
                        errorTextView.setVisibility(View.VISIBLE);
                        errorTextView.setText(R.string.trainfinder2_tip_no_usual_contact);
                    }
                } else {
                    dismissLoadingDialog2();
                    passengerListView.setVisibility(View.GONE);
                    errorTextView.setVisibility(View.VISIBLE);
                    errorTextView.setText(R.string.trainfinder2_tip_no_usual_contact);
                }
                return;
            } else {
                dismissLoadingDialog2();

                // 显示联系人列表信息
                if (failReason != null && !failReason.equals("")) {
                    passengerListView.setVisibility(View.GONE);
                    errorTextView.setVisibility(View.VISIBLE);
                    errorTextView.setText(failReason);
                    return;
                }

                adapter.setData2(passengers);
                passengerListView.setVisibility(View.VISIBLE);
                errorTextView.setVisibility(View.GONE);

                if (TrainOrderSession.hasLoginUserName()) {
                    unavailablePassengerTextView.setVisibility(View.VISIBLE);
                    unavailablePassengerTextView.setOnClickListener(this);
                }

                // Only the first entry equal on all four key fields is checked; later entries with
                // the same values stay unchecked.
                if (originalPassenger != null) {
                    for (QueryPassengersResponse.PassengerInfo passengerInfo : passengers) {
                        if (passengerInfo.name.equals(originalPassenger.name) &&
                                passengerInfo.passengerTypeCode.equals(originalPassenger.passengerTypeCode) &&
                                passengerInfo.passengerIdTypeCode.equals(originalPassenger.passengerIdTypeCode) &&
                                passengerInfo.passengerIdNo.equals(originalPassenger.passengerIdNo)) {
                            adapter.addSelected(passengerInfo);

                            break;
                        }
                    }
                }

                // The tapped passenger's status is refreshed from the reloaded record, which
                // matters because finishWithSelection filters on status.
                if (selectedPassenger != null) {
                    for (QueryPassengersResponse.PassengerInfo passengerInfo : passengers) {
                        if (passengerInfo.name.equals(selectedPassenger.name)
                                && passengerInfo.passengerTypeCode.equals(selectedPassenger.passengerTypeCode)
                                && passengerInfo.passengerIdTypeCode.equals(selectedPassenger.passengerIdTypeCode)
                                && passengerInfo.passengerIdNo.equals(selectedPassenger.passengerIdNo)) {
                            selectedPassenger.status = passengerInfo.status;
                            break;
                        }
                    }
                }
            }
        } else {
            dismissLoadingDialog2();
            ToastUtil.showToast(this, failReason);
            // These substrings mean the login was lost (not logged in, timed out, logged in
            // elsewhere). Credentials are cleared and the login screen opens with request code 19;
            // any other reason replaces the list.
            if (failReason.contains("用户未登录") || failReason.contains("登录超时") || failReason.contains("其他地点登录")) {
                // 跳转到登录界面
                TrainOrderSession.clearLoginCredentials();
                Intent intent = new Intent(TFPassengerShowActivity.this, TFLoginFragActivity.class);
                intent.putExtra("key_launch_from", "launch_from_ticket_list");
                TFPassengerShowActivity.this.startActivityForResult(intent, 19);
            } else {
                passengerListView.setVisibility(View.GONE);
                errorTextView.setVisibility(View.VISIBLE);
                errorTextView.setText(failReason);
            }
        }
    }

    /**
     * Receives the AddMultiContactAction result started in onPassengersLoaded; every outcome
     * dismisses the loading dialog still open from the query.
     */
    private class AddMultiContactCallback extends ResponseCallback<DaigouAddMultiContactResponse> {

        @Override
        public void fail(DaigouAddMultiContactResponse response) {
            // Failure and exception end in the same fixed message; the response itself is not
            // read.
            handleAddFailure(response);
        }

        @Override
        public void succeed(DaigouAddMultiContactResponse response) {
            applyContacts(response);
        }

        @Override
        public void occurException(Exception ex) {
            handleAddFailure(null);
        }

        public void handleAddFailure(DaigouAddMultiContactResponse response) {
            dismissLoadingDialog2();
            passengerListView.setVisibility(View.GONE);
            errorTextView.setVisibility(View.VISIBLE);
            errorTextView.setText("添加联系人失败！");
        }

        /**
         * Builds PassengerInfo objects from the returned contacts. Each id comes from the
         * response, mobile is null and status is left unset. They are then shown as a non-empty
         * query result would be, with the same re-check of originalPassenger and status copy into
         * selectedPassenger.
         */
        public void applyContacts(DaigouAddMultiContactResponse response) {
            dismissLoadingDialog2();

            // 显示联系人列表信息
            List<QueryPassengersResponse.PassengerInfo> passengers = new ArrayList<QueryPassengersResponse.PassengerInfo>();
            // response.contactList is iterated without a null check, so a successful response must
            // carry it.
            for (DaigouContact contact : response.contactList) {
                QueryPassengersResponse.PassengerInfo passengerInfo = new QueryPassengersResponse.PassengerInfo();
                passengerInfo.id = contact.id;
                passengerInfo.name = contact.name;
                passengerInfo.passengerIdNo = contact.idNo;
                passengerInfo.passengerIdTypeCode = contact.idType;
                passengerInfo.mobile = null;
                passengerInfo.passengerTypeCode = contact.type;

                passengerInfo.bornDate = contact.gatBornDate;
                passengerInfo.validDateEnd = contact.gatValidDateEnd;
                passengerInfo.sexCode = contact.gender;
                passengerInfo.countryCode = contact.countryCode;
                passengers.add(passengerInfo);
            }

            adapter.setData2(passengers);
            passengerListView.setVisibility(View.VISIBLE);
            errorTextView.setVisibility(View.GONE);

            if (TrainOrderSession.hasLoginUserName()) {
                unavailablePassengerTextView.setVisibility(View.VISIBLE);
                unavailablePassengerTextView.setOnClickListener(TFPassengerShowActivity.this);
            }

            // 自动选中新建或编辑后的乘客
            if (originalPassenger != null) {
                for (QueryPassengersResponse.PassengerInfo passengerInfo : passengers) {
                    if (passengerInfo.name.equals(originalPassenger.name) &&
                            passengerInfo.passengerTypeCode.equals(originalPassenger.passengerTypeCode) &&
                            passengerInfo.passengerIdTypeCode.equals(originalPassenger.passengerIdTypeCode) &&
                            passengerInfo.passengerIdNo.equals(originalPassenger.passengerIdNo)) {
                        adapter.addSelected(passengerInfo);
                        break;
                    }
                }
            }

            if (selectedPassenger != null) {
                for (QueryPassengersResponse.PassengerInfo passengerInfo : passengers) {
                    if (passengerInfo.name.equals(selectedPassenger.name)
                            && passengerInfo.passengerTypeCode.equals(selectedPassenger.passengerTypeCode)
                            && passengerInfo.passengerIdTypeCode.equals(selectedPassenger.passengerIdTypeCode)
                            && passengerInfo.passengerIdNo.equals(selectedPassenger.passengerIdNo)) {
                        selectedPassenger.status = passengerInfo.status;
                        break;
                    }
                }
            }
        }
    }

    /**
     * The three empty PassengerView methods that follow are unused here: this screen takes no
     * ticket options, edit results or add results from the presenter.
     */
    @Override
    public void setTicketOptions(List<GetTicketDetailResponse.Item> ticket0Items, List<GetTicketDetailResponse.Item> ticket1Items) {
    }

    @Override
    public void onEditPassengerResult(boolean canOrder, String failReason) {
    }

    @Override
    public void onAddPassengerResult(boolean success, String failReason, String tradeNo, String bookUrl) {
    }

    /**
     * One handler for the back button, both add buttons, each row's delete view and the
     * unavailable-passenger hint, told apart by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back_btn_parent_layout:
                // In edit mode leaving by back commits the checked passengers; otherwise the
                // caller just gets RESULT_OK.
                if (isEditMode) {
                    finishWithSelection();
                } else {
                    this.setResult(Activity.RESULT_OK);
                    this.finish();
                }
                break;

            case R.id.passenger_show_add_btn:
                TFPassengerAddActivity.startAddPassenger(this, true, false);
                break;
            case R.id.passenger_show_add_passenger_for_edit_mode_btn:

                finishWithSelection();
                break;

            case R.id.passenger_show_item_delete_btn_view:
                // The clicked view's tag is read as the row's PassengerInfo; a null tag does
                // nothing.
                final QueryPassengersResponse.PassengerInfo passenger = (QueryPassengersResponse.PassengerInfo) v.getTag();

                if (null != passenger) {
                    // A logged-in user's own record (isUserSelf "Y") cannot be deleted; the tap is
                    // ignored without a message.
                    if ("Y".equals(passenger.isUserSelf) && TrainOrderSession.hasLoginUserName()) {
                        return;
                    }

                    // Delete is confirmed and run only outside edit mode; in edit mode the tap
                    // does nothing.
                    if (!isEditMode) {
                        ConfirmDialog.create(this, new ConfirmDialog.ConfirmDialogListener() {

                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onClose() {
                            }

                            @Override
                            public void onConfirm() {
                                // Logged-in users delete the account passenger by name, ID type
                                // and ID number through DeletePassengerAction; other users delete
                                // the contact by its id and customer id through
                                // DeleteContactAction.
                                if (TrainOrderSession.hasLoginUserName()) {
                                    showLoadingDialog2();
                                    TrainJsEngine.getInstance().runAsync("DeletePassengerAction",
                                            new DeletePassengerCallback(passenger),
                                            new Object[]{
                                                    passenger.name,
                                                    passenger.passengerIdTypeCode,
                                                    passenger.passengerIdNo
                                            });
                                } else {
                                    String customerId = TrainOrderSession.hasPurchaseUserName() ? TrainOrderSession.getPurchaseUserSysId() : TrainOrderSession.getTempUserId();
                                    TrainJsEngine.getInstance().runAsync("DeleteContactAction", new DeleteContactCallback(passenger),
                                            new Object[]{passenger.id, customerId});
                                }
                            }
                        }, "确认删除该乘客？").show(this.getString(R.string.trainfinder2_sure), this.getString(R.string.trainfinder2_cancel));

                    }

                }
                break;

            case R.id.unavailable_passenger_text_view:
                // The hint page's content comes from the JS engine function getHeyanHint, called
                // synchronously with no arguments.
                TFAdInfoActivity.start(this,
                        (String) TrainJsEngine.getInstance().callFunction("getHeyanHint", new Object[0]),
                        this.getString(R.string.unavailable_passenger_tips), true);
                break;

            default:
                break;
        }
    }

    /**
     * Commits the adapter's checked passengers to the session as order passengers and closes with
     * RESULT_OK; only those with one of three accepted statuses are kept, and null entries are
     * kept because the check skips them.
     */
    private void finishWithSelection() {

        List<QueryPassengersResponse.PassengerInfo> selectedPassenger = adapter.getSelectedPassengers();
        // 遍历副本，以便在原列表中删除未通过核验的乘客
        for (QueryPassengersResponse.PassengerInfo passengerInfo : new ArrayList<QueryPassengersResponse.PassengerInfo>(selectedPassenger)) {
            if (passengerInfo != null) {
                String status = passengerInfo.status;
                // Example: with A checked at status 已通过 and B at any other status, B is removed
                // and only A reaches the session; if none pass, an empty list is passed on.
                if (!("已通过".equals(status) || "预通过".equals(status) || "请报验".equals(status))) {
                    selectedPassenger.remove(passengerInfo);
                }
            }
        }
        TrainOrderSession.setOrderPassengers(selectedPassenger);

        this.setResult(Activity.RESULT_OK);
        this.finish();
    }

    /**
     * Opens the tapped passenger in the add/edit screen and remembers it in selectedPassenger, so
     * the result and the next reload can update it; a logged-in user's own record is blocked with
     * a toast.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        QueryPassengersResponse.PassengerInfo passenger = (QueryPassengersResponse.PassengerInfo) adapterView.getAdapter().getItem(position);

        if (null != passenger && "Y".equals(passenger.isUserSelf) && TrainOrderSession.hasLoginUserName()) {
            ToastUtil.showToast(this, this.getString(R.string.passenger_list_can_not_edit_self));
            return;
        }

        selectedPassenger = passenger;
        // Editing is offered only when the screen is neither in edit mode nor opened from the menu.
        boolean canEdit = !isEditMode && !getIntent().getBooleanExtra("extra_is_open_by_menu", false);

        if (null != passenger) {
            // passengerFormViewTag is cleared before the object goes to the edit screen; a null
            // passenger is still passed on.
            passenger.passengerFormViewTag = null;
        }

        TFPassengerAddActivity.startEditPassenger(this, passenger, true, canEdit);

    }

    /**
     * Handles DeleteContactAction for users who are not logged in; each outcome dismisses the
     * dialog and calls onDeleteResult, which updates the list only on success.
     */
    private class DeleteContactCallback extends ResponseCallback<Response> {

        QueryPassengersResponse.PassengerInfo passenger;

        DeleteContactCallback(QueryPassengersResponse.PassengerInfo passenger) {
            this.passenger = passenger;
        }

        @Override
        public void succeed(Response response) {
            dismissLoadingDialog2();
            onDeleteResult(true, "删除成功", passenger);
        }

        @Override
        public void fail(Response response) {
            dismissLoadingDialog2();
            // The server's message is shown unchanged on failure.
            onDeleteResult(false, response.message, passenger);
        }

        @Override
        public void occurException(Exception ex) {
            dismissLoadingDialog2();
            onDeleteResult(false, "删除联系人失败！", passenger);
        }
    }

    /**
     * Handles DeletePassengerAction for logged-in users. On success it removes the row itself
     * rather than calling onDeleteResult, so the list is not swapped for the no-contact text when
     * it empties.
     */
    private class DeletePassengerCallback extends ResponseCallback<Response> {

        QueryPassengersResponse.PassengerInfo passenger;

        DeletePassengerCallback(QueryPassengersResponse.PassengerInfo passenger) {
            this.passenger = passenger;
        }

        @Override
        public void succeed(Response response) {
            adapter.removePassenger(passenger);
            dismissLoadingDialog2();
            ToastUtil.showMessage(TFPassengerShowActivity.this, getString(R.string.tf_title_delete_success));
        }

        @Override
        public void fail(Response response) {
            // A null message skips the login check; lost-login messages clear credentials and open
            // login with request code 19, and the message is toasted in every case.
            if (response.message != null && (response.message.contains("用户未登录") ||
                    response.message.contains("登录超时") ||
                    response.message.contains("其他地点登录"))) {
                // 跳转到登录界面
                TrainOrderSession.clearLoginCredentials();
                Intent intent = new Intent(TFPassengerShowActivity.this, TFLoginFragActivity.class);
                intent.putExtra("key_launch_from", "launch_from_ticket_list");
                TFPassengerShowActivity.this.startActivityForResult(intent, 19);
            }

            dismissLoadingDialog2();
            ToastUtil.showMessage(TFPassengerShowActivity.this, response.message);
        }

        @Override
        public void occurException(Exception ex) {
            dismissLoadingDialog2();
            ToastUtil.showMessage(TFPassengerShowActivity.this, getString(R.string.tf_title_delete_fail));
        }
    }

    /**
     * Toasts the message every time; on success removes the passenger and, when the adapter has no
     * visible passengers left, swaps the list for the no-contact text. A failure leaves the list
     * as it was.
     */
    public void onDeleteResult(boolean succeed, String message, QueryPassengersResponse.PassengerInfo passengerInfo) {
        List<QueryPassengersResponse.PassengerInfo> passengerInfoList;
        ToastUtil.showToast(this, message);

        if (succeed) {
            // 通知联系人列表改变
            adapter.removePassenger(passengerInfo);

            passengerInfoList = adapter.getVisiblePassengers();
            if ((passengerInfoList == null || passengerInfoList.size() <= 0)) {
                passengerListView.setVisibility(View.GONE);
                errorTextView.setVisibility(View.VISIBLE);
                errorTextView.setText(R.string.trainfinder2_tip_no_usual_contact);
            } else {
                passengerListView.setVisibility(View.VISIBLE);
                errorTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Branches are tested in order and only the first match runs. The edit-mode cases come first,
     * and the menu refresh then catches any result for a logged-in user opened from the menu,
     * including a cancel or a return from login.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cleared first so that a reload started here never re-checks a passenger left over from
        // an earlier result.
        originalPassenger = null;

        LogUtil.debug("TFPassengerShowActivity", "mIsGrabTicketMode=" + isEditMode);
        // Edit mode with 101: the returned passenger is checked once the reload finishes.
        if (isEditMode && requestCode == 8 && resultCode == 101) {
            originalPassenger = parsePassengerResult(data);

            showLoadingDialog2();
            ((PassengerAddPresenter) this.presenter).queryPassengers();
        } else if (isEditMode && requestCode == 8 && resultCode == 102) {
            // 选中新乘客，排除原乘客
            adapter.removeSelected(selectedPassenger);

            // The old tapped passenger was unchecked just above, and this returned one is checked
            // after the reload, so the selection follows the edit.
            originalPassenger = parsePassengerResult(data);

            showLoadingDialog2();
            ((PassengerAddPresenter) this.presenter).queryPassengers();
        } else if (TrainOrderSession.hasLoginUserName() && getIntent().getBooleanExtra("extra_is_open_by_menu", false)) {
            // 不管做了什么操作，只要从菜单进来，一律刷新联系人列表
            showLoadingDialog2();
            ((PassengerAddPresenter) this.presenter).queryPassengers();
        } else if (requestCode == 8 &&
                resultCode == 101) {
            // Add new passenger
            ((PassengerAddPresenter) this.presenter).queryPassengers();
        } else if (requestCode == 8 &&
                resultCode == 102) {
            // Outside edit mode, 102 copies the edited key fields and status into the tapped
            // passenger before reloading, so the status match in onPassengersLoaded uses the new
            // values. The 101 case above reloads without opening the loading dialog.
            showLoadingDialog2();
            if (selectedPassenger != null) {
                QueryPassengersResponse.PassengerInfo passengerInfo = parsePassengerResult(data);
                selectedPassenger.name = passengerInfo.name;
                selectedPassenger.passengerTypeCode = passengerInfo.passengerTypeCode;
                selectedPassenger.passengerIdNo = passengerInfo.passengerIdNo;
                selectedPassenger.passengerIdTypeCode = passengerInfo.passengerIdTypeCode;
                selectedPassenger.status = passengerInfo.status;
            }
            ((PassengerAddPresenter) this.presenter).queryPassengers();
        }
    }

    /**
     * Reads the PassengerInfo passed back under extra_PASSENGER and sets its mobile to an empty
     * string; data must be non-null and carry that extra, and it is only called for request code 8
     * results.
     */
    private QueryPassengersResponse.PassengerInfo parsePassengerResult(Intent data) {
        QueryPassengersResponse.PassengerInfo passengerInfo = (QueryPassengersResponse.PassengerInfo) data.getSerializableExtra("extra_PASSENGER");

        passengerInfo.mobile = "";

        return passengerInfo;
    }

    /**
     * The system back key follows the same rule as the title bar's back button.
     */
    @Override
    public void onBackPressed() {
        if (isEditMode) {
            finishWithSelection();
        } else {
            this.setResult(Activity.RESULT_OK);
            this.finish();
        }
    }

    /**
     * Gets the control with id 86 from ControlFactory, with this activity as its view, and casts
     * it to PassengerAddPresenter.
     */
    protected PassengerAddPresenter getPresenter() {
        return (PassengerAddPresenter) ControlFactory.create(this).getControl(86, this);
    }
}
