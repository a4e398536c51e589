/*
 * Keeps one TCP socket to a push server, runs a writer thread and a reader thread over its
 * streams, and logs in with the device id once the socket is up. connect() opens the socket
 * through createSocket and initConnect, which build the two threads on first use and re-initialize
 * them on later calls, then sends a LoginPacket. The connected and authenticated flags gate
 * sending, listener registration and login. A ReconnectionManager is registered as a listener at
 * construction, and events the reader reports through the inner listener are fanned out to every
 * registered ConnectionListener. sendHeartbeat is meant to be called periodically and either sends
 * an EmptyPacket, skips because the last write was recent, or reports a timeout to the reader.
 */
package com.iflytek.pushclient.connection;

import android.text.TextUtils;

import com.iflytek.pushclient.exception.ErrorInfo;
import com.iflytek.pushclient.exception.NestedException;
import com.iflytek.pushclient.packet.EmptyPacket;
import com.iflytek.pushclient.packet.Packet;
import com.iflytek.pushclient.packet.PacketConsumer;
import com.iflytek.pushclient.packet.PacketFilter;
import com.iflytek.pushclient.packet.ProtoPacket.LoginPacket;
import com.iflytek.pushclient.packet.ProtoPacket.PushAckPacket;
import com.iflytek.pushclient.util.DateUtils;
import com.iflytek.pushclient.util.PushLog;
import com.iflytek.pushclient.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 推送长连接客户端
 * 
 */
public final class PushConnection {
	private final String tag = "PushConnection"; // 日志标识
	/**
	 * A copy-on-write list lets the notify loops iterate while another thread adds a listener,
	 * without a ConcurrentModificationException.
	 */
	protected final Collection<ConnectionListener> listeners = new CopyOnWriteArrayList<ConnectionListener>();
	/**
	 * Used only by isHeartbeatTimedOut, where twice this value plus the heartbeat interval is the
	 * allowed silence from the server.
	 */
	private final int timeoutMs = 60 * 1000; // 超时时间

	/**
	 * Milliseconds, compared against differences of System.currentTimeMillis(); stays 0 until
	 * setHeartbeatInterval is called, which makes the quarter-interval skip window in
	 * sendHeartbeat empty.
	 */
	private int heartbeatInterval; // 心跳间隔，每次重新设置
	/**
	 * Volatile so the heartbeat caller, the reconnect thread and the reader see the latest value
	 * without locking; set true only once both threads have started in initConnect.
	 */
	private volatile boolean connected; // 连接状态
    /**
     * Set true as soon as the LoginPacket is handed to sendPacket, not on a server reply; shutdown
     * and a failed initConnect clear it so the next connect logs in again.
     */
    private volatile boolean authenticated;//绑定状态 -- 已经登录
    
    private ConnectionConfig config; // 连接配置
	protected Socket socket; // socket
	private ReconnectionManager reconnection; // 重连管理类
	protected PacketReader receiver; // 接收包的线程
	private PacketWriter sender; // 发送包的线程
	protected OutputStream outputStream; // 输出流
	protected InputStream inputStream; // 输入流

	/**
	 * Only stores the address and device id; no socket is opened until connect().
	 */
	public PushConnection(String host, int port, String did) {
		config = new ConnectionConfig(host, port);
		config.setDeviceId(did);

		// Registering the manager here means every notifyError reaches its onError, which is what
		// starts the automatic reconnect loop.
		reconnection = new ReconnectionManager(this);
		addListener(reconnection);
	}

	/**
	 * 连接 <br/>
	 * 1.建立socket 连接 <br/>
	 * 2.登录服务器 <br/>
	 * 
	 * @throws NestedException
	 *             xpush异常
	 */
	public void connect() throws NestedException {
		// Login runs only if connected is true afterwards; createSocket swallows
		// IllegalThreadStateException, in which case connect can return without logging in.
		createSocket();
		if (connected) {
			login(config.getDeviceId());
		}
	}

