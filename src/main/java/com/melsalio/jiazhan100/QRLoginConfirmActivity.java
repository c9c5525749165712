/*
 * Lets a signed-in user approve or reject a login identified by the "qr_token" extra. Confirming
 * posts the stored user name and token together with that code; cancelling posts only the code.
 * Both send plain JSON in the "params" field and show "msg" on status 1, or the "error_response"
 * message otherwise. The toolbar back view, the cancel button and the system Back key all cancel.
 */
package com.melsalio.jiazhan100;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.SharedPrefs;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

/**
 * 二维码登录确认页面
 */
@ContentView(R.layout.activity_qrlogin_confirm)
public class QRLoginConfirmActivity extends BaseActivity {

    /**
     * Read once in onCreate. If the extra is absent this is null, and JSONObject.put with a null
     * value then leaves "rand_token" out.
     */
    private String qrToken; // 二维码随机码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        qrToken = getIntent().getStringExtra("qr_token");
    }

    @Event(value = { R.id.back, R.id.btn_cancel, R.id.btn_confirm_login })
    private void click(View v) {
        switch (v.getId()) {
            case R.id.back: // 返回上一页面
            case R.id.btn_cancel: // 取消登录
                cancelLogin();
                break;
            case R.id.btn_confirm_login: // 确认登录
                confirmLogin();
                break;
            default:
                break;
        }
    }

    /**
     * Replaces the default Back handling, so the server is told about the cancellation; the screen
     * closes in cancelLogin's onFinished rather than right away.
     */
    @Override
    public void onBackPressed() {
        cancelLogin();
    }

    /**
     * 确认登录
     */
    private void confirmLogin() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Credentials stored after registration or login; missing entries are sent as empty
            // strings.
            String username = SharedPrefs.getConfigString(this, "UserName", "");
            String token = SharedPrefs.getConfigString(this, "new_token", "");
            jsonObject.put("username", username); // 用户名
            jsonObject.put("token", token); // token
            jsonObject.put("rand_token", qrToken); // 二维码随机码
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams httpRequest = new RequestParams("https://api.example/index.php/Port_v2/User/appConfirmLogin");
        httpRequest.addBodyParameter("params", jsonObject.toString());
        HttpRequestManager.post(httpRequest, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    if(status == 1){
                        Toast.makeText(QRLoginConfirmActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        // Only a confirmed login closes the screen; after an error the user can
                        // retry or cancel.
                        finish();
                    } else {
                        Toast.makeText(QRLoginConfirmActivity.this, jsonObject.getJSONObject("error_response").getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                // Shows the request layer's error text as it is.
                Toast.makeText(QRLoginConfirmActivity.this, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * 取消登录
     */
    private void cancelLogin() {
        JSONObject jsonObject = new JSONObject();
        try {
            // rand_token 二维码随机码
            jsonObject.put("rand_token", qrToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams httpRequest = new RequestParams("https://api.example/index.php/Port_v2/User/cancelQrcodeLogin");
        httpRequest.addBodyParameter("params", jsonObject.toString());
        HttpRequestManager.post(httpRequest, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    if(status == 1){
                        Toast.makeText(QRLoginConfirmActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(QRLoginConfirmActivity.this, jsonObject.getJSONObject("error_response").getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(QRLoginConfirmActivity.this, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {
                // Closes the screen whatever the outcome, including a failed or unparsable reply.
                finish();
            }
        });
    }
}
