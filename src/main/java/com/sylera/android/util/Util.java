/*
 * Stateless static helpers used across screens. Each method reads only its arguments and, where
 * given, the Context's resources.
 */
package com.sylera.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

public class Util {

	public static void ShowToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static int dp2px(Context context, float dp) {
		// Adding 0.5 before the int cast rounds to nearest: 140dp at density 2.625 is 367.5, which
		// becomes 368.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 秒数转为时间，如 75 得 "01:15"，满一小时得 "01:00:00"
	 */
	public static String secToTime(int seconds) {
		// 3725 splits into 1 hour, 2 minutes and 5 seconds, giving "01:02:05"; 3599 has no hour
		// and gives "59:59".
		int hour = seconds / 3600;
		int minute = seconds % 3600 / 60;
		int second = seconds % 60;
		if (hour > 0) {
			return String.format("%02d:%02d:%02d", hour, minute, second);
		}
		return String.format("%02d:%02d", minute, second);
	}

	/**
	 * 按点分隔的各段数字比较版本号，如 1.10 比 1.9 新；缺的段当作 0，null 当作 0。大于 0 表示 a 更新
	 */
	public static int compareVersion(String a, String b) {
		String[] x = a == null ? new String[0] : a.split("\\.");
		String[] y = b == null ? new String[0] : b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			String p = i < x.length ? x[i] : "0";
			String q = i < y.length ? y[i] : "0";
			// All-digit segments compare as numbers, others as case-blind text. "1.0b" against
			// "1.0A" compares "0b" with "0A" and is positive. An all-digit segment too long for a
			// long throws NumberFormatException.
			int c = p.matches("\\d+") && q.matches("\\d+") ? Long.compare(Long.parseLong(p), Long.parseLong(q))
					: p.compareToIgnoreCase(q);
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	/**
	 * 按2的倍数缩小图片，直到宽高都不超过1000像素
	 */
	public static Bitmap revitionImageSize(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first decode fills only outWidth and outHeight, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int scale = 1;
		// A 3000x2000 image passes scale 1 and 2 and stops at 4, decoding to 750x500. An image
		// already within 1000 on both sides keeps scale 1.
		while (options.outWidth / scale > 1000 || options.outHeight / scale > 1000) {
			scale *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = scale;
		return BitmapFactory.decodeFile(path, options);
	}
}
