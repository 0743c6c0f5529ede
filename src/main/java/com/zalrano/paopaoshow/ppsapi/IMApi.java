/*
 * Sends and receives XMPP chat messages over a Smack connection and keeps the local IM record
 * database, the stored login data and the app's notifications in step with them. Outgoing chats go
 * through sendMessage, which adds a hello or ok_hello extension on first contact, stores the
 * record as SENDING and then calls sendPack. Incoming messages go through newMessageHandler, which
 * parses the custom pp/op XML with packDispose, acts on the resulting message type and finally
 * replies with an acknowledgement IQ. sendMessage, retry and newMessageHandler queue their work on
 * one single-thread executor, so those jobs run one at a time in submission order. Each packet
 * sent while connected starts a 20-second reconnect watchdog if none is running, and an
 * offline_msg_end message cancels it. The offline flags and counter on XmppModel tie together
 * notifyForNotifyUI, addUiMessage and messageNotifaction.
 */
package com.zalrano.paopaoshow.ppsapi;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.util.Xml;

import com.zalrano.paopaoshow.Constants;
import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.beans.IMRecordItem;
import com.zalrano.paopaoshow.beans.LastIMRecordItem;
import com.zalrano.paopaoshow.beans.LoginResponse;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.beans.UserBatchInfoResponse;
import com.zalrano.paopaoshow.db.FriendsDBApi;
import com.zalrano.paopaoshow.db.MaybeKnowDBApi;
import com.zalrano.paopaoshow.fragment.MultipleFriendListFragment;
import com.zalrano.paopaoshow.im.IMNotifyInterface;
import com.zalrano.paopaoshow.im.XmppModel;
import com.zalrano.paopaoshow.im.database.ImRecordDBApi;
import com.zalrano.paopaoshow.im.extension.MessageExtension;
import com.zalrano.paopaoshow.im.library.IMrequestState;
import com.zalrano.paopaoshow.im.library.IMresponseMessage;
import com.zalrano.paopaoshow.im.library.ImageExtension;
import com.zalrano.paopaoshow.im.library.MassImagePacketExtension;
import com.zalrano.paopaoshow.json.JsonUtls;
import com.zalrano.paopaoshow.utils.ApplicationSettings;
import com.zalrano.paopaoshow.utils.ISS;
import com.zalrano.paopaoshow.utils.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.packet.DelayInformation;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class IMApi {

	private static final String TAG = "IMApi";
	/**
	 * The single worker thread that runs every job queued by sendMessage, retry and
	 * newMessageHandler, so database writes and the isRetrying flag in those jobs are never
	 * touched by two of them at once.
	 */
	private static ExecutorService pool = Executors.newSingleThreadExecutor();
	/**
	 * Intent extra key whose value is one of the IM_BROADCAST_TYPE_* numbers below; the code here
	 * only ever puts IM_BROADCAST_TYPE_HAS_NEW under it.
	 */
	public static String IM_BROADCAST_TYPE_KEY = "IM_BROADCAST_TYPE_KEY";
	/**
	 * Handshake extension sendMessage attaches to the first message sent to someone who is not yet
	 * an IM friend; packDispose on the receiving side maps op type "hello" to XmppModel.HELLO.
	 */
	private static String PP_HELLO = "<pp cache=\"on\"><op type=\"hello\"></op></pp>";
	/**
	 * Attached instead of PP_HELLO when the other user has already written to us; packDispose maps
	 * op type "ok_hello" to XmppModel.CHAT.
	 */
	private static String PP_OK_HELLO = "<pp cache=\"on\"><op type=\"ok_hello\"></op></pp>";

	/**
	 * Keeps retry from starting a second resend pass while one is marked as running; it is set and
	 * cleared only inside pool jobs and cleared again in a finally block even when resending
	 * throws.
	 */
	static boolean isRetrying = false;

	public static int IM_BROADCAST_TYPE_HAS_NEW = 1;
	public static int IM_BROADCAST_TYPE_CONNECTION_STATE = 2;
	public static int IM_BROADCAST_TYPE_SEND = 3;

	/**
	 * Only queueing the job is synchronized; the handshake choice, storing and sending all happen
	 * later on the pool thread. Example: for a message to "42@domain", if 42 is not in im_friends
	 * and the stored history for 42 holds an item whose sender is 42, PP_OK_HELLO is attached and
	 * 42 is saved as an IM friend. If that history has no item from 42, or there is no history at
	 * all, PP_HELLO is attached. If 42 is already an IM friend, no extension is added and
	 * message_type_ex stays CHAT.
	 */
	public static synchronized void sendMessage(final Message message, final int message_type, final String url, final String duration) {
		pool.execute(new Runnable() {
			public void run() {
				LoginResponse loginResponse = MApplication.getInstance().getLoginResponse();
				List<Integer> imFrendList = loginResponse.getData().getIm_friends();
				// A login with no IM friend list counts as one with no IM friends.
				if (imFrendList == null)
					imFrendList = new ArrayList<Integer>();
				IMRecordItem imRecordItem = new IMRecordItem();
				// CHAT is the default extension type, replaced below only when a hello or ok_hello
				// extension is attached.
				imRecordItem.setMessage_type_ex(XmppModel.CHAT);
				// The recipient id is the numeric local part of the JID; a non-numeric one throws
				// here, which ends the job before anything is stored or sent.
				int to = Integer.valueOf(message.getTo().split("@")[0]);//私聊的对象id
				for(int i:imFrendList){
					
					Log.i("test_err", "imFrend == " + i);
					
				}
				
				// Only recipients outside the stored IM friend list go through the handshake.
				if (!imFrendList.contains(to) ) {
					List<IMRecordItem> list = ImRecordDBApi.getRecordList(to);
					if (list != null && list.size() >= 1) {
						// 有历史记录

						// 判断你是否聊过
						int i;
						// Looks for any earlier record whose sender is the recipient, meaning they
						// have messaged us before.
						for (i = 0; i < list.size(); i++) {
							IMRecordItem temp = list.get(i);
							if (temp.getSend_user_id() == to) {
								message.addExtension(new MessageExtension(PP_OK_HELLO));
								imRecordItem.setMessage_ex(PP_OK_HELLO);
								imRecordItem.setMessage_type_ex(XmppModel.OK_HELLO);
								// 聊过
								imFrendList.add(to);
								
								// The login data is saved with the recipient added, so later sends
								// to the same user skip the handshake entirely.
								loginResponse.getData().setIm_friends(imFrendList);
								ISS.saveUserDate(MApplication.getInstance(), loginResponse);
								ImRecordDBApi.changeToChat(to);

								break;
							}
						}
						Log.i("test_err", i + "  " + list.size());
						// i reaches list.size() only when the loop ran to its end without finding
						// a record from the recipient.
						if (i == list.size()) {
							message.addExtension(new MessageExtension(PP_HELLO));
							imRecordItem.setMessage_ex(PP_HELLO);
							imRecordItem.setMessage_type_ex(XmppModel.HELLO);
						}

					} else {
						MessageExtension extension = new MessageExtension(PP_HELLO);
						Log.d(TAG, extension.toXML());
						message.addExtension(extension);
						imRecordItem.setMessage_ex(PP_HELLO);
						imRecordItem.setMessage_type_ex(XmppModel.HELLO);
					}
				}
				// Fills ids, body, packet id and times; the message and extension types set above
				// are left untouched.
				messageToIMRecordItem(message, imRecordItem);
				imRecordItem.setMessage_type(message_type);
				imRecordItem.setState(XmppModel.SENDING);
				imRecordItem.setUrl(url);
				imRecordItem.setDuration(duration);
				// The conversation summary row is written before the message itself, both carrying
				// the SENDING state and the current time.
				ImRecordDBApi.insertUpdateLastIMRecord(message, imRecordItem.getMessage_type(), null, null);
				ImRecordDBApi.insertIMrecord(imRecordItem, System.currentTimeMillis(), XmppModel.SENDING);
				Log.i(TAG, "发送xml： " + message.toXML());
				// When there is no live connection sendPack drops the packet without an error, so
				// the stored record stays in the SENDING state.
				sendPack(message);
			}
		});
	}

	/**
	 * Sender and receiver ids come from the part of each JID before "@", so "7@host/res" gives 7.
	 * Messages delivered late carry a jabber:x:delay extension whose stamp becomes both create and
	 * send time; any other message gets the current time. Both getTo() and getFrom() must be set
	 * on the message.
	 */
	public static IMRecordItem messageToIMRecordItem(Message message, IMRecordItem imRecordItem) {
		Log.i(TAG, message.toXML());
		DelayInformation delayInformation;
		Date sendDate;
		int receive_id = Integer.valueOf(message.getTo().split("@")[0]);
		int send_id = Integer.valueOf(message.getFrom().split("@")[0]);
		delayInformation = (DelayInformation) message.getExtension("x", "jabber:x:delay");
		if (delayInformation != null) {
			sendDate = delayInformation.getStamp();
		} else {
			sendDate = new Date();
		}
		imRecordItem.setCreate_time(sendDate.getTime());
		imRecordItem.setSend_time(sendDate.getTime());
		imRecordItem.setMessage(message.getBody());
		imRecordItem.setMessage_id(message.getPacketID());
		imRecordItem.setReceive_id(receive_id);
		imRecordItem.setSend_user_id(send_id);
		return imRecordItem;
	}

	/**
	 * Rebuilds a chat message for each record returned by ImRecordDBApi.getRecordListSendField and
	 * sends it again. The original packet id is reused, so the receiver's reply refers to the same
	 * stored record. The first exception stops the loop for the remaining items.
	 */
	public static synchronized void retry() {
		pool.execute(new Runnable() {
			@Override
			public void run() {
				if (isRetrying == false) {
					isRetrying = true;
					try {
						List<IMRecordItem> list = ImRecordDBApi.getRecordListSendField();
                        LoginResponse loginResponse = MApplication.getInstance().getLoginResponse();
						if (list != null) {
							for (IMRecordItem item : list) {
								Message message = new Message();
								message.setPacketID(item.getMessage_id());
								message.setType(Message.Type.chat);
								message.setBody(item.getMessage());
								// Records store only the numeric receiver id, so the domain is
								// taken from the current login data.
								message.setTo(item.getReceive_id() + "@" + loginResponse.getData().getIm().getDomain());
								// The stored message_ex string is attached again, so a resent
								// first-contact message carries its hello or ok_hello handshake
								// once more.
								message.addExtension(new MessageExtension( item.getMessage_ex() ));

								Log.i(TAG, "重发：" + message.toXML());

								IMApi.sendPack(message);
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						isRetrying = false;
					}
				}
			}
		});
	}

	/**
	 * On the pool thread, builds a record that starts as a delivered CHAT and lets packDispose
	 * overwrite its type, visibility, text and user. Next it makes sure the sender is known
	 * locally and then acts on the type. An image extension is handled in a second step, and a
	 * "sender,receiver,messageId" acknowledgement IQ is sent back last. Every early return skips
	 * that acknowledgement: a failed sender lookup, an M_ACK, an offline_msg_end, or a chat whose
	 * sender is still unknown.
	 */
	public static void newMessageHandler(final Message message, final IMNotifyInterface imNotifyInterface) {
		pool.execute(new Runnable() {
			@Override
			public void run() {
				IMRecordItem imRecordItem;
				imRecordItem = new IMRecordItem();
				messageToIMRecordItem(message, imRecordItem);
				// Defaults that hold for any message whose XML carries no recognised op type.
				imRecordItem.setMessage_type(XmppModel.CHAT);
				imRecordItem.setState(XmppModel.SEND_OK);
				packDispose(message.toXML(), imRecordItem);
				LoginResponse loginResponse = MApplication.getInstance().getLoginResponse();
				// An unknown sender is fetched from the server and stored as USER_TYPE_UN. An
				// empty or failed answer drops the message: it is not stored, shown or
				// acknowledged.
				if (!FriendsApi.hasUser(imRecordItem.getSend_user_id())) {
					List<Integer> list = new ArrayList<Integer>();
					list.add(imRecordItem.getSend_user_id());
					UserBatchInfoResponse batchInfoResponse = Api.getUserBatchInfo(list, 0);
					if (batchInfoResponse == null || batchInfoResponse.getData() == null || batchInfoResponse.getData().size() <= 0) {
						return;
					}
					Map<Integer, User> map = batchInfoResponse.getData();
					Collection<User> c = map.values();
					if (c == null || c.size() < 1) {
						return;
					}
					Iterator<User> it = c.iterator();
					while (it.hasNext()) {
						User user = it.next();
						FriendsApi.inserOrUpdate(user, FriendsApi.USER_TYPE_UN);
						imRecordItem.setUser(user);
					}
				}
				switch (imRecordItem.getMessage_type()) {
				// A hello is stored only while the hello setting is on; otherwise the message is
				// neither stored nor shown, but it is still acknowledged. A sender found in
				// im_friends, in friends, among users we have sent to, or in the friends database
				// is treated as ordinary chat. Any other sender increments the hello counters and
				// raises the new-IM broadcast.
				case XmppModel.HELLO: // hello
					if (ApplicationSettings.getImHelloState(MApplication.getInstance())) {
						if ((loginResponse.getData().getIm_friends() != null && loginResponse.getData().getIm_friends().contains(new Integer(imRecordItem.getSend_user_id()))) || loginResponse.getData().getFriends().contains(new Integer(imRecordItem.getSend_user_id()))
								|| ImRecordDBApi.hasSendToSomeUser(imRecordItem.getSend_user_id()) || FriendsDBApi.hasUserImOrFrends(new Integer(imRecordItem.getSend_user_id()))) {
							imRecordItem.setMessage_type(XmppModel.CHAT);
							ImRecordDBApi.changeToChat(imRecordItem.getSend_user_id());
						} else {
							int num = ApplicationSettings.getHelloNum();
							ApplicationSettings.setHelloNum(num + 1);
							ApplicationSettings.addUnreadHelloNum(1);
							ApplicationSettings.setHasImUnread(true);
							ApplicationSettings.setHasNewXiaoxi(true);
							Intent intent = new Intent();
							intent.setAction(Constants.ADD_NEW_IM_REMIND);
							intent.putExtra(IM_BROADCAST_TYPE_KEY, IM_BROADCAST_TYPE_HAS_NEW);
							intent.putExtra("imRecordItem", imRecordItem);
							MApplication.getInstance().sendBroadcast(intent);
							Log.i("xpa", Constants.ADD_NEW_IM_REMIND);
						}
						// The stored type is the value after any switch to CHAT above, so a hello
						// from a known contact is stored as chat.
						ImRecordDBApi.insertUpdateLastIMRecord(message, imRecordItem.getMessage_type(), null, null);
						ImRecordDBApi.insertIMrecord(imRecordItem, imRecordItem.getSend_time(), XmppModel.SEND_OK);
						notifyUI(imNotifyInterface, message, imRecordItem);

					}
					break;
				// The friend id comes from the op element's text. It is appended to the friend
				// list without a duplicate check, so repeated add_friend messages can add the same
				// id more than once.
				case XmppModel.ADD_FRIEND:// 添加好友
					if (!FriendsApi.hasUser(imRecordItem.getSend_user_id())) {
					}
					FriendsApi.up2Mutual(true, Integer.valueOf(imRecordItem.getFriend_id()));// 好友
					loginResponse = MApplication.getInstance().getLoginResponse();
					List<Integer> list = loginResponse.getData().getFriends();
					list.add(Integer.valueOf(imRecordItem.getFriend_id()));
					loginResponse.getData().setFriends(list);
					ISS.saveUserDate(MApplication.getInstance(), loginResponse);
					ImRecordDBApi.changeToChat(Integer.valueOf(imRecordItem.getFriend_id()));
					MultipleFriendListFragment.upDateUI();
					break;
				case XmppModel.REMOVE_FRIEND:// 删除好友
					if (!FriendsApi.hasUser(imRecordItem.getSend_user_id())) {
					}
					FriendsApi.up2Mutual(false, Integer.valueOf(imRecordItem.getFriend_id()));
					loginResponse = MApplication.getInstance().getLoginResponse();
					List<Integer> list2 = loginResponse.getData().getFriends();
					// listRemove removes every copy of the id, including duplicates left by
					// add_friend.
					listRemove(list2, Integer.valueOf(imRecordItem.getFriend_id()));
					loginResponse.getData().setFriends(list2);
					ISS.saveUserDate(MApplication.getInstance(), loginResponse);
					MultipleFriendListFragment.upDateUI();
					break;
				// packDispose has replaced the message id with the acknowledged id from the op
				// text, so the record is stored as SEND_OK under the id of our own earlier
				// message. Both branches return before the acknowledgement at the end of the job,
				// so an acknowledgement is never itself acknowledged.
				case XmppModel.M_ACK:
					Log.i("ACK_", imRecordItem.toString());
					ImRecordDBApi.insertIMrecord(imRecordItem, imRecordItem.getSend_time(), XmppModel.SEND_OK);
					if (imNotifyInterface != null) {
						imNotifyInterface.notifyMessage(imRecordItem.getMessage_id());

						Log.i(TAG, "更新的消息ID：" + imRecordItem.getMessage_id());
						return;
					} else {
						Log.i(TAG, "imNotifyInterface IS NULL");
					}
					return;
				// Marks the connection as established and stops the reconnect watchdog. Example:
				// three chats that arrived before this point raised offline_num to 3, so one
				// summary is shown. It goes through notifyUI with a null interface and message,
				// reaching messageNotifaction with type OFFLINE_MSG_END, which reads the offline
				// flags.
				case XmppModel.OFFLINE_MSG_END:// 离线消息结束。
					XmppModel.getInstance().changeIMState(IMrequestState.STATE_CONNECTION);
					cancleTimerTask();
					int num = XmppModel.getInstance().offline_num;
					if (num > 0) {
						notifyUI(null, null, imRecordItem);
					} // 离线通知
					XmppModel.getInstance().offline_num = 0;
					return;
				case XmppModel.NEW_COMMENT:
					ApplicationSettings.setHasNewComment(true);
					ApplicationSettings.setHasNewXiaoxi(true);

					// Passing a null interface sends the comment straight to notifyForNotifyUI,
					// without showing it in an open chat screen.
					notifyUI(null, message, imRecordItem);

					Intent intent = new Intent();
					intent.setAction(Constants.ADD_NEW_COMMENT_REMIND);
					MApplication.getInstance().sendBroadcast(intent);
					break;

				case XmppModel.OK_HELLO:// ok_hello
					ImRecordDBApi.insertUpdateLastIMRecord(message, imRecordItem.getMessage_type(), null, null);
					ImRecordDBApi.insertIMrecord(imRecordItem, imRecordItem.getSend_time(), XmppModel.SEND_OK);
					ImRecordDBApi.changeToChat(imRecordItem.getSend_user_id());
					ApplicationSettings.setHasImUnread(true);
					notifyUI(imNotifyInterface, message, imRecordItem);
					break;
				// An op type packDispose does not recognise. The summary row is stored as UN_KNOW,
				// the body becomes the "version too low" text, and with no break the case falls
				// through to be stored and shown as chat.
				case XmppModel.UN_KNOW: // 版本过低
					ImRecordDBApi.insertUpdateLastIMRecord(message, XmppModel.UN_KNOW, null, null);
					imRecordItem.setMessage(MApplication.getInstance().getString(R.string.version_low));
				case XmppModel.CHAT:
				default:
					// Hidden messages (a v="f" attribute or a mass_msg op) and image messages
					// leave this switch here; images are handled by the switch below.
					if (!imRecordItem.isShow() || imRecordItem.getMessage_type_ex() == XmppModel.IMG) {
						break;
					}
					// Returns without storing or acknowledging when the sender is still not in the
					// local user list.
					if (!FriendsApi.hasUser(imRecordItem.getSend_user_id())) {
						return;
					}
					ImRecordDBApi.insertUpdateLastIMRecord(message, XmppModel.CHAT, null, null);
					ImRecordDBApi.insertIMrecord(imRecordItem, imRecordItem.getSend_time(), XmppModel.SEND_OK);
					notifyUI(imNotifyInterface, message, imRecordItem);
					ApplicationSettings.setHasImUnread(true);
					break;

				// Follow notices were already stored and broadcast inside packDispose, so nothing
				// more happens here.
				case XmppModel.NEW_FOLLOWEE:
				case XmppModel.NEW_FOLLOWEE_BI:
					break;

				}

				// Uses the extension type, which only an "img" op sets, so an image is handled
				// whatever its main message type was.
				switch (imRecordItem.getMessage_type_ex()) {
				case XmppModel.IMG:
					// The type becomes IMG before storing, so the stored record and any
					// notification treat it as an image, not as chat.
					imRecordItem.setMessage_type(XmppModel.IMG);
					ImRecordDBApi.insertUpdateLastIMRecord(message, XmppModel.IMG, null, null);
					ImRecordDBApi.insertIMrecord(imRecordItem, imRecordItem.getSend_time(), XmppModel.SEND_OK);
					imRecordItem.setMessage(MApplication.getInstance().getString(R.string.im_img));
					imRecordItem.setImgState(IMRecordItem.IMG_SHOW);
					// 如果自己发的 图片不通知界面
					if (imRecordItem.getSend_user_id() != MApplication.getInstance().getMyUserID()) {
						notifyUI(imNotifyInterface, message, imRecordItem);
					}
					break;
				default:
					break;
				}


                
				// Acknowledgement payload, e.g. "42,7,abc123" for sender 42, receiver 7 and packet
				// id abc123.
				String iq = imRecordItem.getSend_user_id() + "," + imRecordItem.getReceive_id() + "," + imRecordItem.getMessage_id();
				IMresponseMessage responseMsgIq = new IMresponseMessage(iq);
                
                Log.i("IMApi", "发送 ：responseMsgIq: " + responseMsgIq.toXML());
				sendPack(responseMsgIq);
			}
		});
	}

	/**
	 * Removes every occurrence by calling itself until none is left, so the recursion depth equals
	 * the number of copies. Because obj is an Integer, list.remove removes by value, not by index.
	 */
	private static void listRemove(List<Integer> list, Integer obj) {
		if (list.contains(obj)) {
			list.remove(obj);
			listRemove(list, obj);
		}
	}

	/**
	 * With both an interface and a record, the record is handed to the interface. The system
	 * notification is then skipped only while the chat screen flag is set and its user is this
	 * message's sender or receiver. A null interface or null record always goes on to
	 * notifyForNotifyUI.
	 */
	private static void notifyUI(IMNotifyInterface imNotifyInterface, Message message, IMRecordItem imRecordItem) {
		if (imNotifyInterface != null && imRecordItem != null) {
			imNotifyInterface.addMessage(imRecordItem);
			User imUser = XmppModel.getInstance().getImUser();
			if (XmppModel.getInstance().isNotifyImActivity && imUser != null && (imUser.getId() == imRecordItem.getSend_user_id() || imUser.getId() == imRecordItem.getReceive_id())) {

			} else {
				notifyForNotifyUI(message, imRecordItem);
			}
		} else {
			notifyForNotifyUI(message, imRecordItem);
		}
	}

	/**
	 * While connected, a message with a delay stamp only logs, while a live message, or a null
	 * message as in the offline summary, is notified at once. Before the connection state is
	 * reached, messages are counted in offline_num and flagged by type for the offline_msg_end
	 * summary. Hello and chat messages are also broadcast through addUiMessage.
	 */
	private static void notifyForNotifyUI(Message message, IMRecordItem imRecordItem) {
		if (XmppModel.getInstance().getState_type() == IMrequestState.STATE_CONNECTION) {
			if (message != null) {
				DelayInformation delayInformation = (DelayInformation) message.getExtension("x", "jabber:x:delay");
				if (delayInformation != null) {
					Log.i(TAG, "离綫：" + message.toXML());
				} else {
					messageNotifaction(imRecordItem);
					Log.i(TAG, "离綫非：" + message.toXML());
				}
			} else {
				messageNotifaction(imRecordItem);
			}
		} else {
			if (imRecordItem.getMessage_type() == XmppModel.HELLO) {
				XmppModel.getInstance().offline_is_hello = true;
				addUiMessage(imRecordItem);
			}

			if (imRecordItem.getMessage_type() == XmppModel.NEW_COMMENT) {
				XmppModel.getInstance().offline_is_comment = true;
				Log.i(TAG, "  offline_is_comment" + "  is  true");
			}

			if (imRecordItem.getMessage_type() == XmppModel.OK_HELLO || imRecordItem.getMessage_type() == XmppModel.CHAT) {
				XmppModel.getInstance().offline_is_chat = true;
				addUiMessage(imRecordItem);
			}
			XmppModel.getInstance().offline_num++;
		}

	}

	/**
	 * Both callers set one of the three offline flags just before calling, so the condition holds
	 * on each call from this class. Hello is then broadcast only when hello pushes are on, while
	 * chat, ok_hello and image records always are.
	 */
	private static void addUiMessage(IMRecordItem imRecordItem) {
		if (XmppModel.getInstance().offline_is_chat || XmppModel.getInstance().offline_is_comment || XmppModel.getInstance().offline_is_hello) {
			Intent intent = new Intent();
			intent.setAction(Constants.ADD_NEW_IM_REMIND);
			intent.putExtra(IM_BROADCAST_TYPE_KEY, IM_BROADCAST_TYPE_HAS_NEW);
			intent.putExtra("imRecordItem", imRecordItem);
			intent.putExtra("flag", "test" +imRecordItem.getMessage());
			switch (imRecordItem.getMessage_type()) {
			case XmppModel.HELLO:
				if (ApplicationSettings.getPushHelloState(MApplication.getInstance())) {
					MApplication.getInstance().sendBroadcast(intent);
				}
				break;
			case XmppModel.CHAT:
			case XmppModel.OK_HELLO:
			case XmppModel.IMG:
				MApplication.getInstance().sendBroadcast(intent);
				break;
			default:
				break;

			}

		}
	}

	/**
	 * Thin pass-through; the offsets array goes to ImRecordDBApi.getRecordList20 unchanged.
	 */
	public static List<IMRecordItem> getMessageList20(int user_id, Long[] offsets) {
		Log.i(TAG, user_id);
		return ImRecordDBApi.getRecordList20(user_id, offsets);
	}

	public static List<LastIMRecordItem> getLastRecord(int offset) {
		// Conversation summaries are read in pages of 100 starting at offset.
		List<LastIMRecordItem> list = ImRecordDBApi.getLastImRecordList(100, offset);
		return list;
	}

	public static void cleanRecordUser(int user_id) {
		ImRecordDBApi.cleanRecordUser(user_id);
	}

	public static void deleteRecordUser(int user_id) {
		ImRecordDBApi.deleteRecordUser(user_id);
	}

	public static void cleanUserUnReadRecord(int user_id) {
		ImRecordDBApi.cleanUserUnReadRecord(user_id);
	}

	public static void cleanUnReadNum() {
		ImRecordDBApi.cleanUnReadNum();
	}

	public static void cleanImrecord() {
		ImRecordDBApi.cleanImrecord();
	}

	/**
	 * Without a live connection the packet is dropped silently. The watchdog starts before the
	 * send, and any exception from sending is printed and swallowed.
	 */
	public static void sendPack(Packet packet) {
		XMPPConnection connection = XmppModel.getInstance().getConnection();
		if (connection != null && connection.isConnected()) {
			try {
				connectiontimeTask();
				connection.sendPacket(packet);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The one reconnect watchdog; it is replaced only after the previous one has stopped running.
	 */
	static TimerTask timerTask;

	/**
	 * Synchronized on IMApi together with cancleTimerTask, so starting and cancelling the watchdog
	 * cannot interleave.
	 */
	public static synchronized void connectiontimeTask() {
		if (timerTask == null || !timerTask.isRunning()) {
			timerTask = new TimerTask();
			// Running from here on, so packets sent before the thread runs start no second one.
			timerTask.setRunning(true);
			timerTask.start();
		}

	}

	/**
	 * Clears the running flag first, so the next sendPack starts a fresh watchdog even if this
	 * thread has not yet woken from its sleep.
	 */
	public static synchronized void cancleTimerTask() {
		if (timerTask != null) {
			timerTask.setRunning(false);
			timerTask.interrupt();
		}
	}

	/**
	 * Watchdog thread that sleeps 20 seconds (1000 * 20 ms) and then asks XmppModel to reconnect,
	 * unless it is interrupted first. Later packets do not restart the countdown. Example: packets
	 * sent at 0 s and 15 s give a reconnect at 20 s unless an offline_msg_end cancels it before
	 * then.
	 */
	static class TimerTask extends Thread {


		/**
		 * Read and written only through the synchronized accessors below, which lock on this
		 * thread object.
		 */
		private boolean running = false;

		public synchronized boolean isRunning() {
			return running;
		}

		public synchronized void setRunning(boolean running) {
			this.running = running;
		}

		@Override
		public void run() {
			try {
				Log.i(TAG, "发出包。。。侦听开始");
				setRunning(true);
				sleep(1000 * 20);
				XmppModel.getInstance().reConnectionToServer();
				Log.i(TAG, "20秒结束 侦听结束。。 重新链接");
			} catch (InterruptedException e) {
				// An interrupt from cancleTimerTask means the server answered in time, so no
				// reconnect happens.
				Log.i(TAG, "链接正常。。。 侦听取消");
				e.printStackTrace();
			} finally {
				// Clearing the flag in every exit path lets the next sendPack start a new
				// watchdog.
				setRunning(false);
			}
		}

	}

	/**
	 * Pull-parses the whole message XML and writes what it finds into the given record, which it
	 * also returns. A v="f" attribute on a pp or op tag hides the message. The op type attribute
	 * chooses the message type and may read the element's text as an id or comment. A u_json_data
	 * element supplies the sender's profile. A parse error stops parsing but keeps whatever was
	 * already set.
	 */
	private static IMRecordItem packDispose(String xml, IMRecordItem imRecordItem) {
		if (xml != null) {
			Log.i(TAG, "进入自定义xml解析" + xml);
			ByteArrayInputStream inputStream = new ByteArrayInputStream(xml.getBytes());
			XmlPullParser parser = Xml.newPullParser();
			try {
				int eventType;
				// The parser reads the bytes as UTF-8.
				parser.setInput(inputStream, "UTF-8");
				eventType = parser.getEventType();
				String v = "";
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_TAG:
						if ("pp".equals(parser.getName())) {
							v = parser.getAttributeValue(null, "v");
							if ("f".equalsIgnoreCase(v)) {
								imRecordItem.setShow(false);
							}
						}

						if ("op".equals(parser.getName())) {
							v = parser.getAttributeValue(null, "v");
							if ("f".equalsIgnoreCase(v)) {
								imRecordItem.setShow(false);
							}
							String type = parser.getAttributeValue(null, "type");
							// In the branches that call nextText, the parser moves to the op
							// element's end tag, so the name check further down sees "op" again.
							if ("hello".equals(type)) {
								imRecordItem.setMessage_type(XmppModel.HELLO);
								imRecordItem.setState(XmppModel.SEND_OK);
							} else if ("ok_hello".equals(type)) {
								imRecordItem.setMessage_type(XmppModel.CHAT);
							} else if ("m_ack".equals(type)) {
								imRecordItem.setMessage_type(XmppModel.M_ACK);
								// The op text holds the id of the message being acknowledged, and
								// it replaces this message's own packet id.
								imRecordItem.setMessage_id(parser.nextText());

								Log.i("m_ack", imRecordItem.getMessage_id());
							} else if ("add_friend".equals(type)) {
								imRecordItem.setMessage_type(XmppModel.ADD_FRIEND);
								imRecordItem.setFriend_id(parser.nextText());
							} else if ("remove_friend".equals(type)) {
								imRecordItem.setMessage_type(XmppModel.REMOVE_FRIEND);
								imRecordItem.setFriend_id(parser.nextText());
							} else if ("offline_msg_end".equals(type)) {
								imRecordItem.setMessage_type(XmppModel.OFFLINE_MSG_END);
							} else if ("img".equals(type)) {
								// Only the extension type changes here; the main message type
								// stays as it was, and newMessageHandler's second switch uses
								// message_type_ex.
								imRecordItem.setMessage_type_ex(XmppModel.IMG);
								imRecordItem.setMessage(MApplication.getInstance().getString(R.string.im_img));
								String url = parser.getAttributeValue(null, "url");
								Log.i("im_url", "url" + url);
								if (url != null) {
									imRecordItem.setUrl(url);
								}
								String duration = parser.getAttributeValue(null, "duration");
								Log.i("im_url", "duration:" + duration);
								if (duration != null) {
									imRecordItem.setDuration(duration);
								}

							} else if ("new_followee".equals(type) || "new_followee_bi".equals(type)) {
								// 获取可能认识的人的接口。
								Log.i(TAG, type);
								if ("new_followee".equals(type)) {
									imRecordItem.setMessage_type(XmppModel.NEW_FOLLOWEE);
								} else if ("new_followee_bi".equals(type)) {
									imRecordItem.setMessage_type(XmppModel.NEW_FOLLOWEE_BI);
								}
								String sub_type = parser.getAttributeValue(null, "sub_type");
								// A non-numeric user id leaves this list empty, and the batch
								// lookup below then runs with no ids.
								List<Integer> list = new ArrayList<Integer>();
								try {
									String user_id = parser.nextText();
									Log.i(TAG, user_id);
									list.add(Integer.valueOf(user_id));
								} catch (Exception e) {
									e.printStackTrace();
								}
								UserBatchInfoResponse batchInfoResponse = Api.getUserBatchInfo(list, 1);
								// A failed lookup finds no one to store.
								Map<Integer, User> map = batchInfoResponse == null || batchInfoResponse.getData() == null
										? Collections.<Integer, User> emptyMap() : batchInfoResponse.getData();
								Set<Integer> keySet = map.keySet();

								Iterator<Integer> it = keySet.iterator();
								while (it.hasNext()) {
									Integer key = it.next();
									Log.i(TAG, key + "-----------" + map.get(key));
									// Each user returned is stored with the op type and sub_type,
									// and a refresh broadcast goes to the friend list screen once
									// per user.
									MaybeKnowDBApi.insertNewFollwee(map.get(key), type, sub_type);
									ApplicationSettings.setHaveNewMaybeKnow(true);
									Intent intent = new Intent();
									intent.setAction("com.zalrano.paopaoshow.fragment.MultipleFriendListFragment");
									MApplication.getInstance().sendBroadcast(intent);
									// 广播
								}
							} else if ("mass_msg".equals(type)) {
								imRecordItem.setShow(false);
							} else if ("new_comment".equals(type)) {
								imRecordItem.setMessage_type(XmppModel.NEW_COMMENT);
								imRecordItem.setMessage(parser.nextText());
							} else if (type != null) {
								imRecordItem.setMessage_type(XmppModel.UN_KNOW);
							}

						}
						Log.i(TAG, "parser.getName() :" + parser.getName());
						// The profile is stored under the sender's id while parsing, which runs
						// before newMessageHandler checks FriendsApi.hasUser.
						if ("u_json_data".equals(parser.getName())) {
							String uJson = parser.nextText();
							User user;
							user = imGetUser(uJson);

							user.setId(imRecordItem.getSend_user_id());
							imRecordItem.setUser(user);
							FriendsApi.inserUser(user, FriendsApi.USER_TYPE_UN);
						}
						if (imRecordItem.getUser() == null) {
						}
						break;
					case XmlPullParser.COMMENT:
						break;
					}

					eventType = parser.next();
				}
			} catch (XmlPullParserException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		Log.i(TAG, "imRecordItem: " + imRecordItem.toString());
		return imRecordItem;
	}

	/**
	 * For single messages, hello needs hello pushes on, while chat, image and ok_hello always set
	 * the unread flags and broadcast before the chat-push check. For the offline summary, a chat
	 * notification ends the case, so the hello and comment summaries run only when it did not
	 * fire. The comment summary sets its flags and broadcast whatever its push setting.
	 */
	public static void messageNotifaction(IMRecordItem imRecordItem) {
		Log.i("xpa", "xpa" + JsonUtls.BeanToJson(imRecordItem));
		if (imRecordItem != null) {
			switch (imRecordItem.getMessage_type()) {
			case XmppModel.HELLO:
				if (ApplicationSettings.getPushHelloState(MApplication.getInstance())) {
					notification(imRecordItem, imRecordItem.getMessage_type());
				}
				break;

			case XmppModel.IMG:
			case XmppModel.CHAT:
			case XmppModel.OK_HELLO:
				ApplicationSettings.setHasImUnread(true);
				ApplicationSettings.setHasNewXiaoxi(true);
				
				Intent intent = new Intent();
				intent.setAction(Constants.ADD_NEW_IM_REMIND);
				intent.putExtra(IM_BROADCAST_TYPE_KEY, IM_BROADCAST_TYPE_HAS_NEW);
				intent.putExtra("imRecordItem", imRecordItem);
				MApplication.getInstance().sendBroadcast(intent);
				if (ApplicationSettings.getPushChatState(MApplication.getInstance())) {
					notification(imRecordItem, imRecordItem.getMessage_type());
				}
				break;
			case XmppModel.OFFLINE_MSG_END:
				Log.i("xpa", XmppModel.getInstance().offline_is_chat + " offline_is_chat");
				Log.i("xpa", XmppModel.getInstance().offline_is_comment + " offline_is_comment");
				Log.i("xpa", XmppModel.getInstance().offline_is_hello + " offline_is_hello");
				if (XmppModel.getInstance().offline_is_chat && ApplicationSettings.getPushChatState(MApplication.getInstance())) {
					notification(imRecordItem, imRecordItem.getMessage_type());
					ApplicationSettings.setHasImUnread(true);
					ApplicationSettings.setHasNewXiaoxi(true);
					Intent intent1 = new Intent();
					intent1.setAction(Constants.ADD_NEW_IM_REMIND);
					intent1.putExtra(IM_BROADCAST_TYPE_KEY, IM_BROADCAST_TYPE_HAS_NEW);
					MApplication.getInstance().sendBroadcast(intent1);
					break;
				}
				if (XmppModel.getInstance().offline_is_hello && ApplicationSettings.getPushHelloState(MApplication.getInstance())) {
					notification(imRecordItem, imRecordItem.getMessage_type());
					ApplicationSettings.setHasImUnread(true);
					ApplicationSettings.setHasNewXiaoxi(true);
					Intent intent1 = new Intent();
					intent1.setAction(Constants.ADD_NEW_IM_REMIND);
					intent1.putExtra(IM_BROADCAST_TYPE_KEY, IM_BROADCAST_TYPE_HAS_NEW);
					MApplication.getInstance().sendBroadcast(intent1);
				}
				if (XmppModel.getInstance().offline_is_comment) {
					if (ApplicationSettings.getPushCommentState(MApplication.getInstance())) {
						notification(imRecordItem, imRecordItem.getMessage_type());
					}
					ApplicationSettings.setHasNewComment(true);
					ApplicationSettings.setHasNewXiaoxi(true);
					Intent intent1 = new Intent();
					intent1.setAction(Constants.ADD_NEW_COMMENT_REMIND);
					MApplication.getInstance().sendBroadcast(intent1);
				}
				break;
			case XmppModel.NEW_COMMENT:
				if (ApplicationSettings.getPushCommentState(MApplication.getInstance())) {
					notification(imRecordItem, imRecordItem.getMessage_type());
				}
				break;
			default:
				break;

			}
		}

	}

	/**
	 * When Api.isForeground() is true, a notification with no icon or text is posted under the
	 * fixed id 100, so each one replaces the last. It only gives sound or vibration as the
	 * settings allow, and with sound off the defaults start from zero before vibration is added.
	 * Otherwise a text notification names the sender by the nickname in the friends database, or
	 * an empty name if none is found. The push-no-detail setting replaces the message text with a
	 * generic reminder.
	 */
	public static void notification(IMRecordItem imRecordItem, int messageType) {
		Log.i("MESS", "messageType:" + messageType);
		int n_id = 100;
		if (Api.isForeground()) {
			MApplication application = MApplication.getInstance();
			NotificationManager nm = (NotificationManager) application.getSystemService(Service.NOTIFICATION_SERVICE);
			Notification n = new Notification(0, null, System.currentTimeMillis());
			n.flags = Notification.FLAG_AUTO_CANCEL;
			if (ApplicationSettings.getNoticeSoundState(application)) {
				n.defaults = Notification.DEFAULT_SOUND;
			}
			if (ApplicationSettings.getNoticeShakeState(application)) {
				n.defaults |= Notification.DEFAULT_VIBRATE;
			}

			nm.notify(n_id, n);

		} else {
			User user = FriendsDBApi.getUser(imRecordItem.getSend_user_id());
			String nickName = "";
			if (user != null) {
				nickName = user.getNickname();
			}
			switch (messageType) {
			case XmppModel.CHAT:
			case XmppModel.OK_HELLO:
				ApplicationSettings.setHasImUnread(true);
				ApplicationSettings.setHasNewXiaoxi(true);
				if (!ApplicationSettings.getPushNoDetailState()) {
					String remind = MApplication.getInstance().getString(R.string.chat_remind_detail);
					Api.showNotification(String.format(remind, nickName, imRecordItem.getMessage()), "IM");
				} else {
					Api.showNotification(MApplication.getInstance().getString(R.string.chat_remind), "IM");
				}
				break;
			case XmppModel.IMG:
				if (!ApplicationSettings.getPushNoDetailState()) {
					Api.showNotification(MApplication.getInstance().getString(R.string.img_chat_remind, nickName), "IM");
				} else {
					Api.showNotification(MApplication.getInstance().getString(R.string.chat_remind), "IM");
				}
				break;
			case XmppModel.HELLO:
				if (ApplicationSettings.getPushHelloState(MApplication.getInstance())) {
					// A background hello needs both the hello push setting and the IM hello
					// setting.
					if (ApplicationSettings.getImHelloState(MApplication.getInstance())) {
						Api.showNotification(MApplication.getInstance().getString(R.string.someone_hello), "IM");
					}
				}
				break;
			case XmppModel.OFFLINE_MSG_END:
				if (XmppModel.getInstance().offline_is_chat) {
					Api.showNotification(MApplication.getInstance().getString(R.string.chat_remind), "IM");
				}

				if (XmppModel.getInstance().offline_is_hello) {
					Api.showNotification(MApplication.getInstance().getString(R.string.chat_remind), "IM");
				}
				break;
			case XmppModel.NEW_COMMENT:
				if (ApplicationSettings.getPushCommentState(MApplication.getInstance())) {
					Api.showNotification(imRecordItem.getMessage(), null);
				}
				break;
			default:
				break;
			}
		}

	}

	public static void deleteIMImage(IMRecordItem imRecordItem) {
		ImRecordDBApi.deleteImImage(imRecordItem);
	}

	/**
	 * Recipients are sorted by id compared as strings, so ids 9 and 10 sort as "10" then "9". The
	 * joined string "10,9," is hashed to give the group's receiver id, and any ordering of the
	 * same users gives the same key. The caller's list is sorted in place. The list must not be
	 * empty: the check above only logs, and with no users the substring call below gets a negative
	 * end index and throws.
	 */
	public static void sendGroupImage(final String url, final int duration, List<User> list) {
		if (list == null || list.size() == 0) {
			Log.i(TAG, "nullllllllllllllllllll");
		}
		String builder = "";

		Comparator<User> mComparator = new Comparator<User>() {
			@Override
			public int compare(User lhs, User rhs) {
				return ("" + lhs.getId()).compareTo("" + rhs.getId());
			}
		};

		Collections.sort(list, mComparator);
		for (User user : list) {
			builder += user.getId() + ",";
		}
		Log.i("builder", builder + " hashCode:" + builder.hashCode());
		int user_id = builder.hashCode();
		final String ids = builder.toString();
		String idList = ids.substring(0, ids.length() - 1);
		builder = "";
		for (User user : list) {
			builder += user.getNickname() + ",";
		}
		final String nickNames = builder.toString();
		String nickNameList = nickNames.substring(0, nickNames.length() - 1);
		sendMassImage(url, duration, nickNameList, idList, user_id);

	}

	/**
	 * Runs on the caller's thread, not the pool. The record is first filled from a self-addressed
	 * message, and its receiver id is then replaced by the group key. The message's To is set to
	 * that key only while the summary row is written with nicknames and ids, then reset to our own
	 * JID. The packet therefore goes to ourselves with the mass-image extension, and the message
	 * and stored record are returned in that order.
	 */
	public static Object[] sendMassImage(String url, int duration, String nickNames, String ids, int user_id) {
		Log.i("builder", user_id);
		MassImagePacketExtension massImagePacketExtension = new MassImagePacketExtension(url, duration, nickNames, ids);
		Message message = new Message();
		message.setFrom(MApplication.getInstance().getMyUserID() + "@paopao/cli");
		message.setTo(MApplication.getInstance().getMyUserID() + "@paopao/cli");
		message.setType(Message.Type.chat);

		IMRecordItem imRecordItem = new IMRecordItem();
		messageToIMRecordItem(message, imRecordItem);
		imRecordItem.setMessage_type(XmppModel.IMG_MASS);
		imRecordItem.setState(XmppModel.SENDING);
		imRecordItem.setMessage(MApplication.getInstance().getString(R.string.im_img));
		imRecordItem.setUrl(url);
		imRecordItem.setDuration("" + duration);
		imRecordItem.setReceive_id(user_id);

		message.setTo(user_id + "@paopao/cli");
		ImRecordDBApi.insertUpdateLastIMRecord(message, imRecordItem.getMessage_type(), nickNames, ids);
		ImRecordDBApi.insertIMrecord(imRecordItem, System.currentTimeMillis(), XmppModel.SENDING);
		message.setFrom(MApplication.getInstance().getMyUserID() + "@paopao/cli");
		message.setTo(MApplication.getInstance().getMyUserID() + "@paopao/cli");

		message.addExtension(massImagePacketExtension);
		message.setType(Message.Type.chat);

		Log.i("IMApi", "發送的消息：  " + message.toXML());
		sendPack(message);
		Object[] objs = { message, imRecordItem };
		return objs;
	}

	/** 发送图片 */
	public static Object[] sendImg(String url, int duration, int user_id) {
		Message message = new Message();
		ImageExtension imageExtension = new ImageExtension(url, duration);
		message.setTo(user_id + "@paopao/cli");
		message.setFrom(MApplication.getInstance().getMyUserID() + "@paopao/cli");
		message.setType(Message.Type.chat);
		message.addExtension(imageExtension);
		IMApi.sendMessage(message, XmppModel.IMG, url, "" + duration);

		IMRecordItem newImRecordItem = new IMRecordItem();
		newImRecordItem.setMessage_type(XmppModel.IMG);
		newImRecordItem.setImgState(IMRecordItem.IMG_SHOW);
		newImRecordItem.setUrl(url);
		newImRecordItem.setDuration("" + duration);
		Object[] obj = { message, newImRecordItem };
		return obj;
	}

	/**
	 * Always returns a User object, which is empty when uJson is null or does not parse. Only
	 * nickname, gender and avatar are read, and a field that is absent or fails to read leaves the
	 * rest as parsed up to that point.
	 */
	private static User imGetUser(String uJson) {
		User user = new User();
		if (uJson != null) {
			try {
				JSONObject jsonObject = new JSONObject(uJson);
				if (jsonObject.has("nickname")) {
					user.setNickname(jsonObject.getString("nickname"));
				}
				if (jsonObject.has("gender")) {
					user.setGender(jsonObject.getString("gender"));
				}
				if (jsonObject.has("avatar")) {
					user.setAvatar(jsonObject.getString("avatar"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return user;
	}
}
