/*
 * Loads the train rule set in two stages, each downloaded on an AsyncTask. First a small version
 * file is fetched into the cache and parsed into mTemplateAdapter. Its first item's version is
 * compared with the one saved in SharedPreferences. If they match, the listener is told the task
 * is done straight away. Otherwise the rules XML is downloaded, cached and parsed by TFRulesParser
 * into the TFActionAdapter. When no cached rules file exists, parsing reads the bundled rules.xml
 * asset instead. getDataFromService must start the chain, because it sets mSp, the listener and
 * the adapter that the later steps use.
 */
package cn.jalvetix.trainfinder.service;

import cn.jalvetix.common.util.ServerSetting;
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

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;


public abstract class TFRulesServiceFromDropBox<E extends TFActionListItem>
		extends
		BasicUploadService<E, TFActionAdapter> {
	
	private final String tag = "TFRulesServiceFromDropBox";

	/**
	 * This id is returned by getDataFromService and passed back in onHttpDownLoadDone, so the
	 * caller can match the callback to its request.
	 */
	private static final int mGetRulesXMLTaskId = -1898;

	private TFActionAdapter adapter;
	private TFTemplateAdapter mTemplateAdapter;
	private NetworkManager.OnHttpDownloadListener mOnHttpDownloadListener;
	
	private static final String SP_RULES_VERSION = "sp_rules_version";
	private SharedPreferences mSp;
	/**
	 * Set to false when a rules download starts and to true only after the whole body has been
	 * written. getRuleXmlFromLocal uses it to decide whether to save the new version.
	 */
	private volatile boolean mRulesDownloaded;

	/**
	 * Both cache file names contain the app's version code, so each app build keeps its own cached
	 * rules and version file.
	 */
	private static final String NAME_RULE_VERSION = "/cacheruleversionika"+TrainFinderApplication.VERSION_CODE;
	public static final String NAME_RULE_XML = "/cacherulexmlika"+TrainFinderApplication.VERSION_CODE;

	public TFRulesServiceFromDropBox() {
		super();
		dbType = 8;
		mContext = ContextSaveUtils.getAppContext();
	}

	@Override
	public int getDataFromService(TFHttpParams params,
			NetworkManager.OnHttpDownloadListener l, NetworkManager.OnDataParseListener parseListener) {
		
		// The preferences are opened here, before any background step reads or writes the stored
		// version through mSp.
		mSp = ContextSaveUtils.getAppContext().getSharedPreferences(SP_RULES_VERSION, Context.MODE_PRIVATE);
		mOnHttpDownloadListener = l;

		// A new adapter is made on each request. TFRulesParser later fills it and getAdapter
		// returns it.
		adapter = new TFActionAdapter();
		getRuleVersionFromNet();
		return mGetRulesXMLTaskId;
	}

	public TFActionAdapter getAdapter() {
		return adapter;
	}

	@Override
	public int sendData2Server(TFHttpParams params, NetworkManager.OnHttpDownloadListener l) {
		// Uploading is not supported: no data is sent, and 0 is returned.
		return 0;
	}

	private void getRuleXmlFromNet() {
		new AsyncTask<String, String, String>() {

			@Override
			protected String doInBackground(String... arg0) {
				// Each download overwrites the same cache file, which getRuleXmlFromLocal then
				// reads back.
				String catchRuleXmlPath = mContext.getCacheDir().getAbsolutePath()+NAME_RULE_XML;
				InputStream is = null;
				FileOutputStream fos = null;
				mRulesDownloaded = false;
				try {
					String downLoadUrl = "https://dl.dropboxusercontent.com/s/p1httwk13jjpz6h/train_rules_147.xml";
					LogUtils.e(tag, "downLoadNewJar:downLoadUrl="+downLoadUrl);
					URL url = new URL(ServerSetting.url(downLoadUrl));
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					// The 6-second limit applies only to connecting; reads have no timeout set.
					conn.setConnectTimeout(6000);
					conn.connect();

					is = conn.getInputStream();
					File tempFile = new File(catchRuleXmlPath);
					if(!tempFile.exists()){
						tempFile.createNewFile();
					}
					LogUtils.e(tag, "downLoadNewJar:catchRuleXmlPath="+catchRuleXmlPath);
					fos = new FileOutputStream(tempFile);
					byte[] buf = new byte[1024];
					int numread;
					// The body is copied 1024 bytes at a time until read returns -1 at end of
					// stream.
					while ((numread = is.read(buf)) > 0) {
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
					try { if (fos != null) fos.close(); } catch (IOException e) { }
					try { if (is != null) is.close(); } catch (IOException e) { }
				}
				// Parsing runs whether or not the download worked, so after a failure the rules
				// come from the file already cached or from the bundled asset.
				getRuleXmlFromLocal();
				return catchRuleXmlPath;
			}

			@Override
			protected void onPostExecute(String result) {
				
				// This runs on the main thread after parsing, and it always passes the fixed
				// result string.
				mOnHttpDownloadListener.onHttpDownLoadDone(mGetRulesXMLTaskId, "Success");
				
			}
		}.execute();
	}

	private TFActionAdapter getRuleXmlFromLocal() {
		try {
			InputStream inXml = null;
			
			String catchRuleXmlPath = ContextSaveUtils.getAppContext().getCacheDir().getAbsolutePath()+NAME_RULE_XML;
			File fileRule = new File(catchRuleXmlPath);
			if (fileRule.exists() && fileRule.isFile() && fileRule.canRead()) {
				inXml = new FileInputStream(fileRule);
				// The version is saved only after a complete download, using the first template
				// item from the version file. On a later start with the same remote version,
				// getRuleVersionFromNet then skips the download.
				if(mRulesDownloaded && mTemplateAdapter != null && mTemplateAdapter.size()>0){
					if(((TFTemplateItem)mTemplateAdapter.get(0)) != null){
						String version = ((TFTemplateItem)mTemplateAdapter.get(0)).version;
						if(version != null){
							
							SharedPreferences.Editor editor = mSp.edit();
							editor.putString(SP_RULES_VERSION, version);
							editor.commit();
						}
					}
				}
			} else {
				// no downloaded rules yet: fall back to the bundled asset
				inXml = ContextSaveUtils.getAppContext().getResources().getAssets().open("rules.xml");
			}
			
			inXml = LogUtils.xml(inXml);

			// Parse errors are caught below, so the adapter may come back only partly filled.
			Xml.parse(inXml, Xml.Encoding.UTF_8, new TFRulesParser(adapter));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return adapter;
	}
	
	private void getRuleVersionFromNet() {
		new AsyncTask<String, String, String>() {

			@Override
			protected String doInBackground(String... arg0) {
				String catchRuleXmlPath = ContextSaveUtils.getAppContext().getCacheDir().getAbsolutePath()+NAME_RULE_VERSION;
				File tempFile = new File(catchRuleXmlPath);;
				InputStream is = null;
				FileOutputStream fos = null;
				try {
					
					// The old version file is removed first. If the download then fails, no stale
					// file remains, and getRuleVersionFromLocal goes straight to downloading the
					// rules.
					if(tempFile.exists()){
						tempFile.delete();
					}
					String downLoadUrl = "https://dl.dropboxusercontent.com/s/iwulo3taiid00rj/train_rules_version_147.xml";
					LogUtils.e(tag, "getRuleVersionFromNet:downLoadUrl="+downLoadUrl);
					URL url = new URL(ServerSetting.url(downLoadUrl));
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setConnectTimeout(4000);
					conn.connect();

					is = conn.getInputStream();
					tempFile = new File(catchRuleXmlPath);
					if(!tempFile.exists()){
						tempFile.createNewFile();
					}
					LogUtils.e(tag, "getRuleVersionFromNet()="+catchRuleXmlPath);
					fos = new FileOutputStream(tempFile);
					byte[] buf = new byte[1024];
					int numread;
					while ((numread = is.read(buf)) > 0) {
						fos.write(buf, 0, numread);
					}
					fos.close();
					is.close();

				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try { if (fos != null) fos.close(); } catch (IOException e) { }
					try { if (is != null) is.close(); } catch (IOException e) { }
				}
				getRuleVersionFromLocal();
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				// download the rules only when the remote version differs from the stored one
				if(mTemplateAdapter != null && mTemplateAdapter.size()>0){
					TFTemplateItem item  = (TFTemplateItem)mTemplateAdapter.get(0);
					if(item != null && (item.version != null) && 
							item.version.equals(mSp.getString(SP_RULES_VERSION,"0"))){
						mOnHttpDownloadListener.onHttpDownLoadDone(mGetRulesXMLTaskId, "Success");
					}else{
						getRuleXmlFromNet();
					}
				}
			}
		}.execute();
	}
	
	/**
	 * Returns true after the version file is parsed, or after a missing file has started a rules
	 * download. Returns false when parsing failed, and in that case a rules download has also been
	 * started.
	 */
	private boolean getRuleVersionFromLocal() {
		try {
			InputStream inXml = null;

			String catchRuleXmlPath = ContextSaveUtils.getAppContext().getCacheDir().getAbsolutePath()+NAME_RULE_VERSION;
			File fileRule = new File(catchRuleXmlPath);
			if (fileRule.exists() && fileRule.isFile() && fileRule.canRead()) {
				inXml = new FileInputStream(fileRule);
			}else{
				getRuleXmlFromNet();
				return true;
			}

			try {
				inXml = LogUtils.xml(inXml);
				// A fresh adapter is used for each parse, so onPostExecute sees only the version
				// just read.
				mTemplateAdapter = new TFTemplateAdapter();
				Xml.parse(inXml, Xml.Encoding.UTF_8, new TFTemplateParser(mTemplateAdapter));

				return true;
			} catch (IOException e) {
				e.printStackTrace();
				getRuleXmlFromNet();
			} catch (Exception e){
				e.printStackTrace();
				getRuleXmlFromNet();
			}
			return false;

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}

}
