/*
 * Shows a search screen for QQ groups: a hot-keyword area, a search-history area kept in a text
 * file on external storage, and a paged result list. Every search entry point (typed search, hot
 * tag, history tag, launch extra) resets page to 1 and calls search, which appends the keyword to
 * the history file, redraws the history tags and posts the query. The load-more listener instead
 * increments page and calls search without the loading dialog, so the showLoading flag decides
 * whether results replace or extend groups. The shared page counter is rolled back when a
 * load-more request fails, so the next attempt asks for the same page.
 */
package com.melsalio.jiazhan100;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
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
import com.braleno.garvovia.adapter.QqGroupAdapter;
import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.base.ui.Navigator;
import com.braleno.garvovia.entity.QQGroupListInfo;
import com.braleno.garvovia.listener.StringArrayCallback;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.DialogUtils;
import com.braleno.garvovia.util.FileUtil;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.SharedPrefs;
import com.braleno.garvovia.widget.FlowLayout;
import com.braleno.garvovia.widget.SearchView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Views are bound by xUtils injection from the content layout, so the annotated fields are only
 * usable after super.onCreate has run.
 */
@ContentView(R.layout.activity_search_qqgroup)
public class SearchQQGroupActivity extends BaseActivity implements View.OnClickListener, SearchView.SearchViewListener {
    @ViewInject(R.id.recycler_view)
    private RecyclerView recyclerView;

    @ViewInject(R.id.flow_layout)
    private FlowLayout flowLayout;//热门搜索

    @ViewInject(R.id.main_search_layout)
    private SearchView searchView;

    @ViewInject(R.id.history_flow_layout)
    private FlowLayout historyFlowLayout;//搜索历史

    @ViewInject(R.id.delete_history)
    private ImageView deleteHistoryView;//"清空历史搜索"按钮

    @ViewInject(R.id.keyword_scroll_view)
    private ScrollView keywordScrollView;//关键词区域

    private Gson gson;

    private QqGroupAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Read from the "classify" intent extra with -1 as default; loadHotKeywords maps it to a
     * request type, and -1 falls to the default branch.
     */
    private int classifyType;//分类类型；用于确定热门搜索的请求类型
    private String uid;
    /**
     * Remembered by search so that load-more requests repeat the last accepted keyword.
     */
    private String keyword;     //正在搜索的关键词

    /**
     * Backs the adapter directly; search clears or extends this same list and then notifies the
     * adapter, so the list must not be replaced with a new instance.
     */
    private List<QQGroupListInfo> groups = new ArrayList<>();
    /**
     * Page number sent with each search; 1 for a fresh search, incremented before each load-more
     * request and decremented again if that request fails.
     */
    private int page = 1;

