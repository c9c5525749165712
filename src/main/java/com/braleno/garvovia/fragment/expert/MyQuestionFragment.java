/*
 * Shows one tab of the user's own question list, fetched a page at a time by POSTing the stored
 * uid, the page number and a tab tag. setupViews wires the list, the empty-state button and the
 * listeners, then starts the first load. Each response is handled in loadData's callback, which
 * fills the shared questions list and, on the first success, attaches the scroll listener that
 * drives load-more. The page counter, the loading flag and firstLoad are shared by the swipe,
 * scroll and network callbacks: a swipe resets page to 0, load-more raises it before the request,
 * and a failed load-more lowers it again.
 */
package com.braleno.garvovia.fragment.expert;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.melsalio.jiazhan100.ExpertClassifyListActivity;
import com.melsalio.jiazhan100.MyQuestionActivity;
import com.melsalio.jiazhan100.QuestionDetailActivity;
import com.melsalio.jiazhan100.R;
import com.google.gson.Gson;
import com.braleno.garvovia.adapter.ExpertQuestionListAdapter;
import com.braleno.garvovia.entity.ExpertQuestionInfo;
import com.braleno.garvovia.entity.ExpertQuestionListInfo;
import com.braleno.garvovia.entity.QuestionListExpertInfo;
import com.braleno.garvovia.listener.OnItemClickListener;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.SharedPrefs;

import java.util.ArrayList;

import org.xutils.http.RequestParams;
import org.json.JSONException;
import org.json.JSONObject;

public class MyQuestionFragment extends Fragment {

    private String title = "Defaut Value";
    public static final String TITLE = "title";
    /**
     * Host activity, set in onAttach and cleared in onDetach. The network callbacks test it for
     * null before showing a toast, because a response can arrive after the fragment is detached.
     */
    private Activity activity;

    private RelativeLayout noContentLayout;
    private Button toQuestionButton;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ExpertQuestionListAdapter adapter;
    private LinearLayoutManager layoutManager;
    private ArrayList<ExpertQuestionInfo> questions = new ArrayList<>();
    /**
     * Last visible adapter position. It is updated on every scroll and compared with the item
     * count when scrolling stops, and it stays -1 until the first scroll.
     */
    private int lastVisiblePosition = -1;
    /**
     * Zero-based page sent with each request. For example, a swipe sets it to 0 and two load-mores
     * make it 2; a failed third load-more takes it from 3 back to 2.
     */
    private int page = 0;
    /**
     * True until the first successful response. That response adds the scroll listener, so it is
     * attached only once.
     */
    private boolean firstLoad = true;
    private String uid;
    private String city;
    private Gson gson;
    /**
     * Read from the isUserCenter argument. It decides whether the empty-state button opens the
     * expert category list or finishes the host activity.
     */
    private boolean userCenter;
    /**
     * Stops duplicate load-more requests. It is set before a load-more request and cleared in
     * onFinished.
     */
    private boolean loading = false;
    private QuestionListExpertInfo expertInfo = null;

