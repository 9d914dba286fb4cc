/*
 * Returns the response text unchanged when no tag is given. Otherwise it returns the string field
 * named tag from the response read as a JSON object.
 */
package com.velrotro.httpclient.handler;

import com.velrotro.httpclient.NetworkParseHandler;
import com.velrotro.httpclient.parse.JsonObject;
import com.velrotro.httpclient.parse.ObjectParse;

public class StringNetworkHandler implements NetworkParseHandler {

    private String tag;

    public StringNetworkHandler(){

    }
    public StringNetworkHandler(String tag){
        this.tag = tag;
    }

    @Override
    public String parse(String data) {
        // Without a tag, the data is not parsed as JSON, so it may be any text.
        if (tag == null){
            return data;
        }
        ObjectParse json = new JsonObject(data);
        return json.optString(tag);
    }

    @Override
    public String getKey() {
        return tag;
    }
}
