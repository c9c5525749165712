/*
 * Writes a crash report for a throwable to external storage, keeping one file per distinct stack
 * trace. The trace and each chained cause are rendered to text. Parenthesised parts are stripped
 * and the rest is hashed with MD5 to name the file, so traces that differ only inside parentheses
 * share one file. An existing file's "count:" header is read, the file is replaced, and
 * CrashSnapshot.snapshot builds the new content with the raised count. Every error is printed and
 * swallowed.
 */
package com.netease.livestreamingcapture.util.crash;

import android.content.Context;
import android.text.TextUtils;

import com.netease.LSMediaCapture.util.storage.StorageType;
import com.netease.LSMediaCapture.util.storage.StorageUtil;
import com.netease.LSMediaCapture.util.string.MD5;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

class CrashSaver {

    /**
     * 保存debug崩溃日志
     *
     * @param e debug崩溃异常
     */
    public static final void save(Context context, Throwable e, boolean inReceiver) {

        // sd卡存在时才保存
        if (!StorageUtil.isExternalStorageExist()) {
            // Without external storage nothing is written and the crash goes unrecorded.
            return;
        }
        String stackTrace = "";
        StringWriter writer = null;
        PrintWriter printer = null;
        try {
            writer = new StringWriter();
            printer = new PrintWriter(writer);
            // 记录 Throwable 对象 printer
            e.printStackTrace(printer);
            // Each cause in the chain is then printed again as its own trace after the top-level
            // one.
            Throwable cause = e.getCause();
            // 循环取出 Cause printer
            while (cause != null) {
                cause.printStackTrace(printer);
                cause = cause.getCause();
            }
            stackTrace = writer.toString();
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            if (printer != null) {
                printer.close();
            }
        }

        // Removes each parenthesised group, e.g. "at a.B.c(B.java:42)" becomes "at a.B.c", so the
        // name follows the call chain rather than source positions.
        String fileName = MD5.getStringMD5(stackTrace.replaceAll("\\([^\\(]*\\)", ""));
        // An empty hash gives no usable file name, so nothing is saved.
        if (TextUtils.isEmpty(fileName)) {
            return;
        }

        SimpleDateFormat sdfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String crashTime = sdfs.format(new Date());

        BufferedWriter bufferedWriter = null;
        try {
            File fileLog = new File(StorageUtil.getWritePath(fileName + ".crashlog", StorageType.TYPE_LOG));
            File parentDir = fileLog.getParentFile();
            if (!parentDir.exists()) {
                parentDir.mkdirs();
            }
            // Starts at 1 for a new trace and is raised only from a readable header in an existing
            // file.
            int count = 1;
            if (fileLog.exists()) {
                LineNumberReader reader = null;
                try {
                    // 读取日志头
                    reader = new LineNumberReader(new FileReader(fileLog));
                    String firstLine = reader.readLine();
                    // A header such as "count: 3" parses to 3 and becomes 4. A missing or
                    // malformed header, or a null first line from an empty file that throws into
                    // the catch, leaves count at 1.
                    if (firstLine.startsWith("count")) {
                        int ix = firstLine.indexOf(":");
                        int temp = -1;
                        if (ix != temp  && firstLine.substring(ix + 1) != null) {
                            String countValue = firstLine.substring(ix + 1);
                            count = Integer.parseInt(countValue.trim());
                            count++;
                        }
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                }

                // The old file is deleted even if its header could not be read, so the previous
                // report is replaced, not extended.
                fileLog.delete();
            }
            fileLog.createNewFile(); //前面delete，这里需要create

            // Append mode on a freshly created empty file, so the file holds only the new
            // snapshot.
            bufferedWriter = new BufferedWriter(new FileWriter(fileLog, true));
            bufferedWriter.append(CrashSnapshot.snapshot(context, inReceiver, crashTime, stackTrace, count));
            bufferedWriter.flush();
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
    }
}
