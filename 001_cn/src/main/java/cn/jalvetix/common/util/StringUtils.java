package cn.jalvetix.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 常用工具：日期文字、缓存路径、输入校验、读流、网络图片。
 * com.jalvetix.util.StringUtils 的空判断也可经此类调用；DateFormatUtil 是它的别名。
 */
public class StringUtils extends com.jalvetix.util.StringUtils {

	/** 已请求过的网络图片地址，避免重复请求 */
	private static final Set<String> netImgRequested = new HashSet<String>();
	private static final Map<String, Bitmap> netImgCache = new HashMap<String, Bitmap>();

	/** yyyy-MM-dd */
	public static String formatDateWithoutTime(Calendar cal) {
		return formatDateWithoutTime(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH));
	}

	/** month 从 0 开始，与 Calendar.MONTH 相同 */
	public static String formatDateWithoutTime(int year, int month, int day) {
		return String.format(Locale.CHINA, "%04d-%02d-%02d", year, month + 1, day);
	}

	/** 应用文件目录，以 / 结尾 */
	public static String getCacheDirString() {
		return AppContext.getContext().getFilesDir().getAbsolutePath() + File.separator;
	}

	/** 地址最后一段（去掉参数） */
	public static String getFileNameFromUrl(String url) {
		String name = url;
		int q = name.indexOf('?');
		if (q >= 0) {
			name = name.substring(0, q);
		}
		return name.substring(name.lastIndexOf('/') + 1);
	}

	/** 地址最后一段，没有该后缀时补上 */
	public static String getFileNameFromUrl(String url, String suffix) {
		String name = getFileNameFromUrl(url);
		return name.endsWith(suffix) ? name : name + suffix;
	}

	public static String getFilePathFromUrl(String url) {
		return getCacheDirString() + getFileNameFromUrl(url);
	}

	public static String join(String separator, List<String> items) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < items.size(); i++) {
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(items.get(i));
		}
		return sb.toString();
	}

	/** 两点间球面距离，单位米 */
	public static double distanceBetween(double lat1, double lon1, double lat2, double lon2) {
		double r = 6371000.0;
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
				* Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * r * Math.asin(Math.sqrt(a));
	}

	/** 规则中 isEncrypt=Y 的参数：UTF-8 字节的 Base64 */
	public static String server_encrypt(String value) {
		if (value == null) {
			return null;
		}
		try {
			return Base64.encodeToString(value.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (IOException e) {
			e.printStackTrace();
			return value;
		}
	}

	/** 以 UTF-8 读出整个流；读失败时返回已读到的部分 */
	public static String streamToString(InputStream in) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			return out.toString("UTF-8");
		} catch (IOException e) {
			return out.toString();
		}
	}

	/** 11 位、1 开头的手机号 */
	public static boolean isValidMobile(String mobile) {
		return mobile != null && mobile.trim().matches("1\\d{10}");
	}

	/** 手机号正确返回 0，否则返回 -1 */
	public static int isMoPhone(String mobile) {
		return isValidMobile(mobile) ? 0 : -1;
	}

	/** 中文、英文字母、空格和间隔点 */
	public static boolean isValidPassengerName(String name) {
		return name != null && name.trim().matches("[\\u4e00-\\u9fa5a-zA-Z·.\\s]+");
	}

	/** 字母开头，6 到 30 位字母、数字或下划线 */
	public static boolean isValidUserName(String userName) {
		return userName != null && userName.matches("[A-Za-z][A-Za-z0-9_]{5,29}");
	}

	public static void clearNetImgRequestHistory() {
		synchronized (netImgCache) {
			netImgRequested.clear();
			netImgCache.clear();
		}
	}

	/**
	 * 显示网络图片。已下载的图片直接显示并返回 true；否则在后台下载一次，下载完通知 adapter 刷新（没有 adapter 时直接显示），返回 false。
	 * fitSize 为 true 且给了宽高时按宽高缩放。
	 */
	public static boolean showNetPicture(final ImageView view, String url, Context context, boolean fitSize,
			final BaseAdapter adapter, final int width, final int height) {
		if (url == null || url.length() == 0) {
			return false;
		}
		synchronized (netImgCache) {
			Bitmap bitmap = netImgCache.get(url);
			if (bitmap != null) {
				view.setImageBitmap(bitmap);
				return true;
			}
			if (netImgRequested.contains(url)) {
				return false;
			}
			netImgRequested.add(url);
		}
		final String imgUrl = url;
		final boolean scale = fitSize && width > 0 && height > 0;
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(ServerSetting.url(imgUrl)).openConnection();
					InputStream in = conn.getInputStream();
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					if (bitmap == null) {
						return;
					}
					if (scale) {
						bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
					}
					synchronized (netImgCache) {
						netImgCache.put(imgUrl, bitmap);
					}
					final Bitmap loaded = bitmap;
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							} else {
								view.setImageBitmap(loaded);
							}
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
		return false;
	}
}
