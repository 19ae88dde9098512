/*
 * Stand-in for the maker's HTTP library (cn.wandersnail.http), which cannot be had: the settings
 * of one request, read by EasyHttp.
 */
package cn.wandersnail.http;

import java.util.Map;

public class Configuration {
    /** Time allowed for the whole call, in seconds; 0 leaves OkHttp's own timeouts. */
    public int callTimeout;
    /** Sent as request headers; may stay null. */
    public Map<String, String> headers;
}
