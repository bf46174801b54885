/*
 * Tells whether the code is running in the app's main process by comparing the process name read
 * from /proc with the package name.
 */
package com.melnodex.picturebooks.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class ProcessUtil {

    public static boolean isMainProcess(Context context) {
        String packageName = context.getPackageName();
        // The current process id selects which /proc entry to read.
        int pid = android.os.Process.myPid();
        String processName = readProcessName(pid);
        // An unreadable name gives false, so callers treat failure as not the main process.
        return processName != null && processName.equals(packageName);
    }

    public static String readProcessName(int pid) {
        BufferedReader reader = null;
        try {
            // cmdline holds the command line with NUL separators and no newline, so readLine
            // returns the whole content.
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                // trim removes characters at or below space, which includes the NUL padding after
                // the name.
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            // The reader is closed whether the read succeeded or not.
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }
}
