/*
 * Shows the user's balance movements in a list. The list is refilled from one POST made when the
 * activity is created. The details list is shared with the adapter, so the network callback
 * changes it in place and then notifies the adapter. Back, whether the on-screen button or the
 * hardware key, always goes through goBack, which also opens MainActivity when the activity was
 * started with the fromPush extra.
 */
package com.melsalio.jiazhan100;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.braleno.garvovia.adapter.AccountDetailAdapter;
import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.entity.AccountDetailInfo;
import com.braleno.garvovia.entity.AccountDetailInfos;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.SharedPrefs;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * The spring water account detail: every movement of the user's balance.
 */
@ContentView(R.layout.activity_account_detail)
public class AccountDetailActivity extends BaseActivity {

    @ViewInject(R.id.account_detail_list)
    private ListView detailList;

    /**
     * Same list instance the adapter was built with; it must be changed in place, never replaced,
     * for the adapter to see updates.
     */
    private List<AccountDetailInfo> details = new ArrayList<AccountDetailInfo>();
    private AccountDetailAdapter adapter;
    private boolean fromPush;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromPush = getIntent().getBooleanExtra("fromPush", false);
        adapter = new AccountDetailAdapter(this, details);
        detailList.setAdapter(adapter);
        loadDetails();
    }

    @Event(R.id.back)
    private void onBackClick(View v) {
        goBack();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a press counts, so holding the back key does not call goBack
        // again while the activity is finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void goBack() {
        if (fromPush) {
            // Started before finish so that backing out of a pushed screen lands on MainActivity.
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    private void loadDetails() {
        JSONObject params = new JSONObject();
        try {
            // A missing uid or token is sent as an empty string instead of failing here.
            params.put("uid", SharedPrefs.getConfigString(this, "new_uid", ""));
            params.put("token", SharedPrefs.getConfigString(this, "new_token", ""));
        } catch (JSONException e) {
            // A JSONException is only logged; the request is still sent with whatever fields were
            // set.
            e.printStackTrace();
        }
        RequestParams request = new RequestParams("https://api.example/index.php/Port_v2/Currency/getSpringWaterDetails");
        request.addBodyParameter("params", params.toString());
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                AccountDetailInfos infos = new Gson().fromJson(result, AccountDetailInfos.class);
                // Status 1 replaces the whole list; a null success_response leaves it empty rather
                // than keeping old rows.
                if (infos.getStatus() == 1) {
                    details.clear();
                    if (infos.getSuccess_response() != null) {
                        details.addAll(infos.getSuccess_response());
                    }
                    adapter.notifyDataSetChanged();
                } else if (infos.getError_response() != null) {
                    Toast.makeText(AccountDetailActivity.this, infos.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String errorMsg) {
                // A network failure only shows a fixed toast and leaves any rows already shown in
                // place.
                Toast.makeText(AccountDetailActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
