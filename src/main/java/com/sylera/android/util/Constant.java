package com.sylera.android.util;

import com.sylera.android.entity.UserInfo;

public class Constant {
	/**
	 * The API address. The system property tiku.url replaces it, so a run can point the app at a
	 * server on this machine.
	 */
	public static String URL = System.getProperty("tiku.url",
			"http://tiku.example/api.php?m=server");
	/**
	 * The logged-in user; null when logged out.
	 */
	public static UserInfo userInfo;
}
