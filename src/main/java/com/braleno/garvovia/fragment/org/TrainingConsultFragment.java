/*
 * Collects a consultation form (name, phone, grade, subject, free text) and posts it to the server
 * after the user confirms in a dialog. onCreateView requests the grade list, whose items each
 * carry their subjects, and builds the views. The two spinners are backed by gradeList and
 * subjectList, and picking a grade rebuilds subjectList from that grade. gradeId and subjectId
 * follow the spinner selections, and checkInput copies the text fields into username, mobile and
 * content, which submitConsultation sends. tipDialog is shared by the dialog buttons, the submit
 * callback and onDestroy.
 */
package com.braleno.garvovia.fragment.org;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.melsalio.jiazhan100.R;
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
import java.util.Collection;
import java.util.List;

import org.xutils.http.RequestParams;
import org.json.JSONException;
import org.json.JSONObject;

public class TrainingConsultFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";

    /**
     * City passed through newInstance; sent as "city" in the grade and subject request.
     */
    private String city;
    private BaseActivity listener;
    private EditText nameEditText;
    private EditText phoneEditText;
    private Spinner gradeSpinner;
    private Spinner subjectSpinner;
    private EditText extraEditText;
    /**
     * Ids of the selected grade and subject; 0 means nothing usable is selected, which checkInput
     * rejects.
     */
    private int gradeId;
    private int subjectId;
    /**
     * Snapshots of the text fields, taken by checkInput and sent by submitConsultation.
     */
    private String username;
    private String mobile;
    private String content;
    private ArrayAdapter<TrainingConsultInfo> gradeAdapter;
    private ArrayAdapter<TrainingConsultSubject> subjectAdapter;
    /**
     * Created with the fragment so initViews can build the adapters over them before any data
     * arrives; the request callback refills these same lists.
     */
    private List<TrainingConsultInfo> gradeList = new ArrayList<>();
    private List<TrainingConsultSubject> subjectList = new ArrayList<>();
    /**
     * Confirmation dialog; set by showCommitDialog and dismissed and nulled by cancel, by a
     * successful submit or by onDestroy.
     */
    private Dialog tipDialog;

    public TrainingConsultFragment() {
        // Required empty public constructor
    }

    /**
     * Stores city as the only argument; onCreate reads it back into the city field.
     */
    public static TrainingConsultFragment newInstance(String city) {
        TrainingConsultFragment fragment = new TrainingConsultFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, city);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            city = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BaseActivity) {
            listener = (BaseActivity) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_training_consult, container, false);
        // The request is sent before initViews runs, and its callback notifies gradeAdapter and
        // subjectAdapter, which initViews creates.
        loadGradesAndSubjects();
        initViews(view);
        return view;
    }

    /**
     * Fetches the grades for the city, each with its subject list, and fills both spinners from
     * the reply.
     */
    private void loadGradesAndSubjects() {
        JSONObject jsonObject = new JSONObject();
        try {
            PackageInfo pinfo = listener.getPackageManager().getPackageInfo(listener.getPackageName(),0);
            int version = pinfo.versionCode;
            jsonObject.put("client", 0);
            jsonObject.put("version",version);
            jsonObject.put("uid",SharedPrefs.getConfigString(listener,"new_uid",""));
            jsonObject.put("city", city);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestParams httpRequest = new RequestParams("https://tutoring.example/api/getGradeAndSubject");
        httpRequest.addBodyParameter("params",jsonObject.toString());
        HttpRequestManager.post(httpRequest, new RequestCallback() {
            @Override
            public void onSuccess(String info) {
                ResponseInfo responseInfo = JsonUtil.parseResponseList(info,TrainingConsultInfo.class);
                if (responseInfo.getStatus() == 1) {
                    gradeList.clear();
                    // Replaces rather than appends, so repeated loads do not duplicate grades.
                    gradeList.addAll((Collection<TrainingConsultInfo>) responseInfo.getSuccess_response());
                    gradeAdapter.notifyDataSetChanged();
                    //默认显示数据
                    subjectList.clear();
                    // Subjects start out as those of the first grade; an empty grade list leaves
                    // the subject spinner empty.
                    if (!gradeList.isEmpty()) {
                        subjectList.addAll(gradeList.get(0).getSubjects());
                    }
                    subjectAdapter.notifyDataSetChanged();
                } else if (listener != null) {
                    Toast.makeText(listener,responseInfo.getError_response().getMsg(),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String error) {
                if (listener != null) {
                    // Network failures show a fixed message rather than the error text.
                    Toast.makeText(listener,"链接失败",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void initViews(View view) {
        nameEditText = (EditText) view.findViewById(R.id.et_name);
        phoneEditText = (EditText) view.findViewById(R.id.et_phone);
        gradeSpinner = (Spinner) view.findViewById(R.id.spinner_grade);
        subjectSpinner = (Spinner) view.findViewById(R.id.spinner_subject);
        extraEditText = (EditText) view.findViewById(R.id.et_extra);
        Button commitBtn = (Button) view.findViewById(R.id.btn_commit_consult);
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation dialog opens only when checkInput returns true.
                if (checkInput()) {
                    showCommitDialog();
                }
            }
        });
        // Both adapters wrap the shared lists, so every clear or addAll on those lists is followed
        // by notifyDataSetChanged.
        gradeAdapter = new ArrayAdapter<>(listener,R.layout.layout_spinner_display,gradeList);
        subjectAdapter = new ArrayAdapter<>(listener,R.layout.layout_spinner_display,subjectList);
        gradeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        gradeSpinner.setAdapter(gradeAdapter);
        gradeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Picking a grade records its id and swaps in that grade's subjects. subjectId
                // is reset to the first subject of the new grade.
                gradeId = gradeList.get(position).getGradeId();
                subjectList.clear();
                subjectList.addAll(gradeList.get(position).getSubjects());
                subjectAdapter.notifyDataSetChanged();
                subjectSpinner.setSelection(0);
                // setSelection(0) does not fire the subject listener when position 0 is already
                // selected, so subjectId is set here directly. A grade with no subjects gives 0,
                // which checkInput refuses.
                subjectId = subjectList.isEmpty() ? 0 : subjectList.get(0).getSubjectId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        subjectAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        subjectSpinner.setAdapter(subjectAdapter);
        subjectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Keeps subjectId in step with the user's subject choice; the position indexes
                // subjectList.
                subjectId = subjectList.get(position).getSubjectId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Shows the dialog before setContentView and only then looks up its buttons, which exist once
     * the content is set. Confirm submits but leaves the dialog open until the server reports
     * success, while cancel dismisses it.
     */
    private void showCommitDialog() {
        tipDialog = new Dialog(listener, R.style.MyDialog);
        tipDialog.setCanceledOnTouchOutside(true);
        tipDialog.show();
        tipDialog.setContentView(R.layout.dialog_consult_commit_tip);
        Button confirm = (Button) tipDialog.findViewById(R.id.dialog_button_commit);
        Button cancel = (Button) tipDialog.findViewById(R.id.dialog_button_cancel);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitConsultation();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tipDialog != null && tipDialog.isShowing()) {
                    tipDialog.dismiss();
                    tipDialog = null;
                }
            }
        });
    }

    /**
     * Sends the values captured by the last checkInput together with the spinner ids; it is
     * reached only from the confirm button, which appears after checkInput passed.
     */
    private void submitConsultation() {
        JSONObject jsonObject = new JSONObject();
        try {
            PackageInfo pinfo = listener.getPackageManager().getPackageInfo(listener.getPackageName(),0);
            int version = pinfo.versionCode;
            jsonObject.put("client", 0);
            jsonObject.put("version",version);
            jsonObject.put("uid",SharedPrefs.getConfigString(listener,"new_uid",""));
            jsonObject.put("username",username);
            jsonObject.put("mobile",mobile);
            jsonObject.put("grade",gradeId);
            jsonObject.put("subject",subjectId);
            jsonObject.put("content",content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestParams httpRequest = new RequestParams("https://tutoring.example/api/subConsultation");
        httpRequest.addBodyParameter("params",jsonObject.toString());
        HttpRequestManager.post(httpRequest, new RequestCallback() {
            @Override
            public void onSuccess(String info) {
                try {
                    // The reply is parsed as raw JSON: status 1 shows its "msg" and closes the
                    // dialog, any other status shows error_response.msg, and malformed JSON is
                    // only printed.
                    JSONObject jsonObject = new JSONObject(info);
                    if (jsonObject.getInt("status") == 1) {
                        Toast.makeText(listener,jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
                        if (tipDialog != null) {
                            if (tipDialog.isShowing()) {
                                tipDialog.dismiss();
                            }
                            tipDialog = null;
                        }
                    } else {
                        Toast.makeText(listener,jsonObject.getJSONObject("error_response").getString("msg"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(listener,"网络链接失败",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Reads the three text fields into the snapshot fields, then checks in this order: name, phone
     * present, phone accepted by PhoneValidator, grade id, subject id, content. The first failing
     * check shows its prompt and returns false. For example, a filled name with an empty phone
     * stops at the second check, without looking at grade or subject.
     */
    private boolean checkInput() {
        username = nameEditText.getText().toString();
        mobile = phoneEditText.getText().toString();
        content = extraEditText.getText().toString();
        if (TextUtils.isEmpty(username)) {
            Toast.makeText(listener,"请填写姓名信息",Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(listener,"请填写联系方式",Toast.LENGTH_SHORT).show();
        } else if (!PhoneValidator.isValidPhone(mobile)) {
            Toast.makeText(listener,"请输入正确的手机号",Toast.LENGTH_SHORT).show();
        } else if (gradeId == 0) {
            Toast.makeText(listener,"请选择年级信息",Toast.LENGTH_SHORT).show();
        } else if (subjectId == 0) {
            Toast.makeText(listener,"请选择科目信息",Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(content)) {
            Toast.makeText(listener,"请填写咨询内容",Toast.LENGTH_SHORT).show();
        } else {
            return true;
        }
        return false;
    }


    /**
     * Dismisses a dialog that is still showing when the fragment is destroyed, and drops the
     * reference.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (tipDialog != null) {
            if (tipDialog.isShowing()) {
                tipDialog.dismiss();
            }
            tipDialog = null;
        }
    }
}
