/*
 * Drives a search screen that looks up either questions and answers or experts by keyword, and
 * shows hot keywords and a local search history before any search is made. Typing, tapping a hot
 * or history keyword, switching tabs and scrolling to the end all go through search(). search()
 * records the keyword in the history file, redraws the history row and posts the keyword, page and
 * tab type to the server. Its callback picks the question or expert branch from tabType, then
 * rebuilds the adapter for a first search or appends to the current list for later pages. page,
 * tabType, currentKeyword and isLoading are shared by these paths, so callers set page before
 * calling search and the failure handlers roll page back.
 */
package com.melsalio.jiazhan100;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.braleno.garvovia.adapter.ExpertQuestionAdapter;
import com.braleno.garvovia.adapter.NewExpertListAdapter;
import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.entity.ExpertQuestionInfo;
import com.braleno.garvovia.entity.ExpertUrlInfo;
import com.braleno.garvovia.entity.NewExpertListInfo;
import com.braleno.garvovia.listener.OnItemClickListener;
import com.braleno.garvovia.listener.StringArrayCallback;
import com.braleno.garvovia.util.DialogUtils;
import com.braleno.garvovia.util.FileUtil;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.ScreenUtil;
import com.braleno.garvovia.util.SharedPrefs;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.widget.FlowLayout;
import com.braleno.garvovia.widget.SearchView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 搜索行家/提问的逻辑处理
 */
