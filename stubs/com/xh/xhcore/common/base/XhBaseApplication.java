// Stand-in for the maker's xhcore framework (com.xh.xhcore), which is not served.
package com.xh.xhcore.common.base;

import android.app.Application;
import android.content.Context;

import com.xh.xhcore.common.config.BaseXHAppConfig;

/**
 * Base application of the framework. It keeps the process-wide context and the app config.
 * Subclasses fill in sPackageName, sVersionName and the session fields themselves.
 */
public abstract class XhBaseApplication extends Application {

    public static Context mContext;
    public static String sPackageName;
    public static String sVersionName;
    public static String sUUID;
    public static String sSessionId;
    public static String sUserId;

    private static XhBaseApplication sXhBaseApplication;
    private static BaseXHAppConfig sAppConfig;

    public static XhBaseApplication getXhBaseApplication() {
        return sXhBaseApplication;
    }

    /**
     * The config stored in onCreate; null before it runs.
     */
    public static BaseXHAppConfig getXHAppConfig() {
        return sAppConfig;
    }

    protected abstract BaseXHAppConfig getAppConfig();

    public boolean isNeedInitLogManager() {
        return false;
    }

    /**
     * Only stores the context and the config object. Its micro-server map is read later, on
     * lookup, because the subclass builds it with helpers it initialises after super.onCreate.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        sXhBaseApplication = this;
        mContext = this;
        sAppConfig = getAppConfig();
    }
}