    /**
     * Set each time the clear-history dialog is shown; onClick dismisses it from the confirm and
     * cancel buttons.
     */
    private Dialog dialog;//记录弹出清空历史Dialog
    //历史搜索用到的常量与变量
    private static final String HISTORY_FILE = "searchQQGroup.txt";
    private String historyDir = "/sdcard/examplesite/HistoryFile";
    private String historyContent;//获取到的历史搜索文件内的内容
    private List<String> historyKeywords = new ArrayList<>();//用于接收解析完成的搜索历史
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run first so the injected views exist before initHistory and the listeners touch
        // them.
        super.onCreate(savedInstanceState);
        initHistory();//打开页面时初始化历史搜索（申请权限-创建文件夹-加载历史-展示历史）
        uid = SharedPrefs.getConfigString(this, "new_uid", "");
        searchView.setSearchViewListener(this);
        gson = new Gson();
        classifyType=getIntent().getIntExtra("classify",-1);
        initRecyclerView();//初始化recyclerView
        deleteHistoryView.setOnClickListener(this);
        loadHotKeywords();//加载热门搜索
        // When launched with a keyword extra the search starts at once with the loading dialog,
        // and the input box is filled to match.
        String extraKeyword = getIntent().getStringExtra("keyword");
        if (extraKeyword != null) {
            page = 1;
            search(extraKeyword, true);
            searchView.setEtInputText(extraKeyword);
        }
    }

    //初始化显示搜索结果的RecyclerView（设置布局，适配器，监听器等）
    private void initRecyclerView() {
        // The adapter receives the groups list itself, so later changes to groups show up after a
        // notify call.
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new QqGroupAdapter(this, groups);
        recyclerView.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page is advanced before the request; search's failure paths undo this step
                // for load-more calls.
                page++;
                search(keyword, false);
            }
        }, recyclerView);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter helper, View view, int position) {
                // Tapping a child view of a row opens the QR code screen using the group's key
                // from the same position in groups.
                Navigator.openQmQrCode(SearchQQGroupActivity.this,groups.get(position).getKey());
            }
        });
        adapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter helper, View view, int position) {
                // A long press copies the group's number to the clipboard and shows a toast;
                // returning false reports the long click as not consumed.
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText(null, groups.get(position).getNumber()));
                Toast.makeText(SearchQQGroupActivity.this, groups.get(position).getNickname()+ "群号:" + groups.get(position).getNumber() + "已复制到剪切板", Toast.LENGTH_SHORT).show();
                return false;
            }
        });
    }

    //展示清空历史对话框
    private void showClearHistoryDialog(){
        // A new Dialog is built on every call and stored in the field, so onClick always dismisses
        // the most recently shown one.
        dialog=new Dialog(this,R.style.MyDialog);
        dialog.setContentView(R.layout.dialog_delete_history);
        //设置可以点击对话框外部取消对话框
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // Both dialog buttons route to this activity's onClick, which tells them apart by view id.
        Button buttonCancel=(Button) dialog.findViewById(R.id.dialog_button_cancel);
        buttonCancel.setOnClickListener(this);
        Button buttonConfirm=(Button) dialog.findViewById(R.id.dialog_button_confirm);
        buttonConfirm.setOnClickListener(this);
    }

    //显示热门搜索
    private void showHotKeywords(final String[] keywords) {
        // One layout params object is reused for every tag view added to the flow layout.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(10, 10, 10, 10);
        for (int i = 0; i < keywords.length; i++) {
            TextView textView = new TextView(this);
            textView.setText(keywords[i]);
            textView.setTextColor(getResources().getColor(R.color.search_textview_text));
            textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.flow_textview_bg));
            // The loop index is copied to a final local so each click listener searches its own
            // keyword.
            final int index = i;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchView.setEtInputText(keywords[index]);
                    page = 1;
                    search(keywords[index], true);
                }
            });
            flowLayout.addView(textView, layoutParams);
        }
    }

    //展示加载出来的历史搜索标签；历史搜索标签为最近的10条搜索记录
    private void showHistoryTags() {
        // Takes at most the last ten entries of historyKeywords, starting from the end; an empty
        // list hides the clear button and adds nothing.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(10, 10, 10, 10);
        if(historyKeywords.size()==0){
            deleteHistoryView.setVisibility(View.GONE);
            return;
        }
        // For example, with 15 entries i runs from 14 down to 5 (stopping when i reaches 4); with
        // 3 entries i runs 2, 1, 0 and then hits the break at -1.
        for (int i = historyKeywords.size()-1; i > historyKeywords.size()-11; i--) {
            if (i == -1) {
                break;
            }
            TextView textView = new TextView(this);
            textView.setPadding(10,0,10,0);
            textView.setText(historyKeywords.get(i));
            textView.setTextColor(getResources().getColor(R.color.search_textview_text));
            textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.flow_textview_bg));
            final int index=i;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchView.setEtInputText(historyKeywords.get(index));
                    page = 1;
                    search(historyKeywords.get(index), true);
                }
            });
            historyFlowLayout.addView(textView, layoutParams);
        }
        deleteHistoryView.setVisibility(View.VISIBLE);
    }

    /**
     * Typing alone does nothing; a query is only sent through onSearch.
     */
    @Override
    public void onTextChange(String s) {
    }

    @Override
    public void onSearch(String keyword) {
        page = 1;
        search(keyword, true);
    }

    @Override
    public void onClear() {
        // Clearing the input goes back from the result list to the hot and history keyword area.
        recyclerView.setVisibility(View.GONE);
        keywordScrollView.setVisibility(View.VISIBLE);
    }

    /**
     * showLoading is true for fresh searches (page already reset to 1) and false for load-more; it
     * selects both the dialog and whether results replace or append.
     */
    private void search(String keyword, final boolean showLoading) {
        // An empty or null keyword only shows a toast: no request is sent, no history is written
        // and the stored keyword stays unchanged.
        if (TextUtils.isEmpty(keyword)) {
            Toast.makeText(this, "搜索关键词不能为空", Toast.LENGTH_SHORT).show();
        } else {
            if (showLoading) {
                DialogUtils.showMessageDialog(this, "查询中，请稍后...");
            }
            List<String> list=new ArrayList<>();
            list.add(keyword);
            // The keyword is written to the history file before the request, so it is recorded
            // even if the search then fails.
            FileUtil.writeListToFile(list,historyDir,HISTORY_FILE);
            historyFlowLayout.setVisibility(View.VISIBLE);
            // Existing tags are removed first because showHistoryTags only adds views, and the
            // history is re-read from the file so the new keyword appears.
            historyFlowLayout.removeAllViews();//清除已有标签，重新加载数据
            loadHistory();
            showHistoryTags();
            // Stored before posting so a later load-more sends the same keyword.
            this.keyword = keyword;
            JSONObject params = new JSONObject();
            try {
                params.put("page", page);
                params.put("keywords", keyword);
                params.put("client", 0);
                // The site id comes from the saved "city" setting, with "027" used when none is
                // saved.
                params.put("siteId", SharedPrefs.getConfigString(this, "city", "027"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestParams request = new RequestParams("https://th7.examplesite.example/index.php/Port_v2/Recommend/searchQQgroup");
            request.addBodyParameter("params", params.toString());
            HttpRequestManager.post(request, new RequestCallback() {
                @Override
                public void onSuccess(String result) {
                    // The dismiss call runs even when no dialog was shown, as in load-more
                    // requests.
                    DialogUtils.dismissMessageDialog(SearchQQGroupActivity.this);
                    ResponseInfo searchResultInfo = JsonUtil.parseResponseList(result, QQGroupListInfo.class);
                    if (showLoading) {
                        // A fresh search with status 1 replaces the whole list and switches the
                        // screen from the keyword area to the results.
                        if (searchResultInfo.getStatus() == 1) {
                            groups.clear();
                            groups.addAll((Collection) searchResultInfo.getSuccess_response());
                            adapter.notifyDataSetChanged();
                            recyclerView.setVisibility(View.VISIBLE);
                            keywordScrollView.setVisibility(View.GONE);
                            adapter.loadMoreComplete();
                        } else {
                            // Error code 26 ends the adapter's load-more (loadMoreEnd) instead of failing it (loadMoreFail). On
                            // load-more, code 26 shows no toast.
                            if (26 == searchResultInfo.getError_response().getCode()) {
                                adapter.loadMoreEnd();
                            } else {
                                adapter.loadMoreFail();
                            }
                            Toast.makeText(SearchQQGroupActivity.this, searchResultInfo.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (searchResultInfo.getStatus() == 1) {
                            // A successful load-more appends the new page to the existing groups.
                            groups.addAll((Collection) searchResultInfo.getSuccess_response());
                            adapter.notifyDataSetChanged();
                            adapter.loadMoreComplete();
                        } else {
                            if (26 == searchResultInfo.getError_response().getCode()) {
                                adapter.loadMoreEnd();
                            } else {
                                adapter.loadMoreFail();
                                Toast.makeText(SearchQQGroupActivity.this, searchResultInfo.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                            }
                            // Any non-success load-more response rolls page back, so the next
                            // load-more asks for the same page again.
                            page--;
                        }
                    }
                }

                @Override
                public void onError(String ex) {
                    DialogUtils.dismissMessageDialog(SearchQQGroupActivity.this);
                    // Only load-more rolls page back on a network error; a fresh search keeps page
                    // at 1.
                    if (!showLoading) {
                        page--;
                    }
                    Toast.makeText(SearchQQGroupActivity.this, "搜索查询失败，请检查您的网络链接", Toast.LENGTH_SHORT).show();
                    adapter.loadMoreFail();
                }

                @Override
                public void onFinished() {
                }
            });
        }
    }

    //加载热门搜索
    private void loadHotKeywords() {
        JSONObject params = new JSONObject();
        try {
            // Maps the category to the request type: 0 to 4 become 3 to 7, 10 to 12 pass through
            // unchanged, anything else (including the -1 default) becomes 1. For example, classify
            // 2 sends type 5.
            switch (classifyType){
                case 0:
                    params.put("type",3);
                    break;
                case 1:
                    params.put("type",4);
                    break;
                case 2:
                    params.put("type",5);
                    break;
                case 3:
                    params.put("type",6);
                    break;
                case 4:
                    params.put("type",7);
                    break;
                case 10:
                    params.put("type",10);
                    break;
                case 11:
                    params.put("type",11);
                    break;
                case 12:
                    params.put("type",12);
                    break;
                default:
                    params.put("type",1);
            }
            params.put("siteId", SharedPrefs.getConfigString(this, "city", "027"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams request = new RequestParams("https://peiyou.examplesite.example/api/app/search/keywords");
        request.addBodyParameter("params", params.toString());
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    // Expects a "status" field; on 1, "success_response" is an array of objects
                    // whose "keyword" strings become the hot tags in order. Any missing field ends
                    // up in the JSONException catch and shows nothing.
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("status") == 1) {
                        JSONArray jsonArray = jsonObject.getJSONArray("success_response");
                        String[] keywords = new String[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            keywords[i] = jsonArray.getJSONObject(i).getString("keyword");
                        }
                        showHotKeywords(keywords);
                    } else {
                        Toast.makeText(SearchQQGroupActivity.this, jsonObject.getJSONObject("error_response").getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String ex) {
                Toast.makeText(SearchQQGroupActivity.this, "热门搜索加载失败，请检查您的网络链接", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {
            }
        });
    }

    //        =================初始化历史搜索===================
    private void initHistory(){
        // From API 23 the storage permission is requested at runtime, and the history setup runs
        // inside the callback's onStart; below 23 it runs directly.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            this.requestRuntimePermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new StringArrayCallback() {
                @Override
                public void onStart() {
                    FileUtil.createDir(historyDir);
                    loadHistory();
                    showHistoryTags();
                }
                @Override
                public void onResult(String[] strings) {
                    Toast.makeText(SearchQQGroupActivity.this, "获取搜索历史失败，未能获取读取SD卡权限", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            FileUtil.createDir(historyDir);
            loadHistory();
            showHistoryTags();
        }
    }

    //加载历史搜索文件中的内容
    private void loadHistory(){
        // Entries in the file are separated by the full-width semicolon; duplicates are removed
        // before the list is stored.
        List<String> list=new ArrayList<>();
        historyContent = FileUtil.readFileText(historyDir,HISTORY_FILE);
        //历史文件内容不为空时，按分隔符拆分后加入列表
        if (historyContent != null&& !historyContent.equals("")) {
            String[] result=historyContent.split("；");
            if(result.length>0){
                for (int i=0;i<result.length;i++) {
                    list.add(result[i]);
                }
            }
            //去重
            historyKeywords = FileUtil.removeDuplicates(list);
        }
    }

    //监听器
    @Override
    public void onClick(View v) {
        // One handler serves the clear-history icon and both buttons of the dialog it opens; the
        // confirm and cancel cases rely on dialog having been set by showClearHistoryDialog.
        switch (v.getId()) {
            case R.id.delete_history:
                showClearHistoryDialog();
                break;
            case R.id.dialog_button_confirm:
                // Confirming deletes the history file and hides the tag area; the in-memory
                // historyKeywords list is not cleared here.
                FileUtil.deleteFile(historyDir,HISTORY_FILE);
                historyFlowLayout.setVisibility(View.GONE);
                dialog.dismiss();
                break;
            case R.id.dialog_button_cancel:
                dialog.dismiss();
                break;
        }
    }
}
