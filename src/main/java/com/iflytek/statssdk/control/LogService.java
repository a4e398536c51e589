/*
 * Bound service whose binder lets other processes post messages to this process's LogHandler, read
 * the uid from UidManager and report an upload's end. onCreate builds the handler once and a new
 * binder, and onBind hands that binder to every client.
 */
package com.iflytek.statssdk.control;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;

import com.iflytek.statssdk.sync.ProcessSyncInterface;

public class LogService extends Service
{
	private LogHandler messageHandler;
	private LogSyncBinder binder;
	
	public void onCreate() {
		super.onCreate();
		if (null == messageHandler) {
			messageHandler = new LogHandler(getApplicationContext());
		}
		
		binder = new LogSyncBinder();
		
	}
	
	/** （非 Javadoc）
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	/**
	 * 实现binder中各个方法的具体功能
	 */
	private final class LogSyncBinder extends ProcessSyncInterface.Stub {
		/**
		 * 发送消息到日志处理器
		 */
		@Override
		public final void sendMessage(Message msg) {
			// Messages from every client land in the one LogHandler queue.
			messageHandler.sendMessage(msg);
		}
		
		/**
		 * 获取当前设备标识
		 * @return 当前设备标识，可能为null
		 */
		@Override
		public final String getUid() {
			return UidManager.getInstance().getUid();
		}

		@Override
		public final void notifyUploadEnd(boolean success) {
			// The flag is forwarded unchanged to setActiveLogRealTime.
			messageHandler.setActiveLogRealTime(success);
			
		}
	}
}
