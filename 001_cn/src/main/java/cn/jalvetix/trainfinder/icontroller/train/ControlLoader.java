/*
 * Turns a numeric page id into a controller object loaded at run time from a jar bundled in the
 * app's assets. getController maps the id to a fully qualified class name, getControlInstance
 * builds that class through its IControlBack constructor, and getClassFromJar copies the jar from
 * assets into the files directory when the stored core version calls for it, then loads the class
 * through one DexClassLoader. That loader and the Context are static, so every ControlLoader
 * instance shares them, and the loader is built from whatever Context and jar path are current at
 * the first load. Failures along this path yield null rather than an exception.
 */
package cn.jalvetix.trainfinder.icontroller.train;

import android.content.Context;
import android.content.SharedPreferences;

import cn.jalvetix.common.util.ContextSaveUtils;
import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.trainfinder.icontrollerback.train.IControlBack;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;

public class ControlLoader {
	private static final String tag = "ControlLoader";
	/**
	 * Only assigned in getClassLoader, on the first load; after that every instance reuses this
	 * one loader for all classes.
	 */
	private static DexClassLoader mClassLoader = null;
	/**
	 * Static, so each constructor call replaces the Context for all instances; getClassFromJar and
	 * getClassLoader both read it.
	 */
	private static Context mContext;
	private SharedPreferences mSP;
	/**
	 * Used as the name of the preferences file the constructor opens.
	 */
	private static final String SP_CURRENT_JAR_NAME = "sp_current_jar_name";
	private static final String SP_JAR_1 = "sp_jar_1";
	private static final String SP_JAR_2 = "sp_jar_2";
	
	/**
	 * Names passed to DexClassLoader.loadClass; each class must implement IControl and have a
	 * public constructor taking one IControlBack, or getController returns null for its page.
	 */
	private interface IControlLoaderClasseName {
		//the names is the class name in ika_core.jar
    	String LOGIN = "cn.jalvetix.trainfinder.controller.train.LoginControl";
    	String MAIN = "cn.jalvetix.trainfinder.controller.train.SearchMainControl";
    	String ORDER_STATUS_IKA = "cn.jalvetix.trainfinder.controller.train.OrderListIkaControl";

    	String TICKET_LIST = "cn.jalvetix.trainfinder.controller.train.TicketListControl";
    	String TICKET_DETAIL = "cn.jalvetix.trainfinder.controller.train.TicketDetailControl";
    	String SUBMIT_SUCCESS = "cn.jalvetix.trainfinder.controller.train.SubmitSuccessControl";
    	
    	String PAY_BANK_LIST = "cn.jalvetix.trainfinder.controller.train.PayBankListControl";
    	String PAY_IKA_BANK = "cn.jalvetix.trainfinder.controller.train.PayIkaBankControl";
    	String PAY_CMB_BANK = "cn.jalvetix.trainfinder.controller.train.PayCMBBankControl";
    	String PAY_SPD_BANK = "cn.jalvetix.trainfinder.controller.train.PaySPDBankControl";
    	String PAY_COMM_BANK = "cn.jalvetix.trainfinder.controller.train.PayCOMMBankControl";
    	String PAY_CCB_BANK = "cn.jalvetix.trainfinder.controller.train.PayCCBBankControl";

    	String ORDER_LIST_UNCOMPLETE = "cn.jalvetix.trainfinder.controller.train.OrderListUncompleteControl";
    	String ORDER_LIST_COMPLETED = "cn.jalvetix.trainfinder.controller.train.OrderListCompletedControl";
    	
    	String STATION_LIST = "cn.jalvetix.trainfinder.controller.train.StationListControl";
    	String SPLASH = "cn.jalvetix.trainfinder.controller.train.SplashControl";
    	String STOP_LIST = "cn.jalvetix.trainfinder.controller.train.StopListControl";
    	
