/*
 * Records uncaught exceptions to a dated log file before handing them to whatever default handler
 * was installed earlier. The eager singleton's constructor prunes logs older than ten days, and
 * init must then run to capture the context and install the handler. On a crash the exception is
 * logged, build and package details are gathered into deviceInfo, and the details plus every stack
 * trace in the cause chain are written out only when storage permission is granted and space is
 * available. Write failures are logged and swallowed so the crash still reaches the previous
 * handler.
 */
package com.peltelio.yidaocar.system;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.peltelio.yidaocar.entity.Constants;
import com.peltelio.yidaocar.utility.Logger;
import com.peltelio.yidaocar.utility.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = CrashHandler.class.getSimpleName();

    /**
     * Created when the class loads, so the log pruning in the constructor runs then, before init
     * has set a context.
     */
    private static CrashHandler INSTANCE = new CrashHandler();

    /**
     * Day-only pattern gives one log file per day, named crash-yyyy-MM-dd.log.
     */
    private static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    private Context context;

    /**
     * Captured in init and called after the log is written so the earlier crash behaviour still
     * happens.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * Kept across calls; put replaces a key's old value, so repeated collection does not add
     * entries.
     */
    private Map<String, String> deviceInfo = new HashMap<>();

    private CrashHandler() {
        deleteOldCrashLogs();
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    private void deleteOldCrashLogs() {
        File dir = new File(Constants.CRASH_PATH);
        if (!dir.exists()) {
            return;
        }

        File[] files = dir.listFiles();
        if (files == null || files.length <= 0) {
            return;
        }

        Calendar cal = Calendar.getInstance();
        // The cut-off is ten days before now, formatted the same way as log names.
        cal.add(Calendar.DAY_OF_MONTH, -10);

        // log files are named "crash-<date>.log", so compare against the same prefix
        String historyDate = "crash-" + new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
        for (File file : files) {
            // only "<name>.<ext>" files can be crash logs; a name without a dot is left alone
            if (file.getName().lastIndexOf(".") < 0) {
                continue;
            }
            String lastModifiedName = file.getName().substring(0, file.getName().lastIndexOf("."));
            // Zero-padded yyyy-MM-dd strings sort in date order, so a plain string comparison
            // finds older logs; a log dated exactly on the cut-off compares as 0 and is also
            // deleted.
            if (lastModifiedName.compareTo(historyDate) <= 0) {
                file.delete();
            }
        }
    }

    /**
     * init crash handler,set it to be default uncaughtexception handler
     *
     * @param context context
     */
    public void init(Context context) {
        this.context = context;

        // Read before the next line replaces it; swapping the two lines would make this handler
        // call itself.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        handleException(ex);
        // Runs after the log is written so the saved trace is on disk before the earlier handler
        // acts.
        defaultHandler.uncaughtException(thread, ex);
    }

    /**
     * handle the exception,
     *
     * @param ex ex
     * @return return true if we handle the exception otherwise we return false
     */
    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }

        Logger.error(TAG, "handleException", ex);
        collectDeviceInfo(context);
        // Device details are still collected and logged without the permission; only the file
        // write is skipped.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            saveCrashLog(ex);
        }
        return true;
    }

    /**
     * collect device information
     *
     * @param context context
     */
    private void collectDeviceInfo(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                deviceInfo.put("versionName", pi.versionName);
                deviceInfo.put("versionCode", String.valueOf(pi.versionCode));
            }

        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(TAG, "an error occured when collect package info", e);
        }

        // Reads every static field of Build by reflection; a field whose value is null throws
        // inside the try, so only that field is skipped.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                deviceInfo.put(field.getName(), field.get(null).toString());
                Logger.debug(TAG, field.getName() + " : " + field.get(null));
            } catch (Exception e) {
                Logger.error(TAG, "an error occured when collect crash info", e);
            }
        }
    }

    /**
     * save the crash logs of this crash occured
     *
     * @param ex exception
     * @return return the filename,in crash log file path
     */
    private String saveCrashLog(Throwable ex) {
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            sb.append(entry.getKey() + "=" + entry.getValue() + "\n");
        }

        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        // Each cause in the chain is printed again in full after the top-level trace.
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }

        printWriter.close();
        String result = writer.toString();
        sb.append(result);

        String fileName = null;
        try {
            String time = DATE_FORMAT.format(new Date());
            fileName = String.format("crash-%s.log", time);
            if (StorageUtils.hasAvailableSpace()) {
                File dir = new File(Constants.CRASH_PATH);
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                // FileOutputStream without append truncates, so a second crash on the same day
                // replaces that day's earlier log.
                FileOutputStream fos = new FileOutputStream(Constants.CRASH_PATH + fileName);
                try {
                    fos.write(sb.toString().getBytes());
                    fos.flush();
                } finally {
                    fos.close();
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "an error occured while writing file...", e);
            // Null signals that the write failed.
            fileName = null;
        }

        return fileName;
    }

}
