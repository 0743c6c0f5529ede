/*
 * Keeps one XMPP session alive through the Smack library and routes what arrives on it. A lazily
 * created singleton owns a background ReconnectionAgent thread that polls about every two seconds.
 * On each pass it pings the server when connected; otherwise it connects when the app is in the
 * foreground, on Wi-Fi, or ten minutes after the last stored attempt. Each connect() validates the
 * login, tears down the previous connection's listeners, and starts a watchdog thread that drops a
 * connection still not up after the reply timeout. It then registers fresh listeners and logs in.
 * Listeners feed chat messages to IMApi, reset the keepalive timer on every packet, and turn
 * errors into a disconnect that the polling loop later repairs.
 */
package com.zalrano.paopaoshow.im;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.background.BackgroundService;
import com.zalrano.paopaoshow.beans.LoginResponse;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.im.extension.PPExtensionProvider;
import com.zalrano.paopaoshow.im.library.IMKeepAliveIQ;
import com.zalrano.paopaoshow.im.library.IMrequestState;
import com.zalrano.paopaoshow.ppsapi.Api;
import com.zalrano.paopaoshow.ppsapi.IMApi;
import com.zalrano.paopaoshow.utils.ApplicationSettings;
import com.zalrano.paopaoshow.utils.HttpUtils;
import com.zalrano.paopaoshow.utils.Log;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.provider.DelayInformationProvider;

public class XmppModel {

    private final String TAG = "XmppModel";
    private static final String TAG2 = "XmppModel2";

    /**
     * Message type codes; doSendMessage passes such an int unchanged to IMApi.sendMessage.
     */
    public static final int CHAT = 6;
    public static final int HELLO = 7;
    public static final int ADD_FRIEND = 9;
    public static final int REMOVE_FRIEND = 10;
    public static final int M_ACK = 11;
    public static final int OK_HELLO = 12;
    public static final int OFFLINE_MSG_END = 13;
    public static final int UN_KNOW = 14;
    public static final int IMG = 15;
    public static final int NEW_FOLLOWEE = 16;
    public static final int NEW_FOLLOWEE_BI = 17;
    public static final int IMG_MASS = 18;
    public static final int NEW_COMMENT = 19;

    private static XmppModel instance = null;

    private ReconnectionAgent reconnectionAgent;

    /**
     * Stays STATE_CONNECTIONING until changeIMState is first called.
     */
    private IMrequestState state_type = IMrequestState.STATE_CONNECTIONING;

    /**
     * These offline counters and flags are cleared by initModel at the start of every connect
     * attempt.
     */
    public int offline_num = 0;
    public boolean offline_is_hello = false;
    public boolean offline_is_chat = false;
    public boolean offline_is_comment = false;

    public boolean isPauseHandleIM = false;

    public boolean isNotifyImActivity = false;

    public static final int SEND_OK = 5;
    public static final int SENDING = 3;

    /**
     * Milliseconds; used both as Smack's packet reply timeout and as the watchdog's wait before it
     * disconnects a connection that is still not up.
     */
    private static final int PACKAGE_REPLY_TIMEOUT = 20000;

    public IMrequestState getState_type() {
        return state_type;
    }

    private User imUser;

    /**
     * Set true after a successful login in connect(), false when connect() fails, and cleared by
     * initModel before each attempt.
     */
    private boolean loginSuccess = false;

    public synchronized boolean isLoginSuccess() {
        return loginSuccess;
    }

    public synchronized void setLoginSuccess(boolean loginSuccess) {
        this.loginSuccess = loginSuccess;
    }

    /**
     * Synchronized on the class, so concurrent first callers still share one instance.
     */
    public synchronized static XmppModel getInstance() {
        if (instance == null) {
            instance = new XmppModel();
        }
        return instance;
    }

    private XmppModel() {

    }

    /**
     * Starts the agent thread only once; later calls find reconnectionAgent set and do nothing,
     * and the lock keeps two callers from starting two threads.
     */
    public synchronized void startIm() {

        Log.i(TAG, "MApplication.getInstance().imManager();");

        if (reconnectionAgent == null) {
            Log.i(TAG2, "ReconnectionAgent 初始化开始工作");
            reconnectionAgent = new ReconnectionAgent();
            reconnectionAgent.start();
        }

    }

