/*
 * Writes plain-text log lines to per-owner daily files on external storage, or under the app's
 * files directory when external storage is not mounted. A caller builds a LogOwner and passes it
 * to registerLogOwner. On the logger executor, registerLogOwner checks free space, then has
 * initLogFile create the directory and today's file and prune old files, and finally records the
 * owner in the shared set. write appends only once an owner is both in that set and has a logFile;
 * otherwise it starts registration again and drops that message. All disk work runs as tasks on
 * the logger executor.
 */
package com.renvenix.baselib.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.renvenix.baselib.battery.api.TCExecutors;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

/**
 * <p>
 * Description:JXLogManager
 * log打印管理
 */
public class JXLogManager {

    private static final String TAG = "JXLogManager";

    private static final String LOG_PREFIX = "jxlog";
    public static final String SUFFIX_LOG = ".log";
    public static final String SUFFIX_TXT = ".txt";

    private static final long MB = 1024 * 1024;

    /**
     * 20M，手机内存或sd卡剩余容量过小时的阈值；
     * 低于该值则不写日志；
     */
    private static final long MIN_FREE_ROM_SIZE = 20 * MB;

    /**
     * Describes one log stream: its directory relative to the storage root, how many files to
     * keep, the file suffix and, after initialization succeeds, the file being written. It does
     * not override equals or hashCode, so the owner set matches owners by instance identity.
     */
    public static class LogOwner {
        public String name;
        public String relativeDirPath;
        public int maxLogDayCount;
        public String fileSuffix;
        public File logFile;


        public LogOwner(String name, String relativeDirPath, int maxLogDayCount) {
            this.maxLogDayCount = 3;
            this.fileSuffix = SUFFIX_LOG;
            this.name = name;
            this.maxLogDayCount = maxLogDayCount;
            this.relativeDirPath = relativeDirPath;
        }

        public void setSuffix(String suffix) {
            this.fileSuffix = suffix;
        }

