/*
 * Runs a login screen with four routes: a phone number plus SMS code, QQ or WeChat authorization
 * through UMShareAPI, or a jump to the account login screen. Each server call builds a JSON
 * object, encrypts it with RsaUtils into one "params" body field, posts it through
 * HttpRequestManager, then decrypts the reply and branches on its status. Depending on the reply,
 * the user goes to Navigator.onLoginSuccess, a registration or phone-binding screen, or an account
 * chooser. A one-second Timer drives the code-resend countdown by posting messages to a
 * main-thread Handler, which alone changes the button. The authorization callback fills openId,
 * unionId and accessToken before the matching login request reads them.
 */
package com.melsalio.jiazhan100;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.braleno.garvovia.adapter.DialogChooseUserAdapter;
import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.base.ui.Navigator;
import com.braleno.garvovia.crypto.RsaUtils;
import com.braleno.garvovia.entity.NewPhoneRegisterLoginInfo;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.DeviceIdHelper;
import com.braleno.garvovia.util.DialogUtils;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.PhoneValidator;
import com.braleno.garvovia.util.ScreenUtil;
import com.braleno.garvovia.util.SharedPrefs;
import com.braleno.garvovia.util.StringUtils;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * xUtils binds the ViewInject fields and the Event click method to ids in this layout. Login state
 * lives in fields shared by the click handler, the HTTP callbacks and the UMeng authorization
 * listener.
 */
@ContentView(R.layout.activity_new_login)
public class NewLoginActivity extends BaseActivity {
    private boolean idle = true;
    /**
     * 用于记录验证码倒计时的时间
     */
    private int countdownSeconds = -1;
    /**
     * 倒计时循环任务，每秒执行一次
     */
    private TimerTask countdownTask = new TimerTask() {
        // Runs on the Timer's background thread, so it only lowers the count and posts
        // COUNTDOWN_MESSAGE; every button change happens in uiHandler on the main thread.
        @Override
        public void run() {
            // The decrement comes before the post, so the handler always sees the lowered value: a
            // count of 60 is displayed as 59 on the next tick.
            countdownSeconds--;
            // 用于向主线程发送一个消息，获取验证码倒计时的消息
            Message msg = new Message();
            msg.what = COUNTDOWN_MESSAGE;
            uiHandler.sendMessage(msg);
        }
    };
    /**
     * 验证码倒计时计时器
     */
    private Timer countdownTimer;
    // 验证码获取倒计时的Message的what值
    private static final int COUNTDOWN_MESSAGE = 1;
    /**
     * UMeng分享API
     */
    private UMShareAPI shareApi;
    private Gson gson;

