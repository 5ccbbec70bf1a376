/*
 * Keeps one process-wide helper that, once started, runs a background thread copying this
 * process's logcat output line by line into a per-day file under the app's files directory.
 * getInstance must come before start. Each instance launches at most one dumper. The dumper runs
 * until logcat's output ends or reading fails, and then destroys the logcat process.
 */
package com.lantefen.iotoksnapp.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 在后台线程把本进程的 logcat 输出写入应用 files 目录下的日志文件
 */
public class LogcatHelper {
    private static final String TAG = "LogcatHelper";
    /**
     * Built from the first Context passed in; later getInstance calls reuse it and ignore their
     * Context.
     */
    private static LogcatHelper INSTANCE = null;
    private final File logDir;
    private LogDumper mLogDumper = null;

    public static synchronized LogcatHelper getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new LogcatHelper(context);
        }
        return INSTANCE;
    }

    private LogcatHelper(Context context) {
        logDir = new File(context.getFilesDir(), "log");
    }

    public synchronized void start() {
        if (mLogDumper == null) {
            // Passing this process's pid to logcat's --pid filter limits the copy to lines logged
            // by this process.
            mLogDumper = new LogDumper(String.valueOf(android.os.Process.myPid()), logDir);
            mLogDumper.start();
        }
    }

    private static class LogDumper extends Thread {
        private final String mPid;
        private final File mDir;

        LogDumper(String pid, File dir) {
            mPid = pid;
            mDir = dir;
        }

        @Override
        public void run() {
            Process logcatProc = null;
            try {
                mDir.mkdirs();
                // The day is fixed when the thread starts, so a dumper still running after the
                // date changes keeps writing to the earlier day's file.
                String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
                logcatProc = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time", "--pid=" + mPid});
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(logcatProc.getInputStream()));
                     FileOutputStream out = new FileOutputStream(new File(mDir, "log-" + day + ".log"), true)) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // getBytes uses the platform default charset, and a newline is added back
                        // because readLine strips it.
                        out.write((line + "\n").getBytes());
                    }
                }
            } catch (IOException e) {
                Log.w(TAG, "logcat unavailable, no log file is written: " + e);
            } finally {
                if (logcatProc != null) {
                    // destroy runs on every exit path, including when exec or reading threw.
                    logcatProc.destroy();
                }
            }
        }
    }
}