        /**
         * Rejects an empty name or directory, or a keep count of zero or less; registerLogOwner
         * refuses any owner that fails here.
         */
        public boolean checkParams() {
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(relativeDirPath) || maxLogDayCount <= 0) {
                Log.e(TAG, "bad params for LogOwner");
                return false;
            }
            return true;
        }
    }

    /**
     * Owners whose log file is ready, guarded by synchronizing on the set itself; a new LogOwner
     * built with the same values is a separate entry.
     */
    private static final HashSet<LogOwner> mOwnerList = new HashSet<>();

    /**
     * Application context kept by the last registerLogOwner call that passed validation; write
     * reuses it to retry registration, and while it is still null that retry is rejected at once.
     */
    private static Context mContext;

    private static final SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm:ss");

    private JXLogManager() {
    }


    /**
     * Free bytes on the data partition, computed as available blocks times block size.
     */
    static long getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        Log.d(TAG, "path = " + path.getPath());
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    /**
     * True only after initLogFile has set logFile and the owner has been added to the set.
     */
    static boolean isInitialized(LogOwner owner) {
        synchronized (mOwnerList) {
            return owner != null && owner.logFile != null && mOwnerList.contains(owner);
        }
    }


    /**
     * Validates on the calling thread, then does all filesystem work as a task, so the owner is
     * usable only when that task finishes; repeated registrations are skipped by the isInitialized
     * check inside the task.
     */
    public static void registerLogOwner(Context context, LogOwner owner) {
        if (context == null || owner == null || !owner.checkParams()) {
            Log.e(TAG, "LogOwner参数错误");
            return;
        }
        mContext = context.getApplicationContext();
        // 放到线程里初始化；
        TCExecutors.logger().execute(() -> {
            if (isInitialized(owner)) {
                Log.d(TAG, "owner已经初始化，取消register owner task");
                return;
            }
            try {
                String status = Environment.getExternalStorageState();
                boolean isSDCardExist = status.equals(Environment.MEDIA_MOUNTED);
                if (isSDCardExist) {
                    Log.d(TAG, "SD卡已挂载，并且可以读写");
                } else {
                    Log.e(TAG, "SD卡不存在");
                }


                if (isSDCardExist) {
                    String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                    Log.d(TAG, "SD卡路径为：" + sdPath);

                    StatFs sf = new StatFs(sdPath);

                    int blocks = sf.getAvailableBlocks();
                    int size = sf.getBlockSize();
                    // Widened to long before multiplying, because two int values can overflow an
                    // int on a large card.
                    long freeSize = sf.getAvailableBlocks() * (long) sf.getBlockSize();

                    Log.d(TAG, "SD卡剩余容量（byte）：" + freeSize + "_blocks = " + blocks + "_size=" + size);
                    // Below 20 MB free, the task returns without registering, so every later write
                    // retries registration.
                    if (freeSize < MIN_FREE_ROM_SIZE) {
                        Log.e(TAG, "SD卡剩余容量过小，停止写日志。");
                        return;
                    }

                    if (initLogFile(sdPath, owner)) {
                        synchronized (mOwnerList) {
                            mOwnerList.add(owner);
                        }
                    }
                } else {
                    long phoneSize = getAvailableInternalMemorySize();
                    Log.d(TAG, "手机内存剩余容量为：" + phoneSize);
                    // The internal fallback writes to the app files directory but checks free
                    // space on the data partition.
                    String path = context.getFilesDir().getAbsolutePath();
                    Log.d(TAG, "手机内存日志文件路径：" + path);
                    if (phoneSize < MIN_FREE_ROM_SIZE) {
                        Log.e(TAG, "手机内存剩余容量过小，停止写日志。");
                        return;
                    }
                    if (initLogFile(path, owner)) {
                        synchronized (mOwnerList) {
                            mOwnerList.add(owner);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Builds rootPath/relativeDirPath, makes sure today's file exists there, trims older files and
     * stores the file in owner.logFile; it returns false on any failure, and the owner then stays
     * unregistered.
     */
    static boolean initLogFile(String rootPath, LogOwner owner) {
        try {
            String logDirPath = rootPath + File.separator + owner.relativeDirPath;
            File logDir = new File(logDirPath);
            long startTime = SystemClock.elapsedRealtime();
            // mkdirs is retried with 20 ms pauses until the directory appears or more than 100 ms
            // have passed.
            while (!logDir.exists()) {
                logDir.mkdirs();
                Thread.sleep(20);
                if (SystemClock.elapsedRealtime() - startTime > 100) {
                    // 重试5次还创建不成功则返回false（可能没有权限）
                    break;
                }
            }
            if (!logDir.exists()) {
                Log.d(TAG, "创建文件夹失败！" + logDir.getAbsolutePath());
                return false;
            }
            // 按日期命名日志文件，每天一个
            String fileSuffix = new SimpleDateFormat("yyMMdd").format(new Date(System.currentTimeMillis()));
            // The name is jxlog, then the date as yyMMdd, then the owner's suffix; the date is
            // fixed here, and write keeps appending to this same file.
            File logFile = new File(logDirPath + File.separator + LOG_PREFIX + fileSuffix + owner.fileSuffix);
            if (!logFile.exists()) {
                // A new file gets a start banner line; a file already made earlier the same day is
                // reused unchanged.
                try (FileWriter fileOutputStream = new FileWriter(logFile)) {
                    fileOutputStream.write("========= " + logFile.getName() + " start ========@@\n");
                }
                Thread.sleep(10);
            }
            if (!logFile.exists()) {
                Log.d(TAG, "创建日志文件失败！" + logFile.getAbsolutePath());
                return false;
            } else {
                // Counts every file in the directory whose name starts with jxlog, whatever its
                // suffix.
                File[] logFiles = logDir.listFiles((dir, name) -> name != null && name.startsWith(LOG_PREFIX));
                if (logFiles != null && logFiles.length > owner.maxLogDayCount) {
                    int logFileCount = logFiles.length;

                    // Newest first by modification time.
                    Arrays.sort(logFiles, (a, b) -> a.lastModified() > b.lastModified() ? -1 : 1);
                    // Deletes from the oldest end down to index maxLogDayCount; with 5 files and
                    // maxLogDayCount 3, i runs 4 then 3, leaving the three newest.
                    for (int i = logFileCount - 1; i > owner.maxLogDayCount-1; i--) {
                        File deleteFile = logFiles[i];
                        deleteFile.delete();
                        Log.e(TAG, "delete file " + deleteFile.getName());
                    }
                }

            }
            owner.logFile = logFile;
            Log.d(TAG, owner.name + "日志初始化完成");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns without blocking and appends one line as a task on the logger executor. A null owner
     * or empty message is ignored. For an unregistered owner it calls registerLogOwner with the
     * stored context, and this message is not written.
     */
    public static void write(LogOwner owner, String level, String msg) {
        if (owner == null || TextUtils.isEmpty(msg)) {
            Log.w(TAG, "write log failed for bad params");
            return;
        }
        if (!isInitialized(owner)) {
            Log.w(TAG, "write log failed for not init ,try to init it");
            registerLogOwner(mContext, owner);
            return;
        }
        TCExecutors.logger().execute(() -> {
            // Checked again inside the task because the file may have been removed since
            // registration; if it is gone, the line is dropped.
            if (owner.logFile != null && owner.logFile.exists()) {
                try {
                    // Opens the file in append mode for each line and closes it through
                    // try-with-resources, encoding as UTF-8; each line reads level--HH:mm:ss--msg.
                    try (Writer bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(owner.logFile, true), "UTF-8"))) {
                        bufferedWriter.write(level + "--" + mTimeFormat.format(new Date(System.currentTimeMillis())) + "--" + msg + "\n");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

    }
}
