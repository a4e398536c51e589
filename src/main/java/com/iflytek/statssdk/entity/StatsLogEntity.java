package com.iflytek.statssdk.entity;

public class StatsLogEntity extends LogEntity {

    public String version;
    public String channel;

    public StatsLogEntity(String feature, String featureSub, int type, String version, String channel) {
        // Stats logs always pass null as the last LogEntity argument.
        super(feature, featureSub, type, null);
        this.version = version;
        this.channel = channel;
    }

}
