/*
 * Withdraws "spring" drops, the app's in-app currency, as cash to an account the user enters. The
 * current balance comes in through an intent extra. As the amount is typed, a watcher shows either
 * the balance, an over-balance warning or a fee and net preview. On confirm, readInputs saves the
 * three fields, which are checked in order: name, amount, a minimum of 200, then account. The
 * first failed check shows a toast; if all pass, submitWithdraw posts them with the saved uid and
 * token. A successful response shows a centred custom toast.
 */
package com.melsalio.jiazhan100;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.SharedPrefs;

import java.math.BigInteger;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_withdraw_cash)
public class WithdrawCashActivity extends BaseActivity {

    @ViewInject(R.id.et_withdraw_name)
    private EditText nameInput;
    @ViewInject(R.id.et_spring_count)
    private EditText amountInput;
    @ViewInject(R.id.et_withdraw_account)
    private EditText accountInput;

    @ViewInject(R.id.withdraw_cash_tip)
    private TextView tipText;

    /**
     * Read from the login preferences "new_uid" and "new_token", with "" when absent; both are
     * sent with every withdrawal.
     */
    private String uid;
    private String token;
    private String springCount;     // 显示总的水滴数量
    private String tipTemplate;     // 动态价格Tip的模板

    /**
     * Saved by readInputs on each confirm tap, so validation and the request use the same text.
     */
    private String realName;
    private String amount;
    private String account;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uid = SharedPrefs.getConfigString(this, "new_uid", "");
        token = SharedPrefs.getConfigString(this, "new_token", "");

        // The balance arrives as a string extra; it is shown in the tip and parsed as an int when
        // typed amounts are compared with it.
        springCount = getIntent().getStringExtra("springCount");
        tipTemplate = "泉水数量：" + springCount + "滴  1元=1滴泉水";
        tipText.setText(tipTemplate);

        watchAmountInput();
    }

    private void watchAmountInput() {
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the field restores the balance tip text.
                if (s.length() == 0) {
                    tipText.setText(tipTemplate);
                } else {
                    long input;
                    try {
                        // Any text that cannot be parsed as a long becomes Long.MAX_VALUE, so it
                        // always gets the over-balance warning.
                        input = Long.parseLong(String.valueOf(s));
                    } catch (NumberFormatException e) {
                        input = Long.MAX_VALUE;
                    }
                    // The comparison uses >=, so an amount equal to the whole balance also gets
                    // the warning: with balance "500", typing 500 shows it in red.
                    if (input >= Integer.valueOf(springCount)) {
                        tipText.setText("输入金额超过水滴总数");
                        tipText.setTextColor(0xFFFF0000);
                    } else {
                        // The fee is 10% and the net amount 90%, both computed as doubles: typing
                        // 200 shows fee ￥20.0 and net ￥180.0.
                        tipText.setText("扣除手续费￥" + String.valueOf(input * 0.1) + "  实际到帐￥" + String.valueOf(input * 0.9));
                        tipText.setTextColor(getResources().getColor(R.color.news_title));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Event(value = {R.id.back, R.id.withdraw_cash_confirm})
    private void onWithdrawButtonClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.withdraw_cash_confirm:
                // The fields must be read first so the checks below see the current text.
                readInputs();
                if (TextUtils.isEmpty(realName)) {
                    Toast.makeText(this, "请输入真实姓名", Toast.LENGTH_SHORT).show();
                } else {
                    if (TextUtils.isEmpty(amount)) {
                        Toast.makeText(this, "请输入提现数量", Toast.LENGTH_SHORT).show();
                    } else {
                        // BigInteger compares digit strings of any length without overflow: "150"
                        // is rejected and "200" passes the minimum.
                        if (new BigInteger(amount).compareTo(BigInteger.valueOf(200)) < 0) {
                            Toast.makeText(this, "提现泉水数量不能小于200", Toast.LENGTH_SHORT).show();
                        } else {
                            if (TextUtils.isEmpty(account)) {
                                Toast.makeText(this, "请输入提现账户", Toast.LENGTH_SHORT).show();
                            } else {
                                submitWithdraw();
                            }
                        }
                    }
                }
                break;
        }
    }

    private void readInputs() {
        realName = nameInput.getText().toString();
        amount = amountInput.getText().toString();
        account = accountInput.getText().toString();
    }

    private void submitWithdraw() {
        JSONObject entry = new JSONObject();
        try {
            entry.put("uid", uid);
            entry.put("token", token);
            entry.put("realname", realName);
            // The amount goes to the server as the raw typed string, not the parsed number.
            entry.put("water_amount", amount);
            entry.put("account", account);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams("https://api.parentapp.example/index.php/Port_v2/Currency/withdrawCash");
        params.addBodyParameter("params", entry.toString());
        HttpRequestManager.post(params, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject ret = new JSONObject(result);
                    // Status 1 shows the centred success toast. Otherwise the server's
                    // error_response message is shown. A reply that is not valid JSON is only
                    // logged, with no toast.
                    if (ret.getInt("status") == 1) {
                        showSuccessToast();
                    } else {
                        Toast.makeText(WithdrawCashActivity.this, ret.getJSONObject("error_response").getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(WithdrawCashActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void showSuccessToast() {
        // A custom view toast, inflated from a layout and centred on screen, replaces the standard
        // text toast.
        Toast toast = new Toast(this);
        View ret = LayoutInflater.from(this).inflate(R.layout.toast_center_withdraw_success_layout, null);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(ret);
        toast.show();
    }
}
