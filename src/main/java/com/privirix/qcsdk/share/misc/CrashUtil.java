/*
 * Records uncaught exceptions to a text file in the app's private files directory, then hands the
 * crash to the handler that was installed before. Constructing the instance makes it the
 * process-wide default handler while keeping the previous one. init must run before any crash so
 * that context and the log directory are set. On a crash the timestamp and stack traces are
 * written on a worker thread while the crashing thread waits one second, then delegates or exits;
 * getLog reads the saved text back.
 */
package com.privirix.qcsdk.share.misc;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CrashUtil implements Thread.UncaughtExceptionHandler {

    private String rootPath;
    private Context context;
    private String defaultLogFileName = "CrashLog.txt";

    private final Thread.UncaughtExceptionHandler uncaughtExceptionHandler;

    /**
     * Holder class: by class-loading rules the singleton, and so the handler installation, is
     * created on the first getInstance call.
     */
    public static class CrashUtilTypeClass {
        private final static CrashUtil instance = new CrashUtil();
    }

    public CrashUtil() {
        // The previous handler must be read before replacing it, or delegation in
        // uncaughtException would loop back to this object.
        uncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    private String createFile() {
        // Creates the qcShareCrash folder under the files directory if missing and returns the
        // folder's path; context must already be set by init.
        File errorRootFile = new File(context.getFilesDir().getAbsolutePath().concat("/qcShareCrash"));
        if (!errorRootFile.exists()) {
            errorRootFile.mkdirs();
        }
        return errorRootFile.getAbsolutePath();
    }

    private String getDate() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        return formatter.format(curDate);
    }
    public static CrashUtil getInstance() {
        return CrashUtilTypeClass.instance;
    }

    private StringBuilder getStringBuilderLog(Throwable err) {
        StringBuilder sb = new StringBuilder();
        sb.append(getDate());
        sb.append("\n");

        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        // Prints each throwable in the cause chain in turn, starting with err itself.
        Throwable cause = err;
        do {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        } while (cause != null);

        printWriter.close();
        sb.append(writer.toString());
        sb.append("\n");

        return sb;
    }

    private boolean handleException(final Throwable e) {
        if (e == null) {
            return false;
        }
        // The file is written on a new thread while this one sleeps 1000 ms, giving the write time
        // to finish before the crash is handed on.
        new Thread(new Runnable() {
            @Override
            public void run() {
                writeLog(e); //写入文件
            }
        }).start();

        try {
            Thread.sleep(1000);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }

        return true;
    }

    private void saveLogToTxt(StringBuilder sb) throws IOException {
        File file = new File(rootPath, defaultLogFileName);
        if (!file.exists()) {
            file.createNewFile();
        }
        // FileWriter without append truncates the file, so it holds only the most recent crash.
        BufferedWriter writer = new BufferedWriter(new FileWriter(file));

        try {
            writer.write(sb.toString());
            writer.flush();
        } finally {
            writer.close();
        }
    }

    private void writeLog(Throwable err) {
        if (err == null) {
            return;
        }

        try {
            StringBuilder sb = getStringBuilderLog(err);
            saveLogToTxt(sb);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns null when the file does not exist or reading fails.
     */
    public String getLog() {
        try {
            File file = new File(rootPath, defaultLogFileName);

            if (!file.exists())
                return null;

            FileInputStream fis = new FileInputStream(file);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(isr);

            StringBuilder sb = new StringBuilder();
            String line;

            // readLine strips line breaks and none are added back, so the returned text is a
            // single line.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

            br.close();
            isr.close();
            fis.close();

            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public void init(Context context) {
        this.context = context;
        rootPath = createFile();
    }

    public void init(Context context, String fileName) {
        this.context = context;
        rootPath = createFile();
        // An empty fileName keeps CrashLog.txt.
        if (!TextUtils.isEmpty(fileName)) {
            defaultLogFileName = fileName;
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("CrashUtil", "uncaughtException ");
        handleException(ex);
        // Delegating lets the previous handler finish the crash as usual; with none, the process
        // exits with status 0.
        if (uncaughtExceptionHandler != null) {
            uncaughtExceptionHandler.uncaughtException(thread, ex);
        } else {
            System.exit(0);
        }
    }


}