@ContentView(R.layout.activity_search_expert_question)
public class SearchExpertQuestionActivity extends BaseActivity implements View.OnClickListener,
        SearchView.SearchViewListener {
    private Gson gson;

    /**
     * Request codes told apart in onActivityResult; returning from a question detail screen uses
     * 102, which lets the paid flag of the tapped item be refreshed.
     */
    private static final int REQUEST_LOGIN = 101;
    private static final int REQUEST_QUESTION_DETAIL = 102;

    private ExpertQuestionAdapter questionAdapter;
    private NewExpertListAdapter expertAdapter;
    private LinearLayoutManager layoutManager;
    private String userId;
    /**
     * Set only after a keyword passes the empty check in search. Tab switches and load-more reuse
     * it, so choosing a tab before any search only shows the empty-keyword toast.
     */
    private String currentKeyword; //当前查询的关键词
    private static final String SEARCH_HISTORY_FILE = "searchQuestion.txt"; //搜索历史记录的文件名
    /**
     * Raw text last read from the history file; loadHistoryKeywords splits it into
     * historyKeywords.
     */
    private String historyRaw;
    private Dialog deleteDialog; // 删除搜索历史dialog

    private List<ExpertQuestionInfo> questionList = new ArrayList<>(); //问答结果集合
    private List<NewExpertListInfo> expertList = new ArrayList<>(); //行家结果集合
    /**
     * 1-based page sent with every search. First searches reset it to 1, load-more increments it
     * before the request, and failed load-more requests decrement it again so the same page is
     * asked for next time.
     */
    private int page = 1;
    /**
     * Adapter position of the last tapped question, read back in onActivityResult to update that
     * item.
     */
    private int clickedPosition; //点击的问题回答位置

    //通过注解获取view
    @ViewInject(R.id.quick_search)
    private LinearLayout quickSearchLayout; //快速查询区域
    @ViewInject(R.id.line)
    private View divider; //快速查询区域与历史记录区域的分离线
    @ViewInject(R.id.history_layout)
    private LinearLayout historyLayout; //历史记录区域

    @ViewInject(R.id.flow_layout)
    private FlowLayout flowLayout; // flowlayout显示快速查询
    @ViewInject(R.id.search_result_recyclerview)
    private RecyclerView resultRecyclerView; //显示搜索结果
    @ViewInject(R.id.main_search_layout)
    private SearchView searchView;
    @ViewInject(R.id.history_flow_layout)
    private FlowLayout historyFlowLayout; //展示历史记录
    @ViewInject(R.id.delete_history)
    private ImageView deleteHistoryButton; //删除搜索历史按钮
    @ViewInject(R.id.keyword_scroll_view)
    private ScrollView keywordScrollView; //快速查询 + 搜索历史的总的ScrollView
    @ViewInject(R.id.empty)
    private TextView emptyView; //空数据提示

    private View tabHeader; // 查询类型 标签
    private TextView questionTab;
    private TextView expertTab;
    /**
     * Index 0 sits under the question tab and index 1 under the expert tab, matching tabType minus
     * one.
     */
    private View[] tabBottomLines;

    //用于存放外部读取的文件目录和文件路径集合对象
    private String historyFilePath = "/sdcard/jz100/HistoryFile";
    /**
     * Replaced as a whole by loadHistoryKeywords; refreshHistoryViews walks it from the end
     * backwards.
     */
    private List<String> historyKeywords = new ArrayList<>(); // 历史记录

    /**
     * Also sent to the server as the "type" parameter, so it decides both the request and how the
     * response is parsed.
     */
    private int tabType = 1; //查询类型: 1表示问答。 2表示行家

    /**
     * Updated on every scroll of the expert list and compared with the item count when scrolling
     * stops; it stays -1 until the first scroll.
     */
    private int lastVisiblePosition = -1;
    /**
     * Set by the expert scroll listener and cleared in onFinished of the search callback, so one
     * scroll to the end can start only one load-more request while another is pending.
     */
    private boolean isLoading = false; //标识行家滑动到最底部加载更多时的重复网络请求
    /**
     * Kept so setLoadMoreListener can remove it before attaching a new one.
     */
    private RecyclerView.OnScrollListener expertScrollListener; //行家加载更多的滑动监听


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The annotated view fields are used by every following step, so they must be bound once
        // super.onCreate returns.
        super.onCreate(savedInstanceState);
        // Loads and draws the history before the hot keywords are requested; both fill separate
        // flow layouts, so they do not depend on each other.
        initHistory();
        userId = SharedPrefs.getConfigString(this, "new_uid", "");
        initRecyclerView();
        searchView.setSearchViewListener(this);
        tabHeader = findViewById(R.id.tab_header);
        initTabs();
        gson = new Gson();
        deleteHistoryButton.setOnClickListener(this);
        loadHotKeywords();
    }

    private void initRecyclerView() {
        // One manager serves both tabs; the expert scroll listener reads
        // findLastVisibleItemPosition from it.
        layoutManager = new LinearLayoutManager(this);
        resultRecyclerView.setLayoutManager(layoutManager);
        resultRecyclerView.setHasFixedSize(false);
    }

    /**
     * 显示确认删除历史
     */
    private void showDeleteDialog() {
        // A new dialog is built on each tap and stored in the field, so the dismiss calls in
        // onClick act on the latest one; its two buttons report back to this activity's onClick by
        // id.
        deleteDialog = new Dialog(this, R.style.MyDialog);
        deleteDialog.setContentView(R.layout.dialog_delete_history);
        deleteDialog.setCanceledOnTouchOutside(true);
        deleteDialog.show();
        ((Button) deleteDialog.findViewById(R.id.dialog_button_cancel)).setOnClickListener(this);
        ((Button) deleteDialog.findViewById(R.id.dialog_button_confirm)).setOnClickListener(this);
    }

    //添加热门关键词
    private void addHotKeywordViews(final String[] keywords) {
        //添加布局属性
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // setMargins takes pixel values, so the spacing does not scale with screen density.
        textParams.setMargins(10, 10, 10, 10);
        for (int i = 0; i < keywords.length; i++) {
            TextView textView = new TextView(this);
            textView.setText(keywords[i]);
            textView.setTextColor(getResources().getColor(R.color.search_textview_text));
            textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.flow_textview_bg));
            // A final copy of the loop index, so each click handler searches its own keyword.
            final int index = i;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchView.setEtInputText(keywords[index]);
                    // Resetting page makes the tap a fresh first-page search rather than a
                    // continuation.
                    page = 1;
                    search(keywords[index], true);
                }
            });
            flowLayout.addView(textView, textParams);
        }
    }

    /**
     * 显示最近的（至多10条）搜索历史
     */
    private void refreshHistoryViews() {
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.setMargins(10, 10, 10, 10);
        if (historyKeywords.size() != 0) {
            // Shows at most ten entries, newest-first from the end of the list. With 15 entries
            // the loop runs i = 14 down to 5. With 3 entries the bound is -8, so i reaches -1 and
            // the check below stops it.
            for (int i = historyKeywords.size() - 1; i > historyKeywords.size() - 11; i--) {
                // Needed because the loop bound goes negative when there are fewer than ten
                // entries, and get(-1) would throw.
                if (i == -1) {
                    break; //当集合中存放的字符串少于10个时
                }
                TextView textView = new TextView(this);
                textView.setPadding(10, 0, 10, 0);
                textView.setText(historyKeywords.get(i));
                textView.setTextColor(getResources().getColor(R.color.search_textview_text));
                textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.flow_textview_bg));
                // A final copy of the index, so each view repeats its own history keyword.
                final int index = i;
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        searchView.setEtInputText(historyKeywords.get(index));
                        page = 1;
                        search(historyKeywords.get(index), true);
                    }
                });
                historyFlowLayout.addView(textView, textParams);
            }
            // The delete icon shows only when there is history to delete.
            deleteHistoryButton.setVisibility(View.VISIBLE);
        } else {
            deleteHistoryButton.setVisibility(View.GONE);
        }
    }


    /**
     * Typing alone starts no search; only onSearch, from the search view, does.
     */
    @Override
    public void onTextChange(String text) {
    }

    @Override
    public void onSearch(String keyword) {
        // A search submitted from the box always starts again from the first page.
        page = 1;
        search(keyword, true);
    }

    @Override
    public void onClear() {
        // Clearing the box hides results and tabs and brings back the hot keyword and history
        // area.
        resultRecyclerView.setVisibility(View.GONE);
        tabHeader.setVisibility(View.GONE);
        keywordScrollView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The two dialog buttons share this listener with the delete icon, so their ids are
            // handled here as well.
            case R.id.delete_history:
                showDeleteDialog();
                break;
            case R.id.dialog_button_confirm:
                // Removes the history file and hides its row; historyKeywords in memory is left as
                // it was until the next read.
                FileUtil.deleteFile(historyFilePath, SEARCH_HISTORY_FILE);
                historyFlowLayout.setVisibility(View.GONE);
                deleteDialog.dismiss();
                break;
            case R.id.dialog_button_cancel:
                deleteDialog.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * 初始化查询类型标签
     */
    private void initTabs() {
        questionTab = (TextView) tabHeader.findViewById(R.id.tab_question);
        expertTab = (TextView) tabHeader.findViewById(R.id.tab_expert);
        tabBottomLines = new View[2];
        tabBottomLines[0] = tabHeader.findViewById(R.id.tab_question_bottom_line);
        tabBottomLines[1] = tabHeader.findViewById(R.id.tab_expert_bottom_line);
        questionTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
            }
        });
        expertTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(2);
            }
        });
    }

    /**
     * tab切换
     *
     * @param tabType 1代表问答  2代表行家
     */
    private void selectTab(int tabType) {
        // Tapping the tab that is already selected does nothing. A real switch restyles both tabs
        // and reruns the current keyword from page 1 under the new type.
        if (this.tabType != tabType) {
            this.tabType = tabType;
            // Padding is read before the background changes because setting a background drawable
            // can replace a view's padding with the drawable's.
            int paddingLeft = questionTab.getPaddingLeft();
            int paddingTop = questionTab.getPaddingTop();
            int paddingRight = questionTab.getPaddingRight();
            int paddingBottom = questionTab.getPaddingBottom();
            switch (tabType) {
                case 1:
                    questionTab.setBackgroundResource(R.drawable.bg_search_tab_select);
                    questionTab.setTextColor(getResources().getColor(R.color.tab_select_text));
                    questionTab.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom); //更换背景后恢复原内边距
                    expertTab.setBackgroundResource(R.drawable.bg_search_tab_normal);
                    questionTab.setTextColor(getResources().getColor(R.color.tab_select_text));
                    expertTab.setTextColor(getResources().getColor(R.color.tab_normal_text));
                    // Hides the bottom line under the selected tab and shows the other; with
                    // tabType 1, index 0 is hidden and index 1 shown.
                    for (int i = 0; i < 2; i++) {
                        if (this.tabType - 1 == i) {
                            tabBottomLines[i].setVisibility(View.GONE);
                        } else {
                            tabBottomLines[i].setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case 2:
                    questionTab.setBackgroundResource(R.drawable.bg_search_tab_normal);
                    expertTab.setBackgroundResource(R.drawable.bg_search_tab_select);
                    // expertTab gets the padding read from questionTab, so both tabs end up with
                    // questionTab's padding.
                    expertTab.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom); //更换背景后恢复原内边距
                    questionTab.setTextColor(getResources().getColor(R.color.tab_normal_text));
                    expertTab.setTextColor(getResources().getColor(R.color.tab_select_text));
                    // With tabType 2, index 1 under the expert tab is hidden and index 0 shown.
                    for (int i = 0; i < 2; i++) {
                        if (this.tabType - 1 == i) {
                            tabBottomLines[i].setVisibility(View.GONE);
                        } else {
                            tabBottomLines[i].setVisibility(View.VISIBLE);
                        }
                    }
                    break;
            }
            // A new type means a new result set, so paging starts over.
            page = 1;
            search(currentKeyword, true);
        }
    }

    /**
     * 查询
     */
    private void search(String keyword, final boolean isInitSearch) {
        // Null or empty keywords stop here with a toast, before anything is written to history or
        // sent.
        if (TextUtils.isEmpty(keyword)) {
            Toast.makeText(this, "搜索关键词不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only first searches show the blocking progress dialog; load-more requests run without
        // it.
        if (isInitSearch) DialogUtils.showMessageDialog(this, "查询中，请稍后...");
        ScreenUtil.hideKeyboard(this);
        // Every call writes its keyword to the history file, including load-more and tab switches
        // that pass the current keyword again. The row is then cleared and rebuilt from the file,
        // so a new keyword appears at once.
        List<String> temp = new ArrayList<>();
        temp.add(keyword);
        FileUtil.writeListToFile(temp, historyFilePath, SEARCH_HISTORY_FILE);
        historyFlowLayout.setVisibility(View.VISIBLE);
        historyFlowLayout.removeAllViews();
        loadHistoryKeywords();
        refreshHistoryViews();

        // Stored only after the empty check, so load-more and tab switches always reuse a keyword
        // that passed it.
        currentKeyword = keyword;
        JSONObject params = new JSONObject();
        try {
            params.put("uid", userId);
            params.put("page", page);
            params.put("keywords", keyword);
            params.put("type", tabType);
            // Falls back to "027" when no city has been stored.
            params.put("siteId", SharedPrefs.getConfigString(this, "city", "027"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams request = new RequestParams("https://api.search-service.example/index.php/Port_v2/Discovery/searchExpertOrQuestion");
        // The whole request travels as one JSON string in the "params" body field.
        request.addBodyParameter("params", params.toString());
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String content) {
                // Dismissed on every success so the dialog from a first search does not stay open.
                DialogUtils.dismissMessageDialog(SearchExpertQuestionActivity.this);
                // Hidden first so the empty hint from an earlier search does not stay over new
                // results; only the no-result branches show it again.
                emptyView.setVisibility(View.GONE);
                if (tabType == 1) {
                    // Question responses are parsed as a list of ExpertQuestionInfo; the expert
                    // branch below uses NewExpertListInfo.
                    ResponseInfo responseInfo = JsonUtil.parseResponseList(content, ExpertQuestionInfo.class);
                    if (isInitSearch) {
                        if (responseInfo.getStatus() == 1) { //正常查询结果
                            // The field is pointed at the parsed list and a new adapter is built,
                            // so the listeners below must be attached again each time.
                            questionList.clear();
                            questionList = ((List<ExpertQuestionInfo>) responseInfo.getSuccess_response());
                            questionAdapter = new ExpertQuestionAdapter(SearchExpertQuestionActivity.this, questionList);
                            resultRecyclerView.setAdapter(questionAdapter);
                            resultRecyclerView.setVisibility(View.VISIBLE);
                            tabHeader.setVisibility(View.VISIBLE);
                            keywordScrollView.setVisibility(View.GONE);
                            // Both listener setters read tabType and the current adapter fields,
                            // so they run only after the new adapter is set.
                            setLoadMoreListener();
                            setAdapterListeners();
                            // Resets the adapter's load-more state for the fresh list.
                            questionAdapter.loadMoreComplete();
                        } else if (page == 1 && 26 == responseInfo.getError_response().getCode()) { //无查询结果
                            questionList.clear();
                            questionAdapter = new ExpertQuestionAdapter(SearchExpertQuestionActivity.this, questionList);
                            resultRecyclerView.setAdapter(questionAdapter);
                            resultRecyclerView.setVisibility(View.VISIBLE);
                            tabHeader.setVisibility(View.VISIBLE);
                            keywordScrollView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            // Any other first-search failure shows the server message and leaves
                            // the previous results on screen.
                            Toast.makeText(SearchExpertQuestionActivity.this, responseInfo.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                            if (questionAdapter != null) {
                                questionAdapter.loadMoreFail();
                            }
                        }
                    } else {
                        if (responseInfo.getStatus() == 1) {
                            // Later pages are appended to questionList and the adapter is told to
                            // redraw.
                            questionList.addAll(((List<ExpertQuestionInfo>) responseInfo.getSuccess_response()));
                            questionAdapter.notifyDataSetChanged();
                            questionAdapter.loadMoreComplete();
                        } else {
                            Toast.makeText(SearchExpertQuestionActivity.this, responseInfo.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                            // Undoes the increment made by the load-more listener so the next
                            // attempt asks for the same page again; loadMoreFail marks the
                            // adapter's load as failed.
                            page--;
                            questionAdapter.loadMoreFail();
                        }
                    }
                } else { //查询类型为  行家
                    // From here the expert branch mirrors the question branch, but uses the scroll
                    // listener and isLoading instead of adapter load-more calls.
                    ResponseInfo responseInfo = JsonUtil.parseResponseList(content, NewExpertListInfo.class);
                    if (isInitSearch) {
                        if (responseInfo.getStatus() == 1) { //正常查询结果
                            expertList.clear();
                            expertList = ((List<NewExpertListInfo>) responseInfo.getSuccess_response());
                            expertAdapter = new NewExpertListAdapter(SearchExpertQuestionActivity.this, expertList);
                            resultRecyclerView.setAdapter(expertAdapter);
                            resultRecyclerView.setVisibility(View.VISIBLE);
                            tabHeader.setVisibility(View.VISIBLE);
                            keywordScrollView.setVisibility(View.GONE);
                            setLoadMoreListener();
                            setAdapterListeners();
                        } else if (page == 1 && responseInfo.getError_response().getCode() == 0) { //无查询结果
                            expertList.clear();
                            expertAdapter = new NewExpertListAdapter(SearchExpertQuestionActivity.this, expertList);
                            resultRecyclerView.setAdapter(expertAdapter);
                            resultRecyclerView.setVisibility(View.VISIBLE);
                            tabHeader.setVisibility(View.VISIBLE);
                            keywordScrollView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            // Other first-search errors only show the server message; the previous
                            // adapter stays in place.
                            Toast.makeText(SearchExpertQuestionActivity.this, responseInfo.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (responseInfo.getStatus() == 1) {
                            // Appends the next page and redraws; isLoading is cleared afterwards
                            // in onFinished.
                            expertList.addAll(((List<NewExpertListInfo>) responseInfo.getSuccess_response()));
                            expertAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(SearchExpertQuestionActivity.this, responseInfo.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                            // Rolls the page back so the next scroll to the end asks for it again.
                            page--;
                        }
                    }
                }
            }

            @Override
            public void onError(String ex) {
                DialogUtils.dismissMessageDialog(SearchExpertQuestionActivity.this);
                // A first search always uses page 1, so only load-more requests need their page
                // rolled back.
                if (!isInitSearch) page--;
                // Only the question adapter keeps load-more state to fail; the expert tab recovers
                // through isLoading being cleared in onFinished.
                if (!isInitSearch && tabType == 1 && questionAdapter != null) questionAdapter.loadMoreFail();
                Toast.makeText(SearchExpertQuestionActivity.this, "搜索查询失败，请检查您的网络链接", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {
                // Runs after success or error, which lets the expert scroll listener fire again.
                isLoading = false;
            }
        });
    }

    /**
     * 加载热门查询
     */
    private void loadHotKeywords() {
        // Runs once from onCreate; the server's keyword list for the stored city (default "027")
        // becomes tappable views in flowLayout.
        JSONObject params = new JSONObject();
        try {
            params.put("siteId", SharedPrefs.getConfigString(this, "city", "027"));
            params.put("type", 8);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams request = new RequestParams("https://keywords.search-service.example/api/app/search/keywords");
        request.addBodyParameter("params", params.toString());
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject responseInfo = new JSONObject(content);
                    if (responseInfo.getInt("status") == 1) {
                        JSONArray jsonArray = responseInfo.getJSONArray("success_response");
                        // The array is sized to the response, so an empty success list adds no
                        // views.
                        String[] keywords = new String[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            keywords[i] = jsonArray.getJSONObject(i).getString("keyword");
                        }
                        addHotKeywordViews(keywords);
                    } else {
                        // On a status other than 1, the server's error message is shown and no hot
                        // keywords are drawn.
                        Toast.makeText(SearchExpertQuestionActivity.this, responseInfo.getJSONObject("error_response").getString("msg")
                                , Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A malformed response is only logged, which leaves the hot keyword area
                    // empty.
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String ex) {
                // A network failure affects only the hot keywords; history and search keep
                // working.
                Toast.makeText(SearchExpertQuestionActivity.this, "热门搜索加载失败，请检查您的网络链接", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Attaches click handlers to the adapter that matches tabType, so it must run after search has
     * created that adapter.
     */
    private void setAdapterListeners() {
        if (tabType == 1) { //如果是问答查询
            questionAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // Stored so onActivityResult knows which item's paid flag to update.
                    clickedPosition = position;
                    Intent intent = new Intent(SearchExpertQuestionActivity.this, QuestionDetailActivity.class);
                    intent.putExtra("tid", questionList.get(position).getTid());
                    intent.putExtra("pid", questionList.get(position).getPid());
                    startActivityForResult(intent, REQUEST_QUESTION_DETAIL);
                }
            });
            // A tap on a child view of a question row opens the related expert's detail page with
            // that row's fid and eid.
            questionAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    Intent intent = new Intent(SearchExpertQuestionActivity.this, ExpertDetailActivity.class);
                    intent.putExtra("fromQuestionDetail", true);
                    intent.putExtra("fid", questionList.get(position).getFid());
                    intent.putExtra("eid", questionList.get(position).getEid());
                    startActivity(intent);
                }
            });
        } else {
            // A tap on an expert first fetches a URL record for that expert. Only a successful
            // response opens the detail screen, with both the list item and that record as
            // serializable extras.
            expertAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, final int position) {
                    JSONObject params = new JSONObject();
                    try {
                        params.put("eid", expertList.get(position).getId());
                        params.put("fid", expertList.get(position).getFid());
                        params.put("uid", userId);
                        params.put("client", 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    RequestParams request = new RequestParams("https://api.search-service.example/index.php/Port_v2/Discovery/getExpertAskUrl");
                    request.addBodyParameter("params", params.toString());
                    HttpRequestManager.post(request, new RequestCallback() {
                        @Override
                        public void onSuccess(String content) {
                            ResponseInfo responseInfo = JsonUtil.parseResponse(content, ExpertUrlInfo.class);
                            if (responseInfo.getStatus() == 1) {
                                ExpertUrlInfo expertUrlInfo = (ExpertUrlInfo) responseInfo.getSuccess_response();
                                Intent intent = new Intent();
                                intent.setClass(SearchExpertQuestionActivity.this, ExpertDetailActivity.class);
                                Bundle bundle = new Bundle();
                                // position is final so the callback can read the same item after
                                // the request returns. The cast needs NewExpertListInfo to
                                // implement Serializable, otherwise it throws ClassCastException.
                                bundle.putSerializable("expertInfo", (Serializable) expertList.get(position));
                                bundle.putSerializable("expertUrlInfo", expertUrlInfo);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            } else {
                                // A failed lookup shows the server message and opens nothing.
                                Toast.makeText(SearchExpertQuestionActivity.this, responseInfo.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(String ex) {
                            Toast.makeText(SearchExpertQuestionActivity.this, "获取行家信息失败，请检查您的网络设置", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFinished() {

                        }
                    });
                }
            });
        }
    }

    /**
     * Any earlier expert scroll listener is removed first, so switching tabs does not leave two
     * load-more triggers attached to the same RecyclerView.
     */
    private void setLoadMoreListener() {
        if (expertScrollListener != null) {
            resultRecyclerView.removeOnScrollListener(expertScrollListener);
            expertScrollListener = null;
        }
        if (tabType == 1) {
            // Questions use the adapter's own load-more hook, bound to the RecyclerView; it
            // advances page and asks search to append.
            questionAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    page++;
                    search(currentKeyword, false);
                }
            }, resultRecyclerView);
        } else {
            expertScrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Only the position is recorded here; the load decision waits until scrolling
                    // stops.
                    lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // An empty or missing list never triggers a load, so the empty-result view
                    // cannot start paging.
                    if (expertList == null || expertList.size() == 0)
                        return;
                    // Loads when scrolling has stopped with the last item visible and no request
                    // pending. With 20 items and last visible index 19, 19 + 1 equals 20, so page
                    // 2 is requested and isLoading blocks repeats until onFinished.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE
                            && (lastVisiblePosition + 1) == expertAdapter.getItemCount()
                            && !isLoading) {
                        isLoading = true;
                        page++;
                        search(currentKeyword, false);
                    }
                }
            };
            resultRecyclerView.addOnScrollListener(expertScrollListener);
        }
    }

    /**
     * 读取历史记录文件
     */
    private void initHistory() {
        // From API 23 the storage permission is requested at runtime and history is loaded in the
        // callback's onStart; on older versions it is loaded directly.
        if (Build.VERSION.SDK_INT >= 23) {
            requestRuntimePermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    new StringArrayCallback() {
                        @Override
                        public void onResult(String[] deniedPermissions) {
                            // Whenever onResult is called, it only shows the toast; no history is
                            // loaded from this branch.
                            Toast.makeText(SearchExpertQuestionActivity.this, "获取搜索历史失败，未能获取读取SD卡权限", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onStart() {
                            // The directory is created before reading, so a first run reads from
                            // an existing folder.
                            FileUtil.createDir(historyFilePath);
                            loadHistoryKeywords();
                            refreshHistoryViews();
                        }
                    });
        } else {
            FileUtil.createDir(historyFilePath);
            loadHistoryKeywords();
            refreshHistoryViews();
        }
    }

    /**
     * 加载搜索历史记录
     */
    private void loadHistoryKeywords() {
        // Built fresh on each call. If the file is missing or empty, historyKeywords keeps its
        // previous contents.
        List<String> keywordList = new ArrayList<>();
        historyRaw = FileUtil.readFileText(historyFilePath, SEARCH_HISTORY_FILE);
        if (historyRaw != null && !historyRaw.equals("")) {
            //以"；"为分隔符，读取出来的数据分隔
            String[] histories = historyRaw.split("；");
            // Entries are separated by a full-width semicolon, so a keyword containing one is
            // split into two entries.
            if (histories.length > 0) {
                for (int i = 0; i < histories.length; i++) {
                    keywordList.add((String) histories[i]);
                }
            }
            // Duplicate keywords are removed before the list replaces historyKeywords, so repeated
            // searches are not drawn twice.
            historyKeywords = FileUtil.removeDuplicates(keywordList);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_LOGIN reloads the stored user id so later requests carry it.
        switch (requestCode) {
            case REQUEST_LOGIN:
                userId = SharedPrefs.getConfigString(this, "new_uid", "");
                break;
            case REQUEST_QUESTION_DETAIL:
                if (data != null) {
                    // Defaults to "0" when the detail screen returns no extras.
                    String isPay = "0";
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        isPay = ((String) data.getExtras().getString("isPay"));
                    }
                    // Writes the returned flag into the item tapped earlier and redraws the list;
                    // it relies on questionList still holding that position.
                    questionList.get(clickedPosition).setIspay(isPay);
                    questionAdapter.notifyDataSetChanged();
                }
                break;
        }
    }
}
