/*
 * Shows a purchase form for one goods item and takes payment through one of three routes: Alipay,
 * WeChat Pay, or an in-app balance called spring water. onCreate reads the gid query parameter
 * from the launching intent's url. loadGoodsInfo then fetches the item, and bindGoodsInfo decides
 * which payment radios and up to three extra input rows appear. The confirm button validates the
 * form, startPay checks the login and dispatches on the checked radio, and each pay method posts
 * the form plus the stored uid, username and token to its own endpoint. Alipay runs on a worker
 * thread and reports back through payHandler, while a spring water payment closes the activity
 * with RESULT_OK directly.
 */
package com.melsalio.jiazhan100;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.base.ui.Navigator;
import com.braleno.garvovia.crypto.RsaUtils;
import com.braleno.garvovia.entity.GoodsInfo;
import com.braleno.garvovia.entity.OrderInfo;
import com.braleno.garvovia.entity.OrderSignInfo;
import com.braleno.garvovia.entity.PayResult;
import com.braleno.garvovia.entity.WxPayModel;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.DialogUtils;
import com.braleno.garvovia.util.PhoneValidator;
import com.braleno.garvovia.util.RsaSigner;
import com.braleno.garvovia.util.SharedPrefs;
import com.braleno.garvovia.util.UrlUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

/**
 * 支付页面
 */
@ContentView(R.layout.activity_pay)
public class PayActivity extends BaseActivity implements OnClickListener {

    /**
     * The what value of the Message that carries the Alipay result string from the worker thread
     * to payHandler; handleMessage ignores any other what value.
     */
    private final static int PAY_MESSAGE = 101;

    @ViewInject(R.id.back)
    private ImageView backButton;

    @ViewInject(R.id.btn_confirm_pay)
    private Button confirmButton;

    @ViewInject(R.id.rl_consumer_service)
    private RelativeLayout serviceLayout;

    /**
     * gid is filled by parseGid from the launch url and sent as the item id in every request,
     * under "gid" or "sid". It stays null when the url has no gid parameter.
     */
    private String gid, strUserName, strUid, strToken, orderId;
    /**
     * Null until the loadGoodsInfo request succeeds; bindGoodsInfo and every pay method read it.
     */
    private GoodsInfo goodsInfo;
    private Gson gson;
    /**
     * Registered in onCreate, then used for the client support check in startPay and for sendReq
     * in payWithWechat.
     */
    private IWXAPI wxApi;

    @ViewInject(R.id.tv_goods_name_title)
    private TextView goodsNameTitle;
    @ViewInject(R.id.tv_goods_price_title)
    private TextView goodsPriceTitle;
    @ViewInject(R.id.tv_goods_count_title)
    private TextView goodsCountTitle;
    @ViewInject(R.id.tv_consignee_name_title)
    private TextView consigneeNameTitle;
    @ViewInject(R.id.tv_phone_title)
    private TextView phoneTitle;
    @ViewInject(R.id.tv_address_title)
    private TextView addressTitle;
    @ViewInject(R.id.tv_pay_type_title)
    private TextView payTypeTitle;

    @ViewInject(R.id.tv_goods_name_content)
    private TextView goodsNameContent;
    @ViewInject(R.id.tv_goods_price_content)
    private TextView goodsPriceContent;
    @ViewInject(R.id.et_goods_count)
    private EditText goodsCountEdit;
    @ViewInject(R.id.et_consignee_name)
    private EditText consigneeNameEdit;
    @ViewInject(R.id.et_phone)
    private EditText phoneEdit;
    @ViewInject(R.id.et_address)
    private EditText addressEdit;

    /**
     * The checked id picks the payment route in startPay, and bindGoodsInfo sets the default
     * selection from the item's payment code.
     */
    @ViewInject(R.id.radio_group_pay_type)
    private RadioGroup payTypeGroup;
    @ViewInject(R.id.radio_btn_pay_type_spring)
    private RadioButton springRadio;
    @ViewInject(R.id.radio_btn_pay_type_alipay)
    private RadioButton alipayRadio;
    @ViewInject(R.id.radio_btn_pay_type_wx)
    private RadioButton wxRadio;


