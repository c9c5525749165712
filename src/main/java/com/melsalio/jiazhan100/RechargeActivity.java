/*
 * Lets the user pick an amount of 泉水 to buy, either one of five fixed tiles or a typed number,
 * choose Alipay or WeChat, and pay through that SDK. Tile clicks and typing both write
 * selectedAmount, and updateAmountSelection restyles the tiles; the pay icons write payType. On
 * confirm, the amount is checked, and in ask-question mode the amount plus the owned balance must
 * reach the required balance. Then the server is asked for an order. For Alipay, the reply is
 * turned into a signed order string, paid on a worker thread, and the result comes back through
 * payHandler. For WeChat, the reply fills a PayReq sent to the WeChat app.
 */
package com.melsalio.jiazhan100;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.crypto.RsaUtils;
import com.braleno.garvovia.entity.OrderInfo;
import com.braleno.garvovia.entity.OrderSignInfo;
import com.braleno.garvovia.entity.PayResult;
import com.braleno.garvovia.entity.WxPayModel;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.DialogUtils;
import com.braleno.garvovia.util.InputLengthFilter;
import com.braleno.garvovia.util.RsaSigner;
import com.braleno.garvovia.util.SharedPrefs;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

/**
 * 充值页面
 */
@ContentView(R.layout.activity_recharge)
public class RechargeActivity extends BaseActivity {

    /**
     * Set to the screen in onCreate and set back to null in onDestroy, so it points at a screen
     * only between those two calls.
     */
    public static RechargeActivity instance = null;
    /**
     * Sent as the subject field in both the Alipay and the WeChat order requests.
     */
    public static final String SUBJECT_TITLE = "泉水充值";
    /**
     * Message code that payHandler matches to recognise the Alipay result posted from the payment
     * thread.
     */
    private static final int PAY_RESULT_WHAT = 1001;

    /**
     * Fixed-amount tiles; initAmountViews lists them as 200, 100, 50, 20, 10, and
     * setAmountClickListeners maps those indexes back to the same amounts.
     */
    @ViewInject(R.id.recharge_200) private TextView recharge200Text;
    @ViewInject(R.id.recharge_100) private TextView recharge100Text;
    @ViewInject(R.id.recharge_50) private TextView recharge50Text;
    @ViewInject(R.id.recharge_20) private TextView recharge20Text;
    @ViewInject(R.id.recharge_10) private TextView recharge10Text;

    /**
     * Check marks collected into chosenImages in the same 200-to-10 order as the tiles.
     */
    @ViewInject(R.id.recharge_200_chosen_image) private ImageView chosen200Image;
    @ViewInject(R.id.recharge_100_chosen_image) private ImageView chosen100Image;
    @ViewInject(R.id.recharge_50_chosen_image) private ImageView chosen50Image;
    @ViewInject(R.id.recharge_20_chosen_image) private ImageView chosen20Image;
    @ViewInject(R.id.recharge_10_chosen_image) private ImageView chosen10Image;

    @ViewInject(R.id.et_recharge_count) private EditText rechargeCountInput;

    // 支付宝和微信的单选框ImageView
    @ViewInject(R.id.image_alipay) private ImageView alipayImage;
    @ViewInject(R.id.image_wxpay) private ImageView wxpayImage;

    @ViewInject(R.id.confirm_recharge) private TextView confirmRechargeButton;

    /**
     * Indexes 0 to 4 stand for 200, 100, 50, 20 and 10. updateAmountSelection loops exactly five
     * times over this list, so adding a tile also means changing that bound and the click switch.
     */
    private ArrayList<TextView> amountViews;
    private ArrayList<ImageView> chosenImages;

    /**
     * Sent to the server as fee. Tile clicks set fixed values, typing overwrites it with the typed
     * number, and it starts at 50 before any choice.
     */
    private int selectedAmount = 50;                    // 选中充值的数量

    /**
     * selectPayType is the only writer; on confirm, any value other than 0 takes the WeChat path.
     */
    private int payType = 1;                            // 默认充值模式为微信支付，0为阿里支付，1为微信支付

    /**
     * 微信支付相关
     */
    private Gson gson;
    /**
     * Created and registered in onCreate. It is then used for the support check on confirm and to
     * send the WeChat payment request.
     */
    private IWXAPI wxApi;

    /**
     * 提问相关
     */
    private boolean askQuestionMode;
    /**
     * Read from the launching intent only in ask-question mode, with -1 if the extra is missing.
     * Outside that mode both stay 0 and the balance check is skipped.
     */
    private int requiredSpring;
    private int ownedSpring;
    
