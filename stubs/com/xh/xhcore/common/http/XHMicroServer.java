// Stand-in for the maker's xhcore framework (com.xh.xhcore), which is not served.
package com.xh.xhcore.common.http;

import com.google.gson.Gson;
import com.xh.xhcore.common.base.XhBaseApplication;

import java.util.Map;

/**
 * Resolves micro-service ids (such as "WEB002011") to base URLs. The maker's service directory is
 * not available, so the map comes from the app config (BaseXHAppConfig.getMicroServerDefaultMap).
 */
public class XHMicroServer {

    private static final XHMicroServer INSTANCE = new XHMicroServer();

    public static XHMicroServer getInstance() {
        return INSTANCE;
    }

    private XHMicroServer() {
    }

    /**
     * Base URL of the service, or null when the map does not name it.
     */
    public String getActualIp(String serverId) {
        return getServerMap().get(serverId);
    }

    /**
     * Answers at once, on the calling thread, with the configured map as a JSON object.
     */
    public void getMicroServiceIPList(XHRequestCallBack.HttpCallBack<String> callBack) {
        callBack.success(new Gson().toJson(getServerMap()));
    }

    private Map<String, String> getServerMap() {
        return XhBaseApplication.getXHAppConfig().getMicroServerDefaultMap();
    }
}
