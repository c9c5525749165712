/*
 * Shows a list of expert classifications fetched from the server for the saved city and, in choose
 * mode, passes a selection made on a child screen back to this screen's caller. onCreate reads the
 * chooseExpert flag, starts the request and builds the adapter over the classifyModels list. The
 * request's success callback refills that same list and notifies the adapter. onActivityResult
 * relays the child's result intent when all its conditions hold.
 */
package com.melsalio.jiazhan100;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.braleno.garvovia.adapter.ExpertClassifyAdapter;
import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.entity.NewExpertClassifyModel;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.SharedPrefs;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * The layout is set and the annotated views are bound through the xUtils annotations, so
 * backButton and classifyList are ready when onCreate uses them.
 */
@ContentView(R.layout.activity_expert_all_classify)
public class ExpertAllClassifyActivity extends BaseActivity {

    @ViewInject(R.id.back)
    private ImageView backButton;

    @ViewInject(R.id.expert_classify_first_list)
    private ListView classifyList;

    private ExpertClassifyAdapter adapter;

    private boolean chooseExpert;
    public static final int REQUEST_CHOOSE_EXPERT = 1001;       // 用来标识选择向导

    /**
     * Shared with the adapter: a successful load clears and refills this same instance rather than
     * replacing it, so the adapter keeps seeing the current data.
     */
    private ArrayList<NewExpertClassifyModel> classifyModels = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Defaults to false when the extra is absent; the flag goes to the adapter and also gates
        // result forwarding in onActivityResult.
        chooseExpert = getIntent().getBooleanExtra("chooseExpert", false);

        loadClassify();

        adapter = new ExpertClassifyAdapter(this, classifyModels, chooseExpert);

        classifyList.setAdapter(adapter);

    }

    private void loadClassify() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The request always asks for page 0 of the current city's list; with no saved city
            // the site id falls back to "027".
            jsonObject.put("page", 0);
            jsonObject.put("siteId", SharedPrefs.getConfigString(this, "city", "027"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestParams params = new RequestParams("https://api.parentapp.example/index.php/Port_v2/Discovery/getExpertClassification");
        // The whole JSON body travels as one form field named "params".
        params.addBodyParameter("params", jsonObject.toString());
        HttpRequestManager.post(params, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                ResponseInfo responseInfo = JsonUtil.parseResponseList(result, NewExpertClassifyModel.class);
                // Status 1 replaces the list contents; any other status shows the server's error
                // message and leaves the current list as it was.
                if (responseInfo.getStatus() == 1) {
                    classifyModels.clear();
                    classifyModels.addAll((Collection<NewExpertClassifyModel>) responseInfo.getSuccess_response());
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(ExpertAllClassifyActivity.this, responseInfo.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(ExpertAllClassifyActivity.this, "链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The child's result is forwarded only if all four checks pass: matching request code,
        // choose mode, RESULT_OK and a non-null intent; this screen then finishes with that same
        // intent, so the choice reaches whoever opened it.
        if (requestCode == REQUEST_CHOOSE_EXPERT) {
            if (chooseExpert) {
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        setResult(RESULT_OK, data);
                        finish();
                    }
                }
            }
        }
    }
}
