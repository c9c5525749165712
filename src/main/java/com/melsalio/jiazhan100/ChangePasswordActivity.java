/*
 * Changes the logged-in user's password. onButtonClick checks the three fields in a fixed order,
 * shows the first failure as a toast, and calls submitPasswordChange only when every check passes.
 * That method posts the stored uid, the old password and the new one as a single JSON params
 * field. On status 1 it saves the new password under the passWord preference and closes the
 * screen; any other status shows the server's message and keeps the form open for another try.
 */
package com.melsalio.jiazhan100;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.entity.ChangepswBean;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.SharedPrefs;

import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

// 修改密码界面代码
@ContentView(R.layout.activity_changepassword)
public class ChangePasswordActivity extends BaseActivity {

    @ViewInject(R.id.editOldPassword)
    EditText oldPasswordInput;
    @ViewInject(R.id.editNewPassword)
    EditText newPasswordInput;
    @ViewInject(R.id.editNewPassword2)
    EditText confirmPasswordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Event(value = {R.id.textBack, R.id.textCommit})
    private void onButtonClick(View v) {
        switch (v.getId()) {
            case R.id.textBack:
                finish();
                break;
            case R.id.textCommit:
                // The uid comes from stored config, and an empty default is sent as it is.
                final String uid = SharedPrefs.getConfigString(ChangePasswordActivity.this, "new_uid", "");
                // All inputs are trimmed, so spaces at either end never reach the server and an
                // input of only spaces counts as empty.
                final String oldPassword = oldPasswordInput.getText().toString().trim();
                final String newPassword = newPasswordInput.getText().toString().trim();
                String confirmPassword = confirmPasswordInput.getText().toString().trim();
                // Only the first failed check is reported. For example, old "abc123", new "abc"
                // and confirm "abc" pass the empty, same-password and match checks, then fail on
                // length because 3 is below 6.
                if (oldPassword.length() == 0) {
                    Toast.makeText(getApplicationContext(), "请输入当前密码", Toast.LENGTH_SHORT).show();
                } else if (newPassword.length() == 0) {
                    Toast.makeText(getApplicationContext(), "请输入新密码", Toast.LENGTH_SHORT).show();
                } else if (confirmPassword.length() == 0) {
                    Toast.makeText(getApplicationContext(), "请再次输入新密码", Toast.LENGTH_SHORT).show();
                } else if (oldPassword.equals(newPassword)) {
                    Toast.makeText(getApplicationContext(), "当前密码和新密码一致，请重新输入", Toast.LENGTH_SHORT).show();
                } else if (!newPassword.equals(confirmPassword)) {
                    Toast.makeText(getApplicationContext(), "两次的密码不同，请重新输入", Toast.LENGTH_SHORT).show();
                } else if (newPassword.length() == 0 || newPassword.length() < 6 || newPassword.length() > 20) {
                    Toast.makeText(getApplicationContext(), "密码不长度在6-20位", Toast.LENGTH_SHORT).show();
                } else {

                    submitPasswordChange(uid, oldPassword, newPassword);
                }
                break;
        }
    }

    /**
     * 提交密码修改
     */
    private void submitPasswordChange(String uid, final String oldPassword, final String newPassword) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", uid);
            jsonObject.put("password", oldPassword);
            jsonObject.put("newpassword", newPassword);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final RequestParams httpRequest = new RequestParams("https://app.example/index.php/Port_v2/User/modPassword");
        httpRequest.addBodyParameter("params", jsonObject.toString());
        HttpRequestManager.post(httpRequest, new RequestCallback() {
            @Override
            public void onSuccess(String s) {
                Gson gson = new Gson();
                // An empty body, or one Gson turns into null, does nothing and leaves the form as
                // typed.
                if (!TextUtils.isEmpty(s)) {
                    ChangepswBean info = gson.fromJson(s, ChangepswBean.class);
                    if (info !=null) {
                        if (info.getStatus() == 1) {
                            Toast.makeText(ChangePasswordActivity.this, "修改密码成功", Toast.LENGTH_SHORT).show();
                            // The saved password changes only after the server reports status 1.
                            SharedPrefs.putConfigString(ChangePasswordActivity.this, "passWord", newPassword);
                            finish();
                        } else {
                            // Any other status shows the server's error message and keeps the
                            // screen open.
                            String _msg = info.getError_response().getMsg().toString();
                            Toast.makeText(ChangePasswordActivity.this, _msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }

            }

            @Override
            public void onError(String s) {
                // A network failure shows a fixed message and keeps the screen open, so the same
                // input can be sent again.
                Toast.makeText(ChangePasswordActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }
}
