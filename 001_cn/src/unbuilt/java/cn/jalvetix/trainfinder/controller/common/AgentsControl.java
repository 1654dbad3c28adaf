/*
 * Finds agency items near the user, starting either from a device location fix or from typed
 * address text. startLocating listens to the network and GPS providers with an 18-second timeout,
 * and reverse-geocodes the first fix into a text address shown on the view. searchNearby reuses
 * that fix when the address is unchanged, or otherwise forward-geocodes the new text. Either way
 * it sends an agency request, and the finished result is converted to kilometres, filtered by
 * radius, sorted by distance and shown. lastLocation, lastAddress, searchRadius and requestId
 * carry state between these steps.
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

import cn.jalvetix.common.util.AppContext;
import cn.jalvetix.common.util.DateFormatUtil;
import cn.jalvetix.common.util.LogUtil;
import cn.jalvetix.common.util.ToastUtil;
import cn.jalvetix.common.util.geo.search.AddressSearch;
import cn.jalvetix.trainfinder.control.page.AgencyListener;
import cn.jalvetix.trainfinder.controller.train.BaseControl;
import cn.jalvetix.trainfinder.model.ControlEvents;
import cn.jalvetix.trainfinder.model.item.AgencyItem;
import cn.jalvetix.trainfinder.model.param.TFAgencyParams;
import cn.jalvetix.trainfinder.model.parser.adapter.AgencyAdapter;
import cn.jalvetix.trainfinder.service.AgencyService;
import cn.jalvetix.trainfinder.service.ServiceLocator;
import cn.jalvetix.trainfinder.ui.core.ControlHost;
import cn.jalvetix.trainfinder.ui.page.AgencyView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AgentsControl extends BaseControl implements AgencyListener, ControlEvents.RequestListener {

	private AgencyService<AgencyItem> agencyService;
	private Location lastLocation;
	private int requestId = -1;
	/**
	 * Radius in the same unit as the raw item distances; showAgents divides it by 1000, so the
	 * default 5000 keeps items within 5.0 km.
	 */
	private String searchRadius = "5000";
	/**
	 * Set false when listening starts and true on the first fix; the timeout handler reads it to
	 * decide whether locating failed.
	 */
	private boolean locationReceived = false;
	/**
	 * Address text that lastLocation matches; searchNearby compares the trimmed input with it to
	 * decide whether to skip geocoding.
	 */
	private String lastAddress = "";
	
	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that builds this
	 * control. Message 1 is the locating timeout armed in enableMyLocation.
	 */
	private Handler timeoutHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// A fix that arrived in time leaves this flag true, so a late timeout message does
				// nothing.
				if (!locationReceived) {
					disableMyLocation();
					view.onLocateFailed(); // 处理超时情况
					dismissLoading();
				}
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Orders items by ascending distanceD in kilometres. Equal distances compare as 0, and
	 * Collections.sort is stable, so tied items keep their received order.
	 */
	final Comparator<AgencyItem> distanceComparator = new Comparator<AgencyItem>() {
		public int compare(AgencyItem object1, AgencyItem object2) {
			return compareDistance(object1, object2);
		}
		public int compareDistance(AgencyItem pTrainCode1, AgencyItem pTrainCode2) {
			if (pTrainCode1.distanceD > pTrainCode2.distanceD) {
				return 1;
			} else if (pTrainCode1.distanceD < pTrainCode2.distanceD) {
				return -1;
			} else {
				return 0;
			}
		}
	};
	
	private AgencyView view;
	
	public AgentsControl(ControlHost controlHost) {
		super();
		view = (AgencyView) controlHost;
	}

	@Override
	protected ControlEvents.RequestListener getCallback() {
		return this;
	}

	@Override
	protected String getPageName() {
		return null;
	}
	
	@Override
	public void startLocating() {
		try {
			showLoading("正在定位");
			enableMyLocation(false);
		} catch (Exception e) {
			e.printStackTrace();
			disableMyLocation();
			view.onLocateFailed();
			dismissLoading();
		}
	}

	@Override
	public void searchNearby(String radius, String address) {
		showLoading("获取代售点信息");
		// Stored before either branch, so the filter in showAgents uses the radius from the most
		// recent search.
		searchRadius = radius;
		// Example: after locating sets lastAddress to the reverse-geocoded text, searching with
		// that same text (spaces trimmed) requests agencies at lastLocation directly. An empty,
		// null or changed address goes to geocodeAddress instead.
		if(address != null && address.trim().length() > 0 && lastAddress != null
			&& lastAddress.equals(address.trim())&& lastLocation != null) {			
			requestAgents(String.valueOf(lastLocation.getLatitude()),
					String.valueOf(lastLocation.getLongitude()), searchRadius);
		} else {
			geocodeAddress(address);
		}
	}
		
	/**
	 * Fetches the service lazily on first use and keeps it. Each request's returned id overwrites
	 * requestId, so only the newest request's completion is shown.
	 */
	private void requestAgents(String latitude, String longitude, String radius) {
		if (agencyService == null) {
			agencyService = (AgencyService<AgencyItem>) ServiceLocator.getInstance().getService(23);
		}
		requestId = agencyService.request(new TFAgencyParams(latitude, longitude, radius), this, null);	
	}
	
	@Override
	public void onRequestDone(int resultCode, String msg) {
		// Completions carrying any other id are ignored.
		if (resultCode == requestId) {
			showAgents();
		}
	}

	private void showAgents() {
		List<AgencyAdapter> list = agencyService.getResults();
		// Only the first adapter in the results is used. An empty results list shows nothing, but
		// loading is still dismissed at the end.
		if (list.size() > 0) {
			AgencyAdapter adapter = list.get(0);
			if (adapter != null && adapter.size() > 0) {
				List<AgencyItem> agencies = adapter.getList();
				
				for (AgencyItem item : agencies) {
					// Items without coordinates skip the conversion but not the radius filter
					// below, so their fate depends on the distanceD they already hold.
					if(item == null || item.lat == null || item.lng == null) {
						continue;
					}
						String strAddress = "";
						double doubleDistance = 0;
						try {
							// distanceS arrives in metres and is rewritten for display: "2345"
							// gives distanceD 2.345 and distanceS "2.3公里". If parsing fails, the
							// item keeps its original text and distanceD.
							doubleDistance = Double.valueOf(item.distanceS)/1000;
							DecimalFormat df = new DecimalFormat("0.0");//格式化小数  
							strAddress = df.format(doubleDistance);
							item.distanceD = doubleDistance;
							item.distanceS = strAddress + "公里";
						} catch (Exception e) {
							e.printStackTrace();
						}
				}
				
				List<AgencyItem> newList = new ArrayList<AgencyItem>();
				try {
					// A non-numeric searchRadius throws here and leaves newList empty, which makes
					// the fallback below show every item.
					double dblRadius = Double.valueOf(searchRadius);
					dblRadius = dblRadius / 1000;
					for (AgencyItem item : agencies) {
						if (item == null) {
							continue;
						}
						if (item.distanceD <= dblRadius) {
							newList.add(item);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// When no item lies within the radius, the full list is shown sorted by distance
				// instead of an empty page.
				if (newList.size() > 0) {
					Collections.sort(newList, distanceComparator);
					view.showAgencies(newList);
				} else {
					Collections.sort(agencies, distanceComparator);
					view.showAgencies(agencies);
				}
			} else {
				// Null tells the view that the first adapter was null or empty.
				view.showAgencies(null);
			}
		}
		dismissLoading();
	}
	
	/**
	 * Both are created on demand in enableMyLocation and nulled in disableMyLocation, so every
	 * locating run registers a fresh listener.
	 */
	private LocationManager locationManager = null;
	private LocationListener locationListener = null;
	/**
	 * Fallback coordinates filled by geocoding when no device fix exists yet.
	 */
	private float lastLatitude = 0f;
	private float lastLongitude = 0f;
	/**
	 * Requests updates from both providers at intervals of at least 8000 ms and 100 m, so
	 * whichever provider fixes first ends the run. pEmulate is only logged, and the method returns
	 * false in every case.
	 */
	private boolean enableMyLocation(boolean pEmulate) {
		LogUtil.debug("AgentsControl", "enableMyLocation():isGetAgency=" + pEmulate);
		locationReceived = false;
		if (locationManager == null) {
			locationManager = (LocationManager) AppContext.get().getSystemService(Context.LOCATION_SERVICE);
		}
	    locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER); // GPS定位
		locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		if (locationListener == null) {
			locationListener = new LocationListener() {
				
				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {
					LogUtil.debug("AgentsControl", "onStatusChanged()" + provider);
				}
				
				@Override
				public void onProviderEnabled(String provider) {
					LogUtil.debug("AgentsControl", "onProviderEnabled()" + provider);
				}
				
				@Override
				public void onProviderDisabled(String provider) {
					LogUtil.debug("AgentsControl", "onProviderDisabled()" + provider);
				}

				public void onLocationChanged(Location pLocation) {
					// Records the fix, resolves it to text on a background task, then stops both
					// providers, so one fix ends the run.
					locationReceived = true;
					lastLocation = pLocation;
					LogUtil.debug("AgentsControl", "lat=" + pLocation.getLatitude()
						+ ", lng=" + pLocation.getLongitude());
					reverseGeocode(pLocation.getLatitude(), pLocation.getLongitude());
					disableMyLocation();
				}
			};
		}
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 8000, 100, locationListener);
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 8000, 100, locationListener);
		// Removing a pending message 1 first keeps an older timeout from failing a repeated run
		// before its own 18 seconds pass.
		timeoutHandler.removeMessages(1);
		timeoutHandler.sendEmptyMessageDelayed(1, 18000);		
		return false;
	}
	
	/**
	 * Swallows removal errors and clears both references, so a second call, or a call after the
	 * timeout, has nothing left to remove.
	 */
	private void disableMyLocation() {
		try {
			if (locationListener != null && locationManager != null && locationListener != null) {
				locationManager.removeUpdates(locationListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		locationListener = null;
		locationManager = null;
	}
	
	private void reverseGeocode(final double latitude, final double longitude) {
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				return lookupAddress(params);
			}

			@Override
			protected void onPostExecute(String result) {
				showAddress(result);
			}
			
			protected String lookupAddress(Void... params) {
				StringBuilder sb = new StringBuilder();
				try {
					Geocoder geocoder = new Geocoder(AppContext.get());
					// Asks for up to 3 addresses but uses only the first. An empty list makes
					// get(0) throw, and the catch turns that into an empty result.
					List<Address> addrList = geocoder.getFromLocation(latitude, longitude, 3);
			        if (null != addrList) {
			        	Address address = addrList.get(0);
			        	// Joins administrative area, locality and then thoroughfare, leaving out
			        	// missing parts; the feature name is read but not appended.
			        	String strCity = (address.getAdminArea() == null ? "" : address.getAdminArea())
			        			 		+ (address.getLocality() == null ? "" : address.getLocality());
			        	String strFeature = address.getFeatureName();
			        	String strStreet = address.getThoroughfare();
			    		if (strCity != null) {
			    			sb.append(strCity);
			    		}
			    		if (strStreet != null) {
			    			sb.append(strStreet);
			    		}
			    		LogUtil.debug("AgentsControl", "getAddress():" + sb.toString());
			        }
				} catch (Exception e) {
					e.printStackTrace();
				}
				return sb.toString().trim();
			}
			
			protected void showAddress(String result) {
				// Stores the resolved text so a following searchNearby with the same text reuses
				// lastLocation. An empty string marks the locate as failed.
				lastAddress = result;
				view.showAddress(result);
				if (result == null || result.length() == 0) {
					view.onLocateFailed();
				}
				dismissLoading();
			}
		}.execute(new Void[]{null, null, null});
	}
	
	/**
	 * Runs AddressSearch off the main thread. On success, applyLocation on the main thread records
	 * locationName and requests agencies; on failure, it shows a toast and dismisses loading.
	 */
	private void geocodeAddress(final String locationName) {
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				return lookupLocation(params);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				applyLocation(result);
			}
			
			protected Boolean lookupLocation(Void... params) {
				AddressSearch addressSearch = new AddressSearch();
				try {
					List<Address> addressList = addressSearch.search(locationName);
					LogUtil.debug("AgentsControl", "searchLocation():locationName=" + locationName);
					if (addressList != null) {
						LogUtil.debug("AgentsControl", "addressList.size()=" + addressList.size());
					}
				    if (null != addressList && addressList.size() > 0) {
				    	Address address = addressList.get(0);
				    	final double latitude = address.getLatitude();
				    	final double longitude = address.getLongitude();
				    	// Sorts the results by distance from the first one, which stays first at
				    	// distance zero. The sorted order only feeds the debug log below.
				    	Collections.sort(addressList, new Comparator<Address>() {
							@Override
							public int compare(Address object1, Address object2) {
								return compareAddress(object1, object2);
							}
							
							public int compareAddress(Address ad1, Address ad2) {
								return Double.compare(
										DateFormatUtil.getDistance(ad1.getLatitude(),ad1.getLongitude(), latitude, longitude),
										DateFormatUtil.getDistance(ad2.getLatitude(),ad2.getLongitude(), latitude, longitude)
								);
							}
						});
				    	for (Address aTemp : addressList) {
					    	LogUtil.debug("AgentsControl", "aTemp.getLatitude()=" + aTemp.getLatitude());
					    	LogUtil.debug("AgentsControl", "aTemp.getLongitude()=" + aTemp.getLongitude());
				    	}
				    	BigDecimal b1 = new BigDecimal(address.getLatitude());   
						BigDecimal b2 = new BigDecimal(address.getLongitude());  
						
					    // Rounding mode 2 is ROUND_CEILING, which rounds toward positive infinity
					    // at 6 decimals, so 39.1234561 becomes 39.123457. floatValue then keeps
					    // only about 7 significant digits.
					    float lat = b1.setScale(6, 2).floatValue(); //保留6位小数
					    float lon = b2.setScale(6, 2).floatValue();
					    				    	
				    	LogUtil.debug("AgentsControl", "lat=" + lat +",lon=" + lon);

				    	// An existing device fix is overwritten in place, so later shortcuts in
				    	// searchNearby use the geocoded point rather than the fix.
				    	if (lastLocation != null) {
				    		lastLocation.setLatitude(lat);
				    		lastLocation.setLongitude(lon);
				    	} else {
				    		lastLatitude = lat;
				    		lastLongitude = lon;   
				    	}
				        return true;
				    } else {
				    	return false;
				    }
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}
			
			protected void applyLocation(Boolean success) {
				if (success) {
					// Recorded only after geocoding succeeds, so a failed search keeps the
					// previous address and coordinates for the next comparison.
					lastAddress = locationName;
					if(lastLocation != null) {
						requestAgents(String.valueOf(lastLocation.getLatitude()),
								String.valueOf(lastLocation.getLongitude()), searchRadius);
					} else {
						requestAgents(String.valueOf(lastLatitude),
								String.valueOf(lastLongitude), searchRadius);
					}
				} else {
					ToastUtil.show(AppContext.get(), "搜索地址失败");
					dismissLoading();
				}
			}
		}.execute(new Void[]{null, null, null});
	}
}
