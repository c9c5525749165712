/*
 * Shows the expert questions for one school below a header with an ask button. newInstance stores
 * the school id. onCreateView reads the stored user id, then builds the views before calling
 * loadQuestions, which posts uid and schoolId and replaces questionList on success. onAttach sets
 * the context and onDetach clears it; the callbacks and click handlers use it.
 */
package com.braleno.garvovia.fragment.school;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melsalio.jiazhan100.QuestionDetailActivity;
import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.adapter.IndexQuestionAdapter;
import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.base.ui.Navigator;
import com.braleno.garvovia.entity.ExpertQuestionInfo;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.SharedPrefs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.xutils.http.RequestParams;
import org.json.JSONObject;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * 学校界面专家问答页面
 */
public class SchoolQuestionFragment extends Fragment {

    /**
     * Bundle key for the school id passed to newInstance.
     */
    private static final String ARG_SCHOOL_ID = "param1";

    /**
     * Set in onAttach and null after onDetach; the error toast checks for null before using it.
     */
    private Context context;

    /**
     * Stays 0 when the fragment has no arguments.
     */
    private int schoolId;
    /**
     * Read once in onCreateView and sent with the request; empty when no user id is stored.
     */
    private String userId;

    private View rootView;
    private View headerView;
    private RecyclerView recyclerView;
    private LinearLayout askLayout;

    private List<ExpertQuestionInfo> questionList = new ArrayList<>();
    private IndexQuestionAdapter adapter;

    public SchoolQuestionFragment() {
    }

    public static SchoolQuestionFragment newInstance(int param1) {
        SchoolQuestionFragment fragment = new SchoolQuestionFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SCHOOL_ID, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            schoolId = getArguments().getInt(ARG_SCHOOL_ID);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.context = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_school_question, container, false);
        // Inflated without a parent because initViews hands it to the adapter as a header, not to
        // the view tree.
        headerView = inflater.inflate(R.layout.header_item_school_question, null);
        userId = SharedPrefs.getConfigString(context, "new_uid", "");
        // Must run before loadQuestions, since the success callback notifies the adapter created
        // in initViews.
        initViews();
        loadQuestions();
        return rootView;
    }

    /**
     * Fetches the whole list in one request; there is no paging, and a successful reply replaces
     * every row.
     */
    private void loadQuestions() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", userId);
            jsonObject.put("schoolId", schoolId);
        } catch (Exception e) {
            // A failed put still lets the request go out with the fields already added.
            e.printStackTrace();
        }

        RequestParams httpRequest = new RequestParams("https://peiyou.portal.example/api/app/school/answer");
        httpRequest.addBodyParameter("params", jsonObject.toString());
        HttpRequestManager.post(httpRequest, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                ResponseInfo response = JsonUtil.parseResponseList(result, ExpertQuestionInfo.class);
                // On a failed status the server message is shown only while the fragment is still
                // attached.
                if (response.getStatus() == 1) {
                    questionList.clear();
                    questionList.addAll((Collection) response.getSuccess_response());
                    adapter.notifyDataSetChanged();
                } else if (context != null) {
                    Toast.makeText(context, response.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            // Network errors are ignored, so the list keeps whatever rows it had.
            @Override
            public void onError(String response) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void initViews() {

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

        askLayout = (LinearLayout) headerView.findViewById(R.id.ll_ask);
        askLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the stored user id at click time rather than the cached userId, so a
                // login made after the view was built is seen.
                if (TextUtils.isEmpty(SharedPrefs.getConfigString(getActivity(), "new_uid", ""))) {
                    Navigator.startLogin(context);
                } else {
                    Navigator.openComment(context);
                }
            }
        });

        // The adapter holds questionList itself, so loadQuestions only needs to refill the list
        // and notify.
        adapter = new IndexQuestionAdapter(context, questionList, false);
        adapter.removeAllHeaderView();
        adapter.addHeaderView(headerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(context, QuestionDetailActivity.class);
                // The clicked question's tid and pid are passed to the detail screen.
                intent.putExtra("tid", questionList.get(position).getTid());
                intent.putExtra("pid", questionList.get(position).getPid());
                context.startActivity(intent);
            }
        });
    }

}
