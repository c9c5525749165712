/*
 * Splash screen that fades its layout in while it refreshes a stored token over the network and
 * starts a location request at the same time. Navigation waits for two gates shared as fields, the
 * 800 ms fade and the token step, and whichever of onAnimationEnd or the request's onFinished runs
 * second calls navigateNext. With no stored uid, the token gate opens at once. navigateNext shows
 * the guide on first launch, then an entry ad when it is enabled and its image exists, and
 * otherwise goToMainScreen picks the grade chooser or the main screen. The location listener
 * stores a city preference and sets the static locationResolved flag.
 */
package com.melsalio.jiazhan100;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.Poi;
import com.braleno.garvovia.base.ui.jiazhang100Application;
import com.braleno.garvovia.crypto.RsaUtils;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.LocationHelper;
import com.braleno.garvovia.util.SharedPrefs;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import com.umeng.analytics.MobclickAgent;
import org.xutils.http.RequestParams;

public class AppStart extends Activity {

    /**
     * Read from preferences in loadSettings; it is written back as false just before the guide
     * screen starts, so the guide appears on one launch only.
     */
    private boolean firstIn = false;
    private boolean entryShow = false;
    /**
     * Gate for the token step: set true synchronously when there is no uid, or in the request's
     * onFinished.
     */
    private boolean tokenFinished = false;
    /**
     * Gate for the fade: set true in onAnimationEnd, and checked by onFinished to decide who
     * navigates.
     */
    private boolean animationEnded = false;
    private String uid;
    private String focusGrade;
    /**
     * Static, so it outlives this activity; set after the first usable location fix and never
     * reset here.
     */
    public static boolean locationResolved = false;
    
    private LocationHelper locationService;
    /**
     * Compared with the fix's city code: any match stores one city value, and any other code,
     * including null, stores the other.
     */
    private String[] cityCodes = new String[] { "158", "222", "313", "159", "273", "220", "219", "312", "272", "221", 
    		"275", "314", "363", "274" };

