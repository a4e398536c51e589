package com.iflytek.pushclient.manager;

import android.content.Context;

import com.iflytek.pushclient.connection.ConnectionListener;
import com.iflytek.pushclient.packet.Packet;
import com.iflytek.pushclient.packet.PacketConsumer;
import com.iflytek.pushclient.packet.ProtoPacket;
import com.iflytek.pushclient.packet.PushProtos.Command;
import com.iflytek.pushclient.util.PushLog;

/**
 * Takes what the connection reads: acks each sync id of a push (the timestamps of its heartbeats)
 * and hands pushes and relogins to the MessageCallbacks; reports the connection's state to them,
 * 0 when it is ready and 1 when it is closed or failed.
 */
public class AckManager implements PacketConsumer, ConnectionListener {

    private final String tag = "AckManager";

    private ConnectManager connectManager;

    public AckManager(Context context, ConnectManager connectManager) {
        this.connectManager = connectManager;
    }

    @Override
    public void dispatch(Packet packet) {
        // Only protobuf packets carry a Command; anything else is ignored.
        if (!(packet instanceof ProtoPacket)) {
            return;
        }
        Command command = ((ProtoPacket) packet).getProto();
        // Only push and command messages are acked and delivered; every other command type stops
        // here.
        if (Command.CommandType.PUSHMSG != command.getType() && Command.CommandType.CMDMSG != command.getType()) {
            return;
        }
        // Each heartbeat's timestamp is the sync id to ack. A failed ack is logged and the rest
        // still go out, and listeners get the message either way.
        for (int i = 0; i < command.getHeartbeatsCount(); i++) {
            try {
                connectManager.sendAck(command.getHeartbeats(i).getTimestamp());
            } catch (Exception e) {
                PushLog.logWarnThrowable(tag, "dispatch | ack error", e);
            }
        }
        for (MessageCallback listener : connectManager.getListeners()) {
            listener.onPushMessage(command);
        }
    }

    /**
     * Every listener hears the state with the current server address: 0 ready, 1 closed or failed.
     */
    private void notifyState(int state, Exception e) {
        for (MessageCallback listener : connectManager.getListeners()) {
            listener.onStateChanged(state, connectManager.getAddress(), e);
        }
    }

    @Override
    public void onReady() {
        notifyState(0, null);
    }

    @Override
    public void onClosed() {
        notifyState(1, null);
    }

    @Override
    public void onError(Exception e) {
        notifyState(1, e);
    }

    @Override
    public void onFailure(Exception e) {
        notifyState(1, e);
    }

    /**
     * Status updates are not passed on to listeners.
     */
    @Override
    public void onStatus(int status) {
    }
}
