/*
 * Shows the daily task list with a header that displays the user's water count and a button to
 * collect the day's water. Each onResume sends the uid to the task endpoint. A successful reply
 * replaces taskList, waterNum and collectState, then posts a message to the main-thread handler.
 * The handler either builds the header and RecyclerView or refreshes the existing adapter, and it
 * collects water automatically when collectState is "1". Collecting sends uid and token; on
 * success it marks the state "2" and repaints the header. Both back paths return the last water
 * count to the caller as a RESULT_OK extra.
 */
package com.melsalio.jiazhan100;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.braleno.garvovia.adapter.TaskAdapter;
import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.entity.AllTaskInfo;
import com.braleno.garvovia.entity.TaskInfo;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.SharedPrefs;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

@ContentView(R.layout.activity_day_task)
public class DayTaskActivity extends BaseActivity {

    /**
     * These are the message codes the handler switches on: the first builds the views from fresh
     * data, the second reuses them, and the third only repaints the header's count and button.
     */
    private static final int MSG_LOAD_TASKS = 1;
    private static final int MSG_TASKS_REFRESHED = 2;
    private static final int MSG_UPDATE_WATER_BUTTON = 3;

    @ViewInject(R.id.recycle_view_task)
    private RecyclerView recyclerView;

    private ArrayList<TaskInfo> taskList = new ArrayList<>();
    private String waterNum;
    /**
     * The switches below also handle "0", which shows the disabled label; any value other than
     * "0", "1" or "2" leaves the button as it was.
     */
    private String collectState; // 1.可以领 2.已领取
    /**
     * Read once in onCreate from stored config; it is an empty string when nothing is stored.
     */
    private String uid;
    private String token;
    private Gson gson;
    private View headerView;
    private TextView waterCountView;
    private TextView getWaterButton;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_TASKS:
                    initHeader();
                    initRecyclerView();
                    // When the fresh data says water can be collected, the collect request is sent
                    // without waiting for a tap.
                    if ("1".equals(collectState)) {
                        collectWater();
                    }
                    break;
                // If no earlier MSG_LOAD_TASKS created taskAdapter and getWaterButton, refreshTasks
                // creates them.
                case MSG_TASKS_REFRESHED:
                    refreshTasks();
                    if ("1".equals(collectState)) {
                        collectWater();
                    }
                    break;
                // Only collectWater's success path sends this, after setting collectState to "2",
                // so in practice it repaints the already-collected label.
                case MSG_UPDATE_WATER_BUTTON:
                    waterCountView.setText(waterNum);
                    switch (collectState) {
                        case "0":
                            getWaterButton.setText(getResources().getString(R.string.get_water_disable));
                            getWaterButton.setBackgroundResource(R.drawable.corner_bg_water_disable);
                            break;
                        case "1":
                            getWaterButton.setText(getResources().getString(R.string.get_water_enable));
                            getWaterButton.setBackgroundResource(R.drawable.corner_bg_water_enable);
                            break;
                        case "2":
                            getWaterButton.setText(getResources().getString(R.string.already_get_water));
                            getWaterButton.setBackgroundResource(R.drawable.corner_bg_water_disable);
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * Null until the first MSG_LOAD_TASKS or MSG_TASKS_REFRESHED builds the list; refreshTasks
     * uses that null to decide whether to build or update.
     */
    private TaskAdapter taskAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uid = SharedPrefs.getConfigString(this, "new_uid", "");
        token = SharedPrefs.getConfigString(this, "new_token", "");
        gson = new Gson();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A non-empty list means an earlier load already built the views, so the refresh path is
        // taken. If a previous reply held an empty list, the build path runs again and recreates
        // the header and adapter.
        if (taskList.size()!=0){
            loadTasks(true);
        }else {
            loadTasks(false);
        }

    }

