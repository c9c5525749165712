/*
 * Shows a course purchase confirmation screen, lets the user pick a coupon, an invitation-code
 * rebate and Alipay or WeChat Pay, then pays for the course and returns an isPay result to the
 * caller. onCreate reads the course from the launching intent and asks the server which options
 * apply. Discounts feed the shown price and the fee sent when paying. Both pay paths post order
 * data to a server. Alipay signs and runs PayTask on a worker thread and reports back through
 * handler. WeChat success arrives as a broadcast to payReceiver, and both successes end in
 * finishWithPaid.
 */
package com.melsalio.jiazhan100;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.crypto.CryptoUtils;
import com.braleno.garvovia.entity.CouponInfo;
import com.braleno.garvovia.entity.OrderInfo;
import com.braleno.garvovia.entity.OrderSignInfo;
import com.braleno.garvovia.entity.PayResult;
import com.braleno.garvovia.entity.PhoneVerifyInfo;
import com.braleno.garvovia.entity.VideoDetailInfo;
import com.braleno.garvovia.entity.WxPayModel;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.DialogUtils;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.PhoneValidator;
import com.braleno.garvovia.util.RsaSigner;
import com.braleno.garvovia.util.SharedPrefs;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 继续支付界面
 */
@ContentView(R.layout.activity_video_pay_confirm)
public class VideoPayConfirmActivity extends BaseActivity
{
	/**
	 * Request code for ChooseCouponActivity; onActivityResult only handles results that carry this
	 * code.
	 */
	private static final int REQUEST_CODE_COUPON = 0x01;
	/**
	 * Message codes for handler: MSG_ALI_PAY carries the Alipay result string in obj, and
	 * MSG_COUNTDOWN triggers a countdown UI refresh.
	 */
	private static final int MSG_ALI_PAY = 0x65;
	private static final int MSG_COUNTDOWN = 0x66;
	@ViewInject(R.id.tv_name)
	private TextView nameText;
	@ViewInject(R.id.tv_price)
	private TextView priceText;
	
	@ViewInject(R.id.layout_bind_phone)
	private LinearLayout bindPhoneLayout;
	@ViewInject(R.id.tv_tip)
	private TextView tipText;
	@ViewInject(R.id.et_phone)
	private EditText phoneEdit;
	@ViewInject(R.id.et_identify)
	private EditText identifyEdit;
	@ViewInject(R.id.tv_get_identify)
	private TextView getIdentifyText;
	/**
	 * Code returned by the server in requestVerifyCode; the buy click compares the typed code
	 * against it before binding the phone.
	 */
	private String verifyCode;
	
	@ViewInject(R.id.image_alipay)
	private ImageView alipayImage;
	@ViewInject(R.id.image_wxpay)
	private ImageView wxpayImage;
	@ViewInject(R.id.layout_coupon)
	private Layout couponLayout;
	@ViewInject(R.id.tv_coupon_count)
	private TextView couponCountText;
	@ViewInject(R.id.tv_coupon_price)
	private TextView couponPriceText;	//优惠的金额
	
	@ViewInject(R.id.layout_invitation_code)
	private LinearLayout invitationCodeLayout;
	@ViewInject(R.id.et_invitation_code)
	private EditText invitationCodeEdit;
	@ViewInject(R.id.tv_invitation_code)
	private TextView invitationCodeText;
	@ViewInject(R.id.tv_pay_price)
	private TextView payPriceText;

	/**
	 * Course being bought, read once in initData; every price calculation and payment request
	 * reads it, so it must be set before loadOrderOptions runs.
	 */
	private VideoDetailInfo videoDetail;
	/**
	 * Coupon chosen in ChooseCouponActivity; created in onCreate so later reads of it do not hit
	 * null, and filled by onActivityResult.
	 */
	private CouponInfo couponInfo;
	/**
	 * Rebate stored by applyRebate; stays 0 until a code is accepted, and is subtracted from every
	 * fee sent to the payment servers.
	 */
	private float rebateMoney;	//邀请码返利的金额
	 
