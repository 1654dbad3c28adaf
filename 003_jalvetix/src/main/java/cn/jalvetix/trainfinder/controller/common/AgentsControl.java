/*
 * Finds ticket agencies near a place and reports them through the IAgentsControlBack callbacks.
 * getAddress starts platform location updates with an 18-second timeout; the first fix is stored
 * in mLocation and reverse-geocoded into a text description. getAgents reuses that fix when the
 * caller passes the same description, or otherwise forward-geocodes the text first. Either path
 * ends in a service request whose completion reaches onHttpDownLoadDone, where distances are
 * converted to kilometres, filtered by radius and sorted. mLocation, mLocatedAddressDesc,
 * mSearchRadius and mIsLocateSuccess carry state between these steps.
 */
package cn.jalvetix.trainfinder.controller.common;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.jalvetix.common.util.ContextSaveUtils;
import cn.jalvetix.common.util.DialogUtils;
import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.common.util.google.openAPI.GeoCoding;
import cn.jalvetix.trainfinder.control.presenter.AgencyListener;
import cn.jalvetix.trainfinder.controller.train.BaseControl;
import cn.jalvetix.trainfinder.icontroller.common.IAgentsControl;
import cn.jalvetix.trainfinder.icontrollerback.common.IAgentsControlBack;
import cn.jalvetix.trainfinder.icontrollerback.train.IControlBack;
import cn.jalvetix.trainfinder.model.NetworkManager;
import cn.jalvetix.trainfinder.model.item.AgencyItem;
import cn.jalvetix.trainfinder.model.param.TFAgencyParams;
import cn.jalvetix.trainfinder.model.parser.adapter.AgencyAdapter;
import cn.jalvetix.trainfinder.service.AgencyService;
import cn.jalvetix.trainfinder.service.ServiceFactory;
import cn.jalvetix.trainfinder.ui.core.ControlHost;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AgentsControl extends BaseControl implements NetworkManager.OnHttpDownloadListener, IAgentsControl, AgencyListener {
	
	private static final String tag = "AgentsControl";
	
	/**
	 * Handler message code for the location timeout posted by enableMyLocation.
	 */
	private static final int MSG_LOCAT_TIME_OUT = 0x001;
	
	private IAgentsControlBack mIAgentsControlBack;
	
	
	private AgencyService<AgencyItem> agencyService;
	/**
	 * Stays -1 until the first request; onHttpDownLoadDone ignores completions whose task id
	 * differs from the latest request.
	 */
	private int mAgencyTaskId = -1;
	/**
	 * Radius in metres as text; showAvail parses it and divides by 1000, so "5000" filters at 5.0
	 * km.
	 */
	private String mSearchRadius = "5000";
	/**
	 * Last fix from the location listener; searchLocation overwrites its coordinates with geocoded
	 * ones when it exists.
	 */
	private Location mLocation;

	
	/**
	 * <p>标识是否定位成功</p>
	 */
	private boolean mIsLocateSuccess = false;
	
	/**
	 * <p>当前位置信息</p>
	 */
	private String mLocatedAddressDesc = "";
	
	/**
	 * <p>定位超时定时信息</p>
	 */
	private Handler mHandler = new Handler(){

		// Runs 18 seconds after enableMyLocation; if no fix arrived by then, the view is told
		// location failed and the dialog is closed.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOCAT_TIME_OUT:
				if(!mIsLocateSuccess) {
					mIAgentsControlBack.getLocationFail();
					dismissLoadingDialog();
				}
				break;
			}
			
			super.handleMessage(msg);
		}
		
	};
	
	final Comparator<AgencyItem> comparator = new Comparator<AgencyItem>(){

		@Override
		public int compare(AgencyItem object1, AgencyItem object2) {
			// Orders ascending by distanceD in kilometres, so the nearest agency comes first.
			return (object1.distanceD > object2.distanceD) ?1 : ((object1.distanceD < object2.distanceD ? -1 : 0));
		}
		
	};
	
	
	/** Built by ControlFactory for the agencies screen, an AgencyView. */
	public AgentsControl(ControlHost host) {
		// The host is cast twice, to IControlBack here and to IAgentsControlBack in the next
		// constructor, so it must implement both or a ClassCastException is thrown.
		this((IControlBack) host);
	}

	public AgentsControl(IControlBack iAgentsControlBack){
		this.mIAgentsControlBack = (IAgentsControlBack)iAgentsControlBack;
	}
	
	@Override
	protected NetworkManager.OnHttpDownloadListener initActionHelperOnHttpDownloadListener() {
		// Returning this routes the service's download completions into onHttpDownLoadDone.
		return this;
	}

	@Override
	protected String initActionHelperActionListKey() {
		return null;
	}

	@Override
	public void getAddress() {
		try{
			// The dialog stays up until reverse geocoding finishes or the timeout fires.
			showLoadingDialog("正在定位");
			enableMyLocation(false);
		} catch (Exception e) {
			e.printStackTrace();
			disableMyLocation();
			mIAgentsControlBack.getLocationFail();
			dismissLoadingDialog();
		}
	}

	@Override
	public void getAgents(String radius, String addressDesc) {
		showLoadingDialog("获取代售点信息");
		this.mSearchRadius = radius;
		// Reuses the current fix only when the trimmed text equals the last located description
		// and a fix exists; e.g. a located "A" with input " A " skips geocoding, while anything
		// else goes through searchLocation.
		if(addressDesc!=null && addressDesc.trim().length()>0
				&& this.mLocatedAddressDesc!=null && this.mLocatedAddressDesc.equals(addressDesc.trim())
				&& this.mLocation!=null) {
			
			getAgentsTruely(String.valueOf(mLocation.getLatitude()), String.valueOf(mLocation.getLongitude()), radius);
		} else {
			searchLocation(addressDesc);
		}
	}
	
	
	private void getAgentsTruely(String lat, String lng, String radius) {
		if(agencyService == null) {
			// The service is created once and kept for later requests.
			agencyService = (AgencyService<AgencyItem>)ServiceFactory.instant().createService(23);
		}
		// The returned id is kept so that only this request's completion triggers showAvail.
		mAgencyTaskId = agencyService.getDataFromService(new TFAgencyParams(lat, lng, radius), this, null);
	}

	@Override
	public void onHttpDownLoadDone(int taskId, String result) {
		if(taskId==this.mAgencyTaskId) {
			showAvail();
		}
	}
	
	@SuppressWarnings("unchecked")
	private void showAvail() {
		// Only the first adapter is read; if the list is empty no callback runs, but the dialog is
		// still dismissed below.
		List<AgencyAdapter> list = (List<AgencyAdapter>) agencyService.getDownloadAdapterData();
    	if(list.size() > 0) {
	    	AgencyAdapter adapter = list.get(0);
	    	if(adapter != null && adapter.size() > 0) {
	    		List<AgencyItem> agencyList = adapter.getList();
	    		for(AgencyItem item : agencyList) {
	    			if(item!=null && item.lat!=null && item.lng!=null) {
	    				try {
	    					// distanceS is read as metres, e.g. "1234" gives 1.234 km and the text
	    					// "1.2公里"; items that fail to parse keep their previous values.
	    					double distanceAll = Double.valueOf(item.distanceS).doubleValue()/1000;
			    			DecimalFormat df = new DecimalFormat("0.0");
			    			String distanceS = df.format(distanceAll);
			    			
			    			item.distanceD = distanceAll;
			    			item.distanceS = new StringBuilder(String.valueOf(distanceS)).append("公里").toString();
	    				} catch(Exception e) {
	    					e.printStackTrace();
	    				}
	    			}
	    		}
	    		
	    		List<AgencyItem> newListLimitDistance = new ArrayList<AgencyItem>();
	    		try {
	    			// With the default "5000", radiusD is 5.0 and items at 5.0 km or less are
	    			// kept; a radius that fails to parse leaves the filtered list empty.
	    			double radiusD = Double.valueOf(this.mSearchRadius).doubleValue()/1000;
	    			for(AgencyItem a : agencyList) {
		    			if(a!=null && a.distanceD<=radiusD) {
		    				newListLimitDistance.add(a);
		    			}
		    		}
	    		} catch(Exception e) {
	    			e.printStackTrace();
	    		}
	    		
	    		// When nothing falls inside the radius, the whole list is sorted and returned
	    		// instead, so a non-empty adapter never produces an empty result.
	    		if(newListLimitDistance.size() > 0) {
	    			Collections.sort(newListLimitDistance, comparator);
	    			mIAgentsControlBack.getAgentsDone(newListLimitDistance);
	    		} else {
	    			Collections.sort(agencyList, comparator);
	    			mIAgentsControlBack.getAgentsDone(agencyList);
	    		}
	    		
	    	} else {
	    		// A null or empty adapter is reported as a null list.
	    		mIAgentsControlBack.getAgentsDone(null);
	    	}
    	}
    	
    	dismissLoadingDialog();
	}
	
	
	private LocationManager locationManager = null;
	private LocationListener mLocationListener = null;
	/**
	 * <p>开始定位，并启动定位超时计时</p>
	 * @param isGetAgency
	 * @return 
	 */
	private boolean enableMyLocation(boolean isGetAgency) {
		LogUtils.e(tag, "enableMyLocation():isGetAgency="+String.valueOf(isGetAgency));
		// Cleared so a success from an earlier attempt cannot suppress the new timeout.
		mIsLocateSuccess = false;
		// Recreated on demand because disableMyLocation sets the manager to null.
		if(locationManager==null) locationManager = (LocationManager) ContextSaveUtils.getAppContext().getSystemService(Context.LOCATION_SERVICE);
		locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		if(mLocationListener == null){
			mLocationListener = new LocationListener() {
	
				@Override
				public void onStatusChanged(String provider, int status,
						Bundle extras) {
					LogUtils.e(tag, "onStatusChanged()"+provider);
				}
	
				@Override
				public void onProviderEnabled(String provider) {
					LogUtils.e(tag, "onProviderEnabled()"+provider);
				}
	
				@Override
				public void onProviderDisabled(String provider) {
					LogUtils.e(tag, "onProviderDisabled()"+provider);
				}
	
				@Override
				public void onLocationChanged(final Location location) {
					// Set before the timeout message runs so the handler skips its failure report.
					mIsLocateSuccess = true;
					mLocation = location;
					LogUtils.e(tag, "lat=" + location.getLatitude() + ", lng=" + location.getLongitude());
					getAddress(location.getLatitude(), location.getLongitude());
					// Updates stop after the first fix, so only one reverse-geocoding task starts
					// per attempt.
					disableMyLocation();
				}
			};
		}
		
		// Both providers share one listener with an 8000 ms and 100 m minimum; whichever delivers
		// first wins, because the listener unregisters itself.
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 8000, 100, mLocationListener); 
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 8000, 100, mLocationListener); 
		
		// A pending timeout is removed first so that a repeated call restarts the full 18-second
		// window.
		mHandler.removeMessages(MSG_LOCAT_TIME_OUT);
		mHandler.sendEmptyMessageDelayed(MSG_LOCAT_TIME_OUT, 18000);
		
		return false;
	}
	
	private void disableMyLocation() {
		if(mLocationListener != null){
			try{
				if(locationManager != null && mLocationListener!=null) locationManager.removeUpdates(mLocationListener);
			} catch(Exception e){
				e.printStackTrace();
			}
		}

		// Both are nulled so the next enableMyLocation builds a fresh manager and listener.
		mLocationListener = null;
		locationManager = null;
	}
	
	/**
	 * <P>根据经纬度，获取地址详细描述</p>
	 * @param mlat - 纬度
	 * @param mLon - 经度
	 */
	private void getAddress(final double mlat, final double mLon){
		new AsyncTask<Void, Void, String>(){

			@Override
			protected String doInBackground(Void... params) {
				StringBuilder sb = new StringBuilder();
				try{
					Geocoder mGeocoder = new Geocoder(ContextSaveUtils.getAppContext());
					// Up to three matches are requested, but only the first is used: admin area,
					// locality and road joined with no separators, or an empty string when lookup
					// fails.
					List<Address> address = mGeocoder.getFromLocation(mlat, mLon, 3);
					if (address != null) {
						Address addres = address.get(0);
						String addressName = new StringBuilder(addres.getAdminArea()==null?"":addres.getAdminArea()).append( addres.getLocality()==null?"":addres.getLocality()).toString();
						addres.getFeatureName();
						String roadName = addres.getThoroughfare();
						if(addressName != null){
							sb.append(addressName);
						}
						if(roadName != null){
							sb.append(roadName);
						}
					}
				} catch(Exception e){
					e.printStackTrace();
				}
				
				return sb.toString().trim();
			}

			@Override
			protected void onPostExecute(String result) {
				
				// Stored so a later getAgents with the same text can reuse mLocation.
				mLocatedAddressDesc = result;
				
				mIAgentsControlBack.getCurrentLocationDescDone(result);
				
				// The description callback fires even for an empty result; the failure callback
				// follows it.
				if(result==null||result.length()==0) {
					mIAgentsControlBack.getLocationFail();
				}
				
				dismissLoadingDialog();
			}
			
		}.execute((Void[]) null);
	}
	
	/**
	 * Fallback coordinates used by searchLocation when no fix exists yet.
	 */
	private float mLat = 0;
	private float mLon = 0;
	/**
	 * <p>根据地址描述，定位，获取代售点描述</p>
	 * @param locationName
	 */
	private void searchLocation(final String locationName){
		new AsyncTask<Void, Void, Boolean>(){

			@Override
			protected Boolean doInBackground(Void... params) {
				GeoCoding gc = new GeoCoding();
				try{
					// Only the first match's coordinates are used.
					List<Address> addressList = gc.getFromLocationName(locationName);
					LogUtils.e(tag, "searchLocation():locationName="+locationName);
					if(addressList != null && addressList.size() > 0){
						Address a = addressList.get(0);
						
						final double mCurrentLat = a.getLatitude();
						final double mCurrentLon = a.getLongitude();
						
						final Comparator<Address> comparator = new Comparator<Address>(){

							@Override
							public int compare(Address object1, Address object2) {
								return Double.compare(StringUtils.distanceBetween(
										object1.getLatitude(), object1.getLongitude(), mCurrentLat, mCurrentLon), 
										StringUtils.distanceBetween(object2.getLatitude(), object2.getLongitude(), mCurrentLat, mCurrentLon));
							}
							
						};
						
						Collections.sort(addressList, comparator);
						
						// Coordinates are floored to six decimal places and then narrowed to float
						// before use.
						BigDecimal latBD = new BigDecimal(a.getLatitude());
				        float lat = latBD.setScale(6, BigDecimal.ROUND_FLOOR).floatValue();
				        
				        BigDecimal lonBD = new BigDecimal(a.getLongitude());
				        float lon = lonBD.setScale(6, BigDecimal.ROUND_FLOOR).floatValue();
						
						// With an existing fix, its coordinates are replaced, so a later matching
						// getAgents reuses this geocoded point instead of the device position.
						if(mLocation!=null) {
							mLocation.setLatitude(lat);
							mLocation.setLongitude(lon);
						} else {
							mLat = lat;
							mLon = lon;
						}
						
						return true;
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if(result) {
					// Without a fix the next call still geocodes again, because the reuse test in
					// getAgents also requires mLocation.
					mLocatedAddressDesc = locationName;
					
					if(mLocation!=null) {
						getAgentsTruely(String.valueOf(mLocation.getLatitude()), String.valueOf(mLocation.getLongitude()), mSearchRadius);
					} else {
						getAgentsTruely(String.valueOf(mLat), String.valueOf(mLon), mSearchRadius);
					}
				} else {
					// On failure only a toast is shown and the dialog closed; no
					// IAgentsControlBack method is called.
					DialogUtils.showToastShort(ContextSaveUtils.getAppContext(), "搜索地址失败");
					dismissLoadingDialog();
				}
			}
			
		}.execute((Void[]) null);
	}
}
