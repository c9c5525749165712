/*
 * Lets the user pick one school grade from a server-supplied list, then stores it and either
 * returns it to the caller or moves on to the main screen. onCreate reads the saved user id, city
 * code and the changeGrade flag, builds the list and fetches the grades. The row click handler
 * sets selectedPosition, which the confirm button, bindGrade and saveAndExit all read. When
 * changeGrade is set, the saved focus grade is preselected once the list has loaded. Signed-in
 * users have the choice sent to the server before it is saved, while others go straight to saving.
 */
package com.melsalio.jiazhan100;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseViewHolder;
import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.base.ui.Navigator;
import com.braleno.garvovia.entity.GradeClassify;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_choose_focus_grade)
public class ChooseFocusGradeActivity extends BaseActivity {

    @ViewInject(R.id.recycler_view)
    private RecyclerView recyclerView;

    private GradeAdapter adapter;
    private List<GradeClassify.GradeContent> gradeList;
    private String uid;
    private String cityCode;
    /**
     * Index into gradeList of the chosen row. The value -1 means nothing is chosen yet, and the
     * confirm button checks for it before any gradeList lookup.
     */
    private int selectedPosition = -1;
    /**
     * True when the screen is opened to change an existing grade. It decides whether the saved
     * grade is preselected, and whether saveAndExit returns a result or opens MainActivity.
     */
    private boolean changeGrade;
    /**
     * Filled only when changeGrade is true, and compared against each grade's sid in
     * selectFocusGrade.
     */
    private String focusGradeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Navigator.setStatusBarColor2(this, getResources().getColor(R.color.white));
        // An empty uid means the user is not signed in, which makes the confirm button skip the
        // server bind.
        uid = SharedPrefs.getConfigString(this, "new_uid", "");
        cityCode = SharedPrefs.getConfigString(this, "city", "027");
        changeGrade = getIntent().getBooleanExtra("changeGrade", false);

        if (changeGrade) {
            focusGradeId = SharedPrefs.getConfigString(this, "focus_grade", "");
        }

