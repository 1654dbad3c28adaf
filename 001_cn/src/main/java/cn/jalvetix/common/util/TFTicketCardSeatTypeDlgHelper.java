/*
 * Builds single-choice list dialogs for card, ticket, seat, province, school, gender,
 * school-system and admission-year picks, and remembers the last chosen row of each list. Each
 * constructor stores one of the two callback interfaces, and the card and ticket click handlers
 * use whichever is non-null. Most show methods inflate their layout and build their adapter only
 * once, then wrap them in a new, unshown Dialog through createListDialog. showSchools and
 * showGenders instead inflate fresh views, show the dialog themselves and dismiss it on a pick.
 * The getters read the adapter's remembered row, or the first list entry if that list has never
 * been shown.
 */
package cn.jalvetix.common.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.model.item.TFTicketCardSeatTypeItem;

import java.util.List;

public class TFTicketCardSeatTypeDlgHelper {

    /**
     * Used as the inflater source, the Dialog context and the Toast context, so it must be an
     * Activity rather than any Context.
     */
    private Activity mContext;

    /**
     * The adapters are built on these same list objects, so each getView override can index them
     * by the adapter position it is given.
     */
    private List<TFTicketCardSeatTypeItem> mTicketType, mCardType, mSupportedSeatType, mProvinces, mGenderType;
    /**
     * Only read when showSchools first builds schoolAdapter; replacing it later through setSchools
     * does not reach an adapter that already exists, which only updateShowSchools rebuilds.
     */
    private List<TFTicketCardSeatTypeItem> mSchools;
    /**
     * Each constructor sets only one of these two callbacks; the card and ticket click handlers
     * test this one for null to decide which to call.
     */
    private TFTicketCardSeatTypeDlgSelectedBack mTFTicketCardSeatTypeDlgSelectedBack;
    private TFRegisterTypeDlgSelectedBack mTFRegisterTypeDlgSelectedBack;
    
    /**
     * Plain strings, so their adapters keep ArrayAdapter's default row text and need no getView
     * override.
     */
    private List<String> mSchoolSystemData, mAdmissionYearData;

    /**
     * Created lazily on the first matching show call, so any setLastSelectPos call made earlier is
     * silently ignored.
     */
    ListAdapter<TFTicketCardSeatTypeItem> certTypeAdapter;
    ListAdapter<TFTicketCardSeatTypeItem> ticketTypeAdapter;
    ListAdapter<TFTicketCardSeatTypeItem> seatAdapter;
    private ListAdapter<TFTicketCardSeatTypeItem> provinceAdapter;
    private ListAdapter<TFTicketCardSeatTypeItem> schoolAdapter;
    private ListAdapter<TFTicketCardSeatTypeItem> genderAdapter;
    private ListAdapter<String> schoolSystemAdapter;
    private ListAdapter<String> admissionYearAdapter;

    /**
     * Inflated once and reused by every later show, which is why createListDialog must detach them
     * from the previous dialog first.
     */
    LinearLayout certTypeList, ticketTypeList, seatList;
    private LinearLayout provinceList, schoolList, genderList;
    private LinearLayout schoolSystemList, admissionYearList;
    /**
     * Kept in fields so the click handlers can dismiss the dialog currently on screen and
     * updateShowSchools can swap the adapter of the visible list.
     */
    private ListView schoolListView, genderListView;
    private Dialog schoolDlg, genderDlg;

    /**
     * Receives only the typeCode string of the chosen item.
     */
    public interface TFTicketCardSeatTypeDlgSelectedBack {
        void onCardTypeSelected(String type);
        void onTicketTypeSelected(String type);
        void onSeatTypeSelected(String type);
    }
    
