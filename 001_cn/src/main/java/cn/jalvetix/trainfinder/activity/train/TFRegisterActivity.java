/*
 * Collects a new account's details in a form, checks them locally and submits them through an
 * IRegisterControl controller, whose results come back through the IRegisterControlBack methods
 * this activity implements. onCreate builds the school-system and admission-year choices, lays out
 * the form, and asks the controller for option lists. initRegisterBack stores those lists, fills
 * defaults, enables the register button and creates the dialog helper that the option pickers
 * depend on. A separate station dialog searches stations by typed text and keeps the chosen
 * departure and arrival stations. On submit, checkInput validates in a fixed order, and only a
 * clean result sends a RegisterParamData.
 */
package cn.jalvetix.trainfinder.activity.train;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvetix.common.util.DialogUtils;
import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.common.util.TFTicketCardSeatTypeDlgHelper;
import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.icontroller.train.ControlLoader;
import cn.jalvetix.trainfinder.icontroller.train.IRegisterControl;
import cn.jalvetix.trainfinder.icontrollerback.train.IRegisterControlBack;
import cn.jalvetix.trainfinder.model.item.RegisterParamData;
import cn.jalvetix.trainfinder.model.item.TFStationItem;
import cn.jalvetix.trainfinder.model.item.TFTicketCardSeatTypeItem;
import cn.jalvetix.trainfinder.widget.TFVerifyCodeView;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

/**
 * Acts as both the form screen and the controller's callback target, so state set in the *Back
 * methods (option lists, dialog helper, station rows) is what the click handlers later read.
 */
public class TFRegisterActivity extends BaseActivity<IRegisterControl> implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, IRegisterControlBack {

    private static final String tag = TFRegisterActivity.class.getSimpleName();
    
    private EditText mUserName;
    private EditText mUserPwd;
    private EditText mConfirmUserPwd;
    private EditText mUserVoiceSearchPwd;
    private EditText mConfirmUserVoiceSearchPwd;
    private EditText mPersonName;
    private TextView mMale;
    /**
     * Empty until initRegisterBack supplies genders, then holds the code of the first gender or of
     * the one last picked in the gender dialog.
     */
    private String mSelectedGenderCode = "";
    private TextView selectDate;
    private TextView mCertType;
    private EditText mCertNumber;
    private EditText mMobileNumber;
    private EditText mEmail;
    private TextView mPassengerType;
    /**
     * Its visibility alone decides whether the submitted data is treated as a student
     * registration.
     */
    private LinearLayout mStudentRegisterModel;
    private TextView mSchoolProvince;
    private TextView mSchoolName;
    private EditText mCollegeName;
    private EditText mClassName;
    private EditText mStudentId;
    private TextView mSchoolSystem;
    private TextView mAdmissionYear;
    private EditText mCardNumber;
    private EditText mVerifyCode;
    private TFVerifyCodeView mVerifyCodeImage;
    private Button mRegister;
    /**
     * The birth date is kept with a 1-based month (1 to 12), unlike Calendar and DatePicker, which
     * count months from 0; updateDate and showTimeSelectUI convert at the boundary.
     */
    private int year;
    private int month;
    private int day;
    /**
     * Holds "1" to "9", built in onCreate and handed to the dialog helper.
     */
    private List<String> schoolSystemsData;
    private List<String> admissionYearsData;
    /**
     * These four lists are null until initRegisterBack delivers them from the controller.
     */
    private List<TFTicketCardSeatTypeItem> mCardTypeArr;
    private List<TFTicketCardSeatTypeItem> mPassengerTypeArr;
    private List<TFTicketCardSeatTypeItem> mGenderArr;
    private List<TFTicketCardSeatTypeItem> mProvincesArr;

    /**
     * Null until initRegisterBack runs; onClick checks it so option taps before the lists arrive
     * do nothing.
     */
    private TFTicketCardSeatTypeDlgHelper mTFTicketCardSeatTypeDlgHelper;
    /**
     * The picker dialog currently on screen; every selection callback dismisses it, so it must
     * point at the dialog the user is looking at.
     */
    private Dialog optionDialog;
    
