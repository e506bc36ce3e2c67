/*
 * Wraps one Smack XMPP TCP connection as a process-wide singleton for an Android chat layer.
 * Static setters collect host, domain, port, security mode and resource, and init then builds the
 * connection configuration from them, so the setters must run before init. Login, registration and
 * password change run on the background executor and report a string result to a Consumer on the
 * main thread. A successful login wires connection listeners into the ChatDataSource so state,
 * receipts, read marks and messages are stored off the main thread. Chat clients are cached per
 * contact id, and roster helpers report subscription and presence.
 */
package com.talvorio.xmppsdk.xmpp;

import android.content.Context;
import android.util.Log;
import android.util.Patterns;

import androidx.core.util.Consumer;
import androidx.lifecycle.LifecycleOwner;

import com.talvorio.xmppsdk.chatclient.ChatClient;
import com.talvorio.xmppsdk.chatclient.GroupChat;
import com.talvorio.xmppsdk.chatclient.PrivateChat;
import com.talvorio.xmppsdk.datasource.ChatDataSource;
import com.talvorio.xmppsdk.models.Contact;
import com.talvorio.xmppsdk.models.FriendContact;
import com.talvorio.xmppsdk.utils.ChatExecutors;
import com.talvorio.xmppsdk.utils.JidFormatter;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.parts.Localpart;

public class XMPPClient {

    /**
     * An empty HOST skips the whole custom host and security-mode branch in the constructor.
     */
    private static String HOST = "";
    public static String DOMAIN = "";
    private static int PORT = 5222;
    /**
     * Computed once at class load from the initial empty DOMAIN; only setDomain recomputes it.
     */
    public static String GROUP = "mreload." + DOMAIN;
    /**
     * Shared by every instance and static helper; a new one is built by each init and it is nulled
     * by disconnect on a background thread.
     */
    private static XMPPChatConnection mConnection;

    private static CharSequence RESOURCE = "";
    private static String mResource = "";
    /**
     * Null means no override; otherwise it must be an exact SecurityMode constant name, or valueOf
     * throws during construction.
     */
    private static String SECURITYMODE;

    private String mUserName = "";
    private String mPassword = "";
    private static boolean mStream = true;
    private static boolean mAuto = true;
    private static boolean mDns = false;

    /**
     * Keyed by contact id, so repeated getChat calls for one contact reuse the same ChatClient.
     */
    private Map<String, ChatClient> mChat = new HashMap<>();
    private static XMPPClient sInstance;
    private ChatDataSource mChatDataSource;

    static {
        // The static initializer runs before any instance exists, so extensions are loaded before
        // the first configuration is built.
        ExtensionLoader.load();
    }

    /**
     * Reads the static settings at call time, so setter changes made after init do not affect the
     * connection built here.
     */
    private XMPPClient(Context context) {
        mChatDataSource = new ChatDataSource(context);
        XMPPTCPConnectionConfiguration.Builder configBuilder =
                XMPPTCPConnectionConfiguration.builder();
        configBuilder.setXmppDomain(JidFormatter.domain(DOMAIN));
        configBuilder.setPort(PORT);
        configBuilder.setSendPresence(false);
        configBuilder.setKeystorePath(null);
        configBuilder.setCompressionEnabled(false);
        // Connect timeout in milliseconds, i.e. 10 seconds.
        configBuilder.setConnectTimeout(10000);
        if (!HOST.isEmpty()) {
            // Only a literal IP address becomes the host address; a host name is passed to setHost
            // instead.
            InetAddress inetAddress = getIpAddressOrNull(HOST);
            if (inetAddress != null) {
                Log.i("DEBUG", "Using custom IP address " + inetAddress);
                configBuilder.setHostAddress(inetAddress);
            } else {
                Log.i("DEBUG", "Using custom host " + HOST);
                configBuilder.setHost(HOST);
            }
            // Host names containing the markers get a required security mode, and all others get
            // disabled. Dots are stripped and the case is lowered only for the second marker, so a
            // host with dots inside that marker still matches.
            if (HOST.contains("google") || (HOST.replaceAll("\\.", "").toLowerCase().contains("jabbim"))) {
                configBuilder.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
            } else {
                configBuilder.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
            }
        }
        // A mode set through setSecurityMode ("required", "ifpossible" or "disabled") wins.
        if (SECURITYMODE != null) {
            // valueOf is case-sensitive: "required" works, while "REQUIRED" throws
            // IllegalArgumentException.
            configBuilder.setSecurityMode(ConnectionConfiguration.SecurityMode.valueOf(SECURITYMODE));
        }

        // The same connection object is stored statically and handed to the data source, so both
        // act on one stream.
        mChatDataSource.setConnection(mConnection = new XMPPChatConnection(configBuilder.build()));
    }

