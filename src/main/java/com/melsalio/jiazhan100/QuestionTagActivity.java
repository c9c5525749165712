/*
 * Shows a paged list of questions for one label, whose id and name arrive as intent extras,
 * fetched from a remote endpoint. onCreate starts a loading animation, sets up the list and
 * pull-to-refresh, then requests page 0. Every response goes through one callback, which branches
 * on first load, refresh or load-more. The shared page counter is reset by refresh, advanced by
 * the load-more listener and stepped back when a load-more fails. The same questions list handed
 * to the adapter is mutated in each branch before the adapter is notified, and the load-more and
 * click listeners are attached only after the first successful response.
 */
package com.melsalio.jiazhan100;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.braleno.garvovia.adapter.ExpertQuestionAdapter;
import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.entity.ExpertQuestionInfo;
import com.braleno.garvovia.entity.ExpertQuestionListInfo;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.SharedPrefs;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_question_tag)
public class QuestionTagActivity extends BaseActivity {

    @ViewInject(R.id.tv_title)
    TextView titleView;
    @ViewInject(R.id.loading_layout)
    LinearLayout loadingLayout;

    /**
     * Request code whose result rereads the stored user id.
     */
    private static final int loginRequestCode = 101;
    private static final int detailRequestCode = 102;

    /**
     * Row index of the last tapped question, kept so the detail screen's result can update that
     * row's pay flag.
     */
    private int selectedPosition;
    /**
     * Zero-based page index sent with each request.
     */
    private int page = 0;

    @ViewInject(R.id.iv_loading)
    private ImageView loadingIcon;
    @ViewInject(R.id.tv_loading)
    private TextView loadingText;
    @ViewInject(R.id.question_recycler_view)
    private RecyclerView questionRecyclerView;
    @ViewInject(R.id.swipe_refresh_layout)
    private SwipeRefreshLayout swipeRefreshLayout;

    private AnimationDrawable loadingAnimation;

    /**
     * Stays true until the first successful response; that branch attaches the load-more and click
     * listeners, so they are set up only once.
     */
    private boolean firstLoad = true;

    private LinearLayoutManager layoutManager;
    private ExpertQuestionAdapter questionAdapter;
    private Gson gson;

    private String uid;
    private String city;
    private String labelId;

    /**
     * Backing list given to the adapter; refresh clears and refills it, load-more appends to it.
     */
    private ArrayList<ExpertQuestionInfo> questions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String labelName = getIntent().getStringExtra("labelName");
        // Sent as "labelid" on every request this screen makes.
        labelId = getIntent().getStringExtra("labelId");
        titleView.setText(labelName);
        gson = new Gson();