    /**
     * Receives whole items, or the raw string for school system and admission year.
     */
    public interface TFRegisterTypeDlgSelectedBack {
        void onCardTypeSelected(TFTicketCardSeatTypeItem type);
        void onTicketTypeSelected(TFTicketCardSeatTypeItem type);
        void onProvincesSelected(TFTicketCardSeatTypeItem type);
        void onSchoolsSelected(TFTicketCardSeatTypeItem type);
        void onGenderSelected(TFTicketCardSeatTypeItem type);
        void onSchoolSystemSelected(String schoolSystem);
        void onAdmissionYearSelected(String admissionYear);
    }
    
    /**
     * Registration setup: seat types and the code-string callback stay null, and the school list
     * arrives later through setSchools.
     */
    public TFTicketCardSeatTypeDlgHelper(Activity context, List<TFTicketCardSeatTypeItem> genderType,
            List<TFTicketCardSeatTypeItem> ticketType, List<TFTicketCardSeatTypeItem> cardType,
            List<TFTicketCardSeatTypeItem> provinceType, List<String> mSchoolSystemData,
            List<String> mAdmissionYearData, TFRegisterTypeDlgSelectedBack back) {
        mContext = context;
        mGenderType = genderType;
        mTicketType = ticketType;
        mCardType = cardType;
        mProvinces = provinceType;
        this.mSchoolSystemData = mSchoolSystemData;
        this.mAdmissionYearData = mAdmissionYearData;
        mTFRegisterTypeDlgSelectedBack = back; 
    }

    public void setSchools(List<TFTicketCardSeatTypeItem> schools) {
        this.mSchools = schools;
    }

    /**
     * Ticket setup: the province, gender and school lists and the item callback stay null.
     */
    public TFTicketCardSeatTypeDlgHelper(Activity context, List<TFTicketCardSeatTypeItem> ticketType,
            List<TFTicketCardSeatTypeItem> cardType, List<TFTicketCardSeatTypeItem> supportedSeatType,
            TFTicketCardSeatTypeDlgSelectedBack back) {
        mContext = context;
        mTicketType = ticketType;
        mCardType = cardType;
        mSupportedSeatType = supportedSeatType;
        mTFTicketCardSeatTypeDlgSelectedBack = back;

    }

    /**
     * Has no effect before showCertType has built the adapter, and showCertType then overwrites
     * the value with its own index argument.
     */
    public void setLastSelectPosCard(int position){
        if (certTypeAdapter!=null)
            certTypeAdapter.setLastSelectPos(position);
    };
    
    public void setLastSelectPosTicket(int position){
        if (ticketTypeAdapter!=null) {
            ticketTypeAdapter.setLastSelectPos(position);
        }
    }
    
    public void setLastSelectPosSeat(int position){
        if (seatAdapter!=null) {
            seatAdapter.setLastSelectPos(position);
        }
    }
    
