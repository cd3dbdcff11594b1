package com.sylera.android.aidl;

/** Player controls of PlayService; times in milliseconds. */
interface playInterface {
	boolean isPlaying();
	void play();
	void pause();
	void seekTo(int msec);
	int getDuration();
	int getCurrentPosition();
}
