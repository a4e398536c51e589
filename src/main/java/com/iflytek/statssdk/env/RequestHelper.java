/*
 * Builds protobuf requests for four commands, sends them, and turns the replies into results for
 * one OnRequestEndListener. Each public send method checks that an app id and channel are set,
 * fills a fresh CommonRequest header, wraps its payload, and passes it to sendRequest. sendRequest
 * serializes, gzips and XORs the bytes with a key made from a timestamp and the gzip length before
 * posting. The same instance is the request's RequestListener, so its callbacks fill the
 * InterfaceMonitorLog attached in createRequest with sizes, timings, addresses and outcome.
 * onResponse undoes the XOR and gzip using the timestamp kept in the request's extra info, picks
 * the response type from the request's cmd string, and reports to the listener together with that
 * monitor log.
 */
package com.iflytek.statssdk.env;

import android.text.TextUtils;

import com.google.protobuf.nano.MessageNano;
import com.iflytek.statssdk.control.UidManager;
import com.iflytek.statssdk.entity.InterfaceMonitorLog;
import com.iflytek.statssdk.entity.pb.nano.ActiveProtos.ActiveRequest;
import com.iflytek.statssdk.entity.pb.nano.ActiveProtos.ActiveResponse;
import com.iflytek.statssdk.entity.pb.nano.AnonLogin.AnonLoginRequest;
import com.iflytek.statssdk.entity.pb.nano.AnonLogin.AnonLoginResponse;
import com.iflytek.statssdk.entity.pb.nano.AnonLogin.UserInfo;
import com.iflytek.statssdk.entity.pb.nano.CommonProtos.CommonRequest;
import com.iflytek.statssdk.entity.pb.nano.CommonProtos.CommonResponse;
import com.iflytek.statssdk.entity.pb.nano.CommonProtos.Entry;
import com.iflytek.statssdk.entity.pb.nano.CommonProtos.MimePart;
import com.iflytek.statssdk.entity.pb.nano.UplogProtos.UplogRequest;
import com.iflytek.statssdk.entity.pb.nano.UplogProtos.UplogResponse;
import com.iflytek.statssdk.entity.pb.nano.UpmdProtos.UpmdRequest;
import com.iflytek.statssdk.entity.pb.nano.UpmdProtos.UpmdResponse;
import com.iflytek.statssdk.network.ExecutorDelivery;
import com.iflytek.statssdk.network.HttpRequest;
import com.iflytek.statssdk.network.RequestListener;
import com.iflytek.statssdk.upload.OnRequestEndListener;
import com.iflytek.statssdk.upload.UploadResult;
import com.iflytek.statssdk.util.DebugLog;
import com.iflytek.statssdk.util.ProtoFormatter;
import com.iflytek.statssdk.util.StringUtils;
import com.iflytek.statssdk.device.DeviceIdInfo;
import com.iflytek.statssdk.digest.XorUtils;
import com.iflytek.statssdk.fileio.GzipUtils;
import com.iflytek.statssdk.time.DateUtils;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Map;

public final class RequestHelper implements RequestListener {

    /**
     * Receiver of every outcome; may be null, so each callback checks it, and onResponse returns
     * before touching the monitor log when it is null.
     */
    private OnRequestEndListener listener;

    public RequestHelper(OnRequestEndListener listener) {
        this.listener = listener;
        // The returned instance is discarded, so the call is made only for whatever getInstance
        // does on first use.
        ExecutorDelivery.getInstance();
    }

    /**
     * check if the sdk is not initialized
     *
     * @return true if invalid appId or channelId, otherwise return false
     */
    private static boolean isNotReady() {
        // Each send method calls this first and returns false without sending anything or calling
        // the listener when it reports true.
        final AppEnvironment env = AppEnvironment.getInstance();
        final String appId = env.getAppId();
        final String channelId = env.getChannel();

        // Either value missing, empty or null, is enough to block the request.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(channelId)) {
            if (DebugLog.isDebugEnabled()) {
                DebugLog.debug("RequestHelper", "request cancel | appId or channelId is not set!");
            }
            return true;
        }

