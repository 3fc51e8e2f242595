/*
 * Writes tagged messages to logcat and, when file logging is on, appends them with a timestamp to
 * a numbered text file in the app cache directory. Once the current file passes the size limit,
 * the numbered files are rotated. The enabled flag starts true and takes the stored preference
 * only after loadLogPreference runs, and saveLogSetting writes it back. Exceptions become
 * stack-trace text and go through the same log path. zipLogFiles concatenates every numbered file
 * into one zip entry for export. Appending and rotation happen inside the class-synchronized log
 * method, so concurrent callers do not interleave lines.
 */
package com.branerix.android.eam.common.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Performs Logging operation
 */
public class Logger {
	/**
	 * Size of the read buffer and of the buffered input stream used when copying a log file into
	 * the zip; the last read of a file usually fills only part of it.
	 */
	private static final int ZIPBUFFER = 2048;
    // isLogEnabled flag is used to control whether log is written to the log file.
    // It is loaded from and saved to the user preferences.
    public static boolean isLogEnabled = true;

    /**
     * Whether log type is debug or release
     */
    public static final LogType logType = LogType.Debug;

    /**
     * Tag must not be null, because it is compared with equals; a null msg is logged as an empty
     * string. With logType fixed at Debug, every message reaches logcat, at error level for the
     * tag "Exception" and at debug level otherwise, before the file step.
     */
    public static synchronized void log(String Tag, String msg)
    {
        if(msg==null)
            msg="";

        // write info, error and logstrace only in debug build
        if(logType== LogType.Exception && !Tag.equals("Exception"))
        {
            return;
        }
        else if(Tag.equals("Exception"))
        {
            // if Tag is exception, write info to logcat
            android.util.Log.e(Tag,msg);
        }
        else
            android.util.Log.d(Tag,msg);

        // if log is enabled by user, write it to the log file
        if(isLogEnabled) {
            // The current file is always number 1, e.g. <cache>/EAMMobileLog1.txt; higher numbers
            // hold older content.
            File root = GenericUtility.getApplicationContext().getCacheDir();
            File logFile = new File(root + "/" + logFileName + "1" + logFileExtension);

            // if log file does not exist then create new one.
            if (!logFile.exists()) {
                try {
                    logFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // write Log info to log file
            try {
                // if file size exceeds max file size, create a new log file.
                if (logFile.length() > maxFileSizeBytes) {
                    // Rotation renames the current file away before the append below, so
                    // FileWriter in append mode creates a fresh file 1. For example, with files 1
                    // to 3, file 3 becomes 4, 2 becomes 3 and 1 becomes 2. The size is checked
                    // before writing, so a file can end up past the limit by one message.
                    rotateFileNames();
                }

                BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
                // Each entry is date, tab, tag, tab, message; a multi-line message such as a stack
                // trace spans several lines, and only its first line carries the date and tag.
                String message = GenericUtility.currentDate_SimpleFormat() + "\t" + Tag + "\t" + msg;
                buf.append(message);
                buf.newLine();
                // The file is reopened and closed on every call, so each entry is flushed by the
                // time log returns and nothing stays open between calls.
                buf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Load user preference on whether log is enabled or disabled
     */
    public static void loadLogPreference() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(GenericUtility.getApplicationContext());
        // Any stored value other than "+" disables file logging, including the "-" default used
        // when the key has never been saved.
        String preferenceValue = sharedPrefs.getString("eam.android.pref.logenabled", "-");
        if (preferenceValue.equals("+")) {
            isLogEnabled = true;
        } else {
            isLogEnabled = false;
        }
    }

    /**
     * Save user preference on whether log is enabled or disabled
     */
    public static void saveLogSetting() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(GenericUtility.getApplicationContext());
        SharedPreferences.Editor edit = preferences.edit();
        if (isLogEnabled) {
            edit.putString("eam.android.pref.logenabled", "+");
        } else {
            edit.putString("eam.android.pref.logenabled", "-");
        }
        // commit persists synchronously, so a later loadLogPreference sees the value just written.
        edit.commit();
    }

    /**
     * Rotate all log file names. Rename existing file with next number
     * ex: EAMMobileLog1.txt to EAMMobileLog2.txt
     */
    private static void rotateFileNames() {
        File root = GenericUtility.getApplicationContext().getCacheDir();
        // Walks from the highest number down, so each rename moves a file into the slot the
        // previous step just vacated; going upward would move file 1 onto file 2 before file 2 had
        // moved. The step with i=1 renames a file numbered 0 if one exists.
        for (int i = maxLogFileCount; i > 0; i--) {
            File newFile = new File(root + "/" + logFileName + Integer.toString(i) + logFileExtension);
            File oldFile = new File(root + "/" + logFileName + Integer.toString(i - 1) + logFileExtension);

            if (oldFile.exists()) {
                oldFile.renameTo(newFile);
            }
        }
    }

    /**
     * Eventhough printStackTrace function name has "print" in it, it will be logged in file
     */
    public static synchronized void printStackTrace(Exception e)
    {
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        // The trace, including its causes, is rendered into the string writer rather than standard
        // error. It is then logged under the "Exception" tag, so it reaches logcat at error level
        // and also the log file.
        e.printStackTrace(printWriter);
        String s = writer.toString();

        Logger.log("Exception", s);
    }

    /**
     * Zip all log files
     *
     * @param zipFilePath: File name of the zip file
     */
    public static void zipLogFiles(File zipFilePath) {
        try {
            if (zipFilePath.exists()) {
                zipFilePath.delete();
            }

            FileOutputStream dest = new FileOutputStream(zipFilePath);
            ZipOutputStream zipStream = new ZipOutputStream(new BufferedOutputStream(dest));

            // Every numbered file is written into this single entry, named without a number, so
            // the archive unpacks to one concatenated text file.
            ZipEntry entry = new ZipEntry(logFileName + logFileExtension);
            zipStream.putNextEntry(entry);

            // Add all log files to zip file
            // Add file from upper level to lower level
            for (int i = maxLogFileCount; i >= 0; i--) {
                // Counting down from maxLogFileCount to 0 puts the oldest content first and the
                // current file 1 near the end, so the combined text reads in time order; numbers
                // with no file are skipped.
                File logFilePath = new File(GenericUtility.getApplicationContext().getCacheDir() + "/" + logFileName + Integer.toString(i) + logFileExtension);
                if (logFilePath.exists()) {
                    addToZip(logFilePath, zipStream);
                }
            }

            // Closing finishes the open entry and writes the zip directory; any failure along the
            // way is logged through printStackTrace instead of being thrown.
            zipStream.close();

        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
    }

    /**
     * Read all the bytes from file and write it in to zip output stream
     *
     * @param source: File to read bytes
     * @param zipStream: Stream to write bytes
     */
    private static void addToZip(File source, ZipOutputStream zipStream) {
        try {
            if (source.exists()) {

                byte data[] = new byte[ZIPBUFFER];

                FileInputStream fi = new FileInputStream(source);
                BufferedInputStream zipInputStream = new BufferedInputStream(fi, ZIPBUFFER);

                int count;

                // read returns -1 at end of file and otherwise the number of bytes read, so only
                // count bytes are written. For example, a 5000-byte file is copied as 2048, 2048
                // and 904 bytes.
                while ((count = zipInputStream.read(data, 0, ZIPBUFFER)) != -1) {
                    zipStream.write(data, 0, count);
                }

                zipInputStream.close();
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
    }

    /**************************************************
     * Constants
     ***********************************************/

    /**
     * File extension
     */
    private static final String logFileExtension = ".txt";

    /**
     * File name
     */
    private static final String logFileName = "EAMMobileLog";

    /**
     * Max file size after which new file should be created
     */
    private static final int maxFileSizeBytes = 1000000; // 1 MB

    /**
     * Maximum log file count
     */
    public static final int maxLogFileCount = 10;
}
