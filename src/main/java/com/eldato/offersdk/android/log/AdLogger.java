/*
 * Appends debug messages, when AdConfig.debug is set, to a per-package log file on external
 * storage and echoes each to logcat. The writer is opened lazily on the first write and kept open
 * for later ones, all under the class lock.
 */
package com.eldato.offersdk.android.log;

import android.os.Environment;
import android.util.Log;

import com.eldato.offersdk.android.AdConfig;
import com.eldato.offersdk.android.util.Constants;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class AdLogger
{
    private static String logDirectory = Environment.getExternalStorageDirectory()
            + "/eldato/debug_log/";
    
    /**
     * The date is formatted once, when the writer opens, so a long-running process keeps writing
     * to the first day's file.
     */
    private static SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyMMdd");
    
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    
    private static FileWriter writer;
    
    private static String currentDate;
    
    /**
     * synchronized guards the shared writer and the SimpleDateFormat instances, which are not safe
     * for concurrent use.
     */
    public static synchronized void write(String message)
    {
        if (AdConfig.debug)
        {
            // If opening fails, writer stays null, so the next call tries again; meanwhile
            // writer.write throws, the catch below prints it, and Log.d is skipped too.
            if (writer == null)
            {
                try
                {
                    currentDate = fileNameFormat.format(new Date(Calendar.getInstance()
                            .getTimeInMillis()));
                    File dir = new File(logDirectory);
                    if (!dir.exists())
                    {
                        dir.mkdirs();
                    }
                    File logFile = new File(dir + File.separator + AdConfig.packageName + "_"
                            + currentDate + ".log");
                    writer = new FileWriter(logFile, true);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            try
            {
                StringBuilder builder = new StringBuilder();
                builder.append(Constants.versionLabel).append("(");
                builder.append(timeFormat.format(new Date())).append("): ");
                builder.append(message).append("\n");
                writer.write(builder.toString());
                // Flushed per message so lines reach the file even though the writer is never
                // closed.
                writer.flush();
                Log.d(Constants.versionLabel, message);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
