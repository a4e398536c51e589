/*
 * Turns a batch of LogEntity records into an upload. uploadEntities groups them by event type,
 * toUploadMap renders each group into strings according to its configured storage type, and the
 * ILogUploadInterface sends the map with this dispatcher as the response listener. When the
 * uploader reports the request as sent, buildPlan returns an UploadPlan describing the stored
 * records the batch covered; otherwise null is returned. onResponse later forwards the outcome and
 * the interface monitor log to the UploadCallback. The plan is built from the same grouping as the
 * payload, so it lists every grouped entity even when rendering dropped some of them.
 */
package com.iflytek.statssdk.upload;

import android.text.TextUtils;

import com.iflytek.statssdk.config.LogConfigController;
import com.iflytek.statssdk.util.DebugLog;
import com.iflytek.statssdk.entity.InterfaceMonitorLog;
import com.iflytek.statssdk.entity.LogEntity;
import com.iflytek.statssdk.entity.StatsLogEntity;
import com.iflytek.statssdk.interfaces.ILogUploadInterface;
import com.iflytek.statssdk.interfaces.UploadCallback;
import com.iflytek.statssdk.storage.strategy.ImportanceStrategy;
import com.iflytek.statssdk.storage.strategy.LogStorageType;
import com.iflytek.statssdk.time.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日志上传分发器，初始化使用 {@link LogUploadDispatcher#LogUploadDispatcher(ILogUploadInterface, UploadCallback)}
 * 即可完成初始化。调用 {@link LogUploadDispatcher#uploadEntities(int, List)} 开始上传
 *
 */
public final class LogUploadDispatcher implements OnRequestEndListener
{
    private ILogUploadInterface uploader;
    private UploadCallback callback;

    /**
     * 构造函数
     * @param uploader 日志上传器
     * @param callback 上传结果回调
     */
    public LogUploadDispatcher(ILogUploadInterface uploader, UploadCallback callback)
    {
        this.uploader = uploader;
        this.callback = callback;
    }

    /**
     * 上传日志实体
     * @param type 上传类型
     * @param entities 日志数据实体
     * @return 上传计划
     */
    public final UploadPlan uploadEntities(int type, List<LogEntity> entities)
    {
        // Null entities are skipped, and entities sharing an eventType end up in one list in their
        // input order.
        Map<String, List<LogEntity>> entitiesMap = new HashMap<>();
        for (LogEntity entity : entities)
        {
            if (entity != null)
            {
                List<LogEntity> entityList = entitiesMap.get(entity.eventType);
                if (entityList == null)
                {
                    entityList = new ArrayList<>();
                    entitiesMap.put(entity.eventType, entityList);
                }
                entityList.add(entity);
            }
        }

        Map<String, List<String>> uploadData = toUploadMap(entitiesMap);
        boolean success = uploader.uploadLog(type, uploadData, this);
        // Null means uploadLog returned false. The plan is built only after uploadLog returns,
        // from the same grouped entities.
        return success ? buildPlan(entitiesMap) : null;
    }

    /**
     * 生成上传计划
     */
    private static UploadPlan buildPlan(Map<String, List<LogEntity>> entitiesMap)
    {
        UploadPlan plan = new UploadPlan();
        for (Map.Entry<String, List<LogEntity>> entry : entitiesMap.entrySet())
        {
            String eventType = entry.getKey();
            List<LogEntity> entityList = entry.getValue();
            if (entityList != null && !entityList.isEmpty())
            {
                // The storage type comes from the event type's log structure, so all entities of
                // one event type land under the same storage-type key.
                int storageType = LogConfigController.getLogStructure(eventType).getStorageType();
                if (LogStorageType.TYPE_STATS_STORAGE == storageType)
                {
                    // Any event type stored as TYPE_STATS_STORAGE marks the whole plan as
                    // real-time.
                    plan.realTime = true;
                }
                for (LogEntity entity : entityList)
                {
                    int strategy = LogConfigController.getLogOptions(entity.getControlCode()).getImportanceStrategy();
                    if (ImportanceStrategy.NOT_IMPORTANT == strategy)
                    {
                        // 只记录该存储类型下最新的日志时间
                        long latest = 0;
                        // NOT_IMPORTANT entities are tracked only by their newest time per storage
                        // type: times 100 and 250 under type S leave {S: 250}. A time of 0 or less
                        // is never recorded, since latest starts at 0.
                        if (plan.latestTimeByType.containsKey(storageType))
                        {
                            latest = plan.latestTimeByType.get(storageType);
                        }
                        if (entity.time > latest)
                        {
                            latest = entity.time;
                            plan.latestTimeByType.put(storageType, latest);
                        }
                    } else
                    {
                        // Every other entity is listed by id under its storage type, in input
                        // order.
                        List<Integer> ids = plan.idsByType.get(storageType);
                        if (ids == null)
                        {
                            ids = new ArrayList<>();
                            plan.idsByType.put(storageType, ids);
                        }
                        ids.add(entity.id);
                    }
                }
            }
        }
        return plan;
    }

    /**
     * 转换成组织好的字符串映射
     *
     * @param entitiesMap 日志实体映射
     * @return 上传数据映射
     */
    private static Map<String, List<String>> toUploadMap(Map<String, List<LogEntity>> entitiesMap)
    {
        // Event types whose rendering yields null or an empty list are left out, so the uploader
        // never receives empty entries.
        Map<String, List<String>> uploadMap = new HashMap<>();
        for (String eventType : entitiesMap.keySet())
        {
            List<LogEntity> entities = entitiesMap.get(eventType);
            List<String> logStrings = buildLogStrings(eventType, entities);
            if (logStrings != null && !logStrings.isEmpty())
            {
                List<String> logsList = uploadMap.get(eventType);
                if (logsList == null)
                {
                    uploadMap.put(eventType, logStrings);
                } else
                {
                    logsList.addAll(logStrings);
                }
            }
        }
        return uploadMap;
    }

    /**
     * 构建日志字符串
     *
     * @param eventType 事件类型
     * @param entities 日志实体列表
     * @return 日志字符串列表
     */
    private static List<String> buildLogStrings(String eventType, List<LogEntity> entities)
    {
        List<String> logsList = null;
        if (entities != null && !entities.isEmpty())
        {
            logsList = new ArrayList<>();
            // The storage type picks the rendering: TYPE_STATS_STORAGE gives one string per day,
            // TYPE_MONITOR_STORAGE gives at most one combined string, and any other type gives one
            // string per entity from toLogString. A null or empty list returns null.
            int storageType = LogConfigController.getOrCreateLogStructure(eventType, false).getStorageType();
            if (LogStorageType.TYPE_STATS_STORAGE == storageType)
            {
                // 按天聚合的计数类日志
                logsList = buildDailyLogs(entities);
            } else if (LogStorageType.TYPE_MONITOR_STORAGE == storageType)
            {
                // 接口和语音日志
                logsList = buildInterfaceAndVoiceLogs(entities);
            } else
            {
                for (LogEntity entity : entities)
                {
                    String logString = toLogString(entity);
                    logsList.add(logString);
                }
            }
        }
        return logsList;
    }

    /**
     * 将原始的日志数据为字符串
     *
     * @param entity 日志实体
     * @return JSON字符串
     */
    private static String toLogString(LogEntity entity)
    {
        String logData;
        // When the structure keeps logs as they are, the stored logData is returned unchanged,
        // even if it is null.
        if (LogConfigController.getLogStructure(entity.eventType).isKeepLogAsItIs())
        {
            logData = entity.logData;
        } else
        {
            JSONObject logJson = new JSONObject();
            try
            {
                if (!TextUtils.isEmpty(entity.eventName))
                {
                    logJson.put("opcode", entity.eventName);
                }
                if (!TextUtils.isEmpty(entity.logData))
                {
                    JSONObject json = new JSONObject(entity.logData);
                    Iterator<String> iter = json.keys();
                    while (iter.hasNext())
                    {
                        String key = iter.next();
                        // Each value goes through optString, so it becomes a string: logData
                        // {"n":5} yields "n":"5". Keys copied here override the opcode set above,
                        // but starttime and endtime are written afterwards and always win.
                        String value = json.optString(key);
                        logJson.put(key, value);
                    }
                }
                logJson.put("starttime", DateUtils.formatMillis("yyyy-MM-dd HH:mm:ss.SSS", entity.time));
                logJson.put("endtime", DateUtils.formatMillis("yyyy-MM-dd HH:mm:ss.SSS", entity.time));
            } catch (JSONException e)
            {
                // ignore
            }
            // If logData is not a JSON object, the exception stops the build before starttime and
            // endtime are added. The result then holds only opcode, or is {} when eventName is
            // empty.
            logData = logJson.toString();
        }
        return logData;
    }

    /**
     * 构建接口日志和语音日志，超过有效期的日志被丢弃
     *
     * @param entities 日志数据
     * @return JSON格式的日志字符串
     */
    private static List<String> buildInterfaceAndVoiceLogs(List<LogEntity> entities)
    {
        List<String> logsList = new ArrayList<>();
        JSONArray jsonInterfaceArray = new JSONArray();
        JSONArray jsonVoiceArray = new JSONArray();
        // One clock reading serves the whole batch. Because of Math.abs, entities stamped up to
        // the window ahead of now are kept too.
        long currentTime = System.currentTimeMillis();
        for (LogEntity entity : entities)
        {
            String eventName = entity.eventName;
            try
            {
                if (entity.logData != null)
                {
                    // Only minterface (within 86400000 ms, one day) and mvoice (within 259200000
                    // ms, three days) are rendered. Other event names, null logData and logData
                    // that is not a JSON object are dropped. An mvoice entity two days old is
                    // kept, while a minterface entity of the same age is not.
                    if (TextUtils.equals(eventName, "minterface"))
                    {
                        // 接口日志有效期1天
                        if (Math.abs(currentTime - entity.time) <= 86400000L)
                        {
                            JSONObject logDataJson = new JSONObject(entity.logData);
                            jsonInterfaceArray.put(logDataJson);
                        }
                    } else if (TextUtils.equals(eventName, "mvoice"))
                    {
                        // 语音日志有效期3天
                        if (Math.abs(currentTime - entity.time) <= 259200000L)
                        {
                            JSONObject logDataJson = new JSONObject(entity.logData);
                            jsonVoiceArray.put(logDataJson);
                        }
                    }
                }
            } catch (JSONException e)
            {
                // ignore and continue
            }
        }

        JSONObject resultJson = new JSONObject();
        try
        {
            if (jsonInterfaceArray.length() > 0)
            {
                resultJson.put("minterface", jsonInterfaceArray);
            }
            if (jsonVoiceArray.length() > 0)
            {
                resultJson.put("mvoice", jsonVoiceArray);
            }
        } catch (JSONException e)
        {
            // ignore
        }
        // The result is a single string such as {"minterface":[...],"mvoice":[...]} with empty
        // arrays omitted, or an empty list when nothing survived.
        if (resultJson.length() > 0)
        {
            logsList.add(resultJson.toString());
        }
        return logsList;
    }

    /**
     * 分天上传的日志组织
     */
    private static List<String> buildDailyLogs(List<LogEntity> entities)
    {
        // 将日志数据按照日期聚合在一起
        Map<String, List<LogEntity>> perDay = new HashMap<>();
        for (int i = 0; i < entities.size(); ++i)
        {
            LogEntity entity = entities.get(i);
            // Days are keyed by the yyyy-MM-dd form of entity.time, so all entities of a calendar
            // day share one output object. Day order follows the HashMap.
            String date = DateUtils.formatMillis("yyyy-MM-dd", entity.time);
            List<LogEntity> entityList = perDay.get(date);
            if (entityList == null)
            {
                entityList = new ArrayList<>();
            }

            entityList.add(entity);
            perDay.put(date, entityList);
        }

        // 组织每天上传计数类日志
        List<String> logsList = new ArrayList<>();
        for (Map.Entry<String, List<LogEntity>> entry : perDay.entrySet())
        {
            JSONObject logJson = new JSONObject();
            try
            {
                String version = null;
                String channel = null;
                List<LogEntity> dayLogList = entry.getValue();
                for (LogEntity entity : dayLogList)
                {
                    // Every entity of a stats-storage type must be a StatsLogEntity, or this cast
                    // throws. version and channel come from the first entity of the day that has
                    // them.
                    StatsLogEntity dailyEntity = (StatsLogEntity) entity;
                    version = version == null ? dailyEntity.version : version;
                    channel = channel == null ? dailyEntity.channel : channel;
                    // Counts are keyed by event name, so a later entity with the same name on the
                    // same day replaces the earlier count instead of adding to it: click 3 then
                    // click 2 yields click 2.
                    logJson.put(entity.eventName, entity.count);
                }
                logJson.put("date", entry.getKey());
                logJson.put("version", version);
                logJson.put("df", channel);
            } catch (JSONException e)
            {
                // JSON异常时丢弃当天的日志
                logJson = null;
            }

            if (logJson != null)
            {
                logsList.add(logJson.toString());
            }
        }
        return logsList;
    }

    @Override
    public final void onResponse(UploadResult uploadResult, InterfaceMonitorLog interfaceLog)
    {
        if (uploadResult != null)
        {
            if (DebugLog.isDebugEnabled())
            {
                DebugLog.debug("LogUpload", "onResponse(), isUploadSuccess is " + uploadResult.isSuccess());
            }
            // The callback gets the success flag only when a result is present, but gets the
            // monitor log on every call, even when it is null.
            callback.onUploadEnd(uploadResult.isSuccess());
        }

        callback.onInterfaceMonitorLog(interfaceLog);
    }
}
