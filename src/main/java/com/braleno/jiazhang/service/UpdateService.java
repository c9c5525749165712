/*
 * Downloads an APK named in the start intent to FileUtil.apkFile on a background thread, shows
 * progress in a notification, then launches the package installer. onStartCommand reads the app
 * name and URL and lets FileUtil prepare the target file. It starts the notification and
 * DownloadThread only when FileUtil.sdReady is true. DownloadThread posts the outcome to handler
 * on the main thread, which either opens the installer and stops the service or shows a failure
 * notification. A broadcast to StopReceiver clears keepDownloading, which ends the read loop and
 * turns the partial download into a failure.
 */
package com.braleno.jiazhang.service;

import com.braleno.garvovia.net.HttpRequestManager;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.util.FileUtil;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 异步下载更新文件并提示安装，并在通知栏显示更新进度的Service
 */
public class UpdateService extends Service {
    /**
     * Static and overwritten on every start, so DownloadThread reads whatever URL the latest start
     * supplied.
     */
    private static String downloadUrl;
    private static final int timeoutMillis = 10000;
    public static final String installApkAction = "Install_Apk";
    /**
     * Written by StopReceiver on the main thread and read by the download loop and DownloadThread
     * after the loop ends.
     */
    public boolean keepDownloading = true;

    private static final int completeWhat = 1;
    /**
     * Both codes equal 1, so the downloadDoneWhat message sent by DownloadThread is handled by the
     * completeWhat case.
     */
    private static final int downloadDoneWhat = 1;

    private static final int failWhat = 0;

    private RemoteViews notificationView;
    private Notification notification; //通知栏信息
    private NotificationManager notificationManager;
    private PendingIntent contentIntent;
    private NotificationChannel notificationChannel;

    private String appName; //应用名

    private StopReceiver stopReceiver; //接收停止下载请求的广播

    /**
     * The progress, preparing and failure notifications share this id, so each replaces the
     * previous one.
     */
    private int notificationId = 0x1234;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // The system passes a null intent when it restarts the service, and there is then no URL
        // to download.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        appName = intent.getStringExtra("Key_App_Name");
        if (appName == null)
            appName = "学习助手";

        downloadUrl = intent.getStringExtra("Key_Down_Url");
        // Must run before sdReady is checked and before DownloadThread reads apkFile.
        FileUtil.initApkFile(appName);

        if (FileUtil.sdReady) {
            showDownloadNotification();
            startDownloadThread();
        } else {
            Toast.makeText(this, "SD卡读取失败，请打开存储权限", Toast.LENGTH_SHORT).show();
            // Execution continues after stopSelf, so the stop receiver below is registered in both
            // branches; onDestroy unregisters it.
            stopSelf();
        }

