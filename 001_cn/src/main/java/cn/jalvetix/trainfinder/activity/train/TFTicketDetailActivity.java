/*
 * Runs the ticket order screen for the train ticket cached in CacheUtils. onCreate and onNewIntent
 * draw the ticket header and ask the controller for the initial data. getInitInfoDone then stores
 * the contacts and the certificate, seat and ticket type lists, builds the contact grid and adds
 * the first blank passenger form. Contact taps, the passenger picker dialog and the add and delete
 * buttons add or remove PassengerForm views in mPassengerFormParent, which holds at most five.
 * Each form view is tagged with its form object so loops can reach it. Submitting checks every
 * form and the verify code, then hands the passenger list to the controller, whose results come
 * back through the ITicketDetailControlBack callbacks.
 */
package cn.jalvetix.trainfinder.activity.train;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.common.util.CacheUtils;
import cn.jalvetix.common.util.DialogUtils;
import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.icontroller.train.ControlLoader;
import cn.jalvetix.trainfinder.icontroller.train.ITicketDetailControl;
import cn.jalvetix.trainfinder.icontrollerback.train.ITicketDetailControlBack;
import cn.jalvetix.trainfinder.model.item.TFPassengerItem;
import cn.jalvetix.trainfinder.model.item.TFTicketCardSeatTypeItem;
import cn.jalvetix.trainfinder.model.item.TFTicketItem;
import cn.jalvetix.trainfinder.widget.TFContactItemView;
import cn.jalvetix.trainfinder.widget.TFContactMoreView;
import cn.jalvetix.trainfinder.widget.TFPassengerListDlg;
import cn.jalvetix.trainfinder.widget.TFVerifyCodeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives the ITicketDetailControl controller and receives its results as the callback. It also
 * handles clicks on form widgets and selections from the passenger list dialog.
 */