        // The list and adapter must exist before loadGradeList, because its success callback
        // appends to gradeList and notifies the adapter.
        setupRecyclerView();
        loadGradeList();
    }

    private void setupRecyclerView() {
        gradeList = new ArrayList<>();
        // The adapter holds this same list instance, so later addAll calls on gradeList show up
        // after notifyDataSetChanged without giving the adapter new data.
        adapter = new GradeAdapter(gradeList);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(manager);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                setSelectedGrade(i);
            }
        });
    }

    /**
     * Restyles rows directly instead of through convert. The chosen row gets white text on a solid
     * blue background, and every other reachable row gets blue text on a bordered background. Only
     * rows for which the adapter finds a bound view are touched, and the instanceof test also
     * skips a null result.
     */
    private void setSelectedGrade(int position) {
        for (int i = 0; i < gradeList.size(); i++) {
            View convertView = adapter.getViewByPosition(recyclerView, i, R.id.tv_grade);
            if (convertView instanceof TextView) {
                if (i == position) {
                    ((TextView) convertView).setTextColor(getResources().getColor(R.color.white));
                    convertView.setBackgroundResource(R.drawable.new_corner_8_bg_blue_solid);
                } else {
                    ((TextView) convertView).setTextColor(getResources().getColor(R.color.blue_index));
                    convertView.setBackgroundResource(R.drawable.new_corner_8_bg_blue_border);
                }
            }
        }
        // Stored even when no row view was found, so confirming still uses this index.
        selectedPosition = position;
    }

    /**
     * app/user/gradeList
     */
    private void loadGradeList() {
        JSONObject params = new JSONObject();
        try {
            params.put("siteId", cityCode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestParams request = new RequestParams("https://service.example/api/app/user/gradeList");
        request.addBodyParameter("params", params.toString());
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                // The body is parsed as a list of GradeContent. On a status other than 1 the list
                // stays as it was, but the adapter is still notified.
                ResponseInfo responseList = JsonUtil.parseResponseList(result, GradeClassify.GradeContent.class);
                if (responseList.getStatus() == 1) {
                    gradeList.addAll((List<GradeClassify.GradeContent>) responseList.getSuccess_response());
                }
                adapter.notifyDataSetChanged();

                //默认选中
                if (changeGrade) {
                    // Preselection runs only after the data is in the adapter, because it looks up
                    // rows by index.
                    selectFocusGrade();
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(ChooseFocusGradeActivity.this, "链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void selectFocusGrade() {
        // The 100 ms delay gives the RecyclerView time to lay out the rows just bound, so
        // setSelectedGrade can find their views. Example: if focusGradeId equals the sid at index
        // 2, setSelectedGrade(2) runs and the loop stops. With no match, selectedPosition stays
        // -1.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < gradeList.size(); i++) {
                    GradeClassify.GradeContent gradeItem = gradeList.get(i);
                    if (gradeItem.getSid().equals(focusGradeId)) {
                        setSelectedGrade(i);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }, 100);
    }

    /**
     * app/user/bindGrade
     */
    private void bindGrade() {
        JSONObject params = new JSONObject();
        // Reached only with selectedPosition set, because the confirm handler checks for -1 first.
        String gradeId = gradeList.get(selectedPosition).getSid();
        String token = SharedPrefs.getConfigString(this, "new_token", "");

        try {
            params.put("uid", uid);
            params.put("gradeId", gradeId);
            params.put("siteId", cityCode);
            params.put("token", token);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestParams request = new RequestParams("https://service.example/api/app/user/bindGrade");
        request.addBodyParameter("params", params.toString());
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject resJson = new JSONObject(result);
                    // A status other than 1 shows the message from the error part of the response.
                    if (resJson.getInt("status") != 1) {
                        Toast.makeText(
                                ChooseFocusGradeActivity.this,
                                resJson.getJSONObject("error_response").getString("msg"),
                                Toast.LENGTH_SHORT
                        ).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(
                        ChooseFocusGradeActivity.this,
                        "链接失败",
                        Toast.LENGTH_SHORT
                ).show();
            }

            @Override
            public void onFinished() {
                // Saving and leaving are tied to onFinished, not to the status that onSuccess
                // checks.
                saveAndExit();
            }
        });
    }

    /**
     * Stores the chosen sid as the focus grade. In change mode it returns the grade's display name
     * to the caller with RESULT_OK. Otherwise it opens MainActivity, finishes the recorded
     * WelcomeActivity instance if there is one and clears that reference, then finishes itself.
     */
    private void saveAndExit() {
        String gradeId = gradeList.get(selectedPosition).getSid();

        SharedPrefs.putConfigString(this, "focus_grade", gradeId);

        if (changeGrade) {
            String changedGradeName = gradeList.get(selectedPosition).getGrade();
            Intent intent = new Intent();
            intent.putExtra("gradeName", changedGradeName);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            startActivity(new Intent(ChooseFocusGradeActivity.this, MainActivity.class));

            if (WelcomeActivity.instance != null) {
                WelcomeActivity.instance.finish();
                WelcomeActivity.instance = null;
            }

            finish();
        }
    }

    @Event(value = {R.id.back, R.id.btn_confirm})
    private void click(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_confirm:
                // -1 means no grade has been tapped or preselected.
                if (selectedPosition == -1) {
                    Toast.makeText(this, "请选择感兴趣的学段", Toast.LENGTH_SHORT).show();
                } else {
                    //未登录不绑定
                    if (TextUtils.isEmpty(uid)) {
                        saveAndExit();
                    } else {
                        bindGrade();
                    }
                }
                break;
        }
    }

    /**
     * Binds only the grade name text. Selection styling is applied separately by setSelectedGrade.
     */
    public class GradeAdapter extends BaseQuickAdapter<GradeClassify.GradeContent, BaseViewHolder> {

        public GradeAdapter(@Nullable List<GradeClassify.GradeContent> data) {
            super(R.layout.item_grade_choose, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, GradeClassify.GradeContent item) {
            helper.setText(R.id.tv_grade, item.getGrade());
        }
    }
}
