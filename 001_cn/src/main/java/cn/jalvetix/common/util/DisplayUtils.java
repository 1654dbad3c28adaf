package cn.jalvetix.common.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jalvetix.trainfinder.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

public class DisplayUtils {

	private static ProgressBar mProgress;
	private static ProgressBar mProgressLarge;
	private static TextView mProgressText;
	private static int progress = 0;
	private static Dialog mProgressDialog;

	private static String apkFile;
	private static String apkUrl;
	private static Context mActivityContext;
	private static boolean isCancelUpdate = false;  
	
	public static int dp2pix(Context context, float dp) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return (int) (dm.density * dp);
	}
	
	public static ProgressDialog showLoadingDialog(Context context)
	{
		ProgressDialog loading = ProgressDialog.show(context, "", context.getString(R.string.trainfinder2_tips_loading));
		loading.setCancelable(true);
    	loading.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
			}
		});
    	loading.show();
    	return loading;
	}
	
	public static void setListViewHeightBasedOnChildren(ListView listView, int adjustment) {    
        Adapter listAdapter = listView.getAdapter();     
        if (listAdapter == null) {    
            // pre-condition    
            return;    
        }    
        
        int totalHeight = 0;    
        for (int i = 0; i < listAdapter.getCount(); i++) {    
            View listItem = listAdapter.getView(i, null, listView);
            if(listItem != null)
            {
            	listItem.measure(0, 0);    
            	totalHeight += listItem.getMeasuredHeight(); 
        	}   
        }    
        
        ViewGroup.LayoutParams params = listView.getLayoutParams();    
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1))+adjustment;    
        listView.setLayoutParams(params);    
    }

	public static int getDownloadProgress()
	{
		return progress;
	}
	
	public static void updateApp(String url, Context context) {
		apkUrl = url;
		mActivityContext = context;
		isCancelUpdate = false;
		LayoutInflater inflater = (LayoutInflater) mActivityContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.tf_download_apk_progress_item,
				null);
		mProgress = (ProgressBar) layout.findViewById(R.id.progressBar_download);
		mProgressLarge = (ProgressBar) layout.findViewById(R.id.progressBar_large);
		mProgress.setProgress(0);
		mProgressText = (TextView) layout
				.findViewById(R.id.textView_download_percent);

		mProgressText.setText("0%");
		mProgressDialog = new AlertDialog.Builder(context)
				.setTitle(R.string.trainfinder2_title_is_downloading)
				.setView(layout)
				.setPositiveButton(R.string.trainfinder2_title_behind_download,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						})
				.setNegativeButton(R.string.trainfinder2_title_cancel_download,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								isCancelUpdate = true;
							}
						}).create();

		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
		DisplayUtils.downloadStart();
	}
	
	private static void downloadStart() {

		Thread downloadThread = new Thread(mDownApkRunnable);
		downloadThread.start();
		progress = 0;
	}
	
	private static Runnable mDownApkRunnable = new Runnable() {
		public void run() {
			try {
				URL url = new URL(apkUrl);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				
				//cmwap/cmnet
				boolean bHttpProxy = isConnectionWithCmwap(getActiveNetworkInfo(mActivityContext));
				if(bHttpProxy) {
					Properties props = System.getProperties();
					props.setProperty("proxySet", "true");
					props.setProperty("http.proxyHost", "10.0.0.172");
					props.setProperty("http.proxyPort", "80");
				}
				conn.connect();
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				FileOutputStream fos = null;
				try {

				File file = new File(mActivityContext.getFilesDir().getAbsolutePath());
				if (!file.exists()) {
					file.mkdir();
				}
				apkFile = mActivityContext.getFilesDir().getAbsolutePath()+"/temp_ika.apk";
				fos = mActivityContext.openFileOutput("temp_ika.apk", Context.MODE_WORLD_READABLE);
				int count = 0;
				byte buf[] = new byte[1024];
				int numread;
				do {						
					numread = is.read(buf);
					count += numread;
					progress = (int) (((float) count / length) * 100);
					// 更新进度
					updateHandler.sendEmptyMessage(1);
					if (numread <= 0) {	
						// 下载完成通知安装
						break;
					}
					fos.write(buf, 0, numread);
				} while (!isCancelUpdate);// 点击取消就停止下载.

				} finally {
					if (fos != null) {
						fos.close();
					}
					is.close();
					conn.disconnect();
				}
				
				updateHandler.sendEmptyMessage(2);

			} catch (MalformedURLException e) {
				e.printStackTrace();
				updateHandler.sendEmptyMessage(3);
			} catch (IOException e) {
				e.printStackTrace();
				updateHandler.sendEmptyMessage(3);
			}

		}
	};
	
	static Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				//progress在publish时进行异常处理，当其值大于100时显示动转圈
				if(progress > 100 || progress < 0)
				{
					mProgressText.setVisibility(View.GONE);
					mProgress.setVisibility(View.GONE);
					mProgressLarge.setVisibility(View.VISIBLE);
					
				}
				else
				{
					mProgressText.setVisibility(View.VISIBLE);
					mProgress.setVisibility(View.VISIBLE);
					mProgressLarge.setVisibility(View.GONE);
					
					mProgress.setProgress(progress);
					mProgressText.setText(progress + "%");
				}
				break;
			case 2:
				progress = 0;
				if(!isCancelUpdate)
				{
					installApk();
					mProgressDialog.dismiss();
				}
				else{
					mProgressDialog.dismiss();
				}
				break;
			case 3:
				progress = 0;
				mProgressDialog.dismiss();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	private static void installApk() {
		File apkfile = new File(apkFile);
		if (!apkfile.exists()||mActivityContext==null) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkfile),
				"application/vnd.android.package-archive");
		mActivityContext.startActivity(i);
	}
	
	private static NetworkInfo getActiveNetworkInfo(Context mCx) {
    	ConnectivityManager conManager = (ConnectivityManager) mCx.getSystemService(Context.CONNECTIVITY_SERVICE);  
    	return conManager.getActiveNetworkInfo();  
    }
	
	private static boolean isConnectionWithCmwap(NetworkInfo activeNetworkInfo) {
		return ((activeNetworkInfo != null)
	            && (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE))
	            && ("cmwap".equalsIgnoreCase(activeNetworkInfo.getExtraInfo())
	                    || "3gwap".equalsIgnoreCase(activeNetworkInfo.getExtraInfo()));
	}
	
	public static void closeSoftKeyboard(Context context, View v)
	{
		InputMethodManager imm = (InputMethodManager)context.getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	 /**
     * print screen parameters: <br>
     * <ul>
     * <li>widthPixels
     * <li>heightPixels
     * <li>density
     * <li>scaledDensity
     * <li>densityDpi
     * <li>xdpi
     * <li>ydpi
     * </ul>
     * 
     * @param cx
     *            the context
     * @return parameters info
     */
    public static String getDisplayMetrics(Context cx)
    {
        String str = "";
        DisplayMetrics dm = new DisplayMetrics();
        dm = cx.getApplicationContext().getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;// 当然，这里可以换算成dp；
        int screenHeight = dm.heightPixels;
        str += "he absolute width of the display in pixels: " + String.valueOf(screenWidth)
                + "\n";
        str += "The absolute height of the display in pixels: " + String.valueOf(screenHeight)
                + "\n";
        str += "The logical density of the display: " + String.valueOf(dm.density) + "\n";
        str += "A scaling factor for fonts displayed on the display: "
                + String.valueOf(dm.scaledDensity) + "\n";
        str += "The screen density expressed as dots-per-inch: " + String.valueOf(dm.densityDpi)
                + "\n";
        str += "The exact physical pixels per inch of the screen in the X dimension: "
                + String.valueOf(dm.xdpi) + "\n";
        str += "The exact physical pixels per inch of the screen in the Y dimension: "
                + String.valueOf(dm.ydpi) + "\n";
        return str;
    }
}
