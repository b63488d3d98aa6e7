package adrt;

import android.content.Context;

/**
 * Stand-in for the log bridge of the IDE the app was written in, which is not available here.
 * Every Activity and Service calls it first; there is no IDE to send the log to, so it does nothing.
 */
public class ADRTLogCatReader {

    public static void onContext(Context context, String debuggerPackageName) {
    }
}
