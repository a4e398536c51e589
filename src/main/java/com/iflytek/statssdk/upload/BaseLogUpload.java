/*
 * Serializes a map of log strings, grouped by log type, into one JSON payload and hands it to a
 * RequestHelper for sending. Subclasses decide only whether the payload is flagged as zipped.
 * uploadLog counts the items, builds the text through toJson, and sends only when the map is
 * non-empty and serialization produced text. The caller's listener is passed to the RequestHelper.
 * The boolean returned is whatever sendLog returns, or false when nothing was sent.
 */
package com.iflytek.statssdk.upload;

import com.iflytek.statssdk.util.DebugLog;
import com.iflytek.statssdk.util.StringUtils;
import com.iflytek.statssdk.env.RequestHelper;
import com.iflytek.statssdk.interfaces.ILogUploadInterface;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Base implementation for {@link ILogUploadInterface}
 *
 */
public abstract class BaseLogUpload implements ILogUploadInterface
{
    @Override
    public boolean uploadLog(int type, Map<String, List<String>> uploadLogData,
                             OnRequestEndListener onRequestEndListener)
    {
        boolean isSend = false;
        if (uploadLogData != null && !uploadLogData.isEmpty())
        {
            // size sums every list's length, null strings included, while toJson skips nulls. For
            // {"a": ["{\"x\":1}", null]}, size is 2 but the payload is {"a":[{"x":1}]}.
            int size = countItems(uploadLogData);
            String uploadLog = toJson(uploadLogData);
            // Null or empty text, which is what toJson returns on a parse failure, means no
            // request is made and false is returned.
            if (!StringUtils.isEmpty(uploadLog))
            {
                RequestHelper requestHelper = new RequestHelper(onRequestEndListener);
                isSend = requestHelper.sendLog(type, size, uploadLog, isZipped());
            }
        }

        return isSend;
    }

    /**
     * Whether in compress mode.
     * @return boolean
     */
    protected abstract boolean isZipped();

    /**
     * 序列化日志到字符串
     */
    private static String toJson(Map<String, List<String>> uploadLogData)
    {
        // Builds one JSON object with a key per log type, each holding an array of objects parsed
        // from that type's non-null strings. Any string that is not a valid JSON object aborts the
        // whole payload and null is returned; a null or empty map also gives null.
        String uploadLog = null;
        if (uploadLogData != null && !uploadLogData.isEmpty())
        {
            try
            {
                JSONObject json = new JSONObject();
                String logTypes = null;
                for (Map.Entry<String, List<String>> entry : uploadLogData.entrySet())
                {
                    String logType = entry.getKey();
                    List<String> logs = entry.getValue();
                    JSONArray jsonArray = new JSONArray();
                    for (String log : logs)
                    {
                        if (log != null)
                        {
                            JSONObject item = new JSONObject(log);
                            jsonArray.put(item);
                        }
                    }
                    json.put(logType, jsonArray);
                    if (DebugLog.isDebugEnabled())
                    {
                        // logTypes is built only in debug mode, as a comma-joined list of the
                        // keys, for the log line below.
                        if (logTypes == null)
                        {
                            logTypes = logType;
                        } else
                        {
                            logTypes += "," + logType;
                        }
                    }
                }
                uploadLog = json.toString();
                if (DebugLog.isDebugEnabled())
                {
                    DebugLog.debug("BaseLogUploadImpl", "uploadLog, text log type is " + logTypes);
                    DebugLog.debug("BaseLogUploadImpl", "uploadLog, text log is " + uploadLog);
                }
            } catch (JSONException e)
            {
                uploadLog = null;
            }
        } else if (DebugLog.isDebugEnabled())
        {
            DebugLog.debug("BaseLogUploadImpl", "uploadLog(), uploadLogData is empty!");
        }

        return uploadLog;
    }

    /**
     * Count the items in {@code uploadLogData}.
     * @param uploadLogData the map contains log data
     * @return the item count
     */
    protected static int countItems(Map<String, List<String>> uploadLogData)
    {
        // Null list values count as zero, and a null or empty map yields 0.
        int size = 0;
        if (uploadLogData != null && !uploadLogData.isEmpty())
        {
            for (List<String> logs : uploadLogData.values())
            {
                if (logs != null)
                {
                    size += logs.size();
                }
            }
        }
        return size;
    }
}