	/**
	 * 建立socket连接
	 * 
	 * @throws NestedException
	 *             xpush异常
	 */
	private void createSocket() throws NestedException {

		String host = config.getHost();
		int port = config.getPort();

		try {
			PushLog.logDebug(tag, "createSocket | connect: " + host + ":" + port);
			// The blocking constructor resolves the host and connects in one step, so this call
			// waits until the connection succeeds or fails.
			socket = new Socket(host, port);
			initConnect();
		} catch (UnknownHostException uhe) {
			String errorMessage = "Could not connect to " + host + ":" + port + ".";
			PushLog.logError(tag, "createSocket | throw UnknownHostException: " + errorMessage);
			throw new NestedException(errorMessage, new ErrorInfo(ErrorInfo.ErrorCode.UNKNOWN_HOST, errorMessage), uhe);
		} catch (IOException ioe) {
			String errorMessage = "PushError connecting to " + host + ":" + port + ".";
			PushLog.logWarn(tag, "createSocket | throw IOException: " + errorMessage);
			throw new NestedException(errorMessage, new ErrorInfo(ErrorInfo.ErrorCode.CONNECTION_FAILED, errorMessage), ioe);
		} catch (NestedException ioe) {
			throw ioe;
		} catch (IllegalThreadStateException e) {
			PushLog.logError(tag, "IllegalThreadStateException:create socket failed");
		}
	}

	/**
	 * 初始化连接 <br/>
	 * 1.首次连接初始化为发送和接收网络包的线程。<br/>
	 * 2.重连时重启发送和接收网络包的线程。 <br/>
	 * 3.通知连接上监听者。
	 * 
	 * @throws NestedException
	 *             xpush异常
	 */
	private void initConnect() throws NestedException {
		// The thread objects are missing on the first call and after disconnect or a failed init
		// nulls them; after a plain shutdown they are kept and restarted through initialize().
		boolean isFirstInitialization = receiver == null || sender == null;
		try {
			openStreams();
			
			if (isFirstInitialization) {
				sender = new PacketWriter(this);
				receiver = new PacketReader(this);
				// Only the reader gets the inner listener; its callbacks are forwarded to all
				// registered listeners by the notify methods.
				receiver.setConnectionListener(connectionListener);
            } else {
                sender.initialize();
                receiver.initialize();
            }

			sender.start();
			receiver.start();
			// Set after both threads start and before notifyReady, so anything reacting to
			// readiness sees isConnected() return true.
			connected = true;

			receiver.notifyReady();
			PushLog.logWarn(tag, "initConnect | connected success!");
		} catch (NestedException xe) {
			PushLog.logWarn(tag, "initConnect | connected failed!!!!!!!");
			// Tears down writer, reader, streams and socket and nulls the thread fields, so the
			// next initConnect builds new threads; with receiver null,
			// ReconnectionManager.canReconnect also turns false.
			closeSender();
			closeReceiver();
			closeInput();
			closeOutput();
			closeSocket();
			connected = false;
			authenticated = false;
			throw xe;
		}

	}

	/**
	 * 关闭socket
	 */
	private void closeSocket() {
		// Close errors are ignored; the field is nulled so isSocketClosed reports true.
		if (socket != null) {
			try {
				socket.close();
			} catch (Exception e) {
			}
			socket = null;
		}
	}

	private void closeReceiver() {
		if (receiver != null) {
			try {
				receiver.shutdown();
			} catch (Throwable ignore) {
			}
			receiver = null;
		}
	}

	private void closeSender() {
		if (sender != null) {
			try {
				sender.stop();
			} catch (Throwable ignore) {
			}
			sender = null;
		}
	}

	private void closeOutput() {
		if (outputStream != null) {
			try {
				outputStream.close();
			} catch (Throwable e) {
				outputStream = null;
			}
		}
	}

