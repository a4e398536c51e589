/*
 * Restarts a dropped PushConnection on a background daemon thread. It listens to the connection's
 * events: onError starts the loop unless the error's stream condition is "conflict", and onReady
 * resets the counters. The loop waits a delay chosen by computeDelayMs in one-second steps,
 * reporting the remaining seconds to the connection's listeners, then calls connect, for at most
 * six attempts per run. Every wait and attempt stops as soon as the connection is connected or its
 * reader is gone.
 */
package com.iflytek.pushclient.connection;

import com.iflytek.pushclient.exception.NestedException;
import com.iflytek.pushclient.exception.StreamError;
import com.iflytek.pushclient.util.PushLog;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 重连管理类<br/>
 * 1. 监听连接状态<br/>
 * 2. 根据连接的结果触发自动连接
 */
public class ReconnectionManager implements ConnectionListener {
	private final String tag = "ReconnectionManager"; // 日志标识
	private final PushConnection connection; // 当前连接
	private Thread reconnectThread; // 当前连接的重连线程
	/**
	 * Counts connect calls within one run of the loop; startReconnect resets attemptCount to 0.
	 */
	private final int maxAttempts = 6; // 最大重连次数
	private final int shortDelayMs = 10 * 1000; // 10s
	private final int mediumDelayMs = 60 * 1000; // 1min
	private final int longDelayMs = 5 * 60 * 1000; // 5min
	/**
	 * Sleeping in one-second steps lets canReconnect be rechecked and the countdown be reported
	 * every second.
	 */
	private int sleepStepMs = 1000; // 定时任务执行步进 1s

	private int attemptCount; // 重试次数
	/**
	 * Static, so one value is shared by every manager; a value of 0 or below selects the fixed 10
	 * s, 1 min, 5 min schedule.
	 */
	public static int baseIntervalSeconds = -1; // 基本重连时间间隔

	/**
	 * Incremented after each connect call that returns without throwing; onReady sets it back to
	 * 0.
	 */
	private AtomicInteger reconnectCounter = new AtomicInteger(0);

	public ReconnectionManager(PushConnection con) {
		super();
		this.connection = con;
	}

	/**
	 * 开始执行重连
	 */
	protected void startReconnect() {
		if (canReconnect()) {
			// Only one loop thread runs at a time; a second request while it is alive is dropped.
			if (reconnectThread != null && reconnectThread.isAlive()) {
				PushLog.logWarn(tag, "reconnect | reconnectionThread is running");
				return;
			}
			// Resetting here makes the first wait of the new run use the attempt-0 delay.
			attemptCount = 0;
			try {
				reconnectThread = new Thread(attemptRunnable);
				reconnectThread.setName("PushConnection_Reconnection_Thread");
				// Daemon, so this thread alone does not keep the JVM running.
				reconnectThread.setDaemon(true);
				reconnectThread.start();
			} catch (IllegalThreadStateException ex) {
				// The thread was already started
				PushLog.logTrace(tag, "thread already started");
			}
		} else {
			PushLog.logWarn(tag, "reconnect | isReconnectionAllowed() == false");
		}
	}

	/**
	 * 重连的执行方法，最多尝试6次，每次重连前按计算出的间隔等待
	 */
	private Runnable attemptRunnable = new Runnable() {
		@Override
		public void run() {
			PushLog.logWarn(tag, "attemptRunnable.run | attemptCount = " + attemptCount);
			/**
			 * 逻辑：当没有重连上时，根据当前次数，计算等待时常，期间退出操作：<br/>
			 * 1. 重连上 <br/>
			 * 2. 达到最大重连次数 <br/>
			 * 3. 接收线程已不存在
			 */
			while (canReconnect() && attemptCount < maxAttempts) {
				// 重连间隔时间
				int remainingMs = computeDelayMs();
				PushLog.logWarn(tag, "attemptRunnable.run | attemptCount = " + attemptCount + ", remainingSeconds = "
						+ remainingMs + "ms");

				/**
				 * 等待时间:按1s为间隔执行 ， 期间退出操作同上
				 */
				while (canReconnect() && remainingMs > 0) {
					// An interrupt is reported as a failure, but remainingMs is not reduced then,
					// so the wait keeps going.
					try {
						Thread.sleep(sleepStepMs);
						remainingMs -= sleepStepMs;
						notifyReconnectIn(remainingMs / 1000);
					} catch (InterruptedException ex) {
						PushLog.logErrorThrowable(tag, "", ex);
						notifyReconnectFailed(ex);
					}
				}
				/**
				 * 尝试重连
				 */
				if (canReconnect()) {
					// attemptCount grows before connect, so failed attempts also count toward the
					// six.
					try {
						PushLog.logWarn(tag, "attemptRunnable.run | connecting!!!!!");
						// 进行连接尝试
						attemptCount++;
						connection.connect();
						PushLog.logWarn(tag, "attemptRunnable.run | connecting!!!!! hasReconnCount = "
								+ reconnectCounter.getAndIncrement());
					} catch (NestedException ex) {
						notifyReconnectFailed(ex);
					}
				}
			}
		}
	};

