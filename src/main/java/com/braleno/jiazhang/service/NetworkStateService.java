/*
 * Tracks connectivity with a broadcast receiver registered in onCreate. When the device is on
 * Wi-Fi, it posts the configured city code to an advert endpoint and downloads the returned image
 * into the app's external files directory. onCreate also asks a version endpoint for a patch
 * address keyed by the app's versionName and downloads that file the same way. Downloads run on
 * executor threads, and each finished file is reported to adsHandler on the main thread. The
 * handler uses the file name to choose whether the JSON last kept in adJson or entryAdJson is
 * copied into shared preferences. networkState and adRequested are static, so they outlive any one
 * service instance.
 */
package com.braleno.jiazhang.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.SharedPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.xutils.http.RequestParams;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkStateService extends Service {

    //网络状态变更的广播监听
    public final static String actionNetworkState = "action.network.state";
    //网络状态
    public static int networkState;
    /**
     * File names saved under getExternalFilesDir(null); adsHandler switches on these exact strings
     * to pick which preferences to write, so renaming one changes which branch runs after a
     * download.
     */
    public static final String jz100AdsFileName = "jz100_ads.jpg";
    public static final String entryAdsFileName = "entry_ads.jpg";
    private ConnectivityManager connectivityManager;
    private NetworkInfo activeNetworkInfo;
    /**
     * Hold the latest response bodies between the request callback and the later handler message,
     * since the preference write happens only after the image download finishes.
     */
    private JSONObject adJson, entryAdJson;
    /**
     * Message codes sent from the download thread to adsHandler; the message data carries the file
     * name either way.
     */
    private static final int adsLoadedWhat = 1, adsLoadErrorWhat = 2;
    /**
     * 判断广告已经被请求
     */
    private static boolean adRequested = false;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Sets networkState to 2 for Wi-Fi, 1 for any other available network, and 0 when there is no
     * active or available network, in which case a toast is shown. Only a Wi-Fi broadcast seen
     * while adRequested is false calls fetchAdvert; nothing in this class resets adRequested, so
     * later reconnects skip it.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                connectivityManager = (ConnectivityManager) NetworkStateService.this.getSystemService(Context.CONNECTIVITY_SERVICE);
                activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
                    activeNetworkInfo.getTypeName();
                    if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        networkState = 2;
                        if (!adRequested) {
                            fetchAdvert();
                        }
                    } else {
                        networkState = 1;
                    }
                } else {
                    networkState = 0;
                    Toast.makeText(context, "网络连接不可用", Toast.LENGTH_SHORT).show();
                }
            }

        }
    };

    /**
     * Posts version 1 and the city code (default "027") as a JSON string in the params body field.
     * success_response reaches onAdReceived only when status is 1 and its cover_url is non-empty;
     * errors and malformed JSON are only logged.
     */
    private void fetchAdvertisement() {
        RequestParams httpRequest = new RequestParams("https://api.portal.example/index.php/Port_v2/Recommend/getAdvertisement");
        JSONObject paramJson = new JSONObject();
        try {
            paramJson.put("version", 1);
            paramJson.put("siteId", SharedPrefs.getConfigString(this, "city", "027"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        httpRequest.addBodyParameter("params", paramJson.toString());
        HttpRequestManager.post(httpRequest, new RequestCallback() {
            @Override
            public void onError(String result) {
            }

            @Override
            public void onSuccess(String result) {
                JSONObject object;
                try {
                    object = new JSONObject(result);
                    int status = object.getInt("status");
                    if (status == 1 && !TextUtils.isEmpty(object.getJSONObject("success_response").getString("cover_url"))) {
                        onAdReceived(object.getJSONObject("success_response"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
            }
        });

    }

    /**
     * 加载广告
     */
    private void fetchAdvert() {
        // The guard makes the call from onCreate do nothing until networkState is 2; because the
        // field is static, a value left by an earlier instance also counts. adRequested is set
        // before the request goes out, so a failed request is not repeated by later Wi-Fi
        // broadcasts.
        if (networkState == 2) {
            adRequested = true;
            RequestParams httpRequest = new RequestParams("https://activity.portal.example/api/app/advert");
            JSONObject json = new JSONObject();
            try {
                json.put("siteId", SharedPrefs.getConfigString(this, "city", "027"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            httpRequest.addBodyParameter("params", json.toString());
            HttpRequestManager.post(httpRequest, new RequestCallback() {
                @Override
                public void onSuccess(String result) {
                    JSONObject object;
                    try {
                        object = new JSONObject(result);
                        int status = object.getInt("status");
                        // Any other status is ignored; a missing success_response or image key
                        // throws JSONException, which is only logged.
                        if (status == 1)
                            onEntryAdReceived(object.getJSONObject("success_response"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String result) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    private void onAdReceived(JSONObject jsonObject) {
        try {
            adJson = jsonObject;
            String adImageUrl = adJson.getString("cover_url");//更新图片地址
            //判断本地的图片地址和最新的是否一致，不一致就重新下载图片
            String adImageUrlLocal = SharedPrefs.getPrefString(this, "adsPhotoUrl", "");
            // adsPhotoUrl is written by storeAdConfig after a successful download, so an unchanged
            // URL skips both the download and the preference update.
            if (!adImageUrl.equals(adImageUrlLocal)) {
                startDownload(adImageUrl, jz100AdsFileName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A Handler built without a Looper binds to the thread creating the service, which for a
     * Service is the main thread, so download threads post here and preference writes happen
     * there. The patch file name matches no case and is ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler adsHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case adsLoadedWhat:
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        String filename = bundle.getString("filename");
                        if (filename != null) {
                            switch (filename) {
                                case entryAdsFileName:
                                    storeEntryAdConfig();
                                    break;
                                case jz100AdsFileName:
                                    storeAdConfig();
                                    break;
                            }
                        }
                    }
                    break;

                case adsLoadErrorWhat:
                    Log.d("NetworkStateService", "LOAD_ADS_ERROR");
                    break;
            }
        }
    };

    /**
     * All five keys are read before any write, so a missing key leaves the preferences untouched.
     * isShown is reset to "0" so the new advert counts as not yet shown.
     */
    private void storeAdConfig() {
        try {
            String adIsShow = adJson.getString("isshow");//更新是否显示
            String url = adJson.getString("jumpurl");//跳转地址
            String imgUrl = adJson.getString("cover_url");
            String title = adJson.getString("title");
            String type = adJson.getString("type");
            SharedPrefs.putPrefString(this, "isShow", adIsShow);
            SharedPrefs.putPrefString(this, "jumpUrl", url);
            SharedPrefs.putPrefString(this, "adsPhotoUrl", imgUrl);
            SharedPrefs.putPrefString(this, "title", title);
            SharedPrefs.putPrefString(this, "type", type);
            // 上次是否显示
            SharedPrefs.putPrefString(this, "isShown", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onEntryAdReceived(JSONObject jsonObject) {
        try {
            entryAdJson = jsonObject;
            //下载图片地址
            String imgUrl = entryAdJson.getString("image");
            //判断本地的图片地址和最新的是否一致，不一致就重新下载图片
            String localImgUrl = SharedPrefs.getPrefString(this, "entry_image", "");
            // entry_image is written only by storeEntryAdConfig after the download, so a repeated
            // image URL leaves the stored entry config as it is.
            if (!imgUrl.equals(localImgUrl)) {
                startDownload(imgUrl, entryAdsFileName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as storeAdConfig with entry_-prefixed keys, but no shown flag is reset.
     */
    private void storeEntryAdConfig() {
        try {
            //是否显示
            String isShow = entryAdJson.getString("isShow");
            //跳转参数
            String param = entryAdJson.getString("param");
            //图片地址
            String image = entryAdJson.getString("image");
            //标题
            String title = entryAdJson.getString("title");
            // 跳转类型
            String type = entryAdJson.getString("type");
            SharedPrefs.putPrefString(this, "entry_isShow", isShow);
            SharedPrefs.putPrefString(this, "entry_param", param);
            SharedPrefs.putPrefString(this, "entry_image", image);
            SharedPrefs.putPrefString(this, "entry_title", title);
            SharedPrefs.putPrefString(this, "entry_type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //注册网络状态广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver is registered before fetchAdvert, so if networkState is not yet 2 the
        // advert request waits for the first Wi-Fi broadcast instead.
        registerReceiver(networkReceiver, intentFilter);
        //加载广告
        fetchAdvert();
        //检查补丁包版本
        checkPatchVersion();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(networkReceiver);

    }

    /**
     * 从网络获取补丁包的版本
     */
    private void checkPatchVersion() {
        // Sends versionName as params and, on status 1, passes success_response.address to
        // downloadPatch. Other statuses, JSON errors and a NameNotFoundException for the app's own
        // package are only logged.
        try {
            //当前app的版本号
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            String currentVersion = info.versionName;

            JSONObject paramJson = new JSONObject();
            try {
                paramJson.put("version", currentVersion);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final String json = paramJson.toString();
            //去请求补丁信息的版本号
            final RequestParams httpRequest = new RequestParams("https://api.portal.example/index.php/Port_v2/Version/getTinkerPatchByVersion");
            httpRequest.addBodyParameter("params", json);
            HttpRequestManager.post(httpRequest, new RequestCallback() {
                @Override
                public void onSuccess(String result) {
                    JSONObject object = null;
                    try {
                        object = new JSONObject(result);
                        int status = object.getInt("status");
                        if (status == 1) {
                            JSONObject object2 = object.getJSONObject("success_response");
                            final String downUrl = object2.getString("address");
                            downloadPatch(downUrl);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String result) {

                }

                @Override
                public void onFinished() {

                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void downloadPatch(String downUrl) {
        // An empty address means no patch, so nothing is downloaded.
        if (!TextUtils.isEmpty(downUrl)) {
            startDownload(downUrl, "patch_signed_7zip.jzh");
        }
    }

    /**
     * 启动下载线程
     *
     * @param downloadUrlString 下载地址
     */
    private void startDownload(String downloadUrlString, String filename) {
        // Each call builds its own three-thread pool and submits a single task, so the advert,
        // entry advert and patch downloads can run at the same time.
        Executor executor = Executors.newFixedThreadPool(3);
        executor.execute(new DownloadTask(downloadUrlString, filename));
    }

    public class DownloadTask implements Runnable {
        private String url;
        private String fileName;

        public DownloadTask(String url, String fileName) {
            this.url = url;
            this.fileName = fileName;
        }

        @Override
        public void run() {
            downloadFile(url, fileName);
        }
    }


    /**
     * 下载文件并保存到sd卡中
     *
     * @param downloadUrlString 需要下载的文件的url地址
     */
    private void downloadFile(String downloadUrlString, String filename) {
        // The message and its file-name bundle are built before the transfer so the success and
        // error paths only need to set what.
        Message msg = adsHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString("filename", filename);
        msg.setData(bundle);

        URL url = null;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            // The address goes through HttpRequestManager.route before the connection is opened.
            url = new URL(HttpRequestManager.route(downloadUrlString));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(5 * 1000);
            connection.setRequestMethod("GET");

            // Any status other than 200 sends no message, so neither handler branch runs for it.
            if (connection.getResponseCode() == 200) {
                is = connection.getInputStream();
                File file = new File(getExternalFilesDir(null), filename);
                // The old file is removed first so a shorter new image leaves no trailing bytes.
                if (file.exists()) file.delete();
                fos = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int temp;
                // Copies in 1024-byte chunks until read returns -1 at end of stream.
                while ((temp = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, temp);
                }
                fos.flush();
                msg.what = adsLoadedWhat;
                adsHandler.sendMessage(msg);
            }
        } catch (Exception e) {
            msg.what = adsLoadErrorWhat;
            adsHandler.sendMessage(msg);
            e.printStackTrace();
        } finally {
            try {
                if (is != null) is.close();
                if (fos != null) fos.close();
            } catch (Exception e) {
                msg.what = adsLoadErrorWhat;
                adsHandler.sendMessage(msg);
                e.printStackTrace();
            }
        }
    }

    /**
     * 将获取到的字节数组保存到外部存储的jz100目录下
     *
     * @param fileName 文件名
     * @param buffers  需要保存的字节数组
     * @return 是否保存成功
     */
    public static boolean saveToExternalStorage(String fileName, byte[] buffers) {
        // Writes under a jz100 directory at the external storage root only when media is mounted.
        // The directory must already exist; if it does not, or opening or writing throws, the
        // method returns false.
        boolean result = false;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(new File(Environment.getExternalStorageDirectory(),
                        "jz100/" + fileName));
                fos.write(buffers, 0, buffers.length);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fos != null) fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 判断是否已连接网络
     *
     * @param context Context
     * @return boolean
     */
    public static boolean isNetworkConnected(Context context) {
        // Returns true as soon as any network from getAllNetworkInfo is CONNECTED, whatever its
        // type; a null array or no connected entry gives false.
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfo = conn.getAllNetworkInfo();

        if (networkInfo != null) {
            for (int i = 0; i < networkInfo.length; i++) {
                if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

}
