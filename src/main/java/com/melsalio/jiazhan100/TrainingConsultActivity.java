/*
 * Consultation form where the user enters a name, a phone number and a message and picks a grade
 * and a subject from lists provided by the server. loadGradeAndSubjects fetches the grades for the
 * "city" extra, and each grade carries its own subjects. The grade spinner drives the subject
 * spinner, and both selections are kept as ids. Pressing commit runs validateInput and then shows
 * a confirmation dialog, whose commit button calls submitConsult. A successful response closes the
 * dialog and the activity, and onDestroy also dismisses the dialog.
 */
package com.melsalio.jiazhan100;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.entity.TrainingConsultInfo;
import com.braleno.garvovia.entity.TrainingConsultSubject;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.PhoneValidator;
import com.braleno.garvovia.util.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_training_consult)
public class TrainingConsultActivity extends BaseActivity {
    private static final String[] GRADE_NAMES = new String[]{"一年级",
            "二年级", "三年级", "四年级", "五年级", "六年级",
            "七年级", "八年级", "九年级", "高一", "高二", "高三"};
    private static final String[] SUBJECT_NAMES = new String[]{
            "语文", "数学", "英语", "物理", "化学"
    };
    @ViewInject(R.id.et_name)
    private EditText etName;
    @ViewInject(R.id.et_phone)
    private EditText etPhone;
    @ViewInject(R.id.spinner_grade)
    private Spinner spinnerGrade;
    @ViewInject(R.id.spinner_subject)
    private Spinner spinnerSubject;
    @ViewInject(R.id.et_extra)
    private EditText etExtra;

    /**
     * Both adapters wrap gradeList and subjectList directly, so the callbacks change the lists in
     * place and then call notifyDataSetChanged. ArrayAdapter shows each item's toString() in the
     * spinner.
     */
    private ArrayAdapter<TrainingConsultInfo> gradeAdapter;
    private List<TrainingConsultInfo> gradeList = new ArrayList<>();
    private List<TrainingConsultSubject> subjectList = new ArrayList<>();
    private ArrayAdapter<TrainingConsultSubject> subjectAdapter;

