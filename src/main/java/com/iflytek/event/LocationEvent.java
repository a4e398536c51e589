package com.iflytek.event;

/**
 * 定位失败事件
 */
public class LocationEvent {
}
