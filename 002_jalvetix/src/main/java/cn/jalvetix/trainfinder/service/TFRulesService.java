/*
 * Downloads a rules document through NetworkManager and parses it in two stages once the stream
 * reaches onDataParse. The stream is first read as a template list, then the template string of
 * the first entry is parsed as rules into the action adapter that getAdapter returns. When that
 * gives at least one rule, the template text is cached to a file and its version is kept in
 * SharedPreferences. getDataFromService must run first so its task id is known, and setContext
 * must be called before any parse that reaches the cache step.
 */
package cn.jalvetix.trainfinder.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Xml;

import cn.jalvetix.trainfinder.model.NetworkManager;
import cn.jalvetix.trainfinder.model.item.TFTemplateItem;
import cn.jalvetix.trainfinder.model.param.TFHttpParams;
import cn.jalvetix.trainfinder.model.parser.TFRulesParser;
import cn.jalvetix.trainfinder.model.parser.TFTemplateParser;
import cn.jalvetix.trainfinder.model.parser.adapter.TFActionAdapter;
import cn.jalvetix.trainfinder.model.parser.adapter.TFTemplateAdapter;
import cn.jalvetix.trainfinder.rules.TFActionListItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

public abstract class TFRulesService<E extends TFActionListItem>
	extends BasicUploadService<E, TFActionAdapter>{
	private final String tag = "TFRulesService";
	private Context mContext;
	private TFActionAdapter adapter;
	private TFTemplateAdapter mTemplateAdapter;
	/**
	 * Stays -1 until getDataFromService records the id, and onDataParse returns null for any other
	 * task id.
	 */
	private int mGetRulesXMLTaskId = -1;

	private static final String SP_RULES_VERSION = "sp_rules_version";

	public TFRulesService(){
		super();
		dbType = 8;
		adapter = new TFActionAdapter();
		mTemplateAdapter = new TFTemplateAdapter();
	}
	
	@Override
	public int getDataFromService(TFHttpParams params, NetworkManager.OnHttpDownloadListener httpDataLoadListener, NetworkManager.OnDataParseListener dataParseListener) {
		mGetRulesXMLTaskId = NetworkManager.instance().getXML(NetworkManager.getTask(params, httpDataLoadListener, this));
		return mGetRulesXMLTaskId;
	}
	
	@Override
	public void setContext(Context context) {
		this.mContext = context;
	}
	
	public TFActionAdapter getAdapter() {
		return adapter;
	}

	@Override
	public int sendData2Server(TFHttpParams params, NetworkManager.OnHttpDownloadListener httpDataLoadListener) {
		return 0;
	}

	@Override
	public String onDataParse(int taskId, InputStream in) {
		// Becomes "Success" whenever both parses finish without an IOException or SAXException,
		// even if no template or rule was found, and stays null on a parse error.
		String result = null;
		if (taskId == mGetRulesXMLTaskId) {
			try {
				Xml.parse(in, Xml.Encoding.UTF_8, new TFTemplateParser(mTemplateAdapter));
				if (mTemplateAdapter != null && mTemplateAdapter.size() > 0) {
					TFTemplateItem item = mTemplateAdapter.get(0);
					// An entry that lacks template text or a version is skipped, so nothing is
					// parsed or cached for it.
					if (item != null && item.template != null && item.version != null) {
						Xml.parse(item.template, new TFRulesParser(adapter));
						if (adapter != null && adapter.size() > 0) {
							saveCacheRule(item.template, item.version);
						}
					}
				}
				result = "Success";
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * Rewrites the cache only when the stored version differs. A stored "3" and a new "3" leave
	 * everything as it is, while a stored null or "3" and a new "4" store "4" and replace the
	 * file.
	 */
	private void saveCacheRule(String template, String version) {
		try {
			SharedPreferences sp = mContext.getSharedPreferences(SP_RULES_VERSION, Context.MODE_PRIVATE);
			String currentVer = sp.getString(SP_RULES_VERSION, null);
			if (currentVer == null || !currentVer.equals(version)) {
				SharedPreferences.Editor ed = sp.edit();
				ed.putString(SP_RULES_VERSION, version);
				ed.commit();

				// The same fixed name inside the cache directory is used each time, so every save
				// replaces the previous template.
				String catchRuleXmlPath = mContext.getCacheDir().getAbsolutePath() + "/cacheruleika";
				File fileRule = new File(catchRuleXmlPath);

				if (fileRule.exists()) {
					fileRule.delete();
					fileRule.createNewFile();
				}else {
					fileRule.createNewFile();
				}
				FileOutputStream fileSaveStream = new FileOutputStream(fileRule);
				fileSaveStream.write(template.getBytes());
				fileSaveStream.flush();
				fileSaveStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
