package cn.jalvetix.common.util;

import android.content.Context;
import android.os.Environment;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Constructor;

public class LoadClassUtils {
		
	private Context mContext;
	
	public static LoadClassUtils getInstance(Context context) {
		
		return new LoadClassUtils(context);
	}
	
	
	public LoadClassUtils(Context context) {
		mContext = context;
	}

	/**
	 * loading class and return Constructor
	 * @param className
	 * @param parameterTypes
	 * @return Constructor
	 */
	public Constructor<?> loadClassConstructor(String className, Class... parameterTypes) {
		
		File file = null;
		Constructor cons = null;
		
		String assetPath = Environment.getExternalStorageDirectory().toString() + File.separator+"dev_work"+File.separator+"test.jar";
		file = new File(assetPath);
		DexClassLoader loader = new DexClassLoader(file.getAbsolutePath(), Environment.getExternalStorageDirectory().toString(), null, mContext.getClassLoader());
		try {
			Class localClazz = loader.loadClass(className);
			Constructor constructor = localClazz.getConstructor(parameterTypes);
			
			if(constructor != null)
			{
				cons = constructor;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		
		return cons;
	}
}
