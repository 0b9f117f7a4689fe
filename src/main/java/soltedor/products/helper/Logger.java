/*
 * Sends debug-level log messages only when the host application is marked debuggable, checking the
 * flag on every call.
 */
package soltedor.products.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

public class Logger {
    
    private Context   mContext;
    
    public Logger(Context context) {
        mContext = context;
    }
    
    public void log(String tag, String msg) {
        // Builds without the debuggable flag drop every message silently.
        if (0 != (mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
            Log.d(tag, msg);
        }
    }
}
