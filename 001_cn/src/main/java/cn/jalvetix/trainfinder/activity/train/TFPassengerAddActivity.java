/*
 * Collects a passenger's ticket type, ID type and number, name, contact details, gender and, for
 * some ID types, expiry date, birthday and nation, then hands them to PassengerAddPresenter to add
 * or edit that passenger. onCreate wires the views and asks the presenter for ticket items. The
 * presenter answers in setTicketOptions, which builds the PassengerDialogHelper and fills the
 * form. The ticket-type, ID-type and adult dialogs report back through the PassengerDialogListener
 * callbacks, which update the shared passengerTypeCode, certTypeCode and selectedAdult fields that
 * the save button later validates and submits. The presenter's reply comes back in
 * onAddPassengerResult or onEditPassengerResult, which confirms the outcome and finishes the
 * activity with the passenger as a result extra.
 */
package cn.jalvetix.trainfinder.activity.train;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.common.util.DateFormatUtil;
import cn.jalvetix.common.util.IdTypeUtil;
import cn.jalvetix.common.util.LogUtil;
import cn.jalvetix.common.util.PassengerDialogHelper;
import cn.jalvetix.common.util.ToastUtil;
import cn.jalvetix.common.util.TrainOrderSession;
import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.TrainJsEngine;
import cn.jalvetix.trainfinder.control.BasePresenter;
import cn.jalvetix.trainfinder.control.ControlFactory;
import cn.jalvetix.trainfinder.control.PassengerAddPresenter;
import cn.jalvetix.trainfinder.view.callback.PassengerView;
import cn.jalvetix.trainfinder.model.param.PassPortCountryData;
import cn.jalvetix.trainfinder.widget.ConfirmDialog;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalvetix.train12306.response.GetTicketDetailResponse;
import com.jalvetix.train12306.response.QueryPassengersResponse;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Screen for adding a new passenger or editing one. Edit mode is chosen only by the presence of
 * the "extra_PASSENGER" extra. Results go back through setResult: 101 after an add, 103 after a
 * child is added outside the passenger list, and 102 after an edit. The form is filled only in
 * setTicketOptions, so passengerTypeCode, certTypeCode and passengerDialogs stay null until
 * then.
 */