    /**
     * Question ids that the Alipay success path and onActivityResult hand back to the caller with
     * RESULT_OK.
     */
    private String questionId = null;
    private String forumId = null;

    public String getQuestionId() {
        return questionId;
    }

    /**
     * Replacing these ids changes what the Alipay success path puts into the result intent.
     */
    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public void setForumId(String forumId){
    	this.forumId = forumId;
    }
    
	public String getForumId()
	{
		return forumId;
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assigned first, so the static handle points at this screen for its whole life.
        instance = this;

        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        gson = new Gson();

        // The question extras are read only when this flag is true.
        askQuestionMode = getIntent().getBooleanExtra("isAskQuestion", false);
        if (askQuestionMode) {
            requiredSpring = getIntent().getIntExtra("needSpring", -1);
            ownedSpring = getIntent().getIntExtra("mySpring", -1);
            
            questionId = getIntent().getStringExtra("tid");
            forumId = getIntent().getStringExtra("fid");
            
        }

        // The lists must be filled before the listeners are attached, because
        // setAmountClickListeners looks up amountViews by index.
        initAmountViews();

        setAmountClickListeners();

        // 输入框监听
        rechargeCountInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // -1 matches no tile, so every tile is drawn unselected, and the input is neither
                // cleared nor unfocused.
                updateAmountSelection(-1);
            }
        });
        rechargeCountInput.setFilters(new InputFilter[] {new InputLengthFilter(1000)});
        rechargeCountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The early return matters on a tile click. updateAmountSelection clears the box
                // before the tile's switch sets the fixed amount, so the emptied text must not
                // touch selectedAmount. Deleting all typed text likewise keeps the last amount.
                if (editable.length() == 0) {
                    return;
                }

                // Runs on every edit, so typing 3 then 5 sets 3 and then 35, replacing any tile
                // value.
                selectedAmount = Integer.valueOf(String.valueOf(editable));
            }
        });
    }

    /**
     * Fixes the index order 200, 100, 50, 20, 10 that both lists and the click switch share.
     */
    private void initAmountViews() {
        amountViews = new ArrayList<>();
        chosenImages = new ArrayList<>();

        amountViews.add(recharge200Text);
        amountViews.add(recharge100Text);
        amountViews.add(recharge50Text);
        amountViews.add(recharge20Text);
        amountViews.add(recharge10Text);

        chosenImages.add(chosen200Image);
        chosenImages.add(chosen100Image);
        chosenImages.add(chosen50Image);
        chosenImages.add(chosen20Image);
        chosenImages.add(chosen10Image);
    }

    private void setAmountClickListeners() {
        // Each listener captures its own final index, so the fourth tile always yields 20.
        for (final int index : new int[]{0, 1, 2, 3, 4}) {
            amountViews.get(index).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Restyling runs first and clears the input through setText; the amount is
                    // assigned afterwards so the cleared text cannot affect it.
                    updateAmountSelection(index);

                    switch (index) {
                        case 0:
                            selectedAmount = 200;
                            break;
                        case 1:
                            selectedAmount = 100;
                            break;
                        case 2:
                            selectedAmount = 50;
                            break;
                        case 3:
                            selectedAmount = 20;
                            break;
                        case 4:
                            selectedAmount = 10;
                            break;
                    }
                }
            });
        }
    }

    /**
     * 更新选中项的颜色改变
     * @param index
     */
    private void updateAmountSelection(int index) {
        // With index -1 every tile gets the normal style; with 0 to 4 only that tile is
        // highlighted.
        for (int i = 0; i < 5; i++) {
            if (i == index) {
                amountViews.get(i).setBackgroundResource(R.drawable.corner_bg_recharge_select);
                amountViews.get(i).setTextColor(getResources().getColor(R.color.white));
            } else {
                amountViews.get(i).setBackgroundResource(R.drawable.corner_bg_recharge_normal);
                amountViews.get(i).setTextColor(getResources().getColor(R.color.fast_choose_text_color));
            }
        }

        // Only a tile choice empties the box, drops its focus and hides the keyboard; the input's
        // own click passes -1 and leaves it ready for typing.
        if (index != -1) {
            rechargeCountInput.setText("");
            rechargeCountInput.clearFocus();
            //隐藏软键盘
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(rechargeCountInput.getWindowToken(), 0);
        }

    }

    @Event(value = {R.id.back, R.id.image_wxpay, R.id.image_alipay, R.id.confirm_recharge})
    private void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
                // 0 is the value of Activity.RESULT_CANCELED, so the caller gets a cancelled
                // result with no data.
                setResult(0);
                finish();
                break;
            case R.id.image_wxpay:
                selectPayType(1);
                break;
            case R.id.image_alipay:
                selectPayType(0);
                break;
            case R.id.confirm_recharge:
                // Only typed values can fall below 10 here, for example 5; the tiles start at 10.
                if (selectedAmount < 10) {
                    Toast.makeText(RechargeActivity.this, "最少充值10滴泉水哦，请返回修改", Toast.LENGTH_SHORT).show();
                    return;
                }

                // 如果是提问模式，则检测当前选中的金额 + 当前所拥有的泉水积分是否满足提问所需的泉水积分
                if (askQuestionMode && (selectedAmount + ownedSpring) < requiredSpring) {
                    showSpringHint();
                    return;
                }

                if (payType == 0) {
                    payByAlipay();
                } else {
                    // Only a WeChat app whose reported support level reaches this threshold is
                    // sent a request; otherwise only a toast is shown.
                    boolean isPaySupported =  wxApi.getWXAppSupportAPI() >= 570425345;
                    if (!isPaySupported) {
                        Toast.makeText(this, R.string.wx_pay_disable, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    payByWechat();
                }

                break;
        }
    }

    /**
     * 提问模式下，提示提问所需泉水、已有泉水及至少需充值的泉水
     */
    private void showSpringHint() {
        final String springRequired = String.valueOf(requiredSpring);
        final String springOwned = String.valueOf(ownedSpring);
        // With required 100 and owned 30 this is 70, the smallest recharge that passes the confirm
        // check.
        final String springNeeded = String.valueOf(requiredSpring - ownedSpring);

        SpannableStringBuilder springHintText = new SpannableStringBuilder();
        springHintText.append("提问需要 ").append(springRequired)
                .append(" 滴泉水,您目前有 ").append(springOwned).append(" 滴泉水，需至少充值 ")
                .append(springNeeded).append(" 滴泉水");
        // Each span starts at the summed lengths of all text appended before that number and ends
        // after the number's own length, so only the three numbers are coloured. Example: "提问需要 "
        // is 5 chars, so 100 spans 5 to 8. Changing any literal in the append chain means changing
        // these offsets.
        springHintText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.status_bar_color)),
                "提问需要 ".length(), "提问需要 ".length() + springRequired.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        springHintText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.status_bar_color)),
                "提问需要 ".length() + springRequired.length() + " 滴泉水,您目前有 ".length(),
                "提问需要 ".length() + springRequired.length() + " 滴泉水,您目前有 ".length() + springOwned.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        springHintText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.status_bar_color)),
                "提问需要 ".length() + springRequired.length() + " 滴泉水,您目前有 ".length() + springOwned.length() + " 滴泉水，需至少充值 ".length(),
                "提问需要 ".length() + springRequired.length() + " 滴泉水,您目前有 ".length() + springOwned.length() + " 滴泉水，需至少充值 ".length() + springNeeded.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        DialogUtils.showTipDialog(RechargeActivity.this, null, springHintText, null, true, Gravity.CENTER, null);

    }

    /**
     * 选择支付方式
     * @param type 0表示支付宝支付  1表示微信支付
     */
    private void selectPayType(int type) {
        // A type other than 0 or 1 changes neither the icons nor payType.
        switch(type) {
            case 0:
                alipayImage.setImageResource(R.mipmap.ali_pay_select);
                wxpayImage.setImageResource(R.mipmap.wx_pay_normal);
                payType = 0;
                break;
            case 1:
                wxpayImage.setImageResource(R.mipmap.wx_pay_select);
                alipayImage.setImageResource(R.mipmap.ali_pay_normal);
                payType = 1;
                break;
        }
    }

    /**
     * 泉水充值订单 ：支付宝支付
     */
    private void payByAlipay() {
        // The progress dialog stays up until onSuccess or onError dismisses it.
        DialogUtils.showMessageDialog(RechargeActivity.this, "充值中...");

        // 获取token 和 uid等信息
        final String userId = SharedPrefs.getConfigString(this, "new_uid", "");
        final String token = SharedPrefs.getConfigString(this, "new_token", "");

        // Asks the server for the order fields and a protected signing key for selectedAmount; act
        // and orderid are fixed values.
        RequestParams httpRequest = new RequestParams("https://pay.example/apppay/getSign.php");
        httpRequest.addBodyParameter("subject", SUBJECT_TITLE);
        httpRequest.addBodyParameter("body", "泉水充值");
        httpRequest.addBodyParameter("fee", String.valueOf(selectedAmount));
        httpRequest.addBodyParameter("uid", userId);
        httpRequest.addBodyParameter("token", token);
        httpRequest.addBodyParameter("act", "deposit");
        httpRequest.addBodyParameter("orderid", "0");
        // client is the fixed prefix 2, an underscore and the Android release; brand joins
        // manufacturer and model with a colon.
        httpRequest.addBodyParameter("client", "2" + "_" + android.os.Build.VERSION.RELEASE);
        String model = android.os.Build.MODEL;
        httpRequest.addBodyParameter("brand", android.os.Build.BRAND + ":" + model);

        HttpRequestManager.post(httpRequest, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                DialogUtils.dismissMessageDialog(RechargeActivity.this);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only the status success goes on; any other status shows the server's msg,
                    // and a JSON parse error is only printed.
                    if (jsonObject.getString("status").equals("success")) {
                        OrderSignInfo orderSignInfo = gson.fromJson(result, OrderSignInfo.class);

                        // Built before signing, because the signature is computed over exactly
                        // this text.
                        String orderParam = buildAlipayOrderParam(orderSignInfo.getMsg());

                        String priKey = "";

                        try {
                            // The key is recovered from the reply's sign field using the first
                            // eight characters of the stored token; on any exception it is printed
                            // and priKey keeps its initial value.
                            priKey = RsaUtils.decrypt(orderSignInfo.getMsg().getSign(), firstEightChars(token));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        String sign = RsaSigner.sign(orderParam, priKey);

                        try {
                            // UTF-8 is always supported, so the caught exception is only there to
                            // satisfy the checked signature.
                            sign = URLEncoder.encode(sign, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        // Final layout: the order fields, then sign with the quoted, encoded
                        // signature, then sign_type.
                        final String payString = orderParam + "&sign=\"" + sign + "\"&"
                                + buildSignTypeParam(orderSignInfo.getMsg());

                        // PayTask.pay blocks until the Alipay flow ends, so it runs on a new
                        // thread and posts its raw result string to payHandler instead of touching
                        // views.
                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // 构造PayTask 对象
                                PayTask alipay = new PayTask(RechargeActivity.this);
                                // 调用支付接口，获取支付结果
                                String result = alipay.pay(payString, true);

                                Message msg = new Message();
                                msg.what = PAY_RESULT_WHAT;
                                msg.obj = result;
                                payHandler.sendMessage(msg);
                            }
                        };

                        // 在子线程中调用支付
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();

                    } else {
                        Toast.makeText(RechargeActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String errorMsg) {
                // A network failure only dismisses the dialog and shows a toast; the amount and
                // pay type are kept, so confirming again retries.
                DialogUtils.dismissMessageDialog(RechargeActivity.this);
                Toast.makeText(RechargeActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PAY_RESULT_WHAT: {
                    // PayResult parses the raw string from PayTask.pay into a status and a result
                    // text.
                    PayResult payResult = new PayResult((String) msg.obj);

                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();

                    // resultStatus 为“9000”代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(RechargeActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        // 充值成功，如果是提问模式，则带回tid和fid并关闭当前界面
                        if (askQuestionMode) {
                            Intent intent = new Intent();
                            intent.putExtra("tid", questionId);
                            intent.putExtra("fid", forumId);
                            setResult(Activity.RESULT_OK, intent);
                            finish();

                        }

                    } else {
                        // “8000”代表支付结果确认中
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(RechargeActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值视为支付失败
                            Toast.makeText(RechargeActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }

    ;
    };

    /**
     * Joins key="value" pairs with &, each value in double quotes, in a fixed field order, e.g.
     * partner="P"&seller_id="S"&…; a null field appears as the text null.
     */
    private String buildAlipayOrderParam(OrderInfo orderInfo) {
        String orderParam = "partner=" + "\"" + orderInfo.getPartner() + "\"";

        orderParam += "&seller_id=" + "\"" + orderInfo.getSeller_id() + "\"";

        orderParam += "&out_trade_no=" + "\"" + orderInfo.getOut_trade_no() + "\"";

        orderParam += "&subject=" + "\"" + orderInfo.getSubject() + "\"";

        orderParam += "&body=" + "\"" + orderInfo.getBody() + "\"";

        orderParam += "&total_fee=" + "\"" + orderInfo.getTotal_fee() + "\"";

        orderParam += "&notify_url=" + "\"" + orderInfo.getNotify_url() + "\"";

        // 接口名称
        orderParam += "&service=" + "\"" + orderInfo.getService() + "\"";

        // 支付类型
        orderParam += "&payment_type=" + "\"" + orderInfo.getPayment_type() + "\"";

        // 参数编码
        orderParam += "&_input_charset=" + "\"" + orderInfo.get_input_charset() + "\"";

        // 未付款交易的超时时间
        orderParam += "&it_b_pay=" + "\"" + orderInfo.getIt_b_pay() + "\"";

        // 支付完成后跳转的页面路径
        orderParam += "&return_url=" + "\"" + orderInfo.getReturn_url() + "\"";

        return orderParam;
    }


    /**
     * A token shorter than eight characters makes substring throw; the caller's catch then leaves
     * priKey unchanged.
     */
    private String firstEightChars(String token) {
        return token.substring(0, 8);
    }

    /**
     * Appended after the signature, so this pair is not part of the signed order text.
     */
    private String buildSignTypeParam(OrderInfo orderInfo) {
        return "sign_type=\"" + orderInfo.getSign_type() + "\"";
    }

    /**
     * 微信支付
     */
    private void payByWechat() {
        // Same dialog and request fields as the Alipay path; only the endpoint and the reply
        // handling differ.
        DialogUtils.showMessageDialog(RechargeActivity.this, "充值中...");

        // 获取token 和 uid等信息
        final String userId = SharedPrefs.getConfigString(this, "new_uid", "");
        final String token = SharedPrefs.getConfigString(this, "new_token", "");

        RequestParams httpRequest = new RequestParams("https://pay.example/wechatPay/wxpay.php");
        // These static TakePassWord fields are written before the request is sent, whatever its
        // outcome.
        TakePassWord.wxPayGoodsName = "泉水充值";
        TakePassWord.wxPayFee = String.valueOf(selectedAmount);

        httpRequest.addBodyParameter("subject", SUBJECT_TITLE);
        httpRequest.addBodyParameter("body", "泉水充值");
        httpRequest.addBodyParameter("fee", String.valueOf(selectedAmount));
        httpRequest.addBodyParameter("uid", userId);
        httpRequest.addBodyParameter("token", token);
        httpRequest.addBodyParameter("act", "deposit");
        httpRequest.addBodyParameter("orderid", "0");
        httpRequest.addBodyParameter("client", "2" + "_" + android.os.Build.VERSION.RELEASE);
        String model = android.os.Build.MODEL;
        httpRequest.addBodyParameter("brand", android.os.Build.BRAND + ":" + model);

        HttpRequestManager.post(httpRequest, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                DialogUtils.dismissMessageDialog(RechargeActivity.this);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("status").equals("success")) {
                        // msg holds a JSON string that Gson maps onto WxPayModel; its fields are
                        // then copied one by one into the PayReq.
                        String wxPayMessage = jsonObject.getString("msg");

                        WxPayModel wxPayModel = gson.fromJson(wxPayMessage, WxPayModel.class);
                        PayReq payReq = new PayReq();

                        payReq.appId = wxPayModel.getAppid();
                        payReq.partnerId = wxPayModel.getPartnerid();
                        payReq.prepayId = wxPayModel.getPrepayid();
                        payReq.nonceStr = wxPayModel.getNoncestr();
                        payReq.timeStamp = wxPayModel.getTimestamp();
                        payReq.packageValue = wxPayModel.getPackageValue();
                        payReq.sign = wxPayModel.getSign();

                        // Hands the request to the WeChat app. The outcome does not come back
                        // through payHandler, which handles only the Alipay path.
                        wxApi.sendReq(payReq);

                    } else {
                        Toast.makeText(RechargeActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    // A malformed reply is only logged; the dialog was already dismissed at the
                    // top of onSuccess.
                    Log.e("WX_PAY_GET", "异常：" + e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMsg) {
                DialogUtils.dismissMessageDialog(RechargeActivity.this);
                Toast.makeText(RechargeActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 只有在这里返回OK并且 两个intent不为空的时候才给上一个界面setResult OK
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("tid") != null
                && data.getStringExtra("fid") != null) {
            setResult(Activity.RESULT_OK, data);
            finish();

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clearing the static field stops it from keeping the destroyed screen reachable.
        if (instance != null) {
            instance = null;
        }
    }
}
