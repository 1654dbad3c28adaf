/*
 * Finds ticket agencies near a position and reports them sorted by distance. getAddress starts
 * device location through LocationManager with an 18-second timeout. The first fix is stored,
 * stops updates, and is reverse-geocoded into an address description. getAgents reuses that stored
 * location when the given description matches it; otherwise it forward-geocodes the text on a
 * background task before requesting agencies within the radius. onHttpDownLoadDone converts
 * distances to kilometres, keeps those within the radius and sorts them. Shared fields (mLocation,
 * mLocatedAddressDesc, mSearchRadius, mIsLocateSuccess) link these asynchronous steps, and each
 * loading dialog shown at a start is dismissed on completion or failure.
 */
package cn.jalvetix.trainfinder.controller.common;

import android.annotation.SuppressLint;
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

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AgentsControl extends BaseControl implements
		NetworkManager.OnHttpDownloadListener, IAgentsControl {

	private static final String tag = "AgentsControl";

	private IAgentsControlBack mIAgentsControlBack;

	/**
	 * Stays -1 until the first agency request; each request overwrites it, so only the latest
	 * reply is handled.
	 */
	private int mAgencyTaskId = -1;
	private AgencyService<AgencyItem> agencyService;

	/**
	 * Radius in metres as text. showAvail parses it and divides by 1000. If parsing fails, the
	 * exception is caught, the filtered list stays empty, and the whole list is reported.
	 */
	private String mSearchRadius = "5000";

	/**
	 * Set false when location starts and true on the first fix; the timeout handler reads it.
	 */
	private boolean mIsLocateSuccess = false;
	/**
	 * Holds the last located or searched address text; getAgents compares its input against this
	 * to skip geocoding.
	 */
	private String mLocatedAddressDesc = "";
	private Location mLocation;

	private static final int MSG_LOCAT_TIME_OUT = 1;// 获取位置超时

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOCAT_TIME_OUT:
				// Acts only if no fix arrived within 18 seconds: it stops updates, reports failure
				// and closes the dialog. Otherwise the message does nothing.
				if (!mIsLocateSuccess) {// 超时失败
					disableMyLocation();
					mIAgentsControlBack.getLocationFail();
					dismissLoadingDialog();
				}
				break;
			}
			super.handleMessage(msg);
		}

	};

	public AgentsControl(IControlBack iAgentsControlBack) {
		this.mIAgentsControlBack = (IAgentsControlBack) iAgentsControlBack;
	}

	public void getAddress() {
		try {
			showLoadingDialog("正在定位");
			// The flag only appears in the log message inside enableMyLocation.
			enableMyLocation(false);
		} catch (Exception e) {
			e.printStackTrace();
			disableMyLocation();
			mIAgentsControlBack.getLocationFail();
			dismissLoadingDialog();
		}
	}

	/**
	 * 搜索代售点
	 * 
	 * @param radius
	 *            搜索半径(单位：米)
	 * @param addressDesc
	 *            输入附近的地址描述，例如：某市某区某街道
	 * */
	public void getAgents(String radius, String addressDesc) {
		showLoadingDialog("获取代售点信息");
		// Stored before the branch so both paths, and the later radius filter in showAvail, use
		// the new value.
		mSearchRadius = radius;
		// The input is trimmed before comparing, so " X road " matches a stored "X road". A blank
		// input, a different text, or no stored location goes through searchLocation instead.
		if ((addressDesc != null) && (addressDesc.trim().length() > 0)
				&& (mLocatedAddressDesc != null)
				&& (mLocatedAddressDesc.equals(addressDesc.trim()))
				&& (mLocation != null)) {
			getAgentsTruely(String.valueOf(mLocation.getLatitude()),
					String.valueOf(mLocation.getLongitude()), radius);
		} else {
			searchLocation(addressDesc);
		}
	}

	private void getAgentsTruely(String lat, String lng, String radius) {
		// The agency service is created on first use and reused.
		if (agencyService == null) {
			agencyService = (AgencyService) ServiceFactory.instant()
					.createService(23);
		}
		mAgencyTaskId = agencyService.getDataFromService(new TFAgencyParams(
				lat, lng, radius), this, null);
	}

	@Override
	public void onHttpDownLoadDone(int taskId, String result) {
		if (taskId == mAgencyTaskId) {
			showAvail();
		}
	}

	private void showAvail() {
		// When this list is empty, no callback is made, but the dialog is still dismissed at the
		// end.
		List<AgencyAdapter> list = agencyService.getDownloadAdapterData();
		if (list.size() > 0) {
			AgencyAdapter adapter = list.get(0);
			if (adapter != null && adapter.size() > 0) {
				List<AgencyItem> agencyList = adapter.getList();

				String distanceS = "";
				double distanceAll = 0;
				for (AgencyItem item : agencyList) {
					if (item != null) {
						if (item.lat != null && item.lng != null) {
							try {
								// distanceS arrives as metres; for example "1234" gives 1.234,
								// which is stored in distanceD and shown as "1.2公里". Items with no
								// lat/lng, or a distance that fails to parse, keep whatever
								// distanceD they had.
								distanceAll = Double.valueOf(item.distanceS) / 1000;
								DecimalFormat df = new DecimalFormat("0.0");
								distanceS = df.format(distanceAll);
								item.distanceD = distanceAll;
								item.distanceS = distanceS + "公里";
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}

				List<AgencyItem> newListLimitDistance = new ArrayList<AgencyItem>();
				try {
					// Example: radius "5000" gives 5.0, so an item at 1.234 km is kept.
					double radiusD = Double.valueOf(mSearchRadius) / 1000;
					for (AgencyItem a : agencyList) {
						if (a != null) {
							if (a.distanceD <= radiusD)
								newListLimitDistance.add(a);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// If no item lies within the radius, the full list is sorted and sent instead, so
				// a non-empty adapter never yields an empty result.
				if (newListLimitDistance.size() > 0) {
					Collections.sort(newListLimitDistance, comparator);
					mIAgentsControlBack.getAgentsDone(newListLimitDistance);
				} else {
					Collections.sort(agencyList, comparator);
					mIAgentsControlBack.getAgentsDone(agencyList);
				}

			} else {
				// An adapter with no items reports null.
				mIAgentsControlBack.getAgentsDone(null);
			}
		}
		dismissLoadingDialog();
	}

	/**
	 * Orders by distanceD ascending; equal distances compare as 0.
	 */
	final Comparator<AgencyItem> comparator = new Comparator<AgencyItem>() {
		@Override
		public int compare(AgencyItem object1, AgencyItem object2) {
			return (object1.distanceD > object2.distanceD) ? 1
					: ((object1.distanceD < object2.distanceD) ? -1 : 0);
		}
	};

	private LocationManager locationManager = null;
	private LocationListener mLocationListener = null;
	/**
	 * Hold searched coordinates when no device location exists yet; searchLocation writes them and
	 * its onPostExecute reads them.
	 */
	private float mLat = 0;
	private float mLon = 0;

	private boolean enableMyLocation(final boolean isGetAgency) {
		LogUtils.e(tag, "enableMyLocation():isGetAgency=" + isGetAgency);
		mIsLocateSuccess = false;
		// disableMyLocation clears the manager, so each start fetches it again from the
		// application context.
		if (locationManager == null) {
			locationManager = (LocationManager) ContextSaveUtils.getAppContext()
					.getSystemService(Context.LOCATION_SERVICE);
		}
		locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		// disableMyLocation also clears the listener, so a new one is built for each location
		// attempt.
		if (mLocationListener == null) {
			// Define a listener that responds to location updates
			mLocationListener = new LocationListener() {
				public void onStatusChanged(String provider, int status,
						Bundle extras) {
					LogUtils.e(tag, "onStatusChanged()" + provider);
				}

				public void onProviderEnabled(String provider) {
					LogUtils.e(tag, "onProviderEnabled()" + provider);
				}

				public void onProviderDisabled(String provider) {
					LogUtils.e(tag, "onProviderDisabled()" + provider);
				}

				public void onLocationChanged(Location location) {
					// The first fix marks success, keeps the location, starts reverse geocoding
					// and stops updates, so later fixes are not delivered.
					mIsLocateSuccess = true;
					mLocation = location;
					LogUtils.e(tag, "lat=" + location.getLatitude() + ", lng="
							+ location.getLongitude());
					// Called when a new location is found.
					getAddress(location.getLatitude(), location.getLongitude());
					disableMyLocation();
				}
			};
		}
		// Both network and GPS providers report to the same listener, at most every 8000 ms or 100
		// m; whichever fixes first wins.
		locationManager.requestLocationUpdates(
				LocationManager.NETWORK_PROVIDER, 8000, 100,
				mLocationListener);
		locationManager.requestLocationUpdates(
				LocationManager.GPS_PROVIDER, 8000, 100, mLocationListener);

		// 18秒，超时
		mHandler.removeMessages(MSG_LOCAT_TIME_OUT);
		// Any pending timeout is removed first, so repeated starts do not fire an older timer
		// before the new 18-second one.
		mHandler.sendEmptyMessageDelayed(MSG_LOCAT_TIME_OUT, 18 * 1000);

		// The result is always false.
		return false;
	}

	/**
	 * Unregisters the listener and clears both references. An exception from removeUpdates is only
	 * printed.
	 */
	private void disableMyLocation() {
		if (mLocationListener != null) {
			try {
				if (locationManager != null && mLocationListener != null)
					locationManager.removeUpdates(mLocationListener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mLocationListener = null;
		locationManager = null;
	}

	/**
	 * Reverse-geocodes on a background thread. It asks for up to 3 addresses, uses the first, and
	 * joins admin area, locality and thoroughfare while skipping null parts.
	 */
	private void getAddress(final double mlat, final double mLon) {
		AsyncTask<Void, Void, String> aTask = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				StringBuilder sb = new StringBuilder();
				try {
					Geocoder mGeocoder = new Geocoder(ContextSaveUtils.getAppContext());
					List<Address> address = mGeocoder.getFromLocation(mlat,
							mLon, 3);
					if (address != null) {
						// An empty address list throws here; the catch then returns an empty
						// description.
						Address addres = address.get(0);
						String addressName = (addres.getAdminArea() == null ? "" : addres.getAdminArea())
								+ (addres.getLocality() == null ? "" : addres.getLocality());
						addres.getFeatureName();
						String roadName = addres.getThoroughfare();
						if (addressName != null)
							sb.append(addressName);
						if (roadName != null)
							sb.append(roadName);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return sb.toString().trim();
			}

			@Override
			protected void onPostExecute(String result) {
				// An empty description is stored and reported, then reported as a location failure
				// as well.
				mLocatedAddressDesc = result;
				mIAgentsControlBack.getCurrentLocationDescDone(result);
				if (null == result || ((null != result && 0 == result.length()))) {
					mIAgentsControlBack.getLocationFail();
				}
				dismissLoadingDialog();
			}

		};
		aTask.execute(null);
	}

	/**
	 * Forward-geocodes the text through GeoCoding on a background thread. It writes the first
	 * result's coordinates into mLocation when one exists, or into mLat/mLon otherwise.
	 */
	private void searchLocation(final String locationName) {
		AsyncTask<Void, Void, Boolean> aTask = new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				Boolean result = false;
				GeoCoding gc = new GeoCoding();
				try {
					List<Address> addressList = gc
							.getFromLocationName(locationName);
					LogUtils.e(tag, "searchLocation():locationName="
							+ locationName);
					if ((addressList != null) && (addressList.size() > 0)) {
						Address a = addressList.get(0);
						final double mCurrentLat = a.getLatitude();
						final double mCurrentLon = a.getLongitude();

						Comparator<Address> comparator = new Comparator<Address>() {
							@Override
							public int compare(Address object1, Address object2) {
								double d1 = StringUtils.distanceBetween(
										object1.getLatitude(),
										object1.getLongitude(), mCurrentLat,
										mCurrentLon);
								double d2 = StringUtils.distanceBetween(
										object2.getLatitude(),
										object2.getLongitude(), mCurrentLat,
										mCurrentLon);

								return Double.compare(d1, d2);
							}
						};
						// a was taken before sorting, so the sort does not change which
						// coordinates are used.
						Collections.sort(addressList, comparator);

						BigDecimal latBD = new BigDecimal(a.getLatitude());
						// ROUND_CEILING rounds toward positive infinity at 6 decimals; for example
						// 31.2345674 becomes 31.234568, then is narrowed to float.
						float lat = latBD.setScale(6, BigDecimal.ROUND_CEILING)
								.floatValue();
						BigDecimal lonBD = new BigDecimal(a.getLongitude());
						float lon = lonBD.setScale(6, BigDecimal.ROUND_CEILING)
								.floatValue();
						if (mLocation != null) {
							mLocation.setLatitude(lat);
							mLocation.setLongitude(lon);
						} else {
							mLat = lat;
							mLon = lon;
						}

						result = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// On success the searched text becomes the stored description, so a later
				// getAgents with the same text skips geocoding. On failure a toast is shown and
				// the dialog is closed.
				if (result) {
					mLocatedAddressDesc = locationName;
					if (mLocation != null) {
						getAgentsTruely(
								String.valueOf(mLocation.getLatitude()),
								String.valueOf(mLocation.getLongitude()),
								mSearchRadius);
					} else {
						getAgentsTruely(String.valueOf(mLat),
								String.valueOf(mLon), mSearchRadius);
					}
				} else {
					DialogUtils.showToastShort(ContextSaveUtils.getAppContext(),
							"搜索地址失败");
					dismissLoadingDialog();
				}
			}

		};
		aTask.execute(null);
	}

	@Override
	protected NetworkManager.OnHttpDownloadListener initActionHelperOnHttpDownloadListener() {
		return this;
	}

	@Override
	protected String initActionHelperActionListKey() {
		return null;
	}
}
