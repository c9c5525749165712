/*
 * Logs every extra of the launching intent as key=value lines under the tag "urlScheme", shows the
 * web layout, and reports resume and pause to the analytics agent.
 */
package com.melsalio.jiazhan100;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.Set;
import com.umeng.analytics.MobclickAgent;

public class TestUrlScheme extends Activity {
    private String schemeName;
    private String schemeValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        StringBuilder sb = new StringBuilder();
        if (bundle != null) {
            Set<String> set = bundle.keySet();
            for (String key : set) {
                // Each extra becomes one line ending in a carriage return and line feed.
                sb.append(key + "=" + bundle.get(key).toString() + "\r\n");
            }
        }
        Log.e("urlScheme", sb.toString());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The onResume and onPause calls are paired so the analytics agent sees when this screen
        // starts and stops.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
