/*
 * Builds the POST body for a SOAP-style call by filling one of two envelope templates through
 * plain string replacement. build checks uri and the function name, lets an optional interrupt
 * handler rewrite the XML fragment, then picks a template. A non-null XML fragment goes inside the
 * person element and is compressed when gzipXml is true. Otherwise the JSON parameters go inside
 * the K element and are compressed when gzip is true, which is the default. The setters only store
 * state that build reads, so they must be called before build.
 */
package com.velrotro.httpclient;

import android.text.TextUtils;
import android.util.Log;

import com.velrotro.httpclient.parse.JsonObject;
import com.velrotro.httpclient.parse.ObjectParse;
import com.velrotro.httpclient.utils.DeflateUtils;

public class RequestBody {
    private static final String FUNCTION_NAME = "{function_name}";
    private static final String PARAMS = "{params}";
    private static final String XML = "{xml}";
    /**
     * Template for XML requests. {function_name} appears twice and String.replace substitutes
     * every occurrence, so the function name "getUser" yields a matching pair
     * <ns:getUser>…</ns:getUser>.
     */
    private static final String HEADER_XML = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
            "<SOAP-ENV:Envelope>" +
            "<SOAP-ENV:Body>" +
            "<ns:{function_name}>" +
            "<person>" +
            "{xml}" +
            "</person>" +
            "</ns:{function_name}>" +
            "</SOAP-ENV:Body>" +
            "</SOAP-ENV:Envelope>";

    /**
     * Template for JSON requests. The K element receives the parameter string, and Z is a fixed
     * literal that the gzip flag does not change.
     */
    private static final String HEADER = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
            "<SOAP-ENV:Envelope>" +
            "<SOAP-ENV:Body>" +
            "<ns:{function_name}>" +
            "<J>" +
            "<Z>1</Z>" +
            "<K xsi:type=\"xsd:string\">" +
            "{params}" +
            "</K>" +
            "</J>" +
            "</ns:{function_name}>" +
            "</SOAP-ENV:Body>" +
            "</SOAP-ENV:Envelope>";

    public static final String KEY_CODE = "KEY_CODE";

    private int timeOut = 25; //超时时间（默认为25）
    private ObjectParse json;
    private String xml;
    private String uri;
    /**
     * Stored with the HttpConstans.HTTP_PRE prefix already prepended. update relies on this to
     * find the old root inside uri.
     */
    private String rootUrl;//组件改变调用rootUrl的时候要使用,用户可以直接设置
    private String functionName;
    /**
     * Only stored and returned here. build does not read it.
     */
    private int checkCache = 2;
    private RequestParamsInterruptHandler interruptHandler;
    private boolean gzip = true;
    private boolean gzipXml = false;

    public int getTimeOut() {
        return timeOut;
    }

