/*
 * Keeps the rule list current using two documents downloaded from fixed HTTPS addresses into the
 * cache directory: a small version document and the full rules XML. getDataFromService starts a
 * background task that fetches the version document and parses it into mTemplateAdapter. On the UI
 * thread, the first template's version is then compared with the version saved in
 * SharedPreferences. If they match, the cached rules are parsed and the listener is told;
 * otherwise the rules XML is downloaded, parsed on the worker thread, and the listener is told
 * afterward. Cache names carry the app's VERSION_CODE, so each build keeps its own files. The
 * adapters, mSp and mRulesDownloaded are shared between those threads.
 */
package cn.jalvetix.trainfinder.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Xml;

import cn.jalvetix.common.util.ContextSaveUtils;
import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.trainfinder.TrainFinderApplication;
import cn.jalvetix.trainfinder.model.NetworkManager;
import cn.jalvetix.trainfinder.model.item.TFTemplateItem;
import cn.jalvetix.trainfinder.model.param.TFHttpParams;
import cn.jalvetix.trainfinder.model.parser.TFRulesParser;
import cn.jalvetix.trainfinder.model.parser.TFTemplateParser;
import cn.jalvetix.trainfinder.model.parser.adapter.TFActionAdapter;
import cn.jalvetix.trainfinder.model.parser.adapter.TFTemplateAdapter;
import cn.jalvetix.trainfinder.rules.TFActionListItem;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * rules存在dropbox中
 * */
public abstract class TFRulesServiceFromDropBox<E extends TFActionListItem> extends BasicUploadService<E, TFActionAdapter> {
	private final String tag = "TFRulesServiceFromDropBox";
	private TFActionAdapter adapter;
	private NetworkManager.OnHttpDownloadListener mOnHttpDownloadListener;
	/**
	 * A fixed id, not one issued by NetworkManager, returned to the caller and passed back in
	 * onHttpDownLoadDone so the listener can match the callback.
	 */
	private static final int mGetRulesXMLTaskId = -1898;
	private TFTemplateAdapter mTemplateAdapter;
	public static final String NAME_RULE_XML = "/cacherulexmlika" + TrainFinderApplication.VERSION_CODE;
	private static final String NAME_RULE_VERSION = "/cacheruleversionika" + TrainFinderApplication.VERSION_CODE;
	private SharedPreferences mSp;
	/**
	 * Written on the download thread and read during local parsing, which can run on either
	 * thread.
	 */
	private volatile boolean mRulesDownloaded;
	private static final String SP_RULES_VERSION = "sp_rules_version";

	public TFRulesServiceFromDropBox() {
		super();
		dbType = 8;
		// Taken from the application context, so the background tasks can use the cache directory
		// without a setContext call.
		mContext = ContextSaveUtils.getAppContext();
	}
	
	@Override
	public int getDataFromService(TFHttpParams params, 
			NetworkManager.OnHttpDownloadListener httpDataLoadListener, 
			NetworkManager.OnDataParseListener dataParseListener) {
		// mSp is first set here, so version lookups and saves work only after getDataFromService
		// has run.
		mSp = ContextSaveUtils.getAppContext().getSharedPreferences(SP_RULES_VERSION, Context.MODE_PRIVATE);
		mOnHttpDownloadListener = httpDataLoadListener;
		// A fresh adapter per request keeps rules from an earlier request out of this result;
		// getAdapter returns null before the first request.
		adapter = new TFActionAdapter();
		getRuleVersionFromNet();
		return mGetRulesXMLTaskId;
	}
	
	public TFActionAdapter getAdapter() {
		return adapter;
	}

	@Override
	public int sendData2Server(TFHttpParams params, NetworkManager.OnHttpDownloadListener httpDataLoadListener) {
		return 0;
	}
	
