/*
 * Shows one grade's schools as a horizontal row of category tabs above a vertical school list. The
 * grade comes from the fragment arguments, and the user id and city code come from shared
 * preferences. Once the views are built, the category request runs. When it succeeds, the first
 * tab is selected and its schools are fetched; tapping another tab reselects and refetches.
 * Tapping a school opens one of three detail screens chosen by its edition, and any return from
 * that screen reloads the list. Tapping a child view in a row follows or unfollows the school, or
 * starts login when no user id is stored.
 */
package com.braleno.garvovia.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.melsalio.jiazhan100.NewSchoolInfoActivity;
import com.melsalio.jiazhan100.R;
import com.melsalio.jiazhan100.SchoolActivity;
import com.melsalio.jiazhan100.SecondEditionSchoolActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braleno.garvovia.adapter.SchoolClassifyAdapter;
import com.braleno.garvovia.adapter.SchoolListAdapter;
import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.base.ui.BaseFragment;
import com.braleno.garvovia.base.ui.Navigator;
import com.braleno.garvovia.entity.School;
import com.braleno.garvovia.entity.SchoolGradeClassifyInfo;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.SharedPrefs;
import com.braleno.garvovia.view.DividerItemDecoration;
import org.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.BaseQuickAdapter;

public class SchoolListFragment extends BaseFragment {
    /**
     * Request code for a school detail screen; onActivityResult reloads the list for it whatever
     * the resultCode is, so backing out of the screen also triggers a reload.
     */
    public static final int REQUEST_REFRESH = 1;
    /**
     * Request code for login; its result only rereads uid, and the school list is not reloaded.
     */
    private static final int REQUEST_REFRESH_UID = 2;
    private static final String ARG_KEY = "param1";

    /**
     * Id of the selected category tab, sent as "category" by loadSchools; it stays 0 until
     * setupGradeTabs sets it to the first tab, and each tap on a tab then replaces it.
     */
    private int categoryId;
    private int grade;
    private String cityCode;
    private String uid;
    /**
     * Shared with the tab adapter, so the select flags set on these items are what the adapter
     * draws.
     */
    private List<SchoolGradeClassifyInfo.GradeClassifyInfo> gradeList;
    /**
     * Owned here and handed to the adapter once; loadSchools clears and refills it in place, so
     * the adapter sees new rows without being replaced.
     */
    private List<School> schools;
    private RecyclerView classifyRecycler;
    private RecyclerView schoolRecycler;
    private SchoolClassifyAdapter gradeAdapter;
    private SchoolListAdapter schoolAdapter;
    private Gson gson;
    /**
     * Empty view for the school adapter, shown while schools is empty; its tv_tip text starts as
     * the loading tip and is switched to the failure tip on errors.
     */
    private View noDataView;
    /**
     * Set in onAttach and cleared in onDetach; callbacks that check it for null skip their UI work
     * once the fragment is detached.
     */
    private Activity activity;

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

