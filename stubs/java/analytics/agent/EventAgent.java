package analytics.agent;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the analytics service's event agent: it accepts the calls and sends nothing.
 */
public final class EventAgent {
	public static void onEvent(String eventId, Map attributes) {
	}

	public static void onEvent(String eventId) {
	}

	public static void startSession(Context context, String appKey) {
	}

	public static void endSession(Context context) {
	}
}