	private void getRuleXmlFromNet() {
		new AsyncTask<String, String, String>(){
			String catchRuleXmlPath = null;
			@Override
			protected String doInBackground(String... params) {
				catchRuleXmlPath = mContext.getCacheDir().getAbsolutePath() + NAME_RULE_XML;
				HttpsURLConnection conn = null;
				InputStream is = null;
				FileOutputStream fos = null;
				// Cleared first, so a rules file left by an earlier run is not taken as a fresh
				// download when the version is recorded.
				mRulesDownloaded = false;
				try {
					String downLoadUrl = "https://dl.dropboxusercontent.com/s/4jcc2rdrzn4t3yv/train_rules_145.xml";
					LogUtils.e(tag, "downLoadNewJar:downLoadUrl="+downLoadUrl);
					URL url = new URL(downLoadUrl); 
					conn=(HttpsURLConnection)url.openConnection();
					// Only a connect timeout is set here.
					conn.setConnectTimeout(6*1000);
					conn.connect();
					is = conn.getInputStream();
					File file = new File(catchRuleXmlPath);
					if (!file.exists()) {
						file.createNewFile();
					}
					LogUtils.e(tag, "downLoadNewJar:catchRuleXmlPath="+catchRuleXmlPath);
					fos = new FileOutputStream(file);
					byte[] buf=new byte[1024];
					int numread ;
					// read returns -1 at end of stream, which ends the copy; a full buffer gives
					// at most 1024 bytes per write.
					while( (numread=is.read(buf))>0)
					{
						fos.write(buf, 0, numread);
					}
					fos.close();
					is.close();
					mRulesDownloaded = true;
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					closeQuietly(fos);
					closeQuietly(is);
					if (conn != null) {
						conn.disconnect();
					}
				}
				// A failure after the output file was opened deletes the partly written file, so
				// local parsing falls back to the bundled asset. A failure before that point, such
				// as a refused connection, keeps any earlier cached file.
				if (!mRulesDownloaded && fos != null) {
					new File(catchRuleXmlPath).delete();
				}
				getRuleXmlFromLocal();
				return catchRuleXmlPath;
			}
			
			@Override
			protected void onPostExecute(String result) {
				// Reports "Success" whether or not the download worked; the outcome shows only in
				// what the adapter holds.
				mOnHttpDownloadListener.onHttpDownLoadDone(mGetRulesXMLTaskId, "Success");
			}
			
		}.execute((String []) null);
		
	}
	
	private TFActionAdapter getRuleXmlFromLocal(){
		FileInputStream fileInputStream = null;
		try {
	    	
	    	String catchRuleXmlPath = ContextSaveUtils.getAppContext().getCacheDir().getAbsolutePath() + NAME_RULE_XML;
	    	File fileRule = new File(catchRuleXmlPath);
	    	InputStream intentInputStream = null;
	    	if (fileRule.exists() && fileRule.isFile() && fileRule.canRead()) {
				fileInputStream = new FileInputStream(fileRule);
				intentInputStream = fileInputStream;
				// The downloaded version is recorded only when this run's download succeeded and a
				// template entry was parsed. That makes the next request's comparison match and
				// skip the download.
				if (mRulesDownloaded && mTemplateAdapter != null && mTemplateAdapter.size() > 0) {
					TFTemplateItem item = mTemplateAdapter.get(0);
					if (item != null) {
						String version = item.version;
						if (version != null) {
							SharedPreferences.Editor ed = mSp.edit();
							ed.putString(SP_RULES_VERSION, version);
							ed.commit();
						}
					}
				}
			}else {
		    	// Without a readable cached file, the rules come from the bundled rules.xml asset
		    	// instead.
		    	intentInputStream = ContextSaveUtils.getAppContext().getResources().getAssets().open("rules.xml");
			}
	    	intentInputStream = LogUtils.xml(intentInputStream);
			Xml.parse(intentInputStream, Xml.Encoding.UTF_8, new TFRulesParser(adapter));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(fileInputStream);
		}
		return adapter;
	}
	
