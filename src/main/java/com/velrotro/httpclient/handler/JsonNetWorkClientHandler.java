package com.velrotro.httpclient.handler;

import android.text.TextUtils;
import android.util.Log;

import com.velrotro.httpclient.HttpConstans;
import com.velrotro.httpclient.NetworkClientHandler;
import com.velrotro.httpclient.parse.JsonObject;
import com.velrotro.httpclient.parse.ObjectParse;
import com.velrotro.httpclient.utils.DeflateUtils;

public class JsonNetWorkClientHandler implements NetworkClientHandler {

    private String tag = "return";//默认检测的字段
    private int code;
    private String message;
    private String upId;
    private boolean isCMCC;

    public JsonNetWorkClientHandler(){

    }

    public JsonNetWorkClientHandler(String tag){
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public boolean isCMCC() {
        return isCMCC;
    }

    @Override
    public String parse(String data) {
        // Empty input returns null without touching isCMCC or the stored code, message and upId.
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        ObjectParse json = new JsonObject(data);
        //拿到我们想要的数据
        ObjectParse object = json.optJSONObject(tag);
        // When the tag object is missing, isCMCC becomes true and null is returned. code, message
        // and upId keep the values from the previous successful parse.
        if (object == null) {
            isCMCC = true;
            return null;
        }
        isCMCC = false;
        this.code = object.optInt("R");
        this.message = object.optString("I");
        this.upId = object.optString("U");

        if (HttpConstans.DEBUG) {
            Log.d("HttpClient", object.optString("M"));
        }
        // For example, {"return":{"R":0,"Z":1,"D":"…"}} returns the decompressed D. Any other Z
        // value returns D as it is.
        if (1==object.optInt("Z")) {
            return DeflateUtils.unCompressToString(object.optString("D"));
        }
        return object.optString("D");
    }

    @Override
    public int code() {
        return code;
    }

    @Override
    public String message() {
        return message;
    }

    @Override
    public String upId() {
        return upId;
    }
}