public class TFPassengerAddActivity extends BaseActivity implements
        View.OnClickListener, PassengerDialogHelper.PassengerDialogListener, PassengerView {

    private ViewGroup certNumberParentLayout;
    private ViewGroup adultSelectParentLayout;
    private ViewGroup nameParentLayout;

    private TextView ticketTypeText;
    private TextView certTypeText;
    private TextView childNoticeText;
    private EditText nameEdit;
    private EditText certNumEdit;
    private EditText mobileEdit;
    private EditText emailEdit;

    /**
     * Ticket type code; "2" is handled as a child ticket throughout: child notice, adult picker,
     * placeholder ID text and the 103 result.
     */
    private String passengerTypeCode;
    /**
     * ID type code. "H", "C", "G" and "B" decide which document rows are shown and which checks
     * the save button runs.
     */
    private String certTypeCode;
    private String certTypeName;
    private boolean isEditMode;


    /**
     * Adult attached to a child ticket. When set and the type is "2", returnPassengerResult copies
     * this adult's name and ID number into the result.
     */
    private QueryPassengersResponse.PassengerInfo selectedAdult;
    private QueryPassengersResponse.PassengerInfo editingPassenger;
    private TextView selectedAdultNameText;

    private PassPortCountryData.PassPortCountry selectedCountry;
    /**
     * Starts at 0, so the nation dialog preselects the first country until the user picks one or
     * the edit-mode lookup finds a match.
     */
    private int selectedCountryIndex;

    private RadioGroup genderGroup;
    /**
     * Both calendars stay null until the user picks a date, even when edit mode has already filled
     * the text, so pickDate then opens on today.
     */
    private Calendar availableTimeCalendar;
    private Calendar birthdayCalendar;

    private TextView availableTimeText;
    private TextView birthdayText;
    private TextView nationText;

    private LinearLayout availableTimeLayout;
    private LinearLayout birthdayLayout;
    private LinearLayout nationLayout;

    private TextView editCheckStatusText;
    private TextView userInfoEditCheckStatusText;

    private List<GetTicketDetailResponse.Item> ticketItems;
	private List<GetTicketDetailResponse.Item> selectedTicketItems;
	private TextView nameLabel;
	private TextView certTypeLabel;
	private TextView certNumLabel;

	private PassengerDialogHelper passengerDialogs;
    /**
     * Ids passed to the activity's managed showDialog, onCreateDialog and onPrepareDialog calls.
     */
    private final int DIALOG_CERT_TYPE = 0;
    private final int DIALOG_TICKET_TYPE = 1;
    private final int DIALOG_ADULT_SELECT = 2;
    /**
     * Both flags are read from the intent in onCreate; each defaults to false when its extra is
     * absent.
     */
    private boolean openedFromPassengerList = false;
    private boolean openedFromTicketDetail = false;
    /**
     * Last dialog created or prepared. The selection callbacks dismiss it once a choice is
     * accepted.
     */
    private Dialog currentDialog;
    /**
     * Kept in step with the gender radio group by its listener and sent as "M" or "F".
     */
    private boolean isMale = true;
    /**
     * Filled lazily from the passport_countries.json asset. An empty list means it has not been
     * loaded yet, so every user checks size() == 0 before calling loadCountryList.
     */
    List<PassPortCountryData.PassPortCountry> countryList = new ArrayList<PassPortCountryData.PassPortCountry>();
    
    @Override
    protected BasePresenter createPresenter() {
        return buildPresenter();
    }
    
    /**
     * Starts add mode, because no "extra_PASSENGER" is put. The extra keys, spelling included,
     * must match the ones read in onCreate, and request code 8 is what the caller's
     * onActivityResult receives.
     */
    public static void startAddPassenger(Activity activity, boolean isFromList, boolean isFromTicketDetail) {
        Intent passengerIntent = new Intent(activity, TFPassengerAddActivity.class);
        passengerIntent.putExtra("extra_is_open_by_psassenger_list_key", isFromList);
        passengerIntent.putExtra("extra_is_from_ticket_detail", isFromTicketDetail);
        activity.startActivityForResult(passengerIntent, 8);      
    }

    /**
     * Putting "extra_PASSENGER" is what switches onCreate into edit mode; the passenger must be
     * Serializable to travel as this extra.
     */
    public static void startEditPassenger(Activity activity, QueryPassengersResponse.PassengerInfo passenger, boolean isFromPassengerList, boolean isFromTicketDetail) {
        Intent passengerIntent = new Intent(activity, TFPassengerAddActivity.class);
        passengerIntent.putExtra("extra_PASSENGER", passenger);
        passengerIntent.putExtra("extra_is_open_by_psassenger_list_key", isFromPassengerList);
        passengerIntent.putExtra("extra_is_from_ticket_detail", isFromTicketDetail);
        activity.startActivityForResult(passengerIntent, 8);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tf_passenger_add_activity);

        openedFromPassengerList = getIntent().getBooleanExtra("extra_is_open_by_psassenger_list_key", false);
        openedFromTicketDetail = getIntent().getBooleanExtra("extra_is_from_ticket_detail", false);

        TextView titleTextView = (TextView) findViewById(R.id.head_title);

        ticketTypeText = (TextView) findViewById(R.id.passenger_add_ticket_type_name);
        ticketTypeText.setOnClickListener(this);

        certTypeText = (TextView) findViewById(R.id.passenger_add_cert_type_name);
        certTypeText.setOnClickListener(this);

        nameEdit = (EditText) findViewById(R.id.passenger_add_passenger_name);
        certNumEdit = (EditText) findViewById(R.id.passenger_add_cert_num);
        // For a child ticket the ID field can hold a placeholder text rather than a number.
        // Focusing the field clears it, so typed digits don't end up appended to the placeholder.
        certNumEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					if(certNumEdit.getText().toString().contains(getString(R.string.trainfinder2_tips_child_can_save_contact_with_cert_no_null))){
        				certNumEdit.setText("");
        			}
				}
			}
		});
        mobileEdit = (EditText) findViewById(R.id.passenger_add_mobile);
        emailEdit = (EditText) findViewById(R.id.passenger_add_email);


        View saveButton = findViewById(R.id.passenger_add_save_btn);
        saveButton.setOnClickListener(this);
        
        nameLabel = (TextView) findViewById(R.id.passenger_add_passenger_name_lable);
        certTypeLabel = (TextView) findViewById(R.id.passenger_add_cert_type_name_lable);
        certNumLabel = (TextView) findViewById(R.id.passenger_add_cert_num_lable);

        availableTimeLayout = (LinearLayout) findViewById(R.id.card_available_time_layout);
        birthdayLayout = (LinearLayout) findViewById(R.id.card_birthday_layout);
        nationLayout = (LinearLayout) findViewById(R.id.card_nation_layout);

        // hasExtra decides the mode, while the passenger object is read separately on the next
        // line.
        isEditMode = getIntent().hasExtra("extra_PASSENGER");
        editingPassenger = (QueryPassengersResponse.PassengerInfo) getIntent().getSerializableExtra("extra_PASSENGER");
        genderGroup = (RadioGroup) findViewById(R.id.passenger_gender_rg);
        // Male is preselected before any data arrives. In edit mode, setTicketOptions re-checks
        // it from sexCode.
        genderGroup.check(isMale ? R.id.passenger_male_rb : R.id.passenger_female_rb);
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                isMale = (i == R.id.passenger_male_rb);
            }
        });
        RadioButton malerb = (RadioButton) findViewById(R.id.passenger_male_rb);
        RadioButton femalerb = (RadioButton) findViewById(R.id.passenger_female_rb);
        // Gender is locked for a passenger whose status equals "已通过", in both modes of login; the
        // same status also blocks the ID-type, date and nation pickers in onClick.
        if(editingPassenger != null  && "已通过".equals(editingPassenger.status) ){
        	malerb.setEnabled(false);
        	femalerb.setEnabled(false);
        }else{
        	malerb.setEnabled(true);
        	femalerb.setEnabled(true);
        }
        availableTimeText = (TextView) findViewById(R.id.card_available_time);
        birthdayText = (TextView) findViewById(R.id.card_birthday);
        nationText = (TextView) findViewById(R.id.card_nation);
        availableTimeText.setOnClickListener(this);
        birthdayText.setOnClickListener(this);
        nationText.setOnClickListener(this);

        editCheckStatusText = (TextView) findViewById(R.id.passenger_edit_check_status);
        userInfoEditCheckStatusText = (TextView) findViewById(R.id.user_info_show_edit_check_status);

        // Edit mode shows the status rows only for a logged-in user. For such a user, a passenger
        // whose status is "已通过" also gets name, ID number and ID type locked, with their labels
        // greyed.
        if (isEditMode) {
            titleTextView.setText(R.string.tf_title_edit_passenger_contact_chinese_character_only);

            String status = editingPassenger.status;

            if (!TrainOrderSession.hasLoginUserName()) {
                editCheckStatusText.setVisibility(View.GONE);
                userInfoEditCheckStatusText.setVisibility(View.GONE);
            }
            else {
            	if("已通过".equals(status) && TrainOrderSession.hasLoginUserName()){
            		certTypeText.setOnClickListener(null);
            		nameEdit.setFreezesText(true);
            		nameEdit.setEnabled(false);
            		certNumEdit.setFreezesText(true);
            		certNumEdit.setEnabled(false);
            		nameLabel.setTextColor(getResources().getColor(R.color.trainfinder_gray_text_first));
            		certTypeLabel.setTextColor(getResources().getColor(R.color.trainfinder_gray_text_first));
            		certNumLabel.setTextColor(getResources().getColor(R.color.trainfinder_gray_text_first));
            		
            		LogUtil.debug("TFPassengerAddActivity", "status=" + status);
            	}
            }
        } else {
            titleTextView.setText(R.string.trainfinder2_title_add_passenger_btn_title);
            editCheckStatusText.setVisibility(View.GONE);
            userInfoEditCheckStatusText.setVisibility(View.GONE);
        }

        certNumberParentLayout = (ViewGroup) findViewById(R.id.passenger_add_cert_type_and_number_parent_layout);
        adultSelectParentLayout = (ViewGroup) findViewById(R.id.passenger_add_select_one_adult_parent_layout);
        nameParentLayout = (ViewGroup) findViewById(R.id.passenger_add_passenger_name_parent_layout);

        // Initial layout shows the ID row and hides the adult picker; onPassengerTypeSelected
        // swaps them when a child ticket is chosen.
        certNumberParentLayout.setVisibility(View.VISIBLE);
        adultSelectParentLayout.setVisibility(View.GONE);

        selectedAdultNameText = (TextView) findViewById(R.id.passenger_add_select_one_adult_name);
        selectedAdultNameText.setOnClickListener(this);

        childNoticeText = (TextView) findViewById(R.id.passenger_add_show_notice_to_buy_children_ticket);
        childNoticeText.setOnClickListener(this);

        // This loading dialog is dismissed only at the end of setTicketOptions.
        showLoadingDialog2();
        ((PassengerAddPresenter) presenter).loadTicketItems();
    }

    @Override
    public void setTicketOptions(final List<GetTicketDetailResponse.Item> ticketItems, List<GetTicketDetailResponse.Item> selectedTicketItems) {
    	this.ticketItems = ticketItems;
        this.selectedTicketItems = selectedTicketItems;
        
        passengerDialogs = new PassengerDialogHelper(this, this.selectedTicketItems, ticketItems, TrainOrderSession.getCheckedPassengers(), this);
        if (isEditMode) {

            passengerTypeCode = editingPassenger.passengerTypeCode;
            certTypeCode = editingPassenger.passengerIdTypeCode;
            

           
            availableTimeLayout.setVisibility(View.GONE);
            birthdayLayout.setVisibility(View.GONE);
            nationLayout.setVisibility(View.GONE);

            // Same row-visibility rules as onCertTypeSelected, so a change to one should be made
            // in the other. For example, "C" shows expiry and birthday but hides nation.
            if ("H".equals(certTypeCode)) {
                availableTimeLayout.setVisibility(View.VISIBLE);
                birthdayLayout.setVisibility(View.VISIBLE);
                nationLayout.setVisibility(View.VISIBLE);
            } else if ("C".equals(certTypeCode) || "G".equals(certTypeCode)) {
                availableTimeLayout.setVisibility(View.VISIBLE);
                birthdayLayout.setVisibility(View.VISIBLE);
            } else if ("B".equals(certTypeCode)) {
                nationLayout.setVisibility(View.VISIBLE);
            }

            String bornDate = editingPassenger.bornDate;
            // Values longer than 10 characters keep only their first 10; a 19-character value
            // becomes its first 10 characters.
            if (bornDate != null && bornDate.length() > 10) {
                bornDate = bornDate.substring(0, 10);
            }

            String gender = editingPassenger.sexCode;
            String country = editingPassenger.countryCode;


            final String availableTime = TextUtils.isEmpty(editingPassenger.validDateEnd) ? "" : editingPassenger.validDateEnd;
            availableTimeText.setText(availableTime);
            birthdayText.setText(bornDate);
            
            isMale = "M".equals(gender);
            
            genderGroup.check(isMale ? R.id.passenger_male_rb : R.id.passenger_female_rb);
            
            // The country list is needed here to turn the stored countryCode back into a display
            // name and a dialog index.
            if(countryList.size() == 0){
            	countryList = loadCountryList();
             }
          
            // Linear search by id; the first match wins. With no match, selectedCountry stays
            // null, the nation text is left as it was and the result later sends "" as the country
            // code.
            for(int i=0; i < countryList.size(); i++){
            	if(countryList.get(i).id.equals(country)){
            		selectedCountry = countryList.get(i);
            		selectedCountryIndex = i;
            		break;
            	}
            }
            
          if(selectedCountry != null){
        		  nationText.setText(selectedCountry.value);
          }
          ticketTypeText.setText(((PassengerAddPresenter) presenter).getPassengerTypeName(passengerTypeCode));
          certTypeText.setText(((PassengerAddPresenter) presenter).getCertTypeName(certTypeCode, editingPassenger.passengerIdNo));
          nameEdit.setText(editingPassenger.name);
          certNumEdit.setText(editingPassenger.passengerIdNo);
          mobileEdit.setText(editingPassenger.mobile);
          emailEdit.setText(editingPassenger.email);
        	

           
        } else {

            // Add mode takes its starting codes from the helper. The ID-type name is looked up
            // with the fixed string "510" where edit mode passes the passenger's real ID number.
            passengerTypeCode = passengerDialogs.getDefaultPassengerTypeCode();
            certTypeCode = passengerDialogs.getDefaultCertTypeCode();

            ticketTypeText.setText(((PassengerAddPresenter) presenter).getPassengerTypeName(passengerTypeCode));
            certTypeText.setText(((PassengerAddPresenter) presenter).getCertTypeName(certTypeCode, "510"));
        }
        
        
        // Status is empty in add mode, so the status text is set to "" and no colour change
        // applies.
        String status = "";
        if(editingPassenger != null){
        	status = editingPassenger.status;
        }else{
        	status = "";
        }
        
        if ("已通过".equals(status) && TrainOrderSession.hasLoginUserName()) {
            userInfoEditCheckStatusText.setTextColor(getResources().getColor(R.color.pur_menu_color_login_name));
        }

        userInfoEditCheckStatusText.setText(status);

        // The child notice is shown only for type "2" and is toggled again on each ticket-type
        // choice.
        if(passengerTypeCode.equals("2")){
        	childNoticeText.setVisibility(View.VISIBLE);
        }else{
        	childNoticeText.setVisibility(View.GONE);
        }
        
        // Closes the loading dialog opened at the end of onCreate.
        dismissLoadingDialog2();
    }

    @Override
    public void onAddPassengerResult(boolean isSuccess, final String status, String message, final String id) {
        dismissLoadingDialog2();
        if(isSuccess){
        	ConfirmDialog.showMessage(TFPassengerAddActivity.this, new ConfirmDialog.ConfirmDialogListener() {
                
                @Override
                public void onDismiss() {
                    returnPassengerResult(status, id);
                }
                
                @Override
                public void onCancel() {
                    // do nothing
                }
                
                @Override
                public void onConfirm() {
                    returnPassengerResult(status, id);
                }
            }, (message != null && !status.equals("请报验")) ? message : getString(R.string.trainfinder2_title_add_success)).setButtonTexts(getString(R.string.trainfinder2_sure), null);
        } else{
            String msg = status;
            if(msg.contains("用户未登录") || msg.contains("登录超时") || msg.contains("其他地点登录")) {
                TrainOrderSession.clearLoginCredentials();

                Intent passengerIntent = new Intent(TFPassengerAddActivity.this, TFLoginFragActivity.class);
                passengerIntent.putExtra("key_launch_from", "launch_from_ticket_list");
                startActivityForResult(passengerIntent, 108);
            }
            
            ToastUtil.showError(this, status);
        }
    }

    /**
     * Builds the PassengerInfo returned to the caller from the form's current state rather than
     * from the server reply; only status and id come from the presenter.
     */
    private void returnPassengerResult(String status, String passengerId) {
        Intent resultIntent = new Intent();
        QueryPassengersResponse.PassengerInfo newPassenger = new QueryPassengersResponse.PassengerInfo();
        // A child with a selected adult carries the adult's name and ID number instead of the name
        // and ID fields.
        if (passengerTypeCode.equals("2") && selectedAdult != null) {
            newPassenger.name = selectedAdult.name;
            newPassenger.passengerIdNo = selectedAdult.passengerIdNo;
        } else {
            // Names are upper-cased for ID type "B", or for a logged-in user with any ID type
            // other than "1". For example, a logged-in user with type "C" and "li ming" sends "LI
            // MING", while the same input without a login is kept as typed.
            if (certTypeCode.equals("B") || (TrainOrderSession.hasLoginUserName() && !certTypeCode.equals("1"))) {
                newPassenger.name = nameEdit.getText().toString().toUpperCase();
            } else {
                newPassenger.name = nameEdit.getText().toString();
            }
            newPassenger.passengerIdNo = certNumEdit.getText().toString();
        }

        newPassenger.passengerTypeCode = passengerTypeCode;
        newPassenger.passengerIdTypeCode = certTypeCode;
        newPassenger.validDateEnd = availableTimeText.getText().toString();
        newPassenger.bornDate = birthdayText.getText().toString();
        newPassenger.sexCode = isMale ? "M" : "F";
        newPassenger.countryCode = selectedCountry != null ? selectedCountry.id : "";
        
        newPassenger.status = status;
        newPassenger.id = passengerId;

        // The ID type name is derived from the code and number, not taken from the ID-type text on
        // screen.
        newPassenger.passengerIdTypeName = IdTypeUtil.getIdTypeName(newPassenger.passengerIdTypeCode, newPassenger.passengerIdNo);

        resultIntent.putExtra("extra_PASSENGER", newPassenger);


        // A child added outside the passenger list gets code 103; every other add gets 101.
        if (isChildAddedStandalone(passengerTypeCode, certNumEdit.getText().toString())) {
            setResult(103, resultIntent);
        } else {
            setResult(101, resultIntent);
        }
        finish();
    }
    
    @Override
    public void onEditPassengerResult(boolean isSuccess, final String status) {
        dismissLoadingDialog2();
        if(isSuccess){
        	ConfirmDialog.showMessage(TFPassengerAddActivity.this, new ConfirmDialog.ConfirmDialogListener() {

                @Override
                public void onDismiss() {
                    saveEditedPassenger(status);
                }

                @Override
                public void onCancel() {
                    saveEditedPassenger(status);
                }

                @Override
                public void onConfirm() {
                    saveEditedPassenger(status);
                }
            }, getString(R.string.trainfinder2_title_edit_success)).setButtonTexts(getString(R.string.trainfinder2_sure), null);
        } else{
            String msg = status;
            if(msg.contains("用户未登录") || msg.contains("登录超时") || msg.contains("其他地点登录")) {
                TrainOrderSession.clearLoginCredentials();

                Intent passengerIntent = new Intent(TFPassengerAddActivity.this, TFLoginFragActivity.class);
                passengerIntent.putExtra("key_launch_from", "launch_from_ticket_list");
                startActivityForResult(passengerIntent, 108);
            }

            ToastUtil.showError(this, status);
        }
    }
    /**
     * Writes the new ID type, number and name into the session's passenger list, then returns the
     * edited passenger with result code 102.
     */
    private void saveEditedPassenger(final String status){
        getIntent();
        String name = nameEdit.getText().toString();

        // Same upper-casing rule as returnPassengerResult; keep the two in line so the list and
        // the result show the same name.
        if(certTypeCode.equals("B") ||  (TrainOrderSession.hasLoginUserName() && !certTypeCode.equals("1"))) {
            name = name.toUpperCase();
        }
        List<QueryPassengersResponse.PassengerInfo> pas = TrainOrderSession.getPassengerList();
        if(pas != null ){
            for(int i = 0 ; i < pas.size();i++){
                // Matches on the ID number held before the edit and updates only the first entry
                // that matches; if none matches, the session list is left unchanged.
                if(pas.get(i).passengerIdNo.equals(editingPassenger.passengerIdNo)){
                    TrainOrderSession.getPassengerList().get(i).passengerIdTypeCode = certTypeCode;
                    TrainOrderSession.getPassengerList().get(i).passengerIdNo= certNumEdit.getText().toString();
                    TrainOrderSession.getPassengerList().get(i).name= name;
                    break;
                }
            }

        }

        Intent resultIntent = new Intent();
        QueryPassengersResponse.PassengerInfo newPassenger = new QueryPassengersResponse.PassengerInfo();
        newPassenger.name = name;
        newPassenger.passengerTypeCode = passengerTypeCode;
        newPassenger.passengerIdTypeCode = certTypeCode;
        newPassenger.validDateEnd = availableTimeText.getText().toString();
        newPassenger.sexCode = isMale ? "M" : "F";
        newPassenger.countryCode = selectedCountry != null ? selectedCountry.id : "";
        newPassenger.status = status;
        newPassenger.passengerIdNo = certNumEdit.getText().toString();
        resultIntent.putExtra("extra_PASSENGER", newPassenger);
        setResult(102, resultIntent);
        finish();
    }

    @Override
    public void onClick(View clickedView) {
        switch (clickedView.getId()) {
            case R.id.passenger_add_ticket_type_name:
                showDialog(DIALOG_TICKET_TYPE);
                break;
            case R.id.passenger_add_cert_type_name:
            	// A passenger whose status is "已通过" can't change ID type, expiry, birthday or
            	// nation. Each of these cases shows a toast and returns before any dialog opens.
            	if(editingPassenger != null && "已通过".equals(editingPassenger.status)){
                	Toast.makeText(this, "已通过乘客不能编辑", Toast.LENGTH_LONG).show();
        			return;
        		}
                showDialog(DIALOG_CERT_TYPE);
                break;

            case R.id.card_available_time:
            	if(editingPassenger != null && "已通过".equals(editingPassenger.status)){
                	Toast.makeText(this, "已通过乘客不能编辑", Toast.LENGTH_LONG).show();
        			return;
        		}
                pickDate(1);
                break;
            case R.id.card_birthday:
            	if(editingPassenger != null && "已通过".equals(editingPassenger.status)){
                	Toast.makeText(this, "已通过乘客不能编辑", Toast.LENGTH_LONG).show();
        			return;
        		}
                pickDate(2);
                break;
            case R.id.card_nation:
            	if(editingPassenger != null && "已通过".equals(editingPassenger.status)){
                	Toast.makeText(this, "已通过乘客不能编辑", Toast.LENGTH_LONG).show();
        			return;
        		}
                // Builds the dialog labels from the country list in the same order, so the chosen
                // position indexes straight back into countryList.
                if(countryList.size() == 0){
                	countryList = loadCountryList();
                }
                
                String[] countries = new String[countryList.size()];
                for(int i=0; i < countryList.size(); i++){
               	countries[i] = countryList.get(i).value;
                }
                
                AlertDialog.Builder builerCountry = new AlertDialog.Builder(this);
              
                builerCountry.setSingleChoiceItems(countries, selectedCountryIndex, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int position) {
					 selectedCountry = countryList.get(position);
					 selectedCountryIndex = position;
					 nationText.setText(selectedCountry.value);
					 dialog.dismiss();
				}
			});
                builerCountry.create().show();
                break;

                  
            case R.id.passenger_add_select_one_adult_name:
                showDialog(DIALOG_ADULT_SELECT);
                break;
            case R.id.passenger_add_show_notice_to_buy_children_ticket: {

                // The hint text comes from the script engine's getChildTicketHint function, called
                // with no arguments; its result is cast to String.
                String content = (String) TrainJsEngine.getInstance().callFunction("getChildTicketHint", new Object[0]);
                String complementTitle = getString(R.string.trainfinder2_title_show_notice_to_buy_children_ticket);
                TFAdInfoActivity.start(TFPassengerAddActivity.this, content, complementTitle, true);
            }
            break;
            case R.id.passenger_add_save_btn: {
            	
                String inputName = nameEdit.getText().toString();
                // Strips the child placeholder, so a field holding only the placeholder is treated
                // as an empty ID number by the checks below.
                String inputCertNum = certNumEdit.getText().toString().replace(getString(R.string.trainfinder2_tips_child_can_save_contact_with_cert_no_null), "");
                String inputMobile = mobileEdit.getText().toString().trim();
                String inputEmail = emailEdit.getText().toString().trim();
                if (inputName != null) {
                    // Normalises '.' and '•' to '·' and writes the result back to the field, so
                    // "Ann.Lee" is validated and submitted as "Ann·Lee".
                    inputName = inputName.replace(".", "·").replace("•", "·");
                    nameEdit.setText(inputName);
                }
                if (inputCertNum != null) {
                    // Upper-cases 'x' and writes it back, so "12345x" becomes "12345X".
                    inputCertNum = inputCertNum.replace("x", "X");
                    certNumEdit.setText(inputCertNum);
                }

                // The name is checked only while its row is visible; a child ticket hides the row
                // and uses the selected adult's name. Length is tested first, so a name of the
                // right length that fails isValidName gets the "correct name" message and any
                // other failure gets the "too short" one.
                if(nameParentLayout.getVisibility() == View.VISIBLE) {
                    if (!DateFormatUtil.isNameLengthValid(inputName) || !DateFormatUtil.isValidName(inputName)) {
                        if (DateFormatUtil.isNameLengthValid(inputName)) {
                        	ToastUtil.show(TFPassengerAddActivity.this, getString(R.string.trainfinder2_tips_submit_ticket_fail_input_correct_passenger_name));
                        } else {
                        	ToastUtil.show(TFPassengerAddActivity.this, getString(R.string.trainfinder2_tips_submit_ticket_fail_passenger_name_too_short));
                        }
                        return;
                        
                    }
                }
                // Ticket type "4" is accepted only with ID type "1".
                if("4".equals(passengerTypeCode) && !"1".equals(certTypeCode)){
                	ToastUtil.show(TFPassengerAddActivity.this, getString(R.string.pur_tips_soilder_must_be_second_centery_cert_card));
                	return;
                }
               
                
                // Minimum ID-number lengths are 18 for types "1" and "2" and 5 for "C", "G" and
                // "B"; a 17-character type "1" number is rejected. None of these checks runs when
                // the presenter skips them, for a child added outside the passenger list, or in
                // edit mode.
                if(("1".equals(certTypeCode) || "2".equals(certTypeCode)) && !((PassengerAddPresenter) presenter).isCertNumCheckSkipped() && inputCertNum != null  && inputCertNum.length() < 18 && !isChildAddedStandalone(passengerTypeCode, inputCertNum) && !isEditMode){
                	ToastUtil.show(TFPassengerAddActivity.this, getString(R.string.pur_tips_wrong_cert_num));
                	return;
                }
                if("C".equals(certTypeCode) && !((PassengerAddPresenter) presenter).isCertNumCheckSkipped() && inputCertNum != null  && inputCertNum.length() < 5 && !isChildAddedStandalone(passengerTypeCode, inputCertNum) && !isEditMode){
                	ToastUtil.show(TFPassengerAddActivity.this, getString(R.string.pur_tips_wrong_ang_ao_num));
                	return;
                }
                if("G".equals(certTypeCode) && !((PassengerAddPresenter) presenter).isCertNumCheckSkipped() && inputCertNum != null  && inputCertNum.length() < 5 && !isChildAddedStandalone(passengerTypeCode, inputCertNum) && !isEditMode){
                	ToastUtil.show(TFPassengerAddActivity.this, getString(R.string.pur_tips_wrong_tai_num));
                	return;
                }
                if("B".equals(certTypeCode) && !((PassengerAddPresenter) presenter).isCertNumCheckSkipped() && inputCertNum != null  && inputCertNum.length() < 5 && !isChildAddedStandalone(passengerTypeCode, inputCertNum) && !isEditMode){
                	ToastUtil.show(TFPassengerAddActivity.this, getString(R.string.pur_tips_wrong_huzhao_num));
                	return;
                }

                // For a child ticket opened outside the passenger list, the required document
                // fields below are not checked.
                if("2".equals(passengerTypeCode) && !openedFromPassengerList){

                }else{
	                // "H" needs expiry, birthday and nation. "C" and "G" need expiry and birthday
	                // unless the edited passenger's status is "已通过". "B" needs nation.
	                if ("H".equals(certTypeCode)
	                    	&& (TextUtils.isEmpty(availableTimeText.getText().toString())
			                    	|| TextUtils.isEmpty(birthdayText.getText().toString())
			                    	|| TextUtils.isEmpty(nationText.getText().toString()))) {
	           		   ToastUtil.show(TFPassengerAddActivity.this, "请完整填写信息");
	           		   return;
	                }
	                if ("C".equals(certTypeCode)
	                    	&& (editingPassenger == null || !"已通过".equals(editingPassenger.status))
	                    	&& (TextUtils.isEmpty(availableTimeText.getText().toString())
			                    	|| TextUtils.isEmpty(birthdayText.getText().toString())
			                    	)) {
	                	ToastUtil.show(TFPassengerAddActivity.this, "请完整填写信息");
	           		   return;
	                }
	                if ("G".equals(certTypeCode)
	                    	&& (editingPassenger == null || !"已通过".equals(editingPassenger.status))
	                    	&& (TextUtils.isEmpty(availableTimeText.getText().toString())
			                    	|| TextUtils.isEmpty(birthdayText.getText().toString())
			                    	)) {
	                   ToastUtil.show(TFPassengerAddActivity.this, "请完整填写信息");
	           		   return;
	                }
	                if ("B".equals(certTypeCode)&& TextUtils.isEmpty(nationText.getText().toString())) {
	           		   ToastUtil.show(TFPassengerAddActivity.this, "请完整填写信息");
	           		   return;
	                }
                }
                // The mobile number is checked after all other fields, and on both the add and
                // edit paths.
                if (!DateFormatUtil.isValidMobile(inputMobile)) {
                	ToastUtil.show(TFPassengerAddActivity.this, getString(R.string.pur_tips_input_correct_mobile));
                    return;
                }
                // This loading dialog is closed in onAddPassengerResult or onEditPassengerResult.
                showLoadingDialogWithMessage(getString(R.string.tf_title_on_save));
                Intent intent = getIntent();
                if(isEditMode){
                    ((PassengerAddPresenter) presenter).editPassenger(editingPassenger.id, editingPassenger.name,editingPassenger.passengerTypeCode ,
                    		editingPassenger.passengerIdTypeCode,editingPassenger.passengerIdNo,
                    		nameEdit.getText().toString(),passengerTypeCode ,
                    		certTypeCode,certTypeText.getText().toString(),certNumEdit.getText().toString(),
                    		inputMobile,inputEmail,isMale?"M":"F",availableTimeText.getText().toString(),
                    		birthdayText.getText().toString(),selectedCountry != null ? selectedCountry.id : "",
                    		editingPassenger.allEncStr, openedFromTicketDetail);
                }else{
                    ((PassengerAddPresenter) presenter).addPassenger(nameEdit.getText().toString().replaceAll("[\\s]{2,}", " "), passengerTypeCode, certTypeCode,
                            certTypeText.getText().toString(), inputCertNum, inputMobile, inputEmail, isMale ? "M" : "F", availableTimeText.getText().toString(), birthdayText.getText().toString(),
                            selectedCountry != null ? selectedCountry.id : "", openedFromTicketDetail);
                }
               
            }
            break;
            default:
                break;
        }
    }

    /**
     * Type 1 sets the expiry date and type 2 the birthday. The picker opens on the last date
     * chosen for that field, or today. DatePicker's zero-based month goes straight into
     * Calendar.MONTH, so no adjustment is needed.
     */
    private void pickDate(final int type) {
        Calendar c;
        if ((type == 1 && availableTimeCalendar == null) || (type == 2 && birthdayCalendar == null)) {
            c = Calendar.getInstance();
        } else {
            c = type == 1 ? availableTimeCalendar : birthdayCalendar;
        }
        new DatePickerDialog(TFPassengerAddActivity.this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                Calendar cResult = Calendar.getInstance();
                cResult.set(Calendar.YEAR, year);
                cResult.set(Calendar.MONTH, month);
                cResult.set(Calendar.DAY_OF_MONTH, day);

                if (type == 1) {
                    availableTimeCalendar = cResult;
                    availableTimeText.setText(DateFormatUtil.formatDate(cResult));
                } else {
                    birthdayCalendar = cResult;
                    birthdayText.setText(DateFormatUtil.formatDate(cResult));
                }
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }
    
    /**
     * Parses the JSON asset with Jackson into PassPortCountryData and stores its listCountry in
     * countryList. On an IOException the stack trace is printed and the current list is returned
     * unchanged, so a failed first load leaves it empty and the next caller tries again.
     */
    private List<PassPortCountryData.PassPortCountry> loadCountryList(){
       	
	 try {
		  ObjectMapper om = new ObjectMapper();
		  InputStream input = getAssets().open("passport_countries.json");
		  PassPortCountryData data = om.readValue(input, PassPortCountryData.class);
		  countryList = data.listCountry;

		 } catch (IOException e) {
			 e.printStackTrace();
		 }
		 
		return countryList;
    }
    
    // True when a child passenger is being added outside the passenger list.
    private boolean isChildAddedStandalone(String passengerTypeCode, String passengerCertNumber) {
        return !isEditMode && "2".equals(passengerTypeCode) && !openedFromPassengerList;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        currentDialog = dialog;
        switch (id) {
            case DIALOG_CERT_TYPE:
                passengerDialogs.prepareCertTypeDialog(certTypeCode, certTypeName);
                break;
            case DIALOG_TICKET_TYPE:
                passengerDialogs.prepareTicketTypeDialog(passengerTypeCode);
                break;
            case DIALOG_ADULT_SELECT:
                passengerDialogs.prepareAdultDialog(selectedAdult);
                break;

            default:
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_CERT_TYPE:
                // Only the first showing of each dialog is built here; later showings reuse it
                // through onPrepareDialog.
                currentDialog = passengerDialogs.createCertTypeDialog(certTypeCode);
                break;
            case DIALOG_TICKET_TYPE:
                currentDialog = passengerDialogs.createTicketTypeDialog(passengerTypeCode);
                break;
            case DIALOG_ADULT_SELECT:
                currentDialog = passengerDialogs.createAdultDialog(selectedAdult);
                break;

            default:
                return super.onCreateDialog(id);
        }

        return currentDialog;
    }

    protected PassengerAddPresenter buildPresenter() {
        // The presenter comes from ControlFactory under control id 86 and is cast to
        // PassengerAddPresenter, which the rest of this class relies on.
        return (PassengerAddPresenter) ControlFactory.create(this).getControl(86, this);
    }

    /**
     * Returns the first checked passenger in the session whose used type is "1", or "3" unless the
     * presenter's excludesStudentAsAdult() is true. Returns null for a null or empty list, or when
     * nothing qualifies.
     */
    private QueryPassengersResponse.PassengerInfo findFirstAdult() {
        List<QueryPassengersResponse.PassengerInfo> checkedPassengers = TrainOrderSession.getCheckedPassengers();
        if (checkedPassengers != null && checkedPassengers.size() > 0) {
            for (int i = 0; i < checkedPassengers.size(); i++) {
                QueryPassengersResponse.PassengerInfo tmpPassenger = checkedPassengers.get(i);
                if (tmpPassenger != null && ("1".equals(tmpPassenger.getUsedPassengerTypeCode()) || ("3".equals(tmpPassenger.getUsedPassengerTypeCode()) && !((PassengerAddPresenter) presenter).excludesStudentAsAdult()))) {
                    return tmpPassenger;
                }
            }
        }

        return null;
    }

    @Override
    public void onPassengerTypeSelected(String typeId, String typeName) {
    	if(typeId.equals("2")){
    		childNoticeText.setVisibility(View.VISIBLE);
    	}else{
    		childNoticeText.setVisibility(View.GONE);
    	}
        if (openedFromPassengerList) {
            passengerTypeCode = typeId;
            ticketTypeText.setText(typeName);
            if("2".equals(passengerTypeCode) && certNumEdit.getText().toString().trim().length() == 0 && !openedFromPassengerList) {
                certNumEdit.setText(R.string.trainfinder2_tips_child_can_save_contact_with_cert_no_null);
            } else if(!"2".equals(passengerTypeCode) && certNumEdit.getText().toString().contains(getString(R.string.trainfinder2_tips_child_can_save_contact_with_cert_no_null))){
                certNumEdit.setText("");
            }
            if (currentDialog != null && currentDialog.isShowing()) {
                currentDialog.dismiss();
            }
        } else {
            QueryPassengersResponse.PassengerInfo adult = findFirstAdult();
            if (adult == null && "2".equals(typeId)) {
                childNoticeText.setVisibility(View.GONE);
                ToastUtil.show(TFPassengerAddActivity.this, getString(R.string.trainfinder2_title_please_select_one_adult_first));
            } else {
                passengerTypeCode = typeId;
                ticketTypeText.setText(typeName);
                // The placeholder goes into an empty ID field for a child ticket, and leaves the
                // field when switching to another type.
                if("2".equals(passengerTypeCode) && certNumEdit.getText().toString().trim().length() == 0 && !openedFromPassengerList) {
                    certNumEdit.setText(R.string.trainfinder2_tips_child_can_save_contact_with_cert_no_null);
                } else if(!"2".equals(passengerTypeCode) && certNumEdit.getText().toString().contains(getString(R.string.trainfinder2_tips_child_can_save_contact_with_cert_no_null))){
                    certNumEdit.setText("");
                }
                // The first qualifying adult is attached automatically only when none is selected
                // yet; its ID type, number and name are copied into the form. Switching to another
                // type clears selectedAdult, but the copied name and number stay in their fields.
                if ("2".equals(passengerTypeCode)) {
                    if (selectedAdult == null && adult != null) {
                        selectedAdult = adult;
                        selectedAdultNameText.setText(selectedAdult.name);
                        certTypeCode = adult.passengerIdTypeCode;
                        certNumEdit.setText(adult.passengerIdNo);
                        nameEdit.setText(adult.name);
                    }
                    certNumberParentLayout.setVisibility(View.GONE);
                    adultSelectParentLayout.setVisibility(View.VISIBLE);
                    nameParentLayout.setVisibility(View.GONE);
                } else {
                    selectedAdult = null;

                    certNumberParentLayout.setVisibility(View.VISIBLE);
                    adultSelectParentLayout.setVisibility(View.GONE);
                    nameParentLayout.setVisibility(View.VISIBLE);
                }
                if (currentDialog != null && currentDialog.isShowing()) {
                    currentDialog.dismiss();
                }
            }
        }
    }

    @Override
    public void onCertTypeSelected(String typeId, String typeName) {
        certTypeCode = typeId;
        certTypeName = typeName;
        certTypeText.setText(typeName);
        
        availableTimeLayout.setVisibility(View.GONE);
        birthdayLayout.setVisibility(View.GONE);
        nationLayout.setVisibility(View.GONE);
       
        
        if ("H".equals(certTypeCode)) {
            availableTimeLayout.setVisibility(View.VISIBLE);
            birthdayLayout.setVisibility(View.VISIBLE);
            nationLayout.setVisibility(View.VISIBLE);
        }else if("C".equals(certTypeCode) || "G".equals(certTypeCode)){
        	availableTimeLayout.setVisibility(View.VISIBLE);
            birthdayLayout.setVisibility(View.VISIBLE);
        }else if("B".equals(certTypeCode)){
        	nationLayout.setVisibility(View.VISIBLE);
        }
        
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
    }

    @Override
    public void onTypeSelectionIgnored(String typeId, String typeName) {

    }

    @Override
    public void onPassengersLoaded(boolean isSuccess, List<QueryPassengersResponse.PassengerInfo> results, String errorMsg) {

    }

    @Override
    public void onAdultSelected(QueryPassengersResponse.PassengerInfo adult) {
        selectedAdult = adult;
        selectedAdultNameText.setText(adult.name);
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
        certTypeCode = adult.passengerIdTypeCode;
        certTypeName = adult.passengerIdTypeName;
        

        certNumEdit.setText(adult.passengerIdNo);
        nameEdit.setText(adult.name);
    }

	

	@Override
	public void onItemSelected(GetTicketDetailResponse.Item selectedItem) {
		
	}
}
