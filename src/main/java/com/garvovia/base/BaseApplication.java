/*
 * Starts the app through TinkerApplication, passing fixed flags plus the delegate application and
 * loader class names.
 */
package com.garvovia.base;

import com.tencent.tinker.loader.app.TinkerApplication;

public class BaseApplication extends TinkerApplication {
    public BaseApplication() {
        super(7, "com.braleno.garvovia.base.ui.jiazhang100Application",
                "com.tencent.tinker.loader.TinkerLoader", false);
    }

}