	private void closeInput() {
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (Throwable ignore) {
				inputStream = null;
			}
		}
	}

	/**
	 * 为socket打开输入输出流
	 * 
	 * @throws NestedException
	 *             xpush异常
	 */
	private void openStreams() throws NestedException {
		try {
			inputStream = socket.getInputStream();
			outputStream = socket.getOutputStream();
		} catch (IOException e) {
			throw new NestedException("XPushError establishing connection with server.", new ErrorInfo(
					ErrorInfo.ErrorCode.CONNECTION_FAILED, "XPushError establishing connection with server."), e);
		}
	}

	/**
	 * Returns true if the socket is closed.
	 * 
	 * @return boolean indicating if the socket is closed.
	 */
	public boolean isSocketClosed() {
		// A socket that was never created or was released counts as closed.
		return socket == null || socket.isClosed();
	}

	/**
	 * Returns a boolean indicating if the connection's acceptance of data has
	 * been shutdown
	 * 
	 * @return a boolean indicating if the connection's input is shutdown.
	 */
	public boolean isInputShutdown() {
		return socket == null || socket.isInputShutdown();
	}

	/**
	 * 关闭reveceiver ——》 sender ——》 input，output ——》 socket
	 */
	protected void shutdown() {
		// Flags are cleared first so the heartbeat path and canReconnect see the disconnect before
		// the threads stop; receiver and sender must be non-null here, since both are called
		// without checks.
		PushLog.logWarn(tag, "shutdown");
		connected = false;
        authenticated = false;
		receiver.shutdown();
		sender.stop();
		try {
			// Pauses 150 ms between stopping the threads and closing the streams they use.
			Thread.sleep(150);
		} catch (Exception e) {
		}
		closeInput();
		closeOutput();
		closeSocket();
	}

	/**
	 * 断开连接
	 */
	public void disconnect() {
		PushLog.logWarn(tag, "disconnect now");

		// Acts only when both threads exist; after shutdown it drops their listeners and nulls
		// them, so canReconnect returns false and a later connect builds fresh threads.
		if (receiver != null && sender != null) {
			shutdown();
			if (sender != null) {
				sender.clearListeners();
				sender = null;
			}
			if (receiver != null) {
				receiver.removeAllListeners();
				receiver = null;
			}
		}
	}

	/**
	 * 判断是否已经连接好
	 * 
	 * @return true 已经连接好，false 没有连接好
	 */
	public boolean isConnected() {
		return connected;
	}

	/**
	 * 发送网络数据包到服务器
	 * 
	 * @param packet
	 *            数据包
	 */
	public void sendPacket(Packet packet) {
		// Throws IllegalStateException when not connected; otherwise the packet goes to the writer
		// thread rather than being written on the caller's thread.
		PushLog.logWarn(tag, "sendPacket :" + packet.toString());
		if (!isConnected()) {
			throw new IllegalStateException("Not connected to server.");
		}
		if (packet == null) {
			throw new NullPointerException("Packet is null");
		}
		sender.sendPacket(packet);
	}

	/**
	 * 添加回调监听器，监听下行包
	 * 
	 * @param consumer
	 *            下行包回调监听
	 * @param filter
	 *            包过滤器
	 */
	public void sendRequest(PacketConsumer consumer, PacketFilter filter) {
		// Registers a consumer on the reader for incoming packets matching the filter; nothing is
		// sent to the server.
		if (!isConnected()) {
			throw new IllegalStateException("Not connected to server.");
		}
		receiver.addListener(consumer, filter);
	}

	/**
	 * 重试连接
	 */
	private void reconnect() {
		// Asynchronous: the manager starts its loop thread and returns, ignoring the call while a
		// loop thread is still alive.
		if (reconnection != null) {
			reconnection.startReconnect();
		}
	}

	/**
	 * 通知接收线程心跳超时
	 */
	private void notifyHeartbeatTimeout() {
		// The timeout is raised through the reader's exception handling instead of closing the
		// socket here.
		NestedException e = new NestedException(new ErrorInfo(ErrorInfo.ErrorCode.CONNECTION_FAILED, "Heartbeat unreached"));
		if (receiver != null) {
			receiver.handleException(e);
		}
	}

	/**
	 * 发送心跳包到服务器 <br/>
	 * 1.如果当前连接断开了，执行重连操作<br/>
	 * 2.如果距上次发送不到心跳间隔的1/4，不发送<br/>
	 * 3.如果心跳超时，通知接收端<br/>
	 * 4.否则正常发送<br/>
	 */
	public void sendHeartbeat() {
		// Reconnect runs asynchronously, so the code below still runs. While disconnected,
		// getLastWriteTime throws and the catch swallows it.
		if (!isConnected()) {
			PushLog.logWarn(tag, "sendHeartbeatMessage | connection is closed, re connected");
			reconnect();
		}
		try {
			long currentTime = System.currentTimeMillis(); // 当前时间
			long lastWriteTime = getLastWriteTime();

			// Example with heartbeatInterval 240000: the skip window is 60000 ms, so a write 30 s
			// ago skips this beat and a write 90 s ago goes on to the timeout check.
			long spaceTime = currentTime - lastWriteTime;

			// Read straight from the reader field; if the reader is null the NullPointerException
			// lands in the catch below.
			long lastReceiveTime = receiver.lastReceiveTime;
			// 心跳在上次活动到这次活动在心跳间隔的1/4之间，不做发送
			if (spaceTime > 0 && spaceTime <= heartbeatInterval / 4) {
				PushLog.logDebug(tag, "sendHeartbeatMessage | it is too frequent");
			} else {
				// On timeout no heartbeat is sent; otherwise an EmptyPacket goes through
				// sendPacket, which rechecks the connection.
				if (isHeartbeatTimedOut(currentTime, lastWriteTime, lastReceiveTime)) {
					notifyHeartbeatTimeout();
					PushLog.logWarn(tag,
							"sendHeartbeatMessage | currentTime - lastRecvTime > 2 * heartbeatInterval, shutdown and reconnect");
				} else {
					// 正常的发送
					sendPacket(new EmptyPacket());
					PushLog.logWarn(tag, "sendHeartbeatMessage | send heart beat packet");
				}
			}

		} catch (Exception e) {
			// Any failure here, including the IllegalStateException from getLastWriteTime while
			// disconnected, is only logged.
			PushLog.logWarn(tag, "sendHeartbeatMessage | error");
		}
	}

	/**
	 * 判断心跳是否时间已经超时
	 * 
	 * @param currentTime
	 *            当前时间点
	 * @param lastActiveTime
	 *            上次活动时间
	 * @param lastRecvTime
	 *            上次接收数据包时间
	 * @return true 超时，false 不超时
	 */
	private boolean isHeartbeatTimedOut(long currentTime, long lastActiveTime, long lastRecvTime) {
		// 发送数据时间在接受数据时间之后, 且距上次接收超过心跳间隔加2倍超时时间,代表链路不通
		PushLog.logWarn(tag,
				"isHeartUnReach | currentTime:" + DateUtils.formatTimestamp(currentTime) + ", lastActiveTime: "
						+ DateUtils.formatTimestamp(lastActiveTime) + ", lastRecvTime: "
						+ DateUtils.formatTimestamp(lastRecvTime));
		// Example with interval 240000 and timeoutMs 60000: the limit is 360000 ms, so a write
		// after the last receive and 400 s since that receive count as timed out; a receive later
		// than the last write never does.
		return lastActiveTime > lastRecvTime && currentTime - lastRecvTime > (heartbeatInterval + 2 * timeoutMs); // 2倍超时时间+心跳间隔
	}

	/**
	 * 获取发送线程最后一次写出数据的时间
	 * 
	 * @return 毫秒时间
	 */
	public long getLastWriteTime() {
		// Throws while disconnected, which sendHeartbeat relies on to skip the rest of a beat.
		if (!isConnected()) {
			throw new IllegalStateException("Not connected to server.");
		}
		return sender.getLastWriteTime();
	}

	/**
	 * 登陆服务器，发送绑定信息
	 * 
	 * @throws NestedException
	 *             xpush异常
	 */
	public synchronized void login(String did) throws NestedException {
		// Synchronized so two concurrent callers cannot both pass the authenticated check and send
		// two LoginPackets; an empty id returns without sending.
		PushLog.logWarn(tag, "login | did = " + did);
		if (TextUtils.isEmpty(did)) {
			PushLog.logTrace(tag, "login | did is empty");
			return;
		}
        if (isAuthenticated()) {
        	PushLog.logWarn(tag, "login | it has authenticated!");
        	return;
        }
		// Stored so a later connect, including one from the reconnect thread, logs in with this
		// id.
		config.setDeviceId(did);
		// 发送绑定信息
		LoginPacket packet = new LoginPacket(did);
		sendPacket(packet);
        // Not reached if sendPacket throws because the connection is down, so the flag stays
        // false.
        authenticated = true;
	}
    
    
    public boolean isAuthenticated() {
        return authenticated;
    }
	
	/**
	 * 获取重连次数
	 * 
	 * @return 重连次数
	 */
	public int getReconnectCount() {
		// Counts connects made by the reconnect loop since the last onReady; 0 if there is no
		// manager.
		return reconnection == null ? 0 : reconnection.getReconnectCount();
	}

	/**
	 * 添加连接监听器
	 * 
	 * @param connectionListener
	 *            连接监听器
	 */
	public void addListener(ConnectionListener connectionListener) {
		// A listener already present is not added again, so it is notified once per event.
		if (!listeners.contains(connectionListener))
			listeners.add(connectionListener);
	}

	/**
	 * 通知error监听者
	 * 
	 * @param e
	 *            xpush异常
	 */
	protected void notifyError(Exception e) {
		PushLog.logErrorThrowable(tag, "", e);
		// Each listener's exception is caught and logged so one failing listener does not stop the
		// rest from being notified.
		for (ConnectionListener listener : this.listeners) {
			try {
				listener.onError(e);
			} catch (Exception listenerException) {
				PushLog.logErrorThrowable(tag, "", listenerException);
			}
		}
	}

	/**
	 * 通知连接成功监听者
	 */
	protected void notifyConnectionSuccessful() {
		for (ConnectionListener listener : this.listeners) {
			try {
				listener.onReady();
			} catch (Exception e) {
				PushLog.logErrorThrowable(tag, "", e);
			}
		}
	}

	/**
	 * 通知连接关闭监听者
	 */
	protected void notifyConnectionClosed() {
		for (ConnectionListener listener : this.listeners) {
			try {
				listener.onClosed();
			} catch (Exception e) {
				PushLog.logErrorThrowable(tag, "", e);
			}
		}
	}

	/**
	 * 通知监听者距下次重连的时间
	 * 
	 * @param delay
	 *            重连延迟时间，单位s
	 */
	protected void notifyReconnectIn(int delay) {
		for (ConnectionListener listener : this.listeners) {
			try {
				listener.onStatus(delay);
			} catch (Exception e) {
				PushLog.logErrorThrowable(tag, "", e);
			}
		}
	}

	/**
	 * 通知重连失败监听者
	 * 
	 * @param e
	 *            xpush异常
	 */
	protected void notifyReconnectFailed(Exception e) {
		for (ConnectionListener listener : this.listeners) {
			try {
				listener.onFailure(e);
			} catch (Exception listenerException) {
				PushLog.logErrorThrowable(tag, "", listenerException);
			}
		}
	}

	/**
	 * Given to the reader in initConnect; it turns reader callbacks into the notify methods above,
	 * which reach every registered listener including the reconnection manager.
	 */
	private ConnectionListener connectionListener = new ConnectionListener() {
		@Override
		public void onClosed() {
			notifyConnectionClosed();
		}

		@Override
		public void onError(Exception e) {
			notifyError(e);
		}

		@Override
		public void onStatus(int status) {
			notifyReconnectIn(status);
		}

		@Override
		public void onReady() {
			notifyConnectionSuccessful();
		}

		@Override
		public void onFailure(Exception e) {
			notifyReconnectFailed(e);
		}
	};

	/**
	 * 设置心跳包时间
	 * 
	 * @param interval
	 *            心跳时期
	 */
	public void setHeartbeatInterval(int interval) {
		// Takes effect on the next sendHeartbeat; the value is in milliseconds.
		heartbeatInterval = interval;
	}

	/**
	 * 设置设备号
	 * 
	 * @param did
	 */
	public void setDeviceId(String did) {
		// Only updates the stored id; it is sent on the next login, which is skipped while already
		// authenticated.
		if (!StringUtils.equals(config.getDeviceId(), did)) {
			config.setDeviceId(did);
		}
	}

	/**
	 * get current connect address
	 * 
	 * @return
	 */
	public String getAddress() {
		return config.getHost() + ":" + config.getPort();
	}

	/**
	 * 发送消息确认包到服务器
	 * 
	 * @param syncId
	 */
	public void sendAck(long syncId) {
        PushLog.logWarn(tag, "setAckMsg | syncId = " + syncId);
		// Reconnection is asynchronous, so while disconnected sendPacket below still throws
		// IllegalStateException and the ack is not sent.
		if (!isConnected()) {
			PushLog.logWarn(tag, "setAckMsg | connection is closed, re connected");
			reconnect();
		}
		sendPacket(new PushAckPacket(syncId));
	}
}