    public static void init(Context context) {
        // Calling init again replaces the instance and the static connection reference without
        // disconnecting the previous one.
        sInstance = new XMPPClient(context);
    }

    public static synchronized XMPPClient getInstance() {
        // Returns null until init has been called.
        return sInstance;
    }

    /**
     * Reports "true" on success; otherwise it reports a fixed credentials message for an
     * XMPPException, or the exception text for anything else.
     */
    public void login(Consumer<String> loginCallback) {
        ChatExecutors.inBackground(() -> {
            try {
                mConnection.login(mUserName, mPassword, mResource,
                        message -> {


                            Log.d("DEBUG registries", "login ");
                            // On success, offline messages are fetched and available presence is
                            // sent before the listeners are registered and the caller is told.
                            mChatDataSource.fetchOfflineMessages();
                            mConnection.notifyPresence(Presence.Type.available);
                            registriesBefore();
                            // The callback runs on the main thread only after registriesBefore has
                            // finished, so stores are wired before the UI reacts.
                            ChatExecutors.onMainThread(() -> {
                                loginCallback.accept("true");
                                registries();
                            });
                        });
            } catch(XMPPException e) {
                e.printStackTrace();
                Log.d("DEBUG", "login failed = " + e);
                ChatExecutors.onMainThread(() -> loginCallback.accept("Invalid Username or Password"));
            } catch(Exception e) {
                e.printStackTrace();
                Log.d("DEBUG", "login failed = " + e);
                ChatExecutors.onMainThread(() -> loginCallback.accept(e.toString()));
            }
        });
    }

    /**
     * Each listener hands its work to the background executor so data-source writes do not run on
     * the connection's callback thread.
     */
    private void registriesBefore() {
        mConnection.registryStateListener(
                message -> ChatExecutors.inBackground(
                        () -> mChatDataSource.updateState(message)
                )
        );
        mConnection.registryReceiptListener(
                (message, receiptId) -> ChatExecutors.inBackground(
                        () -> mChatDataSource.updateReceipt(message, receiptId)
                )
        );
        mConnection.registryOnNotifyReadListener(
                message -> ChatExecutors.inBackground(
                        () -> mChatDataSource.updateRead(message)
                )
        );
        mConnection.registryInComingListener(
                message -> ChatExecutors.inBackground(
                        () -> mChatDataSource.addInComing(message)
                )
        );
        mConnection.registryOutGoingListener(
                message -> ChatExecutors.inBackground(
                        () -> mChatDataSource.addOutGoing(message)
                )
        );
    }

    private void registries() {
    }


    public static void setHost(String host) {
        HOST = host;
    }

    /**
     * Keeps GROUP in step with the new domain, e.g. domain "d" gives "mreload.d".
     */
    public static void setDomain(String domain) {
        DOMAIN = domain;
        GROUP = "mreload." + domain;
    }

    /**
     * An instance method that writes a static field, so the resource applies to every login.
     */
    public void setResource(String resource) { XMPPClient.mResource = resource; }

    public static void setSecurityMode(String securityMode) { XMPPClient.SECURITYMODE = securityMode; }

    public static void setPort(int port) {
        PORT = port;
    }

