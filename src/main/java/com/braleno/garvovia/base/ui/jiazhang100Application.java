/*
 * Application logic run through Tinker's ApplicationLike, which installs Tinker once when the base
 * context is attached. In onCreate it publishes a static instance, initialises xUtils and creates
 * the location helper. The static accessors depend on onCreate having run.
 */
package com.braleno.garvovia.base.ui;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.braleno.garvovia.db.DatabaseHelper;
import com.braleno.garvovia.util.LocationHelper;
import com.tencent.tinker.entry.DefaultApplicationLike;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.tinker.TinkerInstaller;

import org.xutils.x;

/**
 * The application itself, loaded by name by com.garvovia.base.BaseApplication (Tinker's loader).
 */
@SuppressLint("StaticFieldLeak")
public class jiazhang100Application extends DefaultApplicationLike {
    /**
     * Set only in onCreate; getApp called before that point dereferences null.
     */
    private static jiazhang100Application instance;
    public LocationHelper locationService;
    private DatabaseHelper sqlHelper;

    public jiazhang100Application(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
                                  long applicationStartElapsedTime, long applicationStartMillisTime,
                                  Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime,
                applicationStartMillisTime, tinkerResultIntent);
    }

    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        // MainActivity hands a downloaded patch to Tinker, which must be installed first.
        // Installed once a process (Robolectric keeps the process between its tests).
        if (!Tinker.isTinkerInstalled())
            TinkerInstaller.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Initialises xUtils; BaseActivity's x.view().inject relies on this having run first.
        x.Ext.init(getApplication());
        locationService = new LocationHelper(getApplication());
    }

    public static jiazhang100Application getJz100ApplicationInstance() {
        return instance;
    }

    public static Application getApp() {
        // Returns the real Application wrapped by this ApplicationLike, not this object.
        return instance.getApplication();
    }

    public DatabaseHelper getSQLHelper() {
        // Built on first call and then reused, so the whole process shares one DatabaseHelper.
        if (sqlHelper == null) {
            sqlHelper = new DatabaseHelper(getApplication());
        }
        return sqlHelper;
    }
}
