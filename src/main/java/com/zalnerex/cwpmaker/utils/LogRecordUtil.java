/*
 * Buffers log text in memory and appends it to a log file under the app's folder on the SD card
 * root, with all buffer and file work on one worker thread. recordMethod formats the thread name,
 * a timestamp, the arguments and some caller frames, then hands the text to recordLog, which
 * queues it. The buffer reaches disk once it passes its threshold or when forceWriteLogContent
 * runs. writeData reopens the file through init when the file reaches the size limit.
 */
package com.zalnerex.cwpmaker.utils;

import com.xh.common.base.MakerApplication;
import com.xh.common.util.other.FileUtils;
import com.xh.common.util.time.TimeUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LogRecordUtil {
    /**
     * Lazily created singleton; get is synchronized, so concurrent first calls build only one
     * instance.
     */
    private static LogRecordUtil logRecordUtil;

    /**
     * This is the only thread that touches logContent and writes to the stream, so the
     * unsynchronized StringBuilder is never shared between threads.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();

    private FileOutputStream fileOutputStream;

    private StringBuilder logContent = new StringBuilder();
    /**
     * Threshold in characters; the buffer is flushed once its length exceeds 10000.
     */
    private static final int LOG_BUFFER_SIZE = 10000;
    private static final String LOG_FILE = "xh_player_log_info";
    private static final int MAX_FILE_SIZE = 1024*1024;

    private LogRecordUtil() {
        init();
    }

    public static synchronized LogRecordUtil get() {
        if (logRecordUtil == null) {
            logRecordUtil = new LogRecordUtil();
        }
        return logRecordUtil;
    }

    public void recordMethod(Object... o) {
        StringBuilder sb = new StringBuilder();
        sb.setLength(0);
        StackTraceElement[] stackTraceElement= Thread.currentThread().getStackTrace();
        sb.append("##");
        sb.append(Thread.currentThread().getName());
        sb.append("##");
        sb.append(TimeUtil.getYear2SecondMsFromDate(new Date()));
        // A " params:" prefix is added, then each argument followed by a comma. For example,
        // recordMethod(5, "a") adds " params:5,a,", and a null array adds nothing.
        for (int i = 0; o != null && i < o.length; i++) {
            if (i == 0) {
                sb.append(" params:");
            }
            sb.append(o[i]);
            sb.append(",");
        }
        sb.append("\n");
        // Only frames 3 to 5 are printed, at most three, each as simple class name plus method
        // name. lastIndexOf gives -1 for a class without a package, and +1 turns that into 0,
        // which keeps the full name.
        for (int i = 0; i < stackTraceElement.length; i++) {
            if (i <= 2) {
                continue;
            } else if (i >= 6) {
                break;
            }
            sb.append(stackTraceElement[i].getClassName().substring(stackTraceElement[i].getClassName().lastIndexOf(".") + 1));
            sb.append(".");
            sb.append(stackTraceElement[i].getMethodName());
            sb.append("\n");
        }
        sb.append("\n");
        recordLog(sb.toString());
    }

    /**
     * 初始化
     */
    private synchronized void init() {
        // Runs from the constructor and again from writeData; synchronized keeps those calls from
        // overlapping.
        String logFile = FileUtils.getSDCardRoot() + MakerApplication.getAppContext().getPackageName() + File.separator + LOG_FILE;
        File file = new File(logFile);
        try {
            if (file.exists()) {
                InputStream inputStream = new FileInputStream(file);
                // For a freshly opened file stream, available gives the file length, so a file
                // over 1 MiB (1048576 bytes) is deleted and recreated empty below.
                if (inputStream.available() > MAX_FILE_SIZE) {
                    FileUtils.deleteFile(logFile);
                }
                inputStream.close();
            }
            if (!file.exists()) {
                File dir = new File(file.getParent());
                if (!dir.exists()) {
                    if (!dir.mkdirs()) {
                        return;
                    }
                }
                if (!file.createNewFile()) {
                    return;
                }
            }
            fileOutputStream = new FileOutputStream(file, true);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void recordLog( final String log ) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // Short logs stay in memory until the total passes 10000 characters or
                // forceWriteLogContent runs.
                logContent.append(log);
                if (logContent.length() > LOG_BUFFER_SIZE) {
                    writeData();
                }
            }
        });
    }

    private void writeData() {
        if (fileOutputStream != null) {
            try {
                // An open file already at 1 MiB is closed and reopened through init, which deletes
                // it when it is over the limit.
                if (fileOutputStream.getChannel().size() >= MAX_FILE_SIZE) {
                    fileOutputStream.close();
                    init();
                }
                fileOutputStream.write(logContent.toString().getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The buffer is cleared even when the write threw, so that text is dropped rather than
            // retried.
            logContent.setLength(0);
        }
    }

    public void forceWriteLogContent() {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // Skips an empty buffer; otherwise it writes whatever is buffered, regardless of
                // the threshold.
                if(logContent.length()==0) {
                    return;
                }
                writeData();
            }
        });
    }
    /**
     * 获取异常的原始字符串信息
     */
    private static String getStackTrace(Throwable throwable){
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw, true);
        throwable.printStackTrace(pw);
        pw.flush();
        sw.flush();
        return sw.toString();
    }

    /**
     * Returns frames 3 to 7 of the current stack as up to five "Class.method" lines, followed by a
     * blank line.
     */
    public static String getStack() {
        StackTraceElement[] stackTraceElement= Thread.currentThread().getStackTrace();

        StringBuilder sb= new StringBuilder();
        for (int i = 0; i < stackTraceElement.length; i++) {
            if (i <= 2) {
                continue;
            } else if (i >= 8) {
                break;
            }
            sb.append(stackTraceElement[i].getClassName().substring(stackTraceElement[i].getClassName().lastIndexOf(".") + 1));
            sb.append(".");
            sb.append(stackTraceElement[i].getMethodName());
            sb.append("\n");
        }
        sb.append("\n");
        return sb.toString();
    }
}
