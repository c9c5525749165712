/*
 * Lists the accounts returned for the stored uid, lets the user pick one and then logs in as that
 * entry. onCreate reads the stored config, binds the list to majiaList and then posts the uid to
 * fetch the entries. Both the tap handler and the server's own select flags set selectedIndex,
 * which switchMajia reads when confirm is pressed. On a login reply with status 1, the reply's
 * uid, username and token replace the stored ones, a login broadcast is sent and the screen
 * closes.
 */
package com.melsalio.jiazhan100;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.braleno.garvovia.adapter.MajiaSwitchAdapter;
import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.crypto.RsaUtils;
import com.braleno.garvovia.entity.MajiaInfoBean;
import com.braleno.garvovia.entity.NewPhoneRegisterLoginInfo;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_switch_majia)
public class SwitchMajiaActivity extends BaseActivity {
    @ViewInject(R.id.recycle_view_majia)
    private RecyclerView recyclerView;

    /**
     * majiaList is the one list shared by the adapter, the tap handler, the load callback and
     * switchMajia; it is cleared and refilled in place so the adapter keeps the same reference.
     * selectedIndex stays -1 until an entry is chosen, and switchMajia does nothing while it is
     * negative.
     */
    private MajiaSwitchAdapter adapter;
    private List<MajiaInfoBean> majiaList;
    private int selectedIndex = -1;

    /**
     * These four values are read once from config in loadPreferences and are not refreshed while
     * the screen is open.
     */
    private String uid;
    private String token;
    private String siteId;
    private String gradeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        majiaList = new ArrayList<>();
        // The order matters: uid must be loaded before loadMajiaList sends it, and the adapter
        // must exist before the load callback calls notifyDataSetChanged.
        loadPreferences();
        setupRecyclerView();
        loadMajiaList();
    }

    private void loadPreferences() {
        gradeId = SharedPrefs.getConfigString(SwitchMajiaActivity.this, "focus_grade", "");
        // siteId falls back to "027" when no city is stored.
        siteId = SharedPrefs.getConfigString(SwitchMajiaActivity.this, "city", "027");
        uid = SharedPrefs.getConfigString(SwitchMajiaActivity.this, "new_uid", "");
        token = SharedPrefs.getConfigString(SwitchMajiaActivity.this, "new_token", "");
    }

    private void setupRecyclerView() {
        // The adapter wraps the same list object that the load callback refills, so a notify is
        // enough to show new data.
        adapter = new MajiaSwitchAdapter(majiaList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter quickAdapter, View view, int position) {
                // The loop leaves exactly one entry selected. For example, tapping position 2 in a
                // four-item list sets item 2 true and items 0, 1 and 3 false, and selectedIndex
                // becomes 2.
                for (int i = 0; i < majiaList.size(); i ++) {
                    if (i == position) {
                        majiaList.get(position).setSelect(true);
                        selectedIndex = position;
                    } else {
                        majiaList.get(i).setSelect(false);
                    }
                }
                quickAdapter.notifyDataSetChanged();
            }
        });
    }

    private void loadMajiaList() {
        JSONObject params = new JSONObject();
        try {
            params.put("uid", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams request = new RequestParams("https://app.example/api/app/user/account/majia");
        // The request body is a single form field "params" whose value is the JSON text {"uid":
        // ...}.
        request.addBodyParameter("params", params.toString());
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                ResponseInfo<List<MajiaInfoBean>> responseInfo = JsonUtil.parseResponseList(result, MajiaInfoBean.class);
                // A status of 1 means success; any other status shows the server's error message
                // instead.
                if (responseInfo.getStatus() == 1) {
                    List<MajiaInfoBean> temp_list = (List<MajiaInfoBean>)responseInfo.getSuccess_response();
                    majiaList.clear();
                    majiaList.addAll(temp_list);
                    // The first entry the server marks as selected becomes selectedIndex. If no
                    // entry is marked, selectedIndex keeps its earlier value, which starts at -1.
                    for (int j = 0; j < majiaList.size(); j ++) {
                        if (majiaList.get(j).isSelect()) {
                            selectedIndex = j;
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(SwitchMajiaActivity.this, responseInfo.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String ex) {
                Toast.makeText(SwitchMajiaActivity.this, "", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * One handler, bound through the Event annotation, serves both the back button and the confirm
     * button.
     */
    @Event(value = {R.id.back, R.id.btn_confirm})
    private void click(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_confirm:
                switchMajia();
                break;
        }
    }

    private void switchMajia() {
        if (selectedIndex < 0)
            return;
        // 加密
        JSONObject params = new JSONObject();
        String resultInfo = "";
        try {
            params.put("siteId", siteId);
            params.put("gradeId", gradeId);
            // The username and password come from the list entry at selectedIndex, so a tap or
            // server flag must have set it first.
            params.put("username", majiaList.get(selectedIndex).getUsername());
            params.put("password", majiaList.get(selectedIndex).getPassword());
            // The JSON text is passed through RsaUtils.encrypt, and its output becomes the request
            // body instead of plain JSON.
            resultInfo = RsaUtils.encrypt(params.toString(), "");
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while building or encrypting the params ends in a RuntimeException, so
            // no login request is sent.
            throw new RuntimeException();
        }

        RequestParams request = new RequestParams("https://app.example/api/app/user/login");
        request.addBodyParameter("params", resultInfo);
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                // 解密
                try {
                    // The reply is run through RsaUtils.decrypt before it is parsed; if any step
                    // throws, the catch below only prints it and the screen stays open.
                    String desInfo = RsaUtils.decrypt(result, "");
                    ResponseInfo<NewPhoneRegisterLoginInfo> responseInfo = JsonUtil.parseResponse(desInfo, NewPhoneRegisterLoginInfo.class);
                    if (responseInfo.getStatus() == 1) {
                        NewPhoneRegisterLoginInfo info = (NewPhoneRegisterLoginInfo) responseInfo.getSuccess_response();
                        // These writes use the same keys that loadPreferences and other screens
                        // read, so the chosen account becomes the current one.
                        SharedPrefs.putConfigString(SwitchMajiaActivity.this, "new_uid", info.getUid());
                        SharedPrefs.putConfigString(SwitchMajiaActivity.this, "UserName", info.getUsername());
                        SharedPrefs.putConfigString(SwitchMajiaActivity.this, "new_token", info.getToken());
                        // The broadcast lets any receiver registered for this action react to the
                        // account change before the screen closes.
                        Intent intent = new Intent("com.jiazhan100.action.LOGIN");
                        sendBroadcast(intent);
                        finish();
                    } else {
                        Toast.makeText(SwitchMajiaActivity.this, responseInfo.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String ex) {
                Toast.makeText(SwitchMajiaActivity.this, ex, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }
}
