/*
 * Shows a commitment text fetched from the server and, once the user proceeds, opens the training
 * screen. The initPage and classifyId extras are read on creation and forwarded when the enter
 * button is tapped, with initPage shifted down by one. A checkbox writes the "don't show again"
 * choice to preferences on every change.
 */
package com.melsalio.jiazhan100;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.entity.TrainingCommitmentBean;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.SharedPrefs;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_commitment)
public class CommitmentActivity extends BaseActivity {

    @ViewInject(R.id.cb_not_show)
    private CheckBox notShowCheckBox;
    @ViewInject(R.id.tv_commitment)
    private TextView commitmentText;

    private boolean notShow = false;
    private int initPage;
    private int classifyId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
        loadCommitment();
    }

    private void initView() {

        // notShow starts from the stored preference, and the checkbox listener below keeps the
        // field and the preference in step.
        notShow = SharedPrefs.getTipClicked(this, "commitmentNotShow", false);
        initPage = getIntent().getIntExtra("initPage", 0);
        classifyId = getIntent().getIntExtra("classifyId", 0);

        notShowCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                notShow = isChecked;
                SharedPrefs.putTipClicked(CommitmentActivity.this, "commitmentNotShow", notShow);
            }
        });
    }

    /**
     * app/train/commitment
     */
    private void loadCommitment() {
        RequestParams request = new RequestParams("https://service.example/api/app/train/commitment");
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                // The body is trimmed before parsing. On status 1 the promise text fills the view,
                // otherwise the server's error message is shown.
                ResponseInfo response = JsonUtil.parseResponse(result.trim(), TrainingCommitmentBean.class);
                if (response.getStatus() == 1) {
                    String context = ((TrainingCommitmentBean) response.getSuccess_response()).getPromise();
                    commitmentText.setText(context);
                } else {
                    Toast.makeText(CommitmentActivity.this, response.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(CommitmentActivity.this, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Event(value = {R.id.back, R.id.tv_enter})
    private void handleClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_enter:
                Intent intent = new Intent(CommitmentActivity.this, NewExcellentTrainingActivity.class);
                // Maps the incoming page number 1, 2 or 3 to 0, 1 or 2 for the training screen.
                // Any other value adds no initPage extra at all. Example: initPage 3 opens the
                // training screen with initPage 2.
                switch (initPage) {
                    case 1:
                        intent.putExtra("initPage", 0);
                        break;
                    case 2:
                        intent.putExtra("initPage", 1);
                        break;
                    case 3:
                        intent.putExtra("initPage", 2);
                        break;
                }
                intent.putExtra("classifyId", classifyId);
                startActivity(intent);
                // Finishing here keeps this screen out of the back stack once the training screen
                // is open.
                finish();
                break;
        }
    }
}
