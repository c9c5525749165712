/*
 * Shows the first question of a training questionnaire with its answer options, both fetched from
 * the server, and routes each tapped option by its next type. onCreateView wires the option list
 * and then requests question "1". The reply sets questionText and replaces optionList, which backs
 * optionAdapter. handleOptionClick forwards the option's next question id and its own option id,
 * with "1" as the previous question to match the id this fragment requests.
 */
package com.braleno.garvovia.fragment.org;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.melsalio.jiazhan100.R;
import com.melsalio.jiazhan100.TrainNextQuestionActivity;
import com.melsalio.jiazhan100.TrainingConsultActivity;
import com.melsalio.jiazhan100.TrainingQuestionActivity;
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

import org.xutils.http.RequestParams;
import org.json.JSONObject;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link TrainingQuestionFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TrainingQuestionFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String param1;
    private String param2;

    private BaseActivity listener;
    private TextView questionText;
    private RecyclerView optionRecyclerView;
    private TrainQuestionOptionAdapter optionAdapter;
    /**
     * Backs optionAdapter; each successful load replaces it wholesale, and tap positions index it.
     */
    private List<TrainQuestionOptionBean> optionList = new ArrayList<>();

    public TrainingQuestionFragment() {
        // Required empty public constructor
    }

    public static TrainingQuestionFragment newInstance(String param1, String param2) {
        TrainingQuestionFragment fragment = new TrainingQuestionFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param1 = getArguments().getString(ARG_PARAM1);
            param2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Accepts only a BaseActivity host; listener is the Context for the adapter, intents and
     * toasts until onDetach nulls it.
     */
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
        View view = inflater.inflate(R.layout.fragment_want_training, container, false);
        questionText = (TextView) view.findViewById(R.id.tv_question);
        optionRecyclerView = (RecyclerView) view.findViewById(R.id.option_recyclerview);
        // The adapter must exist before loadQuestion, because its callback notifies it.
        initOptionList();
        loadQuestion();
        return view;
    }

    private void initOptionList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(listener);
        optionAdapter = new TrainQuestionOptionAdapter(listener,optionList);
        optionRecyclerView.setLayoutManager(layoutManager);
        optionRecyclerView.setAdapter(optionAdapter);
        optionRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                handleOptionClick(optionList.get(position));
            }
        });
    }

    /**
     * Dispatches on getNextType: 0 opens another question screen, 1 the consultation form, 2 a
     * next-question screen that also receives the type, and 3 an external chat link. Any other
     * value does nothing.
     */
    private void handleOptionClick(TrainQuestionOptionBean bean) {
        Intent intent = new Intent();
        switch (bean.getNextType()) {
            case 0:
                intent.setClass(listener, TrainingQuestionActivity.class);
                intent.putExtra("nextQuestionId",bean.getNextQuestionId());
                // Hard-coded to the question id that loadQuestion sends, since that is the only
                // question this fragment loads.
                intent.putExtra("lastQuestionId","1");
                intent.putExtra("lastOptionId",bean.getOptionId());
                startActivity(intent);
                break;
            case 1:
                intent.setClass(listener, TrainingConsultActivity.class);
                startActivity(intent);
                break;
            case 2:
                intent.setClass(listener, TrainNextQuestionActivity.class);
                // type is always 2 here, because this case is reached only for that value.
                intent.putExtra("type",bean.getNextType());
                intent.putExtra("nextQuestionId",bean.getNextQuestionId());
                intent.putExtra("lastQuestionId","1");
                intent.putExtra("lastOptionId",bean.getOptionId());
                startActivity(intent);
                break;
            case 3:
                // The chat link is opened only when isQqInstalled returns true; otherwise the tap
                // has no effect.
                if (AppConstants.isQqInstalled(listener)) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=123456789"));
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Requests question "1" for the stored user, then fills the question text and the option list.
     */
    private void loadQuestion() {
        JSONObject jsonObject = new JSONObject();
        try {
            PackageInfo pinfo = listener.getPackageManager().getPackageInfo(listener.getPackageName(),0);
            int version = pinfo.versionCode;
            jsonObject.put("client", 0);
            jsonObject.put("version",version);
            jsonObject.put("uid",SharedPrefs.getConfigString(listener,"new_uid",""));
            // Sent as the string "1", the same value used as lastQuestionId in handleOptionClick.
            jsonObject.put("questionId","1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestParams httpRequest = new RequestParams("https://tutoring.example/api/app/train/question");
        httpRequest.addBodyParameter("params",jsonObject.toString());
        HttpRequestManager.post(httpRequest, new RequestCallback() {
            @Override
            public void onSuccess(String info) {
                // Parsed as a single object, unlike the list responses, giving the question text
                // and its option array.
                ResponseInfo<TrainingQuestionInfo> responseInfo = JsonUtil.parseResponse(info.trim(),TrainingQuestionInfo.class);
                if (responseInfo.getStatus() == 1) {
                    questionText.setText(responseInfo.getSuccess_response().getQuestion());
                    // Clearing first means a repeated load replaces the options instead of
                    // appending to them.
                    optionList.clear();
                    optionList.addAll(responseInfo.getSuccess_response().getOptionArray());
                    optionAdapter.notifyDataSetChanged();
                } else if (listener != null) {
                    Toast.makeText(listener,responseInfo.getError_response().getMsg(),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String error) {
                // Skips the toast once detached, since there is no Context to show it with.
                if (listener == null) {
                    return;
                }
                Toast.makeText(listener,error,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

}
