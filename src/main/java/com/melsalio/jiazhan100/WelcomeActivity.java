/*
 * Decides the first screen at launch from login state saved in preferences, logging in again
 * automatically when a token exists. onCreate loads the token, binding, focus grade, city and
 * openId into fields, then routeOnStart either shows the welcome layout or starts a password login
 * or an openId login. The login callbacks update the binding and bindMobile fields, which
 * routeWithGrade then reads to choose between the phone-binding screen, the main screen or the
 * grade chooser. Password login hands its grade to a Handler, while openId login routes directly.
 * A static instance field points at the live activity between onCreate and onDestroy.
 */
package com.melsalio.jiazhan100;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.base.ui.jiazhang100Application;
import com.braleno.garvovia.entity.ChannelItem;
import com.braleno.garvovia.entity.LoginBean;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.ChannelManager;
import com.braleno.garvovia.util.DialogUtils;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.SharedPrefs;

import java.util.ArrayList;

import org.xutils.x;
import org.json.JSONArray;
import org.json.JSONObject;
import com.umeng.analytics.MobclickAgent;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 如果已经登录，直接跳转到主页面，否则显示登录注册页面
 */

@ContentView(R.layout.activity_welcome)
public class WelcomeActivity extends Activity implements View.OnClickListener {

    public static final String APP_NAME = "学伴";
    /**
     * 是否绑定
     */
    private String binding;
    /**
     * 关注的年级
     */
    private String focusGrade;

    /**
     * Created on each call to showUpdateDialog.
     */
    Dialog updateDialog;


    /**
     * 带年级进入下一页面的消息
     */
    private static final int MSG_ENTER = 1001;
    /**
     * Message code for the update dialog; such a message carries "title" and "description" strings
     * in its bundle.
     */
    private static final int REQUEST_LAUNCH = 1002;


    /**
     * 城市
     */
    private String city;

    /**
     * True when a non-empty "new_token" is saved; this decides between showing the welcome layout
     * and logging in again automatically.
     */
    private boolean loggedIn;
    /**
     * An empty openId selects password login; any other value selects the openId login.
     */
    private String openId;

    private boolean unusedFlag;//未使用的标记
    @ViewInject(R.id.rl_welcome)
    RelativeLayout rlWelcome;
    /**
     * Static reference to the live activity, set in onCreate and reset to null in onDestroy.
     */
    public static WelcomeActivity instance = null;

    //是否绑定手机
    private boolean bindMobile = true;

    /**
     * Filled in loginWithQq from the channel manager's selected channels; their ids are sent to
     * the server as "localboards".
     */
    ArrayList<ChannelItem> channelItems = new ArrayList<ChannelItem>();