        // 停止下载的Action
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.excample.stopService");
        stopReceiver = new StopReceiver();
        registerReceiver(stopReceiver, filter);

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 打开安装APK
     */
    private void openInstaller() {
        if (FileUtil.apkFile != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= 24) {
                // 通过清单文件中注册的FileProvider生成content uri
                Uri uri = FileProvider.getUriForFile(UpdateService.this, "com.melsalio.jiazhan100.fileprovider",
                        FileUtil.apkFile);
                // 授予安装程序读取该uri的权限
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uri,
                        "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(FileUtil.apkFile),
                        "application/vnd.android.package-archive");
            }
            startActivity(intent);
        }
    }

    private final Handler handler = new Handler() {
        public void handleMessage(Message message) {
            switch (message.what) {
                case completeWhat:
                    openInstaller();
                    // cancelAll removes the progress notification; on API 26 and later the channel
                    // created in showDownloadNotification is also deleted.
                    notificationManager.cancelAll();
                    if (Build.VERSION.SDK_INT >= 26){
                        notificationManager.deleteNotificationChannel(notificationChannel.getId());
                    }
                    stopSelf();
                    break;
                case failWhat:
                    Notification.Builder failBuilder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            ? new Notification.Builder(UpdateService.this, "1")
                            : new Notification.Builder(UpdateService.this);
                    notification = failBuilder
                            .setContentTitle(appName)
                            .setSmallIcon(R.mipmap.notification_icon)
                            .setContentText("下载失败").setContentIntent(null).build();
                    // Assigning replaces the flags, so the failure notification is not ongoing and
                    // disappears when tapped.
                    notification.flags = Notification.FLAG_AUTO_CANCEL;
                    if (notificationManager != null) {
                        notificationManager.notify(notificationId, notification);
                    }
                    stopSelf();
                    break;
            }
        }
    };

    public void startDownloadThread() {
        new DownloadThread().start();
    }

    @TargetApi(16)
    public void showDownloadNotification() {
        // The first notify shows only the title and preparing text, because the Builder-made
        // notification replaces the one given notificationView. downloadFile attaches
        // notificationView on its first progress update.
        notification = new Notification(R.mipmap.notification_icon, appName + "正在下载",
                System.currentTimeMillis());
        notification.flags = Notification.FLAG_ONGOING_EVENT; // 将此通知放到通知栏的"Ongoing"即"正在运行"组中

        // 自定义的通知布局
        notificationView = new RemoteViews(getPackageName(),
                R.layout.notification_item);
        notificationView.setTextViewText(R.id.notificationTitle, appName + "正在下载");
        notificationView.setTextViewText(R.id.notificationPercent, "0%");
        notificationView.setProgressBar(R.id.notificationProgress, 100, 0, false);
        notification.contentView = notificationView;
        Intent closeIntent = new Intent(
                "com.example.broadcasttest.MY_BROADCAST");
        contentIntent = PendingIntent.getBroadcast(this, 0, closeIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Channel id "1" is also used by the failure notification builder in handler.
            notificationChannel = new NotificationChannel("1", "channel1", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableLights(true);//开启指示灯
            notificationChannel.setLightColor(Color.RED);//指示灯颜色
            notificationChannel.setShowBadge(true); //是否在久按桌面图标时显示此渠道的通知
            notification = new Notification.Builder(this, "1")
                    .setContentTitle(appName)
                    .setContentText("准备下载")
                    .setContentIntent(contentIntent)
                    .setSmallIcon(R.mipmap.notification_icon)
                    .build();
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
                notificationManager.notify(notificationId, notification);
            }
        } else {
            notification= new Notification.Builder(this)
                    .setContentTitle(appName)
                    .setContentText("准备下载")
                    .setContentIntent(contentIntent)
                    .setSmallIcon(R.mipmap.notification_icon)
                    .build();
            notificationManager = (NotificationManager) getSystemService(
                    Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.notify(notificationId, notification);
            }
        }

    }

    private class DownloadThread extends Thread {
        @Override
        public void run() {
            // A zero-byte result sends no message and leaves the notification as it is. A stopped
            // download or an exception sends failWhat.
            Message message = new Message();
            try {
                long downloadSize = downloadFile(downloadUrl, FileUtil.apkFile.toString());
                if (downloadSize > 0) {
                    if (keepDownloading) {
                        // 下载成功
                        message.what = downloadDoneWhat;
                        handler.sendMessage(message);
                    } else {
                        // 下载被停止
                        message.what = failWhat;
                        handler.sendMessage(message);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                message.what = failWhat;
                handler.sendMessage(message);
            }
        }
    }

    /**
     * @param downloadUrl 完整的下载路径,包括文件名
     * @param filename    保存的文件路径
     * @return 已下载的字节数
     * @throws Exception 下载失败时抛出
     */
    public long downloadFile(String downloadUrl, String filename)
            throws Exception {
        // rate is the percentage last shown. The first chunk always sets it to 1, and afterwards
        // it rises by one whenever the real percentage minus one reaches it. For example, with a
        // 1000-byte file and rate 1, 30 bytes gives 30*100/1000 - 1 = 2 >= 1, so rate becomes 2.
        // The display trails real progress by about one percent and moves at most one step per
        // 1024-byte chunk, which limits notify calls.
        int rate = 0;
        long downloadSize = 0;
        URL url = new URL(HttpRequestManager.route(downloadUrl));
        HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
        urlConn.setConnectTimeout(timeoutMillis);
        urlConn.setReadTimeout(timeoutMillis);
        long file = urlConn.getContentLength();

        // Only 404 throws here; for other error codes getInputStream itself throws an IOException,
        // which DownloadThread also reports as a failure.
        if (urlConn.getResponseCode() == 404) {
            throw new Exception("fail!");
        }
        InputStream inputStream = urlConn.getInputStream();
        OutputStream outputStream = new FileOutputStream(filename, false);// 文件存在则覆盖掉

        byte buffer[] = new byte[1024];
        int readsize = 0;
        // keepDownloading is checked after each read, so a stop drops the chunk just read and the
        // method returns the partial byte count.
        while ((readsize = inputStream.read(buffer)) != -1 && keepDownloading) {
            outputStream.write(buffer, 0, readsize);
            downloadSize += readsize;
            if (rate == 0
                    || (int) (downloadSize * 100 / file) - 1 >= rate) {
                rate++;
                notificationView.setTextViewText(R.id.notificationPercent, rate
                        + "%");
                notificationView.setProgressBar(R.id.notificationProgress, 100,
                        rate, false);
                notification.contentView = notificationView;
                notificationManager.notify(notificationId, notification);
            }
        }
        if (urlConn != null) {
            urlConn.disconnect();
        }
        inputStream.close();
        outputStream.close();

        return downloadSize;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // stopReceiver is null if onStartCommand never ran, and unregistering a receiver that was
        // never registered throws.
        if (stopReceiver != null) {
            unregisterReceiver(stopReceiver);
        }
    }

    /**
     * 接收停止下载的广播
     */
    class StopReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Toast.makeText(context, "下载已经停止", Toast.LENGTH_SHORT).show();
            // Only clears the flag; the download loop notices on its next read and DownloadThread
            // then reports a failure.
            keepDownloading = false;
        }

    }
}