    /**
     * After this call, build returns KEY_CODE itself and builds no envelope. A later
     * setFunctionName call replaces it.
     */
    public void isKeyCode(){
        this.functionName = KEY_CODE;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    public String getFunctionName() {
        return functionName;
    }

    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public RequestParamsInterruptHandler getInterruptHandler() {
        return interruptHandler;
    }

    public void setInterruptHandler(RequestParamsInterruptHandler interruptHandler) {
        this.interruptHandler = interruptHandler;
    }

    public ObjectParse getJson() {
        return json;
    }

    public void setJson(ObjectParse json) {
        // A null argument is swapped for a fresh empty JsonObject, so buildJson always has an
        // object to serialize.
        this.json = json;
        if (json == null){
            this.json = JsonObject.create();
        }
    }

    public String getXml() {
        return xml;
    }

    public void setXml(String xml) {
        this.xml = xml;
    }

    public void setCheckCache(int checkCache) {
        this.checkCache = checkCache;
    }

    public int getCheckCache() {
        return checkCache;
    }

    public boolean isGzip() {
        return gzip;
    }

    public void setRootUrl(String rootUrl) {
        // The prefix is always prepended, so the caller passes the part after HTTP_PRE. Passing an
        // already prefixed value would contain the prefix twice.
        this.rootUrl = HttpConstans.HTTP_PRE+rootUrl;
    }

    public String getRootUrl() {
        return rootUrl;
    }

    public void update(String rootUrl){
        // The old rootUrl must be used for the replace before it is overwritten on the next line.
        // For example, with uri HTTP_PRE+"a.com/svc", rootUrl HTTP_PRE+"a.com" and
        // update("b.com"), uri becomes HTTP_PRE+"b.com/svc". uri and rootUrl must both already be
        // set, because String.replace throws on a null receiver or target.
        this.uri = this.uri.replace(this.rootUrl,HttpConstans.HTTP_PRE+rootUrl);
        this.rootUrl = HttpConstans.HTTP_PRE+rootUrl;
    }

    public void setGzip(boolean gzip) {
        this.gzip = gzip;
    }

    public boolean isGzipXml() {
        return gzipXml;
    }

    public void setGzipXml(boolean gzipXml) {
        this.gzipXml = gzipXml;
    }

    /**
     * 创建Post请求的参数
     * @return 请求参数
     */
    public String build() {
        // uri is checked before the KEY_CODE shortcut, so a key-code request also needs a uri.
        if (TextUtils.isEmpty(uri)) {
            throw  new NullPointerException("uri name is null");
        }
        String xml = null;
        //如果是keyCode,不构建参数
        if (KEY_CODE.equals(functionName)) {
            return KEY_CODE;
        }
        if (TextUtils.isEmpty(functionName)) {
            throw  new NullPointerException("function name is null");
        }
        // The handler receives the JSON params and the current XML. Its result replaces this.xml
        // only when XML was already set, so it cannot turn a JSON request into an XML one. The
        // replacement is permanent, so a second build call passes the previous output back to the
        // handler.
        if (interruptHandler != null){
            xml = interruptHandler.interrupt(json,this.xml);
            if (this.xml != null){
                this.xml = xml;
            }
        }
        // Any non-null fragment, even an empty one, selects the XML template.
        if (this.xml != null){
            return buildXml();
        }
        return buildJson();
    }

    private String  buildXml(){
        String xml = HEADER_XML.replace(FUNCTION_NAME,functionName);

        // Logs the raw fragment before any compression, so the log shows readable parameters.
        if (HttpConstans.HTTP_REQUEST || HttpConstans.DEBUG){
            Log.d("HttpClient", "params: " + this.xml);
        }
        if (gzipXml){
            // Only the person content is compressed. The envelope itself stays plain text.
            xml = xml.replace(XML,DeflateUtils.compressToString(this.xml));
        }else{
            xml = xml.replace(XML,this.xml);
        }
        if (HttpConstans.DEBUG || HttpConstans.HTTP_REQUEST){
            Log.d("HttpClient", "request data:" + xml);
        }
        return xml;
    }

    private  String buildJson(){
        // Same flow as buildXml, but the JSON string is placed in the K element.
        String xml = HEADER.replace(FUNCTION_NAME,functionName);
        // Neither setJson nor setXml called: empty params, as setJson(null) gives.
        ObjectParse json = this.json == null ? JsonObject.create() : this.json;

        if (HttpConstans.HTTP_REQUEST || HttpConstans.DEBUG){
            Log.d("HttpClient", "params: " + json.toString());
        }
        // The JSON is serialized again here. With gzip off, the logged params and the sent text
        // match.
        if (gzip){
            xml = xml.replace(PARAMS,DeflateUtils.compressToString(json.toString()));
        }else{
            xml = xml.replace(PARAMS,json.toString());
        }
        if (HttpConstans.DEBUG || HttpConstans.HTTP_REQUEST){
            Log.d("HttpClient", "request data:" + xml);
        }
        return xml;
    }

}