	/**
	 * 判断是否可以进行重连
	 * 
	 * @return 未连接且接收线程存在时返回true
	 */
	private boolean canReconnect() {
		return !connection.isConnected() && connection.receiver != null;
	}

	/**
	 * 根据当前的重连次数返回时间间隔。 <br/>
	 * 如果设置了基本间隔，首次为基本间隔，之后按次数递增，最多为基本间隔的5.5倍<br/>
	 * 如果没有，依次为10s、1min，之后为5min。 <br/>
	 * 
	 * @return 重连时间间隔 毫秒
	 */
	private int computeDelayMs() {
		// Example with baseIntervalSeconds 4: attempt 0 waits 4000 ms, 1 waits 6000, 2 waits
		// 10000, 4 waits 18000 and 5 or more waits 22000; without a base the waits are 10 s, 60 s,
		// then 300 s.
		int delay = 0;
		if (baseIntervalSeconds > 0) {
			if (attemptCount > 0 && attemptCount < 5) {
				delay = (int) (baseIntervalSeconds * (attemptCount + 0.5) * 1000);

			} else if (attemptCount >= 5) {
				delay = (int) (baseIntervalSeconds * 5.5 * 1000);
			} else {
				delay = baseIntervalSeconds * 1000;
			}
		} else {
			if (attemptCount == 0) {
				delay = shortDelayMs;
			} else if (attemptCount == 1) {
				delay = mediumDelayMs;
			} else {
				delay = longDelayMs;
			}
		}
		return delay;
	}

	/**
	 * 通知监听者重连失败
	 * 
	 * @param e
	 *            连接失败产生的异常
	 */
	protected void notifyReconnectFailed(Exception e) {
		PushLog.logWarn(tag, "notifyReconnectionFailed");
		// Forwarded only while reconnecting still applies, so no failure is reported after the
		// connection is back or torn down.
		if (canReconnect()) {
			connection.notifyReconnectFailed(e);
		}
	}

	/**
	 * 通知监听尝试连接，期间要等待的时间
	 * 
	 * @param seconds
	 */
	protected void notifyReconnectIn(int seconds) {
		PushLog.logWarn(tag, "notifyAttemptToReconnectIn | attemp reconnected in " + seconds + "s");
		if (canReconnect()) {
			connection.notifyReconnectIn(seconds);
		}
	}

	/**
	 * 连接关闭监听
	 */
	@Override
	public void onClosed() {
		PushLog.logWarn(tag, "connectionClosed");
	}

	/**
	 * 连接关闭（错误）监听 <br/>
	 * 
	 * @param e
	 *            产生的异常
	 */
	@Override
	public void onError(Exception e) {
		PushLog.logWarn(tag, "connectionClosedOnError");
		if (e instanceof NestedException) {
			NestedException xe = (NestedException) e;
			StreamError error = xe.getStreamError();
			if (error != null) {
				String reason = error.getCondition();
				// An error whose stream condition is "conflict" does not start the reconnect loop.
				if ("conflict".equals(reason)) {
					return;
				}
			}
		}
		if (canReconnect()) {
			startReconnect();
		}
	}

	/**
	 * 连接状态监听
	 * 
	 * @param delay
	 *            与下次重连的延迟时间 秒
	 */
	@Override
	public void onStatus(int delay) {
	}

	/**
	 * 重连失败监听
	 * 
	 * @param e
	 *            失败产生的异常
	 */
	@Override
	public void onFailure(Exception e) {
		PushLog.logWarn(tag, "reconnectionFailed");
	}

	/**
	 * 重连或者第一次成功连接后监听
	 */
	@Override
	public void onReady() {
		PushLog.logWarn(tag, "connectionSuccessful");
		// 重置重连次数
		attemptCount = 0;
		// Cleared on each successful connection, so getReconnectCount reports connects since the
		// last ready event.
		reconnectCounter.getAndSet(0);
	}

	public int getReconnectCount() {
		return reconnectCounter.get();
	}

}
