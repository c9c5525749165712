/*
 * Extends the Umeng share callback activity and adds session reporting only: each resume and pause
 * is passed to MobclickAgent after the superclass handling runs.
 */
package com.melsalio.jiazhan100;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(WBShareActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(WBShareActivity.this);
    }
}
