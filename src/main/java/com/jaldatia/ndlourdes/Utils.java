/*
 * Stops GPS_Service when the activity at the top of the most recent task belongs to another
 * package. It does nothing when no task or no top activity is reported.
 */
package com.jaldatia.ndlourdes;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.jaldatia.ndlourdes.services.GPS_Service;

import java.util.List;

public class Utils {

    public static void stopServiceIfAppKilled(Context context) {
        ActivityManager mngr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // getRunningTasks lists tasks most recent first, so only index 0, the foreground task, is
        // inspected below.
        List<ActivityManager.RunningTaskInfo> taskList = mngr.getRunningTasks(10);

        if (taskList.isEmpty()) return;

        ActivityManager.RunningTaskInfo runningTaskInfo = taskList.get(0);
        if (runningTaskInfo.topActivity == null) return;

        // Stop the GPS service when another app is in the foreground
        if (!runningTaskInfo.topActivity.getPackageName().equals(context.getPackageName())) {
            Log.d("Utils", "killAppli");
            context.stopService(new Intent(context, GPS_Service.class));
        }


    }
}
