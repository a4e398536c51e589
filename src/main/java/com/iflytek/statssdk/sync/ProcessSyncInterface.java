/*
 * Binder contract for cross-process calls. Stub is the receiving side and ProcessSyncProxy the
 * calling side; both must agree on the descriptor string and on the codes 1 (sendMessage), 2
 * (getUid) and 3 (notifyUploadEnd). asInterface returns the local object when the binder lives in
 * the same process and otherwise wraps it in the proxy. Each proxy call writes the interface token
 * and arguments, waits in a synchronous transact, then rethrows any exception the server wrote to
 * the reply.
 */
package com.iflytek.statssdk.sync;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 用于多进程同步的binder接口
 */
public interface ProcessSyncInterface extends IInterface
{
	/***
	 * 发送消息
	 * @param msg 消息，包含消息代码和对应的数据对象
	 * @exception RemoteException
	 */
	void sendMessage(Message msg) throws RemoteException;
	
	/**
	 * 获取当前设备标识
	 * @return 当前设备标识，可能为null
	 * @throws RemoteException
	 */
	String getUid() throws RemoteException;
	
	/**
	 * 通知上传结束
	 * @param success 是否上传成功
	 * @throws RemoteException
	 */
	void notifyUploadEnd(boolean success) throws RemoteException;
	
	/***
	 * 定义abstract的binder，实现server类
	 * 
	 */
	abstract class Stub extends Binder implements ProcessSyncInterface {
		public Stub() {
			// This descriptor is the one asInterface queries and every transaction enforces, so
			// all copies of the string must match.
			this.attachInterface(this, "com.iflytek.statssdk.sync.IProcessSyncInterface");
		}

		/**
		 * binder转换实现方法
		 * @param binder
		 * @return 接口实现
		 */
		public static ProcessSyncInterface asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface localInterface = binder
					.queryLocalInterface("com.iflytek.statssdk.sync.IProcessSyncInterface");
			if ((localInterface != null)
					&& (localInterface instanceof ProcessSyncInterface)) {
				return (ProcessSyncInterface) localInterface;
			}
			return new ProcessSyncProxy(binder);
		}

		public IBinder asBinder() {
			return this;
		}

		public boolean onTransact(int code, Parcel data,
				Parcel reply, int flags) throws RemoteException {
			boolean result;
			switch (code) {
			default:
				// Unknown codes fall back to Binder's own handling.
				result = super.onTransact(code, data, reply,
						flags);
				break;
			case INTERFACE_TRANSACTION:
				// Answers descriptor queries with the same string.
				reply.writeString("com.iflytek.statssdk.sync.IProcessSyncInterface");
				result = true;
				break;
			case 1:
				data
						.enforceInterface("com.iflytek.statssdk.sync.IProcessSyncInterface");
				Message message;
				// A leading int says whether a Message follows; 0 means null, matching the proxy's
				// writeInt(0).
				if (data.readInt() != 0)
					message = Message.CREATOR
							.createFromParcel(data);
				else
					message = null;
				sendMessage(message);
				reply.writeNoException();
				result = true;
				break;
			case 2:
				data
						.enforceInterface("com.iflytek.statssdk.sync.IProcessSyncInterface");
				String uid = getUid();
				// The no-exception marker is written before the uid, so the proxy's readException
				// runs before readString.
				reply.writeNoException();
				reply.writeString(uid);
				result = true;
				break;
				
			case 3:
				data
				.enforceInterface("com.iflytek.statssdk.sync.IProcessSyncInterface");
				// The boolean travels as an int; any non-zero value counts as true.
				notifyUploadEnd(0 != data.readInt());
				reply.writeNoException();
				result = true;
				break;
			}
			return result;
		}

		private static final class ProcessSyncProxy implements ProcessSyncInterface
		{
			private IBinder remote;

			ProcessSyncProxy(IBinder binder) {
				this.remote = binder;
			}

			public final IBinder asBinder() {
				// Returns the remote binder rather than the proxy, so it can be passed back to
				// asInterface.
				return this.remote;
			}

			public final void sendMessage(Message message) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data
							.writeInterfaceToken("com.iflytek.statssdk.sync.IProcessSyncInterface");
					if (message != null) {
						data.writeInt(1);
						message.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					this.remote.transact(1, data, reply, 0);
					reply.readException();
				} finally {
					// Both parcels are recycled in finally so they return to the pool even when
					// transact or readException throws.
					reply.recycle();
					data.recycle();
				}
			}

			public final String getUid() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				String uid;
				try {
					data
							.writeInterfaceToken("com.iflytek.statssdk.sync.IProcessSyncInterface");
					this.remote.transact(2, data, reply, 0);
					reply.readException();
					// May be null, since the server writes whatever getUid returned.
					uid = reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}
				return uid;
			}
			
			public final void notifyUploadEnd(boolean success) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.iflytek.statssdk.sync.IProcessSyncInterface");
					data.writeInt(success ? 1: 0);
					remote.transact(3, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
