/*
 * Shows one school's experts in a horizontal strip and a paged list of expert questions, both
 * fetched by POST requests whose params body is a JSON object carrying the schoolId extra from the
 * launching intent. onCreate wires listeners and adapters before starting the two loads, because
 * the request callbacks update those adapters. The page field is shared: pull-to-refresh resets it
 * to 0 and replaces the list, load-more advances it and appends, and a failure on a later page
 * steps it back. Tapping a question opens its detail screen for a result and remembers the row in
 * clickedPosition, so the returned isPay value can be written back to that question.
 */
package com.melsalio.jiazhan100;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.braleno.garvovia.adapter.ExpertListAdapter;
import com.braleno.garvovia.adapter.ExpertQuestionAdapter;
import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.entity.ExpertQuestionInfo;
import com.braleno.garvovia.entity.ExpertQuestionListInfo;
import com.braleno.garvovia.entity.NewExpertListInfo;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.widget.HorizontalRecyclerView;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_school_expert_question)
public class SchoolExpertQuestionActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.back)
    private ImageView backView;
    @ViewInject(R.id.search_expert_question)
    private LinearLayout searchLayout;
    @ViewInject(R.id.expert_recycler_view)
    private HorizontalRecyclerView expertRecyclerView;
    @ViewInject(R.id.self_transparent_view)
    private View transparentView;
    @ViewInject(R.id.swipe_refresh_layout)
    private SwipeRefreshLayout swipeRefreshLayout;
    @ViewInject(R.id.question_recycler_view)
    private RecyclerView questionRecyclerView;
    @ViewInject(R.id.ll_header)
    private LinearLayout headerLayout;
    @ViewInject(R.id.no_content_layout)
    private LinearLayout noContentLayout;

    private ExpertListAdapter expertAdapter;
    private ExpertQuestionAdapter questionAdapter;

    private Gson gson = new Gson();
    private LinearLayoutManager questionLayoutManager;
    private ArrayList<ExpertQuestionInfo> questions = new ArrayList<ExpertQuestionInfo>();

    private static final int REQUEST_QUESTION_DETAIL = 1;

    /**
     * Read from the intent, falling back to 0 when the extra is absent.
     */
    private int schoolId;
    /**
     * Index of the question last opened, read when the detail screen returns.
     */
    private int clickedPosition;
    private int pendingPosition = -1;
    /**
     * Zero-based page number sent with each question request.
     */
    private int page = 0;
    private ArrayList<NewExpertListInfo> experts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        schoolId = getIntent().getIntExtra("schoolId", 0);
        setupListeners();
        loadExperts();
        loadQuestions(true);
    }

    private void setupListeners() {
        backView.setOnClickListener(this);
        searchLayout.setOnClickListener(this);

        expertAdapter = new ExpertListAdapter(SchoolExpertQuestionActivity.this, experts);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        expertRecyclerView.setLayoutManager(layoutManager);
        expertRecyclerView.setAdapter(expertAdapter);
        expertRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // canScrollHorizontally(1) is true while more items lie to the right, so the
                // overlay stays visible until the strip reaches its end.
                if (expertRecyclerView.canScrollHorizontally(1)) {
                    transparentView.setVisibility(View.VISIBLE);
                } else {
                    transparentView.setVisibility(View.GONE);
                }
            }
        });

        questionAdapter = new ExpertQuestionAdapter(SchoolExpertQuestionActivity.this, questions);
        questionLayoutManager = new LinearLayoutManager(this);
        questionRecyclerView.setLayoutManager(questionLayoutManager);
        questionRecyclerView.setAdapter(questionAdapter);
        questionAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent questionDetailIntent = new Intent(SchoolExpertQuestionActivity.this, QuestionDetailActivity.class);
                // Saved before starting the detail screen because onActivityResult receives no
                // position of its own.
                SchoolExpertQuestionActivity.this.clickedPosition = position;
                questionDetailIntent.putExtra("tid", questions.get(position).getTid());
                questionDetailIntent.putExtra("pid", questions.get(position).getPid());
                startActivityForResult(questionDetailIntent, REQUEST_QUESTION_DETAIL);
            }
        });

        questionAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(SchoolExpertQuestionActivity.this, ExpertDetailActivity.class);
                intent.putExtra("fromQuestionDetail", true);
                intent.putExtra("fid", questions.get(position).getFid());
                intent.putExtra("eid", questions.get(position).getEid());
                startActivity(intent);
            }
        });

        //上拉加载监听
        questionAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page is advanced before the request so the next page is asked for; a failed
                // load steps it back.
                page++;
                loadQuestions(false);
            }
        }, questionRecyclerView);

        //下拉刷新监听
        swipeRefreshLayout.setColorSchemeResources(R.color.status_bar_color);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Restarting at page 0 with isRefresh true makes the success path clear the list
                // before adding the first page.
                page = 0;
                loadQuestions(true);
            }
        });
    }

    private void loadExperts() {
        RequestParams request = new RequestParams("https://api.school-service.example/index.php/Port_v2/School/getSchoolExpertList");
        JSONObject properties = new JSONObject();
        try {
            properties.put("schoolId", schoolId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request.addBodyParameter("params", properties.toString());
        HttpRequestManager.sendRequest(request, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                // Status 1 means success, and the expert list is then replaced, not appended.
                ResponseInfo responseInfo = JsonUtil.parseResponseList(result, NewExpertListInfo.class);
                if (responseInfo.getStatus() == 1) {
                    experts.clear();
                    experts.addAll((Collection) responseInfo.getSuccess_response());
                    // With fewer than 6 experts the overlay is hidden at once.
                    if (experts.size() < 6) {
                        transparentView.setVisibility(View.GONE);
                    }
                    expertAdapter.notifyDataSetChanged();
                } else {
                    // Error code 26 hides the whole expert header instead of showing a toast; any
                    // other code shows the server's message.
                    if (26 == responseInfo.getError_response().getCode()) {
                        headerLayout.setVisibility(View.GONE);
                    } else {
                        Toast.makeText(SchoolExpertQuestionActivity.this, responseInfo.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(String ex) {
                Toast.makeText(SchoolExpertQuestionActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void loadQuestions(final boolean isRefresh) {
        RequestParams request = new RequestParams("https://api.school-service.example/index.php/Port_v2/School/getSchoolExpertAsk");
        JSONObject properties = new JSONObject();
        try {
            properties.put("schoolId", schoolId);
            properties.put("page", page);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        request.addBodyParameter("params", properties.toString());
        HttpRequestManager.sendRequest(request, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                // Any server reply restores the list and hides the empty layout before the status
                // is checked, so an earlier empty state is cleared.
                swipeRefreshLayout.setVisibility(View.VISIBLE);
                noContentLayout.setVisibility(View.GONE);
                ExpertQuestionListInfo questionListInfo = gson.fromJson(result, ExpertQuestionListInfo.class);
                if (questionListInfo.getStatus() == 1) {
                    // On refresh the list is cleared first, so page 0 replaces the contents; on
                    // load-more the new page is appended.
                    if (isRefresh) {
                        questions.clear();
                    }
                    questions.addAll(questionListInfo.getSuccess_response().getAsklist());
                    questionAdapter.notifyDataSetChanged();
                    questionAdapter.loadMoreComplete();
                } else {
                    // Error code 2 switches to the empty-content layout on a refresh, or ends
                    // loading more on a later page, instead of showing a toast.
                    if (2 == questionListInfo.getError_response().getCode()) {
                        if (isRefresh) {
                            swipeRefreshLayout.setVisibility(View.GONE);
                            noContentLayout.setVisibility(View.VISIBLE);
                        } else {
                            questionAdapter.loadMoreEnd();
                        }
                    } else {
                        // The page is stepped back so the next load-more asks for the same page
                        // again; page 3 failing leaves page at 2, and the retry advances it back
                        // to 3.
                        if (!isRefresh) {
                            page--;
                        }
                        questionAdapter.loadMoreFail();
                        Toast.makeText(SchoolExpertQuestionActivity.this, questionListInfo.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(String ex) {
                Toast.makeText(SchoolExpertQuestionActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
                // Same rollback as for a server error: a network failure on a later page leaves
                // page where it was before the attempt.
                if (!isRefresh) {
                    page--;
                }
                questionAdapter.loadMoreFail();
            }

            @Override
            public void onFinished() {
                // Runs after success or error, so the refresh spinner always stops.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.search_expert_question:
                Intent intent = new Intent(this, SearchExpertQuestionActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_QUESTION_DETAIL:
                // A null intent, as when the detail screen returns without setting one, leaves the
                // question unchanged.
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    // Without extras isPay stays "0"; with extras lacking the key,
                    // Bundle.getString gives null and that is stored.
                    String isPay = "0";
                    if (bundle != null) {
                        isPay = bundle.getString("isPay");
                    }
                    // clickedPosition must still index the question that was opened, since the
                    // list is read at return time.
                    questions.get(clickedPosition).setIspay(isPay);
                    questionAdapter.notifyDataSetChanged();
                }
                break;
        }
    }
}
