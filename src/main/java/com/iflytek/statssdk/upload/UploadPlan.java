/*
 * Records what an upload covered, by storage type: ids of important records and newest times of
 * unimportant ones.
 */
package com.iflytek.statssdk.upload;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 上传计划
 */
public final class UploadPlan
{
    public Map<Integer, List<Integer>> idsByType = new HashMap<>();
    public Map<Integer, Long> latestTimeByType = new HashMap<>();
    public boolean realTime;
}