	private Gson gson;
	private String uid;
	private IWXAPI wxApi;
	/**
	 * 0 selects Alipay and 1 selects WeChat in pay(); loadOrderOptions or selectPayType may change
	 * it.
	 */
	private int payType = 0x01;	//支付方式,默认微信
	/**
	 * Seconds left before another code may be requested; -1 means no countdown, and
	 * requestVerifyCode only posts when this is negative.
	 */
	private int countDown = -1;
	private boolean phoneBound = true;	//手机号是否绑定，默认已绑定
	private Timer countDownTimer;
	private TimerTask countDownTask;
	private boolean showInvitationCode = false;	//仅后台控制
	/**
	 * Set only after the server accepts a code; when true both pay requests also send the text of
	 * invitationCodeEdit, which applyRebate has made read-only.
	 */
	private boolean invitationCodeApplied = false;	//是否已经应用了invitation code

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		gson = new Gson();
		couponInfo = new CouponInfo();
		// The WeChat API object is kept for the SDK support check in pay() and for sendReq in
		// wxPay.
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");

		uid = SharedPrefs.getConfigString(this, "new_uid", "");
		
		// The receiver is registered here and unregistered in onDestroy. initData must run before
		// loadOrderOptions because that request reads videoDetail.
		registerPayReceiver();
		initData();
		loadOrderOptions();
	}

	/**
	 * 获取可用优惠券数量、邀请码开关和支付方式
	 */
	private void loadOrderOptions()
	{
		JSONObject body = new JSONObject();
		try
		{
			body.put("uid", uid);
			// Course id comes from videoDetail, so initData must already have filled it.
			body.put("courseId", videoDetail.getLive_id());
			body.put("couponType", "course");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		RequestParams request = new RequestParams("https://learn.example/api/app/learnOnline/order");
		request.addBodyParameter("params", body.toString());
		HttpRequestManager.post(request, new RequestCallback()
		{
			@Override
			public void onSuccess(String t)
			{
				JSONObject object;
				try
				{
					object = new JSONObject(t);
					// Status 1 means success; any other status shows the server's error_response
					// message instead.
					if (object.getInt("status") == 0x01)
					{
						String count = object.getJSONObject("success_response").getString("coupon");
						couponCountText.setText("有" + count + "张优惠卷可用");

						// When the options load, the phone-binding section is always hidden.
						bindPhoneLayout.setVisibility(View.GONE);
						
						showInvitationCode = object.getJSONObject("success_response").getBoolean(
								"showInvitationCode");
						if (showInvitationCode)	//若邀请码开启，显示
						{
							invitationCodeLayout.setVisibility(View.VISIBLE);
						}
						else
						{
							invitationCodeLayout.setVisibility(View.GONE);
						}
						
						// Payment value 2 offers only Alipay and selects it, and 3 offers only
						// WeChat. Any other value leaves both icons visible with the default
						// WeChat selection.
						switch (object.getJSONObject("success_response").getInt(
								"payment"))
						{
							case 0x02:
								alipayImage.setVisibility(View.VISIBLE);
								alipayImage
										.setImageResource(R.mipmap.ali_pay_select);
								wxpayImage.setVisibility(View.GONE);
								payType = 0x00;
								break;
							case 0x03:
								alipayImage.setVisibility(View.GONE);
								wxpayImage.setVisibility(View.VISIBLE);
								wxpayImage
										.setImageResource(R.mipmap.wx_pay_select);
								payType = 0x01;
								break;
						}
					}
					else
					{
						Toast.makeText(
								VideoPayConfirmActivity.this,
								object.getJSONObject("error_response").getString(
										"msg"), Toast.LENGTH_SHORT).show();
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFinished()
			{
			}

			@Override
			public void onError(String content)
			{
			}
		});
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Pairs with registerPayReceiver in onCreate; without it the receiver would stay
		// registered against a destroyed activity.
		unregisterReceiver(payReceiver);
	}
	
	/**
	 * 接收微信支付成功的广播
	 */
	private BroadcastReceiver payReceiver = new BroadcastReceiver()
	{

		// Any broadcast matching the filter is treated as a paid WeChat order; the intent contents
		// are not checked.
		@Override
		public void onReceive(Context context, Intent intent)
		{
			finishWithPaid();
		}
	};

	/**
	 * The handler is created during field initialisation, so it binds to the main thread's looper.
	 * That lets worker threads (Alipay, timer) hand UI updates over through messages.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg) 
		{
			switch (msg.what) 
			{
				case MSG_ALI_PAY:
					PayResult payResult = new PayResult((String) msg.obj);
					String resultInfo = payResult.getResult();// 同步返回需要验证的信息

					String resultStatus = payResult.getResultStatus();
					// 判断resultStatus 为9000则代表支付成功
					if (TextUtils.equals(resultStatus, "9000"))
					{
						Toast.makeText(VideoPayConfirmActivity.this, "支付成功",
								Toast.LENGTH_SHORT).show();
						
						finishWithPaid();
					}
					else
					{
						// 判断resultStatus 为非9000则代表可能支付失败
						// “8000”代表支付结果还在等待确认
						if (TextUtils.equals(resultStatus, "8000"))
						{
							Toast.makeText(VideoPayConfirmActivity.this, "支付结果确认中",
									Toast.LENGTH_SHORT).show();
						}
						else
						{
							// 其他值就可以判断为支付失败
							Toast.makeText(VideoPayConfirmActivity.this, "支付失败",
									Toast.LENGTH_SHORT).show();
						}
					}
					break;
				case MSG_COUNTDOWN:
					// The timer thread decrements countDown once per second. When it drops below
					// zero the button becomes clickable again and the timer is torn down. For
					// example, 60 shows "等待59秒" on the first tick, and the reset happens after the
					// tick that reaches -1.
					if (countDown < 0)
					{
						getIdentifyText.setText("重新获取");
						getIdentifyText.setClickable(true);
						getIdentifyText.setBackground(getResources().getDrawable(
								R.drawable.corners_bg_blue));
						cancelCountDown();
					}
					else
					{
						getIdentifyText.setClickable(false);
						getIdentifyText.setBackground(getResources().getDrawable(
								R.drawable.corner_bg_bind_phone_gray));
						getIdentifyText.setText("等待" + countDown + "秒");
					}
					break;
				// Unknown message codes are ignored.
				default:
					break;
			}
		};
	};
	
	private void initData()
	{
		// The caller must put a bundle extra named "bundle" holding videoDetailInfo. Without it
		// videoDetail stays null and the next line throws a NullPointerException.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		if (bundle != null)
			videoDetail = (VideoDetailInfo) bundle.getSerializable("videoDetailInfo");
		
		nameText.setText("课程名称:" + videoDetail.getTitle());
		priceText.setText("课程价格:" + videoDetail.getPrice());

		payPriceText.setText("￥ " + videoDetail.getPrice());
		// The discount display starts at zero until a coupon or rebate changes it.
		couponPriceText.setText("￥ " + 0);	//显示优惠的金额
	}
	
	private void registerPayReceiver()
	{
		IntentFilter filter = new IntentFilter();
		// Action string of the broadcast that tells this screen a WeChat payment has succeeded.
		filter.addAction("action.wxpayreplaysuccess");
		registerReceiver(payReceiver, filter);
	}
	
	/**
	 * Reports success to the caller as RESULT_OK with isPay true, then closes the screen. Used by
	 * both the Alipay and WeChat success paths.
	 */
	private void finishWithPaid()
	{
		Intent intent = new Intent();
		intent.putExtra("isPay", true);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	/**
	 * OnClick event
	 */
	@Event(value = { R.id.back, R.id.tv_get_identify, R.id.layout_coupon, R.id.image_wxpay,
			R.id.image_alipay, R.id.tv_invitation_code, R.id.btn_buy})
	private void click(View v)
	{
		switch (v.getId())
		{
			case R.id.back:
				onBackPressed();
				break;
			case R.id.tv_get_identify:
				String phone = phoneEdit.getText().toString();
				// Only numbers accepted by PhoneValidator trigger a code request; others get a
				// toast.
				if (PhoneValidator.isPhoneNumber(phone))
				{
					requestVerifyCode(phone);
				}
				else
				{
					Toast.makeText(this,
							getResources().getText(R.string.toast_pls_input_right_phone),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.layout_coupon:
				// ChooseCouponActivity receives the current coupon, the list price and the course
				// id. It answers through onActivityResult with price, couponId and title extras.
				Intent intent = new Intent(this, ChooseCouponActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("couponInfo", couponInfo);
				bundle.putFloat("price", videoDetail.getPrice());
				bundle.putString("courseId", videoDetail.getLive_id());
				
				intent.putExtra("bundle", bundle);
				startActivityForResult(intent, REQUEST_CODE_COUPON);
				break;
			case R.id.image_wxpay:
				selectPayType(1);
				break;
			case R.id.image_alipay:
				selectPayType(0);
				break;
			case R.id.tv_invitation_code:
				String code = invitationCodeEdit.getText().toString();
				if (!TextUtils.isEmpty(code))
				{
					// Disabled while the check is in flight so the code is not sent twice.
					// checkInviteCode enables it again on a server rejection or network error.
					invitationCodeText.setClickable(false);
					checkInviteCode(code);
				}
				break;
			case R.id.btn_buy:
				//未绑定手机号时需要先校验验证码并绑定
				if (!phoneBound)
				{
					// Binding goes ahead only when the typed code is non-empty and equals the one
					// the server returned; bindPhone then sends it to the server too.
					if (!TextUtils.isEmpty(identifyEdit.getText().toString())
							&& identifyEdit.getText().toString().equals(verifyCode))
					{
						bindPhone(phoneEdit.getText().toString(), identifyEdit.getText().toString());
					}
					else
					{
						Toast.makeText(this, "验证码不正确", Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					pay();	//直接支付
				}
				break;
		}
	}
	
	/**
	 * 绑定手机号码
	 * 
	 * @param phone
	 * @param verifyCode
	 */
	private void bindPhone(String phone, final String verifyCode)
	{
		JSONObject body = new JSONObject();
		// Reads uid again into a local variable that shadows the field.
		final String uid = SharedPrefs.getConfigString(this, "new_uid", "");
		try
		{
			body.put("uid", uid);
			body.put("mobile", phone);	//需要传递手机号码
			body.put("verificationcode", verifyCode);	//需要传递验证码
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
		
		RequestParams request = new RequestParams("https://app.example/index.php/Port_v2/User/bindUserMobile");
		request.addBodyParameter("params", body.toString());
		HttpRequestManager.post(request, new RequestCallback()
		{
			@Override
			public void onSuccess(String t)
			{
				JSONObject object;
				try
				{
					object = new JSONObject(t);
					if (object.getInt("status") == 0x01)
					{
						// Payment starts only after the server confirms the binding, so an unbound
						// user never reaches pay() directly.
						pay();	//绑定成功后直接支付
					}
					else
					{
						Toast.makeText(
								VideoPayConfirmActivity.this,
								object.getJSONObject("error_response").getString("msg"),
								Toast.LENGTH_SHORT).show();
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFinished()
			{
			}

			@Override
			public void onError(String content)
			{
				Toast.makeText(VideoPayConfirmActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 应用邀请码返利
	 * 
	 * @param code
	 */
	private void checkInviteCode(String code)
	{
		JSONObject body = new JSONObject();
		
		try
		{
			body.put("invite_code", code);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		RequestParams request = new RequestParams("https://app.example/index.php/Port_v2/WechatRebate/checkInviteCode");
		request.addBodyParameter("params", body.toString());
		HttpRequestManager.post(request, new RequestCallback()
		{
			@Override
			public void onSuccess(String t)
			{
				JSONObject object;
				try
				{
					object = new JSONObject(t);
					if (object.getInt("status") == 0x01)
					{
						// Set before applyRebate so the pay requests include the code from now on.
						// The button stays disabled, so the code cannot be applied twice.
						invitationCodeApplied = true;
						float rebatePrice = (float) object.getJSONObject("success_response")
								.getDouble("rebate_money");
						applyRebate(rebatePrice);
					}
					else
					{
						invitationCodeText.setClickable(true);
						Toast.makeText(
								VideoPayConfirmActivity.this,
								object.getJSONObject("error_response").getString("msg"),
								Toast.LENGTH_SHORT).show();
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFinished()
			{
			}

			@Override
			public void onError(String content)
			{
				invitationCodeText.setClickable(true);
				Toast.makeText(VideoPayConfirmActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 更改视图
	 * 
	 * @param rebate 要返利的金额
	 */
	private void applyRebate(float rebate)
	{
		// 隐藏键盘
		InputMethodManager inputMethodManager = (InputMethodManager) 
				getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard that was opened for typing the invitation code.
		inputMethodManager.hideSoftInputFromWindow(invitationCodeEdit.getWindowToken(), 0);  
		
		invitationCodeText.setBackgroundResource(R.drawable.corner_bg_bind_phone_gray);
		invitationCodeText.setClickable(false);	//不能点击
		
		// 邀请码框不可用
		invitationCodeEdit.setFocusable(false);
		invitationCodeEdit.setFocusableInTouchMode(false);
		invitationCodeEdit.setBackgroundColor(Color.parseColor("#ebebe4"));

		//计算总共减去的金额
		BigDecimal priceBigDecimal = new BigDecimal(videoDetail.getPrice());
		BigDecimal couponBigDecimal = new BigDecimal(couponInfo.getCouponPrice());
		BigDecimal rebateBigDecimal = new BigDecimal(rebate);
		
		double payPriceDouble = priceBigDecimal.subtract(couponBigDecimal)
				.subtract(rebateBigDecimal).doubleValue();
		// Pattern ".00" always prints two decimals and no integer digit below 1. So 84.5 becomes
		// "84.50", and 0.5 would become ".50".
		DecimalFormat format = new DecimalFormat(".00");
		
		//减去金额的格式化
		String reducePrice = format.format(couponBigDecimal.add(rebateBigDecimal).doubleValue());
		
		//需要支付的金额格式化
		String payPrive = format.format(payPriceDouble);
		
		couponPriceText.setText("￥" + reducePrice);	//已优惠的金额
		payPriceText.setText("￥" + payPrive);	//实际需花费的金额
		
		// Stored last so the fee sent in aliPay and wxPay subtracts the same rebate the screen now
		// shows.
		rebateMoney = rebate;
	}
	
	/**
	 * 修改支付方式
	 * 
	 * @param type
	 */
	private void selectPayType(int type)
	{
		// Swaps the selected and normal icons so exactly one method looks selected; values other
		// than 0 and 1 change nothing.
		switch (type)
		{
			case 0:	//支付宝
				alipayImage.setImageResource(R.mipmap.ali_pay_select);
				wxpayImage.setImageResource(R.mipmap.wx_pay_normal);
				payType = 0;
				break;
			case 1:	//微信
				wxpayImage.setImageResource(R.mipmap.wx_pay_select);
				alipayImage.setImageResource(R.mipmap.ali_pay_normal);
				payType = 1;
				break;
		}
	}

	/*
	 * 未支付返回时, isPay 为 false 并结束界面
	 */
	@Override
	public void onBackPressed()
	{
		// Every non-paying exit, including the back view's click, reports RESULT_CANCELED with
		// isPay false.
		Intent intent = new Intent();
		intent.putExtra("isPay", false);
		setResult(Activity.RESULT_CANCELED, intent);
		finish();
	}
	
	/**
	 * 请求网络服务器,发送需要验证的手机号
	 * 
	 * @param phone	需要验证的手机号
	 */
	private void requestVerifyCode(String phone)
	{
		JSONObject body = new JSONObject();
		try
		{
			body.put("mobile", phone);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		RequestParams request = new RequestParams("https://app.example/index.php/Port_v2/User/acceptVerify");
		request.addBodyParameter("params", body.toString());
		// A code is requested only when no countdown is running, which throttles repeated clicks
		// on the button.
		if (countDown < 0)
		{
			HttpRequestManager.post(request, new RequestCallback()
			{
				@Override
				public void onSuccess(String t)
				{
					ResponseInfo info = JsonUtil.parseResponse(t, PhoneVerifyInfo.class);
					if (info.getStatus() == 0x01)
					{
						Toast.makeText(VideoPayConfirmActivity.this, info.getMsg(),
								Toast.LENGTH_SHORT).show();
						verifyCode = ((PhoneVerifyInfo) info.getSuccess_response()).getVerify();

						// Starts the one-second timer and sets 60 seconds, which disables the
						// button through MSG_COUNTDOWN until the countdown runs out.
						startCountDown();
						countDown = 60;
					}
					else
					{
						Toast.makeText(VideoPayConfirmActivity.this,
								info.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFinished()
				{
				}

				@Override
				public void onError(String content)
				{
					Toast.makeText(VideoPayConfirmActivity.this, content, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	/**
	 * 电话验证码倒计时
	 */
	private void startCountDown()
	{
		// Only one timer runs at a time; cancelCountDown clears both fields so the next call can
		// build a fresh pair.
		if (countDownTimer == null)
		{
			// Daemon timer, so its thread does not keep the process alive.
			countDownTimer = new Timer(true);
			if (countDownTask == null)
			{
				countDownTask = new TimerTask()
				{
					@Override
					public void run()
					{
						// Runs on the timer thread; the views are updated on the main thread
						// through handler.
						countDown--;
						Message message = new Message();
						message.what = MSG_COUNTDOWN;
						handler.sendMessage(message);
					}
				};
			}
			// No initial delay and a 1000 ms period: the first tick fires at once, then once a
			// second.
			countDownTimer.schedule(countDownTask, 0, 1000);
		}
	}
	
	/**
	 * 取消计时器 
	 */
	private void cancelCountDown()
	{
		if (countDownTimer != null)
		{
			// A cancelled java.util.Timer or TimerTask cannot be scheduled again, so both are
			// nulled so they get recreated.
			countDownTimer.cancel();
			countDownTimer = null;
		}
		if (countDownTask != null)
		{
			countDownTask.cancel();
			countDownTask = null;
		}
	}
	
	/**
	 * 选择支付类型并且处理
	 */
	private void pay()
	{
		switch (payType)
		{
			case 0:	//选择支付宝支付
				aliPay();
				break;
			case 1:	//选择微信支付
				// WeChat Pay is attempted only when the installed WeChat's supported API level
				// reaches the SDK's pay threshold.
				boolean isPaySupported = wxApi.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT;
				if (!isPaySupported)
				{
					Toast.makeText(this, R.string.wx_pay_disable, Toast.LENGTH_SHORT).show();
				}
				else
				{
					wxPay();
				}
				break;
			default:
				// Reached only if payType holds a value other than 0 or 1.
				Toast.makeText(this, "请选择支付方式", Toast.LENGTH_SHORT).show();
				break;
		}
	}
	
	/** 
	 * 进行微信支付
	 */
	private void wxPay()
	{
		DialogUtils.showMessageDialog(this, "正在支付");
		String userName = SharedPrefs.getConfigString(this, "UserName", "");
		String uid = SharedPrefs.getConfigString(this, "new_uid", "");
		String token = SharedPrefs.getConfigString(this, "new_token", "");
		
		RequestParams request = new RequestParams("https://app.example/wechatPay/wxpay.php");
		request.addBodyParameter("subject", videoDetail.getSubject());
		request.addBodyParameter("body", videoDetail.getSubject());
		// Fee is float arithmetic on the list price, coupon price and rebate turned into text. For
		// example, 100 - 10 - 5.5 is sent as "84.5".
		request.addBodyParameter("fee", String.valueOf(videoDetail.getPrice()-couponInfo.getCouponPrice()-rebateMoney));	//必须减去优惠的金额
		request.addBodyParameter("mount", videoDetail.getMount());
		request.addBodyParameter("sid", videoDetail.getSid());
		request.addBodyParameter("uid", uid);
		request.addBodyParameter("username", userName);
		request.addBodyParameter("token", token);
		request.addBodyParameter("tel", videoDetail.getTel());
		request.addBodyParameter("other", videoDetail.getOther());
		request.addBodyParameter("orderid", videoDetail.getOrderid());
		request.addBodyParameter("act", videoDetail.getAct());
		
		// The coupon id is sent even when no coupon was chosen; onActivityResult stores -1 when
		// the result has no couponId.
		request.addBodyParameter("coupon", String.valueOf(couponInfo.getCouponId()));	//优惠券ID
		if (invitationCodeApplied)	//应用了邀请码,传递邀请码参数
		{
			request.addBodyParameter("inviteCode", invitationCodeEdit.getText().toString());
		}
		
		// Client tag joins a fixed prefix with the Android release; brand joins manufacturer and
		// model with a colon.
		request.addBodyParameter("client", "2_" + Build.VERSION.RELEASE);
		String model = Build.MODEL;
		request.addBodyParameter("brand", Build.BRAND + ":" + model);

		HttpRequestManager.post(request, new RequestCallback()
		{
			@Override
			public void onSuccess(String t)
			{
				DialogUtils.dismissMessageDialog(VideoPayConfirmActivity.this);
				try
				{
					JSONObject object = new JSONObject(t);
					// This endpoint reports success as the string "success", not the numeric
					// status used by the other requests.
					if (object.getString("status").equals("success"))
					{
						// The msg field is itself a JSON string holding the prepay parameters that
						// are copied into PayReq.
						WxPayModel payModel = gson.fromJson(object.getString("msg"), WxPayModel.class);
						PayReq req = new PayReq();
						req.appId = payModel.getAppid();
						req.partnerId = payModel.getPartnerid();
						req.prepayId = payModel.getPrepayid();
						req.nonceStr = payModel.getNoncestr();
						req.timeStamp = payModel.getTimestamp();
						req.packageValue = payModel.getPackageValue();
						req.sign = payModel.getSign();
						// Hands the order to the WeChat app. The outcome returns as the broadcast
						// handled by payReceiver, not through this callback.
						wxApi.sendReq(req);
					}
					else
					{
						Toast.makeText(VideoPayConfirmActivity.this, object.getString("msg"),
								Toast.LENGTH_SHORT).show();
					}
				}
				catch (JSONException e)
				{
					Log.e("WX_PAY_GET", "异常：" + e.getMessage());
					e.printStackTrace();
				}
			}

			@Override
			public void onFinished()
			{
			}

			@Override
			public void onError(String content)
			{
				DialogUtils.dismissMessageDialog(VideoPayConfirmActivity.this);
				Toast.makeText(VideoPayConfirmActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 支付宝支付具体处理逻辑
	 */
	private void aliPay()
	{
		DialogUtils.showMessageDialog(this, "正在获取订单信息");
		/*
		 * 一些字符串的获取
		 */
		String userName = SharedPrefs.getConfigString(this, "UserName", "");
		String uid = SharedPrefs.getConfigString(this, "new_uid", "");
		String token = SharedPrefs.getConfigString(this, "new_token", "");
		
		/*
		 * 先不进行参数的转换,获得签名
		 */
		RequestParams request = new RequestParams("https://app.example/apppay/getSign.php");
		request.addBodyParameter("subject", videoDetail.getSubject());
		request.addBodyParameter("body", videoDetail.getSubject());
		request.addBodyParameter("fee", String.valueOf(videoDetail.getPrice()-couponInfo.getCouponPrice()-rebateMoney));	//必须减去优惠的金额
		request.addBodyParameter("mount", videoDetail.getMount());
		request.addBodyParameter("sid", videoDetail.getSid());
		request.addBodyParameter("uid", uid);
		request.addBodyParameter("username", userName);
		request.addBodyParameter("token", token);
		request.addBodyParameter("tel", videoDetail.getTel());
		request.addBodyParameter("other", videoDetail.getOther());
		request.addBodyParameter("orderid", videoDetail.getOrderid());
		request.addBodyParameter("act", videoDetail.getAct());
		request.addBodyParameter("coupon", String.valueOf(couponInfo.getCouponId()));	//优惠券ID
		
		if (invitationCodeApplied)	//应用了邀请码,传递邀请码参数
		{
			request.addBodyParameter("inviteCode", invitationCodeEdit.getText().toString());
		}
		
		request.addBodyParameter("client", "2_" + Build.VERSION.RELEASE);
		String model = Build.MODEL;
		request.addBodyParameter("brand", Build.BRAND + ":" + model);
		
		HttpRequestManager.post(request, new RequestCallback()
		{
			@Override
			public void onSuccess(String t)
			{
				DialogUtils.dismissMessageDialog(VideoPayConfirmActivity.this);
				JSONObject object;
				try
				{
					object = new JSONObject(t);
					if (object.getString("status").equals("success"))
					{
						// The whole response is parsed again with Gson; its msg object supplies
						// both the order fields and the encrypted sign.
						OrderSignInfo signInfo = gson.fromJson(t, OrderSignInfo.class);
						
						// 订单
						String orderInfo = buildOrderInfo(signInfo.getMsg());

						String signature = "";
						try
						{
							// Decrypts the server's sign value with the first eight characters of
							// the token. Any exception, including a token shorter than eight
							// characters, leaves signature at its initial value.
							signature = CryptoUtils.decrypt(
									signInfo.getMsg().getSign(), getKeyPrefix(token));
						}
						catch (Exception e1)
						{
							e1.printStackTrace();
						}

						// 签名并进行URL编码
						String sign = RsaSigner.sign(orderInfo, signature);
						try
						{
							// Encodes the signature as UTF-8 URL text before it is put inside the
							// quoted sign parameter.
							sign = URLEncoder.encode(sign, "UTF-8");
						}
						catch (UnsupportedEncodingException e)
						{
							e.printStackTrace();
						}

						/*
						 * 完整的符合支付宝参数规范的订单信息
						 */
						final String payInfo = orderInfo + "&sign=\"" + sign
								+ "\"&" + getSignType(signInfo.getMsg());

						Runnable payRunnable = new Runnable()
						{

							@Override
							public void run()
							{
								// 构造PayTask 对象
								PayTask alipay = new PayTask(
										VideoPayConfirmActivity.this);
								// 调用支付接口，获取支付结果
								String result = alipay.pay(payInfo, true);

								Message msg = new Message();
								msg.what = MSG_ALI_PAY;
								msg.obj = result;
								handler.sendMessage(msg);
							}
						};

						// 在子线程中调用支付接口
						Thread payThread = new Thread(payRunnable);
						payThread.start();
					}
					else
					{
						Toast.makeText(VideoPayConfirmActivity.this, object.getString("msg"),
								Toast.LENGTH_SHORT).show();
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFinished()
			{
			}

			@Override
			public void onError(String content)
			{
				DialogUtils.dismissMessageDialog(VideoPayConfirmActivity.this);
				Toast.makeText(VideoPayConfirmActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 签名类型参数
	 * @param orderInfo
	 * @return
	 */
	private String getSignType(OrderInfo orderInfo)
	{
		String orderInfoStr;
		// Quotes the value the same way buildOrderInfo does; it is appended after the sign
		// parameter.
		orderInfoStr = "sign_type=\"" + orderInfo.getSign_type() + "\"";

		return orderInfoStr;
	}
	
	/**
	 * 构建支付宝的订单完整信息 
	 * 
	 * @param info
	 * @return
	 */
	private String buildOrderInfo(OrderInfo info)
	{
		// 订单
		String orderInfo = "partner=" + "\"" + info.getPartner() + "\"";

		// Each key is joined with & and its value wrapped in double quotes, in a fixed order, for
		// example partner="…"&seller_id="…". Null fields appear as the text null.
		orderInfo += "&" + "seller_id=" + "\"" + info.getSeller_id() + "\"";

		orderInfo += "&" + "out_trade_no=" + "\"" + info.getOut_trade_no()
				+ "\"";

		orderInfo += "&" + "subject=" + "\"" + info.getSubject() + "\"";

		orderInfo += "&" + "body=" + "\"" + info.getBody() + "\"";

		orderInfo += "&" + "total_fee=" + "\"" + info.getTotal_fee() + "\"";

		orderInfo += "&" + "notify_url=" + "\"" + info.getNotify_url() + "\"";

		orderInfo += "&" + "service=" + "\"" + info.getService() + "\"";

		orderInfo += "&" + "payment_type=" + "\"" + info.getPayment_type()
				+ "\"";

		orderInfo += "&" + "_input_charset=" + "\"" + info.get_input_charset()
				+ "\"";

		orderInfo += "&" + "it_b_pay=" + "\"" + info.getIt_b_pay() + "\"";

		orderInfo += "&" + "return_url=" + "\"" + info.getReturn_url() + "\"";

		return orderInfo;
	}
	
	/**
	 * 取前八位作为解密的key
	 */
	private String getKeyPrefix(String value)
	{
		// Throws StringIndexOutOfBoundsException for values shorter than eight characters; the
		// only caller wraps it in a catch.
		return value.substring(0, 8);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
		case REQUEST_CODE_COUPON:	//返回的是优惠券界面
			if (resultCode == Activity.RESULT_OK && data != null && couponInfo != null)
			{
				// Missing extras fall back to price 0 and couponId -1.
				couponInfo.setCouponPrice(data.getFloatExtra("price", 0));
				couponInfo.setCouponId(data.getIntExtra("couponId", -1));
				couponInfo.setCouponTitle(data.getStringExtra("title"));

				// Price 0 with no title means the user chose no coupon. The screen then shows the
				// full list price, with no rebate subtracted.
				if (data.getFloatExtra("price", 0) == 0
						&& TextUtils.isEmpty(data.getStringExtra("title")))
				{
					couponCountText.setText("不使用优惠卷");
					couponPriceText.setText("￥" + 0);	//返回不使用优惠券
					payPriceText.setText("￥" + videoDetail.getPrice());
				}
				else
				{
					couponCountText.setText("已使用" + couponInfo.getCouponTitle());
					
					//计算优惠后的金额
					BigDecimal priceBigDecimal = new BigDecimal(videoDetail.getPrice());
					BigDecimal couponBigDecimal = new BigDecimal(couponInfo.getCouponPrice());
					BigDecimal rebateBigDecimal = new BigDecimal(rebateMoney);
					
					float payPrice = priceBigDecimal.subtract(couponBigDecimal)
							.subtract(rebateBigDecimal)
							.floatValue();
					
					// A discount larger than the price is shown as the whole price discounted and
					// 0 to pay. For example, price 30 with coupon 50 gives -20, so "￥30" and "￥0"
					// are shown.
					if (payPrice < 0)
					{
						couponPriceText.setText("￥" + videoDetail.getPrice());	//优惠了所有的价格
						payPriceText.setText("￥" + 0);
					}
					else	//获取的支付金额大于0,在进行UI的（优惠金额和支付价格的）赋值
					{
						DecimalFormat format = new DecimalFormat(".00");
						
						// Formatted with ".00" as in applyRebate. For example, coupon 10 and
						// rebate 5.5 show "￥15.50" discounted, and a price of 100 shows "￥84.50"
						// to pay.
						String reducePrice  = format.format(couponBigDecimal.add(rebateBigDecimal).floatValue());
						String payPrice2 = format.format(payPrice);

						couponPriceText.setText("￥" + reducePrice);	//返回的是金额
						payPriceText.setText("￥" + payPrice2);
					}
				}
			}
			break;
		}
	}

}
