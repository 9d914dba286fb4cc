/*
 * Checks the HTTP client's response handlers and request builder against hand-built strings.
 * JsonNetWorkClientHandler.parse is expected to unpack the envelope into its data string and keep
 * the code, message and up id on the handler for code(), message() and upId(). The object and list
 * handlers then map a data string onto Item fields. RequestBody.build is checked for its SOAP text
 * in deflated, plain, key-code and empty-parameter forms.
 */
package com.velrotro.httpclient;

import com.velrotro.httpclient.handler.JsonNetWorkClientHandler;
import com.velrotro.httpclient.handler.ListNetWorkHandler;
import com.velrotro.httpclient.handler.ObjectNetWorkHandler;
import com.velrotro.httpclient.parse.JsonObject;
import com.velrotro.httpclient.utils.DeflateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ResponseHandlersTest {

    /**
     * Fields are matched by the JSON keys "name" and "count". The class is static, so an instance
     * needs no enclosing test object.
     */
    public static class Item {
        String name;
        int count;
    }

    /**
     * Builds {"return":{"R":code,"I":message,"U":upId,"Z":zipped,"D":data}}. A zipped value of 1
     * marks data as the output of DeflateUtils.compressToString.
     */
    private static String envelope(int code, String message, String upId, int zipped, String data) {
        JsonObject inner = new JsonObject();
        inner.put("R", code);
        inner.put("I", message);
        inner.put("U", upId);
        inner.put("Z", zipped);
        inner.put("D", data);
        return "{\"return\":" + inner + "}";
    }

    @Test
    public void envelopeWithDeflatedDataGivesCodeMessageUpIdAndInflatedData() throws Exception {
        String data = "{\"name\":\"课程\",\"count\":3}";
        JsonNetWorkClientHandler handler = new JsonNetWorkClientHandler();

        // The data goes in deflated under Z=1 and must come back as the exact source text,
        // non-ASCII name included, so the handler inflates before returning.
        String parsed = handler.parse(envelope(200, "msg", "upId", 1, DeflateUtils.compressToString(data)));

        assertEquals(data, parsed);
        assertEquals(200, handler.code());
        assertEquals("msg", handler.message());
        assertEquals("upId", handler.upId());
        assertFalse(handler.isCMCC());
    }

    @Test
    public void errorCodeAndPlainDataAreReportedAsSent() throws Exception {
        JsonNetWorkClientHandler handler = new JsonNetWorkClientHandler();

        // With Z=0 the data string is returned unchanged, and a 401 is reported through code()
        // rather than thrown.
        String parsed = handler.parse(envelope(401, "Session Failed", "", 0, "plain"));

        assertEquals("plain", parsed);
        assertEquals(401, handler.code());
        assertEquals("Session Failed", handler.message());
        assertFalse(handler.isCMCC());
        // A body that is not the envelope (e.g. a carrier's HTML page) yields no data.
        assertNull(handler.parse("<html>portal</html>"));
        // The same handler now reports isCMCC as true after reporting false above, so the flag
        // follows the last body parsed.
        assertTrue(handler.isCMCC());
    }

    @Test
    public void objectHandlerParsesWholeDataOrTheKeyedObject() {
        Item whole = new ObjectNetWorkHandler<Item>(null, Item.class)
                .parse("{\"name\":\"a\",\"count\":2}");
        // With key "item" only the nested object is read, and the top-level "name":"x" must not
        // leak into the result.
        Item keyed = new ObjectNetWorkHandler<Item>("item", Item.class)
                .parse("{\"item\":{\"name\":\"b\",\"count\":5},\"name\":\"x\"}");

        assertEquals("a", whole.name);
        assertEquals(2, whole.count);
        assertEquals("b", keyed.name);
        assertEquals(5, keyed.count);
    }

    @Test
    public void listHandlerParsesBareArrayOrTheTaggedArray() {
        List<Item> bare = new ListNetWorkHandler<Item>(Item.class)
                .parse("[{\"name\":\"a\",\"count\":1},{\"name\":\"b\",\"count\":2}]");
        // The second constructor argument names the key holding the array; without it the data
        // must itself be an array.
        List<Item> tagged = new ListNetWorkHandler<Item>(Item.class, "list")
                .parse("{\"list\":[{\"name\":\"c\",\"count\":3}]}");

        assertEquals(2, bare.size());
        assertEquals("a", bare.get(0).name);
        assertEquals(2, bare.get(1).count);
        assertEquals(1, tagged.size());
        assertEquals("c", tagged.get(0).name);
    }

    @Test
    public void requestBodyWrapsDeflatedParamsInSoapEnvelope() {
        JsonObject params = new JsonObject();
        params.put("userId", 7);
        RequestBody body = new RequestBody();
        body.setUri("http://127.0.0.1/api");
        body.setFunctionName("getInfo");
        body.setJson(params);

        String xml = body.build();

        // Parameters are deflated by default, flagged with <Z>1</Z>, and carried as a string in K
        // inside the element named after the function.
        assertTrue(xml.contains("<ns:getInfo><J><Z>1</Z><K xsi:type=\"xsd:string\">"));
        assertTrue(xml.endsWith("</K></J></ns:getInfo></SOAP-ENV:Body></SOAP-ENV:Envelope>"));
        // Cuts out the text between the K opening tag and </K>, which is then inflated to show it
        // is the deflated JSON of the parameters.
        String k = xml.substring(xml.indexOf("xsd:string\">") + "xsd:string\">".length(), xml.indexOf("</K>"));
        assertEquals("{\"userId\":7}", DeflateUtils.unCompressToString(k));

        // With compression off, the parameter JSON appears literally inside K.
        body.setGzip(false);
        assertTrue(body.build().contains(">{\"userId\":7}</K>"));
        // Once isKeyCode() has been called, build() returns the constant KEY_CODE whole instead of
        // an envelope.
        body.isKeyCode();
        assertEquals(RequestBody.KEY_CODE, body.build());

        RequestBody noParams = new RequestBody(); // neither setJson nor setXml: empty params
        noParams.setUri("http://127.0.0.1/api");
        noParams.setFunctionName("getInfo");
        noParams.setGzip(false);
        assertTrue(noParams.build().contains(">{}</K>"));
    }
}
