/*
 * Holds the string keys and fixed values used to build monitor log records: the short field keys
 * for request timing, sizes, URLs, IPs, error data and trace ids, the two status values, and the
 * prefixes for the interface and voice sub types. Everything is a public static final String, so
 * callers read the values directly and nothing is ever created or changed.
 */
package com.iflytek.statssdk.entity;

/**
 * Constants for Monitor Log
 */
public class MonitorLogConstants {

    public static final String logCnt = "logCnt";

    public static final String cmd = "cmd";

    /**
     * The two HEAD values are prefixes for sub type names, not full type names.
     */
    public static final String SUB_INTERFACE_TYPE_HEAD = "minterface";  //interface sub type head

    public static final String SUB_VOICE_TYPE_HEAD = "mvoice";  // voice sub type head

    /**
     * The status pair is compared as plain strings, so the failed value must stay exactly
     * "failure" to match records already written with it.
     */
    public static final String STATUS_SUCCESS = "success";

    public static final String STATUS_FAILED = "failure";

    public static final String apn = "apn";

    public static final String netStrength = "ns";

    public static final String startRequest = "sreq";

    public static final String endRequest = "ereq";

    public static final String contentType = "cty";

    public static final String originalUrl = "ourl";

    public static final String originalIp = "oip";

    public static final String redirectUrl = "rurl";

    public static final String redirectIp = "rip";

    public static final String traceId = "ti";

    public static final String errorCode = "ec";

    public static final String errorDetail = "ed";

    public static final String requestSize = "reqs";

    public static final String startResponse = "sres";

    public static final String endResponse = "eres";

    public static final String state = "state";

    public static final String responseSize = "ress";

    public static final String responseData = "ddata";

    public static final String trigger = "trigger";
}
