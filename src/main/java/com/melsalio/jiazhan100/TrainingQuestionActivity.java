/*
 * Shows one training question and its answer options, fetched by a POST that sends the current
 * question id plus the previous question and option ids read from the launching intent. onCreate
 * reads those three extras, connects the option list to the RecyclerView, then requests the
 * question. The success callback refills the shared optionList in place and notifies the adapter.
 * Tapping an option routes by its next type, and type 0 relaunches this same activity for the next
 * question. That makes a session a chain of one-question screens, each one finishing the screen
 * before it.
 */
package com.melsalio.jiazhan100;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.braleno.garvovia.adapter.TrainQuestionOptionAdapter;
import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.entity.TrainQuestionOptionBean;
import com.braleno.garvovia.entity.TrainingQuestionInfo;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.AppConstants;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 训练问题页面
 */
@ContentView(R.layout.activity_training_question)
public class TrainingQuestionActivity extends BaseActivity {

    @ViewInject(R.id.tv_question)
    private TextView questionView;
    @ViewInject(R.id.recycle_view)
    private RecyclerView recyclerView;
    private TrainQuestionOptionAdapter adapter;
    /**
     * The adapter made in initView holds this same list, so it is cleared and refilled rather than
     * replaced.
     */
    private List<TrainQuestionOptionBean> optionList = new ArrayList<>();
    /** 上传的参数 */
    private String questionId;
    /**
     * These values and questionId come from intent extras in onCreate and go unchanged into the
     * request body. A missing extra gives null, and JSONObject.put with a null value leaves that
     * key out.
     */
    private String lastQuestionId;
    private String lastOptionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        questionId = getIntent().getStringExtra("nextQuestionId");
        lastQuestionId = getIntent().getStringExtra("lastQuestionId");
        lastOptionId = getIntent().getStringExtra("lastOptionId");
        // initView runs first so the adapter exists before the response can call
        // notifyDataSetChanged on it.
        initView();
        loadQuestion();
    }

    private void initView() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        adapter = new TrainQuestionOptionAdapter(this, optionList);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position can index optionList directly because the adapter displays this same
                // list.
                TrainQuestionOptionBean optionBean = optionList.get(position);
                //根据下一问题类型，跳转到不同页面
                handleOption(optionBean);
            }
        });
    }

    private void handleOption(TrainQuestionOptionBean option) {
        Intent intent = new Intent();
        // A next type outside 0 to 3 matches no case, so nothing happens and the user stays on
        // this screen.
        switch (option.getNextType()) {
            case 0://继续训练
                intent.setClass(this, TrainingQuestionActivity.class);
                intent.putExtra("nextQuestionId", option.getNextQuestionId());
                // The current question becomes the next screen's last question, paired with the
                // chosen option id.
                intent.putExtra("lastQuestionId", questionId);
                intent.putExtra("lastOptionId", option.getOptionId());
                startActivity(intent);
                // Finishing removes this screen, so back does not return to a question already
                // answered.
                finish();
                break;
            case 1://问导师
                intent.setClass(this, TrainingConsultActivity.class);
                startActivity(intent);
                finish();
                break;
            case 2://下一个问题
                intent.setClass(this, TrainNextQuestionActivity.class);
                intent.putExtra("type", option.getNextType());
                intent.putExtra("nextQuestionId", option.getNextQuestionId());
                intent.putExtra("lastQuestionId", questionId);
                intent.putExtra("lastOptionId", option.getOptionId());
                startActivity(intent);
                finish();
                break;
            case 3://加客服
                // If the check fails nothing is started and this screen stays open.
                if (AppConstants.isQqInstalled(this)) {
                    String qqUrl = "mqqwpa://im/chat?chat_type=wpa&uin=";//客服QQ
                    qqUrl += "100000001";
                    Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(qqUrl));
                    startActivity(intent2);
                    finish();
                }
                break;
        }
    }

    private void loadQuestion() {
        JSONObject paramsObject = new JSONObject();
        try {
            // If getPackageInfo throws, the catch logs it and the request still goes out with an
            // empty params object, since no key has been put yet.
            int clientVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            paramsObject.put("client", 0);
            paramsObject.put("version", clientVersion);
            paramsObject.put("uid", SharedPrefs.getConfigString(this, "new_uid", ""));
            paramsObject.put("questionId", questionId);
            paramsObject.put("lastQuestionId", lastQuestionId);
            paramsObject.put("lastOptionId", lastOptionId);

        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestParams request = new RequestParams("https://train.service.example/api/app/train/question");
        request.addBodyParameter("params", paramsObject.toString());
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String json) {
                // The body is trimmed before parsing. Status 1 fills the screen; any other status
                // toasts the server's error message.
                ResponseInfo<TrainingQuestionInfo> info = JsonUtil.parseResponse(json.trim(), TrainingQuestionInfo.class);
                if (info.getStatus() == 1) {
                    questionView.setText(info.getSuccess_response().getQuestion());

                    optionList.clear();
                    optionList.addAll(info.getSuccess_response().getOptionArray());
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(TrainingQuestionActivity.this, info.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onError(String msg) {
                Toast.makeText(TrainingQuestionActivity.this, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });

    }

    @Event(value = R.id.back)
    private void click(View v) {
        // Only the back view is bound by the annotation, so there is one case.
        switch (v.getId()) {
            case R.id.back://返回
                finish();
                break;
        }
    }
}