    private boolean skipFlag = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection binds the annotated views and click handlers, so it must come before
        // routeOnStart, which touches rlWelcome.
        x.view().inject(this);
        gson = new Gson();
        instance = this;
        loggedIn = !TextUtils.isEmpty(SharedPrefs.getConfigString(this, "new_token", ""));
        binding = SharedPrefs.getConfigString(this, "Binding", "");
        focusGrade = SharedPrefs.getConfigString(this, "focus_grade", "");
        city = SharedPrefs.getConfigString(this, "city", "027");
        openId = SharedPrefs.getConfigString(this, "openId", "");
        // Runs last because routing and both login requests read the fields loaded just above.
        routeOnStart();
    }

    /* 根据是否存在用户Token 登录密码跳转到不同页面 */
    private void routeOnStart() {
        // Without a token, the welcome layout is made visible and nothing is requested; with one,
        // the saved openId picks the login method.
        if (!loggedIn) {
            rlWelcome.setVisibility(View.VISIBLE);
        } else {
            if (openId.isEmpty()) {
                loginWithPassword();
            } else {
                loginWithQq();
            }
        }
    }

    /**
     * Logged in: stores the grade, even null, then opens the main screen and closes this one. Not
     * logged in: the grade argument is ignored; a focus grade saved at startup leads to the main
     * screen, otherwise the grade chooser opens without finishing, so Back returns here.
     */
    private void enterWithGrade(String grade) {
        if (loggedIn) {
            SharedPrefs.putConfigString(this, "focus_grade", grade);

            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            if (!TextUtils.isEmpty(focusGrade)) {
                startActivity(new Intent(this, MainActivity.class));
                finish();
            } else {
                startActivity(new Intent(this, ChooseFocusGradeActivity.class));
            }
        }
    }

    @Event(value = {R.id.button1, R.id.button2, R.id.button3})
    private void onChooseButtonClick(View view) {
        switch (view.getId()) {
            case R.id.button1:
                // Passes null because enterWithGrade only stores the grade on its logged-in
                // branch.
                enterWithGrade(null);
                break;
            case R.id.button2:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.button3:
                startActivity(new Intent(this, LoginActivity.class));
                break;
        }
    }

    /**
     * 登录密码
     */
    private void loginWithPassword() {
        JSONObject jsonObject = new JSONObject();
        // Credentials come from the preference keys "UserName" and "passWord", with "" when they
        // are absent.
        String name = SharedPrefs.getConfigString(this, "UserName", "");
        String password = SharedPrefs.getConfigString(this, "passWord", "");
        try {
            jsonObject.put("siteId", city);
            jsonObject.put("gradeId", focusGrade);
            jsonObject.put("username", String.valueOf(name));
            jsonObject.put("password", String.valueOf(password));
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestParams params = new RequestParams("https://api.parentapp.example/index.php/Port_v2/User/login");
        params.addBodyParameter("params", jsonObject.toString());

        HttpRequestManager.post(params, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                ResponseInfo responseInfo = JsonUtil.parseResponse(result, LoginBean.class);
                // Status 1 stores the new token, records the sign-in with analytics and refreshes
                // binding and bindMobile. Status 0 shows the error and moves to registration. Any
                // other status does nothing.
                if (responseInfo.getStatus() == 1) {
                    LoginBean entity = (LoginBean) responseInfo.getSuccess_response();
                    SharedPrefs.putConfigString(WelcomeActivity.this, "new_token", entity.getToken());
                    MobclickAgent.onProfileSignIn(entity.getUid() + "");
                    binding = entity.getNewBinding();
                    bindMobile = entity.isBindMobile();

                    try {
                        // The callback waits two seconds before the grade is posted to the
                        // handler.
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The grade travels in the message bundle under "Gid", the key the handler's
                    // MSG_ENTER case reads back.
                    Bundle rBundle = new Bundle();
                    Message msgMessage = handler.obtainMessage();
                    rBundle.putSerializable("Gid", entity.getNewGrade());
                    msgMessage.setData(rBundle);
                    handler.sendMessage(msgMessage);

                    msgMessage.what = MSG_ENTER;
                } else if (responseInfo.getStatus() == 0) {
                    Toast.makeText(WelcomeActivity.this, responseInfo.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(WelcomeActivity.this, RegisterActivity.class));
                    finish();
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(WelcomeActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void loginWithQq() {
        JSONObject entry = new JSONObject();
        JSONArray localboards = new JSONArray();
        try {
            // If reading the selected channels throws, channelItems keeps its previous value,
            // which starts as an empty list.
            channelItems = (ArrayList<ChannelItem>) ChannelManager.getInstance(jiazhang100Application.getJz100ApplicationInstance().getSQLHelper()).getSelectedChannels();
        } catch (Exception e) {

        }

        // A null or empty channel list leaves localboards as an empty JSON array, which is still
        // sent.
        if (channelItems != null) {
            if (channelItems.size() > 0) {
                for (int j = 0; j < channelItems.size(); j++) {
                    localboards.put(channelItems.get(j).getId());
                }
            }
        }


        try {
            entry.put("siteId", city);
            entry.put("gradeId", focusGrade);
            entry.put("openid", openId);
            entry.put("localboards", localboards);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestParams params = new RequestParams("https://api.parentapp.example/index.php/Port_v2/User/qqLogin");
        params.addBodyParameter("params", entry.toString());

        HttpRequestManager.post(params, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                ResponseInfo responseInfo = JsonUtil.parseResponse(result, LoginBean.class);
                // Only status 1 is handled: uid, username, binding and token are persisted before
                // routing. Other statuses and the error callback leave the user on this screen.
                if (responseInfo.getStatus() == 1) {
                    LoginBean entity = (LoginBean) responseInfo.getSuccess_response();

                    SharedPrefs.putConfigString(WelcomeActivity.this, "new_uid", entity.getUid());
                    SharedPrefs.putConfigString(WelcomeActivity.this, "UserName", entity.getUsername());
                    SharedPrefs.putConfigString(WelcomeActivity.this, "Binding", entity.getNewBinding());

                    SharedPrefs.putConfigString(WelcomeActivity.this, "new_token", entity.getToken());


                    String newGrade = entity.getNewGrade();
                    MobclickAgent.onProfileSignIn(entity.getUid() + "");
                    binding = entity.getNewBinding();
                    bindMobile = entity.isBindMobile();

                    SharedPrefs.putConfigString(WelcomeActivity.this, "Binding", entity.getNewBinding());

                    routeWithGrade(newGrade);
                }
            }

            @Override
            public void onError(String error) {
                // Closes any loading dialog before reporting the network failure.
                DialogUtils.dismissLoadingDialog(WelcomeActivity.this);
                Toast.makeText(WelcomeActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * An unbound phone always wins: the binding screen opens first. Otherwise binding "1" stores
     * the returned grade and opens the main screen. A focus grade already saved closes the
     * existing main screen through its static instance and opens a fresh one. Without either, the
     * grade chooser opens and this screen stays behind it.
     */
    protected void routeWithGrade(String newGrade) {

        if (!bindMobile) {
            startActivity(new Intent(WelcomeActivity.this, RealNameBindPhoneActivity.class));
            finish();
        } else {
            if (binding.equals("1")) {
                SharedPrefs.putConfigString(this, "focus_grade", newGrade);
                startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                finish();
            } else {
                if (!TextUtils.isEmpty(SharedPrefs.getConfigString(WelcomeActivity.this, "focus_grade", ""))) {
                    MainActivity.instance.finish();
                    startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                    finish();
                } else {
                    startActivity(new Intent(WelcomeActivity.this, ChooseFocusGradeActivity.class));
                }
            }
        }
    }

    /**
     * A no-argument Handler is bound to the thread that builds the activity, so handleMessage runs
     * there. MSG_ENTER routes with the "Gid" grade, REQUEST_LAUNCH shows the update dialog, and
     * any other code is ignored.
     */
    private Handler handler = new Handler() {
        // Reused across messages; each case overwrites it with the bundle of the message it is
        // handling.
        private Bundle data;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ENTER:
                    data = msg.getData();
                    String gradeId = (String) data.getSerializable("Gid");
                    enterWithGrade(gradeId);
                    break;
                case REQUEST_LAUNCH:
                    data = msg.getData();
                    String title = data.getString("title");
                    String description = data.getString("description");
                    showUpdateDialog(title, description);
                    break;
                default:
                    break;
            }
        }

    };

    private Gson gson;

    /**
     * 显示app升级提示框
     */
    protected void showUpdateDialog(String title, String description) {
        // The dialog is shown before its content view is set; the views are looked up only after
        // setContentView, so the lookups find them.
        updateDialog = new Dialog(WelcomeActivity.this, R.style.MyDialog);
        updateDialog.show();
        updateDialog.setContentView(R.layout.dialog_update);
        final TextView titleText = (TextView) updateDialog
                .findViewById(R.id.update_info_title);
        final TextView descriptionText = (TextView) updateDialog
                .findViewById(R.id.update_description);
        titleText.setText(title);
        descriptionText.setText(description);
        // Neither Back nor a touch outside dismisses the dialog; both of its buttons send their
        // clicks to this activity's onClick.
        updateDialog.setCancelable(false);
        updateDialog.setCanceledOnTouchOutside(false);
        final Button updateCancel = (Button) updateDialog
                .findViewById(R.id.dialog_button_cancel);
        updateCancel.setOnClickListener(this);
        final Button updateOk = (Button) updateDialog
                .findViewById(R.id.dialog_button_update);
        updateOk.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause so the analytics library can time this page's
        // sessions.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static reference keeps it from pointing at a destroyed activity.
        instance = null;
    }

}