        return false;
    }

    private HttpRequest createRequest(String cmd, String traceId) {
        // Registers this helper as the request's listener, which is how onStart, onResponse and
        // onError below get called for it.
        HttpRequest request = new HttpRequest(cmd, traceId, this);
        final InterfaceMonitorLog statsLog = new InterfaceMonitorLog();
        // The monitor log records the action name resolved from the cmd, not the raw cmd string.
        statsLog.mCmd = UrlConfig.getActionName(cmd);
        statsLog.mTraceId = request.getTag();
        // Attached here so every later callback can reach the same log through
        // request.getMonitorLog().
        request.setMonitorLog(statsLog);
        return request;
    }

    /**
     * send anon login request
     */
    public final boolean sendAnonLogin() {
        if (isNotReady()) {
            return false;
        }

        // A new header, and with it a new trace id, is built for every call.
        final CommonRequest base = buildCommonRequest();
        final AnonLoginRequest request = new AnonLoginRequest();
        request.base = base;
        // installdf is left unset when there is no origin channel.
        String originChannel = AppEnvironment.getInstance().getOriginChannel();
        if (!StringUtils.isEmpty(originChannel)) {
            request.installdf = originChannel;
        }

        String url = UrlConfig.getUploadUrl("1017", false);
        // onResponse picks its parser by comparing request.getOriginalUrl() with this same cmd
        // string, so the cmd passed here and the branch there must agree.
        HttpRequest req = createRequest("1017", base.traceId);

        sendRequest(url, req, request);

        if (DebugLog.isDebugEnabled()) {
            DebugLog.debug("RequestHelper", "anonLogin | send request");
        }

        // True only means the request was handed to sendRequest; serialization or gzip failures
        // later reach the listener through notifyError instead.
        return true;
    }

    // send active log
    public final boolean sendActiveLog(String jsonContent, String serverTime) {
        if (isNotReady()) {
            return false;
        } else if (!UidManager.getInstance().hasValidUid()) {
            if (DebugLog.isDebugEnabled()) {
                DebugLog.debug("RequestHelper", "uploadActiveLog cancel | has no uid!");
            }
            return false;
        }

        final CommonRequest base = buildCommonRequest();
        final MimePart mime = new MimePart();
        mime.contentType = "application/json";
        mime.data = encodeUtf8(jsonContent);
        // Length is in UTF-8 bytes, not characters: a one-character string such as "é" gives "2",
        // and a null jsonContent gives "0".
        mime.contentLength = mime.data == null ? "0" : String.valueOf(mime.data.length);
        base.mimes = new MimePart[]{mime};
        final ActiveRequest request = new ActiveRequest();
        request.base = base;
        // The caller's serverTime is sent next to the header in the request body.
        request.serverTime = serverTime;

        String url = UrlConfig.getUploadUrl("1018", false);
        HttpRequest req = createRequest("1018", base.traceId);

        sendRequest(url, req, request);
        if (DebugLog.isDebugEnabled()) {
            DebugLog.debug("RequestHelper", "uploadActiveLog | send request");
        }
        return true;
    }

    // send upload log
    public final boolean sendLog(
            int upTrigger, int upLogCount, String jsonContent, boolean hasSelectedEvent) {
        if (isNotReady()) {
            return false;
        }

        // the uid check result is not used here
        UidManager.getInstance().hasValidUid();
        // The header is built before the null check, so a null jsonContent still costs one header
        // build and trace id.
        final CommonRequest base = buildCommonRequest();

        // validate data
        if (jsonContent == null) {
            DebugLog.debug("RequestHelper", "uploadLog cancel | has no log!");
            return false;
        }

        // create upload mimePart
        final MimePart mime = new MimePart();
        mime.contentType = "application/json";
        // jsonContent is known to be non-null here, so data is never null on this path.
        mime.data = encodeUtf8(jsonContent);
        mime.contentLength = mime.data == null ? "0" : String.valueOf(mime.data.length);
        base.mimes = new MimePart[]{mime};
        final UplogRequest request = new UplogRequest();
        request.base = base;

        // hasSelectedEvent only changes which upload URL UrlConfig returns; the cmd stays "1002".
        String url = UrlConfig.getUploadUrl("1002", hasSelectedEvent);
        HttpRequest req = createRequest("1002", base.traceId);
        // Trigger and count are kept as strings in the monitor log so they travel with the
        // request's outcome.
        req.getMonitorLog().mTrigger = String.valueOf(upTrigger);
        req.getMonitorLog().mLogCnt = String.valueOf(upLogCount);

        sendRequest(url, req, request);
        if (DebugLog.isDebugEnabled()) {
            DebugLog.debug("RequestHelper", "uploadLog | send request");
        }
        return true;
    }

    public final boolean sendMonitorLog(int upTrigger, int upLogCount, String jsonContent) {
        if (isNotReady()) {
            return false;
        }

        // the uid check result is not used here
        UidManager.getInstance().hasValidUid();
        final CommonRequest base = buildCommonRequest();

        // create upload mimePart
        final MimePart mime = new MimePart();
        mime.contentType = "application/json";
        // No null check here: a null jsonContent is still sent, with no data and a contentLength
        // of "0".
        mime.data = encodeUtf8(jsonContent);
        mime.contentLength = mime.data == null ? "0" : String.valueOf(mime.data.length);
        base.mimes = new MimePart[]{mime};
        final UpmdRequest request = new UpmdRequest();
        request.base = base;

        // Uses the log URL rather than an upload URL, while the cmd attached to the request is
        // "9003".
        String url = UrlConfig.getLogUrl();
        HttpRequest req = createRequest("9003", base.traceId);
        req.getMonitorLog().mTrigger = String.valueOf(upTrigger);
        req.getMonitorLog().mLogCnt = String.valueOf(upLogCount);

        sendRequest(url, req, request);
        if (DebugLog.isDebugEnabled()) {
            DebugLog.debug("RequestHelper", "uploadMonitorLog | send request");
        }
        return true;
    }

    /**
     * do send request, post data is serialized, gzipped and encrypted
     *
     * @param url      url
     * @param req      request
     * @param postData proto post data
     */
    private void sendRequest(String url, HttpRequest req, MessageNano postData) {
        // The request is logged in readable form before it is encoded, so the debug output never
        // shows the encrypted bytes.
        logProtocol(true, req.getOriginalUrl(), req.getTag(), postData);

        // the time string is kept as extra info and is part of the encrypt key
        String pattern = TextUtils.isEmpty("yyyyMMddHHmmssSSS") ?
                "yyyy-MM-dd HH:mm:ss" : "yyyyMMddHHmmssSSS";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, DateUtils.defaultLocale());
        String timeStr = sdf.format(System.currentTimeMillis());
        // Must be stored before post: onResponse rebuilds the decryption key from getExtraInfo(),
        // and without it the reply cannot be decoded.
        req.setExtraInfo(timeStr);
        // With a cmd of "1002" the query becomes "?v=3.1&c=1002&t=" followed by the time string,
        // so the server receives the same time that forms the key.
        final String requestUrl = url + "?" +
                "v=3.1&" +
                "c=" + req.getOriginalUrl() + "&" +
                "t=" + timeStr;

        // do request serialize
        byte[] dataBytes;
        try {
            // Any throwable from serialization is turned into null so both failure kinds share the
            // single error path below.
            dataBytes = MessageNano.toByteArray(postData);
        } catch (Throwable throwable) {
            dataBytes = null;
        }
        if (dataBytes == null) {
            if (DebugLog.isDebugEnabled()) {
                DebugLog.verbose("RequestHelper", "sendRequest | serialize Data error ");
            }
            // The listener is told with a null result; nothing is posted.
            notifyError(req, "serialize Data error");
            return;
        }

        // gzip
        byte[] gzipBytes = GzipUtils.gzipCompress(dataBytes);
        if (gzipBytes == null) {
            if (DebugLog.isDebugEnabled()) {
                DebugLog.verbose("RequestHelper", "sendRequest | gzip Data error ");
            }
            notifyError(req, "gzip Data error");
            return;
        }

        // do encrypt
        byte[] encryptData;
        // Key is the time string followed by the decimal gzip length: for a 250-byte gzip body it
        // is the 17 time characters plus "250", 20 bytes in all.
        final byte[] key = (timeStr + gzipBytes.length).getBytes();
        encryptData = XorUtils.xor(gzipBytes, key);
        // The posted body is the XORed gzip, so onStart later sees this encrypted size as the
        // request size.
        req.post(requestUrl, encryptData);
    }

    /**
     * create common request data
     */
    private static CommonRequest buildCommonRequest() {
        // Each field below is set only when its source value is non-empty; otherwise the message
        // keeps its default.
        final CommonRequest request = new CommonRequest();

        // set appId
        final AppEnvironment env = AppEnvironment.getInstance();
        final String appId = env.getAppId();
        if (!TextUtils.isEmpty(appId)) {
            request.appId = appId;
        }

        // set channelId to df
        final String channel = env.getChannel();
        if (!TextUtils.isEmpty(channel)) {
            request.df = channel;
        }

        // set uid
        final String uid = UidManager.getInstance().getUid();
        if (!TextUtils.isEmpty(uid)) {
            request.uid = uid;
        }

        // set deviceId
        DeviceIdInfo deviceIdInfo = env.getDeviceInfo();
        // Device info may be absent entirely, so it is null-checked before its imei is read.
        if (deviceIdInfo != null && !TextUtils.isEmpty(deviceIdInfo.imei)) {
            request.imei = deviceIdInfo.imei;
        }

        // set deviceModel to mac
        final String deviceModel = env.getDeviceModel();
        if (!TextUtils.isEmpty(deviceModel)) {
            request.mac = deviceModel;
        }

        // set imsi
        final String uniqueId = env.getUniqueId();
        if (!TextUtils.isEmpty(uniqueId)) {
            request.imsi = uniqueId;
        }

        // set os id
        final String deviceOs = "android";
        // The value is a constant, so osid is always set to "android".
        if (!TextUtils.isEmpty(deviceOs)) {
            request.osid = deviceOs;
        }

        // set deviceDes to ua
        final String deviceDes = env.getDeviceDescriptor();
        if (!TextUtils.isEmpty(deviceDes)) {
            request.ua = deviceDes;
        }

        // set appVersion
        final String appVersion = env.getAppVersion();
        if (!TextUtils.isEmpty(appVersion)) {
            request.version = appVersion;
        }

        // set phoneNumber
        final String phoneNumber = env.getPhoneNo();
        if (!TextUtils.isEmpty(phoneNumber)) {
            request.caller = phoneNumber;
        }

        // set cpu
        String buildInfo = env.getBuildInfo();
        if (!TextUtils.isEmpty(buildInfo)) {
            request.cpu = buildInfo;
        }

        // set androidId
        String androidId = env.getAndroidId();
        if (!TextUtils.isEmpty(androidId)) {
            request.androidId = androidId;
        }

        // set cellId
        String cellId = env.getNetworkInfo();
        if (!TextUtils.isEmpty(cellId)) {
            request.cellId = cellId;
        }

        // set access point
        String apn = env.getNetworkType();
        if (!TextUtils.isEmpty(apn)) {
            request.ap = apn;
        }

        // set trace id
        request.traceId = StringUtils.newTraceId();

        // set extra params
        Map<String, String> extrasParam = UrlConfig.getExtraParams();
        // A null or empty map leaves extras unset.
        if (extrasParam != null && !extrasParam.isEmpty()) {
            request.extras = new Entry[extrasParam.size()];
            int index = 0;
            for (Map.Entry<String, String> entry : extrasParam.entrySet()) {
                // Entries with a null key or value are skipped and only reported in debug builds.
                if (entry.getKey() == null || entry.getValue() == null) {
                    if (DebugLog.isDebugEnabled()) {
                        DebugLog.debug("RequestHelper", "discard extra param, key:" + entry.getKey() + ", value:" + entry.getValue());
                    }
                    continue;
                }
                final Entry p = new Entry();
                p.key = entry.getKey();
                p.value = entry.getValue();
                request.extras[index++] = p;
            }
        }

        return request;
    }

    private static byte[] encodeUtf8(String str) {
        try {
            // Null input gives null, which callers turn into a contentLength of "0".
            return str == null ? null : str.getBytes("utf-8");
        } catch (UnsupportedEncodingException ex) {
            // Falls back to the platform default charset if UTF-8 is reported as unsupported.
            return str.getBytes();
        }
    }

    /**
     * Notifies the request has started
     *
     * @param request the request instance
     */
    @Override
    public final void onStart(HttpRequest request) {
        final InterfaceMonitorLog statsLog = request.getMonitorLog();
        // Records the body length as reported by the request, which for these requests is the
        // encrypted, gzipped size.
        statsLog.mRequestSize = String.valueOf(request.getBodyLength());
        statsLog.mApn = AppEnvironment.getInstance().getNetworkType();
        statsLog.mNetStrength = AppEnvironment.getInstance().getCarrier();
        // Start of the timing pair whose end, mEndRequest, is stamped in onContentType.
        statsLog.mStartRequest = System.currentTimeMillis();
    }

    /**
     * Notifies the response content type
     *
     * @param request     the request instance
     * @param contentType the response content type
     */
    @Override
    public final void onContentType(HttpRequest request, String contentType) {
        final InterfaceMonitorLog statsLog = request.getMonitorLog();
        // The end of the request phase is taken when the content type arrives, and the address
        // fields are read at the same point.
        statsLog.mEndRequest = System.currentTimeMillis();
        statsLog.mOriginalUrl = request.getUrl();
        statsLog.mOriginalIp = request.getServerIp();
        statsLog.mRedirectUrl = request.getRedirectUrl();
        statsLog.mRedirectIp = request.getRedirectServerIp();
        statsLog.mContentType = contentType;
    }

    /**
     * Notifies the response has started
     *
     * @param request the request instance
     */
    @Override
    public final void onFirstData(HttpRequest request) {
        final InterfaceMonitorLog statsLog = request.getMonitorLog();
        // Marks when response data begins; mEndResponse is stamped in onResponse or onError.
        statsLog.mStartResponse = System.currentTimeMillis();
    }

    /**
     * Notifies the response has been received
     *
     * @param request the request instance
     * @param result  the response data
     */
    @Override
    public final void onResponse(HttpRequest request, byte[] result) {
        // Without a listener nothing is decoded and the monitor log is not updated.
        if (listener == null) {
            if (DebugLog.isDebugEnabled()) {
                DebugLog.debug("RequestHelper", "onResponse(), listener is null!");
            }
            return;
        }

        // finished, take user callback
        ActiveResponse activeResponse = null;
        UplogResponse uplogResponse = null;
        UpmdResponse upmdResponse = null;
        AnonLoginResponse anonLoginResponse = null;
        UserInfo userInfo = null;
        Object data = null;
        CommonResponse commonResponse = null;
        String activeServerTime = null;
        final InterfaceMonitorLog statsLog = request.getMonitorLog();
        statsLog.mEndResponse = System.currentTimeMillis();

        Exception ex = null;

        // validate result
        boolean invalidResult = result == null || result.length == 0;
        if (invalidResult) {
            if (DebugLog.isDebugEnabled()) {
                DebugLog.verbose("RequestHelper", " onResult | result is empty");
            }
            statsLog.mState = "failure";
            statsLog.mErrorCode = "801710";
            statsLog.mErrorDetails = "Result data is empty";
        } else {
            // Marked success optimistically; each later decoding step can still overwrite state,
            // code and details with a failure.
            statsLog.mState = "success";
            statsLog.mErrorCode = "000000";
            statsLog.mResponseSize = String.valueOf(result.length);
            if (DebugLog.isDebugEnabled()) {
                DebugLog.verbose("RequestHelper", "result");
            }
        }

        // decrypt and unzip
        byte[] gzipReturn = null;
        byte[] trueReturn = null;

        if (!invalidResult) {
            // decryption
            byte[] key = (request.getExtraInfo() + result.length).getBytes();
            byte[] afterDecode = XorUtils.xor(result, key);
            if (afterDecode == null) {
                if (DebugLog.isDebugEnabled()) {
                    DebugLog.verbose("RequestHelper", " onResult | encrypt Data error");
                }
                statsLog.mState = "failure";
                statsLog.mErrorCode = "801710";
                statsLog.mErrorDetails = "Result encrypt Error";
                // Raw bytes are kept as a string in the monitor log for diagnosis.
                statsLog.mResponseData = new String(result);
            } else {
                gzipReturn = afterDecode;

                if (DebugLog.isDebugEnabled()) {
                    DebugLog.verbose("RequestHelper", "onResult gizpReturn data len = " + gzipReturn.length);
                }

                // Decompression only runs when the XOR step produced data.
                trueReturn = GzipUtils.gzipDecompress(gzipReturn);
                if (trueReturn == null) {
                    if (DebugLog.isDebugEnabled()) {
                        DebugLog.verbose("RequestHelper", " onResult | unGZip Data error");
                    }
                    statsLog.mState = "failure";
                    statsLog.mErrorCode = "801710";
                    statsLog.mErrorDetails = "Result unGZip Errorr";
                    statsLog.mResponseData = new String(result);
                } else {
                    if (DebugLog.isDebugEnabled()) {
                        DebugLog.verbose("RequestHelper", "onResult trueReturn data len = " + trueReturn.length);
                    }
                }
            }

            // Parsing only happens when both XOR and gunzip succeeded.
            if (trueReturn != null) {
                try {
                    // The cmd string chooses the message type; a cmd matching no branch leaves
                    // commonResponse null, so the result reports failure.
                    final String reqType = request.getOriginalUrl();

                    // parse response
                    if ("1017".equals(reqType)) {
                        // Malformed bytes make the nano parser throw, which is caught below and
                        // recorded as a parse error.
                        anonLoginResponse = AnonLoginResponse.parseFrom(trueReturn);
                        if (anonLoginResponse == null) {
                            throw new Exception("parse pb error");
                        }
                        logProtocol(false, request.getOriginalUrl(), request.getTag(), anonLoginResponse);
                        userInfo = anonLoginResponse.userInfo;
                        // The result's data is the user info, which may be null when the reply
                        // carries none.
                        data = userInfo;
                        if (DebugLog.isDebugEnabled()) {
                            if (userInfo == null) {
                                DebugLog.debug("RequestHelper", "anonLogin.onResponse(), no userInfo!");
                            } else {
                                DebugLog.debug("RequestHelper", "anonLogin.onResponse(), uid is " + userInfo.uid);
                            }
                        }

                        // commonResponse of returnData
                        if (anonLoginResponse.base != null) {
                            commonResponse = anonLoginResponse.base;
                        }
                    } else if ("1018".equals(reqType)) {
                        activeResponse = ActiveResponse.parseFrom(trueReturn);
                        logProtocol(false, request.getOriginalUrl(), request.getTag(), activeResponse);
                        if (activeResponse == null) {
                            throw new Exception("parse pb error");
                        }
                        // activeServerTime of returnData
                        if (activeResponse.serverTime != null) {
                            // The server time is passed to the listener as the result's tag.
                            activeServerTime = activeResponse.serverTime;
                        }

                        if (activeResponse.config != null) {
                            // The config object, when present, becomes the result's data.
                            data = activeResponse.config;
                        }

                        // commonResponse of returnData
                        if (activeResponse.base != null) {
                            commonResponse = activeResponse.base;
                        }

                    } else if ("1002".equals(reqType)) {
                        // Only the common header is read from this reply.
                        uplogResponse = UplogResponse.parseFrom(trueReturn);
                        logProtocol(false, request.getOriginalUrl(), request.getTag(), uplogResponse);
                        if (uplogResponse == null) {
                            throw new Exception("parse pb error");
                        }
                        // commonResponse of returnData
                        if (uplogResponse.base != null) {
                            commonResponse = uplogResponse.base;
                        }
                    } else if ("9003".equals(reqType)) {
                        // Only the common header is read from this reply.
                        upmdResponse = UpmdResponse.parseFrom(trueReturn);
                        logProtocol(false, request.getOriginalUrl(), request.getTag(), upmdResponse);
                        if (upmdResponse == null) {
                            throw new Exception("parse pb error");
                        }
                        // commonResponse of returnData
                        if (upmdResponse.base != null) {
                            commonResponse = upmdResponse.base;
                        }
                    }
                } catch (Exception exception) {
                    // The exception is kept rather than rethrown so the listener is still called
                    // with a failure result.
                    ex = exception;
                }
            }
        }

        // check if ProtocolBuffer Parse Error
        if (ex != null) {
            if (DebugLog.isDebugEnabled()) {
                DebugLog.debug("RequestHelper", "onResponse(), ProtocolBuffer Parse Error!");
            }
            statsLog.mState = "failure";
            statsLog.mErrorCode = "801710";
            statsLog.mErrorDetails = "Result ProtocolBuffer Parse Error";
            statsLog.mResponseData = new String(result);
        }

        // build the upload result from the common response
        final UploadResult uploadResult =
                parseCommonResponse(request.getOriginalUrl(), commonResponse);

        uploadResult.setData(data);
        // Tag is null for every cmd except the one whose reply carries a server time.
        uploadResult.setTag(activeServerTime);

        // The same monitor log object that createRequest attached is handed over, now filled by
        // all callbacks.
        listener.onResponse(uploadResult, statsLog);
    }

    /**
     * Notifies error occurs
     *
     * @param request   the request instance
     * @param errorCode error code
     * @param errorMsg  error description
     */
    @Override
    public final void onError(HttpRequest request, final int errorCode, String errorMsg) {
        if (DebugLog.isDebugEnabled()) {
            DebugLog.verbose("RequestHelper", "onErrorResponse(), " +
                    "errorCode is " + errorCode + ", errorMsg is " + errorMsg);

        }
        // Network errors fill the same fields as onContentType does, so the log keeps the
        // addresses even when no content type ever arrived.
        final InterfaceMonitorLog statsLog = request.getMonitorLog();
        statsLog.mEndResponse = System.currentTimeMillis();
        statsLog.mState = "failure";
        statsLog.mErrorCode = String.valueOf(errorCode);
        statsLog.mErrorDetails = errorMsg;
        statsLog.mOriginalUrl = request.getUrl();
        statsLog.mOriginalIp = request.getServerIp();
        statsLog.mRedirectUrl = request.getRedirectUrl();
        statsLog.mRedirectIp = request.getRedirectServerIp();

        if (listener != null) {
            // The listener gets a non-null failed result here, unlike notifyError, which passes
            // null.
            listener.onResponse(new UploadResult(false, null, null), statsLog);
        }
    }

    /**
     * @param reqType        the request cmd
     * @param commonResponse returned by server
     * @return the upload result, successful if retCode is success
     */
    private static UploadResult parseCommonResponse(String reqType, CommonResponse commonResponse) {
        // construct uploadResult wrapper
        final UploadResult uploadResult;
        // No header means failure with no uid or phone number.
        if (commonResponse == null) {
            uploadResult = new UploadResult(false, null, null);
        } else {
            if (DebugLog.isDebugEnabled()) {
                DebugLog.debug("RequestHelper", "onResponse(), cmd is " + reqType +
                        ", retCode = " + commonResponse.retCode + ", " +
                        "retDesc = " + commonResponse.desc);
            }
            // retCode to success
            final boolean success = StringUtils.isEqual(commonResponse.retCode, "000000");
            // save data of common response

            String phoneNo = null;
            String uid = null;
            final Entry[] extras = commonResponse.extras;
            if (extras != null && extras.length > 0) {
                // Keys are matched ignoring case, and when a key repeats the last entry wins.
                for (Entry p : extras) {
                    // has register phone number
                    if ("caller".equalsIgnoreCase(p.key)) {
                        phoneNo = p.value;
                        if (DebugLog.isDebugEnabled() && !StringUtils.isEmpty(phoneNo)) {
                            DebugLog.debug("RequestHelper", "onResponse(), cmd is " + reqType +
                                    ", extrasParam.phoneNo = " + phoneNo);
                        }
                    }
                    // uid returned by server
                    else if ("uid".equalsIgnoreCase(p.key)) {
                        uid = p.value;
                        if (DebugLog.isDebugEnabled() && !StringUtils.isEmpty(uid)) {
                            DebugLog.debug("RequestHelper", "onResponse(), cmd is " + reqType +
                                    ", extrasParam.uid = " + uid);
                        }
                    }
                }
            }

            // construct uploadResult wrapper
            uploadResult = new UploadResult(success, uid, phoneNo);
        }

        return uploadResult;
    }

    /**
     * notify data serialize error or data gzip error
     *
     * @param req          request
     * @param errorDetails error description
     */
    private void notifyError(HttpRequest req, String errorDetails) {
        final InterfaceMonitorLog statsLog = req.getMonitorLog();
        // Only code and details are set; the state and timing fields stay as the earlier callbacks
        // left them.
        statsLog.mErrorCode = "801706";
        statsLog.mErrorDetails = errorDetails;

        if (listener != null) {
            // The listener must accept a null result, which marks a failure before any network
            // activity.
            listener.onResponse(null, statsLog);
        }
    }

    private static void logProtocol(boolean isRequest, String reqType,
                                    String traceId, MessageNano r) {
        // All formatting is skipped unless debug logging is on, so this costs nothing in release
        // runs.
        if (DebugLog.isDebugEnabled()) {
            StringBuilder builder = new StringBuilder();

            String prefix = isRequest ? "LogSdkRequest = " : "LogSdkResponse = ";
            String requestFix = isRequest ? "request_content" : "response_content";
            // The message is rendered by ProtoFormatter and placed unquoted as the value of the
            // content key.
            String content = ProtoFormatter.format(r);

            // Produces lines such as LogSdkRequest = {"cmd":"1002", "traceid":"…",
            // "protocol_version":"3.1", "request_content":{…}}.
            builder.append(prefix)
                    .append("{")
                    .append("\"cmd\":\"").append(reqType).append("\", ")
                    .append("\"traceid\":\"").append(traceId).append("\", ")
                    .append("\"protocol_version\":\"3.1\", ")
                    .append("\"").append(requestFix).append("\":").append(content)
                    .append("}");

            DebugLog.debug("RequestHelper", builder.toString());
        }
    }
}
