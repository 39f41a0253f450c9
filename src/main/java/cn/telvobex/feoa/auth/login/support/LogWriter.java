/*
 * Appends a text line to a timestamped file in the feoa/Log folder on external storage. Each call
 * starts a new thread, so the caller does not wait for disk I/O.
 */
package cn.telvobex.feoa.auth.login.support;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;

public class LogWriter {

    /**
     * Resolved once, when the class loads.
     */
    private static final String baseDir = Environment.getExternalStorageDirectory().toString() + "/feoa";
    private static String logDir = baseDir + File.separator + "Log";

    public static void writeLogAsync(final String log) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                writeLogFile(log);
            }
        }).start();
    }

    private static void writeLogFile(String log) {
        File file = null;
        try {
            File filePath = new File(logDir);
            if (!filePath.exists()) {
                filePath.mkdirs();
            }

            // The time pattern is unpadded, so 9:05:07 appears as 9:5:7 in the name. Calls within
            // the same second share one file, and append mode adds each log on its own line.
            String time = new SimpleDateFormat("yyyy-MM-dd H:m:s").format(System.currentTimeMillis());
            file = new File(logDir + File.separator + "Log" + time + ".txt");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // file is null only if creating the folder or building the name threw, and in that case
        // the log is dropped.
        if (file != null) {
            BufferedWriter bfw = null;
            try {
                FileWriter fw = new FileWriter(file, true);
                bfw = new BufferedWriter(fw);
                bfw.write(log);
                bfw.newLine();
                bfw.flush();
                bfw.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                if (bfw != null) {
                    try {
                        bfw.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

    }

}