    /**
     * Stores the grade under ARG_KEY so that onCreate can read it back after recreation; without
     * arguments, grade stays 0.
     */
    public static SchoolListFragment newInstance(int grade) {
        SchoolListFragment fragment = new SchoolListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_KEY, grade);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            grade = getArguments().getInt(ARG_KEY);
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setContentView(R.layout.fragment_school_list);
        initData();
        initViews();
    }

    private void initData() {
        gson = new Gson();
        // uid is an empty string when no user is stored, and the follow click tests for that; the
        // city falls back to "027" when none is saved.
        uid = SharedPrefs.getConfigString(activity, "new_uid", "");
        cityCode = SharedPrefs.getConfigString(getActivity(), "city", "027");
    }

    private void initViews() {
        classifyRecycler = (RecyclerView) findViewById(R.id.school_classify_recycler_view);
        schoolRecycler = (RecyclerView) findViewById(R.id.school_list_recycler_view);
        // The adapter must exist before setupSchoolList, which attaches the empty view and
        // listeners to it; loadGradeCategories runs last because its callback uses both recyclers
        // and the adapter.
        schools = new ArrayList<>();
        schoolAdapter = new SchoolListAdapter(schools, activity);
        schoolRecycler.setAdapter(schoolAdapter);
        setupSchoolList();
        loadGradeCategories();
    }

    private void loadGradeCategories() {
        // Parameters travel as one JSON object in a single "params" form field; a JSONException is
        // only printed, and the request is still sent with the keys already put.
        JSONObject params = new JSONObject();
        try {
            params.put("siteId", cityCode);
            params.put("grade", grade);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestParams request = new RequestParams("https://api.example/index.php/Port_v2/School/getGradeCategoryList");
        request.addBodyParameter("params", params.toString());
        HttpRequestManager.execute(request, new RequestCallback() {
            @Override
            public void onSuccess(String responseStr) {
                SchoolGradeClassifyInfo info = gson.fromJson(responseStr, SchoolGradeClassifyInfo.class);
                // Status 1 is success; a null or empty category list returns early, so the loading
                // tip stays visible and no school request is made.
                if (info.getStatus() == 1) {
                    gradeList = info.getSuccess_response();
                    if (gradeList == null || gradeList.size() == 0) {
                        return;
                    }

                    setupGradeTabs();
                } else {
                    if (activity == null) {
                        return;
                    }
                    // This branch inflates a fresh empty view with the failure tip and gives it to
                    // the adapter; the noDataView field keeps its own text.
                    View noDataView = LayoutInflater.from(activity).inflate(R.layout.item_no_data_view, null);
                    TextView tvTip = noDataView.findViewById(R.id.tv_tip);
                    tvTip.setText("加载失败，请稍后再试");
                    schoolAdapter.setEmptyView(noDataView);
                    Toast.makeText(activity, info.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String error) {
                // Uses the noDataView field built in setupSchoolList and switches its tip to the
                // failure text.
                TextView tvTip = noDataView.findViewById(R.id.tv_tip);
                tvTip.setText("加载失败，请稍后再试");
                if (schoolAdapter != null) {
                    schoolAdapter.setEmptyView(noDataView);
                }
                Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * The caller has already returned on a null or empty gradeList, so index 0 exists here; the
     * first tab is marked selected and its schools are requested at the end.
     */
    private void setupGradeTabs() {
        gradeList.get(0).setSelect(true);
        categoryId = gradeList.get(0).getId();
        gradeAdapter = new SchoolClassifyAdapter(gradeList);
        classifyRecycler.setAdapter(gradeAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        classifyRecycler.setLayoutManager(layoutManager);
        classifyRecycler.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Leaves exactly one item selected: with 4 tabs, tapping position 2 sets items 0,
                // 1 and 3 to false and item 2 to true, and then the whole tab row is redrawn.
                for (int i = 0; i < gradeList.size(); i++) {
                    if (position == i) {
                        gradeList.get(i).setSelect(true);
                    } else {
                        gradeList.get(i).setSelect(false);
                    }
                }

                gradeAdapter.notifyDataSetChanged();

                // The field is updated before loadSchools because that method reads the category
                // from it.
                categoryId = gradeList.get(position).getId();
                loadSchools();
            }
        });
        loadSchools();
    }

    /**
     * Installs the empty view with the loading tip before any request, so the list shows it until
     * schools arrive.
     */
    private void setupSchoolList() {
        // no data view
        noDataView = LayoutInflater.from(activity).inflate(R.layout.item_no_data_view, null);
        TextView tvTip = noDataView.findViewById(R.id.tv_tip);
        tvTip.setText("加载中...");
        schoolAdapter.setEmptyView(noDataView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        schoolRecycler.setLayoutManager(layoutManager);
        schoolRecycler.addItemDecoration(new DividerItemDecoration(getActivity(),
                0, 1, getActivity().getResources().getColor(R.color.campaign_light_gray)));
        // 关注
        schoolAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                // Every child click in a row goes here; with no uid, login is started with
                // REQUEST_REFRESH_UID, and uid is reread only when that code reaches
                // onActivityResult.
                if (TextUtils.isEmpty(uid)) {
                    // 无用户登录，去登录
                    Navigator.startLoginForResult(activity, REQUEST_REFRESH_UID);
                } else {
                    // 关注/取消关注
                    toggleFollow(position);
                }
            }
        });
        // 跳转
        schoolRecycler.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent;
                // Edition 0 opens NewSchoolInfoActivity and 1 opens SchoolActivity; any other
                // value, such as 2 or -1, opens SecondEditionSchoolActivity. All three receive the
                // schoolId extra.
                if (schools.get(position).getEdition() == 0) {
                    intent = new Intent(activity, NewSchoolInfoActivity.class);
                    intent.putExtra("schoolId", schools.get(position).getSchoolId());
                } else if (schools.get(position).getEdition() == 1) {
                    intent = new Intent(activity, SchoolActivity.class);
                    intent.putExtra("schoolId", schools.get(position).getSchoolId());
                } else {
                    intent = new Intent(activity, SecondEditionSchoolActivity.class);
                    intent.putExtra("schoolId", schools.get(position).getSchoolId());
                }
                // Started from the fragment, so the REQUEST_REFRESH result comes back to this
                // fragment's onActivityResult.
                startActivityForResult(intent, REQUEST_REFRESH);
            }
        });
    }

    /**
     * 获取学校列表
     */
    private void loadSchools() {
        // Sends the stored uid (empty when logged out) along with the grade, the selected category
        // and the city.
        JSONObject params = new JSONObject();
        try {
            params.put("uid", uid);
            params.put("grade", grade);
            params.put("category", categoryId);
            params.put("siteId", cityCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogUtil.d("params=" + params.toString());
        RequestParams request = new RequestParams("https://api.example/index.php/Port_v2/School/getSchoolListByCategory");
        request.addBodyParameter("params", params.toString());
        HttpRequestManager.execute(request, new RequestCallback() {
            @Override
            public void onSuccess(String responseStr) {
                ResponseInfo<List<School>> info = gson.fromJson(responseStr, new TypeToken<ResponseInfo<List<School>>>() {
                }.getType());
                if (info.getStatus() == 1) {
                    // Replaces rather than appends: each response is the full list for the current
                    // category, so switching tabs does not mix schools.
                    schools.clear();
                    schools.addAll(info.getSuccess_response());
                    schoolAdapter.notifyDataSetChanged();
                    schoolAdapter.loadMoreComplete();
                } else {
                    // A non-success status puts the failure tip on the shared empty view; the
                    // toast is shown only while still attached.
                    TextView tvTip = noDataView.findViewById(R.id.tv_tip);
                    tvTip.setText("加载失败，请稍后再试");
                    schoolAdapter.setEmptyView(noDataView);
                    if (activity != null) {
                        Toast.makeText(activity, info.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                    }
                    schoolAdapter.loadMoreFail();
                }
            }

            @Override
            public void onError(String error) {
                // The null checks skip the empty-view and load-more updates when the view or the
                // adapter is not there.
                if (noDataView != null) {
                    TextView tvTip = noDataView.findViewById(R.id.tv_tip);
                    tvTip.setText("加载失败，请稍后再试");
                    schoolAdapter.setEmptyView(noDataView);
                }
                if (schoolAdapter != null) {
                    schoolAdapter.loadMoreFail();
                }
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 关注/取消关注学校
     */
    private void toggleFollow(final int position) {
        // Sends uid and the schoolId at the clicked position; the local follow state changes only
        // after the server reports success.
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("uid", uid);
            jsonData.put("schoolId", schools.get(position).getSchoolId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestParams request = new RequestParams("https://api.example/index.php/Port_v2/School/followSchool");
        request.addBodyParameter("params", jsonData.toString());
        HttpRequestManager.execute(request, new RequestCallback() {
            @Override
            public void onSuccess(String responseStr) {
                ResponseInfo<String> info = JsonUtil.parseResponse(responseStr, String.class);
                // On status 1 the message is shown and follow_status flips 1 to 0 or 0 to 1; any
                // other stored value is left as it is. The position captured at click time is
                // reused to find the school.
                if (info.getStatus() == 1) {
                    Toast.makeText(activity, info.getMsg(), Toast.LENGTH_SHORT).show();
                    if (schools.get(position).getFollow_status() == 1) {
                        schools.get(position).setFollow_status(0);
                    } else if (schools.get(position).getFollow_status() == 0) {
                        schools.get(position).setFollow_status(1);
                    }
                    schoolAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String error) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_REFRESH:
                loadSchools();
                break;
            case REQUEST_REFRESH_UID:
                uid = SharedPrefs.getConfigString(activity, "new_uid", "");
                break;
        }
    }

}
