/*
 * Sends a single monitor log instead of the JSON payload. uploadLog takes the first string of the
 * monitorlog entry and passes it to RequestHelper.sendMonitorLog, bypassing toJson and the zipped
 * flag.
 */
package com.iflytek.statssdk.upload;

import android.text.TextUtils;

import com.iflytek.statssdk.util.DebugLog;
import com.iflytek.statssdk.util.StringUtils;
import com.iflytek.statssdk.env.RequestHelper;

import java.util.List;
import java.util.Map;

/**
 * Monitor log upload.
 */
public final class UpmdLogUpload extends BaseLogUpload
{
    @Override
    protected final boolean isZipped()
    {
        return false;
    }

    @Override
    public final boolean uploadLog(int type, Map<String, List<String>> uploadLogData,
                             OnRequestEndListener onRequestEndListener)
    {
        // only the first log of the first non-empty "monitorlog" entry is uploaded

        String log = null;
        for (Map.Entry<String, List<String>> entry : uploadLogData.entrySet())
        {
            if (TextUtils.equals(entry.getKey(), "monitorlog"))
            {
                if (entry.getValue() != null && !entry.getValue().isEmpty())
                {
                    log = entry.getValue().get(0);
                    break;
                }
            }
        }

        boolean isSend = false;
        // With no non-empty monitorlog entry, or a null or empty first string, nothing is sent and
        // false is returned.
        if (!StringUtils.isEmpty(log))
        {
            if (DebugLog.isDebugEnabled())
            {
                DebugLog.debug("UpmdInterfaceImpl", "upmd, log is " + log);
            }

            // size counts every string in every entry of the map, not only the one log sent.
            int size = countItems(uploadLogData);
            RequestHelper requestHelper = new RequestHelper(onRequestEndListener);
            isSend = requestHelper.sendMonitorLog(type, size, log);
        }
        return isSend;
    }
}
