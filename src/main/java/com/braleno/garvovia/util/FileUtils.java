/*
 * Wraps app-private file storage for a colon-separated search history, and clears Glide's disk and
 * memory image caches on the thread each operation allows. addHistory combines fileExists,
 * readFile and writeFile. Errors are printed and swallowed rather than thrown.
 */
package com.braleno.garvovia.util;

import android.content.Context;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.braleno.garvovia.base.ui.jiazhang100Application;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

/**
 * file整理工具类
 */
public final class FileUtils {

    //整理历史
    public static void writeFile(Context context, String fileName,
            String writestr) {
        try {
            // MODE_APPEND adds to the end of an existing file, which is how addHistory grows the
            // list; the bytes use the platform default charset.
            FileOutputStream fout = context.openFileOutput(fileName,
                    Context.MODE_APPEND);
            byte[] bytes = writestr.getBytes();
            fout.write(bytes);
            fout.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //是否存在整理文件
    public static boolean fileExists(Context context, String s) {
        String filePath = context.getFilesDir().getPath() + "//";
        File file = new File(filePath + s);
        return file.exists();
    }

    //读取历史记录
    public static String readFile(Context context, String fileName) {
        String res = null;
        try {
            FileInputStream fin = context.openFileInput(fileName);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = fin.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            // Returns null when the file cannot be opened or read.
            res = baos.toString();
            baos.close();
            fin.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    //新增历史记录
    public static void addHistory(Context context, String history) {
        // Example: if the file holds "a:b", adding "c" appends ":c" to give "a:b:c", and adding
        // "a" writes nothing. The first entry is written without a leading colon.
        if (fileExists(context, "history.txt")) {
            String historys = readFile(context, "history.txt");
            List<String> arrayList = Arrays.asList(historys.split(":"));
            if (!arrayList.contains(history))
                writeFile(context, "history.txt", ":" + history);

        } else
            writeFile(context, "history.txt", history);
    }

    /**
     * 清除本地缓存
     */
    public static boolean clearDiskCache() {
        try {
            // Glide's disk clear must not run on the main thread, so a call from there moves the
            // work to a new thread. In that case, true means the work was started, not that it
            // finished.
            if(Looper.myLooper() == Looper.getMainLooper()){
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.get(jiazhang100Application.getApp()).clearDiskCache();
                    }
                }).start();
            }else{
                Glide.get(jiazhang100Application.getApp()).clearDiskCache();
            }
        } catch (Exception e) {
            e.printStackTrace();

            return false;
        }
        return true;
    }

    /**
     * 清除内存缓存
     */
    public static boolean clearMemoryCache() {
        try {
            // Called off the main thread, this clears nothing and returns false.
            if(Looper.myLooper() == Looper.getMainLooper()){ //只能在主线程执行 ,否则报错
                Glide.get(jiazhang100Application.getApp()).clearMemory();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
