/*
 * Application subclass that, in onCreate, sets up the view handler, an exit broadcast receiver,
 * shared request parameters, utility context, package and version names, a greenDAO session, crash
 * capture and the dialog helper, then exposes them through static and instance getters. It also
 * tracks live activities and keeps at most one MakerActivity among them. getAppConfig supplies a
 * fixed base configuration, and several listener hooks return null or do nothing. The exit
 * receiver registered in onCreate is unregistered in onTerminate.
 */
package com.xh.common.base;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.xh.common.util.Utils;
import com.xh.common.util.other.Util;
import com.xh.xhcore.common.base.XhBaseApplication;
import com.xh.xhcore.common.config.BaseXHAppConfig;
import com.zalnerex.cwpmaker.bean.DaoMaster;
import com.zalnerex.cwpmaker.bean.DaoSession;
import com.zalnerex.cwpmaker.other.ui.impl.MakerActivity;
import com.zalnerex.cwpmaker.utils.CommonDialogHelper;
import com.zalnerex.cwpmaker.utils.CwpCrashUtils;
import com.zalnerex.cwpmaker.utils.ExitReceiver;
import com.zalnerex.cwpmaker.utils.ViewHandler;
import com.zalnerex.provider.core.db.CPVDUserData;
import com.zalnerex.provider.core.dto.CPVDUser;
import com.velrotro.httpclient.AppContextListener;
import com.velrotro.httpclient.LoginTimeoutHandler;
import com.velrotro.httpclient.parse.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MakerApplication extends XhBaseApplication implements AppContextListener {
    private static MakerApplication sContext;
    public static String APP_ALIVE_FLAG;

    public static void markAppAliveFlag() {
        APP_ALIVE_FLAG = MakerApplication.class.getSimpleName();
    }

    /**
     * True once markAppAliveFlag has run in this process, because the class simple name is never
     * empty; false before that, since the static field starts null.
     */
    public static boolean checkAppAlive() {
        return !TextUtils.isEmpty(APP_ALIVE_FLAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ViewHandler.initViewHandler();
        registerExitReceiver();
        commonsParams = new JsonObject();
        Utils.init(this);
        // Both static contexts are set here, after Utils.init; code that reads them, such as
        // CwpConfig's constructor, must run after this point or it captures null.
        sContext = this;
        mContext = this;
        sPackageName = Util.getPackageName(this);
        sVersionName = Util.getVersionName(this);
        setDatabase();
        CwpCrashUtils.init();
        CommonDialogHelper.init(this);
    }


    private JsonObject commonsParams;

    @Override
    public JsonObject getCommonsParams() {
        return commonsParams;
    }

    @Override
    public void setRootUrl(String rootUrl) {
    }

    @Override
    public String getRootUrl() {
        return null;
    }

    @Override
    public void initRootUrlMap() {

    }

    public static MakerApplication getAppContext() {
        return sContext;
    }

    @Override
    public boolean isNeedInitLogManager() {
        return true;
    }

    private DaoMaster mDaoMaster;
    private DaoSession mDaoSession;


    /**
     * Opens or creates imageZip.db and keeps one writable connection; the session is built on that
     * master, so both getters return null until onCreate reaches this call.
     */
    private void setDatabase() {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "imageZip.db", null);
        mDaoMaster = new DaoMaster(helper.getWritableDb());
        mDaoSession = mDaoMaster.newSession();
    }

    public DaoMaster getDaoMaster() {
        return mDaoMaster;
    }

    public DaoSession getDaoSession() {
        return mDaoSession;
    }

    private List<Activity> mActivityList = new ArrayList<Activity>();

    /**
     * Duplicates are ignored. A new MakerActivity first removes and finishes every MakerActivity
     * already listed; i is decremented because each removal shifts later items left. Example: [A,
     * M1, B] plus M2 removes M1 at index 1, rechecks index 1 (now B), and ends as [A, B, M2].
     */
    public void addToActivityList(Activity activity) {
        if (!mActivityList.contains(activity)) {
            if (activity instanceof MakerActivity) {
                for (int i = 0; mActivityList != null && i < mActivityList.size(); i++) {
                    Activity activityTmp = mActivityList.get(i);
                    if (activityTmp instanceof MakerActivity) {
                        removeFromActivityList(activityTmp);
                        i--;
                        activityTmp.finish();
                    }
                }
            }
            mActivityList.add(activity);
        }
    }

    public void removeFromActivityList(Activity activity) {
        if (mActivityList.contains(activity)) {
            mActivityList.remove(activity);
        }
    }

    /**
     * Calls finish on each listed activity but leaves the list itself unchanged.
     */
    public void destroyAllActivity() {
        for (Activity activity : mActivityList) {
            activity.finish();
        }
    }

    @Override
    public void onTerminate() {
        // Uses the same receiver instance registered in onCreate; Android throws
        // IllegalArgumentException when unregistering a receiver that was never registered.
        unRegisterExitReceiver();
        super.onTerminate();
    }

    @Override
    protected BaseXHAppConfig getAppConfig() {
        // A new config object on each call; it reports a non-debug build type and builds a new map
        // every time.
        return new BaseXHAppConfig() {

            @Override
            public boolean isAppBuildTypeDebug() {
                return false;
            }

            @Override
            public String getAppId() {
                return "YOUR_APP_ID";
            }

            @Override
            public Map<String, String> getMicroServerDefaultMap() {
                Map<String, String> map = new HashMap<String, String>();
                CPVDUser cpvdUser = CPVDUserData.getUser(Utils.getContext());
                if (null != cpvdUser) {
                    cpvdUser.getEnvironment();
                }
                // Both keys map to an empty string.
                map.put("WEB002011", "");
                map.put("SA104010", "");
                return map;
            }
        };
    }

    private ExitReceiver mExitReceiver;

    /**
     * Both actions, the launcher exit and the session reset, go to the same ExitReceiver.
     */
    private void registerExitReceiver() {
        mExitReceiver = new ExitReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.xh.launcher.exit");
        intentFilter.addAction("com.zalnerex.cpvd.session.reset.success");
        // The registerReceiver overload that takes export flags exists from API 33; older versions
        // use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The exit broadcasts come from other apps.
            registerReceiver(mExitReceiver, intentFilter, RECEIVER_EXPORTED);
        } else {
            registerReceiver(mExitReceiver, intentFilter);
        }
    }

    private void unRegisterExitReceiver() {
        unregisterReceiver(mExitReceiver);
    }


    @Override
    public String getC() {
        return null;
    }

    @Override
    public String getM() {
        return null;
    }

    @Override
    public String getS() {
        return null;
    }

    @Override
    public LoginTimeoutHandler getLoginTimeOutHandler() {
        return null;
    }
}