    /**
     * Starts the screen from any Context; there are no extras, so the form always starts from
     * defaults and stored values.
     */
    public static void launch(Context context) {
        Intent i = new Intent(context, TFRegisterActivity.class);
        context.startActivity(i);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        schoolSystemsData = new LinkedList<String>();
        // The loop runs for i from 1 to 9, giving nine entries.
        for (int i = 1; i < 10; ++i)
            schoolSystemsData.add(String.valueOf(i));
        admissionYearsData = new LinkedList<String>();
        // Counts down from the current year for 12 entries, newest first; for a current year Y the
        // list is Y, Y-1, …, Y-11, and updateUI shows the first one by default.
        int myYear = Calendar.getInstance().get(Calendar.YEAR);
        for (int i = myYear; i > myYear - 12; --i)
            admissionYearsData.add(String.valueOf(i));

        // Views must exist before the controller is asked to initialise, because its callbacks
        // write straight into them.
        initUI();
        mControl.initRegister();
    }

    private void initUI() {
        setContentView(R.layout.tf_register_activity);
        ((TextView)findViewById(R.id.head_title)).setText(R.string.trainfinder2_title_register);

        mUserName = (EditText)findViewById(R.id.user_name);
        mUserPwd = (EditText)findViewById(R.id.user_pwd);
        mConfirmUserPwd = (EditText)findViewById(R.id.confirm_user_pwd);
        mUserVoiceSearchPwd = (EditText)findViewById(R.id.voice_search_pwd);
        mConfirmUserVoiceSearchPwd = (EditText)findViewById(R.id.confirm_voice_search_pwd);
        
        mPersonName = (EditText)findViewById(R.id.person_name);
        
        mMale = (TextView)findViewById(R.id.gender);
        mMale.setOnClickListener(this);
        
        selectDate = (TextView) findViewById(R.id.date);
        selectDate.setOnClickListener(this);
        Calendar date = Calendar.getInstance();
        // The default birth date is today's day and month, 30 years back.
        year = date.get(Calendar.YEAR) - 30;
        month = date.get(Calendar.MONTH);
        day = date.get(Calendar.DAY_OF_MONTH);
        // The Calendar month is 0-based here; updateDate stores it plus one, so a month value of 0
        // is stored as 1 and printed as "01".
        updateDate(year, month, day);

        mCertType = (TextView)findViewById(R.id.cert_type);
        mCertNumber = (EditText)findViewById(R.id.cert_number);
        
        mMobileNumber = (EditText)findViewById(R.id.mobile_number);
        mEmail = (EditText)findViewById(R.id.e_mail);
        mPassengerType = (TextView)findViewById(R.id.passenger_type);
        
        mStudentRegisterModel = (LinearLayout)findViewById(R.id.student_register_model);
        mSchoolProvince = (TextView)findViewById(R.id.school_province);
        mSchoolName = (TextView)findViewById(R.id.school_name);
        mCollegeName = (EditText)findViewById(R.id.college_name);
        mClassName = (EditText)findViewById(R.id.class_name);
        mStudentId = (EditText)findViewById(R.id.student_id);
        mSchoolSystem = (TextView)findViewById(R.id.school_system);
        mSchoolSystem.setOnClickListener(this);
        mAdmissionYear = (TextView)findViewById(R.id.admission_year);
        mAdmissionYear.setOnClickListener(this);
        mCardNumber = (EditText)findViewById(R.id.card_number);
        
        // Station fields are declared further down with the station dialog state they share.
        mStationFrom = (TextView)findViewById(R.id.station_from);
        mStationFrom.setOnClickListener(this);
        mStationTo = (TextView)findViewById(R.id.station_to);
        mStationTo.setOnClickListener(this);
        
        mVerifyCode = (EditText)findViewById(R.id.verify_code);
        mRegister = (Button)findViewById(R.id.register);
        mRegister.setOnClickListener(this);
        // Stays disabled until updateUI enables it once the controller has supplied the option
        // lists.
        mRegister.setEnabled(false);
        mVerifyCodeImage = (TFVerifyCodeView) findViewById(R.id.register_verify_code);
        mVerifyCodeImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tap puts the image back into loading and asks for a new code; the outcome
				// arrives in getLoginVerifyCodeBack.
				mVerifyCodeImage.showLoading();
				mControl.refreshVerifyCode();
			}
		});
        // Shown as loading until getLoginVerifyCodeBack delivers an image or a failure.
        mVerifyCodeImage.showLoading();
    }
    
    /**
     * Builds a fresh snapshot from the current widgets on every call; checkInput and register each
     * call it, so what is validated and what is sent are read separately.
     */
    private RegisterParamData getRegisterData() {
        RegisterParamData mData = new RegisterParamData();
        mData.loginName = mUserName.getText().toString();
        mData.password = mUserPwd.getText().toString();
        mData.password_confirm = mConfirmUserPwd.getText().toString();
        mData.v_password = mUserVoiceSearchPwd.getText().toString();
        mData.v_password_confirm = mConfirmUserVoiceSearchPwd.getText().toString();
        
        mData.realName = mPersonName.getText().toString();
        // Gender is only sent when there is a real choice, meaning more than one option. It starts
        // as the first gender shown and changes when the user picks one in the gender dialog.
        if (mGenderArr != null && mGenderArr.size() > 1)
            mData.gender = mSelectedGenderCode;
        
        // Cert and passenger types come from the helper's last selection, not from the label text.
        mData.cert_type = mTFTicketCardSeatTypeDlgHelper.getLastSelectCertType();
        mData.cert_number = mCertNumber.getText().toString();
        mData.moblie_no = mMobileNumber.getText().toString();
        mData.email = mEmail.getText().toString();
        
        mData.passenger_type = mTFTicketCardSeatTypeDlgHelper.getLastSelectTicketType();
        
        mData.verify_code = mVerifyCode.getText().toString();
        //是否是学生票。
        mData.is_student = mStudentRegisterModel.isShown();
        if (mData.is_student) {
            mData.school_province_code = mTFTicketCardSeatTypeDlgHelper.getLastSelectProvince();
            mData.school_name = mTFTicketCardSeatTypeDlgHelper.getLastSelectSchool().typeName;
            mData.school_code = mTFTicketCardSeatTypeDlgHelper.getLastSelectSchool().typeCode;
            mData.department_name = mCollegeName.getText().toString();
            mData.school_class_name = mClassName.getText().toString();
            mData.student_id = mStudentId.getText().toString();
            
            mData.school_system = mTFTicketCardSeatTypeDlgHelper.getLastSelectSchoolSys();
            mData.enter_year = mTFTicketCardSeatTypeDlgHelper.getLastSelectAdmissionYear();
            
            mData.card_number = mCardNumber.getText().toString();
        }
        // Station values stay unset when no station was picked in the station dialog.
        if (mItemSelectedStationFrom != null) {
        	mData.station_from_name = mItemSelectedStationFrom.getName();
        	mData.station_from_code = mItemSelectedStationFrom.getCode();
        }
        if (mItemSelectedStationTo != null) {
        	mData.station_to_name = mItemSelectedStationTo.getName();
        	mData.station_to_code = mItemSelectedStationTo.getCode();
        }
        
        // Formats the stored date as year-month-day with two-digit month and day, e.g. month 3 and
        // day 7 end in "-03-07".
        mData.born_date = getFormatDate();
        return mData;
    }
    
    /**
     * Expects the card, passenger and province lists to each hold at least one entry, since it
     * reads entry 0 of each for the default labels.
     */
    private void updateUI() {
        mCertType.setText(mCardTypeArr.get(0).typeName);
        mPassengerType.setText(mPassengerTypeArr.get(0).typeName);
        mSchoolProvince.setText(mProvincesArr.get(0).typeName);
        mSchoolSystem.setText(schoolSystemsData.get(0));
        mAdmissionYear.setText(admissionYearsData.get(0));
        if (mGenderArr != null && mGenderArr.size() > 0) {
            mMale.setText(mGenderArr.get(0).typeName);
            mSelectedGenderCode = mGenderArr.get(0).typeCode;
        }
        
        // Prefill the form from stored registration values, if any
        SharedPreferences mRegData = getSharedPreferences("register", 0);
        // Prefill happens only when the "register" preferences hold at least one key; a missing
        // key returns null, which setText shows as an empty field.
        if (mRegData.getAll().size() > 0) {
            mUserName.setText(mRegData.getString("uname", null));
            mUserPwd.setText(mRegData.getString("password", null));
            mConfirmUserPwd.setText(mRegData.getString("password_confirm", null));
            mUserVoiceSearchPwd.setText(mRegData.getString("v_password", null));
            mConfirmUserVoiceSearchPwd.setText(mRegData.getString("v_password_confirm", null));
            mPersonName.setText(mRegData.getString("name", null));
            mCertNumber.setText(mRegData.getString("cert_number", null));
            mMobileNumber.setText(mRegData.getString("moblie_no", null));
            mEmail.setText(mRegData.getString("email", null));
        }

        // Pickers whose lists come from the controller get their click listeners only here, after
        // the data exists; gender, school system and admission year were wired in initUI and rely
        // on the helper check in onClick.
        mRegister.setEnabled(true);
        View v = findViewById(R.id.cert_type);
        v.setOnClickListener(this);
        v = findViewById(R.id.passenger_type);
        v.setOnClickListener(this);
        v = findViewById(R.id.school_province);
        v.setOnClickListener(this);
    }

    /**
     * 注册
     */
    private void register() {
    	// Validation is already done by onClick; the outcome returns through submitRegisterSuccess
    	// or submitRegisterError.
    	mControl.submitRegister(getRegisterData());
    }

    @Override
    public void onClick(View v) {
        // All option pickers share one path: the view id is used as the managed-dialog id, so
        // onCreateDialog maps it to the matching helper dialog.
        switch (v.getId()) {
        	case R.id.cert_type:
            case R.id.passenger_type:
            case R.id.gender:
            case R.id.school_province:
            case R.id.school_name:
            case R.id.school_system:
            case R.id.admission_year:
                if (mTFTicketCardSeatTypeDlgHelper != null)
                    showDialog(v.getId());
                break;
            case R.id.station_from:
            	showStationListDialog(R.id.station_from);
                break;
            case R.id.station_to:
            	showStationListDialog(R.id.station_to);
                break;
            case R.id.date:
                // Passes the stored 1-based month; showTimeSelectUI subtracts one before handing
                // it to DatePickerDialog.
                showTimeSelectUI(year, month, day);
                break;
            case R.id.register:
                // checkInput returns null only when every check passes; any message blocks
                // submission and is shown as a toast.
                String msg = checkInput();
                if (msg != null)
                    DialogUtils.showToast(TFRegisterActivity.this, msg);
                else
                    register();
                break;
            default:
                break;
        }
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Managed dialogs are created once per id and then reused, and this hook runs before every
        // showing, so optionDialog is reset here to the dialog actually being shown.
        optionDialog = dialog;
        super.onPrepareDialog(id, dialog);
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        // Runs only the first time an id is shown; later showings reuse the returned dialog, so
        // optionDialog is assigned here for that first showing.
        switch (id) {
            case R.id.cert_type:
                optionDialog = mTFTicketCardSeatTypeDlgHelper.showCertType(0);
                break;
            case R.id.passenger_type:
            	optionDialog = mTFTicketCardSeatTypeDlgHelper.showTicketType(0);
                break;
            case R.id.gender:
            	optionDialog = mTFTicketCardSeatTypeDlgHelper.showGenders();
                break;
            case R.id.school_province:
            	optionDialog = mTFTicketCardSeatTypeDlgHelper.showProvinceType();
                break;
            case R.id.school_name:
            	optionDialog = mTFTicketCardSeatTypeDlgHelper.showSchools();
                break;
            case R.id.school_system:
            	optionDialog = mTFTicketCardSeatTypeDlgHelper.showSchoolSystem();
                break;
            case R.id.admission_year:
            	optionDialog = mTFTicketCardSeatTypeDlgHelper.showAdmissionYear();
                break;
            default:
                break;
        }
        return optionDialog;
    }

    private void showTimeSelectUI(int year, int month, int day) {
        DatePickerDialog.OnDateSetListener l = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                    int dayOfMonth) {
                updateDate(year, monthOfYear, dayOfMonth);
            }
        };
        // The stored month is 1-based, so one is subtracted for DatePickerDialog, e.g. a stored 3
        // opens the picker on month index 2.
        DatePickerDialog td = new DatePickerDialog(this, l, year, month - 1,
                day);
        td.show();
    }

    private void updateDate(int year, int monthOfYear, int dayOfMonth) {
        this.year = year;
        // Converts the picker's 0-based month to the 1-based form used by getFormatDate and stored
        // in month.
        this.month = monthOfYear + 1;
        this.day = dayOfMonth;
        selectDate.setText(getFormatDate());
    }

    private String getFormatDate() {
        // %4d pads the year to four characters with spaces; %02d pads month and day with a leading
        // zero.
        return String.format("%4d-%02d-%02d", year, month, day);
    }

    private String checkInput() {
        // Checks run in a fixed order and the first failure decides the message: user name present
        // and valid, passwords and confirmations present and matching, voice-search passwords
        // likewise, then name, cert number, mobile and email. Student mode adds the school fields
        // before the verify code. Returns null when all pass.
        RegisterParamData data = getRegisterData();
        String msg = null;
        String info = mUserName.getText().toString();
        if (info == null || info.length() == 0)
            msg = getString(R.string.trainfinder2_error_input_register_user_name);
        else if (!StringUtils.isValidUserName(mUserName.getText().toString()))
            msg = getString(R.string.trainfinder2_tips_register_correct_user_name);
        else {
            info = mUserPwd.getText().toString();
            if (info == null || info.length() == 0)
                msg = getString(R.string.trainfinder2_error_input_password);
            else if (data.password_confirm == null || data.password_confirm.length() == 0)
                msg = getString(R.string.trainfinder2_error_input_confrim_password);
            else if (!data.password_confirm.equals(data.password))
                msg = getString(R.string.trainfinder2_error_input_password_different);
            else if (data.v_password == null || data.v_password.length() == 0)
                msg = getString(R.string.trainfinder2_error_input_v_password);
            else if (data.v_password_confirm == null || data.v_password_confirm.length() == 0)
                msg = getString(R.string.trainfinder2_error_input_v_password_confirm);
            else if (!data.v_password_confirm.equals(data.v_password))
                msg = getString(R.string.trainfinder2_error_input_v_password_different);
            else if (data.realName == null || data.realName.length() == 0)
                msg = getString(R.string.trainfinder2_error_input_person_name);
            else if (data.cert_number == null || data.cert_number.length() == 0)
                msg = getString(R.string.trainfinder2_error_input_cert_number);
            else if (data.moblie_no == null || data.moblie_no.length() == 0)
                msg = getString(R.string.trainfinder2_error_input_mobile_no);
            else if (data.email == null || data.email.length() == 0)
                msg = getString(R.string.trainfinder2_error_input_email);
            else if (data.is_student) {
                // Student fields must be present and not empty.
                if (data.school_province_code == null || data.school_code == null ||
                        data.department_name == null || data.department_name.length() == 0 ||
                        data.school_class_name == null || data.school_class_name.length() == 0 ||
                        data.student_id == null || data.student_id.length() == 0)
                    msg = getString(R.string.trainfinder2_error_input_all_student_info);
                else if (data.verify_code == null || data.verify_code.length() == 0)
                    msg = getString(R.string.trainfinder2_error_input_verify_code);
            } else {
                // In non-student mode the verify code is the only field checked after email.
                info = mVerifyCode.getText().toString();
                if (info == null || info.length() == 0)
                    msg = getString(R.string.trainfinder2_error_input_verify_code);
            }
        }
        return msg;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }
    
    /**
     * Builds a new dialog on each call from the message layout; OK opens the main screen and
     * finishes this one, so back does not return to the form.
     */
    private void showSuccessDlg(String msg) {
        View view = LayoutInflater.from(this).inflate(R.layout.tf_dialog_msg_layout, null);
        TextView text = (TextView) view.findViewById(R.id.dialog_msg_text);
        text.setText(msg);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.trainfinder2_title_dialog_title);
        builder.setView(view);
        builder.setPositiveButton(getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	TFMainFragActivity.launch(TFRegisterActivity.this);
                        finish();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        
    }

	@Override
	public void initRegisterBack(List<TFTicketCardSeatTypeItem> cardType,
			List<TFTicketCardSeatTypeItem> passengerType, List<TFTicketCardSeatTypeItem> provinceList,
			List<TFTicketCardSeatTypeItem> genderType) {
		// Lists are stored before updateUI reads them for the default labels.
		mCardTypeArr = cardType;
		mPassengerTypeArr = passengerType;
		mProvincesArr = provinceList;
		mGenderArr = genderType;
		
		updateUI();
		
		// The helper gets the same lists that fill the labels, so its first entries match the
		// defaults shown by updateUI; each callback below updates one label and dismisses
		// optionDialog.
		mTFTicketCardSeatTypeDlgHelper = new TFTicketCardSeatTypeDlgHelper(this,
				 genderType, passengerType, cardType, provinceList, schoolSystemsData,
				 admissionYearsData, 
				new TFTicketCardSeatTypeDlgHelper.TFRegisterTypeDlgSelectedBack() {
					
					@Override
					public void onCardTypeSelected(TFTicketCardSeatTypeItem typeCode) {
						mCertType.setText(typeCode.typeName);
						optionDialog.dismiss();
					}
					
					@Override
					public void onTicketTypeSelected(TFTicketCardSeatTypeItem typeCode) {
						mPassengerType.setText(typeCode.typeName);
						optionDialog.dismiss();

                        // A passenger type whose code is "3" shows the student section and
                        // requests schools with a null province; any other code hides it, which
                        // also turns is_student off.
                        if (typeCode.typeCode != null && typeCode.typeCode.equals("3")) {
                            mStudentRegisterModel.setVisibility(View.VISIBLE);
                            mControl.getSchoolByProvince(null);
                        } else {
                            mStudentRegisterModel.setVisibility(View.GONE);
                        }
					}
					
					@Override
					public void onSchoolsSelected(TFTicketCardSeatTypeItem typeCode) {
						mSchoolName.setText(typeCode.typeName);
						optionDialog.dismiss();
					}
					
					@Override
					public void onProvincesSelected(TFTicketCardSeatTypeItem typeCode) {
						mSchoolProvince.setText(typeCode.typeName);
						optionDialog.dismiss();
						
						if (typeCode != null) {
				            // Loads the schools for the chosen province; the list arrives in
				            // getSchoolByProvinceBack.
				            mControl.getSchoolByProvince(typeCode.typeCode);
				        }
					}
					
					@Override
					public void onSchoolSystemSelected(String typeCode) {
						mSchoolSystem.setText(typeCode);
						optionDialog.dismiss();
					}
					
					@Override
					public void onAdmissionYearSelected(String typeCode) {
						mAdmissionYear.setText(typeCode);
						optionDialog.dismiss();
					}

					@Override
					public void onGenderSelected(TFTicketCardSeatTypeItem typeCode) {
					    // The code is stored separately because getRegisterData sends the code,
					    // while the label shows only the name.
					    mSelectedGenderCode = typeCode.typeCode;
						mMale.setText(typeCode.typeName);
						optionDialog.dismiss();
					}
				});
	}

	@Override
	public void getLoginVerifyCodeBack(Bitmap verifyBmp) {
		// A null bitmap is treated as a failed load.
		if (verifyBmp != null) {
        	mVerifyCodeImage.showVerfyCode(verifyBmp);
        } else {
        	mVerifyCodeImage.showLoadFail();
        }
	}

	@Override
	public void getSchoolByProvinceBack(List<TFTicketCardSeatTypeItem> schools) {
		// Expects a non-empty list, since the first school becomes the shown default.
		mTFTicketCardSeatTypeDlgHelper.setSchools(schools);
		mSchoolName.setText(schools.get(0).typeName);
		View v = findViewById(R.id.school_name);
		// School name becomes tappable only once a school list exists.
		v.setOnClickListener(this);
		
		mTFTicketCardSeatTypeDlgHelper.updateShowSchools(schools);
	}

	@Override
	public void getAllCityBack(String[][] stations) {
		// Each row is read as [code, pinyin, name], matching the indexes used in the station
		// list's item click.
		this.mAllCityArr = stations;
		
		// Both branches hide the loading view and show the list; a null or empty result clears the
		// adapter so the list shows no rows.
		if (mAllCityArr != null && mAllCityArr.length > 0) {
			stationAdapter.setData(mAllCityArr);
			stationAdapter.notifyDataSetChanged();

			mStationLoadingView.setVisibility(View.GONE);
			mStationList.setVisibility(View.VISIBLE);
		} else {
			stationAdapter.setData(null);
			stationAdapter.notifyDataSetChanged();

			mStationLoadingView.setVisibility(View.GONE);
			mStationList.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void submitRegisterError(String msg) {
		DialogUtils.showToast(TFRegisterActivity.this, msg);
		// Puts the verify-code image back into its loading state after a failed submit.
		mVerifyCodeImage.showLoading();
	}

	@Override
	public void submitRegisterSuccess(String msg) {
		showSuccessDlg(msg);
	}

	private TextView mStationFrom;
    private TextView mStationTo;
    ListView mStationList;

    /**
     * Search results for the open station dialog; set to null whenever that dialog is closed by
     * OK, the cancel button or a back-press cancel.
     */
    private String[][] mAllCityArr;
    SationListAdapter stationAdapter;
    /**
     * The chosen departure and arrival stations; getRegisterData sends each only when it is not
     * null.
     */
    TFStationItem mItemSelectedStationFrom = null;
    TFStationItem mItemSelectedStationTo = null;

    StationDlg mStationDlg = null;
    View mStationLoadingView = null;

    /**
     * Opening the dialog clears the current selection for the chosen end, so closing without
     * picking a row leaves that station unset.
     */
    private void showStationListDialog(final int where) {
    	if (where == R.id.station_from)
        	mItemSelectedStationFrom = null;
        else
        	mItemSelectedStationTo = null;
    	
        // A new adapter is created per dialog over the current results, which may be null and then
        // show zero rows.
        stationAdapter = new SationListAdapter(mAllCityArr);
        
        View v = getLayoutInflater().inflate(R.layout.tf_search_student_stations_list, null);
        final TextView mStationName = (TextView)v.findViewById(R.id.input_station_info);
        mStationName.setInputType(InputType.TYPE_CLASS_TEXT);
        
        mStationLoadingView = v.findViewById(R.id.register_station_list_loading);
        
        // Searching needs non-empty text; it shows the loading view and hides the list until
        // getAllCityBack fills them.
        v.findViewById(R.id.button_search_student_stations).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                String pinyin = mStationName.getText().toString();
                if (pinyin != null && pinyin.length() > 0) {
                	mControl.getAllCity(pinyin);
                	
                	mStationLoadingView.setVisibility(View.VISIBLE);
                	mStationList.setVisibility(View.GONE);
                } else {
                    DialogUtils.showToast(TFRegisterActivity.this, getString(R.string.trainfinder2_tips_input_student_station));
                }
            }
        });
        
        v.findViewById(R.id.register_station_list_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The label takes the text field's contents when a station was picked, otherwise
				// it goes back to its placeholder string.
				if (where == R.id.station_from) {
					if (mItemSelectedStationFrom == null) {
						mStationFrom.setText(R.string.trainfinder2_title_select_student_station_from);
					} else {
						mStationFrom.setText(mStationName.getText());
					}
				} else {
					if (mItemSelectedStationTo == null) {
						mStationTo.setText(R.string.trainfinder2_title_select_student_station_to);
					} else {
						mStationTo.setText(mStationName.getText());
					}
				}
				mAllCityArr = null;
				if (mStationDlg != null && mStationDlg.isShowing()) {
					mStationDlg.dismiss();
				}
			}
        });
        
        v.findViewById(R.id.register_station_list_cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears the selection and closes; dismiss does not run the cancel listener below,
				// so the station label is left unchanged.
				if (where == R.id.station_from) 
					mItemSelectedStationFrom = null;
				else
					mItemSelectedStationTo = null;
				
				mAllCityArr = null;
				if (mStationDlg != null && mStationDlg.isShowing()) {
					mStationDlg.dismiss();
				}
			}
		});
        
        mStationList = (ListView)v.findViewById(R.id.listView_student_stations);
        mStationList.setAdapter(stationAdapter);
        // Builds a station item from the tapped row's three columns, shows its name in the text
        // field, records it for the dialog's end, and hides the keyboard.
        mStationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0,
                    View v, int position, long arg3) {
                TFStationItem s = new TFStationItem();
                s.setCode(mAllCityArr[position][0]);
                s.setPinyin(mAllCityArr[position][1]);
                s.setName(mAllCityArr[position][2]);
                mStationName.setText(s.getName());
                
                if (where == R.id.station_from) 
                	mItemSelectedStationFrom = s;
                else
                	mItemSelectedStationTo = s;
                
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mStationName.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        // Enter runs the same search as the search button and also hides the keyboard; empty text
        // is ignored without a toast.
        mStationName.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
                if(arg2.getKeyCode() == KeyEvent.KEYCODE_ENTER){
                    String pinyin = mStationName.getText().toString();
                    if(pinyin!=null && pinyin.length()>0){
                    	mControl.getAllCity(pinyin);
                    	
                    	mStationLoadingView.setVisibility(View.VISIBLE);
                    	mStationList.setVisibility(View.GONE);
                    	
                        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mStationName.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                // Returning false leaves the key event for the view's default handling.
                return false;
            }

        });
        
        // Tapping the text field clears both the text and the current selection, so a new search
        // starts from nothing.
        mStationName.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (where == R.id.station_from) 
		        	mItemSelectedStationFrom = null;
		        else
		        	mItemSelectedStationTo = null;
				
				mStationName.setText(null);
			}
		});
        
        mStationDlg = new StationDlg(this);
        mStationDlg.setContentView(v);
        // A back-press cancel clears the selection, restores the placeholder label and drops the
        // search results.
        mStationDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				if (where == R.id.station_from) {
			        mItemSelectedStationFrom = null;
			        mStationFrom.setText(R.string.trainfinder2_title_select_student_station_from);
				} else {
					mItemSelectedStationTo = null;
			        mStationTo.setText(R.string.trainfinder2_title_select_student_station_to);
				}
				
		        mAllCityArr = null;
			}
		});
        mStationDlg.show();
    }
    
    /**
     * Plain dialog carrying the theme the station picker uses.
     */
    class StationDlg extends Dialog {
        public StationDlg(Context context) {
            super(context, R.style.tf_date_dialog_theme);
        }
    }
    
    /**
     * Rows are the String arrays from getAllCityBack; only the name column is displayed.
     */
    class SationListAdapter extends BaseAdapter {

        public SationListAdapter(String[][] mAllCityArr) {
            this.stations = mAllCityArr;
        }
        
        public void setData(String[][] mAllCityArr) {
            this.stations = mAllCityArr;
        }

        public String[][] stations;
        LayoutInflater li;

        @Override
        public int getCount() {
            // A null data set counts as zero rows.
            return stations != null ? stations.length : 0;
        }

        @Override
        public String[] getItem(int arg0) {
            // Out-of-range positions and a null data set both return null.
            return (stations != null && stations.length > arg0) ? stations[arg0] : null;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View v, ViewGroup arg2) {
            Holder h;
            // Inflates a row only when none is recycled; the holder saved as the tag avoids
            // repeated findViewById calls.
            if(v == null){
                h = new Holder();
                if(li == null) li = getLayoutInflater();
                v = li.inflate(R.layout.tf_search_student_stations_item, null);
                h.station = (TextView)v.findViewById(R.id.station);
                v.setTag(h);
            }else{
                h = (Holder)v.getTag();
            }
            
            // Rows with fewer than three columns leave the row's text as it was.
            if (stations != null && stations.length > position && stations[position].length >= 3) {
                String station = stations[position][2];
                h.station.setText(station);
            }
            return v;
        }

        class Holder{
            TextView station;
        }

    }

    @Override
    protected IRegisterControl initController() {
        // Supplies this screen's controller from the ControlLoader singleton, passing this
        // activity as the callback target that receives the *Back results.
        return 
        		(IRegisterControl) ControlLoader.getInstance(this).getController(35, this);
    }

}
