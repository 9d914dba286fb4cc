/*
 * Sends business requests through HttpBaseReq's asynchronous entry with a fixed server type, class
 * id 0, and a header map. getHeadMap builds that map fresh on every call from static Config values
 * and fixed package and version helpers.
 */
package com.zalnerex.resourcecenter.http;

import com.xh.common.constant.Config;
import com.xh.networkclient.HttpRequest;

import java.util.HashMap;
import java.util.Map;

public class HttpBusinessBaseReq {
    public static final String SERVER_TYPE_MODE = "SA104010";
    /**
     * A new map is built per call, and the Config values are read at that moment, so later changes
     * to the user or classroom appear in subsequent requests.
     */
    public static Map<String, Object> getHeadMap() {
        Map<String, Object> headers = new HashMap<>();
        headers.put("UserId", Config.userId);
        headers.put("classRoomId", Config.classRoomId);
        headers.put("PackageName", getSafePackageName(true));
        headers.put("VersionCode", getSafeVersionCode(true));
        headers.put("VersionName", getSafeVersionName(true));
        return headers;
    }

    private static String getSafeVersionCode(boolean isTeacher) {
        return Config.app_tea_code;

    }

    private static String getSafeVersionName(boolean isTeacher) {
        return Config.app_tea_version_name;

    }

    public static <E, T> void baseHttpBusinessRequest(String serverType, HttpRequest.RequestMethod method, String url, E jsonObject, BaseRequestCallBack<T> callBack) {
        // Always sent with SERVER_TYPE_MODE and class id 0. Because 0 is not -1, HttpBaseReq
        // applies it.
        HttpBaseReq.baseHttpRequest(SERVER_TYPE_MODE,method,0, url, jsonObject, getHeadMap(),callBack);
    }

    private static String getSafePackageName(boolean isTeacher) {
        return "com.xh.asctch";
    }
}