        // The animation must start before the request, since onSuccess stops it, and setupViews
        // must run before loadQuestions so the adapter exists when the callback fires.
        firstLoad = true;
        startLoadingAnimation();
        setupViews();
        loadQuestions(true);
    }

    private void startLoadingAnimation() {
        // The loading icon's background must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        loadingAnimation = (AnimationDrawable) loadingIcon.getBackground();
        loadingAnimation.start();
    }

    private void setupViews() {
        layoutManager = new LinearLayoutManager(this);
        questionRecyclerView.setLayoutManager(layoutManager);
        questionRecyclerView.setHasFixedSize(false);

        questionAdapter = new ExpertQuestionAdapter(this, questions);
        questionRecyclerView.setAdapter(questionAdapter);

        swipeRefreshLayout.setColorSchemeResources(R.color.status_bar_color);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Restarts at page 0, and refresh=true makes the callback replace the list instead
                // of appending.
                page = 0;
                loadQuestions(true);
            }
        });
    }

    /**
     * Rereads uid and city from preferences on each call, so a login done elsewhere is picked up;
     * city falls back to a fixed default. The refresh flag decides whether a success replaces or
     * appends, and whether a failure shows the error screen or steps the page back.
     */
    private void loadQuestions(final boolean refresh) {
        JSONObject object = new JSONObject();
        uid = SharedPrefs.getConfigString(this, "new_uid", "");
        city = SharedPrefs.getConfigString(this, "city", "027");
        try {
            object.put("uid", uid);
            object.put("page", String.valueOf(page));
            object.put("labelid", labelId);
            object.put("siteId", city);
        } catch (JSONException e) {
            // Only logged; the request is still sent with whatever keys were added.
            e.printStackTrace();
        }
        RequestParams request = new RequestParams("https://api.example/index.php/Port_v2/Discovery/getLabelQuestionList");
        // The whole JSON object travels as one form field named "params".
        request.addBodyParameter("params", object.toString());
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                // Any parsed response, even an error status, hides the loading layout and shows
                // the list.
                loadingAnimation.stop();
                loadingLayout.setVisibility(View.GONE);
                questionRecyclerView.setVisibility(View.VISIBLE);
                ExpertQuestionListInfo s = gson.fromJson(result, ExpertQuestionListInfo.class);
                // Status 1 is success; anything else is read from the error response.
                if (s.getStatus() == 1) {
                    if (firstLoad) {
                        firstLoad = false;
                        questions.addAll(s.getSuccess_response().getAsklist());
                        questionAdapter.notifyDataSetChanged();
                        setLoadMoreListener();
                        setItemClickListeners();
                        questionAdapter.loadMoreComplete();
                    } else {
                        if (refresh) {
                            // Clearing first drops earlier pages: after pages 0 to 2 are loaded, a
                            // refresh leaves only page 0's rows.
                            questions.clear();
                            questions.addAll(s.getSuccess_response().getAsklist());
                            questionAdapter.notifyDataSetChanged();
                        } else {
                            questions.addAll(s.getSuccess_response().getAsklist());
                            // Points the adapter's field at the same list it was built with.
                            questionAdapter.expertQuestions = questions;
                            questionAdapter.notifyDataSetChanged();
                        }
                        questionAdapter.loadMoreComplete();
                    }
                } else {
                    // Error code 0 is treated as no more data, so the footer shows the end instead
                    // of a failure.
                    if (s.getError_response().getCode() == 0) {
                        questionAdapter.loadMoreEnd();
                    } else {
                        Toast.makeText(QuestionTagActivity.this, s.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                        if (!refresh) {
                            // Undoes the listener's increment: a failed request for page 2 sets
                            // page back to 1, so the next load-more asks for page 2 again.
                            page--;
                        }
                        questionAdapter.loadMoreFail();
                    }
                }
            }

            @Override
            public void onError(String s) {
                Toast.makeText(QuestionTagActivity.this, "链接失败", Toast.LENGTH_SHORT).show();
                // Only a refresh, which includes the first load, swaps the list for the failure
                // text. A failed load-more keeps the list, steps the page back and marks the
                // footer as failed so it can be retried.
                if (refresh) {
                    loadingAnimation.stop();
                    // The loading layout is reused to show the failure text, with the spinner icon
                    // hidden.
                    loadingLayout.setVisibility(View.VISIBLE);
                    loadingIcon.setVisibility(View.GONE);
                    loadingText.setText("加载失败\n请检查网络后下拉重新加载");
                    questionRecyclerView.setVisibility(View.GONE);
                } else {
                    page--;
                    questionAdapter.loadMoreFail();
                }
            }

            @Override
            public void onFinished() {
                // Runs after success or error, so the pull-to-refresh spinner is cleared either
                // way.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

    }

    private void setItemClickListeners() {
        /*点击专家问题进入问题详情*/
        questionAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(QuestionTagActivity.this, QuestionDetailActivity.class);
                // Started for result so onActivityResult can write the returned pay flag back into
                // this row.
                selectedPosition = position;
                intent.putExtra("tid", questions.get(position).getTid());
                intent.putExtra("pid", questions.get(position).getPid());
                startActivityForResult(intent, detailRequestCode);
            }
        });
        /*点击条目子控件进入专家详情页*/
        questionAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(QuestionTagActivity.this, ExpertDetailActivity.class);
                intent.putExtra("fromQuestionDetail", true);
                intent.putExtra("fid", questions.get(position).getFid());
                intent.putExtra("eid", questions.get(position).getEid());
                startActivity(intent);
            }
        });
    }

    private void setLoadMoreListener() {
        // Bound to the recycler view; the adapter calls it when the list scrolls near its end.
        questionAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Advances before the request, so load-more always asks for the page after the
                // last one loaded. A failed load-more steps it back again.
                page++;
                loadQuestions(false);
            }
        }, questionRecyclerView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case loginRequestCode:
                uid = SharedPrefs.getConfigString(this, "new_uid", "");
                break;
            case detailRequestCode:
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    // A result with no extras counts as "0"; extras without the key give null,
                    // which is stored as is.
                    String isPay = bundle != null ? bundle.getString("isPay") : "0";
                    questions.get(selectedPosition).setIspay(isPay);
                    questionAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * xUtils binds clicks on the back view to this method through the annotation.
     */
    @Event(value = {R.id.back})
    private void onBackClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

}
