package com.baidu.mobstat;

import android.content.Context;

/**
 * Stand-in for the statistics service's client (an obfuscated class name): it accepts the calls
 * (an event, resume, pause) and sends nothing.
 */
public final class b {
	public static void a(Context context, String eventId, String label) {
	}

	public static void a(Context context) {
	}

	public static void b(Context context) {
	}
}
