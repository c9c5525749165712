/*
 * Finishes a third-party sign-in by letting the user confirm a nickname and an optional
 * recommender before an account is registered. onCreate reads the account identifiers from the
 * intent, prefills the nickname and attaches a watcher that removes the just-typed character
 * whenever the nickname breaks the rule in isNicknameValid. Confirming a valid nickname on the
 * union-login path calls registerAccount, which sends the selected channels and user details as an
 * RSA-encrypted JSON payload. On a status of 1 the returned uid, name and token are stored in
 * SharedPrefs and navigateAfterRegister closes the login-related screens and opens the next one.
 */
package com.melsalio.jiazhan100;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.base.ui.jiazhang100Application;
import com.braleno.garvovia.crypto.RsaUtils;
import com.braleno.garvovia.entity.ChannelItem;
import com.braleno.garvovia.entity.PhoneVerifyInfo;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.ChannelManager;
import com.braleno.garvovia.util.DeviceIdHelper;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.SharedPrefs;
import com.braleno.garvovia.util.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class QQLoginActivity extends BaseActivity {
    private Context context;
    @ViewInject(value = R.id.et_nickname)
    private EditText nicknameEdit;//昵称
    @ViewInject(value = R.id.btn_config)
    private Button configButton;//确定按钮
    @ViewInject(value = R.id.et_recommender)
    private EditText recommenderEdit;//推荐人
    private Gson gson;

    private String focusGrade;
    private String openId;
    private String qqToken;
    private String nickName;
    private String avatarUrl;
    private String unionId;
    private String deviceId;
    //存本地已经选中的频道
    private ArrayList<ChannelItem> localChannels = new ArrayList<ChannelItem>();
    /**
     * Decides which intent extras onCreate reads and whether the confirm button calls
     * registerAccount.
     */
    private boolean isUnionLogin = false;

    private int maxNicknameLength = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nickname_login);
        x.view().inject(this);
        gson = new Gson();
        // Read once here; navigateAfterRegister uses it to choose between the main screen and the
        // grade chooser.
        focusGrade = SharedPrefs.getConfigString(this, "focus_grade", "");
        deviceId = new DeviceIdHelper(this).getDeviceId().toString();
        isUnionLogin = getIntent().getBooleanExtra("", false);
        // The union path reads openid, nickName and unionId; the other path reads openid, qqToken,
        // nickName and avatarUrl.
        if (isUnionLogin) {
            openId = getIntent().getStringExtra("openid");
            nickName = getIntent().getStringExtra("nickName");
            unionId = getIntent().getStringExtra("unionId");
            nicknameEdit.setText(nickName);
        } else {
            openId = getIntent().getStringExtra("openid");
            qqToken = getIntent().getStringExtra("qqToken");
            nickName = getIntent().getStringExtra("nickName");
            avatarUrl = getIntent().getStringExtra("avatarUrl");
            nicknameEdit.setText(nickName);
        }

        nicknameEdit.addTextChangedListener(new TextWatcher() {

            // Holds the full text from the latest onTextChanged, which afterTextChanged validates.
            private CharSequence text;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
            }
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
                text = arg0;
            }
            @Override
            public void afterTextChanged(Editable arg0) {
                int num = maxNicknameLength - arg0.length();
                //输入的文字光标 位置 ，设置输入框最大可输入字节数时使用
                selectionStart = nicknameEdit.getSelectionStart();
                selectionEnd = nicknameEdit.getSelectionEnd();
                // When the new text is invalid, the character just before the cursor is deleted,
                // e.g. with the cursor at 15 delete(14, 15) removes the character at index 14,
                // then the text is set again and the cursor restored.
                if (!isNicknameValid(text.toString())) {
                    //删除多余的
                    arg0.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionEnd;
                    nicknameEdit.setText(arg0);
                    //设置新的 光标所在位置
                    nicknameEdit.setSelection(tempSelection);
                }
            }
        });
    }

    /**
     * xUtils binds clicks on these three ids to this method; both the back button and the register
     * link simply close the screen.
     */
    @Event({R.id.textBack, R.id.btn_config, R.id.tv_login_register})
    private void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.textBack:
                finish();
                break;
            case R.id.btn_config:
                // An invalid nickname on confirm is ignored without any message.
                if (isNicknameValid(nicknameEdit.getText().toString())) {
                    if (isUnionLogin) {
                        registerAccount();
                    } else {
                        onEmptyAction();
                    }
                }
                break;
            case R.id.tv_login_register:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 用于验证昵称是否合法
     */
    private boolean isNicknameValid(String nickname) {
        // The count from StringUtils.countChineseChars must be at most 7 and the total length at
        // most 14, so a 15-character nickname fails whatever it contains.
        int length = StringUtils.countChineseChars(nickname);
        return length <= 7 && nickname.length() <= 14;
    }

    private void onEmptyAction() {
    }

    private void registerAccount() {
        JSONObject jsonObject = new JSONObject();
        JSONArray channelArray = new JSONArray();

        try {
            // Any failure is swallowed, leaving localChannels as before (initially empty), so
            // localboards is then sent as an empty array.
            localChannels = (ArrayList<ChannelItem>) ChannelManager.getInstance(jiazhang100Application.getJz100ApplicationInstance().getSQLHelper())
                    .getSelectedChannels();
        } catch (Exception e) {
        }
        // Also guards against getSelectedChannels returning null.
        if (localChannels != null && localChannels.size() > 0) {
            for (int i = 0; i < localChannels.size(); i++) {
                channelArray.put(localChannels.get(i).getId());
            }
        }

        String channelName = StringUtils.getChannelName(this);
        String encryptedString = "";
        try {
            jsonObject.put("openid", openId);
            jsonObject.put("unionid", unionId);
            jsonObject.put("username", nicknameEdit.getText().toString());
            jsonObject.put("localboards", channelArray);
            jsonObject.put("channel", channelName);
            jsonObject.put("deviceid", deviceId);
            String referrer = recommenderEdit.getText().toString();
            // The recommend key is only sent when the recommender field is non-empty.
            if (!TextUtils.isEmpty(referrer)) {
                jsonObject.put("recommend", referrer);
            }
            String originalString = jsonObject.toString();
            encryptedString = RsaUtils.encrypt(originalString, "");
        } catch (Exception e) {
            e.printStackTrace();
            // A JSON or encryption failure propagates out as a RuntimeException, so no request is
            // sent.
            throw new RuntimeException(e);
        }

        RequestParams request = new RequestParams("https://api.example/index.php/Port_v2/User/wechatRegisterN1");
        // The server receives the whole encrypted JSON as the single body field "params".
        request.addBodyParameter("params", encryptedString);
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String body) {
                try {
                    // The body is decrypted before parsing; any exception here, including a
                    // missing success_response, is only printed and shows no toast.
                    String decryptedString = RsaUtils.decrypt(body, "");
                    ResponseInfo<PhoneVerifyInfo> info = JsonUtil.parseResponse(decryptedString, PhoneVerifyInfo.class);
                    // Status 1 marks success; anything else shows the message from the error
                    // response.
                    if (info.getStatus() == 1) {
                        Toast.makeText(QQLoginActivity.this, info.getMsg(), Toast.LENGTH_SHORT).show();

                        // Saves the new uid, username, token and the third-party ids under these
                        // config keys before leaving the screen.
                        SharedPrefs.putConfigString(QQLoginActivity.this, "new_uid", info.getSuccess_response().getUid());
                        SharedPrefs.putConfigString(QQLoginActivity.this, "UserName", info.getSuccess_response().getUsername());
                        SharedPrefs.putConfigString(QQLoginActivity.this, "new_token", info.getSuccess_response().getToken());
                        SharedPrefs.putConfigString(QQLoginActivity.this, "openId", openId);
                        SharedPrefs.putConfigString(QQLoginActivity.this, "unionId", unionId);
                        navigateAfterRegister();
                    } else {
                        Toast.makeText(QQLoginActivity.this, info.getError_response().getMsg(), Toast.LENGTH_SHORT).show();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                Toast.makeText(QQLoginActivity.this, "", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Both branches finish any open MainActivity, LoginActivity, RegisterActivity and
     * WelcomeActivity through their static instance fields, and then this one; a non-empty
     * focusGrade opens a fresh MainActivity, otherwise ChooseFocusGradeActivity so the user can
     * pick a grade first.
     */
    protected void navigateAfterRegister() {
        if (!TextUtils.isEmpty(focusGrade)) {
            if (MainActivity.instance != null) {
                // The old MainActivity is finished before the new one starts, so only the new one
                // remains.
                MainActivity.instance.finish();
            }
            startActivity(new Intent(QQLoginActivity.this, MainActivity.class));
            if (LoginActivity.instance != null) {
                LoginActivity.instance.finish();
            }
            if (RegisterActivity.instance != null) {
                RegisterActivity.instance.finish();
            }
            if (WelcomeActivity.instance != null) {
                WelcomeActivity.instance.finish();
            }
            QQLoginActivity.this.finish();
        } else {
            if (MainActivity.instance != null) {
                MainActivity.instance.finish();
            }
            Intent intent = new Intent(this, ChooseFocusGradeActivity.class);
            startActivity(intent);
            if (LoginActivity.instance != null) {
                LoginActivity.instance.finish();
            }
            if (RegisterActivity.instance != null) {
                RegisterActivity.instance.finish();
            }
            if (WelcomeActivity.instance != null) {
                WelcomeActivity.instance.finish();
            }
            QQLoginActivity.this.finish();
        }
    }
}
