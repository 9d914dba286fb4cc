/*
 * Lazily created singleton for the workspace path, read from the preferences file named by
 * CWP_FILE_NAME and written back on set. The context comes from MakerApplication.mContext when the
 * instance is built.
 */
package com.xh.common.constant;

import android.content.Context;
import android.text.TextUtils;

import com.xh.common.base.MakerApplication;
import com.xh.common.util.other.SharedPreferManager;

public class CwpConfig {

    public static final String CWP_ARCHIVER_PATH = "cwpArchiverPath";
    public static final String CWP_ARCHIVER_ROOT = "cwpArchiverRoot";
    public static final String CWP_CRASH_DIR = "cwp_crash_dir";

    public static final String CWP_FILE_NAME = "cwp_config_file";
    private static String WSPATH_KEY = "WSPATH_KEY";

    //TODO 请不要随意修改这个静态变量
    public static final String VIDEO_REQUEST_OUTTER_PATH = "http://video.courseware.example/index.php/courseapp/get-video-res";
    public static final String VIDEO_REQUEST_INNER_PATH = "http://inner.courseware.example:84/apps/course/resource/web/courseapp/get-video-res";

    private static CwpConfig instance;

    /**
     * Built during class initialization, so the first use of this class must come after
     * MakerApplication.onCreate has set mContext.
     */
    public static CwpConfig INSTANCE = getInstance();

    private String wsPath;
    private Context context;

    private CwpConfig() {
        context = MakerApplication.mContext;
    }

    public static CwpConfig getInstance() {
        if (instance == null) {
            instance = new CwpConfig();
        }
        return instance;
    }

    public String getWsPath() {
        // An empty cached value causes a fresh preference read on each call; a non-empty value is
        // reused without rereading.
        if (TextUtils.isEmpty(wsPath)) {
            wsPath = SharedPreferManager.get(context, CWP_FILE_NAME, WSPATH_KEY, "");
        }
        return wsPath;
    }

    /**
     * Updates memory and preferences together, so a later getWsPath in this process returns the
     * new value.
     */
    public void setWsPath(String wsPath) {
        this.wsPath = wsPath;
        SharedPreferManager.put(context, CWP_FILE_NAME, WSPATH_KEY, wsPath);
    }
}