    private void initHeader() {
        // Inflated without a parent, so the layout params are set by hand to match the parent's
        // width and wrap the content's height.
        headerView = LayoutInflater.from(this).inflate(R.layout.header_task_recycle_view, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        headerView.setLayoutParams(layoutParams);

        waterCountView = (TextView) headerView.findViewById(R.id.water_count);
        getWaterButton = (TextView) headerView.findViewById(R.id.btn_get_water);
        waterCountView.setText(waterNum);
        // For example, collectState "1" shows the enable text on the enabled background, and that
        // is the only label that makes the click listener below send a collect request.
        switch (collectState) {
            case "0":
                getWaterButton.setText(getResources().getString(R.string.get_water_disable));
                getWaterButton.setBackgroundResource(R.drawable.corner_bg_water_disable);
                break;
            case "1":
                getWaterButton.setText(getResources().getString(R.string.get_water_enable));
                getWaterButton.setBackgroundResource(R.drawable.corner_bg_water_enable);
                break;
            case "2":
                getWaterButton.setText(getResources().getString(R.string.already_get_water));
                getWaterButton.setBackgroundResource(R.drawable.corner_bg_water_disable);
                break;
        }

        getWaterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label gates the tap, not collectState: a click sends the request only while
                // the button shows the enable text, so a disabled or already-collected button
                // ignores taps.
                if (getWaterButton.getText().toString().equals(getResources().getString(R.string.get_water_enable))) {
                    collectWater();
                }
            }
        });
    }

    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        taskAdapter = new TaskAdapter(taskList, this , headerView);
        recyclerView.setAdapter(taskAdapter);
    }

    private void refreshTasks() {
        // On the first run there is no adapter, so the header and list are built from the new data
        // and the method stops, because the lines below would dereference null.
        if (taskAdapter == null) {
            initHeader();
            initRecyclerView();
            return;
        }
        // Replaces the adapter's list with the new response list, then redraws it in full.
        taskAdapter.tasks = taskList;
        taskAdapter.notifyDataSetChanged();
        switch (collectState) {
            case "0":
                getWaterButton.setText(getResources().getString(R.string.get_water_disable));
                getWaterButton.setBackgroundResource(R.drawable.corner_bg_water_disable);
                break;
            case "1":
                getWaterButton.setText(getResources().getString(R.string.get_water_enable));
                getWaterButton.setBackgroundResource(R.drawable.corner_bg_water_enable);
                break;
            case "2":
                getWaterButton.setText(getResources().getString(R.string.already_get_water));
                getWaterButton.setBackgroundResource(R.drawable.corner_bg_water_disable);
                break;
        }
    }

    /**
     * refresh only chooses the handler message: false builds the views, true updates the existing
     * ones.
     */
    private void loadTasks(final boolean refresh) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams httpRequest = new RequestParams("https://api.example/index.php/Port_v2/Currency/getEveryTask");
        // The server reads a single form field, "params", which holds the JSON object; here that
        // object contains only the uid.
        httpRequest.addBodyParameter("params", jsonObject.toString());
        HttpRequestManager.send(httpRequest, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                AllTaskInfo allTaskInfo = gson.fromJson(result, AllTaskInfo.class);
                // Status 1 means success. Any other status shows the server's error message and
                // leaves the current data and views untouched.
                if (allTaskInfo.getStatus() == 1) {
                    taskList = allTaskInfo.getSuccess_response().getTask_list();
                    waterNum = allTaskInfo.getSuccess_response().getWater_num();
                    collectState = allTaskInfo.getSuccess_response().getIsget();
                    Message message = handler.obtainMessage();
                    if (!refresh) {
                        message.what = MSG_LOAD_TASKS;
                    } else {
                        message.what = MSG_TASKS_REFRESHED;
                    }
                    handler.sendMessage(message);
                } else {
                    Toast.makeText(DayTaskActivity.this, allTaskInfo.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String ex) {
                // A network failure only shows a toast, and the earlier data stays on screen.
                Toast.makeText(DayTaskActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void collectWater() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", uid);
            // Unlike the task query, the collect request sends the token along with the uid.
            jsonObject.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams httpRequest = new RequestParams("https://api.example/index.php/Port_v2/Currency/getSpringWater");
        httpRequest.addBodyParameter("params", jsonObject.toString());
        HttpRequestManager.send(httpRequest, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("status") == 1) {
                        Toast.makeText(DayTaskActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        waterNum = jsonObject.getJSONObject("success_response").getString("water_num");
                        // The state is set locally to "2" instead of being read from the reply, so
                        // the button switches to the already-collected label.
                        collectState = "2";
                        handler.sendEmptyMessage(MSG_UPDATE_WATER_BUTTON);
                    } else {
                        String msg = jsonObject.getJSONObject("error_response").getString("msg");
                        Toast.makeText(DayTaskActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String ex) {
                Toast.makeText(DayTaskActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning child screen, whatever its result, triggers a refresh-path reload of the
        // tasks.
        loadTasks(true);
    }

    @Event(value = R.id.back)
    private void backClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                Intent intent = new Intent();
                // The caller receives the latest water count, which is null if no load has
                // succeeded yet.
                intent.putExtra("waterCount", waterNum);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles the back key like the back button: it returns RESULT_OK with the water count and
        // finishes; other keys go straight to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("waterCount", waterNum);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
