/*
 * Lets the user pick a username that finishes one of four flows, chosen by boolean extras on the
 * launching intent: QQ registration, WeChat registration, renaming the logged-in account, or, when
 * no flag is set, phone registration. initParams runs from onCreate and copies the needed intent
 * extras and stored preferences into fields. The confirm click then sends the name to the matching
 * request method. Each request method puts the fields into a JSON object, encrypts it into a
 * single "params" body field, posts it, and decrypts and parses the reply in the callback.
 */
package com.melsalio.jiazhan100;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.base.ui.Navigator;
import com.braleno.garvovia.crypto.RsaUtils;
import com.braleno.garvovia.entity.NewPhoneRegisterLoginInfo;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.DeviceIdHelper;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.SharedPrefs;
import com.braleno.garvovia.util.StringUtils;

import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_change_user_name)
public class ChangeUserNameActivity extends BaseActivity{

  @ViewInject(R.id.et_username)
  private EditText usernameInput;
  /**
   * If several flags are true, the first in the order QQ, WeChat, rename wins. initParams and
   * click test them in that same order, so the fields that get filled always match the request
   * that gets sent.
   */
  private boolean qqRegister;
  private boolean wxRegister;
  private boolean changeUserName;

  /**
   * Read from the stored focus grade. Registration requests send it only when it is non-empty.
   */
  private String gradeId;
  private String mobile;
  private String city;
  private String deviceId;
  private Gson gson;
  private String verifyCode;


  /**
   * These identity values are filled only in QQ or WeChat mode and stay null in the other modes.
   */
  private String tokenId;
  private String openId;
  private String unionId;