    	String REFUND_CONFIRM = "cn.jalvetix.trainfinder.controller.train.RefundConfirmControl";
    	String RESIGN_MULTI_PASSENGER = "cn.jalvetix.trainfinder.controller.train.ResignMultiPassengersControl";
    	String RESIGN_CONFIRM = "cn.jalvetix.trainfinder.controller.train.ResignConfirmControl";
    	String RESIGN_SUCCESS = "cn.jalvetix.trainfinder.controller.train.ResignSubmitSuccessControl";
    	String RESIGN_TICKET_DETAIL = "cn.jalvetix.trainfinder.controller.train.ResignTicketDetailControl";
    	String REGISTER = "cn.jalvetix.trainfinder.controller.train.RegisterControl";
    	String PAY_WEB_BANK = "cn.jalvetix.trainfinder.controller.train.PayWebBankControl";
    	
    	String COMMON_SUGGESTION = "cn.jalvetix.trainfinder.controller.common.SuggestionControl";
    	String COMMON_ADV = "cn.jalvetix.trainfinder.controller.common.AdvIkaControl";
    	String COMMON_AGENCY = "cn.jalvetix.trainfinder.controller.common.AgentsControl";
    	String COMMON_AVL = "cn.jalvetix.trainfinder.controller.common.AvlControl";
    	String COMMON_NOTICE = "cn.jalvetix.trainfinder.controller.common.TicketLeftControl";
    	String COMMON_MORE_APP = "cn.jalvetix.trainfinder.controller.common.MoreAppControl";
    	String COMMON_COMMON_QUESTION = "cn.jalvetix.trainfinder.controller.common.CommonQuestionControl";
    	String COMMON_JUDGE_RULE_IN_RAM = "cn.jalvetix.trainfinder.controller.common.JudgeRuleInRAMControl";
    	
    	String INIT = "cn.jalvetix.trainfinder.controller.train.InitControl";
	}
	
	//page ids accepted by getController
	public interface IControlLoaderPageName {
    	/**
    	 * getController matches these by value, so each must stay distinct; the values are not
    	 * contiguous (gaps such as 10 to 15 and 26 to 31), so check for clashes before adding one.
    	 */
    	int LOGIN = 1;
    	int MAIN = 2;
    	int TICKET_LIST = 3;
    	int TICKET_DETAIL = 4;
    	int SUBMIT_SUCCESS = 5;
    	int PAY_BANK_LIST = 6;
    	int PAY_CMB_BANK = 7;
    	int PAY_CCB_BANK = 8;
    	int PAY_IKA_BANK = 9;
    	int PAY_SPD_BANK = 49;
    	int PAY_COMM_BANK = 50;
    	int ORDER_LIST_UNCOMPLETE = 16;
    	int ORDER_LIST_COMPLETED = 17;
    	int STATION_LIST = 18;
    	int SPLASH = 19;
    	int STOP_LIST = 24;
    	int REFUND_CONFIRM = 25;
    	int RESIGN_MULTI_PASSENGER = 48;
    	int RESIGN_CONFIRM = 32;
    	int RESIGN_SUCCESS = 33;
    	int RESIGN_TICKET_DETAIL = 34;
    	int REGISTER = 35;
    	int PAY_WEB_BANK = 37;
    	int ORDER_STATUS_IKA = 36;
    	
    	int COMMON_SUGGESTION = 39;
    	int COMMON_AGENCY = 38;
    	int COMMON_ADV = 20;
    	int COMMON_AVL = 21;
    	int COMMON_NOTICE = 22;
    	int COMMON_MORE_APP = 23;
    	int COMMON_COMMON_QUESTION = 40;
    	
    	int COMMON_JUDGE_RULE_IN_RAM = 41;

    	int INIT = 257;
	}

	/**
	 * Returns a new ControlLoader on every call; only the static loader and Context are shared
	 * between them.
	 */
	public static ControlLoader getInstance(Context c) {
		return new ControlLoader(c);
	}
	/**
	 * Must run before any load, because getClassFromJar and getClassLoader dereference mContext; a
	 * null Context fails here at getSharedPreferences with a NullPointerException.
	 */
	public ControlLoader(Context c) {
		mContext = c;
		mSP = mContext.getSharedPreferences(
				SP_CURRENT_JAR_NAME, Context.MODE_PRIVATE);
	}
	