    /**
     * Each of the three addition rows is shown only when the item has at least that many change
     * entries. A visible row's input becomes mandatory in onClick and is appended to the "other"
     * request field.
     */
    @ViewInject(R.id.layout_addition1)
    private LinearLayout addition1Layout;
    @ViewInject(R.id.tv_addition_title1)
    private TextView addition1Title;
    @ViewInject(R.id.et_addition1)
    private EditText addition1Edit;

    @ViewInject(R.id.layout_addition2)
    private LinearLayout addition2Layout;
    @ViewInject(R.id.tv_addition_title2)
    private TextView addition2Title;
    @ViewInject(R.id.et_addition2)
    private EditText addition2Edit;

    @ViewInject(R.id.layout_addition3)
    private LinearLayout addition3Layout;
    @ViewInject(R.id.tv_addition_title3)
    private TextView addition3Title;
    @ViewInject(R.id.et_addition3)
    private EditText addition3Edit;

    @SuppressLint("HandlerLeak")
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PAY_MESSAGE:
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(PayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        // RESULT_OK tells the caller the payment completed. The 8000 and failure
                        // cases leave the activity open so the user can wait or retry.
                        setResult(RESULT_OK);
                        PayActivity.this.finish();
                    } else {
                        // “8000”代表支付结果确认中
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(PayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                        } else {
                            // 其他值为支付失败
                            Toast.makeText(PayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Publishes this activity through the static instance field, which onDestroy clears again.
        instance = this;

        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // The app id is registered right after the API object is created, before any sendReq or
        // support check uses it.
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        gson = new Gson();

        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        serviceLayout.setOnClickListener(this);

        String url = getIntent().getStringExtra("url");
        // Order matters: parseGid must set gid before loadGoodsInfo builds its request body.
        parseGid(url);
        setBoldLabels();
        loadGoodsInfo();
    }

    /**
     * 解析商品的ID
     *
     * @param url 链接地址
     */
    private void parseGid(String url) {
        // If no key equals gid, gid remains null, and loadGoodsInfo's put of a null value then
        // leaves the gid key out of the request JSON.
        Map<String, String> params = UrlUtils.parseQueryParams(url);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // 获得课程的ID
            if (entry.getKey().equals("gid")) {
                gid = entry.getValue();
                break;
            }
        }
    }

    /**
     * 部分标题设置粗体
     */
    private void setBoldLabels() {
        goodsNameTitle.getPaint().setFakeBoldText(true);
        goodsPriceTitle.getPaint().setFakeBoldText(true);
        goodsCountTitle.getPaint().setFakeBoldText(true);
        consigneeNameTitle.getPaint().setFakeBoldText(true);
        phoneTitle.getPaint().setFakeBoldText(true);
        addressTitle.getPaint().setFakeBoldText(true);
        payTypeTitle.getPaint().setFakeBoldText(true);
    }

    /**
     * 加载商品信息
     */
    private void loadGoodsInfo() {

        JSONObject jsonObject = new JSONObject();
        try {
            // If getPackageInfo throws, the catch skips all three puts, so the request goes out
            // with an empty JSON object "{}".
            int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;

            jsonObject.put("gid", gid);
            jsonObject.put("client", 0);
            jsonObject.put("version", versionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestParams httpRequest = new RequestParams("https://api.example/index.php/Port_v2/Course/getGoodsInfo");
        // The whole payload travels as JSON text in the single form field "params" rather than as
        // separate fields.
        httpRequest.addBodyParameter("params", jsonObject.toString());

        HttpRequestManager.send(httpRequest, new RequestCallback() {
            @Override
            public void onFinished() {
            }

            @Override
            public void onError(String msg) {
                Toast.makeText(PayActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // This endpoint signals success with integer status 1 and puts its error text
                    // at the top-level msg. A JSONException from a missing field is only printed,
                    // which leaves the form unbound and goodsInfo null.
                    if (jsonObject.getInt("status") == 1) {
                        JSONObject successResponseObj = jsonObject.getJSONObject("success_response");
                        JSONObject goodsInfoObj = successResponseObj.getJSONObject("goodsinfo");

                        // Takes the id, name, price1, amount, payment code and changes array. The
                        // payment code later drives the radios, and the changes drive the addition
                        // rows.
                        goodsInfo = new GoodsInfo(
                                goodsInfoObj.getString("id"),
                                goodsInfoObj.getString("name"),
                                goodsInfoObj.getString("price1"),
                                goodsInfoObj.getString("amount"),
                                goodsInfoObj.getString("payment"),
                                goodsInfoObj.getJSONArray("changes"));

                        bindGoodsInfo();
                    } else {
                        Toast.makeText(PayActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }
            }
        });
    }

    /**
     * 绑定并显示商品信息
     */
    private void bindGoodsInfo() {
        goodsNameContent.setText(goodsInfo.getName());
        // The price is shown bare first. Codes 0, 3 and 4 overwrite it with a ￥ prefix and code 1
        // with a spring water prefix, while code 2 and unknown codes keep the bare value.
        goodsPriceContent.setText(goodsInfo.getPrice1());

        // Payment code to route: 0 shows Alipay and WeChat with Alipay checked, 1 shows spring
        // water only, 2 shows all three with spring water checked, 3 shows Alipay only and 4 shows
        // WeChat only. For example, with code "3" startPay can only reach payWithAlipay.
        switch (goodsInfo.getPayment()) {
            case "0":
                goodsPriceContent.setText("￥ " + goodsInfo.getPrice1());
                alipayRadio.setChecked(true);
                wxRadio.setChecked(false);
                alipayRadio.setVisibility(View.VISIBLE);
                wxRadio.setVisibility(View.VISIBLE);
                break;
            case "1":
                goodsPriceContent.setText("泉水 " + goodsInfo.getPrice1());
                springRadio.setChecked(true);
                springRadio.setVisibility(View.VISIBLE);
                break;
            case "2":
                springRadio.setChecked(true);
                alipayRadio.setVisibility(View.VISIBLE);
                wxRadio.setVisibility(View.VISIBLE);
                springRadio.setVisibility(View.VISIBLE);
                break;
            case "3":
                goodsPriceContent.setText("￥ " + goodsInfo.getPrice1());
                alipayRadio.setChecked(true);
                alipayRadio.setVisibility(View.VISIBLE);
                break;
            case "4":
                goodsPriceContent.setText("￥ " + goodsInfo.getPrice1());
                wxRadio.setChecked(true);
                wxRadio.setVisibility(View.VISIBLE);
                break;
        }

        // A size of 1 to 3 reveals that many rows, titled with the change entries in order. A size
        // of 0 or more than 3 reveals none.
        switch (goodsInfo.getChanges().size()) {
            case 1:
                addition1Layout.setVisibility(View.VISIBLE);
                addition1Title.setText((CharSequence) goodsInfo.getChanges().get(0));
                break;
            case 2:
                addition1Layout.setVisibility(View.VISIBLE);
                addition1Title.setText((CharSequence) goodsInfo.getChanges().get(0));
                addition2Layout.setVisibility(View.VISIBLE);
                addition2Title.setText((CharSequence) goodsInfo.getChanges().get(1));
                break;
            case 3:
                addition1Layout.setVisibility(View.VISIBLE);
                addition1Title.setText((CharSequence) goodsInfo.getChanges().get(0));
                addition2Layout.setVisibility(View.VISIBLE);
                addition2Title.setText((CharSequence) goodsInfo.getChanges().get(1));
                addition3Layout.setVisibility(View.VISIBLE);
                addition3Title.setText((CharSequence) goodsInfo.getChanges().get(2));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.btn_confirm_pay:
                // Every base field must be non-empty. An addition input is required only while its
                // row is visible, so hidden rows never block the order. Emptiness is checked
                // before the phone format, so one tap shows at most one toast.
                if (TextUtils.isEmpty(goodsCountEdit.getText().toString()) || TextUtils.isEmpty(consigneeNameEdit.getText().toString()) ||
                        TextUtils.isEmpty(phoneEdit.getText().toString()) || TextUtils.isEmpty(addressEdit.getText().toString()) ||
                        (addition1Layout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(addition1Edit.getText().toString())) ||
                        (addition2Layout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(addition2Edit.getText().toString())) ||
                        (addition3Layout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(addition3Edit.getText().toString()))) {
                    Toast.makeText(PayActivity.this, "请将订单信息填写完整", Toast.LENGTH_SHORT).show();
                } else {
                    if (PhoneValidator.isValidPhone(phoneEdit.getText().toString())) {
                        startPay();
                    } else {
                        Toast.makeText(PayActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.rl_consumer_service:
                Navigator.openCustomerService(PayActivity.this);
                break;
        }
    }

    private void startPay() {
        // Login gate: when the stored uid is absent or empty, the login screen opens and no
        // request is sent. The user must tap confirm again after logging in.
        String uid = SharedPrefs.getConfigString(this, "new_uid", "");
        if (TextUtils.isEmpty(uid)) {
            Navigator.startLogin(PayActivity.this);
        } else {
            // If no radio is checked, for example because the goods load failed, no case matches
            // and the tap does nothing.
            switch (payTypeGroup.getCheckedRadioButtonId()) {
                case R.id.radio_btn_pay_type_spring:
                    payWithSpringWater();
                    break;
                case R.id.radio_btn_pay_type_alipay:
                    payWithAlipay();
                    break;
                case R.id.radio_btn_pay_type_wx:
                    // 微信客户端需支持支付功能
                    if (wxApi.getWXAppSupportAPI() >= 570425345) {
                        payWithWechat();
                    } else {
                        Toast.makeText(PayActivity.this, R.string.wx_pay_disable, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    /**
     * 微信支付
     */
    private void payWithWechat() {
        // The progress dialog shown here is dismissed in both onError and onSuccess, because
        // onFinished does nothing.
        DialogUtils.showMessageDialog(this, "正在获取订单信息");

        String userName = SharedPrefs.getConfigString(this, "UserName", "");
        String uid = SharedPrefs.getConfigString(this, "new_uid", "");
        String token = SharedPrefs.getConfigString(this, "new_token", "");
        RequestParams httpRequest = new RequestParams("https://api.example/wechatPay/wxpay.php");

        // The name and fee are also stored in TakePassWord's static fields before the request is
        // sent.
        TakePassWord.wxPayGoodsName = goodsInfo.getName();
        TakePassWord.wxPayFee = goodsInfo.getPrice1();

        httpRequest.addBodyParameter("subject", goodsInfo.getName());
        // Both "body" and "mount" carry the typed count.
        httpRequest.addBodyParameter("body", goodsCountEdit.getText().toString());
        httpRequest.addBodyParameter("fee", goodsInfo.getPrice1());
        httpRequest.addBodyParameter("mount", goodsCountEdit.getText().toString());
        httpRequest.addBodyParameter("sid", gid);
        httpRequest.addBodyParameter("uid", uid);
        httpRequest.addBodyParameter("username", userName);
        httpRequest.addBodyParameter("token", token);
        httpRequest.addBodyParameter("tel", phoneEdit.getText().toString());
        // client is "2_" plus the Android release, for example "2_10", and brand is "BRAND:MODEL".
        httpRequest.addBodyParameter("client", "2_" + Build.VERSION.RELEASE);

        String model = android.os.Build.MODEL;
        httpRequest.addBodyParameter("brand", Build.BRAND + ":" + model);

        // The "other" field is the consignee, then the literal jz100zj, then the address, followed
        // by title + "_" + input + "zj100fg" for each change row. For example, consignee N,
        // address X and one row titled Size with input L give "Njz100zjXSize_Lzj100fg". The
        // default branch writes three rows.
        if (goodsInfo.getChanges().size() == 0) {
            httpRequest.addBodyParameter("other", consigneeNameEdit.getText().toString() + "jz100zj" + addressEdit.getText().toString());
        } else {
            switch (goodsInfo.getChanges().size()) {
                case 1:
                    httpRequest.addBodyParameter("other", consigneeNameEdit.getText().toString() + "jz100zj" + addressEdit.getText().toString() +
                            addition1Title.getText().toString() + "_" + addition1Edit.getText().toString() + "zj100fg");
                    break;
                case 2:
                    httpRequest.addBodyParameter("other", consigneeNameEdit.getText().toString() + "jz100zj" + addressEdit.getText().toString() +
                            addition1Title.getText().toString() + "_" + addition1Edit.getText().toString() + "zj100fg" +
                            addition2Title.getText().toString() + "_" + addition2Edit.getText().toString() + "zj100fg");
                    break;
                default:
                    httpRequest.addBodyParameter("other", consigneeNameEdit.getText().toString() + "jz100zj" + addressEdit.getText().toString() +
                            addition1Title.getText().toString() + "_" + addition1Edit.getText().toString() + "zj100fg" +
                            addition2Title.getText().toString() + "_" + addition2Edit.getText().toString() + "zj100fg" +
                            addition3Title.getText().toString() + "_" + addition3Edit.getText().toString() + "zj100fg");
                    break;
            }
        }

        // Every order request sends orderid "0".
        httpRequest.addBodyParameter("orderid", "0");

        HttpRequestManager.send(httpRequest, new RequestCallback() {
            @Override
            public void onFinished() {
            }

            @Override
            public void onError(String msg) {
                DialogUtils.dismissMessageDialog(PayActivity.this);
                Toast.makeText(PayActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String result) {
                DialogUtils.dismissMessageDialog(PayActivity.this);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // These pay endpoints use the status string "success", unlike the integer
                    // status of the Port_v2 endpoints. On success, msg holds the WeChat parameters
                    // as a JSON string; otherwise it holds error text.
                    if (jsonObject.getString("status").equals("success")) {
                        WxPayModel wxPayModel = gson.fromJson(jsonObject.getString("msg"), WxPayModel.class);

                        // The server values are copied one to one into PayReq, and sendReq hands
                        // the request to the WeChat client. This method never receives the payment
                        // outcome.
                        PayReq req = new PayReq();
                        req.appId = wxPayModel.getAppid();
                        req.partnerId = wxPayModel.getPartnerid();
                        req.prepayId = wxPayModel.getPrepayid();
                        req.nonceStr = wxPayModel.getNoncestr();
                        req.timeStamp = wxPayModel.getTimestamp();
                        req.packageValue = wxPayModel.getPackageValue();
                        req.sign = wxPayModel.getSign();
                        wxApi.sendReq(req);
                    } else {
                        Toast.makeText(PayActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Log.e("WX_PAY_GET", "异常：" + e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 支付宝支付
     */
    private void payWithAlipay() {
        // Sends the same form fields as payWithWechat, but to the Alipay signing endpoint.
        DialogUtils.showMessageDialog(this, "正在获取订单信息");

        String userName = SharedPrefs.getConfigString(this, "UserName", "");
        String uid = SharedPrefs.getConfigString(this, "new_uid", "");
        final String token = SharedPrefs.getConfigString(this, "new_token", "");
        RequestParams httpRequest = new RequestParams("https://api.example/apppay/getSign.php");

        httpRequest.addBodyParameter("subject", goodsInfo.getName());
        httpRequest.addBodyParameter("body", goodsCountEdit.getText().toString());
        httpRequest.addBodyParameter("fee", goodsInfo.getPrice1());
        httpRequest.addBodyParameter("mount", goodsCountEdit.getText().toString());
        httpRequest.addBodyParameter("sid", gid);
        httpRequest.addBodyParameter("uid", uid);
        httpRequest.addBodyParameter("username", userName);
        httpRequest.addBodyParameter("token", token);
        httpRequest.addBodyParameter("tel", phoneEdit.getText().toString());
        httpRequest.addBodyParameter("client", "2_" + Build.VERSION.RELEASE);

        String model = Build.MODEL;
        httpRequest.addBodyParameter("brand", Build.BRAND + ":" + model);

        if (goodsInfo.getChanges().size() == 0) {
            httpRequest.addBodyParameter("other", consigneeNameEdit.getText().toString() + "jz100zj" + addressEdit.getText().toString());
        } else {
            switch (goodsInfo.getChanges().size()) {
                case 1:
                    httpRequest.addBodyParameter("other", consigneeNameEdit.getText().toString() + "jz100zj" + addressEdit.getText().toString() +
                            addition1Title.getText().toString() + "_" + addition1Edit.getText().toString() + "zj100fg");
                    break;
                case 2:
                    httpRequest.addBodyParameter("other", consigneeNameEdit.getText().toString() + "jz100zj" + addressEdit.getText().toString() +
                            addition1Title.getText().toString() + "_" + addition1Edit.getText().toString() + "zj100fg" +
                            addition2Title.getText().toString() + "_" + addition2Edit.getText().toString() + "zj100fg");
                    break;
                default:
                    httpRequest.addBodyParameter("other", consigneeNameEdit.getText().toString() + "jz100zj" + addressEdit.getText().toString() +
                            addition1Title.getText().toString() + "_" + addition1Edit.getText().toString() + "zj100fg" +
                            addition2Title.getText().toString() + "_" + addition2Edit.getText().toString() + "zj100fg" +
                            addition3Title.getText().toString() + "_" + addition3Edit.getText().toString() + "zj100fg");
                    break;
            }
        }

        httpRequest.addBodyParameter("orderid", "0");

        HttpRequestManager.send(httpRequest, new RequestCallback() {

            @Override
            public void onFinished() {
            }

            @Override
            public void onError(String msg) {
                DialogUtils.dismissMessageDialog(PayActivity.this);
                Toast.makeText(PayActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String result) {
                DialogUtils.dismissMessageDialog(PayActivity.this);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("status").equals("success")) {
                        // The response is parsed a second time with Gson. getMsg yields the
                        // OrderInfo that supplies the order parameters, the encrypted signing key
                        // and the sign type.
                        final OrderSignInfo orderInfo = gson.fromJson(result, OrderSignInfo.class);

                        // 支付的参数
                        String orderParam = buildOrderParams(orderInfo.getMsg());
                        // 用于签名的密钥，以token前8位解出
                        String sign = "";
                        try {
                            // If decrypt throws, including prefixEight failing on a token shorter
                            // than 8 characters, sign stays "" and signing still proceeds with it.
                            sign = RsaUtils.decrypt(orderInfo.getMsg().getSign(), prefixEight(token));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // sign的签名
                        String orderSign = RsaSigner.sign(orderParam, sign);
                        try {
                            // The signature is URL-encoded before it is embedded in payInfo. On
                            // UnsupportedEncodingException the raw signature is kept.
                            orderSign = URLEncoder.encode(orderSign, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        // For example, the result looks like
                        // partner="P"&...&return_url="R"&sign="S"&sign_type="T", where S is the
                        // encoded signature.
                        final String payInfo = orderParam + "&sign=\"" + orderSign + "\"&" + signTypeParam(orderInfo.getMsg());

                        // PayTask.pay waits for the Alipay result, so it runs on a new thread. The
                        // result string is posted to payHandler as PAY_MESSAGE and handled on the
                        // main thread.
                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                final String orderInfo = payInfo;
                                PayTask alipay = new PayTask(PayActivity.this);
                                // 调用支付接口，获取支付结果
                                String result = alipay.pay(orderInfo, true);
                                Message msg = new Message();
                                msg.what = PAY_MESSAGE;
                                msg.obj = result;
                                payHandler.sendMessage(msg);
                            }
                        };
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    } else {
                        Toast.makeText(PayActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }
            }
        });
    }

    /**
     * 签名类型
     */
    private String signTypeParam(OrderInfo orderInfo) {
        // For example, a sign type T yields sign_type="T", which is appended after the sign pair.
        return "sign_type=" + "\"" + orderInfo.getSign_type() + "\"";
    }

    /**
     * 构建订单参数
     */
    private String buildOrderParams(OrderInfo orderInfo) {
        // Fixed key order, each value wrapped in double quotes and the pairs joined by &. This
        // exact string is what RsaSigner signs, so any change to order or quoting changes the
        // signature.
        String orderParam = "partner=\"" + orderInfo.getPartner() + "\"";
        orderParam += "&seller_id=\"" + orderInfo.getSeller_id() + "\"";
        orderParam += "&out_trade_no=\"" + orderInfo.getOut_trade_no() + "\"";
        orderParam += "&subject=\"" + orderInfo.getSubject() + "\"";
        orderParam += "&body=\"" + orderInfo.getBody() + "\"";
        orderParam += "&total_fee=\"" + orderInfo.getTotal_fee() + "\"";
        orderParam += "&notify_url=\"" + orderInfo.getNotify_url() + "\"";
        orderParam += "&service=\"" + orderInfo.getService() + "\"";
        orderParam += "&payment_type=\"" + orderInfo.getPayment_type() + "\"";
        orderParam += "&_input_charset=\"" + orderInfo.get_input_charset() + "\"";
        orderParam += "&it_b_pay=\"" + orderInfo.getIt_b_pay() + "\"";
        orderParam += "&return_url=\"" + orderInfo.getReturn_url() + "\"";
        return orderParam;
    }

    /**
     * 获取前8个字符
     */
    private String prefixEight(String token) {
        // Throws StringIndexOutOfBoundsException for a token shorter than 8 characters. The only
        // caller wraps it in a try block.
        return token.substring(0, 8);
    }

    /**
     * 泉水支付
     */
    private void payWithSpringWater() {
        // A two-step route: first query the user's balance, then call payByCourse only if the
        // balance covers the unit price.
        DialogUtils.showMessageDialog(this, "正在获取订单信息");

        String uid = SharedPrefs.getConfigString(this, "new_uid", "");
        String token = SharedPrefs.getConfigString(this, "new_token", "");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", uid);
            jsonObject.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestParams httpRequest = new RequestParams("https://api.example/index.php/Port_v2/Currency/getUserSpringWater");
        httpRequest.addBodyParameter("params", jsonObject.toString());
        HttpRequestManager.send(httpRequest, new RequestCallback() {
            @Override
            public void onFinished() {
            }

            @Override
            public void onError(String msg) {
                DialogUtils.dismissMessageDialog(PayActivity.this);
                Toast.makeText(PayActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String result) {
                DialogUtils.dismissMessageDialog(PayActivity.this);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // This endpoint reports failure text under error_response.msg instead of a
                    // top-level msg.
                    if (jsonObject.getInt("status") == 1) {
                        JSONObject successResponseObj = jsonObject.getJSONObject("success_response");
                        // The balance and price1 must both be integer strings; otherwise the parse
                        // throws NumberFormatException, which the JSONException catch does not
                        // handle. For example, balance "50" against price "80" gives 50 < 80 and
                        // opens the dialog, while price "50" passes because equal is not less.
                        int springWater = Integer.valueOf(successResponseObj.getString("springwater")).intValue();
                        if (springWater < Integer.parseInt(goodsInfo.getPrice1())) {
                            showSpringWaterDialog();
                        } else {
                            payByCourse();
                        }
                    } else {
                        Toast.makeText(PayActivity.this, jsonObject.getJSONObject("error_response").getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 当泉水小于商品价格时候的弹出对话框
     */
    private void showSpringWaterDialog() {
        // setContentView runs after show, and the findViewById calls must follow it. Touching
        // outside the dialog cancels it without any action.
        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.setContentView(R.layout.dialog_get_spring);

        TextView dayTask = (TextView) dialog.findViewById(R.id.task_get_spring);
        dayTask.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each option opens its screen and dismisses the dialog, while PayActivity stays
                // underneath so the user returns to the filled form.
                startActivity(new Intent(PayActivity.this, DayTaskActivity.class));
                dialog.dismiss();
            }
        });

        TextView recharge = (TextView) dialog.findViewById(R.id.recharge_get_spring);
        recharge.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PayActivity.this, RechargeActivity.class));
                dialog.dismiss();
            }
        });
    }

    /**
     * 使用泉水完成支付
     */
    private void payByCourse() {
        // Sends the same order fields as the other routes, except "body", as JSON in "params". The
        // second put of "other" replaces the first, so the version that includes the addition rows
        // is the one sent.
        DialogUtils.showMessageDialog(this, "正在支付");

        String mUsername = SharedPrefs.getConfigString(this, "UserName", "");
        String mUid = SharedPrefs.getConfigString(this, "new_uid", "");
        String mToken = SharedPrefs.getConfigString(this, "new_token", "");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("subject", goodsInfo.getName());
            jsonObject.put("fee", goodsInfo.getPrice1());
            jsonObject.put("mount", goodsCountEdit.getText().toString());
            jsonObject.put("sid", gid);
            jsonObject.put("uid", mUid);
            jsonObject.put("username", mUsername);
            jsonObject.put("token", mToken);
            jsonObject.put("tel", phoneEdit.getText().toString());
            jsonObject.put("other", consigneeNameEdit.getText().toString() + "jz100zj" + addressEdit.getText().toString());
            if (goodsInfo.getChanges().size() == 0) {
                jsonObject.put("other", consigneeNameEdit.getText().toString() + "jz100zj" + addressEdit.getText().toString());
            } else {
                switch (goodsInfo.getChanges().size()) {
                    case 1:
                        jsonObject.put("other", consigneeNameEdit.getText().toString() + "jz100zj" + addressEdit.getText().toString() +
                                addition1Title.getText().toString() + "_" + addition1Edit.getText().toString() + "zj100fg");
                        break;
                    case 2:
                        jsonObject.put("other", consigneeNameEdit.getText().toString() + "jz100zj" + addressEdit.getText().toString() +
                                addition1Title.getText().toString() + "_" + addition1Edit.getText().toString() + "zj100fg" +
                                addition2Title.getText().toString() + "_" + addition2Edit.getText().toString() + "zj100fg");
                        break;
                    default:
                        jsonObject.put("other", consigneeNameEdit.getText().toString() + "jz100zj" + addressEdit.getText().toString() +
                                addition1Title.getText().toString() + "_" + addition1Edit.getText().toString() + "zj100fg" +
                                addition2Title.getText().toString() + "_" + addition2Edit.getText().toString() + "zj100fg" +
                                addition3Title.getText().toString() + "_" + addition3Edit.getText().toString() + "zj100fg");
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestParams httpRequest = new RequestParams("https://api.example/index.php/Port_v2/Course/haokePay");
        httpRequest.addBodyParameter("params", jsonObject.toString());
        HttpRequestManager.send(httpRequest, new RequestCallback() {
            @Override
            public void onFinished() {
            }

            @Override
            public void onError(String msg) {
                DialogUtils.dismissMessageDialog(PayActivity.this);
                Toast.makeText(PayActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String result) {
                DialogUtils.dismissMessageDialog(PayActivity.this);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Success shows the server msg, returns RESULT_OK and closes, the same outcome
                    // as the Alipay 9000 case.
                    if (jsonObject.getInt("status") == 1) {
                        Toast.makeText(PayActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        PayActivity.this.finish();
                    } else {
                        Toast.makeText(PayActivity.this, jsonObject.getJSONObject("error_response").getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference so the destroyed activity is no longer reachable through
        // instance.
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * 当前实例
     */
    public static PayActivity instance = null;
}