  /**
   * The stored login credentials are read only in rename mode. renameAccount is their only reader.
   */
  private String uid;
  private String token;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    initParams();
  }

  /**
   * This must run in onCreate, before any click, because every request method reads these fields
   * rather than the intent.
   */
  private void initParams() {
    qqRegister = getIntent().getBooleanExtra("qqRegister", false);
    wxRegister = getIntent().getBooleanExtra("wxRegister", false);
    changeUserName = getIntent().getBooleanExtra("changeUserName", false);
    if (qqRegister) {
      openId = getIntent().getStringExtra("openId");
      tokenId = getIntent().getStringExtra("tokenid");
      mobile = getIntent().getStringExtra("mobile");
      verifyCode = getIntent().getStringExtra("verify");
    } else if (wxRegister) {
      openId = getIntent().getStringExtra("openId");
      unionId = getIntent().getStringExtra("unionId");
      mobile = getIntent().getStringExtra("mobile");
      verifyCode = getIntent().getStringExtra("verify");
    } else if (changeUserName) {
      // With the "" defaults, a missing stored login sends empty uid and token values to the
      // server.
      uid = SharedPrefs.getConfigString(this, "new_uid", "");
      token = SharedPrefs.getConfigString(this, "new_token", "");
    } else {
      mobile = getIntent().getStringExtra("mobile");
      verifyCode = getIntent().getStringExtra("verify");
    }
    gradeId = SharedPrefs.getConfigString(this, "focus_grade", "");
    city = SharedPrefs.getConfigString(this, "city", "027");

    gson = new Gson();
    // The device id is computed once here and reused by all three registration requests.
    deviceId = new DeviceIdHelper(this).getDeviceId().toString();
  }


  @Event(value = {R.id.back, R.id.btn_confirm})
  private void click(View v) {
    switch (v.getId()) {
      case R.id.back:
        finish();
        break;
      case R.id.btn_confirm:
        String username = usernameInput.getText().toString();
        // An empty username is ignored silently: no request is sent and no toast is shown.
        if (!TextUtils.isEmpty(username)) {
          if (qqRegister) {
            registerQq(username);
          } else if (wxRegister) {
            registerWechat(username);
          } else if (changeUserName) {
            renameAccount(username);
          } else {
            registerPhone(username);
          }
        }
        break;
      default:
        break;
    }
  }

  /**
   * Phone registration sends the username with the mobile number and verify code that came in on
   * the intent. If building or encrypting the JSON fails, the exception is rethrown as a
   * RuntimeException on the UI thread before any request is posted.
   */
  private void registerPhone(final String username) {
    JSONObject paramsObj = new JSONObject();
    String channelId = StringUtils.getChannelName(ChangeUserNameActivity.this);
    String params = null;
    try {
      // The grade is optional. The key is left out entirely, rather than sent empty, when no grade
      // is stored.
      if (!TextUtils.isEmpty(gradeId)) {
        paramsObj.put("gradeId", gradeId);
      }
      paramsObj.put("channel", channelId);
      paramsObj.put("username", username);
      paramsObj.put("mobile", mobile);
      paramsObj.put("verify", verifyCode);
      paramsObj.put("deviceid", deviceId);

      params = RsaUtils.encrypt(paramsObj.toString(), "");
    } catch (Exception e) {
      e.printStackTrace();
      throw new RuntimeException(e);
    }

    RequestParams request = new RequestParams("https://service.example/api/app/user/register");
    request.addBodyParameter("params", params);
    HttpRequestManager.post(request, new RequestCallback() {
      @Override
      public void onSuccess(String result) {
        try {
          // The reply body is encrypted as well, so it is decrypted before parsing. A failure in
          // decrypting, parsing or casting is only printed, leaving the screen as it was.
          String resultStr = RsaUtils.decrypt(result, "");
          ResponseInfo response = JsonUtil.parseResponse(resultStr, NewPhoneRegisterLoginInfo.class);
          // A status of 1 means success. Only when isRegister is also 0 does it show the message
          // and pass the login info to Navigator. A successful reply with any other isRegister
          // value changes nothing on screen.
          if (response.getStatus() == 1) {
            NewPhoneRegisterLoginInfo successResponse = (NewPhoneRegisterLoginInfo) response.getSuccess_response();
            if (successResponse.getIsRegister() == 0) {
              Toast.makeText(ChangeUserNameActivity.this, response.getMsg(), Toast.LENGTH_SHORT).show();
              Navigator.onLoginSuccess(ChangeUserNameActivity.this, successResponse);
            }
          } else {
            Toast.makeText(ChangeUserNameActivity.this, response.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onError(String error) {

      }

      @Override
      public void onFinished() {

      }
    });
  }

  /**
   * The flow is the same as registerPhone, but it also sends the QQ tokenid and openid from the
   * intent to the QQ registration endpoint. The reply is handled identically.
   */
  private void registerQq(final String username) {
    JSONObject paramsObj = new JSONObject();
    String channelId = StringUtils.getChannelName(ChangeUserNameActivity.this);
    String params = null;
    try {
      if (!TextUtils.isEmpty(gradeId)) {
        paramsObj.put("gradeId", gradeId);
      }
      paramsObj.put("channel", channelId);
      paramsObj.put("username", username);
      paramsObj.put("mobile", mobile);
      paramsObj.put("verify", verifyCode);
      paramsObj.put("tokenid", tokenId);
      paramsObj.put("openid", openId);
      paramsObj.put("deviceid", deviceId);

      params = RsaUtils.encrypt(paramsObj.toString(), "");
    } catch (Exception e) {
      e.printStackTrace();
      throw new RuntimeException(e);
    }

    RequestParams request = new RequestParams("https://service.example/api/app/user/register/qq");
    request.addBodyParameter("params", params);
    HttpRequestManager.post(request, new RequestCallback() {
      @Override
      public void onSuccess(String result) {
        try {
          String resultStr = RsaUtils.decrypt(result, "");
          ResponseInfo response = JsonUtil.parseResponse(resultStr, NewPhoneRegisterLoginInfo.class);
          if (response.getStatus() == 1) {
            NewPhoneRegisterLoginInfo successResponse = (NewPhoneRegisterLoginInfo) response.getSuccess_response();
            if (successResponse.getIsRegister() == 0) {
              Toast.makeText(ChangeUserNameActivity.this, response.getMsg(), Toast.LENGTH_SHORT).show();
              Navigator.onLoginSuccess(ChangeUserNameActivity.this, successResponse);
            }
          } else {
            Toast.makeText(ChangeUserNameActivity.this, response.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onError(String error) {

      }

      @Override
      public void onFinished() {

      }
    });
  }

  /**
   * The flow is the same as registerPhone, but it also sends the WeChat unionid and openid from
   * the intent to the WeChat registration endpoint.
   */
  private void registerWechat(final String username) {
    JSONObject paramsObj = new JSONObject();
    String channelId = StringUtils.getChannelName(ChangeUserNameActivity.this);
    String params = null;
    try {
      if (!TextUtils.isEmpty(gradeId)) {
        paramsObj.put("gradeId", gradeId);
      }
      paramsObj.put("channel", channelId);
      paramsObj.put("username", username);
      paramsObj.put("mobile", mobile);
      paramsObj.put("verify", verifyCode);
      paramsObj.put("unionid", unionId);
      paramsObj.put("openid", openId);
      paramsObj.put("deviceid", deviceId);
      params = RsaUtils.encrypt(paramsObj.toString(), "");
    } catch (Exception e) {
      e.printStackTrace();
      throw new RuntimeException(e);
    }

    RequestParams request = new RequestParams("https://service.example/api/app/user/register/wechat");
    request.addBodyParameter("params", params);
    HttpRequestManager.post(request, new RequestCallback() {
      @Override
      public void onSuccess(String result) {
        try {
          String resultStr = RsaUtils.decrypt(result, "");
          ResponseInfo response = JsonUtil.parseResponse(resultStr, NewPhoneRegisterLoginInfo.class);
          if (response.getStatus() == 1) {
            NewPhoneRegisterLoginInfo successResponse = (NewPhoneRegisterLoginInfo) response.getSuccess_response();
            if (successResponse.getIsRegister() == 0) {
              Toast.makeText(ChangeUserNameActivity.this, response.getMsg(), Toast.LENGTH_SHORT).show();
              Navigator.onLoginSuccess(ChangeUserNameActivity.this, successResponse);
            }
          } else {
            Toast.makeText(ChangeUserNameActivity.this, response.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onError(String error) {

      }

      @Override
      public void onFinished() {

      }
    });
  }

  /**
   * Sends the new name with the stored uid and token. The reply is read as raw JSON, not through
   * ResponseInfo, because only status and msg are used.
   */
  private void renameAccount(final String username) {
    JSONObject paramsObj = new JSONObject();
    StringUtils.getChannelName(ChangeUserNameActivity.this);
    String params = null;
    try {
      paramsObj.put("newUsername", username);
      paramsObj.put("uid", uid);
      paramsObj.put("token", token);
      params = RsaUtils.encrypt(paramsObj.toString(), "");
    } catch (Exception e) {
      e.printStackTrace();
      throw new RuntimeException(e);
    }

    RequestParams request = new RequestParams("https://service.example/api/app/user/account/rename");
    request.addBodyParameter("params", params);
    HttpRequestManager.post(request, new RequestCallback() {
      @Override
      public void onSuccess(String result) {
        try {
          String resultStr = RsaUtils.decrypt(result, "");
          JSONObject jsonObject = new JSONObject(resultStr);
          // On success it returns the new name to the caller under "userName" with RESULT_OK, then
          // broadcasts the login action so receivers of it can react. setResult comes before
          // finish so the result is delivered.
          if ((jsonObject.getInt("status") == 1)) {
            Toast.makeText(ChangeUserNameActivity.this, jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
            Intent data = new Intent();
            data.putExtra("userName", username);
            setResult(RESULT_OK, data);

            Intent intent = new Intent("com.jiazhan100.action.LOGIN");
            sendBroadcast(intent);
            finish();
          } else {
            // If error_response or its msg is missing, getJSONObject or getString throws. The
            // catch below only prints it, so no toast appears.
            Toast.makeText(ChangeUserNameActivity.this, jsonObject.getJSONObject("error_response").getString("msg"), Toast.LENGTH_SHORT).show();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onError(String error) {

      }

      @Override
      public void onFinished() {

      }
    });
  }
}