    /**
     * Runs before every connection attempt so counters from an earlier session do not carry over.
     */
    private void initModel() {
        offline_num = 0;
        offline_is_hello = false;
        offline_is_comment = false;
        offline_is_chat = false;
        loginSuccess = false;
    }

    /**
     * The notify interface stored here receives chat messages from XmppChatManagerListener and
     * state updates from changeIMState.
     */
    public void messageModelInitCurrentIm(User user, IMNotifyInterface imNotify) {
        imUser = user;
        currentImNotify = imNotify;
    }

    public User getImUser() {
        return imUser;
    }

    private IMNotifyInterface currentImNotify;

    /**
     * Only disconnects the current connection; the agent loop's next pass sees it is down and
     * connects again if its conditions allow.
     */
    public void reConnectionToServer() {
        if (reconnectionAgent != null) {
            reconnectionAgent.reconnect();
        }
    }

    /**
     * Runtime failures are printed and swallowed, so the caller gets no signal that sending
     * failed.
     */
    public void doSendMessage(Message message, int message_type) {
        try {
            Log.i(TAG, "发送消息： " + message.toXML());
            IMApi.sendMessage(message, message_type, null, null);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null until startIm has created the agent, and also before the agent's first connect.
     */
    public XMPPConnection getConnection() {
        return reconnectionAgent == null ? null : reconnectionAgent.getXMPPConnection();
    }

    /**
     * Disconnects the current connection through the agent; the agent thread itself keeps running.
     */
    public void shutIm() {

        if (reconnectionAgent != null) {
            reconnectionAgent.reconnect();
        }
    }

    class XmppConnectionListener implements ConnectionListener {
        public void reconnectionSuccessful() {
            Log.i(TAG, "重连成功");
            changeIMState(IMrequestState.STATE_CONNECTION);
        }

        public void reconnectionFailed(Exception e) {
            Log.i(TAG, "重连失败");
            reConnectionToServer();
        }

        public void reconnectingIn(int seconds) {
            Log.i(TAG, "reconnectingIn()");
        }

        public void connectionClosed() {
            Log.i(TAG, "正常关闭");
        }

        /**
         * A "conflict" stream error ends the session for good: it clears the stored login and
         * user, disconnects, broadcasts EXIT_ACTION and returns without reconnecting. Any other
         * error leads to a reconnect unless the state is STATE_NO_NETWORK.
         */
        public void connectionClosedOnError(Exception e) {
            Log.i(TAG, "connectionClosedOnError():");
            if (e instanceof XMPPException) {
                XMPPException xmppEx = (XMPPException) e;
                StreamError error = xmppEx.getStreamError();
                if (error != null) {
                    String reason = error.getCode();
                    Log.i("logout", reason);
                    if ("conflict".equals(reason)) {
                        Log.i(TAG, "resource conflict so we need to logout");
                        ApplicationSettings.cleanLoginInfo(MApplication.getInstance());
                        MApplication.getInstance().setMyUser(null);
                        XmppModel.getInstance().shutIm();
                        Intent intent = new Intent();
                        intent.setAction(BackgroundService.EXIT_ACTION);
                        MApplication.getInstance().sendBroadcast(intent);
                        return;
                    } else {
                        Log.i(TAG, "unknown connection close error");
                    }
                }
            }
            e.printStackTrace();
            if (state_type != IMrequestState.STATE_NO_NETWORK) {
                Log.i(TAG, "链接关闭监听，重连");
                reConnectionToServer();
            }
        }

    }

    /**
     * A message listener is attached to every chat, whether created locally or by the server.
     * Normal and chat messages both go to IMApi.newMessageHandler, error messages are only logged,
     * and other types are ignored.
     */
    class XmppChatManagerListener implements ChatManagerListener {
        @Override
        public void chatCreated(Chat chat, boolean createdLocally) {
            chat.addMessageListener(new MessageListener() {
                @Override
                public void processMessage(Chat chat, Message message) {
                    Log.i(TAG, "chat.getThreadID: " + chat.getThreadID());
                    Log.i(TAG, "消息回执: " + message.toXML());
                    if (message.getType() == Message.Type.normal) {
                        Log.i(TAG, " Type.normal");
                        IMApi.newMessageHandler(message, currentImNotify);
                    }else if (message.getType() == Message.Type.chat) {
                    	Log.i(TAG, "消息xml： " + message.toXML());
                        IMApi.newMessageHandler(message, currentImNotify);
                    } else if (message.getType() == Message.Type.error) {
                        Log.i(TAG, message.toXML());
                    }
                }

            });
        }
    }

    /**
     * Registered with a null filter, so every incoming packet resets the keepalive timer; a
     * keepalive is therefore sent only after ten minutes with no traffic at all.
     */
    class RequestPacketListener implements PacketListener {
        @Override
        public void processPacket(Packet paramPacket) {
            Log.i(TAG, "receive: " + paramPacket.toXML());
            reconnectionAgent.serverPingTimer.resetTimer();
            IMApi.cancleTimerTask();

            // Only while reading, just after login, is IMApi's connection timer task started again
            // after being cancelled above.
            if (XmppModel.getInstance().getState_type() == IMrequestState.STATE_READING) {
                IMApi.connectiontimeTask();
            }
        }
    }

    /**
     * With a notify interface set, the view is updated directly; otherwise an "im_state_change"
     * broadcast without extras goes out, and receivers must read the state through getState_type.
     */
    public void changeIMState(IMrequestState state_type) {

        this.state_type = state_type;
        if (null != currentImNotify) {
            currentImNotify.updateImView(this.state_type);
        } else {
            Intent intent = new Intent("im_state_change");
            MApplication.getInstance().sendBroadcast(intent);
        }
    }

    public void setImNotify(final IMNotifyInterface im_notify) {
        this.currentImNotify = im_notify;
    }

    class ReconnectionAgent extends Thread {
        private XMPPConnection agentConnection;

        private DisconnectedTimer disconnectedTimer = new DisconnectedTimer();

        protected ServerPingTimer serverPingTimer = new ServerPingTimer();

        @Override
        public void run() {
            // The outer loop catches every Throwable and re-enters the inner loop, so one failed
            // pass never ends the thread.
            while (true) {
                try {
                    while (true) {
                        // The checks run in order. Example: disconnected, in the background, on
                        // mobile data, with the last attempt five minutes ago, nothing happens on
                        // this pass. Once the stored attempt time is ten minutes old, the thread
                        // sleeps 20 seconds and then connects.
                        if (isConnected()) {
                            serverPingTimer.pingServer();
                        } else if (Api.isForeground()) {
                            connect();
                        } else if (HttpUtils.isWiFiActive(MApplication.getInstance())) {
                            connect();
                        }
                        else if (disconnectedTimer.isExpired()) {
                            sleep(20000);

                            connect();
                        }
                        // Waits up to two seconds on the agent's own lock, which sets the polling
                        // rate unless something notifies it.
                        synchronized (this) {
                            wait(2 * 1000);
                            Log.i(TAG, "ReconnectionAgent is waked up=====");
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    Log.i(TAG, "ReconnectionAgent", e);
                }
            }
        }

        private XmppConnectionListener connectionListener;
        private XmppChatManagerListener xmppChatManagerListener;
        private RequestPacketListener packageListener;

        /**
         * Null before the first connect, so the loop treats that as disconnected.
         */
        private boolean isConnected() {
            if (agentConnection == null) {
                Log.i(TAG2, "agentConnection == null");
                return false;
            } else {
                Log.i(TAG, "agentConnection.isConnected(): " + agentConnection.isConnected());
                return agentConnection.isConnected();
            }
        }

        /**
         * Does not open a new connection itself; the loop in run() does that on a later pass.
         */
        protected void reconnect() {
            if (agentConnection != null) {
                agentConnection.disconnect();
            }
            Log.i(TAG, "ReconnectionAgent:reconnect invoked~~~+++");
        }

        protected XMPPConnection getXMPPConnection() {
            return agentConnection;
        }

        // disconnects the connection if it is still not connected after the reply timeout
        class XMPPConnectionMonitor implements Runnable {
            private XMPPConnection connection;

            protected XMPPConnectionMonitor(XMPPConnection connection) {
                this.connection = connection;
            }

            @Override
            public void run() {
                try {
                    synchronized (this) {
                        this.wait(PACKAGE_REPLY_TIMEOUT);
                    }
                    if (!connection.isConnected()) {
                        connection.disconnect();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    Log.i(TAG, e.getMessage());
                }
            }
        }

        private void connect() {
            Log.i(TAG, "ReconnectionAgent:connect()");
            Log.i(TAG2, "发起连接");
            XMPPConnectionMonitor monitor = null;
            try {
                // Without a valid login it returns before touching the existing connection; the
                // finally block still resets the ping timer.
                if (!Api.isLoginValid(MApplication.getInstance(), false)) {
                    Log.i(TAG2, "登陆状态无效。。。中断连接xmpp服务器工作");
                    return;
                }

                LoginResponse loginResponse = MApplication.getInstance().getLoginResponse();

                if (loginResponse == null || loginResponse.getData() == null
                        || loginResponse.getData().getIm() == null) {
                    Log.i(TAG2, "loginResponse 信息无效  。。。中断连接xmpp服务器工作");
                    return;
                }

                LoginResponse.Im im = loginResponse.getData().getIm();

                // Clears the counters and loginSuccess even when the server address below turns
                // out to be null and no connection is made.
                initModel();

                String im_server_url = im.getServer();
                String im_domain_name = im.getDomain();
                // The server is expected as "host:port"; for example "host:5222" gives host "host"
                // and port 5222. Without a colon, str[1] throws, and the catch below handles it as
                // a failed attempt.
                if (im_server_url != null) {
                    String[] str = im_server_url.split(":");
                    SmackConfiguration.setPacketReplyTimeout(PACKAGE_REPLY_TIMEOUT);

                    ConnectionConfiguration connectionConfiguration = new ConnectionConfiguration(str[0],
                            Integer.valueOf(str[1]), im_domain_name);
                    // Smack's own reconnection is off, so the agent loop is the only thing that
                    // reconnects.
                    connectionConfiguration.setReconnectionAllowed(false);
                    connectionConfiguration.setCompressionEnabled(false);
                    connectionConfiguration.setSocketFactory(null);
                    connectionConfiguration.setDebuggerEnabled(true);
                    connectionConfiguration.setRosterLoadedAtLogin(false);

                    ProviderManager pm = ProviderManager.getInstance();
                    // Providers are registered on the shared ProviderManager on every attempt,
                    // before the connection is created.
                    configure(pm);

                    Log.i(TAG, "Connecting to XMPP Server: " + im_server_url);

                    if (agentConnection != null) {
                        Log.i(TAG, "before connect to server, close the previous connection");
                        if (connectionListener != null) {
                            // 在长链接中，只有该监听中，作了重连工作，所以当重连时，为了不影响整个重连工作，删除自己
                            agentConnection.removeConnectionListener(connectionListener);
                            connectionListener = null;
                        }
                        // The old connection's chat and packet listeners are removed too, so it
                        // stops feeding handlers and the ping timer before it is disconnected.
                        if (xmppChatManagerListener != null) {
                            agentConnection.getChatManager().removeChatListener(xmppChatManagerListener);
                            xmppChatManagerListener = null;
                        }
                        if (packageListener != null) {
                            agentConnection.removePacketListener(packageListener);
                            packageListener = null;
                        }
                        agentConnection.disconnect();
                    }
                    agentConnection = new XMPPConnection(connectionConfiguration);

                    monitor = new XMPPConnectionMonitor(agentConnection);

                    Thread connectThread = new Thread(monitor);
                    connectThread.start();// 启动超时监听
                    // Stores the attempt time in preferences, so DisconnectedTimer counts its ten
                    // minutes from the last attempt, even across process restarts.
                    disconnectedTimer.setDisconnectedTime(System.currentTimeMillis());
                    agentConnection.connect();
                    // Wakes the watchdog early once connect() has returned.
                    synchronized (monitor) {
                        monitor.notify();
                    }
                    Log.i(TAG, "Connected to XMPP server");

                    String desPass = loginResponse.getData().getIm().getPassword();

                    // Reading state and listeners are set up before login: the server sends the
                    // stored offline messages right after the initial presence that login() sends.
                    changeIMState(IMrequestState.STATE_READING);

                    connectionListener = new XmppConnectionListener();//连接listener
                    agentConnection.addConnectionListener(connectionListener);
                    xmppChatManagerListener = new XmppChatManagerListener();//消息回执listener
                    agentConnection.getChatManager().addChatListener(xmppChatManagerListener);

                    packageListener = new RequestPacketListener();//包listener
                    agentConnection.addPacketListener(packageListener, null);

                    // Logs in with the user id as username and resource "cli"; a second login with
                    // the same resource is what leads to the "conflict" error handled above.
                    agentConnection.login(String.valueOf(MApplication.getInstance().getMyUserID()), desPass, "cli");
                    Log.i(TAG, "login successfully");
                    setLoginSuccess(true);

                    IMApi.retry();
                    Log.i(TAG2, "连接成功");
                }
            } catch (Throwable e) {
                setLoginSuccess(false);
                e.printStackTrace();
                Log.i(TAG, e.getMessage());
                if (monitor != null) {
                    synchronized (monitor) {
                        monitor.notify();
                    }
                }
                if (agentConnection != null) {
                    agentConnection.disconnect();
                }
            } finally {
                // Runs on success and failure alike, so the first keepalive after a connect is not
                // due for ten minutes.
                serverPingTimer.resetTimer();
            }
        }

    }

    /**
     * Parses the app's "pp" extension in jabber:client with PPExtensionProvider, and both the
     * older jabber:x:delay and the newer urn:xmpp:delay stamps with DelayInformationProvider.
     */
    private void configure(ProviderManager pm) {
        pm.addExtensionProvider("pp", "jabber:client", new PPExtensionProvider());
        pm.addExtensionProvider("x", "jabber:x:delay", new DelayInformationProvider());
        pm.addExtensionProvider("delay", "urn:xmpp:delay", new DelayInformationProvider());
    }

    class ServerPingTimer {

        private long timeWindow = 10 * 60 * 1000;

        /**
         * Starts at 0, so the timer counts as expired until the first reset.
         */
        private long lastPackReceivedTime = 0;

        protected void resetTimer() {
            lastPackReceivedTime = System.currentTimeMillis();
        }

        protected boolean isExpired() {
            long now = System.currentTimeMillis();
            // Example: after a reset at time T, this returns false until T + 600000 ms and true
            // from then on.
            if (now - lastPackReceivedTime < timeWindow) {
                return false;
            } else {
                return true;
            }
        }

        protected long duration() {
            long now = System.currentTimeMillis();
            return (now - lastPackReceivedTime);
        }

        /**
         * The timer is reset before the keepalive IQ is sent, so a send that throws is logged and
         * the next try still waits ten minutes.
         */
        protected void pingServer() {
            try {
                if (isExpired()) {
                    resetTimer();

                    IMKeepAliveIQ keep = new IMKeepAliveIQ();

                    IMApi.sendPack(keep);
                }
            } catch (Throwable e) {
                Log.i(TAG, "ServerPingTimer", e);
            }

        }
    }

    /**
     * Unlike ServerPingTimer, it keeps its time in SharedPreferences file "ImConfig" rather than
     * in a field.
     */
    class DisconnectedTimer {

        private long timeWindow = 10 * 60 * 1000;

        private String disconnectedTimeKey = "disconnectedTime";

        protected void openTimer() {
            setDisconnectedTime(System.currentTimeMillis());
        }

        protected boolean isExpired() {

            long now = System.currentTimeMillis();
            // A missing key reads as 0, so on a fresh install the timer counts as expired, and a
            // background, non-Wi-Fi pass connects after the 20-second sleep.
            if (now - getDisconnectedTime() < timeWindow) {
                return false;
            } else {
                return true;
            }
        }

        private long getDisconnectedTime() {
            SharedPreferences share = MApplication.getInstance().getSharedPreferences("ImConfig",
                    Context.MODE_PRIVATE);
            return share.getLong(disconnectedTimeKey, 0);
        }

        private void setDisconnectedTime(long value) {
            SharedPreferences share = MApplication.getInstance().getSharedPreferences("ImConfig",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = share.edit();
            editor.putLong(disconnectedTimeKey, value);
            // commit() writes the value synchronously on the calling thread.
            editor.commit();
        }
    }

}