	private void getRuleVersionFromNet() {
		new AsyncTask<String, String, String>(){
			String catchRuleXmlPath = null;
			@Override
			protected String doInBackground(String... params) {
				catchRuleXmlPath = ContextSaveUtils.getAppContext().getCacheDir().getAbsolutePath()
						+ NAME_RULE_VERSION;
				// Deleting the old version file first means a failed download leaves no file, and
				// getRuleVersionFromLocal then goes straight to downloading the rules.
				File fileRule = new File(catchRuleXmlPath);
		    	if (fileRule.exists()) {
		    		fileRule.delete();
				}
				HttpURLConnection conn = null;
				InputStream is = null;
				FileOutputStream fos = null;
				try {
					String downLoadUrl = "https://dl.dropboxusercontent.com/s/4nb64qetr55wx9u/train_rules_version_145.xml";
					LogUtils.e(tag, "getRuleVersionFromNet:downLoadUrl="+downLoadUrl);
					URL url = new URL(downLoadUrl); 
					conn=(HttpURLConnection)url.openConnection();
					conn.setConnectTimeout(4*1000);
					conn.connect();
					is = conn.getInputStream();
					File file = new File(catchRuleXmlPath);
					if (!file.exists()) {
						file.createNewFile();
					}
					LogUtils.e(tag, "getRuleVersionFromNet()="+catchRuleXmlPath);
					fos = new FileOutputStream(file);
					byte[] buf=new byte[1024];
					int numread ;
					while( (numread=is.read(buf))>0)
					{
						fos.write(buf, 0, numread);
					}
					fos.close();
					is.close();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					closeQuietly(fos);
					closeQuietly(is);
					if (conn != null) {
						conn.disconnect();
					}
				}
				getRuleVersionFromLocal();
				return null;
			}
			
			@Override
			protected void onPostExecute(String result) {
				//进行版本比较，版本号相同直接手机请求用最新版本号的模板，不同则重新到网上获取rule.xml
				
				if (mTemplateAdapter != null && mTemplateAdapter.size() > 0) {
					TFTemplateItem item = mTemplateAdapter.get(0);
					// With no saved version, the default "0" is compared. A downloaded "0" matches
					// and reuses local rules, while "5" against a saved "4" starts a new download.
					if (item != null && item.version != null && item.version.equals(mSp.getString(SP_RULES_VERSION, "0"))) {
						getRuleXmlFromLocal();
						mOnHttpDownloadListener.onHttpDownLoadDone(mGetRulesXMLTaskId, "Success");
					}else {
						getRuleXmlFromNet();
					}
				}
			}
		}.execute((String []) null);
	}
	
	/**
	 * Returns true when the version file is missing or parses cleanly, and false when parsing
	 * throws. Each of those paths except a clean non-empty parse starts a rules download.
	 */
	private boolean getRuleVersionFromLocal() {
		try {
	    	String catchRuleXmlPath = ContextSaveUtils.getAppContext().getCacheDir().getAbsolutePath()
	    			+ NAME_RULE_VERSION;
	    	File fileRule = new File(catchRuleXmlPath);
	    	InputStream intentInputStream = null;
	    	FileInputStream fileInputStream = null;
	    	if (fileRule.exists() && fileRule.isFile() && fileRule.canRead()) {
				fileInputStream = new FileInputStream(fileRule);
				intentInputStream = fileInputStream;
			}else {
				getRuleXmlFromNet();
				return true;
			}
	    	try {
	    		intentInputStream = LogUtils.xml(intentInputStream);
	    		// A new adapter on each read replaces the template list that onPostExecute
	    		// inspects.
	    		mTemplateAdapter = new TFTemplateAdapter();
	    		Xml.parse(intentInputStream, Xml.Encoding.UTF_8, new TFTemplateParser(mTemplateAdapter));
	    		if (mTemplateAdapter.size() == 0) {
	    			getRuleXmlFromNet();
	    		}
	    		return true;
			} catch (IOException e) {
				e.printStackTrace();
				getRuleXmlFromNet();
			}catch (Exception e) {
				e.printStackTrace();
				getRuleXmlFromNet();
			} finally {
				closeQuietly(fileInputStream);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Accepts null for streams never opened, and prints any IOException from close instead of
	 * throwing it.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
