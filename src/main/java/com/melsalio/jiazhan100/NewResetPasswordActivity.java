/*
 * Lets the user set a new password for an account whose id and name come from the starting intent.
 * On confirm, a non-empty password is encrypted with the user id into one params field and posted.
 * A status-1 reply closes the screen with RESULT_OK; any other status shows the server's error
 * message.
 */
package com.melsalio.jiazhan100;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.crypto.RsaUtils;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;

import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_new_reset_password)
public class NewResetPasswordActivity extends BaseActivity {
    /**
     * 输入新密码的输入框
     */
    @ViewInject(R.id.et_password)
    private EditText passwordInput;
    @ViewInject(R.id.tv_user_info)
    private TextView userInfoText;
    /**
     * 需要重置密码的用户ID
     */
    private String userId;

    /**
     * Reads the user id and name from the starting intent; the id is kept for the reset request
     * and the name is only shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 拿到需要重置密码的用户ID
        userId = getIntent().getStringExtra("uid");
        String userName = getIntent().getStringExtra("username");
        userInfoText.setText("您的账户名称：" + userName);
    }

    /**
     * 发起请求，进行密码重置
     *
     * @param newPassword 新密码
     */
    private void resetPassword(final String newPassword) {
        JSONObject jsonObject = new JSONObject();
        String params = null;
        try {
            jsonObject.put("uid", userId);
            jsonObject.put("newPassword", newPassword);
            // The id and new password are encrypted together into a single string sent as the
            // params body field. Any encryption failure is rethrown unchecked.
            params = RsaUtils.encrypt(jsonObject.toString(), "");
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
        // 发起重置密码请求
        RequestParams request = new RequestParams("https://edu-service.example/api/app/user/password/reset");
        request.addBodyParameter("params", params);
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    // 解析服务器返回的信息，成功时关闭当前界面
                    String dataStr = RsaUtils.decrypt(result, "");
                    JSONObject jsonObject = new JSONObject(dataStr);
                    // On status 1 the success message is shown and RESULT_OK is set before
                    // finishing, so a caller that started this screen for a result learns the
                    // reset went through. Otherwise the error message is shown and the screen
                    // stays open.
                    if (jsonObject.getInt("status") == 1) {
                        // 获取成功返回信息
                        Toast.makeText(NewResetPasswordActivity.this, jsonObject.getJSONObject("success_response")
                                .getString("msg"), Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        // 获取错误返回信息
                        Toast.makeText(NewResetPasswordActivity.this, jsonObject.getJSONObject("error_response")
                                        .getString("msg"),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Decryption or parse errors are only printed, leaving the screen open.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(NewResetPasswordActivity.this, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Event(value = {R.id.back, R.id.btn_confirm})
    private void click(View view) {
        switch (view.getId()) {
            case R.id.back:
                // 返回上一页
                onBackPressed();
                break;
            case R.id.btn_confirm:
                // 确定输入后将输入的密码发送到服务器重置密码
                String inputPassword = passwordInput.getText().toString();
                // Only an empty password is rejected; no length or format check runs before the
                // request.
                if (TextUtils.isEmpty(inputPassword)) {
                    Toast.makeText(this, getResources().getText(R.string.please_input_username), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    resetPassword(inputPassword);
                }
                break;
        }
    }
}