    /**
     * 根据消息对主线程UI进行更新
     */
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {

        // Runs on the main thread. While the count is zero or above, the button is greyed,
        // unclickable and shows the number. Once a tick takes it below zero, the button is
        // restored and the timer is stopped, leaving the count at -1 so requestVerifyCode will
        // send again. Example: starting from 60, ticks show 59 down to 0, and the 61st tick makes
        // it -1 and resets the button.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case COUNTDOWN_MESSAGE:
                    // 倒计时未结束时显示剩余秒数，结束后恢复按钮并停止计时
                    if (countdownSeconds >= 0) {
                        // 不允许进行重复点击事件
                        getIdentifyButton.setClickable(false);
                        // 设置背景颜色为灰色
                        getIdentifyButton.setBackground(getResources().getDrawable(R.drawable.corner_bg_gray));
                        getIdentifyButton.setText("" + countdownSeconds + "");
                    } else {
                        // 重置验证码按钮
                        getIdentifyButton.setText("");
                        getIdentifyButton.setClickable(true);
                        getIdentifyButton.setBackground(getResources().getDrawable(R.drawable.corners_bg));
                        // Ends the ticks so the count stays at -1 until the next successful code
                        // request.
                        stopCountdown();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * 手机号输入框
     */
    @ViewInject(R.id.et_phone_num)
    private EditText phoneInput;
    /**
     * 验证码
     */
    @ViewInject(R.id.et_identify)
    private EditText identifyInput;
    /**
     * 获取验证码按钮
     */
    @ViewInject(R.id.btn_get_identify)
    private Button getIdentifyButton;
    /**
     * 确认登录按钮
     */
    @ViewInject(R.id.btn_confirm)
    private Button confirmButton;
    /**
     * 用户选择的年级
     */
    private String gradeId;
    /**
     * 用户选择的教育城市
     */
    private String siteId;
    /**
     * QQ或微信登录拿到的openid
     */
    private String openId;
    /**
     * 微信登录需要的唯一校验号
     */
    private String unionId;
    /**
     * QQ登录拿到的登录凭证
     */
    private String accessToken;
    private String pendingMobile;
    private String pendingName;
    /**
     * 第三方登录拿到的用户昵称
     */
    private String nickName;
    /**
     * 第三方登录拿到的用户头像
     */
    private String avatarUrl;
    /**
     * 当前设备的唯一标识
     */
    private String deviceId;
    /**
     * 当前登录页面的实例
     */
    public static NewLoginActivity instance = null;


    /**
     * Loads the saved grade, the saved city and the device id once. Every request built later
     * reads these fields, so the phone, account, QQ and WeChat logins all send the values captured
     * here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Static reference to the live login screen, set here and cleared in onDestroy.
        instance = this;
        // 初始化之后开始初始化UMeng授权请求接口的API类
        shareApi = UMShareAPI.get(this);
        // 获取用户选择的年级，如果没选的话返回空字符串
        gradeId = SharedPrefs.getConfigString(this, "focus_grade", "");
        // 获取用户选择的教育城市，如果没选则默认为武汉
        siteId = SharedPrefs.getConfigString(this, "city", "027");
        // 实例化Gson
        gson = new Gson();
        // 获取当前设备的唯一编码
        deviceId = new DeviceIdHelper(this).getDeviceId().toString();
    }

    /**
     * 请求短信验证码，并对倒计时进行处理
     *
     * @param mobile 输入的手机号
     */
    private void requestVerifyCode(String mobile) {
        // 初始化请求参数并加密
        JSONObject jsonObject = new JSONObject();
        String params = null;
        try {
            // The request carries the phone, a fixed type value of 3 and the device id. The whole
            // JSON text is encrypted into a single string that becomes the params body field.
            jsonObject.put("mobile", mobile);
            jsonObject.put("type", 3);
            jsonObject.put("deviceid", deviceId);
            params = RsaUtils.encrypt(jsonObject.toString(), "");
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while building or encrypting the parameters is rethrown unchecked, so it
            // leaves the click handler rather than sending a partial request.
            throw new RuntimeException(e);
        }
        // 发送验证码请求到服务器
        RequestParams request = new RequestParams("https://edu-service.example/api/app/user/verify/send");
        request.addBodyParameter("params", params);
        // The body is prepared on every tap, but it is posted only while no countdown is running
        // (count below zero); taps during the wait send nothing.
        if (countdownSeconds < 0) {
            HttpRequestManager.post(request, new RequestCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        String dataStr = RsaUtils.decrypt(result, "");
                        JSONObject jsonObject = new JSONObject(dataStr);
                        // Status 1 means the code was sent: the server message is shown, the timer
                        // is started and the count is set to 60. Any other status shows the
                        // message from error_response instead.
                        if (jsonObject.getInt("status") == 1) {
                            // 返回成功
                            Toast.makeText(NewLoginActivity.this, jsonObject.optString("msg"), Toast.LENGTH_SHORT)
                                    .show();
                            startCountdown();
                            countdownSeconds = 60;
                        } else {
                            // 返回失败
                            Toast.makeText(NewLoginActivity.this, jsonObject.getJSONObject("error_response")
                                            .getString("msg"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // Decryption or JSON errors are only printed; the button stays clickable
                        // and no countdown starts.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String error) {
                    Toast.makeText(NewLoginActivity.this, "", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    /**
     * 开始验证码倒计时
     */
    private void startCountdown() {
        // 开始验证码倒计时的计时器
        if (countdownTimer == null) {
            // 新建守护线程的Timer
            countdownTimer = new Timer(true);
            // stopCountdown nulls the task, so a new task with the same body is made here; the
            // first start uses the task created with the field. The pair is scheduled with no
            // delay and a one-second period on a daemon Timer. Nothing is scheduled while a Timer
            // already exists, so a repeated call does not double the tick rate.
            if (countdownTask == null) {
                countdownTask = new TimerTask() {
                    @Override
                    public void run() {
                        countdownSeconds--;
                        // 用于向主线程发送一个消息，获取验证码倒计时的消息
                        Message msg = new Message();
                        msg.what = COUNTDOWN_MESSAGE;
                        uiHandler.sendMessage(msg);
                    }
                };
            }
            // 设定定时任务
            countdownTimer.schedule(countdownTask, 0, 1000);
        }
    }

    /**
     * 停止验证码倒计时
     */
    private void stopCountdown() {
        // 停止计时器
        if (countdownTimer != null) {
            // A cancelled java.util.Timer cannot be scheduled again, so the field is cleared and
            // startCountdown builds a new one.
            countdownTimer.cancel();
            countdownTimer = null;
        }
        if (countdownTask != null) {
            // A cancelled TimerTask cannot be rescheduled either, which is why it is dropped here
            // too.
            countdownTask.cancel();
            countdownTask = null;
        }
    }

    /**
     * xUtils calls this for taps on the six listed ids. Confirm checks the phone format and a
     * non-empty code before logging in, while the get-code button checks only the phone. QQ and
     * WeChat start UMeng authorization, whose result arrives in authListener.
     */
    @Event(value = {R.id.back, R.id.btn_confirm, R.id.btn_get_identify, R.id.qq_login, R.id.wx_login,
            R.id.account_login})
    private void click(View view) {
        switch (view.getId()) {
            case R.id.back:
                this.finish();
                break;
            case R.id.btn_confirm:
                String inputPhoneNum = phoneInput.getText().toString();
                String inputIdentify = identifyInput.getText().toString();
                // 判断手机号的合法性
                if (!PhoneValidator.isValidPhone(inputPhoneNum)) {
                    Toast.makeText(this, getResources().getText(R.string.toast_pls_input_right_phone), Toast
                            .LENGTH_SHORT)
                            .show();
                } else if (TextUtils.isEmpty(inputIdentify)) {
                    // 判断验证码是否非空
                    Toast.makeText(this, getResources().getText(R.string.toast_pls_input_identify), Toast
                            .LENGTH_SHORT)
                            .show();
                } else {
                    // 调用登录接口
                    loginWithVerifyCode(inputPhoneNum, inputIdentify);
                }
                break;
            case R.id.btn_get_identify:
                // 手机号合法时才申请发送验证码
                String phone = phoneInput.getText().toString();
                if (PhoneValidator.isValidPhone(phone)) {
                    requestVerifyCode(phone);
                } else {
                    Toast.makeText(this, getResources().getText(R.string.toast_pls_input_right_phone), Toast
                            .LENGTH_SHORT)
                            .show();
                }
                break;
            case R.id.qq_login:
                // 发起QQ的授权登录接口
                shareApi.getPlatformInfo(this, SHARE_MEDIA.QQ, authListener);
                break;
            case R.id.wx_login:
                // 发起微信的授权登录接口
                shareApi.getPlatformInfo(this, SHARE_MEDIA.WEIXIN, authListener);
                break;
            case R.id.account_login:
                // 跳转到账号登录页面
                startActivity(new Intent(this, LoginActivity.class));
                // Finishing removes this screen from the back stack, so pressing back in
                // LoginActivity does not return here.
                finish();
                break;
        }
    }

    /**
     * 通过手机号验证码进行登录
     *
     * @param mobile 手机号
     * @param verify 验证码
     */
    private void loginWithVerifyCode(final String mobile, final String verify) {
        // The progress dialog opened here is closed in onFinished of this request's callback.
        DialogUtils.showMessageDialog(this, "");
        JSONObject jsonObject = new JSONObject();
        String params = null;
        String channel = StringUtils.getChannelName(this);
        try {
            // gradeId is sent only when a grade was saved. The account, QQ and WeChat requests
            // always include it, even when it is an empty string.
            if (!TextUtils.isEmpty(gradeId)) {
                jsonObject.put("gradeId", gradeId);
            }
            jsonObject.put("mobile", mobile);
            jsonObject.put("verify", verify);
            jsonObject.put("channel", channel);
            jsonObject.put("siteId", siteId);
            jsonObject.put("deviceid", deviceId);
            params = RsaUtils.encrypt(jsonObject.toString(), "");
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        RequestParams request = new RequestParams("https://edu-service.example/api/app/user/login/dynamic");
        request.addBodyParameter("params", params);
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    String dataStr = RsaUtils.decrypt(result, "");
                    // JsonUtil.parseResponse maps the decrypted text into a ResponseInfo;
                    // success_response or error_response is read depending on the status.
                    ResponseInfo<NewPhoneRegisterLoginInfo> responseInfo = JsonUtil.parseResponse(dataStr,
                            NewPhoneRegisterLoginInfo.class);
                    if (responseInfo.getStatus() == 1) {
                        // 请求成功返回
                        NewPhoneRegisterLoginInfo info = responseInfo.getSuccess_response();
                        // 判断是否为新注册用户，如果是需要创建账号
                        if (info.getIsRegister() == 1) {
                            // An isRegister value of 1 opens ChangeUserNameActivity with the phone
                            // and code entered here. This screen stays open behind it.
                            Intent registerIntent = new Intent(NewLoginActivity.this, ChangeUserNameActivity.class);
                            registerIntent.putExtra("mobile", mobile);
                            registerIntent.putExtra("verify", verify);
                            startActivity(registerIntent);
                        } else {
                            // For an existing number, an empty user list logs in directly with
                            // this response. A non-empty list opens the chooser, and each choice
                            // there starts a separate password login.
                            if (info.getUserList().size() == 0) {
                                // 老用户直接登录
                                Toast.makeText(NewLoginActivity.this, responseInfo.getMsg(), Toast.LENGTH_SHORT).show();
                                Navigator.onLoginSuccess(NewLoginActivity.this, info);
                            } else {
                                // 需要选择账号登录
                                showAccountChooser(info.getUserList());
                            }
                        }
                    } else {
                        // 返回登录失败
                        Toast.makeText(NewLoginActivity.this, responseInfo.getError_response().getMsg(), Toast
                                .LENGTH_SHORT)
                                .show();
                    }
                } catch (Exception e) {
                    // Parse failures are only printed; the progress dialog is still closed in
                    // onFinished.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {

            }

            @Override
            public void onFinished() {
                DialogUtils.dismissMessageDialog(NewLoginActivity.this);
            }
        });
    }

    /**
     * 设置Dialog的相应布局和界面
     */
    private void showAccountChooser(final List<NewPhoneRegisterLoginInfo.MultiUserInfo> userList) {
        // 进行Dialog布局
        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        // 点击对话框外部可关闭
        dialog.setCanceledOnTouchOutside(true);
        // show() runs before setContentView and before the window size is set, so the layout and
        // size below are applied to a dialog that is already visible.
        dialog.show();
        dialog.setContentView(R.layout.dialog_choose_user);
        // 设置对话框居中及大小
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = null;
        window.setGravity(Gravity.CENTER);
        window.getDecorView().setPadding(0, 0, 0, 0);
        lp = window.getAttributes();
        // Width is three quarters of the screen, in integer math with the multiply first: a
        // 1080-pixel screen gives 3240 / 4 = 810. Height follows the content.
        lp.width = ScreenUtil.getScreenWidth((Context) this) * 3 / 4;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        // 设置内容
        RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.account_list);
        DialogChooseUserAdapter adapter = new DialogChooseUserAdapter(userList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        // A tap passes the entry at the tapped position of the same list given to the adapter, so
        // positions match the rows shown.
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // 点击该条账号进行登录
                loginWithAccount(userList.get(position));
            }
        });
    }

    /**
     * 通过选择以前保存有密码的账号进行登录
     *
     * @param userInfo 用户选择的账号信息
     */
    private void loginWithAccount(final NewPhoneRegisterLoginInfo.MultiUserInfo userInfo) {
        // 初始化请求参数
        JSONObject jsonObject = new JSONObject();
        String params = null;
        try {
            // 设置参数
            jsonObject.put("siteId", siteId);
            // The chosen entry's stored username and password are sent with the site and grade;
            // nothing typed on this screen is used.
            jsonObject.put("gradeId", gradeId);
            jsonObject.put("username", userInfo.getUsername());
            jsonObject.put("password", userInfo.getPassword());
            params = RsaUtils.encrypt(jsonObject.toString(), "");
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
        // 初始化登录请求
        RequestParams httpRequest = new RequestParams("https://edu-service.example/api/app/user/login");
        httpRequest.addBodyParameter("params", params);
        HttpRequestManager.post(httpRequest, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    String dataStr = RsaUtils.decrypt(result, "");
                    // 成功获取登录信息
                    ResponseInfo<NewPhoneRegisterLoginInfo> info = JsonUtil.parseResponse(dataStr,
                            NewPhoneRegisterLoginInfo
                                    .class);
                    // Status 1 goes straight to Navigator.onLoginSuccess with the returned info;
                    // any other status shows error_response's message.
                    if (info.getStatus() == 1) {
                        // 请求成功返回
                        NewPhoneRegisterLoginInfo loginInfo = info.getSuccess_response();
                        // 登录后的导航界面
                        Navigator.onLoginSuccess(NewLoginActivity.this, loginInfo);
                    } else {
                        Toast.makeText(NewLoginActivity.this, info.getError_response().getMsg(), Toast.LENGTH_SHORT)
                                .show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                // A transport error here shows the error text passed to the callback.
                Toast.makeText(NewLoginActivity.this, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 进行QQ登录，利用QQ的openId
     */
    private void loginWithQq() {
        // 初始化请求参数
        JSONObject jsonObject = new JSONObject();
        String params = null;
        try {
            jsonObject.put("siteId", siteId);
            jsonObject.put("gradeId", gradeId);
            // openId is set by authListener just before this call. QQ login sends only it with the
            // site and grade; accessToken is used only in the registration branch.
            jsonObject.put("openid", openId);
            params = RsaUtils.encrypt(jsonObject.toString(), "");
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
        // 向服务器发送QQ登录请求
        RequestParams request = new RequestParams("https://edu-service.example/api/app/user/login/qq");
        request.addBodyParameter("params", params);
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    String dataStr = RsaUtils.decrypt(result, "");
                    // 处理登录返回的信息
                    ResponseInfo<NewPhoneRegisterLoginInfo> responseInfo = JsonUtil.parseResponse(dataStr,
                            NewPhoneRegisterLoginInfo.class);
                    if (responseInfo.getStatus() == 1) {
                        // 登录成功
                        NewPhoneRegisterLoginInfo userInfo = responseInfo.getSuccess_response();
                        // Any isBindMobile other than 1 hands the whole response to
                        // NewBindPhoneActivity under loginInfo. putExtra accepts it only as a
                        // Serializable or Parcelable object.
                        if (userInfo.getIsBindMobile() == 1) {
                            // 已经绑定手机号的用户，直接进入登录后的流程
                            Navigator.onLoginSuccess(NewLoginActivity.this, userInfo);
                        } else {
                            // 否则跳转到用户绑定手机号的页面
                            Intent intent = new Intent(NewLoginActivity.this, NewBindPhoneActivity.class);
                            intent.putExtra("loginInfo", userInfo);
                            startActivity(intent);
                        }
                    } else {
                        // 错误码800时跳转到绑定手机号注册的页面
                        if (responseInfo.getError_response().getCode() == 800) {
                            Intent registerIntent = new Intent(NewLoginActivity.this, NewBindPhoneActivity.class);
                            registerIntent.putExtra("qqRegister", true);
                            registerIntent.putExtra("tokenid", accessToken);
                            registerIntent.putExtra("openId", openId);
                            startActivity(registerIntent);
                        } else {
                            // 返回登录失败
                            Toast.makeText(NewLoginActivity.this, responseInfo.getError_response().getMsg(), Toast
                                    .LENGTH_SHORT)
                                    .show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(NewLoginActivity.this, "", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 发起微信登录请求
     */
    private void loginWithWechat() {
        // 封装参数表
        JSONObject jsonObject = new JSONObject();
        String params = null;
        try {
            jsonObject.put("siteId", siteId);
            jsonObject.put("gradeId", gradeId);
            jsonObject.put("openid", openId);
            // WeChat login sends unionId as well as openId, both copied from the authorization
            // data.
            jsonObject.put("unionid", unionId);
            params = RsaUtils.encrypt(jsonObject.toString(), "");
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
        // 发起登录请求
        RequestParams request = new RequestParams("https://edu-service.example/api/app/user/login/wechat");
        request.addBodyParameter("params", params);
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    String dataStr = RsaUtils.decrypt(result, "");
                    // 处理微信登录信息
                    ResponseInfo<NewPhoneRegisterLoginInfo> responseInfo = JsonUtil.parseResponse(dataStr,
                            NewPhoneRegisterLoginInfo.class);
                    if (responseInfo.getStatus() == 1) {
                        NewPhoneRegisterLoginInfo userInfo = responseInfo.getSuccess_response();
                        if (userInfo.getIsBindMobile() == 1) {
                            // 已经绑定手机号的用户，直接进入登录后的流程
                            Navigator.onLoginSuccess(NewLoginActivity.this, userInfo);
                        } else {
                            // 否则跳转到用户绑定手机号的页面
                            Intent intent = new Intent(NewLoginActivity.this, NewBindPhoneActivity.class);
                            intent.putExtra("loginInfo", userInfo);
                            startActivity(intent);
                        }
                    } else {
                        // 错误码800时跳转到绑定手机号注册的页面
                        if (responseInfo.getError_response().getCode() == 800) {
                            Intent registerIntent = new Intent(NewLoginActivity.this, NewBindPhoneActivity.class);
                            registerIntent.putExtra("wxRegister", true);
                            registerIntent.putExtra("unionId", unionId);
                            registerIntent.putExtra("openId", openId);
                            startActivity(registerIntent);
                        } else {
                            // 返回登录失败
                            Toast.makeText(NewLoginActivity.this, responseInfo.getError_response().getMsg(), Toast
                                    .LENGTH_SHORT)
                                    .show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(NewLoginActivity.this, "", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * OAuth授权登录后的监听回调
     */
    private UMAuthListener authListener = new UMAuthListener() {
        // Shows the waiting dialog when authorization starts; onComplete, onError and onCancel
        // each dismiss it.
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            DialogUtils.showMessageDialog(NewLoginActivity.this, "");
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // 页面未结束时关闭等待对话框
            if (NewLoginActivity.this != null && !NewLoginActivity.this.isFinishing()) {
                DialogUtils.dismissMessageDialog(NewLoginActivity.this);
            }
            // StringBuilder用于拼接最终传回的data信息
            StringBuilder builder = new StringBuilder();
            // 遍历data得到相应的字符串形式
            for (Map.Entry<String, String> entry : data.entrySet()) {
                builder.append(entry.getKey()).append("=").append(entry.getValue()).append("\r\n");
            }
            // Only WEIXIN and QQ are handled; any other platform starts no login.
            switch (platform) {
                case WEIXIN:
                    // Only an action value of 2 copies the profile fields and starts the WeChat
                    // request; other values are just logged. The fields must be set before the
                    // call because loginWithWechat reads fields, not parameters.
                    if (action == 2) {
                        nickName = data.get("screen_name");
                        openId = data.get("openid");
                        unionId = data.get("unionid");
                        avatarUrl = data.get("profile_image_url");
                        // 发起微信登录请求
                        loginWithWechat();
                    } else {
                        Log.e("AccountInfo", action + "");
                    }
                    break;
                case QQ:
                    // QQ also keeps access_token, which loginWithQq passes on only for error code
                    // 800.
                    if (action == 2) {
                        nickName = data.get("screen_name");
                        avatarUrl = data.get("profile_image_url");
                        openId = data.get("openid");
                        accessToken = data.get("access_token");
                        // 进行QQ登录的网络请求
                        loginWithQq();
                    } else {
                        Log.e("AccountInfo", action + "");
                    }
                    break;
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            DialogUtils.dismissMessageDialog(NewLoginActivity.this);
            Toast.makeText(NewLoginActivity.this, throwable.getMessage(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            DialogUtils.dismissMessageDialog(NewLoginActivity.this);
            Log.e("AuthInformation", "");
        }
    };

    /**
     * Forwards every activity result to UMShareAPI, so the authorization started by
     * getPlatformInfo can report back to authListener.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference set in onCreate so it no longer points at this destroyed
        // screen.
        instance = null;
    }
}