	/**
	 * Linear if-chain from page id to class name; every id in IControlLoaderPageName has a branch.
	 * Example: targetViewId 2 (MAIN) loads SearchMainControl and constructs it with viewBack. Any
	 * other id, such as 10, returns null, and so does any load or construction failure, so callers
	 * must check for null.
	 */
	public IControl getController(int targetViewId, IControlBack viewBack) {
		IControl control = null;
		if (IControlLoaderPageName.LOGIN == targetViewId) {
			control = getControlInstance(viewBack, IControlLoaderClasseName.LOGIN);
			
		} else if (IControlLoaderPageName.MAIN == targetViewId) {
			control = getControlInstance(viewBack, IControlLoaderClasseName.MAIN);
			
		} else if (IControlLoaderPageName.TICKET_LIST == targetViewId) {
			control = getControlInstance(viewBack, IControlLoaderClasseName.TICKET_LIST);
			
		} else if (IControlLoaderPageName.TICKET_DETAIL == targetViewId) {
			control = getControlInstance(viewBack, IControlLoaderClasseName.TICKET_DETAIL);
			
		} else if (IControlLoaderPageName.SUBMIT_SUCCESS == targetViewId) {
			control = getControlInstance(viewBack, IControlLoaderClasseName.SUBMIT_SUCCESS);
			
		} else if (IControlLoaderPageName.PAY_BANK_LIST == targetViewId) {
			control = getControlInstance(viewBack, IControlLoaderClasseName.PAY_BANK_LIST);
			
		} else if (IControlLoaderPageName.PAY_CMB_BANK == targetViewId) {
			control = getControlInstance(viewBack, IControlLoaderClasseName.PAY_CMB_BANK);
			
		} else if (IControlLoaderPageName.PAY_SPD_BANK == targetViewId) {
			control = getControlInstance(viewBack, IControlLoaderClasseName.PAY_SPD_BANK);
			
		} else if (IControlLoaderPageName.PAY_COMM_BANK == targetViewId) {
			control = getControlInstance(viewBack, IControlLoaderClasseName.PAY_COMM_BANK);
			
		} else if (IControlLoaderPageName.PAY_CCB_BANK == targetViewId) {
			control = getControlInstance(viewBack, IControlLoaderClasseName.PAY_CCB_BANK);
			
		} else if (IControlLoaderPageName.ORDER_LIST_UNCOMPLETE == targetViewId) {
			control = getControlInstance(viewBack, IControlLoaderClasseName.ORDER_LIST_UNCOMPLETE);
			
		} else if (IControlLoaderPageName.ORDER_LIST_COMPLETED == targetViewId) {
			control = getControlInstance(viewBack, IControlLoaderClasseName.ORDER_LIST_COMPLETED);
			
		} else if (IControlLoaderPageName.STATION_LIST == targetViewId) {
			control = getControlInstance(viewBack, IControlLoaderClasseName.STATION_LIST);
			
		} else if (IControlLoaderPageName.SPLASH == targetViewId) {
			control = getControlInstance(viewBack, IControlLoaderClasseName.SPLASH);
			
		} else if (IControlLoaderPageName.INIT == targetViewId) {
			control = getControlInstance(viewBack, IControlLoaderClasseName.INIT);
			
		} else if (IControlLoaderPageName.COMMON_ADV == targetViewId) {
			control = getControlInstance(viewBack, IControlLoaderClasseName.COMMON_ADV);
			
		} else if (IControlLoaderPageName.COMMON_AVL == targetViewId) {
			control = getControlInstance(viewBack, IControlLoaderClasseName.COMMON_AVL);
			
		} else if (IControlLoaderPageName.COMMON_NOTICE == targetViewId) {
			control = getControlInstance(viewBack, IControlLoaderClasseName.COMMON_NOTICE);
			
		} else if (IControlLoaderPageName.COMMON_MORE_APP == targetViewId) {
			control = getControlInstance(viewBack, IControlLoaderClasseName.COMMON_MORE_APP);
			
		} else if (IControlLoaderPageName.STOP_LIST == targetViewId) {
			control = getControlInstance(viewBack, IControlLoaderClasseName.STOP_LIST);
			
		} else if (IControlLoaderPageName.REFUND_CONFIRM == targetViewId) {
			control = getControlInstance(viewBack, IControlLoaderClasseName.REFUND_CONFIRM);
			
		} else if (IControlLoaderPageName.RESIGN_CONFIRM == targetViewId) {
			control = getControlInstance(viewBack, IControlLoaderClasseName.RESIGN_CONFIRM);
			
		} else if (IControlLoaderPageName.RESIGN_SUCCESS == targetViewId) {
			control = getControlInstance(viewBack, IControlLoaderClasseName.RESIGN_SUCCESS);
			
		} else if (IControlLoaderPageName.RESIGN_TICKET_DETAIL == targetViewId) {
			control = getControlInstance(viewBack, IControlLoaderClasseName.RESIGN_TICKET_DETAIL);
			
		} else if (IControlLoaderPageName.REGISTER == targetViewId) {
			control = getControlInstance(viewBack, IControlLoaderClasseName.REGISTER);
			
		} else if (IControlLoaderPageName.PAY_IKA_BANK == targetViewId) {
			control = getControlInstance(viewBack, IControlLoaderClasseName.PAY_IKA_BANK);
			
		} else if (IControlLoaderPageName.PAY_WEB_BANK == targetViewId) {
			control = getControlInstance(viewBack, IControlLoaderClasseName.PAY_WEB_BANK);
			
		} else if (IControlLoaderPageName.ORDER_STATUS_IKA == targetViewId) {
			control = getControlInstance(viewBack, IControlLoaderClasseName.ORDER_STATUS_IKA);
			
		} else if (IControlLoaderPageName.COMMON_AGENCY == targetViewId) {
			control = getControlInstance(viewBack, IControlLoaderClasseName.COMMON_AGENCY);
			
		} else if (IControlLoaderPageName.COMMON_SUGGESTION == targetViewId) {
			control = getControlInstance(viewBack, IControlLoaderClasseName.COMMON_SUGGESTION);
			
		} else if (IControlLoaderPageName.COMMON_COMMON_QUESTION == targetViewId) {
			control = getControlInstance(viewBack, IControlLoaderClasseName.COMMON_COMMON_QUESTION);
			
		} else if (IControlLoaderPageName.COMMON_JUDGE_RULE_IN_RAM == targetViewId) {
			control = getControlInstance(viewBack, IControlLoaderClasseName.COMMON_JUDGE_RULE_IN_RAM);
			
		} else if (IControlLoaderPageName.RESIGN_MULTI_PASSENGER == targetViewId) {
			control = getControlInstance(viewBack, IControlLoaderClasseName.RESIGN_MULTI_PASSENGER);
			
		} else {
			control = null;
		}
		return control;
	}
	
