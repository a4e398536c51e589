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
		/**
		 * Registers this object under the descriptor, so asInterface in the same process returns
		 * it directly instead of wrapping it in a proxy.
		 */
		public Stub() {
			this.attachInterface(this, "com.iflytek.statssdk.sync.IProcessSyncInterface");
		}

		/**
		 * binder转换实现方法
		 * @param paramIBinder
		 * @return 接口实现
		 */
		public static ProcessSyncInterface asInterface(IBinder paramIBinder) {
			if (paramIBinder == null) {
				return null;
			}
			IInterface localIInterface = paramIBinder
					.queryLocalInterface("com.iflytek.statssdk.sync.IProcessSyncInterface");
			// A local object that is not this interface falls through to a proxy, so callers
			// always get a ProcessSyncInterface for any non-null binder.
			if ((localIInterface != null)
					&& (localIInterface instanceof ProcessSyncInterface)) {
				return (ProcessSyncInterface) localIInterface;
			}
			return new ProcessSyncProxy(paramIBinder);
		}

		public IBinder asBinder() {
			return this;
		}

		public boolean onTransact(int paramInt1, Parcel paramParcel1,
				Parcel paramParcel2, int paramInt2) throws RemoteException {
			boolean bool;
			switch (paramInt1) {
			default:
				bool = super.onTransact(paramInt1, paramParcel1, paramParcel2,
						paramInt2);
				break;
			// This code is the binder interface-descriptor query; the reply carries only the
			// descriptor string, with no exception header before it.
			case 1598968902:
				paramParcel2.writeString("com.iflytek.statssdk.sync.IProcessSyncInterface");
				bool = true;
				break;
			case 1:
				paramParcel1
						.enforceInterface("com.iflytek.statssdk.sync.IProcessSyncInterface");
				Message localMessage;
				// The proxy writes 1 before a non-null message and 0 for null, so a 0 here
				// delivers a null Message to sendMessage.
				if (paramParcel1.readInt() != 0)
					localMessage = Message.CREATOR
							.createFromParcel(paramParcel1);
				else
					localMessage = null;
				sendMessage(localMessage);
				paramParcel2.writeNoException();
				bool = true;
				break;
			case 2:
				paramParcel1
						.enforceInterface("com.iflytek.statssdk.sync.IProcessSyncInterface");
				String str = getUid();
				// The exception header must come before the string, because the proxy calls
				// readException before readString.
				paramParcel2.writeNoException();
				paramParcel2.writeString(str);
				bool = true;
				break;
				
			case 3:
				paramParcel1
				.enforceInterface("com.iflytek.statssdk.sync.IProcessSyncInterface");
				// The proxy sends 1 for true and 0 for false; any other non-zero value also reads
				// as true.
				notifyUploadEnd(0 != paramParcel1.readInt());
				paramParcel2.writeNoException();
				bool = true;
				break;
			}
			return bool;
		}

		private static final class ProcessSyncProxy implements ProcessSyncInterface
		{
			private IBinder remote;

			ProcessSyncProxy(IBinder binder) {
				this.remote = binder;
			}

			public final IBinder asBinder() {
				return this.remote;
			}

			public final void sendMessage(Message message) throws RemoteException {
				Parcel localParcel1 = Parcel.obtain();
				Parcel localParcel2 = Parcel.obtain();
				try {
					localParcel1
							.writeInterfaceToken("com.iflytek.statssdk.sync.IProcessSyncInterface");
					if (message != null) {
						localParcel1.writeInt(1);
						message.writeToParcel(localParcel1, 0);
					} else {
						localParcel1.writeInt(0);
					}
					// Transaction codes 1, 2 and 3 must match the cases in onTransact; changing
					// one side alone sends the call to the wrong method.
					this.remote.transact(1, localParcel1, localParcel2, 0);
					localParcel2.readException();
				} finally {
					// Both parcels are recycled even when transact or readException throws, so
					// pooled parcels are never leaked.
					localParcel2.recycle();
					localParcel1.recycle();
				}
			}

			public final String getUid() throws RemoteException {
				Parcel localParcel1 = Parcel.obtain();
				Parcel localParcel2 = Parcel.obtain();
				String uid;
				try {
					localParcel1
							.writeInterfaceToken("com.iflytek.statssdk.sync.IProcessSyncInterface");
					this.remote.transact(2, localParcel1, localParcel2, 0);
					localParcel2.readException();
					uid = localParcel2.readString();
				} finally {
					localParcel2.recycle();
					localParcel1.recycle();
				}
				return uid;
			}
			
			public final void notifyUploadEnd(boolean success) throws RemoteException {
				Parcel localParcel1 = Parcel.obtain();
				Parcel localParcel2 = Parcel.obtain();
				try {
					localParcel1.writeInterfaceToken("com.iflytek.statssdk.sync.IProcessSyncInterface");
					localParcel1.writeInt(success ? 1: 0);
					remote.transact(3, localParcel1, localParcel2, 0);
					localParcel2.readException();
				} finally {
					localParcel2.recycle();
					localParcel1.recycle();
				}
			}
		}
	}
}
