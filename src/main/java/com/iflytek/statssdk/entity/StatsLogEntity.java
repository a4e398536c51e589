/*
 * Log entity that adds version and channel strings and passes null as the base class's fourth
 * constructor argument.
 */
package com.iflytek.statssdk.entity;

public class StatsLogEntity extends LogEntity {

    public String version;
    public String channel;

    public StatsLogEntity(String eventType, String eventName, int count, String version, String channel) {
        super(eventType, eventName, count, null);
        this.version = version;
        this.channel = channel;
    }

}