public class TFTicketDetailActivity extends BaseActivity<ITicketDetailControl>
        implements View.OnClickListener, ITicketDetailControlBack, TFPassengerListDlg.IPassengerListItemClick {

    private final String tag = "TFTicketDetailActivity";

    private TFVerifyCodeView mRandCode;

    private Button mSubmitOrder;

    /**
     * These small ints are set as view ids on form widgets with setId and are also passed to
     * showDialog. The same value therefore routes the click in onClick and picks the dialog in
     * onCreateDialog and onPrepareDialog.
     */
    private static final int SHOW_SEAT_TYPE = 0;
    private static final int SHOW_TICKET_TYPE = 1;
    private static final int SHOW_CERT_TYPE = 2;
    private static final int SHOW_DELETE_PASSENGER = 3;
    private static final int SHOW_ADD_PASSENGER = 5;
    private TFPassengerListDlg mPassengerDlg;

    /**
     * Contacts returned by the controller. They feed the contact grid and the passenger picker,
     * and they decide which forms count as contact forms in onPassengersSelected.
     */
    private List<TFPassengerItem> mPassengerInfo;
    /**
     * Option lists from the controller, each entry pairing a display typeName with a typeCode.
     * PassengerForm reads entry 0 of each list as its defaults.
     */
    private List<TFTicketCardSeatTypeItem> mCardType;
    private List<TFTicketCardSeatTypeItem> mSupportedSeatType;
    private List<TFTicketCardSeatTypeItem> mTicketType;
    private EditText mVerityCodeInput;
    private String mTicketPrice[];

    private ImageView mFirstImgView;
    private ImageView mLastImgView;
    private LinearLayout mPassengerFormParent;
    /**
     * The form whose seat, ticket or certificate field was tapped last. The option dialogs read
     * its current positions and write the picked code back into it.
     */
    private PassengerForm mSelectedPassengerForm;
    private TFTicketItem mTicket;
    private ViewGroup mContactParent;
    private View mNoContactItemView;
    private ViewGroup mContactWholeParent;
    private ViewGroup mVerifyCodeSubmitParent;
    private ViewGroup mBaseTicketInfoParent;
    private TextView mErrorTextView;


    /**
     * One passenger's input block: an inflated tf_passenger_info view plus the chosen seat, ticket
     * and certificate values. The field initializers read index 0 of mSupportedSeatType,
     * mTicketType and mCardType. A form may only be built after getInitInfoDone has set those
     * lists, and each list must be non-empty.
     */
    private class PassengerForm {
        /**
         * Sent as isSaveContact in getPassenger. mPassengerFormCheckListener flips it between "Y"
         * and "N".
         */
        String mIsSaveAsContact = "Y";
        /**
         * 1-based position shown in the title. updatePassengerFormIndex rewrites it after every
         * add or remove.
         */
        int mPassengerIndex = 1;
        /**
         * Each display name is paired with the code sent to the server. Both start at the first
         * list entry until a setter picks another.
         */
        String selectSeatType = mSupportedSeatType.get(0).typeName;
        String selectTicketType = mTicketType.get(0).typeName;
        String selectCardType = mCardType.get(0).typeName;
        String selectSeatTypeIndex = mSupportedSeatType.get(0).typeCode;
        String selectTicketTypeIndex = mTicketType.get(0).typeCode;
        String selectCardTypeIndex = mCardType.get(0).typeCode;
        /**
         * Positions within the lists. onPrepareDialog uses them to pre-check the current row in
         * the option dialogs.
         */
        public int selectSeatTypeIndexInt = 0;
        public int selectTicketTypeIndexInt = 0;
        public int selectCardTypeIndexInt = 0;

        /**
         * The contact this form was built from, or null for a blank form. addForm uses null to
         * find blank slots, and the contact checkbox listener uses it to find the form to remove.
         */
        private TFPassengerItem mPassenger;
        ViewGroup parent;
        TextView passengerTitle;
        Button mSaveAsContact;
        Button deletePassanger;
        Button addPassanger;
        TextView seatType;
        TextView ticketType;
        EditText passengerName;
        TextView certificateType;
        EditText cetificateNum;
        EditText mobile;

        /**
         * titleText is the 1-based index. Every clickable child gets the activity or a field
         * listener and has this form as its tag, so a handler can find its form from the clicked
         * view.
         */
        public PassengerForm(int titleText, TFPassengerItem passenger) {
            mPassengerIndex = titleText;
            mPassenger = passenger;
            // Inflated with no parent. addForm inserts it into mPassengerFormParent afterwards.
            parent = (ViewGroup) getLayoutInflater().inflate(R.layout.tf_passenger_info, null);
            // Every loop over mPassengerFormParent reads this tag to get the form back from the
            // child view.
            parent.setTag(this);
            passengerTitle = (TextView) parent.findViewById(R.id.passenger_index);
            passengerTitle.setText(String.format(getString(R.string.trainfinder2_title_the_passenger_form_index), titleText));
            mSaveAsContact = (Button) parent.findViewById(R.id.save_as_contact);
            mSaveAsContact.setOnClickListener(mPassengerFormCheckListener);
            mSaveAsContact.setTag(this);
            mSaveAsContact.setBackgroundResource(R.drawable.trainfinder_passenger_form_save_as_contact_checked);
            // A form filled from an existing contact hides the save-as-contact toggle. Its
            // mIsSaveAsContact stays at the default "Y".
            if (passenger != null) {
                mSaveAsContact.setClickable(false);
                mSaveAsContact.setVisibility(View.GONE);
                parent.findViewById(R.id.save_as_contact_lable).setVisibility(View.GONE);
            }
            deletePassanger = (Button) parent.findViewById(R.id.delete_btn);
            deletePassanger.setOnClickListener(TFTicketDetailActivity.this);
            // setId replaces the layout id, so onClick matches this view against the SHOW_
            // constants instead of the R.id value.
            deletePassanger.setId(SHOW_DELETE_PASSENGER);
            deletePassanger.setTag(this);
            addPassanger = (Button) parent.findViewById(R.id.add_btn);
            addPassanger.setOnClickListener(TFTicketDetailActivity.this);
            addPassanger.setId(SHOW_ADD_PASSENGER);
            addPassanger.setTag(this);

            // This view keeps its layout id, so onClick matches R.id.passenger_form_add_passenger
            // and opens the contact picker dialog.
            parent.findViewById(R.id.passenger_form_add_passenger).setOnClickListener(TFTicketDetailActivity.this);
            seatType = (TextView) parent.findViewById(R.id.seat_type);
            seatType.setId(SHOW_SEAT_TYPE);
            seatType.setOnClickListener(TFTicketDetailActivity.this);
            seatType.setTag(this);
            ticketType = (TextView) parent.findViewById(R.id.ticket_type);
            ticketType.setId(SHOW_TICKET_TYPE);
            ticketType.setOnClickListener(TFTicketDetailActivity.this);
            ticketType.setTag(this);
            passengerName = (EditText) parent.findViewById(R.id.passenger_name);
            passengerName.addTextChangedListener(mTextWatcher);
            certificateType = (TextView) parent.findViewById(R.id.cert_type);
            certificateType.setId(SHOW_CERT_TYPE);
            certificateType.setOnClickListener(TFTicketDetailActivity.this);
            certificateType.setTag(this);
            cetificateNum = (EditText) parent.findViewById(R.id.cert_num);
            cetificateNum.addTextChangedListener(mTextWatcher);
            mobile = (EditText) parent.findViewById(R.id.mobile_num);
            // init view data
            seatType.setText(selectSeatType);
            certificateType.setText(selectCardType);
            ticketType.setText(selectTicketType);
            // preselect the last seat type the user picked, if this train offers it
            if (CacheUtils.getPreferedSeatType() != null && mSupportedSeatType != null && mSupportedSeatType.size() > 0) {
                // The search runs from the end, and contains is a substring test. Example: if the
                // cached name is "Seat X" and the list holds "Seat X" at 1 and "Soft Seat X" at 3,
                // code 3 wins because it is met first.
                for (int i = mSupportedSeatType.size() - 1; i >= 0; i--) {
                    TFTicketCardSeatTypeItem item = mSupportedSeatType.get(i);
                    if (item != null && item.typeName != null
                            && item.typeName.contains(CacheUtils.getPreferedSeatType())) {
                        selectSeatTypeIndex = item.typeCode;
                        break;
                    }
                }
            }
            // setSeatType matches by code or name. If no preference matched, the entry-0 default
            // stays and the text is written again.
            setSeatType(selectSeatTypeIndex);
            // Contact data fills the fields. Card and ticket codes that match no list entry leave
            // the entry-0 defaults in place.
            if (passenger != null) {
                passengerName.setText(passenger.passenger_name);
                cetificateNum.setText(passenger.passenger_id_no);
                mobile.setText(passenger.mobile_no);
                setCardType(passenger.passenger_id_type_code);
                setTicketType(passenger.passenger_type);
            }
            // At construction the form is not yet in the container. Its index from addForm is
            // therefore one above the child count, so the add button starts hidden until
            // updateIndex runs after insertion.
            if(mPassengerIndex == mPassengerFormParent.getChildCount() && mPassengerIndex < 5){
                addPassanger.setVisibility(View.VISIBLE);
            }else{
                addPassanger.setVisibility(View.GONE);
            }
        }

        

        /**
         * Builds a new item on every call, so callers compare field by field. All spaces are
         * removed, not just trimmed, so " Li Lei " becomes "LiLei".
         */
        public TFPassengerItem getPassenger() {
            TFPassengerItem p = new TFPassengerItem();
            p.passenger_id_no = cetificateNum.getText().toString().trim().replace(" ", "");
            p.passenger_id_type_code = selectCardTypeIndex;
            p.mobile_no = mobile.getText().toString().trim().replace(" ", "");
            p.passenger_name = passengerName.getText().toString().trim().replace(" ", "");
            p.seat_type_code = selectSeatTypeIndex;
            p.ticket_type_code = selectTicketTypeIndex;
            p.isSaveContact = mIsSaveAsContact;
            return p;
        }

        /**
         * Rewrites '.' and '•' in the name as '·' and puts the result back in the field, so "A.B"
         * becomes "A·B". It then shows one toast, for the first failing check in this order: empty
         * name, invalid name, empty card number. The mobile number is not checked.
         */
        public boolean isFormOk() {
            String name = passengerName.getText().toString();
            String cardNo = cetificateNum.getText().toString();

            if (name != null) {
                name = name.replace(".", "·").replace("•", "·");
                // Writing the field fires mTextWatcher, which refreshes the contact checkmarks.
                passengerName.setText(name);
            }

            if (name == null || name.length() <= 0 || !StringUtils.isValidPassengerName(name)|| cardNo == null
                    || cardNo.length() <= 0) {
                if(name == null || name.length() ==0){
                    DialogUtils.showToast(TFTicketDetailActivity.this,
                            getString(R.string.trainfinder2_tips_submit_ticket_fail_input_passenger_name));
                }else if (!StringUtils.isValidPassengerName(name)) {
                    DialogUtils.showToast(TFTicketDetailActivity.this,
                            getString(R.string.trainfinder2_tips_submit_ticket_fail_input_correct_passenger_name));
                }else if (cardNo == null || cardNo.length() == 0){
                    DialogUtils.showToast(TFTicketDetailActivity.this,
                            getString(R.string.trainfinder2_tips_submit_ticket_fail_input_card_id));
                }
                return false;
            }
            return true;
        }

        /**
         * True if any of name, certificate number or mobile holds text. canAddFormAfterDelete uses
         * it to find an untouched form it may replace.
         */
        public boolean ishasInput() {
            String name = passengerName.getText().toString();
            String cardNo = cetificateNum.getText().toString();
            String mobilePhone = mobile.getText().toString();

            if ((name == null || name.length() <= 0) && (cardNo == null || cardNo.length() <= 0)
                    && (mobilePhone == null || mobilePhone.length() <= 0)) {
                return false;
            } else {
                return true;
            }
        }

        /**
         * Renumbers the title and shows the add button only on the last form while there are fewer
         * than five. With three forms only form 3 shows it; with five forms none does.
         */
        public void updateIndex(int index) {
            mPassengerIndex = index;
            passengerTitle.setText(String.format(getString(R.string.trainfinder2_title_the_passenger_form_index),
                    String.valueOf(mPassengerIndex)));
            if(mPassengerIndex == mPassengerFormParent.getChildCount() && mPassengerIndex < 5){
                addPassanger.setVisibility(View.VISIBLE);
            }else{
                addPassanger.setVisibility(View.GONE);
            }
        }

        /**
         * Accepts either a type code or a display name. The first matching entry wins. Null or an
         * unknown value leaves the current choice and label untouched.
         */
        public void setCardType(String indexOrValue) {
            if (indexOrValue != null) {
                for (int i = 0; i < mCardType.size(); i++) {
                    TFTicketCardSeatTypeItem item = mCardType.get(i);
                    if (item.typeCode.equals(indexOrValue) || item.typeName.equals(indexOrValue)) {
                        selectCardType = item.typeName;
                        selectCardTypeIndex = item.typeCode;
                        selectCardTypeIndexInt  = i;
                        certificateType.setText(selectCardType);
                        break;
                    }
                }
            }
        }

        /**
         * Same code-or-name lookup as setCardType, applied to the ticket type list and its label.
         */
        public void setTicketType(String indexOrValue) {
            if (indexOrValue != null) {
                for (int i = 0; i < mTicketType.size(); i++) {
                    TFTicketCardSeatTypeItem item = mTicketType.get(i);
                    if (item.typeCode.equals(indexOrValue) || item.typeName.equals(indexOrValue)) {
                        selectTicketType = item.typeName;
                        selectTicketTypeIndex = item.typeCode;
                        selectTicketTypeIndexInt = i;
                        ticketType.setText(selectTicketType);
                        break;
                    }
                }
            }
        }

        /**
         * Same code-or-name lookup, applied to the supported seat types. It also updates the
         * position the seat dialog pre-checks.
         */
        public void setSeatType(String indexOrValue) {
            if (indexOrValue != null) {
                for (int i = 0; i < mSupportedSeatType.size(); i++) {
                    TFTicketCardSeatTypeItem item = mSupportedSeatType.get(i);
                    if (item.typeCode.equals(indexOrValue) || item.typeName.equals(indexOrValue)) {
                        selectSeatType = item.typeName;
                        selectSeatTypeIndex = item.typeCode;
                        selectSeatTypeIndexInt = i;
                        seatType.setText(selectSeatType);
                        break;
                    }
                }
            }
        }
    }

    /**
     * With SINGLE_TOP, a launch while this screen is already on top goes to onNewIntent instead of
     * creating a second instance.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, TFTicketDetailActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Views must be bound by initView before getInitInfo, because its result arrives in
     * getInitInfoDone, which writes to those views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tf_ticket_detail);
        initView();
        mControl.getInitInfo();
        // Clears the cached pay-from-order-list flag each time this screen opens.
        CacheUtils.setIsPayFromOrderList(false);
    }

    /**
     * Rereads the cached ticket and redraws the header. It then removes every form before
     * requesting data again, because getInitInfoDone adds a fresh blank form.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initView();
        mPassengerFormParent.removeAllViews();
        mControl.getInitInfo();
        CacheUtils.setIsPayFromOrderList(false);
    }

    /**
     * Pulls the cached ticket first, then binds the views. Pass-station icons replace the endpoint
     * images when the ticket does not start at the train's first station or end at its last.
     * Header text is filled only when a ticket is cached.
     */
    private void initView() {
        initData();
        ((TextView) findViewById(R.id.head_title)).setText(R.string.trainfinder2_title_ticket_detail);
        mErrorTextView = (TextView) findViewById(R.id.ticket_detail_error_msg_text_view);
        mBaseTicketInfoParent = (ViewGroup) findViewById(R.id.ticket_detail_base_ticket_info_parent_layout);
        mContactParent = (ViewGroup) findViewById(R.id.ticket_detail_contacts_parent);
        mNoContactItemView = findViewById(R.id.ticket_detail_no_contacts);
        mContactWholeParent = (ViewGroup) findViewById(R.id.ticket_detail_contact_whole_container);
        mVerifyCodeSubmitParent = (ViewGroup) findViewById(R.id.ticket_detail_verify_code_and_submit_layout);
        mPassengerFormParent = (LinearLayout) findViewById(R.id.passenger_forms);
        mRandCode = (TFVerifyCodeView) findViewById(R.id.tf_ticket_detail_verify_code);
        mRandCode.setOnClickListener(this);
        mSubmitOrder = (Button) findViewById(R.id.submit_ticket_detail);
        mSubmitOrder.setOnClickListener(this);

        mVerityCodeInput = (EditText) findViewById(R.id.verify_code);

        mFirstImgView = (ImageView) findViewById(R.id.train_detail_first_img);
        mLastImgView = (ImageView) findViewById(R.id.train_detail_last_img);

        if (mTicket != null && !mTicket.isFirstStation) {
            mFirstImgView.setImageResource(R.drawable.trainfinder_ticket_detail_pass_station_icon);
        }
        if (mTicket != null && !mTicket.isLastStation) {
            mLastImgView.setImageResource(R.drawable.trainfinder_ticket_detail_pass_station_icon);
        }

        if (mTicket != null) {
            TextView from = (TextView) findViewById(R.id.train_from);
            from.setText(mTicket.from_station_name);
            TextView start = (TextView) findViewById(R.id.train_start_time);
            start.setText(mTicket.train_start_time);
            TextView trainNo = (TextView) findViewById(R.id.train_no);
            trainNo.setText(mTicket.station_train_code);
            TextView to = (TextView) findViewById(R.id.train_to);
            to.setText(mTicket.to_station_name);
            TextView end = (TextView) findViewById(R.id.train_end_time);
            end.setText(mTicket.arrive_time);
            TextView ticketDatetime = (TextView) findViewById(R.id.train_date_in_ticket_detail);
            ticketDatetime.setText(CacheUtils.getTicketDateString());
        }

    }

    private void initData() {
        mTicket = CacheUtils.getSelectedTicket();
    }

    /**
     * Routes by view id. The three option fields record their form in mSelectedPassengerForm
     * before showDialog, so the dialog callbacks read and write that form.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case SHOW_SEAT_TYPE:
                mSelectedPassengerForm = (PassengerForm) v.getTag();
                showDialog(SHOW_SEAT_TYPE);
                break;
            case SHOW_TICKET_TYPE:
                mSelectedPassengerForm = (PassengerForm) v.getTag();
                showDialog(SHOW_TICKET_TYPE);
                break;
            case SHOW_CERT_TYPE:
                mSelectedPassengerForm = (PassengerForm) v.getTag();
                showDialog(SHOW_CERT_TYPE);
                break;
            case SHOW_DELETE_PASSENGER:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.trainfinder2_title_dialog_title);
                builder.setMessage(R.string.trainfinder2_tip_delete_passenger);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // PassengerForm does not override equals, so this finds the exact form
                        // whose delete button was pressed.
                        PassengerForm pf = (PassengerForm) v.getTag();
                        for (int i = 0; i < mPassengerFormParent.getChildCount(); i++) {
                            PassengerForm child = (PassengerForm) mPassengerFormParent.getChildAt(i).getTag();
                            if (child != null && pf != null && pf.equals(child)) {
                                mPassengerFormParent.removeViewAt(i);
                                // At least one form always stays on screen: emptying the list adds
                                // a blank one.
                                if (mPassengerFormParent.getChildCount() == 0) {
                                    addForm(null);
                                }
                                break;
                            }
                        }
                        // The removed passenger's contact cell must lose its checkmark, and the
                        // remaining forms need new numbers.
                        refreshContactSelectStatus();
                        updatePassengerFormIndex();
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, null);
                builder.show();
                break;
            case SHOW_ADD_PASSENGER:
                addForm(null);
                break;
            case R.id.passenger_form_add_passenger:
                showDialog(SHOW_ADD_PASSENGER);
                break;
            case R.id.submit_ticket_detail:
                submitOrder();
                break;
            // Clears the typed code and shows loading while the controller fetches a new code
            // image. The image arrives in refreshVerifyCodeAndTokenDone.
            case R.id.tf_ticket_detail_verify_code:
                mVerityCodeInput.setText("");
                mRandCode.showLoading();
                mControl.refreshVerifyCodeAndToken();
                break;
            default:
                break;
        }
    }
    
    /**
     * Replaces the ticket info block with the given message.
     */
    public void showErrorMsgTextView(String msg){
        mErrorTextView.setText(msg);
        mErrorTextView.setVisibility(View.VISIBLE);
        mBaseTicketInfoParent.setVisibility(View.GONE);
    }

    /**
     * Reconciles forms with the picker result. The loop runs from the end so removeViewAt indexes
     * stay valid. Those indexes line up with addedList because every child added by addForm
     * carries its form tag. A form is dropped only when its passenger is a known contact missing
     * from the result. Matched entries are removed from list, so only new picks get forms.
     * Example: forms [Ann, blank, Bob], picks [Ann, Cid]: Bob is dropped; adding Cid replaces the
     * untouched blank, giving [Ann, Cid].
     */
    @Override
    public void onPassengersSelected(List<TFPassengerItem> list) {
        List<TFPassengerItem> addedList = getAddedPassengersFromParent();

        for (int i = addedList.size() - 1; i >= 0; i--) {
            TFPassengerItem p = addedList.get(i);
            // isInBackPassengerListAndRemove changes the caller's list as a side effect.
            if (!isInBackPassengerListAndRemove(p, list) && isInContactPassengerList(p, mPassengerInfo)) {
                mPassengerFormParent.removeViewAt(i);
            }
        }

        for (TFPassengerItem item : list) {
            addForm(item);
        }
        if (mPassengerFormParent.getChildCount() == 0) {
            addForm(null);
        }
        updatePassengerFormIndex();
    }

    /**
     * Matches by exact id number and name. Returning right after list.remove ends the for-each
     * before it could fail with ConcurrentModificationException.
     */
    private boolean isInBackPassengerListAndRemove(TFPassengerItem pItem, List<TFPassengerItem> list) {
        if (pItem == null || list == null) {
            return false;
        }

        for (TFPassengerItem item : list) {
            if (pItem.passenger_id_no != null && item != null && pItem.passenger_id_no.equals(item.passenger_id_no)
                    && pItem.passenger_name != null && pItem.passenger_name.equals(item.passenger_name)) {
                list.remove(item);
                return true;
            }
        }
        return false;
    }

    /**
     * Matches by exact id number and trimmed name, with no removal. Null inputs or null fields
     * count as no match.
     */
    private boolean isInContactPassengerList(TFPassengerItem pItem, List<TFPassengerItem> list) {
        if (pItem == null || list == null) {
            return false;
        }
        for (TFPassengerItem item : list) {
            if (pItem.passenger_id_no != null && item != null && pItem.passenger_id_no.equals(item.passenger_id_no)
                    && pItem.passenger_name != null && item.passenger_name != null
                    && pItem.passenger_name.trim().equals(item.passenger_name.trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Snapshot of every form's current input, in on-screen order, built with getPassenger.
     */
    private List<TFPassengerItem> getAddedPassengersFromParent() {
        List<TFPassengerItem> passengersList = new ArrayList<TFPassengerItem>();
        for (int i = 0; i < mPassengerFormParent.getChildCount(); i++) {
            PassengerForm pf = (PassengerForm) mPassengerFormParent.getChildAt(i).getTag();
            if (pf != null) {
                passengersList.add(pf.getPassenger());
            }
        }
        return passengersList;
    }

    /**
     * Numbers forms 1..n by their child position. Through updateIndex this also moves the add
     * button to the last form.
     */
    private void updatePassengerFormIndex() {
        for (int i = 0; i < mPassengerFormParent.getChildCount(); i++) {
            PassengerForm pf = (PassengerForm) mPassengerFormParent.getChildAt(i).getTag();
            if (pf != null) {
                pf.updateIndex(i + 1);
            }
        }
    }

    /**
     * Forms are checked before the code. The first invalid form stops the submit after isFormOk
     * has shown its own toast. No forms, or an empty verify code, gives the verify-code toast
     * instead.
     */
    private void submitOrder() {
        boolean canSubmit = true;
        if (mPassengerFormParent != null && mPassengerFormParent.getChildCount() > 0) {
            PassengerForm pf;
            for (int i = 0; i < mPassengerFormParent.getChildCount(); i++) {
                pf = (PassengerForm) mPassengerFormParent.getChildAt(i).getTag();
                if (pf == null || !pf.isFormOk()) {
                    return;
                }
            }
        } else {
            canSubmit = false;
        }
        String verifyCodeString = mVerityCodeInput.getText().toString();
        if (verifyCodeString == null || verifyCodeString.length() <= 0) {
            canSubmit = false;
        }
        if (canSubmit) {
            List<TFPassengerItem> passengerList = new ArrayList<TFPassengerItem>();
            for (int i = 0; i < mPassengerFormParent.getChildCount(); i++) {
                PassengerForm pf = (PassengerForm) mPassengerFormParent.getChildAt(i).getTag();
                passengerList.add(pf.getPassenger());
            }
            mControl.submitTicketOrder(passengerList, verifyCodeString);
        } else {
            DialogUtils.showToast(this, getString(R.string.trainfinder2_tips_submit_ticket_fail_input_ticket_verifycode));
        }
    }

    /**
     * Only for contact additions: the first form without any input is removed so the contact takes
     * that slot. The result is whether fewer than five forms remain. Example: five forms with one
     * untouched makes room. This removal runs before addForm checks mCanAddForm, because this call
     * is the left operand of &&.
     */
    private boolean canAddFormAfterDelete(TFPassengerItem passenger) {
        if (passenger != null) {
            for (int i = 0; i < mPassengerFormParent.getChildCount(); i++) {
                PassengerForm from = (PassengerForm) mPassengerFormParent.getChildAt(i).getTag();
                if (from != null && !from.ishasInput()) {
                    mPassengerFormParent.removeViewAt(i);
                    break;
                }
            }
        }
        return mPassengerFormParent.getChildCount() < 5;
    }

    /**
     * A checkbox-style contact toggle. Unchecking removes the form built from that contact;
     * checking adds a form and reverts the box if addForm refuses.
     */
    CompoundButton.OnCheckedChangeListener mContactsCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            TFPassengerItem p = (TFPassengerItem) buttonView.getTag();
            if (!isChecked) {
                PassengerForm pf;
                for (int i = 0; i < mPassengerFormParent.getChildCount(); i++) {
                    pf = (PassengerForm) mPassengerFormParent.getChildAt(i).getTag();
                    if (pf != null && pf.mPassenger != null && pf.mPassenger.equals(p)) {
                        mPassengerFormParent.removeViewAt(i);
                        if (mPassengerFormParent.getChildCount() == 0) {
                            addForm(null);
                        }
                        break;
                    }
                }
            } else {
                boolean isSuc = addForm(p);
                if (!isSuc) {
                    buttonView.setChecked(false);
                }
            }
            updatePassengerFormIndex();
        }
    };

    /**
     * The grid is a list of rows holding TFContactItemView cells. Each cell is checked if a form's
     * current id and trimmed name match its contact. Typing a contact's details by hand therefore
     * checks that contact too.
     */
    private void refreshContactSelectStatus() {
        List<TFPassengerItem> passengerInForm = getAddedPassengersFromParent();
        // refresh Checked status
        for (int i = 0; i < mContactParent.getChildCount(); i++) {
            ViewGroup conRow = (ViewGroup) mContactParent.getChildAt(i);
            if (conRow != null && conRow.getChildCount() > 0) {
                for (int j = 0; j < conRow.getChildCount(); j++) {
                    ViewGroup conItemView = (ViewGroup) conRow.getChildAt(j);
                    if (conItemView != null && conItemView instanceof TFContactItemView) {
                        TFContactItemView con = (TFContactItemView) conItemView;
                        if (isInContactPassengerList((TFPassengerItem) con.getTag(), passengerInForm)) {
                            con.setPassengerSelect(true);
                        } else {
                            con.setPassengerSelect(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true only when a form was inserted. It refuses when five forms remain or before
     * initial data has loaded, with a different toast for each case. Every path ends by
     * renumbering.
     */
    private boolean addForm(TFPassengerItem passenger) {
        boolean z = false;
        if (canAddFormAfterDelete(passenger) && mCanAddForm) { // can't add
            // more than 5
            // forms.

            int index = mPassengerFormParent.getChildCount();
            PassengerForm passengerForm = new PassengerForm(index + 1, passenger);
            int insertIndex = mPassengerFormParent.getChildCount();
            if (passenger != null) {
                PassengerForm pf;
                // find the position of the blank passenger form
                for (int i = 0; i < mPassengerFormParent.getChildCount(); i++) {
                    pf = (PassengerForm) mPassengerFormParent.getChildAt(i).getTag();
                    if (pf != null && pf.mPassenger == null) {
                        insertIndex = i;
                        break;
                    }
                }
            }
            mPassengerFormParent.addView(passengerForm.parent, insertIndex);
            updatePassengerFormIndex();
            z = true;
        } else {
            // mCanAddForm turns true only after getInitInfoDone succeeds.
            if (!mCanAddForm) {
                Toast.makeText(this, R.string.trainfinder2_tips_add_passenger_form_fail, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, R.string.trainfinder2_tips_add_passenger_form_max, Toast.LENGTH_SHORT).show();
            }
            updatePassengerFormIndex();
        }
        return z;
    }

    /**
     * Lays contacts out in rows of three. Collapsed mode shows five cells when there are more than
     * six contacts, leaving the sixth cell for the "more" toggle; otherwise all contacts are
     * shown. Example: eight contacts collapsed gives rows [0,1,2] and [3,4,more]; expanded gives
     * [0,1,2], [3,4,5], [6,7,more].
     */
    private void showContacts(List<TFPassengerItem> passengerInfo, boolean isAll) {
        if (passengerInfo != null && passengerInfo.size() > 0) {
            mContactParent.removeAllViews();
            LayoutInflater li = LayoutInflater.from(this);
            // This row is replaced at i = 0, since 0 % 3 == 0 starts a new row.
            ViewGroup contactRow = (ViewGroup) li.inflate(R.layout.tf_contact_item_row_layout, null);
            int showCount;
            if (isAll) {
                showCount = passengerInfo.size();
            } else if (passengerInfo.size() > 6) {
                showCount = 5;
            } else {
                showCount = passengerInfo.size();
            }
            for (int i = 0; i < showCount; i++) {
                TFPassengerItem item = passengerInfo.get(i);
                if (item != null) {
                    TFContactItemView conView = new TFContactItemView(this);
                    conView.setPassengerData(item);
                    conView.setOnClickListener(mContactListener);
                    // Cell 0 of a row starts a new row. Cell 2 completes it, stretches its cells
                    // to equal weight and attaches it. The last item is held back so the padding
                    // block can finish its row.
                    if (i % 3 == 0) {
                        contactRow = (ViewGroup) li.inflate(R.layout.tf_contact_item_row_layout, null);
                        contactRow.addView(conView);
                    } else if (i % 3 == 2 && i != (showCount - 1)) {
                        contactRow.addView(conView);
                        for (int j = 0; j < contactRow.getChildCount(); j++) {
                            LinearLayout conChild = (LinearLayout) contactRow.getChildAt(j);
                            conChild.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
                        }
                        mContactParent.addView(contactRow);
                    } else {
                        contactRow.addView(conView);
                    }

                    // Pads the last row to three cells with TFContactMoreView placeholders. Only
                    // conView2 can be visible and clickable, as the "more" toggle.
                    if (i == (showCount - 1)) {
                        final int childCount = contactRow.getChildCount();
                        TFContactMoreView conView0 = new TFContactMoreView(this);
                        conView0.setVisibility(View.INVISIBLE);
                        conView0.setEnabled(false);
                        TFContactMoreView conView1 = new TFContactMoreView(this);
                        conView1.setVisibility(View.INVISIBLE);
                        conView1.setEnabled(false);
                        TFContactMoreView conView2 = new TFContactMoreView(this);
                        // setIsShowAll records the mode just drawn, so the next tap on this cell
                        // switches to the other mode.
                        if (passengerInfo.size() > 6) {
                            conView2.setVisibility(View.VISIBLE);
                            conView2.setEnabled(true);
                            conView2.setOnClickListener(mContactListener);
                            conView2.setIsShowAll(isAll);
                        } else {
                            conView2.setVisibility(View.INVISIBLE);
                            conView2.setEnabled(false);
                        }
                        // pad the last row up to three cells
                        if (childCount == 1) {
                            contactRow.addView(conView1);
                            contactRow.addView(conView2);
                        } else if (childCount == 2) {
                            contactRow.addView(conView2);
                        } else if (childCount == 3) {
                            for (int j = 0; j < contactRow.getChildCount(); j++) {
                                LinearLayout conChild = (LinearLayout) contactRow.getChildAt(j);
                                conChild.setLayoutParams(new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                                        1.0f));
                            }
                            // A full last row with more than six contacts is attached as is. The
                            // toggle then goes on a new row after two invisible cells, e.g. nine
                            // contacts expanded ends with [6,7,8] and [-,-,more].
                            if (passengerInfo.size() > 6) {
                                mContactParent.addView(contactRow);
                                contactRow = (ViewGroup) li.inflate(R.layout.tf_contact_item_row_layout, null);
                                contactRow.addView(conView0);
                                contactRow.addView(conView1);
                                contactRow.addView(conView2);
                            }
                        }
                        for (int j = 0; j < contactRow.getChildCount(); j++) {
                            LinearLayout conChild = (LinearLayout) contactRow.getChildAt(j);
                            conChild.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
                        }
                        mContactParent.addView(contactRow);
                    }
                }
            }
            // The grid was rebuilt with new cells, so checkmarks are restored from the current
            // forms.
            refreshContactSelectStatus();
            mNoContactItemView.setVisibility(View.GONE);
            mContactParent.setVisibility(View.VISIBLE);
        } else {
            // A null or empty list shows the no-contacts placeholder instead of the grid.
            mNoContactItemView.setVisibility(View.VISIBLE);
            mContactParent.setVisibility(View.GONE);
        }
    }

    /**
     * Handles taps on contact cells and on the "more" cell, told apart by the view ids the inline
     * comments name.
     */
    View.OnClickListener mContactListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case -16777215: // contact item view
                List<TFPassengerItem> addedList = getAddedPassengersFromParent();
                TFPassengerItem passengerData = (TFPassengerItem) (v.getTag());
                TFContactItemView conView = (TFContactItemView) v;
                if (passengerData != null) {
                    // Matching uses each form's current field values, so a typed-in form matching
                    // this contact is removed too, not only forms built from the contact.
                    if (isInContactPassengerList(passengerData, addedList)) {
                        PassengerForm pf;
                        for (int i = 0; i < mPassengerFormParent.getChildCount(); i++) {
                            pf = (PassengerForm) mPassengerFormParent.getChildAt(i).getTag();
                            if (pf != null && pf.getPassenger() != null
                                    && isPassengerEquals(pf.getPassenger(), passengerData)) {
                                mPassengerFormParent.removeViewAt(i);
                                conView.setPassengerSelect(false);
                                if (mPassengerFormParent.getChildCount() == 0) {
                                    addForm(null);
                                }
                                break;
                            }
                        }
                    } else {
                        if (addForm(passengerData)) {
                            conView.setPassengerSelect(true);
                        }
                    }
                    updatePassengerFormIndex();
                }
                break;
            // showContacts rebuilds the grid with new cells and passes the new mode to the rebuilt
            // toggle itself.
            case -16777214: // "more" view
                TFContactMoreView moreView = (TFContactMoreView) v;
                if (moreView != null && moreView.getIsShowAll()) {
                    showContacts(mPassengerInfo, false);
                    moreView.setIsShowAll(false);
                } else if (moreView != null && !moreView.getIsShowAll()) {
                    showContacts(mPassengerInfo, true);
                    moreView.setIsShowAll(true);
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * Requires both items and all four fields to be non-null, then compares trimmed names and
     * trimmed id numbers. isInContactPassengerList compares id numbers without trimming.
     */
    private boolean isPassengerEquals(TFPassengerItem passenger1, TFPassengerItem passenger2) {
        if (passenger1 != null && passenger2 != null && passenger1.passenger_name != null
                && passenger2.passenger_name != null
                && passenger1.passenger_name.trim().equals(passenger2.passenger_name.trim())
                && passenger1.passenger_id_no != null && passenger2.passenger_id_no != null
                && passenger1.passenger_id_no.trim().equals(passenger2.passenger_id_no.trim())) {
            return true;
        }
        return false;
    }

    /**
     * Gates addForm until initial data has loaded; getInitInfoDone sets it.
     */
    private boolean mCanAddForm = false;
    /**
     * Attached to every form's name and certificate fields. Each edit re-evaluates the contact
     * checkmarks.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            refreshContactSelectStatus();
        }
    };

    /**
     * Flips the form's save flag. Only "N" turns back to "Y"; any other value becomes "N". The
     * button background shows the state.
     */
    View.OnClickListener mPassengerFormCheckListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            PassengerForm pf = (PassengerForm) v.getTag();
            if (pf != null && "N".equals(pf.mIsSaveAsContact)) {
                pf.mIsSaveAsContact = "Y";
                v.setBackgroundResource(R.drawable.trainfinder_passenger_form_save_as_contact_checked);
            } else {
                pf.mIsSaveAsContact = "N";
                v.setBackgroundResource(R.drawable.trainfinder_passenger_form_save_as_contact_uncheck);
            }
        }
    };

    /**
     * On success it stores the contacts and type lists, draws the grid, enables adding and
     * submitting, then adds the first blank form. The type lists and mCanAddForm must be set
     * before addForm, because PassengerForm reads index 0 of each list and addForm checks the
     * flag.
     */
    @Override
    public void getInitInfoDone(boolean isSuccess, List<TFPassengerItem> passengerInfo,
            List<TFTicketCardSeatTypeItem> cardType, List<TFTicketCardSeatTypeItem> supportedSeatType,
            List<TFTicketCardSeatTypeItem> ticketType, String[] ticketPrice, String msg) {
        if (isSuccess) {

            TFTicketDetailActivity.this.mPassengerInfo = passengerInfo;
            showContacts(passengerInfo, false);
            mCardType = cardType;
            mSupportedSeatType = supportedSeatType;
            // The seat adapter was built from a copy of an earlier list, so it is refilled from
            // the new one. It is null before the first seat dialog.
            if (seatAdapter != null) {
                seatAdapter.clear();
                for (TFTicketCardSeatTypeItem item : supportedSeatType) {
                    seatAdapter.add(item);
                }
            }
            mTicketType = ticketType;
            mTicketPrice = ticketPrice;
            mCanAddForm = true;
            mSubmitOrder.setEnabled(true);
            addForm(null);
            mContactWholeParent.setVisibility(View.VISIBLE);
            mVerifyCodeSubmitParent.setVisibility(View.VISIBLE);
            mBaseTicketInfoParent.setVisibility(View.VISIBLE);
            mErrorTextView.setVisibility(View.GONE);
            
        } else {
            mBaseTicketInfoParent.setVisibility(View.GONE);
            mErrorTextView.setVisibility(View.VISIBLE);
            // A server message is shown only if it is longer than one character after trimming;
            // otherwise the default failure text appears.
            if(msg != null && msg.trim().length() > 1){
                mErrorTextView.setText(msg);
            }else{
                mErrorTextView.setText(getString(R.string.trainfinder2_tips_get_ticket_detail_fail));
            }
        }
    }

    @Override
    public void refreshVerifyCodeAndTokenDone(Bitmap verifyCode) {
        if (verifyCode != null) {
            mRandCode.showVerfyCode(verifyCode);
        } else {
            mRandCode.showLoadFail();
        }
    }

    @Override
    public void submitTicketOrderDone(boolean isSuccess, String errorMsg) {
        if (isSuccess) {
            TFSubmitSuccessActivity.launch(this);
            finish();
        } else {
            mVerityCodeInput.setText("");
            DialogUtils.showToast(this, errorMsg);
        }
    }

    @Override
    public void submitTicketWaitTime(String waitTime) {
    }

    /**
     * The dialog last created or prepared. The option list click handlers dismiss it.
     */
    private Dialog optionDialog;

    /**
     * Android calls this before every showing of a managed dialog, while onCreateDialog runs only
     * once per id. The same dialog is reused for any form, so the tapped form's current position
     * is re-checked here.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dlg) {
        optionDialog = dlg;
        switch (id) {
        case SHOW_SEAT_TYPE:
            seatAdapter.setLastSelectPos(mSelectedPassengerForm.selectSeatTypeIndexInt);
            break;
        case SHOW_TICKET_TYPE:
            ticketTypeAdapter.setLastSelectPos(mSelectedPassengerForm.selectTicketTypeIndexInt);
            break;
        case SHOW_CERT_TYPE:
            certTypeAdapter.setLastSelectPos(mSelectedPassengerForm.selectCardTypeIndexInt);
            break;
        case SHOW_ADD_PASSENGER:
            // The picker is created here if needed. setData refreshes which passengers already
            // have forms.
            if (mPassengerDlg == null) {
                mPassengerDlg = new TFPassengerListDlg(this, mPassengerInfo,
                        getAddedPassengersFromParent(), this);
            }
            mPassengerDlg.setData(getAddedPassengersFromParent());
            optionDialog = mPassengerDlg;
            break;
        default:
            break;
        }
    }

    /**
     * Runs the first time each id is shown and builds the matching dialog. Ids not handled here go
     * to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        switch (id) {
        case SHOW_SEAT_TYPE:
            optionDialog = showSeatType(mSelectedPassengerForm.selectSeatTypeIndexInt);
            break;
        case SHOW_TICKET_TYPE:
            optionDialog = showTicketType(mSelectedPassengerForm.selectTicketTypeIndexInt);

            break;
        case SHOW_CERT_TYPE:
            optionDialog = showCertType(mSelectedPassengerForm.selectCardTypeIndexInt);
            break;
        case SHOW_ADD_PASSENGER:
            if (mPassengerDlg == null) {
                mPassengerDlg = new TFPassengerListDlg(this, mPassengerInfo,
                        getAddedPassengersFromParent(), this);
            }
            mPassengerDlg.setData(getAddedPassengersFromParent());
            optionDialog = mPassengerDlg;

            break;
        default:
            return super.onCreateDialog(id);
        }
        return optionDialog;
    }

    /**
     * View and adapter are built once and reused on later calls.
     */
    LinearLayout certTypeList;
    ListAdapter<TFTicketCardSeatTypeItem> certTypeAdapter;

    /**
     * index is the row to show checked. A row tap stores that row's code in the selected form,
     * moves the check and closes the dialog.
     */
    private Dialog showCertType(int index) {
        if (certTypeList == null) {
            certTypeList = (LinearLayout) getLayoutInflater().inflate(R.layout.tf_single_select_list, null);
        }
        ListView list = (ListView) certTypeList.findViewById(R.id.single_choice_list);

        if (certTypeAdapter == null) {
            certTypeAdapter = new ListAdapter<TFTicketCardSeatTypeItem>(this, mCardType) {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView tx = (TextView) view;
                    tx.setText(mCardType.get(position).typeName);
                    return view;
                }
            };
        }
        certTypeAdapter.setLastSelectPos(index);
        list.setAdapter(certTypeAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                mSelectedPassengerForm.setCardType(mCardType.get(position).typeCode);

                certTypeAdapter.setLastSelectPos(position);
                optionDialog.dismiss();
            }
        });
        return createListDialog(certTypeList);
    }

    LinearLayout ticketTypeList;
    ListAdapter<TFTicketCardSeatTypeItem> ticketTypeAdapter;

    /**
     * Same single-choice dialog as showCertType, over the ticket type list.
     */
    private Dialog showTicketType(int index) {
        if (ticketTypeList == null) {
            ticketTypeList = (LinearLayout) getLayoutInflater().inflate(R.layout.tf_single_select_list, null);
        }
        ListView list = (ListView) ticketTypeList.findViewById(R.id.single_choice_list);
        if (ticketTypeAdapter == null) {
            ticketTypeAdapter = new ListAdapter<TFTicketCardSeatTypeItem>(this, mTicketType) {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView tx = (TextView) view;
                    tx.setText(mTicketType.get(position).typeName);
                    return view;
                }
            };
        }
        ticketTypeAdapter.setLastSelectPos(index);
        list.setAdapter(ticketTypeAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                mSelectedPassengerForm.setTicketType(mTicketType.get(position).typeCode);
                ticketTypeAdapter.setLastSelectPos(position);
                optionDialog.dismiss();
            }
        });
        return createListDialog(ticketTypeList);
    }

    LinearLayout seatList;
    ListAdapter<TFTicketCardSeatTypeItem> seatAdapter;

    /**
     * Same single-choice dialog, over the supported seat types. A pick is also cached as the
     * preferred seat name.
     */
    private Dialog showSeatType(int index) {
        if (seatList == null) {
            seatList = (LinearLayout) getLayoutInflater().inflate(R.layout.tf_single_select_list, null);
        }
        ListView list = (ListView) seatList.findViewById(R.id.single_choice_list);
        if (seatAdapter == null) {
            // The adapter holds a copy of the seat list, while getView reads its text from
            // mSupportedSeatType by position.
            seatAdapter = new ListAdapter<TFTicketCardSeatTypeItem>(this,
                    new ArrayList<TFTicketCardSeatTypeItem>(mSupportedSeatType)) {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView tx = (TextView) view;
                    tx.setText(mSupportedSeatType.get(position).typeName);
                    return view;
                }
            };

        }
        seatAdapter.setLastSelectPos(index);

        list.setAdapter(seatAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                mSelectedPassengerForm.setSeatType(mSupportedSeatType.get(position).typeCode);

                seatAdapter.setLastSelectPos(position);

                // Later PassengerForm constructors use this cached name to preselect a seat.
                CacheUtils.setPreferedSeatType(mSupportedSeatType.get(position).typeName);
                optionDialog.dismiss();
            }
        });
        return createListDialog(seatList);
    }
    /**
     * Wraps the given list layout in a dialog without a title bar.
     */
    private Dialog createListDialog(LinearLayout vg){
        Dialog dlg = new Dialog(this);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(vg);
        return dlg;
    }
    /**
     * Shows a price notice with a single OK button.
     */
    private void showTipMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.trainfinder2_title_ticket_order_tips_price);
        builder.setMessage(R.string.trainfinder2_msg_ticket_order_tips_price);
        builder.setPositiveButton(android.R.string.ok, null);
        Dialog dialog = builder.create();
        dialog.show();
    }

    @Override
    protected ITicketDetailControl initController() {
        return (ITicketDetailControl) ControlLoader.getInstance(this).getController(4, this);
    }
    /**
     * An ArrayAdapter using the single-select item layout, plus the row position to show as
     * checked.
     */
    class ListAdapter<T> extends ArrayAdapter<T> {

        private int mLastSelectPos;

        public ListAdapter(Context context, T[] objects) {
            super(context, R.layout.tf_single_select_item, objects);
        }

        public ListAdapter(Context context, List<T> objects) {
            super(context, R.layout.tf_single_select_item, objects);
        }

        public void setLastSelectPos(int pos) {
            mLastSelectPos = pos;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = super.getView(position, convertView, parent);
            ListView lv = (ListView) parent;
            if (mLastSelectPos == position) {
                lv.setItemChecked(position, true);
            } else {
                lv.setItemChecked(position, false);
            }
            return v;
        }
    }
}