    public void setUserName(String user) {
        // Stored already normalized by JidFormatter.userName.
        this.mUserName = JidFormatter.userName(user);
    }

    public void setPassword(String pass) {
        this.mPassword = pass;
    }

    public static void setStream(boolean stream) { XMPPClient.mStream = stream; }
    public static void setAuto(boolean auto) { XMPPClient.mAuto = auto; }
    public static void setMiniDns(boolean miniDns) { XMPPClient.mDns = miniDns; }

    public static boolean getAuto() { return mAuto; }
    public static boolean getStream() { return mStream; }

    /**
     * Any exception while querying account-creation support is logged and reported as false.
     * sensitiveOperationOverInsecureConnection(true) lets Smack attempt account operations without
     * TLS.
     */
    public static boolean isSupport() {
        boolean webService = false;
        try {
            AccountManager accountManager = AccountManager.getInstance(mConnection);
            accountManager.sensitiveOperationOverInsecureConnection(true);

            webService = accountManager.supportsAccountCreation();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return webService;
    }

    /**
     * Cache hit returns the stored client. On a miss a FriendContact gets a PrivateChat and any
     * other contact a GroupChat. The lifecycle is reset on every call, so the latest owner wins.
     */
    public ChatClient getChat(LifecycleOwner lifecycleOwner, Contact contact) {
        String contactId = contact.contactId;
        Log.d("DEBUG1", "contactId = " + contactId);
        ChatClient chat;
        if(mChat.containsKey(contactId)) {
            chat = mChat.get(contactId);
        } else {
            if (contact instanceof FriendContact) {
                chat = new PrivateChat(mChatDataSource, contactId);
            } else {
                chat = new GroupChat(mChatDataSource, contactId);
            }
            mChat.put(contactId, chat);
        }
        chat.setLifecycle(lifecycleOwner.getLifecycle());
        return chat;
    }

    public static void disconnect() {
        if (connected()) {
            Log.e("DEBUG", "disconnect");
            // Runs asynchronously, so connected() may still return true until the background task
            // finishes.
            ChatExecutors.inBackground(() -> {
                mConnection.disconnect();
                mConnection = null;
            });
        }
    }

    public static boolean connected() {
        // Local copy: the connection may be cleared from a background thread
        XMPPChatConnection connection = mConnection;
        return connection != null && connection.isConnected();
    }

    public boolean isAuthenticated() {
        XMPPChatConnection connection = mConnection;
        return connection != null && connection.isAuthenticated();
    }

    public String getMyId() {
        // Applies userName to the already-normalized stored name.
        return JidFormatter.userName(mUserName);
    }

    public ContactClient getContact() {
        // Builds a new ContactClient on every call, sharing the current connection and data
        // source.
        return new ContactClient(mUserName, mConnection, mChatDataSource);
    }

    /**
     * Returns true both when the entry is created and when it already exists, and false on any
     * exception. The entry name is the raw input, while the JID uses the normalized name.
     */
    public boolean addUser(String user)  {
        try {
            String jUser = JidFormatter.userName(user);
            Roster roster = Roster.getInstanceFor(mConnection);
            EntityBareJid userJid = JidFormatter.jid(jUser);
            if (!roster.contains(userJid)) {
                roster.createEntry(userJid, user, null);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void deleteAll(ChatClient chatClient) {
        ChatExecutors.inBackground(chatClient::deleteAll);
    }

    /**
     * Sends a subscription request on every call. The presence type's text is returned when
     * subscribed, and also for hosts containing the marker; otherwise "Not Subscribed".
     */
    public String getPresence(Contact contact) {
        EntityBareJid userJid = JidFormatter.jid(contact.contactId);
        EntityBareJid userJids = JidFormatter.jid(contact.contactId);
        Roster roster = Roster.getInstanceFor(mConnection);
        Presence present = roster.getPresence(userJid);

        Presence.Type presenceType = present.getType();
        String state = "Not Subscribed";

        try {
            roster.sendSubscriptionRequest(userJid);
        } catch (Exception e){
            e.printStackTrace();
        }

        if(roster.iAmSubscribedTo(userJid)) {
            state = presenceType.toString();
        } else {
            Log.e("DEBUG", "getSubscribed " + roster.iAmSubscribedTo(userJids));
            Log.e("DEBUG", "getSubscribed " + presenceType.toString());
            if(HOST.contains("google")){
                state = presenceType.toString();
            }
        }
        return state;
    }

    public boolean getSubscribed(String user) {
        // A one-element array holds the result, so the catch path still returns its initial false.
        final boolean[] subscribed = {false};

        try {
            String jUser = JidFormatter.userName(user);
            EntityBareJid userJid = JidFormatter.jid(jUser);
            Roster roster = Roster.getInstanceFor(mConnection);
            roster.sendSubscriptionRequest(userJid);
            Presence present = roster.getPresence(userJid);
            Presence.Type presenceType = present.getType();

            Log.e("DEBUG", "getSubscribed5 " + roster.isSubscribedToMyPresence(userJid));
            Log.e("DEBUG", "getSubscribed51 " + roster.iAmSubscribedTo(userJid));

            // For such hosts "subscribed" means the current presence type is available; elsewhere
            // it is the roster's subscription flag.
            if(HOST.contains("google")){
                Log.e("DEBUG", "getSubscribed3 " + presenceType.toString().equals("available"));
                subscribed[0] = presenceType.toString().equals("available");
            } else {
                subscribed[0] = roster.iAmSubscribedTo(userJid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return subscribed[0];
    }

    /**
     * Connects first and then creates the account, so it works without a prior login. The callback
     * gets "true" on success or the exception text on failure.
     */
    public void register(Consumer<String> callback, String userName, String mPassword) {
        ChatExecutors.inBackground( () -> {
            try {
                mConnection.connect();
                AccountManager accountManager = AccountManager.getInstance(mConnection);
                accountManager.sensitiveOperationOverInsecureConnection(true);
                accountManager.createAccount(Localpart.from(JidFormatter.userName(userName)), mPassword);

                ChatExecutors.onMainThread(() -> callback.accept("true"));
            } catch (SmackException.NoResponseException | XMPPException.XMPPErrorException | SmackException.NotConnectedException e) {
                ChatExecutors.onMainThread(() -> callback.accept(e.toString()));
            } catch (InterruptedException | XMPPException | IOException | SmackException e) {
                // IOException also covers XmppStringprepException from Localpart.from.
                e.printStackTrace();
                ChatExecutors.onMainThread(() -> callback.accept(e.toString()));
            }
        });
    }

    public void changePass(Consumer<String> callback, String mPassword) {
        ChatExecutors.inBackground( () -> {
            try {
                // Without a live connection no request is sent and the callback gets "Not
                // connected".
                if (connected()) {
                    AccountManager accountManager = AccountManager.getInstance(mConnection);
                    accountManager.sensitiveOperationOverInsecureConnection(true);
                    accountManager.changePassword(mPassword);

                    ChatExecutors.onMainThread(() -> callback.accept("Ganti Password Berhasil"));
                } else {
                    ChatExecutors.onMainThread(() -> callback.accept("Not connected"));
                }
            } catch (SmackException.NoResponseException | XMPPException.XMPPErrorException | SmackException.NotConnectedException e) {
                ChatExecutors.onMainThread(() -> callback.accept(e.toString()));
            } catch (InterruptedException e) {
                e.printStackTrace();
                ChatExecutors.onMainThread(() -> callback.accept(e.toString()));
            }
        });
    }

    private static InetAddress getIpAddressOrNull(String host) {
        // Only a dotted IP literal passes the pattern, so getByName parses it without a DNS
        // lookup. Host names, and literals that fail to parse, give null.
        if (Patterns.IP_ADDRESS.matcher(host).matches()) {
            try {
                return InetAddress.getByName(host);
            } catch (UnknownHostException e) {
                e.getStackTrace();
            }
        }
        return null;
    }

}