    /**
     * The index picks the highlighted row. Each call sets a new click listener and returns a new
     * Dialog around the same reused layout, so the caller must show it and dismiss it.
     */
    public Dialog showCertType(int index) {
        if (certTypeList == null) {
            certTypeList = (LinearLayout) mContext.getLayoutInflater().inflate(R.layout.tf_single_select_list, null);
        }

        ListView list = (ListView) certTypeList.findViewById(R.id.single_choice_list);
        if (certTypeAdapter==null) {
            // The override sets typeName because ArrayAdapter's default would show the item's
            // toString.
            certTypeAdapter = new ListAdapter<TFTicketCardSeatTypeItem>(mContext, mCardType) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View result = super.getView(position, convertView, parent);
                    TextView tx = (TextView) result;
                    tx.setText(mCardType.get(position).typeName);
                    return result;
                }
            };
        }
        
        // Done before setAdapter so the first drawing of the rows already checks the requested
        // row.
        certTypeAdapter.setLastSelectPos(index);
        list.setAdapter(certTypeAdapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Recorded before the callback, so a getLastSelectCertType call made inside the
                // callback already returns the new pick; the dialog itself stays open.
                certTypeAdapter.setLastSelectPos(position);
                if (mTFTicketCardSeatTypeDlgSelectedBack!=null) {
                    mTFTicketCardSeatTypeDlgSelectedBack.onCardTypeSelected(mCardType.get(position).typeCode);
                }else {
                    mTFRegisterTypeDlgSelectedBack.onCardTypeSelected(mCardType.get(position));
                }

            }
        });

        return createListDialog(certTypeList);
    }

    /**
     * Same flow as showCertType, over the ticket list and ticketTypeAdapter.
     */
    public Dialog showTicketType(int index) {
        if (ticketTypeList == null) {
            ticketTypeList = (LinearLayout) mContext.getLayoutInflater().inflate(R.layout.tf_single_select_list, null);
        }

        ListView list = (ListView) ticketTypeList.findViewById(R.id.single_choice_list);
        if (ticketTypeAdapter==null){
            ticketTypeAdapter = new ListAdapter<TFTicketCardSeatTypeItem>(mContext, mTicketType) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View result = super.getView(position, convertView, parent);
                    TextView tx = (TextView) result;
                    tx.setText(mTicketType.get(position).typeName);
                    return result;
                }
            };
        }

        ticketTypeAdapter.setLastSelectPos(index);
        list.setAdapter(ticketTypeAdapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ticketTypeAdapter.setLastSelectPos(position);
                if (mTFTicketCardSeatTypeDlgSelectedBack!=null) {
                    mTFTicketCardSeatTypeDlgSelectedBack.onTicketTypeSelected(mTicketType.get(position).typeCode);
                }else {
                    mTFRegisterTypeDlgSelectedBack.onTicketTypeSelected(mTicketType.get(position));
                }
            }
        });

        return createListDialog(ticketTypeList);

    }

    /**
     * Same flow as showCertType over mSupportedSeatType, but clicks go only to the code-string
     * callback.
     */
    public Dialog showSeatType(int index) {
        if (seatList == null) {
            seatList = (LinearLayout) mContext.getLayoutInflater().inflate(R.layout.tf_single_select_list, null);
        }

        ListView list = (ListView) seatList.findViewById(R.id.single_choice_list);
        if (seatAdapter==null) {
            seatAdapter = new ListAdapter<TFTicketCardSeatTypeItem>(mContext, mSupportedSeatType) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View result = super.getView(position, convertView, parent);
                    TextView tx = (TextView) result;
                    tx.setText(mSupportedSeatType.get(position).typeName);
                    return result;
                }
            };
        }
        
        seatAdapter.setLastSelectPos(index);
        list.setAdapter(seatAdapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                seatAdapter.setLastSelectPos(position);
                mTFTicketCardSeatTypeDlgSelectedBack.onSeatTypeSelected(mSupportedSeatType.get(position).typeCode);
            }

        });

        return createListDialog(seatList);
    }

    /**
     * Before any pick, mLastSelectPos is 0, so a built adapter returns row 0. After a click on row
     * 2, this returns mCardType.get(2).typeCode. If that item's code is null, it falls back to
     * entry 0. It returns null only when the list is null or empty.
     */
    public String getLastSelectCertType() {
        if (certTypeAdapter!=null) {
            TFTicketCardSeatTypeItem item = certTypeAdapter.getItem(certTypeAdapter.mLastSelectPos);
            if (item!=null && item.typeCode!=null) {
                return item.typeCode;
            }
        }
        
        if (mCardType!=null && mCardType.size()>0) {
            return mCardType.get(0).typeCode;
        }
        
        return null;
    }
    
    /**
     * Same lookup and fallback order as getLastSelectCertType, over the ticket list.
     */
    public String getLastSelectTicketType() {
        if (ticketTypeAdapter!=null) {
            TFTicketCardSeatTypeItem item = ticketTypeAdapter.getItem(ticketTypeAdapter.mLastSelectPos);
            if (item!=null && item.typeCode!=null) {
                return item.typeCode;
            }
        }
        
        if (mTicketType!=null && mTicketType.size()>0) {
            return mTicketType.get(0).typeCode;
        }
        
        return null;
    }
    
    /**
     * Same lookup as the cert getter: the remembered province code, else the first province's
     * code.
     */
    public String getLastSelectProvince() {
        if (provinceAdapter!=null) {
            TFTicketCardSeatTypeItem item = provinceAdapter.getItem(provinceAdapter.mLastSelectPos);
            if (item!=null && item.typeCode!=null) {
                return item.typeCode;
            }
        }
        
        if (mProvinces!=null && mProvinces.size()>0) {
            return mProvinces.get(0).typeCode;
        }
        
        return null;
    }
    
    /**
     * Unlike the string getters, this returns the remembered item even when its code is null. The
     * first-entry fallback applies only while no school adapter exists.
     */
    public TFTicketCardSeatTypeItem getLastSelectSchool() {
        if (schoolAdapter!=null) {
            return schoolAdapter.getItem(schoolAdapter.mLastSelectPos);
        }
        
        return mSchools!=null && mSchools.size()>0 ? mSchools.get(0) : null;
    }
   
    /**
     * 获取选中的性别
     */
    public TFTicketCardSeatTypeItem getLastSelectGender() {
        // Returns the remembered gender row, or the first gender entry before showGenders has
        // built the adapter.
        if(genderAdapter!=null){
            return genderAdapter.getItem(genderAdapter.mLastSelectPos);
        }
        
        return mGenderType != null && mGenderType.size()>0 ? mGenderType.get(0) : null;
    }
    
    /**
     * 获取选中的学制
     */
    public String getLastSelectSchoolSys() {
        // Reads the string at the remembered row directly, because this adapter holds plain
        // strings.
        if (schoolSystemAdapter!=null) {
            return schoolSystemAdapter.getItem(schoolSystemAdapter.mLastSelectPos);
        }
        
       return mSchoolSystemData != null && mSchoolSystemData.size()>0 ? mSchoolSystemData.get(0) : null;
    }
    
    /**
     * 获取选中的入学年份
     */
    public String getLastSelectAdmissionYear() {
        // Same pattern as getLastSelectSchoolSys, over the admission-year strings.
        if (admissionYearAdapter!=null) {
            return admissionYearAdapter.getItem(admissionYearAdapter.mLastSelectPos);
        }
        
        return mAdmissionYearData != null && mAdmissionYearData.size()>0 ? mAdmissionYearData.get(0):null;
    }
    
    /**
     * 设置选中省的位置
     */
    public void setLastSelectProvincePos(int position) {
        // Ignored until showProvinceType has created the adapter.
        if (provinceAdapter!=null) {
            provinceAdapter.setLastSelectPos(position);
        }
    }
   
    /**设置选中大学的位置*/
    public void setLastSelectSchoolPos(int position) {
        // Ignored until showSchools has created the adapter. updateShowSchools replaces the
        // adapter, which resets the position to 0.
        if (schoolAdapter!=null) {
            schoolAdapter.setLastSelectPos(position);
        }
    }
    
    /**设置最后选中的学制位置*/
    public void setLastSelectSchoolSysPos(int position) {
        if (schoolSystemAdapter!=null) {
            schoolSystemAdapter.setLastSelectPos(position);
        }
    }
    
    /**设置最后选中的入学年份*/
    public void setLastSelectAdmissionYearPos(int position) {
        if(admissionYearAdapter!=null){
            admissionYearAdapter.setLastSelectPos(position);
        }
    }
    
    /**
     * 省份
     */
    public Dialog showProvinceType() {
        // No index parameter, so the highlighted row is whatever provinceAdapter last stored,
        // starting at 0.
        if (provinceList == null) {
            provinceList = (LinearLayout) mContext.getLayoutInflater().inflate(R.layout.tf_single_select_list, null);
        }

        ListView list = (ListView) provinceList.findViewById(R.id.single_choice_list);
        if (provinceAdapter==null) {
            provinceAdapter = new ListAdapter<TFTicketCardSeatTypeItem>(mContext, mProvinces) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View result = super.getView(position, convertView, parent);
                    TextView tx = (TextView) result;
                    tx.setText(mProvinces.get(position).typeName);
                    return result;
                }
            };
        }

        // The highlight keeps the last chosen row across shows.
        list.setAdapter(provinceAdapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                provinceAdapter.setLastSelectPos(position);
                mTFRegisterTypeDlgSelectedBack.onProvincesSelected(mProvinces.get(position));
            }
        });

        return createListDialog(provinceList);
    }
    
    /***
     * 大学
     */
    public Dialog showSchools() {
        Dialog dlg = null;
        // With no schools loaded, this shows a toast and returns null instead of a dialog.
        if(mSchools==null || mSchools.size()==0){
            Toast.makeText(mContext, mContext.getString(R.string.trainfinder2_error_re_select_province_first), Toast.LENGTH_LONG).show();
        }else{
            // A new layout on every call, so this dialog never shares its content view with an
            // earlier school dialog.
            schoolList = (LinearLayout) mContext.getLayoutInflater().inflate(R.layout.tf_single_select_list, null);
            schoolListView = (ListView) schoolList.findViewById(R.id.single_choice_list);
            if (schoolAdapter==null && mSchools!=null) {
                schoolAdapter = new ListAdapter<TFTicketCardSeatTypeItem>(mContext, mSchools) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View result = super.getView(position, convertView, parent);
                        TextView tx = (TextView) result;
                        tx.setText(mSchools.get(position).typeName);
                        return result;
                    }
                };
            }

            schoolListView.setAdapter(schoolAdapter);
            // The handler reads the schoolAdapter field rather than a captured local, so it keeps
            // working after updateShowSchools installs a new adapter.
            schoolListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    schoolAdapter.setLastSelectPos(position);
                    // Dismissed before the callback, so the dialog is already closing if the
                    // callback opens another one.
                    if(schoolDlg!=null){
                        schoolDlg.dismiss();
                    }
                    mTFRegisterTypeDlgSelectedBack.onSchoolsSelected(schoolAdapter.getItem(position));
                }
            });


            // Unlike createListDialog, the dialog is shown here and kept in schoolDlg for the
            // click handler.
            schoolDlg = new Dialog(mContext);
            schoolDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
            schoolDlg.setContentView(schoolList);
            schoolDlg.show();
            dlg = schoolDlg;
        }
        
        return dlg;
    }
    

    /**
     * Does nothing until showSchools has built both the adapter and the list view. The new adapter
     * starts with position 0, and mSchools is not replaced, so getLastSelectSchool follows the new
     * adapter's list.
     */
    public void updateShowSchools(final List<TFTicketCardSeatTypeItem> schools) {
        if(schools!=null && schools.size()>0){
            if(schoolAdapter!=null && schoolListView!=null){
                schoolAdapter = new ListAdapter<TFTicketCardSeatTypeItem>(mContext, schools) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View result = super.getView(position, convertView, parent);
                        TextView tx = (TextView) result;
                        tx.setText(schools.get(position).typeName);
                        return result;
                    }
                };
                // Swapping the adapter on the live list view refreshes the school dialog already
                // on screen.
                schoolListView.setAdapter(schoolAdapter);
                schoolAdapter.notifyDataSetChanged();
            }
        }
       
    }
    
    

    /**
     * 学制
     */
    public Dialog showSchoolSystem() {
        if (schoolSystemList == null) {
            schoolSystemList = (LinearLayout) mContext.getLayoutInflater().inflate(R.layout.tf_single_select_list, null);
        }

        // No getView override here: rows show each string as is.
        ListView list = (ListView) schoolSystemList.findViewById(R.id.single_choice_list);
        if (schoolSystemAdapter==null) {
            schoolSystemAdapter = new ListAdapter<String>(mContext,mSchoolSystemData);
        }

        list.setAdapter(schoolSystemAdapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the item through the list's current adapter, which here is
                // schoolSystemAdapter.
                ArrayAdapter<String> adapter = (ArrayAdapter<String>) parent.getAdapter();
                String schoolSystem = adapter.getItem(position);
                schoolSystemAdapter.setLastSelectPos(position);
                mTFRegisterTypeDlgSelectedBack.onSchoolSystemSelected(schoolSystem);
            }
        });

        return createListDialog(schoolSystemList);
    }
    
    /**
     * 入学年份
     */
    public Dialog showAdmissionYear() {
        if (admissionYearList == null) {
            admissionYearList = (LinearLayout) mContext.getLayoutInflater().inflate(R.layout.tf_single_select_list, null);
        }

        // Same flow as showSchoolSystem, for admission-year strings.
        ListView list = (ListView) admissionYearList.findViewById(R.id.single_choice_list);
        if (admissionYearAdapter==null) {
            admissionYearAdapter = new ListAdapter<String>(mContext,mAdmissionYearData);
        }

        list.setAdapter(admissionYearAdapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayAdapter<String> adapter = (ArrayAdapter<String>) parent.getAdapter();
                String admissionYear = adapter.getItem(position);
                admissionYearAdapter.setLastSelectPos(position);
                mTFRegisterTypeDlgSelectedBack.onAdmissionYearSelected(admissionYear);
            }
        });

        return createListDialog(admissionYearList);
    }
    
    /**
     * 性别
     */
    public Dialog showGenders() {
        Dialog dlg = null;
        // An empty or null gender list shows the same toast string resource as showSchools and
        // returns null.
        if (mGenderType == null || mGenderType.size() == 0) {
            Toast.makeText(mContext, mContext.getString(R.string.trainfinder2_error_re_select_province_first),
                    Toast.LENGTH_LONG).show();
        } else {
            // Like showSchools: fresh views, a dialog shown immediately, and dismissal on a pick.
            genderList = (LinearLayout) mContext.getLayoutInflater().inflate(R.layout.tf_single_select_list, null);
            genderListView = (ListView) genderList.findViewById(R.id.single_choice_list);
            if (genderAdapter == null && mGenderType != null) {
                genderAdapter = new ListAdapter<TFTicketCardSeatTypeItem>(mContext, mGenderType) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View result = super.getView(position, convertView, parent);
                        TextView tx = (TextView) result;
                        tx.setText(mGenderType.get(position).typeName);
                        return result;
                    }
                };
            }

            genderListView.setAdapter(genderAdapter);
            genderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    genderAdapter.setLastSelectPos(position);
                    if (genderDlg != null) {
                        genderDlg.dismiss();
                    }
                    mTFRegisterTypeDlgSelectedBack.onGenderSelected(mGenderType.get(position));
                }
            });

            genderDlg = new Dialog(mContext);
            genderDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
            genderDlg.setContentView(genderList);
            genderDlg.show();
            dlg = genderDlg;
        }
        
        return dlg;
    }

    /**
     * Shared by every picker to keep one remembered row per list. It is an inner class so each
     * picker can subclass it anonymously with its own typeName text.
     */
    class ListAdapter<T> extends ArrayAdapter<T> {

        /**
         * Defaults to 0, so before any pick or index is set, the first row is the checked and
         * returned one.
         */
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

        /**
         * Runs for every visible row, so each redraw sets the stored row checked and all other
         * drawn rows unchecked. It relies on the parent always being a ListView.
         */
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

    /**
     * The reused layout may still sit inside an earlier dialog's window. A view can have only one
     * parent, so setContentView would fail unless the layout is detached first.
     */
    private Dialog createListDialog(LinearLayout vg) {
        Dialog dlg = new Dialog(mContext);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (vg.getParent() != null) {
            ((ViewGroup) vg.getParent()).removeView(vg);
        }
        dlg.setContentView(vg);
        return dlg;
    }
    
    

}
