/*
 * Settings screen. It shows the installed version, hides the password and logout entries for
 * signed-out users, and, when a token exists, asks the server whether to show the account-switch
 * entry. Menu clicks either open screens or call openDialog, which builds a single shared Dialog
 * whose buttons route back to onClick. There, logout clears preferences but keeps the focus grade,
 * cache deletion clears several caches, and update starts the download service once storage
 * permission is granted. checkUpdate compares the installed version code with the server's code
 * and passes the title and description through updateHandler, which opens the update dialog; the
 * download URL it stores is what startDownload later uses.
 */
package com.melsalio.jiazhan100;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.braleno.jiazhang.service.UpdateService;
import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.entity.VersionUpdateSuccess;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.FileUtil;
import com.braleno.garvovia.util.FileUtils;
import com.braleno.garvovia.util.FileUtils2;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.SharedPrefs;

import org.json.JSONException;
import org.json.JSONObject;
import com.umeng.analytics.MobclickAgent;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_set)
public class SetActivity extends BaseActivity implements
        ActivityCompat.OnRequestPermissionsResultCallback,View.OnClickListener {
    @ViewInject(R.id.layout_change_password)
    private LinearLayout changePasswordLayout;// 修改密码的布局
    @ViewInject(R.id.textLoginOut) private TextView logoutText;
    @ViewInject(R.id.switch_account) private RelativeLayout switchAccountLayout;
    /**
     * Both are read once in onCreate from the "new_uid" and "new_token" preferences and sent with
     * the account-setting request.
     */
    private String userId, token;// 用户ID,token
    private TextView versionText;
    /**
     * Filled by checkUpdate and updateHandler; openDialog shows the title and description, and
     * startDownload reads the URL.
     */
    private String downloadUrl,updateTitle,updateDescription;
    /**
     * Stays 0 until checkUpdate reads the package info, and also stays 0 if that lookup fails.
     */
    private int versionCode = 0;
    /**
     * Holds only the most recently opened dialog; every dismiss in onClick and startDownload acts
     * on this field.
     */
    Dialog dialog;
    private Gson gson;
    private static final int PERMISSION_REQUEST_STORAGE = 1001;
    private static final int DIALOG_LOGOUT=1;
    private static final int DIALOG_DELETE_CACHE=2;
    private static final int DIALOG_UPDATE=3;
    private static final int MSG_SHOW_UPDATE=101;
    /**
     * The no-argument Handler binds to the thread that builds the activity, so the dialog opens on
     * the UI thread even when the message is sent from a network callback.
     */
    private Handler updateHandler=new Handler(){
        private Bundle bundle;
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_SHOW_UPDATE:
                    // The update dialog reads the title and description from the fields, so they
                    // must be copied out of the bundle before openDialog runs.
                    bundle=msg.getData();
                    updateTitle=bundle.getString("title");
                    updateDescription=bundle.getString("description");
                    openDialog(DIALOG_UPDATE);
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a stored uid, the password and logout entries are hidden.
        if (TextUtils.isEmpty(SharedPrefs.getConfigString(this, "new_uid", ""))) {
            changePasswordLayout.setVisibility(View.GONE);
            logoutText.setVisibility(View.GONE);
        }
        String openId = SharedPrefs.getConfigString(this, "openId", "");

        userId = SharedPrefs.getConfigString(this, "new_uid", "");
        token = SharedPrefs.getConfigString(this, "new_token", "");
        // A stored token triggers the account-setting request; change password is shown again only
        // when no "openId" is stored.
        if (!TextUtils.isEmpty(token)) {
            if (TextUtils.isEmpty(openId)) {
                changePasswordLayout.setVisibility(View.VISIBLE);
            }
            loadAccountSetting();
        } else {
            changePasswordLayout.setVisibility(View.GONE);
        }
        gson=new Gson();
        versionText=(TextView) findViewById(R.id.current_version);
        String versionName = getVersionName(this);
        versionText.setText("当前版本：v"+versionName);
    }
    /**
	 * 获取当前版本
	 * */
	public static String getVersionName(Context context) {
		// Returns the package's versionName, or a fixed fallback text when the package lookup
		// fails; SecondEditionSchoolActivity also calls this when it builds its user agent.
		String versionName;
		try {
			versionName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			versionName = "版本未知";
		}
		return versionName;
	}

    private void loadAccountSetting() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", userId);
            jsonObject.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams request = new RequestParams("https://api.example/api/app/user/account/setting");
        request.addBodyParameter("params", jsonObject.toString());
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    // The reply is parsed by hand rather than through JsonUtil. "isShowMaJia"
                    // decides whether the account-switch row is visible, and a missing key throws
                    // JSONException, which is logged and leaves the row unchanged.
                    JSONObject object = new JSONObject(response);
                    int status = object.getInt("status");
                    if (status == 1) {
                        JSONObject objectSuccess = object.getJSONObject("success_response");
                        boolean isShowMaJia = objectSuccess.getBoolean("isShowMaJia");
                        if (isShowMaJia) {
                            switchAccountLayout.setVisibility(View.VISIBLE);
                        } else {
                            switchAccountLayout.setVisibility(View.GONE);
                        }

                    } else {
                        Toast.makeText(SetActivity.this, object.getJSONObject("error_response").getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String response) {
                Toast.makeText(SetActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Event(value = {R.id.textBack,R.id.textFeedBack,R.id.textDeleteCache,R.id.textUpDate,R.id.textLoginOut,R.id.textChangePassword,R.id.switch_account})
	private void onViewClick(View view){
		// One empty intent serves the feedback and change-password branches, which each set its
		// target class.
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.textBack:
			SetActivity.this.finish();
			break;
		case R.id.switch_account:
            startActivity(new Intent(this,SwitchMajiaActivity.class));
			break;
		case R.id.textFeedBack:
			intent.setClass(SetActivity.this, FeedBackActivity.class);
			startActivity(intent);
			break;
		case R.id.textDeleteCache:
			openDialog(DIALOG_DELETE_CACHE);
			break;
		case R.id.textUpDate:
			checkUpdate();
			break;
		case R.id.textLoginOut:
            openDialog(DIALOG_LOGOUT);
			break;
		case R.id.textChangePassword:
			intent.setClass(this, ChangePasswordActivity.class);
			startActivity(intent);
			break;
			
		default:
			break;
		}
	}
    private void openDialog(int DialogId) {
        // Each call creates a new dialog and replaces the field. The dialog is shown before its
        // content is set, and every button is wired to this activity's onClick.
        dialog =new Dialog(this, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        switch (DialogId) {
            case DIALOG_LOGOUT:
                dialog.setContentView(R.layout.dialog_loginout);
                dialog.findViewById(R.id.dialog_button_logout_cancel).setOnClickListener(this);
                dialog.findViewById(R.id.dialog_button_logout_commit).setOnClickListener(this);
                break;
            case DIALOG_DELETE_CACHE:
                dialog.setContentView(R.layout.dialog_deletecache);
                dialog.findViewById(R.id.dialog_button_delete_cancel).setOnClickListener(this);
                dialog.findViewById(R.id.dialog_button_delete_commit).setOnClickListener(this);
                break;
            case DIALOG_UPDATE:
                dialog.setContentView(R.layout.dialog_update);
                TextView updateInfoTitle= (TextView) dialog.findViewById(R.id.update_info_title);
                TextView update_discription= (TextView) dialog.findViewById(R.id.update_description);
                updateInfoTitle.setText(updateTitle);
                update_discription.setText(updateDescription);
                // The update dialog ignores back presses and outside taps, so only its cancel and
                // update buttons close it.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
                dialog.findViewById(R.id.dialog_button_update).setOnClickListener(this);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_button_logout_cancel:
                dialog.dismiss();
                break;
            case R.id.dialog_button_logout_commit:

                // The user-center screen is closed through its static reference so it does not
                // stay open with stale account data.
                if (UserCenterActivity.current != null) {
                    UserCenterActivity.current.finish();
                }
                // The focus grade is saved before clearConfig wipes every preference and is
                // written back afterwards, so it survives logout.
                String focus_grade = SharedPrefs.getConfigString(this, "focus_grade", "");

                SharedPrefs.clearConfig(this);
                FileUtil.deleteFile("/sdcard/jz100/HistoryFile", "searchHistory.txt");
                SharedPrefs.putConfigString(this, "focus_grade", focus_grade);
                // The logout broadcast lets other registered components react to the logout.
                sendBroadcast(new Intent("com.jiazhan100.action.LOGOUT"));
                dialog.dismiss();
                MobclickAgent.onProfileSignOff();
                Toast.makeText(this, "已经退出登录", Toast.LENGTH_LONG).show();
                SetActivity.this.finish();
                break;
            case R.id.dialog_button_delete_cancel:
                dialog.dismiss();
                break;
            case R.id.dialog_button_cancel:
                dialog.dismiss();
                break;
            case R.id.dialog_button_delete_commit:
                 // Clears the disk, memory, internal and external caches, then the list of
                 // usernames that have logged in.
                 FileUtils.clearDiskCache();// 清除SD卡的缓存
        		FileUtils.clearMemoryCache();// 清除内存的缓存
                FileUtils2.cleanInternalCache(this);
                FileUtils2.cleanExternalCache(this);
                SharedPrefs.clearLoggedUsernames(this);
                dialog.dismiss();
        		Toast.makeText(this, "已经清除缓存", Toast.LENGTH_LONG).show();
                break;
            case R.id.dialog_button_update:
                // From API 23 the storage permission is checked at run time; a result other than 0
                // means it is not granted, and the reply arrives in onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT>=23){
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)!=0){
                        ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}
                        ,PERMISSION_REQUEST_STORAGE);
                    }else {
                        startDownload();
                    }
                }else {
                    startDownload();
                }
                break;
        }
    }
    /**
     * Hands the fixed app name and the stored download URL to UpdateService, then closes the
     * update dialog.
     */
    private void startDownload() {
        Intent intents=new Intent(this, UpdateService.class);
        intents.putExtra("Key_App_Name", "家长100");
        intents.putExtra("Key_Down_Url", downloadUrl);
        startService(intents);
        dialog.dismiss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode==PERMISSION_REQUEST_STORAGE){
            // An empty grantResults array, as when the request is interrupted, is treated as a
            // denial.
            if (grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
                startDownload();
            }else {
                Toast.makeText(this,"未获得读取SD卡权限",Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void checkUpdate() {
        try {
            PackageInfo packageInfo=getPackageManager().getPackageInfo(this.getPackageName(),0);
            // If the lookup fails, versionCode stays 0, so any positive server code counts as
            // newer.
            versionCode=packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String id=String.valueOf(versionCode);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", id);
            // The request sends the installed code as a string, with a fixed app name.
            jsonObject.put("name", "garvovia");
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestParams request=new RequestParams("https://portal.example/index.php/Port_v2/Version/versionUpdate");
        request.addBodyParameter("params", jsonObject.toString());
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                ResponseInfo<VersionUpdateSuccess> stringResponseInfo=JsonUtil.parseResponse(response,VersionUpdateSuccess.class);
                if (stringResponseInfo.getStatus()==1){
                    VersionUpdateSuccess versionUpdateSuccess=stringResponseInfo.getSuccess_response();
                    String code=versionUpdateSuccess.getCode();
                    downloadUrl=versionUpdateSuccess.getFilelink();
                    int updateCode=Integer.parseInt(code);
                    String title=versionUpdateSuccess.getTitle().toString();
                    String description=versionUpdateSuccess.getDescription().toString();
                    // An update is offered only when the server code is strictly greater; for
                    // example, server "42" against installed 41 opens the dialog, while 41 against
                    // 41 shows the already-latest toast.
                    if (updateCode>versionCode){
                        Message message=updateHandler.obtainMessage();
                        Bundle bundle=new Bundle();
                        bundle.putString("title",title);
                        bundle.putString("description",description);
                        message.setData(bundle);
                        updateHandler.sendMessage(message);
                        message.what=MSG_SHOW_UPDATE;
                    }else{
                        Toast.makeText(SetActivity.this,"当前版本已经是最新了",Toast.LENGTH_SHORT).show();
                    }
                }else {
                    // A non-1 status shows the server's error message, and the download URL
                    // already stored is kept.
                    Toast.makeText(SetActivity.this,stringResponseInfo.getError_response().getMsg(),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String response) {
                Toast.makeText(SetActivity.this,"网络链接失败",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }
}
