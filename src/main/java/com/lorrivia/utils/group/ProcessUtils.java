/*
 * Finds the current process's name by matching Process.myPid() against the running app processes
 * that ActivityManager reports.
 */
package com.lorrivia.utils.group;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.lorrivia.utils.Utils;

import java.util.List;

public class ProcessUtils {

    private static ProcessUtils sInstance = new ProcessUtils();
    public static ProcessUtils getInstance() { return sInstance; }

    /**
     * Name of the process this code runs in, or null when the system does not list it.
     */
    public String name() {
        ActivityManager manager = (ActivityManager) Utils.CONTEXT().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        // A null list ends the same way as a list without this pid: the method returns null.
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                // The first entry with this pid is taken.
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

}
