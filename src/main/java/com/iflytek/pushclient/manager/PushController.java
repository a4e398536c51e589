/*
 * Runs the push client in one process. It builds the token, binding, connection, dispatch, ack and
 * tag managers, and uses a named local socket to decide whether this process is the main push
 * service or a follower. It also drives a one-shot wake-up alarm that is rearmed on each heartbeat
 * to reconnect and keep the watchdog running. Bind or tag requests that arrive before a device id
 * exists start a token request and wait in pendingTasks; onRegistered then connects and drains
 * that queue. The closed and stopping flags are shared by the socket threads and shutdown, and
 * they decide whether a lost socket leads to a check broadcast.
 */
package com.iflytek.pushclient.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Handler;
import android.text.TextUtils;

import com.iflytek.pushclient.internal.device.ErrorCallback;
import com.iflytek.pushclient.internal.device.PushCallback;
import com.iflytek.pushclient.internal.config.ConfigManager;
import com.iflytek.pushclient.internal.config.PushConfig;
import com.iflytek.pushclient.watchdog.Watchdog;
import com.iflytek.pushclient.manager.TagRequest.TagCallback;
import com.iflytek.pushclient.manager.TagRequest.TagType;
import com.iflytek.pushclient.manager.TokenManager.TokenListener;
import com.iflytek.pushclient.packet.PushProtos.Relogin.ReloginType;
import com.iflytek.pushclient.log.LogReporter;
import com.iflytek.pushclient.util.DateUtils;
import com.iflytek.pushclient.internal.device.DeviceInfo;
import com.iflytek.pushclient.util.NetworkStateProvider;
import com.iflytek.pushclient.util.PushSettings;
import com.iflytek.pushclient.util.ThreadPoolManager;
import com.iflytek.pushclient.util.Utility;
import com.iflytek.pushclient.util.PushLog;
import com.iflytek.pushclient.util.StringUtils;
import com.iflytek.pushclient.data.PushConstants;
import com.iflytek.pushclient.manager2.PushService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PushController implements PushCallback, ErrorCallback, TokenListener {
  private final String logTag = "PushSDK";

  /**
   * Delay in milliseconds between a connectivity change and the queued connTask run; each new
   * change restarts the wait.
   */
  private final int connectDelay = 3000;

  private Context context;

  private Handler handler;

  private ClientManager bindManager;

  private PushConfig sdkConfig;

  private ConnectManager connectManager;

  private TokenManager didManager;

  private MessageDispatcher messageSender;

  private AckManager ackManager;

  private Watchdog daemonService;

  private MessageCallback listener;

  /**
   * Heartbeat interval in milliseconds as used for the alarm; loadHeartRate also writes the raw
   * stored value here, which can be -1 when nothing is stored.
   */
  private int heartRate;

  /**
   * Work that waits for a device id. The add paths skip a task equal to one already queued, and
   * runPendingTasks drains it head first.
   */
  private List<Runnable> pendingTasks;

  private TagRequest tagSender;

  /**
   * Set by shutdown so the server accept loop ends without sending the check broadcast; cleared
   * when a new server thread starts.
   */
  private boolean closed = false;

  /**
   * Always stores the application context, so the singleton never holds an Activity. Components
   * are built in order: bindManager must exist before messageSender, and connectManager before
   * ackManager, because each later one takes the earlier as a constructor argument.
   */
  private PushController(Context context) {
    this.context = context.getApplicationContext();

    // Reuses a ConfigManager that already exists, and otherwise creates one with the application
    // context.
    ConfigManager cm = ConfigManager.peekInstance();
    if (null == cm) {
      cm = ConfigManager.getInstance(this.context);
    }
    sdkConfig = cm.getConfig();

    handler = new Handler();
    // 设备注册管理对象
    didManager = new TokenManager(this.context, sdkConfig.getServerUrls().getTokenServer());
    // 推送管理对象
    bindManager = ClientManager.getInstance(this.context);
    bindManager.setUrl(sdkConfig.getServerUrls().getClientServer());
    // 长连接管理对象
    connectManager = new ConnectManager(this.context, sdkConfig.getServerUrls().getPayloadServer());
    // 消息分发对象
    messageSender = new MessageDispatcher(this.context, bindManager);
    // 应答回调对象
    ackManager = new AckManager(this.context, connectManager);
    // 设置Tag下载地址
    tagSender = new TagRequest(this.context, sdkConfig.getServerUrls().getTagServer());
    // 待执行队列
    pendingTasks = new CopyOnWriteArrayList<Runnable>();

    // A stored positive heart_rate wins over the configured interval. The value is handed to
    // connectManager through setHeartbeatInterval.
    heartRate = loadHeartRate();
    PushLog.logWarn(logTag, "setHeartBeatRate as " + heartRate);
    applyHeartbeatInterval(heartRate);
    // The alarm PendingIntent is prepared here so that cancelAlarm and setHeartbeatAlarm reuse the
    // same object.
    initAlarmSender();
    // messageSender becomes both the target of the bind and unbind callbacks below and a listener
    // registered on connectManager.
    setListener(messageSender);
    connectManager.setAckManager(ackManager);
  }

  private static volatile PushController instance;

  /**
   * Double-checked lazy creation on a volatile field, so no thread sees a partly built controller.
   * Later calls ignore their context argument.
   */
  public static PushController getInstance(Context context) {
    if (null == instance) {
      synchronized (PushController.class) {
        if (null == instance) {
          instance = new PushController(context);
        }
      }
    }
    return instance;
  }

  /**
   * Each call adds the listener to connectManager again, so calling it twice with the same
   * object registers it twice unless addListener filters duplicates.
   */
  public void setListener(MessageCallback listener) {
    this.listener = listener;
    connectManager.addListener(this.listener);
  }

  /**
   * With a stored device id this connects at once, starts log reporting and rearms the heartbeat
   * alarm. Without one it only requests a token in the background, and onRegistered completes the
   * connection once the token arrives.
   */
  public void connect() {
    PushLog.logWarn(logTag, "connect");
    if (didManager.isRegistered()) {
      connectManager.setDeviceId(didManager.getDid());
      // 如果token已经存在，则直接连接
      connectManager.connect();

      reportDevice(didManager.getDid());

      PushLog.logWarn(logTag, "setHeartbeatAlarm when connect");
      setHeartbeatAlarm();
    } else {
      // The token request runs off the calling thread; this outer runnable only submits the
      // ConnectTask to the same executor.
      ThreadPoolManager.executor.execute(new Runnable() {
        @Override
        public void run() {
          ThreadPoolManager.executor
              .execute(new ConnectTask(PushController.this, Utility.getAppKey(context)));
        }
      });
    }
  }

  // 应用进程存在标志的socket
  private LocalServerSocket localServer;
  // 进程存在与否的socket名称
  private final String localSocketName = "com.iflytek.pushclient.manager.PushService.singelinstance";

  /**
   * 启动主进程
   * 
   * @return 启动标志
   */
  public boolean initPushSdk() {
    // Binding a local server socket under a fixed name succeeds for only one process at a time.
    // The first process to call this becomes the main service, and any later one lands in the
    // catch block as a follower. If localServer is already set, nothing is done and true is
    // returned.
    boolean isMain = true;
    if (null == localServer) {
      try {
        PushLog.logError(logTag, "initPushSDK start");
        // socket为null，则重新new一个
        localServer = new LocalServerSocket(localSocketName);
        PushLog.logError(logTag, "localServerSocket start");
        // 保存当前工作的pkg
        PushSettings.getInstance().setStringAsync("com.iflytek.pushclient.cur_pkg", context.getPackageName());
        PushLog.logError(logTag, "Socket SPSeting start");
        PushLog.logWarn(logTag, "initPushSDK | Main PushService is " + context.getPackageName());
        // 开启线程，监听localsocket
        startLocalServerThread();
        // 启动守护
        startDaemonIfEnabled();
      } catch (Exception e) {
        // socket已经存在，创建LocalClientSocket
        PushLog.logError(logTag, e.getMessage());
        String pkg = context.getPackageName();
        PushLog.logError(logTag, "initSocket | I am a slave:" + pkg);
        isMain = false;
        // The follower keeps a client connection to the main process so that it notices when that
        // process goes away.
        startLocalClientSocket();
        PushLog.logError(logTag, "startLocalClientSocket()");
      }
    }
    return isMain;
  }

  /**
   * 上报设备信息
   */
  private void reportDevice(String did) {
    // Without a device id or client parameters, no log reporter is set up.
    if (TextUtils.isEmpty(did) || null == sdkConfig || null == sdkConfig.getClientParams()) {
      return;
    }
    String sdkVersion = sdkConfig.getClientParams().getVersion();
    String appId = PushSettings.getInstance().getString("appId", "");
    String mac = DeviceInfo.getInstance(context).getMacAddress();
    LogReporter.init(context, did, sdkVersion, appId, mac);
  }

  /**
   * Checked by the client thread: when set, a lost connection to the main process is treated as
   * expected and no check broadcast is sent.
   */
  private boolean stopping;

  /**
   * 启动LocalSocket监听
   */
  private void startLocalServerThread() {
    // A fresh server thread clears closed, which a shutdown left set, and stopping, which also
    // re-enables lost-socket handling in the client path.
    closed = false;
    stopping = false;
    Thread t = new Thread(new Runnable() {
      public void run() {
        try {
          PushLog.logWarn(logTag, "startLocalServerSocket | run");
          // accept blocks until a follower connects or the server socket is closed; each follower
          // gets the count reply, and then the loop waits for the next one.
          while (!closed) {
            LocalSocket socket = localServer.accept();
            PushLog.logWarn(logTag, "startLocalServerSocket | localServerSocket.accept()");
            // 应答重启次数
            replyRecreateCount(socket);
          }
        } catch (Exception e) {
          PushLog.logErrorThrowable(logTag, "startLocalServerSocket | error", e);
        } finally {
          // 关闭Server
          closeLocalServerSocket();
          // When the loop ended by an error rather than by shutdown, this process no longer holds
          // the name, so other processes are asked to check for a main service.
          if (!closed) {
            // 发送检查LocalServer是否运行
            sendCheckMainService();
          }
        }
      }
    });
    t.setName("LocalServerThread");
    t.start();
  }

  /**
   * 向连接的Local socket发送重启次数
   */
  private void replyRecreateCount(LocalSocket local) {
    // The reply is 2 raised to the stored recreate_count, written as decimal text: a stored 3
    // sends the bytes of "8", and the default 0 sends "1".
    int count = (int) Math.pow(2, PushSettings.getInstance().getInt("com.iflytek.pushclient.recreate_count", 0));
    if (null != local) {
      OutputStream os = null;
      try {
        byte[] bs = String.valueOf(count).getBytes("utf-8");
        // 回复当前重启次数
        os = local.getOutputStream();
        os.write(bs);
        os.flush();
      } catch (IOException e) {
        // The stream is closed only when the write fails; on success the stream and socket are
        // left open.
        e.printStackTrace();
        if (null != os) {
          try {
            os.close();
          } catch (IOException e2) {
            e2.printStackTrace();
          }
        }
      }
    }
  }

  private void closeLocalServerSocket() {
    if (null != localServer) {
      try {
        localServer.close();
        // Cleared only after a successful close, so that initPushSdk can bind the name again.
        localServer = null;
      } catch (Exception e) {
        PushLog.logError(logTag, "closeLocalServerSocket | localServerSocket close error");
      }
    }
  }

  private void onSocketLost() {
    sendCheckMainService();
  }

  // 连接服务端的localSocket初始化为null。
  private LocalSocket localClient = null;
  private Thread clientThread;

  private void closeLocalClientSocket() {
    if (null != localClient) {
      try {
        localClient.close();
        localClient = null;
      } catch (IOException e) {
        PushLog.logError(logTag, "localSocketTask.run | close localSocket error");
      }
    }
  }

  private void startLocalClientSocket() {
    // Cleared so that a later loss of the connection to the main process again triggers the check
    // broadcast.
    stopping = false;
    PushLog.logWarn(logTag, "startLocalClientSocket | create localClientSocket");
    clientThread = new Thread(clientTask);
    clientThread.setName("localClientSocket");
    clientThread.start();
  }

  private Runnable clientTask = new Runnable() {
    @Override
    public void run() {
      try {
        PushLog.logWarn(logTag, "localSocketTask.run");
        localClient = new LocalSocket();
        final LocalSocketAddress address = new LocalSocketAddress(localSocketName);
        localClient.connect(address);
        InputStream is = null;
        // Reads in a loop only to detect the end of the stream, and discards the bytes. A read of
        // -1 means the main process closed its side; that is turned into an exception so the catch
        // path handles it like any other failure.
        while (null != (is = localClient.getInputStream())) {
          byte[] bt = new byte[512];
          int len = is.read(bt);
          PushLog.logWarn(logTag, "localSocketTask.run | read length = " + len);
          if (len < 0) {
            // 小于0说明socket是断开的，抛出异常
            throw new IOException("the reader return -1");
          }
        }
        PushLog.logWarn(logTag, "localSocketTask.run | connect to " + localSocketName);
      } catch (Exception e) {
        PushLog.logWarnThrowable(logTag, "localSocketTask.run | error", e);
        // During shutdown the close is expected, so no check broadcast is sent.
        if (!stopping) {
          onSocketLost();
        }
      } finally {
        closeLocalClientSocket();
      }
    }
  };

  /**
   * 断开socket连接后，发送检查主进程的广播
   */
  private void sendCheckMainService() {
    PushLog.logWarn(logTag, "sendCheckMainPushService");
    try {
      // FLAG_INCLUDE_STOPPED_PACKAGES lets this broadcast also reach apps that are in the stopped
      // state.
      Intent mainPush = new Intent("com.iflytek.pushclient.action.METHOD");
      mainPush.putExtra("method", "method_check_pushservice");
      mainPush.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
      context.sendBroadcast(mainPush);
    } catch (Exception e) {
      PushLog.logErrorThrowable(logTag, "onPushAppRemoved | error", e);
    }
  }

  /**
   * Shared PendingIntent for the heartbeat alarm; set and cancel must use the same one so that
   * cancel removes the pending alarm.
   */
  private PendingIntent alarmIntent;

  private void initAlarmSender() {
    if (context == null) {
      PushLog.logTrace(logTag, "context is null,initAlarmSender falied");
    } else {
      Intent serviceIntent = new Intent();
      serviceIntent.putExtra("com.iflytek.pushclient.ALARM_ALERT", "OK");
      serviceIntent.setClass(context, PushService.class);
      // FLAG_CANCEL_CURRENT cancels any existing matching PendingIntent and creates a new one, so
      // only the one stored here stays valid.
      alarmIntent = PendingIntent.getService(context, 0, serviceIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }
  }

  private PendingIntent getAlarmIntent() {
    // Built again on demand if it is missing.
    if (null == alarmIntent) {
      initAlarmSender();
    }
    return alarmIntent;
  }

  /**
   * 获取心跳间隔
   * 
   * @return 心跳间隔
   */
  private int loadHeartRate() {
    // A stored value of zero or less, including the -1 default when nothing is stored, falls back
    // to the configured push interval.
    heartRate = PushSettings.getInstance(context).getInt("heart_rate", -1);
    PushLog.logWarn(logTag, "getInterval " + heartRate);
    return heartRate > 0 ? heartRate : sdkConfig.getIntervalConfig().getPushInterval();
  }

  private void setHeartbeatAlarm() {
    // The old alarm is canceled first so that only one heartbeat alarm is pending.
    cancelAlarm();

    Calendar calc = Calendar.getInstance();
    int rate = loadHeartRate();
    int millis = calc.get(Calendar.MILLISECOND);
    // Adding the rate to the millisecond field relies on Calendar's lenient normalization, which
    // carries the overflow into the larger fields. With rate 240000 and a current millisecond of
    // 500, the field becomes 240500 and the time moves 240 seconds ahead, so the alarm fires rate
    // milliseconds from now.
    calc.set(Calendar.MILLISECOND, rate + millis);

    // RTC_WAKEUP wakes the device and fires once; repetition comes from handleHeartbeatAlarm,
    // which sets the next alarm each time.
    long time = calc.getTimeInMillis();
    ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, time,
        getAlarmIntent());
    PushLog.logWarn(logTag, "setHeartbeatAlarm | next alarm time = " + DateUtils.formatTimestamp(time));
  }

  private void cancelAlarm() {
    PushLog.logWarn(logTag, "cancelAlarm");
    AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    am.cancel(getAlarmIntent());
  }

  int retryCount = 0;

  private void applyHeartbeatInterval(int heartRate) {
    connectManager.setHeartbeatInterval(heartRate);
  }

  /**
   * Persists the interval so that it takes precedence in loadHeartRate, then applies it to the
   * connection and rearms the alarm. A zero or negative value is stored, but the alarm then falls
   * back to the configured interval.
   */
  public void setHeartbeatInterval(int interval) {
    PushLog.logWarn(logTag, "setHeartbeatInterval " + interval);
    PushSettings.getInstance(context).setInt("heart_rate", interval);
    applyHeartbeatInterval(interval);
    setHeartbeatAlarm();
  }

  /**
   * 处理绑定请求
   * 
   * @param pkgName 包名
   * @param appId 应用ID
   * @param isforced 是否强制绑定
   */
  public void handleBind(String pkgName, String appId, boolean isforced) {
    PushLog.logWarn(logTag,
        "handleBind | pkgName = " + pkgName + ", appId = " + appId + ", forceBind = " + isforced + " did is:"
            + didManager.getDid());
    if (!TextUtils.isEmpty(PushConstants.deviceId)) {
      PushSettings.getInstance().readStringWithFallback("com.iflytek.pushclient.vdid");
    } else {
      PushSettings.getInstance().readStringWithFallback("com.iflytek.pushclient.did");
    }

    // Unless forced, an existing binding is confirmed at once without a network call. Otherwise a
    // known device id allows an immediate asynchronous bind, and with no device id the bind is
    // queued until onRegistered drains it.
    if (!isforced && bindManager.isBound(pkgName, appId)) {
      // 已经绑定过，直接回调绑定成功
      onBindSuccess(pkgName, appId, didManager.getDid());
    } else if (didManager.isRegistered()) {
      // 已经注册过，则直接绑定
      bindManager.bindAsync(pkgName, appId, didManager.getDid(), PushController.this, isforced);
    } else {
      PushLog.logWarn(logTag, "handleBind | did is empty, request did first!");
      // 其它情况，先注册did，成功后，执行绑定
      ThreadPoolManager.executor.execute(new ConnectTask(PushController.this, appId));
      addBindTask(pkgName, appId, isforced);
    }
  }

  /**
   * 添加绑定任务到队列
   * 
   * @param pkgName 包名
   * @param appId 应用ID
   * @param isforced 是否强制绑定
   */
  private void addBindTask(String pkgName, String appId, boolean isforced) {
    // Duplicates are judged by BindTask.equals, which compares only package and appId, so a repeat
    // request for the same pair keeps the force flag of the first one.
    if (pendingTasks.isEmpty()) {
      pendingTasks.add(new BindTask(PushController.this, pkgName, appId, isforced));
    } else {
      BindTask task = new BindTask(PushController.this, pkgName, appId, isforced);
      if (!pendingTasks.contains(task)) {
        pendingTasks.add(task);
      }
    }
  }

  /**
   * Repeats are dropped through the task's equals; for TagTask that means package, appId,
   * operation and tags.
   */
  private void addPendingTask(Runnable task) {
    if (pendingTasks.isEmpty()) {
      pendingTasks.add(task);
    } else {
      if (!pendingTasks.contains(task)) {
        pendingTasks.add(task);
      }
    }
  }

  /**
   * 解除绑定
   * 
   * @param pkgName 包名
   * @param appId 应用ID
   */
  public void unbind(String pkgName, String appId) {
    bindManager.unbind(pkgName, appId, didManager.getDid(), PushController.this);
  }

  public void handleConnectChanged() {
    PushLog.logWarn(logTag, "handleConnectChanged");
    scheduleConnect();
  }

  private void scheduleConnect() {
    // 执行启动连接流程
    if (!NetworkStateProvider.isNetworkAvailable(context)) {
      PushLog.logWarn(logTag, "handleConnecteChanged | network is not connected");
    } else {
      // Removing the earlier post first means a burst of calls leads to one connTask run, 3000 ms
      // after the last call; with no network, nothing is scheduled.
      handler.removeCallbacks(connTask);
      handler.postDelayed(connTask, connectDelay);
    }
  }

  /**
   * The next alarm is armed before anything else, so the cycle continues even if a later step
   * throws.
   */
  public void handleHeartbeatAlarm() {
    PushLog.logWarn(logTag, "handleHeartbeatAlarm");
    setHeartbeatAlarm();
    scheduleConnect();
    handleHeartbeat();
  }

  private void handleHeartbeat() {
    sendHeartbeatBroadcast();
    // The watchdog is created once with the socket name and is asked on every heartbeat to make
    // sure its daemon runs.
    if (isDaemonEnabled()) {
      // 启动守护
      if (null == daemonService) {
        daemonService = new Watchdog(context, localSocketName);
      }
      daemonService.ensureDaemonRunning();
    }
  }

  private void sendHeartbeatBroadcast() {
    try {
      // 给主进程发送心跳广播
      Intent mainPush = new Intent("com.iflytek.pushclient.action.METHOD");
      mainPush.putExtra("method", "method_heart_beat");
      mainPush.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
      context.sendBroadcast(mainPush);
    } catch (Exception e) {
      PushLog.logErrorThrowable(logTag, "onPushAppRemoved | error", e);
    }
  }

  /**
   * The flags are set before the sockets close, so the server and client threads that fail as a
   * result do not send check broadcasts. A later initPushSdk clears closed when it starts a new
   * server thread, and stopping with either thread.
   */
  public void shutdown() {
    closed = true;
    stopping = true;
    closeLocalClientSocket();
    closeLocalServerSocket();

    // 断开长连接
    if (null != connectManager) {
      connectManager.disconnect();
    }
    cancelAlarm();
  }

  /**
   * 注册did连接推送服务成功回调
   * 
   * @param did 注册did
   * @param sid 注册sid
   */
  @Override
  public void onRegistered(String did, String sid) {
    PushLog.logWarn(logTag, "onGetDidSuccess | did = " + did + ", sid = " + sid);
    // The connection needs the device id before connect. Queued binds and tag requests then run
    // with the new id, and runPendingTasks also rearms the heartbeat alarm.
    connectManager.setDeviceId(did);
    connectManager.connect();
    runPendingTasks();
    // 上报设备信息
    reportDevice(did);
  }

  /**
   * 获取token错误回调
   */
  @Override
  public void onTokenError() {
    PushLog.logWarn(logTag, "onGetDidFailed");
  }

  /**
   * 网络变化后的连接任务：没有did时先请求did，否则检查长连接
   */
  private Runnable connTask = new Runnable() {
    @Override
    public void run() {
      if (!didManager.isRegistered()) {
        PushLog.logWarn(logTag, "connTask.run | no did!!!!!!--->request token");
        ThreadPoolManager.executor.execute(new ConnectTask(PushController.this, Utility.getAppKey(context)));
      } else {
        connectManager.ensureConnected();
      }
    }
  };

  /**
   * 请求did任务
   */
  private class ConnectTask implements Runnable {
    /**
     * The controller is passed as the token listener, so its onRegistered or onTokenError receives
     * the result.
     */
    private final PushController controller;
    private String appKey;

    public ConnectTask(PushController controller, String appKey) {
      this.controller = controller;
      this.appKey = appKey;
    }

    @Override
    public void run() {
      // 请求did
      didManager.requestToken(appKey, controller);
    }
  }

  /**
   * 绑定任务
   */
  private class BindTask implements Runnable {
    private final PushController controller;
    private String pkgName;
    private String appId;
    private boolean forceBind = false;

    public BindTask(PushController controller, String pkgName, String appId, boolean forceBind) {
      this.controller = controller;
      this.pkgName = pkgName;
      this.appId = appId;
      this.forceBind = forceBind;
    }

    @Override
    public void run() {
      PushLog.logWarn(logTag, "BindTask.run");
      // The device id is read when the task runs, not when it was queued, so a bind queued before
      // registration uses the id obtained later.
      bindManager.bindAsync(pkgName, appId, didManager.getDid(), controller, forceBind);
    }

    @Override
    public boolean equals(Object o) {
      // forceBind takes no part in equality, which matches hashCode using only package and appId.
      boolean equals = false;
      if (this == o) {
        equals = true;
      } else {
        if (!(o instanceof BindTask)) {
          equals = false;
        } else {
          BindTask other = (BindTask) o;
          if (StringUtils.equals(appId, other.appId)) {
            if (StringUtils.equals(pkgName, other.pkgName)) {
              equals = true;
            }
          }
        }
      }
      return equals;
    }

    @Override
    public int hashCode() {
      int hash = pkgName.hashCode();
      hash = hash * 31 + appId.hashCode();
      return hash;
    }
  }

  /**
   * 绑定成功回调
   * 
   * @param pkgName 包名
   * @param appId 应用ID
   * @param did 注册token
   */
  @Override
  public void onBindSuccess(String pkgName, String appId, String did) {
    PushLog.logWarn(logTag, "onBindSuccess | pkgName = " + pkgName + "did = " + did + ", appId = " + appId);
    if (null != listener) {
      // Code 0 reports success together with the device id.
      listener.onAppBind(pkgName, appId, did, 0);
    }
    // A successful bind also brings up the long connection when it is down.
    if (!connectManager.isConnected()) {
      PushLog.logWarn(logTag, "onBindSuccess | connect");
      connect();
    }
  }

  /**
   * 绑定失败回调
   * 
   * @param errorCode 错误码
   * @param errorInfo 错误信息
   * @param pkgName 包名
   * @param appId 应用ID
   * @param isForceBind 是否强制绑定
   */
  @Override
  public void onPushResult(int errorCode, String errorInfo, String pkgName, String appId, boolean isForceBind) {
    PushLog.logWarn(logTag, "onBindFailed | code = " + errorCode + ", info = " + errorInfo + ", pkgName = " + pkgName
        + ", appId = " + appId + ", forceBind = " + isForceBind);
    // A network failure is not reported to the app. Instead the bind goes back into pendingTasks
    // and runs again on the next runPendingTasks call.
    if (errorCode == PushConstants.NETWORK_ERROR) {
      addBindTask(pkgName, appId, isForceBind);
      PushLog.logWarn(logTag, "onBindFailed | it is notwork error, add bind task, rebind");
      return;
    }
    if (null != listener) {
      listener.onAppBind(pkgName, appId, null, errorCode);
    }
  }

  /**
   * 执行待执行队列
   */
  public void runPendingTasks() {
    PushLog.logWarn(logTag, "runTask()...");
    // Tasks are handed to the executor in queue order; only the order of submission is fixed, not
    // the order in which they finish.
    synchronized (pendingTasks) {
      while (!pendingTasks.isEmpty()) {
        Runnable task = pendingTasks.get(0);
        pendingTasks.remove(0);
        ThreadPoolManager.executor.execute(task);
      }
    }
    // The heartbeat alarm is rearmed after the queue is flushed.
    setHeartbeatAlarm();
  }

  @Override
  public void onNotify(String pkgName, String appId) {
    // Reported to the listener as a successful unbind with code 0.
    PushLog.logWarn(logTag, "onBindSuccess | pkgName = " + pkgName + ", appId = " + appId);
    if (null != listener) {
      listener.onAppUnBind(pkgName, appId, 0);
    }
  }

  public void onNotificationClick(String message, String appId, String msgId) {
    messageSender.onNotificationClick(message, appId, msgId);
  }

  public void onNotificationDelete(String message, String appId, String msgId) {
    messageSender.onNotificationDelete(message, appId, msgId);
  }

  public void handleCmd(String cmd) {
    PushLog.logWarn(logTag, "handleCmd | cmd = " + cmd);
    // Only the relogin command is acted on: the device id and the bindings are wiped, the
    // connection, sockets and alarm are torn down, and apps are told to bind again. Any other
    // command is ignored.
    if (ReloginType.ReLogin.toString().equals(cmd)) {
      // 清除注册did
      didManager.resetDidAndSid();
      // 清除绑定数据
      bindManager.reset();
      // 关闭连接
      shutdown();
      sendRelogin();
    }
  }

  /**
   * 广播relogin，让各应用重新绑定
   */
  public void sendRelogin() {
    try {
      Intent mainPush = new Intent("com.iflytek.pushclient.action.BIND_SYNC");
      mainPush.putExtra("method", "relogin");
      mainPush.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
      context.sendBroadcast(mainPush);
    } catch (Exception e) {
      PushLog.logWarnThrowable(logTag, "sendRelogin error", e);
    }
  }

  /**
   * 启动守护进程
   */
  private void startDaemonIfEnabled() {
    if (isDaemonEnabled()) {
      if (null == daemonService) {
        daemonService = new Watchdog(context, localSocketName);
      }
      daemonService.ensureDaemonRunning();
    }
  }

  private boolean isDaemonEnabled() {
    // Daemon support is on only when the client parameters exist and ask for it.
    boolean isEnabled = true;
    // 如果建立守护进程标识为false, 则直接忽略
    if (null == sdkConfig || sdkConfig.getClientParams() == null || !sdkConfig.getClientParams().isDaemon()) {
      PushLog.logWarn(logTag, "startDaemonService | daemon == false");
      isEnabled = false;
    }
    return isEnabled;
  }

  public void handleOnResume() {
    PushLog.logWarn(logTag, "handleOnResume");
    scheduleConnect();
  }

  /**
   * 处理tag请求
   * 
   * @param pkgName 包名
   * @param appId 应用id
   * @param operation 操作标识符
   * @param tags tag内容
   * @param type tag类型
   */
  public void handleTags(String pkgName, String appId, int operation, String tags, TagType type) {
    PushLog.logWarn(logTag, "handleTags | pkgName = " + pkgName + ", appId = " + appId + ", cmd = " + operation
        + ", tags = " + tags);
    // Same pattern as handleBind: with a device id the tag request is sent now; otherwise a token
    // is requested and the request waits in pendingTasks.
    if (didManager.isRegistered()) {
      tagSender.requestTagsAsync(pkgName, appId, didManager.getDid(),
          operation, tags, type, tagCallback);
    } else {
      PushLog.logWarn(logTag, "handleTags | did is empty, request did first!");
      ThreadPoolManager.executor.execute(new ConnectTask(PushController.this, appId));
      addPendingTask(new TagTask(pkgName, appId, operation, tags, type, tagCallback));
    }
  }

  /**
   * tag任务执行
   */
  private class TagTask implements Runnable {
    private String pkgName;
    private String appId;
    private int cmd;
    private String tags;
    private TagType tagType;
    private TagCallback tagCallback;

    public TagTask(String pkgName, String appId, int cmd, String tags, TagType tagType, TagCallback callback) {
      this.pkgName = pkgName;
      this.appId = appId;
      this.cmd = cmd;
      this.tags = tags;
      this.tagType = tagType;
      this.tagCallback = callback;
    }

    @Override
    public void run() {
      // Like BindTask, this reads the device id at run time.
      tagSender.requestTagsAsync(pkgName, appId,
          didManager.getDid(), cmd, tags, tagType, tagCallback);
    }

    @Override
    public boolean equals(Object o) {
      // tagType and the callback take no part in equality, so two requests that differ only in tag
      // type count as duplicates.
      boolean equals = false;
      if (this == o) {
        equals = true;
      } else {
        if (!(o instanceof TagTask)) {
          equals = false;
        } else {
          TagTask other = (TagTask) o;
          if (StringUtils.equals(this.pkgName, other.pkgName)) {
            if (StringUtils.equals(this.appId, other.appId)) {
              if (this.cmd == other.cmd) {
                if (StringUtils.equals(this.tags, other.tags)) {
                  equals = true;
                }
              }
            }
          }
        }
      }
      return equals;
    }

    @Override
    public int hashCode() {
      int hash = pkgName.hashCode();
      hash = hash * 31 + appId.hashCode();
      hash = hash * 31 + String.valueOf(cmd).hashCode();
      hash = hash * 31 + tags.hashCode();
      return hash;
    }
  }

  /**
   * tag服务回调
   */
  private TagCallback tagCallback = new TagCallback() {
    @Override
    public void onTagResponse(String pkgName, String appId, int operation, String tags, TagType tagType,
        int errorCode) {
      PushLog.logWarn(logTag, "onTagResponse");
      try {
        // The result goes only to the requesting package, through setPackage, with the tag type
        // sent as its enum name and the error code passed on unchanged.
        Intent mainPush = new Intent("com.iflytek.pushclient.action.TAGS");
        mainPush.setPackage(pkgName);
        mainPush.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        mainPush.putExtra("tags_type", tagType.name());
        mainPush.putExtra("appId", appId);
        mainPush.putExtra("tags_cmd", operation);
        mainPush.putExtra("tags_content", tags);
        mainPush.putExtra("errorCode", errorCode);
        context.sendBroadcast(mainPush);
      } catch (Exception e) {
        PushLog.logErrorThrowable(logTag, "onTagResponse | error", e);
      }
    }
  };

  /**
   * 设置推送同步时间
   * 
   * @param pkgName 包名
   * @param appId 应用id
   * @param timeSet 时间设置
   * @param msgCacheNum 消息缓存数
   */
  public void handlePushTime(String pkgName, String appId, String timeSet, int msgCacheNum) {
    PushLog.logWarn(logTag,
        "handlePushTime | pkgName = " + pkgName + ", appId = " + appId + ", timeSet = " + timeSet + ", msgCacheNum = "
            + msgCacheNum);
    bindManager.setPushTime(pkgName, appId, timeSet, msgCacheNum);
  }

  public void clearMessages(String pkgName, String appId) {
    messageSender.dispatchCachedMessages(pkgName, appId);
  }

  /**
   * 设置静默时间
   * 
   * @param pkgName 包名
   * @param appId 应用id
   * @param timeSet 时间设置
   */
  public void handleSlientTime(String pkgName, String appId, String timeSet) {
    PushLog.logWarn(logTag, "handleSlientTime | pkgName = " + pkgName + ", appId = " + appId + ", timeSet = " + timeSet);
    bindManager.setSilentTime(pkgName, appId, timeSet);
  }
}
