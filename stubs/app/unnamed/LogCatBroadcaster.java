package unnamed;

import android.content.Context;

/**
 * Stand-in for an IDE's log helper that no registry serves: Main and Translation call
 * start(Context) first in onCreate; here it does nothing.
 */
public class LogCatBroadcaster {
    public static void start(Context context) {
    }
}