    private String name;
    private String phone;
    /**
     * gradeId and subjectId stay 0 until a spinner selection sets them, and validateInput treats 0
     * as nothing chosen.
     */
    private int gradeId;
    private int subjectId;
    private String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadGradeAndSubjects();
        initSpinners();
    }

    private void loadGradeAndSubjects() {
        // The city extra may be absent; it is put into the JSON as it is.
        String city = getIntent().getStringExtra("city");
        JSONObject jsonObject = new JSONObject();
        try {
            int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            jsonObject.put("client", 0);
            jsonObject.put("version", versionCode);
            jsonObject.put("uid", SharedPrefs.getConfigString(this, "new_uid", ""));
            jsonObject.put("city", city);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams("https://training.example/api/getGradeAndSubject");
        params.addBodyParameter("params", jsonObject.toString());
        HttpRequestManager.request(params, new RequestCallback() {
            @Override
            public void onSuccess(String s) {
                ResponseInfo<List<TrainingConsultInfo>> info = JsonUtil.parseResponseList(s, TrainingConsultInfo.class);
                // On status 1 the grade list is replaced and the subject list is reset to the
                // first grade's subjects. If no grades came back, the subject list is left empty.
                if (info.getStatus() == 1) {
                    gradeList.clear();
                    gradeList.addAll(info.getSuccess_response());
                    gradeAdapter.notifyDataSetChanged();
                    subjectList.clear();
                    if (!gradeList.isEmpty()) {
                        subjectList.addAll(gradeList.get(0).getSubjects());
                    }
                    subjectAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(TrainingConsultActivity.this, info.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String s) {
                Toast.makeText(TrainingConsultActivity.this, "链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void initSpinners() {
        gradeAdapter = new ArrayAdapter<TrainingConsultInfo>(this, R.layout.layout_spinner_display, gradeList);
        subjectAdapter = new ArrayAdapter<TrainingConsultSubject>(this,  R.layout.layout_spinner_display, subjectList);
        gradeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerGrade.setAdapter(gradeAdapter);
        spinnerGrade.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Picking a grade stores its id and swaps in that grade's subjects. It then moves
                // the subject spinner back to the first entry and sets subjectId to that entry's
                // id, or to 0 when the grade has no subjects. Example: choosing a grade whose
                // subjects have ids 5 and 7 sets subjectId to 5 until another subject is picked.
                gradeId = gradeList.get(position).getGradeId();
                subjectList.clear();
                subjectList.addAll(gradeList.get(position).getSubjects());
                subjectAdapter.notifyDataSetChanged();
                spinnerSubject.setSelection(0);
                subjectId = subjectList.isEmpty() ? 0 : subjectList.get(0).getSubjectId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        subjectAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSubject.setAdapter(subjectAdapter);
        spinnerSubject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes subjectList, the same list the subject adapter shows.
                subjectId = subjectList.get(position).getSubjectId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private Dialog commitDialog;

    private void showCommitDialog() {
        // A new dialog is built on each call and stored in commitDialog. This lets the cancel
        // button, the success path of submitConsult and onDestroy dismiss it.
        commitDialog = new Dialog(this, R.style.MyDialog);
        commitDialog.setCanceledOnTouchOutside(true);
        commitDialog.show();
        // The content view is set after show, and the buttons are looked up only afterwards,
        // because findViewById on the dialog needs the content in place.
        commitDialog.setContentView(R.layout.dialog_consult_commit_tip);
        Button btnCommit = (Button) commitDialog.findViewById(R.id.dialog_button_commit);
        Button btnCancel = (Button) commitDialog.findViewById(R.id.dialog_button_cancel);
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitConsult();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog. Nothing is sent, and the entered values stay in
                // the form.
                if(commitDialog != null && commitDialog.isShowing()){
                    commitDialog.dismiss();
                    commitDialog = null;
                }
            }
        });
    }

    /**
     * Sends the values captured by validateInput, so it must follow a successful validateInput
     * call. Grade and subject are sent as the numeric ids taken from the spinners.
     */
    private void submitConsult() {
        JSONObject jsonObject = new JSONObject();
        try {
            int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            jsonObject.put("client", 0);
            jsonObject.put("version", versionCode);
            jsonObject.put("uid", SharedPrefs.getConfigString(this, "new_uid", ""));
            jsonObject.put("username", name);
            jsonObject.put("mobile", phone);
            jsonObject.put("grade", gradeId);
            jsonObject.put("subject", subjectId);
            jsonObject.put("content", content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams("https://training.example/api/subConsultation");
        params.addBodyParameter("params", jsonObject.toString());
        HttpRequestManager.request(params, new RequestCallback() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // On status 1 the server's top-level msg is shown, the dialog is closed and
                    // the activity finishes. Otherwise the error_response message is shown and the
                    // dialog stays open, so the user can retry or cancel.
                    if(jsonObject.getInt("status") == 1) {
                        Toast.makeText(TrainingConsultActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        if(commitDialog != null) {
                            if (commitDialog.isShowing()) {
                                commitDialog.dismiss();
                            }
                            commitDialog = null;
                        }
                        finish();
                    }else {
                        Toast.makeText(TrainingConsultActivity.this, jsonObject.getJSONObject(
                                "error_response").getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String s) {
                // A network failure leaves the dialog open for another attempt.
                Toast.makeText(TrainingConsultActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Event(value = {R.id.back, R.id.btn_commit_consult})
    private void click(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_commit_consult:
                if(validateInput()){
                    showCommitDialog();
                }
                break;
        }
    }

    /**
     * Reads all three text fields into the values used by submitConsult, then checks them in
     * order: name present, phone present, phone format via PhoneValidator, grade chosen, subject
     * chosen, content present. Only the first failing check shows its toast, and the method
     * returns false. Example: a filled form whose chosen grade has no subjects stops at the
     * subject check.
     */
    private boolean validateInput() {
        name = etName.getText().toString();
        phone = etPhone.getText().toString();
        content = etExtra.getText().toString();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, "请填写姓名信息", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "请填写联系方式", Toast.LENGTH_SHORT).show();
        } else if (!PhoneValidator.isValid(phone)) {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
        } else if (gradeId == 0) {
            Toast.makeText(this, "请选择年级信息", Toast.LENGTH_SHORT).show();
        } else if (subjectId == 0) {
            Toast.makeText(this, "请选择科目信息", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, "请填写咨询内容", Toast.LENGTH_SHORT).show();
        } else {
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog that is still open when the activity is destroyed, because a dialog
        // left showing on a destroyed activity leaks its window.
        if(commitDialog != null) {
            if (commitDialog.isShowing()) {
                commitDialog.dismiss();
            }
            commitDialog = null;
        }
    }
}
