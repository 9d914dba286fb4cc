// Stand-in for the maker's xhcore framework (com.xh.networkclient), which is not served.
package com.xh.networkclient;

public class HttpRequest {

    /**
     * Callers pass name() to the request proxies as the HTTP method.
     */
    public enum RequestMethod {
        GET, POST, PUT, DELETE
    }
}
