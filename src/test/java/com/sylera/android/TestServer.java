package com.sylera.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sylera.android.util.Constant;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import server.TikuServer;

/**
 * The API stand-in on a free port of 127.0.0.1, started once, with the app pointed at it.
 */
final class TestServer {
	private static TikuServer server;

	static TikuServer start() {
		if (server == null) {
			try {
				server = TikuServer.start(0);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		Constant.URL = server.url();
		return server;
	}

	/** Runs the main looper until the condition holds: AQuery answers from its own threads. */
	static void await(BooleanSupplier condition) {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new AssertionError("timed out waiting");
	}
}
