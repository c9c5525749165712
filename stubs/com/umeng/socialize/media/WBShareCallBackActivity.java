// Stand-in for Umeng U-Share 6.x com.umeng.socialize.media.WBShareCallBackActivity, the screen Weibo returns to
// after a share. With no Weibo client there is never a result to take, so it closes at once.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