	/**
	 * Looks up the public constructor with exactly one IControlBack parameter and passes viewBack
	 * to it. A missing class, no such constructor, a constructor that throws, or a class that is
	 * not an IControl all reach the catch, which prints the stack trace and returns null.
	 */
	private IControl getControlInstance(IControlBack viewBack,
			String controlCalssName) {
		try {
			Class libProviderClazz = getClassFromJar(controlCalssName);
			if (libProviderClazz != null) {
				Constructor cons = libProviderClazz.getConstructor(new Class[] { 
						IControlBack.class });
				IControl control = (IControl) cons.newInstance(viewBack);
				
				return control;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Also reached when getClassFromJar returned null.
		return null;
	}
	/**
	 * Same null-on-failure handling, but for a public no-argument constructor, so no IControlBack
	 * is handed in.
	 */
	private IControl getControlInstance(String controlCalssName) {
		try {
			Class libProviderClazz = getClassFromJar(controlCalssName);
			if (libProviderClazz != null) {
				IControl control = (IControl) libProviderClazz.newInstance();
				
				return control;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	

	/**
	 * Despite the parameter name, takes a fully qualified class name. Makes sure the bundled jar
	 * is in the files directory, then loads the class through the shared loader; any exception,
	 * including ClassNotFoundException when the name is in neither the jar nor the parent loader,
	 * gives null.
	 */
	private Class getClassFromJar(String packageName) {
		try {
			// One constant names both the asset and the copied file.
			final String ASSETS_NAME = "ika_core_147.jar";
			
			String assetPath = mContext.getFilesDir().getAbsolutePath() + File.separator + ASSETS_NAME;
			LogUtils.e(tag, "assetPath1="+assetPath);
			
			// Despite its name, this File is the copied jar itself; the optimized dex output goes
			// to the "dex" directory chosen in getClassLoader.
			File optimizedDexOutputPath = new File(assetPath);
			LogUtils.e(tag, "1 isFile="+optimizedDexOutputPath.isFile()
					+", exists="+optimizedDexOutputPath.exists());
			// copy the bundled jar when it is missing or no core version >= 1 has been stored
			if (!optimizedDexOutputPath.exists() || 
					(!ContextSaveUtils.isContainsKeyInSharePre("sp_train_core_version_147", 
							"sp_train_core_version_147") ||
						(ContextSaveUtils.isContainsKeyInSharePre("sp_train_core_version_147", 
								"sp_train_core_version_147") && 
						1 > (ContextSaveUtils.getSharePreInt("sp_train_core_version_147", 
								"sp_train_core_version_147"))))){
				// The condition above reduces to: file missing, key absent, or the stored int
				// below 1. Example: file present with stored value 0 gives a copy, stored value 1
				// skips it. This file never writes that key, so while it stays below 1 the jar is
				// copied again on every call.
				optimizedDexOutputPath.delete();
				// delete's false result on a missing file is ignored; an empty file then exists
				// before the copy starts.
				optimizedDexOutputPath.createNewFile();
				
				// Opened before the try, so if this throws the inner finally is skipped and the
				// outer catch returns null; read or write errors inside also end there.
				FileOutputStream os = new FileOutputStream(assetPath);
				InputStream jar = null;
				try {
					// Copies in 4096-byte chunks and writes only the len bytes each read returned;
					// e.g. a 10000-byte asset read in full chunks writes 4096, 4096, then 1808.
					byte[] data = new byte[4096];
					jar = mContext.getAssets().open(ASSETS_NAME);
					int len;
					while ((len = jar.read(data)) != -1) {
						os.write(data, 0, len);
					}
					os.flush();
				} finally {
					// Nested finally closes the output first and still closes the asset stream if
					// that close throws.
					try {
						os.close();
					} finally {
						if (jar != null) {
							jar.close();
						}
					}
				}
				
				LogUtils.e(tag, "pull jar from asset to data:assets v=1");
			}
			LogUtils.e(tag, "2 isFile="+optimizedDexOutputPath.isFile()
					+", exists="+optimizedDexOutputPath.exists());
			// Only the path from the first call matters, because the loader is cached.
			DexClassLoader cl = getClassLoader(optimizedDexOutputPath.getAbsolutePath());
			Class interfaceClass = cl.loadClass(packageName);
			
			return interfaceClass;
			
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return null;
	}

	/**
	 * Builds the DexClassLoader once, from the jar path, an optimized-output directory from getDir
	 * (mode 0, private), no native library path, and the app's class loader as parent; later calls
	 * return the cached loader and ignore jarFilePath. Parent-first delegation lets loaded classes
	 * resolve IControl and IControlBack to the app's own types, which the cast and getConstructor
	 * lookup depend on.
	 */
	private static DexClassLoader getClassLoader(String jarFilePath) {
	
		if (null == mClassLoader) {
			mClassLoader = new DexClassLoader(jarFilePath,
					mContext.getDir("dex", 0).getAbsolutePath(), null,
					mContext.getClassLoader());
			
		}
		
		return mClassLoader;
	}
}
