/*
 * Second step of a question flow that either collects a name and phone number or offers a chat
 * button, depending on the "type" extra. With type 2 the contact form is shown. btn_next validates
 * the fields and posts them to the subConsultation endpoint. On status 1 it opens
 * TrainingQuestionActivity with the question and option ids from the intent, then closes this
 * screen. With any other type only the chat button is shown, and it opens an external chat link
 * when the required app is installed.
 */
package com.melsalio.jiazhan100;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.AppConstants;
import com.braleno.garvovia.util.SharedPrefs;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_train_next_question)
public class TrainNextQuestionActivity extends BaseActivity {

    @ViewInject(R.id.layout_contact)
    private LinearLayout layoutContact;
    @ViewInject(R.id.layout_qq)
    private LinearLayout layoutQq;
    @ViewInject(R.id.et_name)
    private EditText etName;
    @ViewInject(R.id.et_phone)
    private EditText etPhone;
    @ViewInject(R.id.btn_next)
    private Button btnNext;
    @ViewInject(R.id.btn_qq)
    private Button btnQq;

    /**
     * These three ids are read from the intent only when type is 2. They are passed on unchanged
     * to TrainingQuestionActivity after a successful submission.
     */
    private String lastQuestionId;
    private String nextQuestionId;
    private String lastOptionId;
    private int type;

    /**
     * Filled by checkInput and read by submitSubConsultation, so checkInput must run first.
     */
    private String username;
    private String mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        // Defaults to 3 when there is no "type" extra, which shows the chat layout.
        type = getIntent().getIntExtra("type", 3);
        if (type == 2) {
            nextQuestionId = getIntent().getStringExtra("nextQuestionId");
            lastOptionId = getIntent().getStringExtra("lastOptionId");
            lastQuestionId = getIntent().getStringExtra("lastQuestionId");
            layoutContact.setVisibility(View.VISIBLE);
            layoutQq.setVisibility(View.GONE);
        } else {
            layoutContact.setVisibility(View.GONE);
            layoutQq.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the uid, name and phone as one JSON string in the "params" form field. If building the
     * JSON throws, the error is printed and the request is still sent.
     */
    private void submitSubConsultation(){
        JSONObject jsonObject = new JSONObject();
        try {
            int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            jsonObject.put("client", 0);
            jsonObject.put("version", versionCode);
            jsonObject.put("uid", SharedPrefs.getConfigString(this, "new_uid", ""));
            jsonObject.put("username", username);
            jsonObject.put("mobile", mobile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams("https://training.example/api/subConsultation");
        params.addBodyParameter("params", jsonObject.toString());
        HttpRequestManager.request(params, new RequestCallback() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    // Status 1 moves on to the next question and finishes this screen, so pressing
                    // back does not return here. Any other status shows the message from
                    // error_response. A body that is not JSON, or that lacks these keys, ends in
                    // the catch and shows nothing.
                    if(object.getInt("status") == 1){
                        Intent intent = new Intent(TrainNextQuestionActivity.this, TrainingQuestionActivity.class);
                        intent.putExtra("nextQuestionId", nextQuestionId);
                        intent.putExtra("lastQuestionId", lastQuestionId);
                        intent.putExtra("lastOptionId", lastOptionId);
                        startActivity(intent);
                        finish();
                    }else {
                        Toast.makeText(TrainNextQuestionActivity.this, object.getJSONObject("error_response").getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String s) {
                // A network failure only shows a toast; the user stays on the form and can press
                // next again.
                Toast.makeText(TrainNextQuestionActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Stores both values before checking them, so submitSubConsultation sees exactly what was
     * validated. The name is checked before the phone, and only the first empty field is reported.
     * The phone format is not checked here.
     */
    private boolean checkInput(){
        username = etName.getText().toString();
        mobile = etPhone.getText().toString();
        if(TextUtils.isEmpty(username)){
            Toast.makeText(this, "请填写姓名信息", Toast.LENGTH_SHORT).show();
        }else if(TextUtils.isEmpty(mobile)){
            Toast.makeText(this, "请填写联系方式", Toast.LENGTH_SHORT).show();
        }else {
            return true;
        }
        return false;
    }

    @Event(value = {R.id.back, R.id.btn_next, R.id.btn_qq})
    private void click(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_next:
                if(checkInput()) {
                    submitSubConsultation();
                }
                break;
            case R.id.btn_qq:
                // When the app is not installed the click does nothing and the screen stays open.
                // When it is installed, the chat is launched and this screen closes.
                if(AppConstants.isQqInstalled(this)){
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=100000001"));// uin是发送过去的qq号码
                    startActivity(intent);
                    finish();
                }
                break;
        }
    }
}
