// Stand-in for the maker's xhcore framework (com.xh.xhcore), which is not served.
package com.xh.xhcore.common.http;

import com.google.gson.Gson;
import com.xh.xhcore.common.base.XhBaseApplication;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Resolves micro-service ids (such as "WEB002011") to base URLs. The maker's service directory is
 * not available, so the map comes from the app config (BaseXHAppConfig.getMicroServerDefaultMap).
 * The system property xh.microServer, when set, is the base URL of every service the map names (the
 * resource stand-in, com.xh.server.ResourceServer, serves them all); unset, the map stands.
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
        Map<String, String> map = new LinkedHashMap<>(XhBaseApplication.getXHAppConfig().getMicroServerDefaultMap());
        String server = System.getProperty("xh.microServer");
        if (server != null) {
            map.replaceAll((serverId, url) -> server);
        }
        return map;
    }
}
