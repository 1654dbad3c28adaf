/*
 * Downloads a file into the cache directory in a background task, then reads it in a second
 * background task. The read step either parses the file with the given SAX parser or passes an
 * open stream to a callback. The callback sits in the static mDropBoxFileBack. Each download's
 * onPostExecute resets that field to its own callback just before the read step copies it, so the
 * result reaches the right caller. A callback runs only when a readable file exists and, for
 * parsing, when parsing succeeds. A separate public getFileFromLocal reads an already cached file
 * without downloading.
 */
package cn.jalvetix.commen.utils;

import cn.jalvetix.common.util.ServerSetting;
import android.os.AsyncTask;
import android.util.Xml;

import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.trainfinder.model.parser.DefaultBasicParser;
import cn.jalvetix.trainfinder.model.parser.adapter.DefaultBasicAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class RequestDropBoxFilesUtils<E extends DefaultBasicAdapter> {
	
	//获取Dropbox上文件的工具类
	
	
	
	private static final String tag = "RequestDropBoxFilesUtils";

	/**
	 * One slot for every caller. It is set at the start of getFileFromNet and again just before
	 * the read step copies it.
	 */
	private static DropBoxFileBack mDropBoxFileBack;
	
 
	//如果parser参数不为空的话，获取到文件后就会使用到这个parser解析到bean中
	//否则直接反回文件的输入流
	public static void getFileFromNet(final String urlString,final String saveFileName,final DropBoxFileBack dropBoxFileBack,final DefaultBasicParser parser) {
		mDropBoxFileBack = dropBoxFileBack;
		new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {
				// The cache directory string and saveFileName are joined with no separator added.
				String catchRuleXmlPath = new StringBuilder(String.valueOf(StringUtils.getCacheDirString())).append(saveFileName).toString();
				File fileRule = new File(catchRuleXmlPath);
				// The old copy is deleted first, so a failed download leaves no file and the read
				// step makes no callback.
				if (fileRule.exists()) {
					fileRule.delete();
				}
				
				
				
				HttpURLConnection conn = null;
				InputStream is = null;
				FileOutputStream fos = null;
				try {
					LogUtils.e(tag, "getFileFromNet():urlString="+urlString);
					URL url = new URL(ServerSetting.url(urlString));
					conn = (HttpURLConnection) url
							.openConnection();
					// Only connecting is limited, to 8 seconds. No read timeout is set, so a
					// stalled read can block this task.
					conn.setConnectTimeout(8000);
					conn.connect();
					is = conn.getInputStream();
					
					
					
					File file = new File(catchRuleXmlPath);
					if (!file.exists()) {
						file.createNewFile();
					}
					LogUtils.e(tag, "getFileFromNet():catchRuleXmlPath="+catchRuleXmlPath);
					fos = new FileOutputStream(file);
					//从InputStream中读取字节，并通过FileOutputStream把字节写入文件中
					byte[] buf = new byte[4096];
					int numread;
					// read returns -1 at the end of the stream, which ends the copy.
					while ((numread = is.read(buf)) > 0) {
						fos.write(buf, 0, numread);
					}
					fos.close();
					is.close();
					return catchRuleXmlPath;
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
					// A partly written file is removed, so later reads cannot see a truncated
					// copy.
					fileRule.delete();
				} finally {
					try { if (fos != null) fos.close(); } catch (Exception e) { }
					try { if (is != null) is.close(); } catch (Exception e) { }
					if (conn != null) conn.disconnect();
				}
				// The failure path returns the same path. The read step then finds no file and
				// skips the callback.
				return catchRuleXmlPath;
			}

			@Override
			protected void onPostExecute(String result) {
				// Restores this call's callback on the main thread, because another getFileFromNet
				// may have replaced the static slot during the download.
				mDropBoxFileBack = dropBoxFileBack;
				if (parser!=null) {
					getFileFromLocalAndParse(result, parser);
				} else {
					getFileFromLocal(result);
				}
			}

		}.execute((String[]) null);
	}
	private static void getFileFromLocal(final String catchFilePath) {
		// The callback is copied on the main thread before the task starts, so a later change to
		// the static slot does not affect this read.
		final DropBoxFileBack back = mDropBoxFileBack;
		
		new AsyncTask<String, String, InputStream>() {
			@Override
			protected InputStream doInBackground(String... params) {
				InputStream stream = null;
				
				try {
					File fileRule = new File(catchFilePath);
					// A missing, non-file or unreadable path gives null, and then no callback is
					// made.
					if (fileRule.exists() && fileRule.isFile() && fileRule.canRead()) {
						 stream = new FileInputStream(fileRule);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				return stream;
			}

			@Override
			protected void onPostExecute(InputStream result) {
				if (result != null) {
					try {
						// The stream is passed over while still open. Nothing here closes it, so
						// the callback owns it.
						back.getNetFileDone(result);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}.execute((String[]) null);
	}
	/**
	 * Reads an existing cached file and passes the open stream to back. Nothing is downloaded, and
	 * nothing is called if the file cannot be read.
	 */
	public static void getFileFromLocal(final String catchFilePath, final DropBoxOnlyCacheFileBack back) {
		new AsyncTask<String, String, InputStream>() {
			@Override
			protected InputStream doInBackground(String... params) {
				InputStream stream = null;
				try {
					File fileRule = new File(catchFilePath);
					if (fileRule.exists() && fileRule.isFile() && fileRule.canRead()) {
						stream = new FileInputStream(fileRule);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return stream;
			}
			
			@Override
			protected void onPostExecute(InputStream result) {
				if (result != null) {
					try {
						back.getCacheFileDone(result);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} 
			}
		}.execute((String[]) null);
	}
	public interface DropBoxOnlyCacheFileBack{
		public void getCacheFileDone(InputStream is);
	}
	
	
	
	/**
	 * Parsing fills whatever target the given parser writes into. The callback takes no arguments,
	 * so the caller reads results from its own parser.
	 */
	private static void getFileFromLocalAndParse(final String catchFilePath,final DefaultBasicParser parser) {
		final DropBoxFileBack back = mDropBoxFileBack;
		
		new AsyncTask<String, String, Boolean>() {
			@Override
			protected Boolean doInBackground(String... params) {
				Boolean b = false;
				
				try {
					File fileRule = new File(catchFilePath);
					if (fileRule.exists() && fileRule.isFile() && fileRule.canRead()) {
						InputStream is = new FileInputStream(fileRule);
						try {
							Xml.parse(is, Xml.Encoding.UTF_8, parser);
							b = true;
						} finally {
							// The stream is closed even when Xml.parse throws.
							is.close();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				return b;
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				try {
					// false when the file is missing or parsing threw, so the callback is skipped.
					if (result) {
						back.getNetFileAndParseDone();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute((String[]) null);
	}
	
	
//=======================数据回调========================
	
	public interface DropBoxFileBack{
		/**
		 * Called when no parser was given; getNetFileAndParseDone is called after a successful
		 * parse.
		 */
		public void getNetFileDone(InputStream is);
		public void getNetFileAndParseDone();
	}
}
