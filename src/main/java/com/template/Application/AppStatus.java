/*
 * Checks, off the main thread, whether this app's own process is in the foreground. It stores the
 * opposite as the "restart" boolean in the private "APPSTATUS" preferences, so a later reader
 * finds true when the app was not in front at the time of the check.
 */
package com.template.Application;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.util.List;

public class AppStatus  extends AsyncTask<Void, Void, Void> {

    private boolean foreground = false;
    private Context mContext;

    public AppStatus(Context context) {
        mContext = context;
    }

    @Override
    protected Void doInBackground(Void... args) {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        // Only a process that has foreground importance and whose name equals the package name,
        // ignoring case, sets the flag. Every other process leaves it false, so the flag ends up
        // true only when this app is in front.
        for (RunningAppProcessInfo processInfo : runningProcesses) {
            if (processInfo.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                if (mContext.getPackageName().equalsIgnoreCase(processInfo.processName)) {
                    foreground = true;
                }
            }
        }
        SharedPreferences sharedPref = mContext.getSharedPreferences("APPSTATUS",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("restart", !foreground);
        editor.commit();
        // Clears the flag once the result is written, so the field does not keep a true value
        // after this run.
        foreground = false;
        return null;
    }
}
