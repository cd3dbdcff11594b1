/*
 * The prepared flag is the state shared by the player callbacks and the binder: onPrepared sets
 * it, onUnbind clears it, and the binder's duration and position calls check it. Every binder call
 * acts on the one player field. That field holds a working player only between onBind, which
 * creates it, and onUnbind, which releases it. The listeners are attached before prepareAsync so
 * the prepared callback cannot be missed.
 */
package com.sylera.android;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;

import com.androidquery.util.AQUtility;
import com.sylera.android.aidl.playInterface;

import java.io.IOException;

/**
 * Plays the "video" extra (a URL or a local file URI) for the activity bound to it, starting once
 * prepared. Broadcasts the buffering percent and the end of play; releases the player when
 * unbound.
 */
public class PlayService extends Service implements
		MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener {
	private MediaPlayer player;
	private boolean prepared;

	private final playInterface.Stub binder = new playInterface.Stub() {

		@Override
		public boolean isPlaying() {
			return player.isPlaying();
		}

		@Override
		public void play() {
			player.start();
		}

		@Override
		public void pause() {
			player.pause();
		}

		@Override
		public void seekTo(int msec) {
			player.seekTo(msec);
		}

		@Override
		public int getDuration() {
			// Before preparation the player has no media timing to report, so 0 is returned
			// instead of asking it.
			return prepared ? player.getDuration() : 0;
		}

		@Override
		public int getCurrentPosition() {
			return prepared ? player.getCurrentPosition() : 0;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		// A new player is made on each bind; the previous one was released in onUnbind.
		player = new MediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnBufferingUpdateListener(this);
		player.setOnCompletionListener(this);
		try {
			player.setDataSource(this, Uri.parse(intent.getStringExtra("video")));
			player.prepareAsync();
		} catch (IOException e) {
			// An IOException is only logged, so the player never prepares and duration and
			// position keep reading 0.
			AQUtility.debug(e);
		}
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		prepared = false;
		player.release();
		// Returning false means onRebind is not called for later binds.
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		mp.start();
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// Receivers must register for this exact action string; percent is the player's buffered
		// share, from 0 to 100.
		Intent intent = new Intent("com.sylera.android.bufferd.update");
		intent.putExtra("percent", percent);
		sendBroadcast(intent);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		sendBroadcast(new Intent("com.sylera.android.play.complete"));
	}
}