    private static final int REQUEST_DETAIL = 101;
    private int clickedPosition;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built without newInstance. In that case title
        // keeps its default and userCenter stays false.
        if (getArguments() != null) {
            title = getArguments().getString(TITLE);
            userCenter = getArguments().getBoolean("isUserCenter");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_question, container, false);
        noContentLayout = (RelativeLayout)view.findViewById(R.id.layout_no_content);
        toQuestionButton = (Button)view.findViewById(R.id.btn_to_question);
        refreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView)view.findViewById(R.id.recycler_view);

        setupViews();

        return view;
    }


    private void setupViews() {
        // Kept in a field because the scroll listener asks it for the last visible position.
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);
        adapter = new ExpertQuestionListAdapter(activity, questions);
        recyclerView.setAdapter(adapter);
        // The stored uid is read here and again before every request, so a login in between is
        // picked up by the next load.
        uid = SharedPrefs.getConfigString(activity, "new_uid", "");
        city = SharedPrefs.getConfigString(activity, "city", "027");
        gson = new Gson();

        // The first tab title selects the first button label and any other title gets the second
        // one. loadData makes the same comparison to choose the request tag.
        if (title.equals(MyQuestionActivity.tabTitles[0])) {
            toQuestionButton.setText("去偷看");
        } else {
            toQuestionButton.setText("去提问");
        }

        toQuestionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opened from the user center, the button starts the expert category list.
                // Otherwise it closes the host activity and returns to the screen that launched
                // it.
                if (userCenter) {
                    Intent intent = new Intent(activity, ExpertClassifyListActivity.class);
                    startActivity(intent);
                } else {
                    activity.finish();
                }
            }
        });

        setListeners();
        loadData(true);
    }


    /**
     * Puts the title and flag in the arguments Bundle so they survive the system recreating the
     * fragment. onCreate reads them back under the same keys.
     */
    public static MyQuestionFragment newInstance(String title, boolean isUserCenter) {
        MyQuestionFragment fragment = new MyQuestionFragment();
        Bundle args = new Bundle();
        args.putString(MyQuestionFragment.TITLE, title);
        args.putBoolean("isUserCenter", isUserCenter);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Requests the page currently held in page: refresh true replaces the list and false appends
     * to it. The caller must set page first, to 0 for a refresh or one higher for load-more.
     */
    private void loadData(final boolean refresh) {
        JSONObject params = new JSONObject();

        uid = SharedPrefs.getConfigString(activity, "new_uid", "");
        try {
            params.put("uid", uid);
            // The page is sent as a string and the tag as a number: 1 for the first tab and 2 for
            // any other tab.
            params.put("page", String.valueOf(page));
            if (title.equals(MyQuestionActivity.tabTitles[0])) {
                params.put("tag", 1);
            } else {
                params.put("tag", 2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestParams request = new RequestParams("https://api.example/index.php/Port_v2/Discovery/getMyQuestionList");
        request.addBodyParameter("params", params.toString());

        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                // Gson maps the whole response. Status 1 means success, and any other status is
                // read through the error part.
                ExpertQuestionListInfo info = gson.fromJson(response, ExpertQuestionListInfo.class);
                if (info.getStatus() == 1) {
                    noContentLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    if (firstLoad) {
                        firstLoad = false;
                        questions.addAll(info.getSuccess_response().getAsklist());
                        adapter.notifyDataSetChanged();
                        // The scroll listener is attached only here. The refresh and item listeners
                        // are already set in setupViews, and setting them again replaces them.
                        setupLoadMore();
                        setListeners();
                    } else {
                        // Later successes either replace the list after a swipe or append the next
                        // page. The adapter was given this same list object in setupViews, so
                        // notifying it is enough to show the change.
                        if (refresh) {
                            questions.clear();
                            questions.addAll(info.getSuccess_response().getAsklist());
                            adapter.notifyDataSetChanged();
                        } else {
                            questions.addAll(info.getSuccess_response().getAsklist());
                            adapter.questions = questions;
                            adapter.notifyDataSetChanged();
                        }
                    }

                } else {
                    // A failed load-more undoes the page++ done before the request, so the next
                    // scroll to the end asks for the same page again. For example, if page 3
                    // fails, page goes back to 2 and the next attempt requests 3 again.
                    if (!refresh) {
                        page--;
                    }
                    if (activity == null) {
                        return;
                    }
                    // Code 30 is shown as the no-content layout only before any success. Every
                    // other error, and any error after the first success, is shown as a toast.
                    if (firstLoad) {
                        if (info.getError_response().getCode() == 30) {
                            noContentLayout.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        } else {
                            Toast.makeText(activity, info.getError_response().getMsg(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, info.getError_response().getMsg(),
                                Toast.LENGTH_SHORT).show();
                    }

                }
            }

            @Override
            public void onError(String ex) {
                // A network failure also rolls back the page number of a load-more. The toast is
                // skipped once the fragment is detached.
                if (!refresh) {
                    page--;
                }
                if (activity == null) {
                    return;
                }
                Toast.makeText(activity, "链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {
                // Runs when the request ends. It stops the swipe spinner and clears loading so
                // that the next load-more can start.
                refreshLayout.setRefreshing(false);
                loading = false;
            }
        });
    }

    private void setListeners() {
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(activity, QuestionDetailActivity.class);
                // The clicked position is remembered, and the tid and pid of that question are
                // passed to the detail screen, which is started for a result.
                clickedPosition = position;
                intent.putExtra("tid", questions.get(position).getTid());
                intent.putExtra("pid", questions.get(position).getPid());
                startActivityForResult(intent, REQUEST_DETAIL);
            }
        });
        refreshLayout.setColorSchemeResources(R.color.status_bar_color);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe restarts from the first page and its result replaces the list.
                page = 0;
                loadData(true);
            }
        });
    }


    private void setupLoadMore() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Cached here because onScrollStateChanged does not receive a position.
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 加载更多数据
                if (questions == null || questions.size() == 0) {
                    return;
                }

                // Fires only when scrolling has stopped and the last item is visible. For example,
                // with 20 items the last index is 19, and 19 + 1 == 20 starts a load-more of the
                // next page.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisiblePosition + 1 == adapter.getItemCount()) {
                    if (!loading) {
                        loading = true;
                        page++;
                        loadData(false);
                    }
                }
            }
        });
    }


}