    @Override
    protected void onStart() {
    	// The location request starts each time the activity becomes visible and is stopped only
    	// in onDestroy.
    	super.onStart();
    	locationService = jiazhang100Application.getJz100ApplicationInstance().locationService;
    	locationService.addListener(locationListener);
    	locationService.setOption(locationService.buildDefaultOption());
    	locationService.startLocation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = View.inflate(this, R.layout.app_start, null);
        setContentView(view);

        // Runs before the animation starts because it may open the token gate synchronously when
        // no uid is stored.
        loadSettings();

        AlphaAnimation anim = new AlphaAnimation(0.5f, 1.0f);
        anim.setDuration(800);
        view.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animationEnded = true;
                // If the token step already finished, navigate now; otherwise onFinished will do
                // it when the request completes.
                if (tokenFinished) {
                    navigateNext();
                }
            }
        });
    }

    private void loadSettings() {
        firstIn = SharedPrefs.getFirstLoadBoolean(this, "first_in", true);
        // Only the exact stored value "1" enables the entry ad; the missing-key default "" leaves
        // it off.
        if ("1".equals(SharedPrefs.getPrefString(this, "entry_isShow", ""))) {
            entryShow = true;
        }

        firstIn = SharedPrefs.getFirstLoadBoolean(this, "first_in", true);
        uid = SharedPrefs.getConfigString(this, "new_uid", "");
        // No uid means there is no token to refresh, so navigation waits only on the fade.
        if (TextUtils.isEmpty(uid)) {
            tokenFinished = true;
        } else {
            refreshToken();
        }

        focusGrade = SharedPrefs.getConfigString(this, "focus_grade", "");
    	
        // When the installed versionCode is above the stored one, the four first-load flags reset
        // and the new code is saved, so this runs once per upgrade. Example: stored 0 (first run),
        // installed 12 → flags set and 12 saved, and on the next launch 12 < 12 is false.
        try {
			int versionCode = getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
			int lastVersionCode = SharedPrefs.getFirstLoadInt(this, "version", 0);
			if (lastVersionCode < versionCode) {
				SharedPrefs.putFirstLoadBoolean(this, "news_first_load", true);
				SharedPrefs.putFirstLoadBoolean(this, "community_first_load", true);
				SharedPrefs.putFirstLoadBoolean(this, "expert_first_load", true);
				SharedPrefs.putFirstLoadBoolean(this, "school_first_load", true);
				SharedPrefs.putFirstLoadInt(this, "version", versionCode);
			}
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, the first-load flags and the stored version stay
			// unchanged.
			e.printStackTrace();
		} 
        
    }
    
    private void refreshToken() {
    	// Sends {"uid": uid}, encrypted with RsaUtils, as the "params" body field. A JSON or
    	// encryption failure becomes a RuntimeException that propagates out through loadSettings
    	// into onCreate.
    	RequestParams request = new RequestParams("https://api.example/api/app/user/token/update");
    	JSONObject jsonObject = new JSONObject();
    	try {
			jsonObject.put("uid", uid);
		} catch (JSONException e1) {
			e1.printStackTrace();
			throw new RuntimeException(e1);
		}
    	String params = null;
    	try {
			params = RsaUtils.encrypt(jsonObject.toString(), "");
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
    	request.addBodyParameter("params", params);
    	HttpRequestManager.send(request, new RequestCallback() {
			
			@Override
			public void onSuccess(String result) {
				// Decrypts the reply and stores success_response.token under "new_token" only when
				// status is 1. optString yields "" if token is absent, and any parse error is
				// printed and ignored.
				String as;
				try {
					as = RsaUtils.decrypt(result, "");
					JSONObject jsonObject = new JSONObject(as);
					int status = jsonObject.getInt("status");
					if(status == 1) {
						JSONObject success_response = jsonObject.getJSONObject("success_response");
						String token = success_response.optString("token");
						SharedPrefs.putConfigString(AppStart.this, "new_token", token);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFinished() {
				tokenFinished = true;
				if (animationEnded) {
					navigateNext();
				}
			}
			
			@Override
			public void onError(String errorMsg) {
				
			}
		});
    }
    

    /**
     * Example: firstIn false and no stored focus grade → ChooseFocusGradeActivity; with a grade →
     * MainActivity. Each path finishes the splash so back does not return to it.
     */
    private void goToMainScreen() {
        if (firstIn) {
            SharedPrefs.putFirstLoadBoolean(this, "first_in", false);
            startActivity(new Intent(this, GuideActivity.class));
            finish();
        } else {
        	if (TextUtils.isEmpty(focusGrade)) {
        		startActivity(new Intent(this, ChooseFocusGradeActivity.class));
                finish();
            } else {
            	startActivity(new Intent(this, MainActivity.class));
                finish();
            }
        }

        // Applies a fade in place of the default transition for the activity just started.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void navigateNext() {
        if (firstIn) {
            SharedPrefs.putFirstLoadBoolean(this, "first_in", false);
            startActivity(new Intent(this, GuideActivity.class));
            finish();
        } else {
            // The ad image is looked up in the app-specific external files directory; both the
            // preference flag and the file are required.
            File file = new File(getExternalFilesDir(null), "entry_ads.jpg");
            if (entryShow && file.exists()) {
                startActivity(new Intent(this, EntryAdsActivity.class));
                finish();
            } else {
                goToMainScreen();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng analytics session tracking, paired with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Unregisters and stops location so updates no longer reach this finished activity.
    	locationService.removeListener(locationListener);
    	locationService.stopLocation();
    }
    
    private BDLocationListener locationListener = new BDLocationListener() {//定义百度定位监听器
    	
    	@Override
    	public void onReceiveLocation(BDLocation location) {
    		// A null fix or a server error is skipped without writing the city or setting
    		// locationResolved.
    		if (location == null)
    			return;
   		
    		if (location.getLocType() == BDLocation.TypeServerError) {
    			return;
    		}
    		
    		boolean isContain = false;
    		// Plain linear scan; equals is called on the array element, so a null city code simply
    		// matches nothing.
    		String cityCode = location.getCityCode();
    		for (String code : cityCodes) {
    			if (code.equals(cityCode)) {
    				isContain = true;
    				break;
    			}
    		}
    		if (isContain) {
    			SharedPrefs.putConfigString(AppStart.this, "city", "0731");
    		} else {
    			SharedPrefs.putConfigString(AppStart.this, "city", "027");
    		}
    		
    		// Builds a multi-line diagnostic text that is only logged under the "bdLocation" tag.
    		// It adds POI names separated by ";" and extra fields that depend on the fix type.
    		StringBuffer sb = new StringBuffer(256);
    		sb.append("time : ");
    		sb.append(location.getTime());
    		sb.append("\nerror code : ");
    		sb.append(location.getLocType());
    		sb.append("\nlatitude : ");
    		sb.append(location.getLatitude());
    		sb.append("\nlontitude : ");
    		sb.append(location.getLongitude());
    		sb.append("\nradius : ");
    		sb.append(location.getRadius());
    		sb.append("\nCountryCode : ");
    		sb.append(location.getCountryCode());
    		sb.append("\nCountry : ");
    		sb.append(location.getCountry());
    		sb.append("\ncitycode : ");
    		sb.append(location.getCityCode());
    		sb.append("\ncity : ");
    		sb.append(location.getCity());
    		sb.append("\nDistrict : ");
    		sb.append(location.getDistrict());
    		sb.append("\nStreet : ");
    		sb.append(location.getStreet());
    		sb.append("\naddr : ");
    		sb.append(location.getAddrStr());
    		sb.append("\nDescribe: ");
    		sb.append(location.getLocationDescribe());
    		sb.append("\nDirection(not all devices have value): ");
    		sb.append(location.getDirection());
    		sb.append("");
    		if (location.getPoiList() != null && !location.getPoiList().isEmpty()) {
    			for (int i = 0; i < location.getPoiList().size(); i++) {
    				Poi poi = (Poi) location.getPoiList().get(i);
    				sb.append(poi.getName() + ";");
    			}
    		}
    		if (location.getLocType() == BDLocation.TypeGpsLocation) {
    			sb.append("\nspeed : ");
    			sb.append(location.getSpeed());
    			sb.append("\nsatellite : ");
    			sb.append(location.getSatelliteNumber());
    			sb.append("\nheight : ");
    			sb.append(location.getAltitude());
    			sb.append("\ndescribe : ");
    			sb.append("");
    		} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
    			sb.append("\noperationers : ");
    			sb.append(location.getOperators());
    			sb.append("\ndescribe : ");
    			sb.append("网络定位成功");
    		} else if (location.getLocType() == BDLocation.TypeOffLineLocation) {
    			sb.append("\ndescribe : ");
    			sb.append("离线定位成功，离线定位结果也是有效的");
    		} else if (location.getLocType() == BDLocation.TypeServerError) {
    			sb.append("\ndescribe : ");
    			sb.append("");
    		} else if (location.getLocType() == BDLocation.TypeNetWorkException) {
    			sb.append("\ndescribe : ");
    			sb.append("网络不同导致定位失败，请检查网络是否通畅");
    		} else if (location.getLocType() == BDLocation.TypeCriteriaException) {
    			sb.append("\ndescribe : ");
    			sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
    		}
    		Log.i("bdLocation", sb.toString());
    		// Set last, after the city preference is already written.
    		locationResolved = true;
    	}
    	
    	
    	};
    	
    
}
