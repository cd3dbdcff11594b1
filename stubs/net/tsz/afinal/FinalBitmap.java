/*
 * Stand-in for afinal's FinalBitmap (an image loader with a cache). The app only configures it at
 * start and never loads through it (it loads images with AQuery), so the settings are only kept.
 */
package net.tsz.afinal;

import android.content.Context;

public class FinalBitmap {
	private String diskCachePath;
	private int loadThreadSize;
	private int loadfailImage;
	private int loadingImage;
	private int maxHeight;
	private int maxWidth;
	private boolean recycleImmediately;
	private boolean exitTasksEarly;

	public static FinalBitmap create(Context context) {
		return new FinalBitmap();
	}

	public FinalBitmap configDiskCachePath(String path) {
		diskCachePath = path;
		return this;
	}

	public FinalBitmap configBitmapLoadThreadSize(int size) {
		loadThreadSize = size;
		return this;
	}

	public FinalBitmap configLoadfailImage(int resId) {
		loadfailImage = resId;
		return this;
	}

	public FinalBitmap configLoadingImage(int resId) {
		loadingImage = resId;
		return this;
	}

	public FinalBitmap configBitmapMaxHeight(int height) {
		maxHeight = height;
		return this;
	}

	public FinalBitmap configBitmapMaxWidth(int width) {
		maxWidth = width;
		return this;
	}

	public FinalBitmap configRecycleImmediately(boolean recycle) {
		recycleImmediately = recycle;
		return this;
	}

	public void setExitTasksEarly(boolean exitTasksEarly) {
		this.exitTasksEarly = exitTasksEarly;
	}
}
