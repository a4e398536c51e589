package com.iflytek.statssdk.entity;

/**
 * 一条日志：id为数据库行号，未入库时为0
 */
public class LogEntity {

    public int id;
    public String eventType;
    public String eventName;
    public int count;
    public String logData;
    public long time;

    private String controlCode;
    /**
     * Not range-checked here; StrategyUtil maps out-of-range values to defaults.
     */
    private int timely;
    private int importance;

    public LogEntity() {
    }

    /**
     * Leaves id, time, controlCode, timely and importance at their defaults, so id 0 means not yet
     * stored.
     */
    public LogEntity(String eventType, String eventName, int count, String logData) {
        this.eventType = eventType;
        this.eventName = eventName;
        this.count = count;
        this.logData = logData;
    }

    public String getControlCode() {
        return controlCode;
    }

    public void setControlCode(String controlCode) {
        this.controlCode = controlCode;
    }

    public int getTimely() {
        return timely;
    }

    public void setTimely(int timely) {
        this.timely = timely;
    }

    public int getImportance() {
        return importance;
    }

    public void setImportance(int importance) {
        this.importance = importance;
    }

    @Override
    public String toString() {
        return "LogEntity{id=" + id + ", eventType=" + eventType + ", eventName=" + eventName + ", count=" + count
                + ", time=" + time + ", controlCode=" + controlCode + ", timely=" + timely + ", importance=" + importance
                + ", logData=" + logData + "}";
    }
}
