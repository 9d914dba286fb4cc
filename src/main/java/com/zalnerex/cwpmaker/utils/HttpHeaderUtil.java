/*
 * Serializes HTTP header names and values into one JSON string, with caller-supplied entries laid
 * over the defaults.
 */
package com.zalnerex.cwpmaker.utils;

import android.os.Build;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.xh.xhcore.common.base.XhBaseApplication;
import com.zalnerex.provider.core.db.CPVDUserData;

import java.util.Locale;
import java.util.Map;

public class HttpHeaderUtil {


    /**
     * 将参数生成json字符串
     */
    public static String getHeadJson(Map<String, Object> paramsMap) {
        JsonObject jsonObject = new JsonObject();

        jsonObject.addProperty("Content-Type", "application/json; charset=UTF-8");

        String deviceNo = null;
        // Any failure reading the stored user leaves deviceNo null, and the User-Agent then falls
        // back to the app UUID, as it also does for an empty device number.
        try {
            deviceNo = CPVDUserData.getUser(XhBaseApplication.mContext).getDeviceNum();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Produces the shape pkg/ver (model; android; release; id).
        jsonObject.addProperty("User-Agent", String.format(Locale.getDefault(),
                "%s/%s (%s; android; %s; %s)",
                XhBaseApplication.sPackageName,
                XhBaseApplication.sVersionName,
                Build.MODEL, Build.VERSION.RELEASE,
                (TextUtils.isEmpty(deviceNo) ? XhBaseApplication.sUUID : deviceNo)));

        String sessionId = XhBaseApplication.sSessionId;
        if (!TextUtils.isEmpty(sessionId)) {
            jsonObject.addProperty("Authorization",
                    String.format(Locale.getDefault(), "Bearer %s", sessionId));
        }

        if (!TextUtils.isEmpty(XhBaseApplication.sUserId)) {
            jsonObject.addProperty("UserId", XhBaseApplication.sUserId);
        }

        // Caller entries are added last, so a key equal to a default header replaces it; both key
        // and value must be non-null because toString is called on each.
        if (paramsMap != null) {
            for (Map.Entry<String, Object> entry : paramsMap.entrySet()) {
                jsonObject.addProperty(entry.getKey().toString(), entry.getValue().toString());
            }
        }
        return jsonObject.toString();
    }
}
