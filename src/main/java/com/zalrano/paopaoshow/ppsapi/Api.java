/*
 * Static gateway between the app's screens and its JSON-over-HTTP server, plus a few local
 * helpers. Each HTTP call builds a request bean, serializes it with JsonUtls into one form pair
 * named by JSON_KEY, and posts it through HttpUtils. Synchronous methods block and return either
 * the raw body or a parsed response bean. Fire-and-forget methods wrap the same steps in an
 * anonymous AsynHttpTask, queue it on AsynHttpApi and return at once. Shared state comes from the
 * MApplication singleton (cached login response, user id, versionCode) and from
 * ApplicationSettings, and the local helpers hash text, check login validity, post notifications
 * and keep a per-user file of recent users.
 */
package com.zalrano.paopaoshow.ppsapi;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.activity.NewMainPage;
import com.zalrano.paopaoshow.beans.BaseRequest;
import com.zalrano.paopaoshow.beans.BaseResponse;
import com.zalrano.paopaoshow.beans.EmailLoginRequest;
import com.zalrano.paopaoshow.beans.HeyingUploadmetaRequest;
import com.zalrano.paopaoshow.beans.HeyingUploadmetaResponse;
import com.zalrano.paopaoshow.beans.HeyingsShareRequest;
import com.zalrano.paopaoshow.beans.IMBblocklistRequest;
import com.zalrano.paopaoshow.beans.IMBblocklistResponse;
import com.zalrano.paopaoshow.beans.LoginResponse;
import com.zalrano.paopaoshow.beans.LoginValidity;
import com.zalrano.paopaoshow.beans.MessageCleanRequest;
import com.zalrano.paopaoshow.beans.MessageCommentListRequest;
import com.zalrano.paopaoshow.beans.MessageDeleteRequest;
import com.zalrano.paopaoshow.beans.MessageListRequest;
import com.zalrano.paopaoshow.beans.PhotoCommentRequest;
import com.zalrano.paopaoshow.beans.PhotoCommentdelRequest;
import com.zalrano.paopaoshow.beans.PhotoPickupRequest;
import com.zalrano.paopaoshow.beans.PhotoRandompickRequest;
import com.zalrano.paopaoshow.beans.PhotoRandompickResponse;
import com.zalrano.paopaoshow.beans.PhotoReortRequset;
import com.zalrano.paopaoshow.beans.PhotoRolluserRequest;
import com.zalrano.paopaoshow.beans.PhotoRolluserResponse;
import com.zalrano.paopaoshow.beans.PhotoVoteRequest;
import com.zalrano.paopaoshow.beans.PostBaobatopusersRequest;
import com.zalrano.paopaoshow.beans.PostBaobatopusersResponse;
import com.zalrano.paopaoshow.beans.PostDeleteRequest;
import com.zalrano.paopaoshow.beans.PostExpire;
import com.zalrano.paopaoshow.beans.PostForwardRequest;
import com.zalrano.paopaoshow.beans.PostReportRequest;
import com.zalrano.paopaoshow.beans.PostThreadRequest;
import com.zalrano.paopaoshow.beans.PostThreadResponse;
import com.zalrano.paopaoshow.beans.PostTimeLineRequset;
import com.zalrano.paopaoshow.beans.PostTimeLineResponse;
import com.zalrano.paopaoshow.beans.PostUserListRequest;
import com.zalrano.paopaoshow.beans.PostUserListResponse;
import com.zalrano.paopaoshow.beans.ShakePhotoResponse;
import com.zalrano.paopaoshow.beans.SysLogRequest;
import com.zalrano.paopaoshow.beans.TalkDeleteRequest;
import com.zalrano.paopaoshow.beans.TalkEventlistRequest;
import com.zalrano.paopaoshow.beans.TalkEventlistResponse;
import com.zalrano.paopaoshow.beans.TalkForwardListRequest;
import com.zalrano.paopaoshow.beans.TalkForwardListResponse;
import com.zalrano.paopaoshow.beans.TalkLikeListRequest;
import com.zalrano.paopaoshow.beans.TalkReportRequest;
import com.zalrano.paopaoshow.beans.TalkThreadRequest;
import com.zalrano.paopaoshow.beans.TalkThreadResponse;
import com.zalrano.paopaoshow.beans.TalkUploadMetaRequest;
import com.zalrano.paopaoshow.beans.TalkUserListRequest;
import com.zalrano.paopaoshow.beans.TalkUserListResponse;
import com.zalrano.paopaoshow.beans.TalkVoteRequst;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.beans.UserBatchInfoRequest;
import com.zalrano.paopaoshow.beans.UserBatchInfoResponse;
import com.zalrano.paopaoshow.beans.UserBlockListRequest;
import com.zalrano.paopaoshow.beans.UserBlockRequest;
import com.zalrano.paopaoshow.beans.UserBlockResponse;
import com.zalrano.paopaoshow.beans.UserCharmRequest;
import com.zalrano.paopaoshow.beans.UserFansRequset;
import com.zalrano.paopaoshow.beans.UserFollowRequest;
import com.zalrano.paopaoshow.beans.UserFolloweesRequest;
import com.zalrano.paopaoshow.beans.UserHarvestRequest;
import com.zalrano.paopaoshow.beans.UserHomeRequest;
import com.zalrano.paopaoshow.beans.UserHomeResponse;
import com.zalrano.paopaoshow.beans.UserLikeRequest;
import com.zalrano.paopaoshow.beans.UserLikelistRequest;
import com.zalrano.paopaoshow.beans.UserRegisterRequest;
import com.zalrano.paopaoshow.beans.UserRemovefansRequest;
import com.zalrano.paopaoshow.beans.UserReportRequest;
import com.zalrano.paopaoshow.beans.UserRetrivepwdRequest;
import com.zalrano.paopaoshow.beans.UserSetBgRequest;
import com.zalrano.paopaoshow.beans.UserSetInfoRequest;
import com.zalrano.paopaoshow.beans.UserSetInfoResponse;
import com.zalrano.paopaoshow.beans.UserVisitRequest;
import com.zalrano.paopaoshow.beans.relation_invite_Request;
import com.zalrano.paopaoshow.db.RecivedPhotoApi;
import com.zalrano.paopaoshow.im.library.IMBlockIQ;
import com.zalrano.paopaoshow.im.library.IMUnblockIQ;
import com.zalrano.paopaoshow.json.JsonUtls;
import com.zalrano.paopaoshow.utils.ApplicationSettings;
import com.zalrano.paopaoshow.utils.HttpUtils;
import com.zalrano.paopaoshow.utils.ISS;
import com.zalrano.paopaoshow.utils.ImageUtil;
import com.zalrano.paopaoshow.utils.Log;
import com.zalrano.paopaoshow.utils.asynchttp.AsynHttpApi;
import com.zalrano.paopaoshow.utils.asynchttp.AsynHttpTask;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * All members are static and there is no instance state; the only mutable static field is weixin.
 */
public class Api {
	/**
	 * Form field name that carries each request bean's JSON in the posted name/value list.
	 */
	public static final String JSON_KEY = "json";
	/**
	 * Single notification id: showNotification cancels and reposts under it, so at most one of its
	 * notifications is shown at a time, and cleanNotification can remove it by passing this id.
	 */
	public static final int NOTIFI_ID = 10000;
	private static final String TAG = "API";
	/**
	 * Prefix of the private file that stores recently seen users; the current user id is appended,
	 * so each account on the device keeps its own list.
	 */
	private static final String fileNameBase = "LatelyToss";

	/**
	 * Returns the MD5 digest of plaintext as 32 uppercase hex characters (16 digest bytes, two
	 * characters each), or null when plaintext is null or hashing throws. The bytes come from
	 * String.getBytes() with the platform default charset, so non-ASCII text hashes according to
	 * that charset.
	 */
	public static String getMd5Hash(String plaintext) {
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
		String result = null;
		if (plaintext != null) {
			try {
				byte[] btInput = plaintext.getBytes();
				// 获得MD5摘要算法的 MessageDigest 对象
				MessageDigest mdInst = MessageDigest.getInstance("MD5");
				// 使用指定的字节更新摘要
				mdInst.update(btInput);
				// 获得密文
				byte[] md = mdInst.digest();
				// 把密文转换成十六进制的字符串形式
				int j = md.length;
				char str[] = new char[j * 2];
				int k = 0;
				for (int i = 0; i < j; i++) {
					byte byte0 = md[i];
					// The byte is sign-extended to int before shifting, so the mask is what keeps
					// only the high nibble. Example: byte 0xA5 (-91) becomes 0xFFFFFFA5, shifting
					// right by 4 gives 0x0FFFFFFA, and masking gives 10, so 'A' is written; the
					// next line writes '5' from the low nibble.
					str[k++] = hexDigits[byte0 >>> 4 & 0xf];
					str[k++] = hexDigits[byte0 & 0xf];
				}

				result = new String(str);
				Log.i("md5", result);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Decides whether the saved login may be reused, with the saved login type choosing the path.
	 * No type means false. The type "email" is accepted without any expiry check. Any other type
	 * needs a LoginValidity object stored in a file named after that type, plus a cached login
	 * response in MApplication. When isDecisionNewAccount is true, a response flagged is_new
	 * "true" counts as invalid; otherwise the stored login time and validity period decide.
	 */
	public static boolean isLoginValid(Context context, boolean isDecisionNewAccount) {
		boolean ret = false;
		String type = ApplicationSettings.getLoginFlag(context);
		if (type == null) {
			Log.i(TAG, "type null");
			ret = false;
		} else {
			if ("email".equals(type)) {
				ret = true;
			} else {
				Class<LoginValidity> obj = LoginValidity.class;
				// The file name is the login type string itself, so each login type keeps a
				// separate validity record under the app's files directory.
				File objFile = new File(context.getFilesDir(), type);
				LoginValidity loginValidity = ISS.getObject(context, obj, objFile);
				if (loginValidity == null) {
					Log.i(TAG, "LoginValidity null");
					ret = false;
				} else {

					LoginResponse loginResponse = MApplication.getInstance().getLoginResponse();
					if (loginResponse == null || loginResponse.getData() == null) {
						Log.i(TAG, "loginResponse null");
						ret = false;
					} else {
						// 如果返回是新用户，就跳过user_info 不用强制登陆
						if ("true".equals(loginResponse.getData().getIs_new()) && isDecisionNewAccount) {
							ret = false;
							Log.i(TAG, "is_new");
						} else {
							loginValidity = ISS.getObject(context, LoginValidity.class, objFile);
							long now = System.currentTimeMillis();
							// logintime is stored in milliseconds and valid_time in seconds, which
							// are scaled to milliseconds; the long literal keeps the product in long
							// arithmetic. Example: valid_time 86,400 stays valid until 24 hours
							// after that login.
							if (now - loginValidity.getLogintime() < loginValidity.getValid_time() * 1000l) {
								ret = true;
							}
						}
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Blocks until HttpUtils returns, then hands back the raw body unparsed. cancel is sent as its
	 * decimal string, so 0 goes out as "0" and 1 as "1".
	 */
	public static String follow(String user_id, int cancel) {
		List<NameValuePair> list = HttpUtils.getNVlist();
		UserFollowRequest userFollowRequest = new UserFollowRequest();
		userFollowRequest.getData().setCancel(String.valueOf(cancel));
		userFollowRequest.getData().setFollowee_id(user_id);
		list.add(new BasicNameValuePair(JSON_KEY, JsonUtls.BeanToJson(userFollowRequest)));
		String data = HttpUtils.ExecuteHttpPost(null, list);
		return data;
	}

	/**
	 * Paging lists like this one send only since_id, the cursor the caller took from an earlier
	 * page; the body is returned unparsed.
	 */
	public static String getUserFollowees(String since_id) {
		List<NameValuePair> list = HttpUtils.getNVlist();
		UserFolloweesRequest followeesRequest = new UserFolloweesRequest();
		followeesRequest.getData().setSince_id(since_id);
		list.add(new BasicNameValuePair(JSON_KEY, JsonUtls.BeanToJson(followeesRequest)));
		String data = HttpUtils.ExecuteHttpPost(null, list);
		return data;
	}

	/**
	 * Same shape as getUserFollowees, with a fans request bean.
	 */
	public static String getUserFans(String since_id) {
		List<NameValuePair> list = HttpUtils.getNVlist();
		UserFansRequset fansRequset = new UserFansRequset();
		fansRequset.getData().setSince_id(since_id);
		list.add(new BasicNameValuePair(JSON_KEY, JsonUtls.BeanToJson(fansRequset)));
		String data = HttpUtils.ExecuteHttpPost(null, list);
		return data;
	}

	/**
	 * Same shape as getUserFollowees, for the block list.
	 */
	public static String getBlockList(String since_id) {
		List<NameValuePair> list = HttpUtils.getNVlist();
		UserBlockListRequest userBlockListRequest = new UserBlockListRequest();
		userBlockListRequest.getData().setSince_id(since_id);
		list.add(new BasicNameValuePair(JSON_KEY, JsonUtls.BeanToJson(userBlockListRequest)));
		String data = HttpUtils.ExecuteHttpPost(null, list);
		return data;
	}

	/**
	 * Fire-and-forget: the anonymous task is only queued here, and asynRun builds and posts the
	 * request later. This method therefore always returns null, and the caller never sees the
	 * server's reply, which is only logged. user_id is final so the task can capture it.
	 */
	public static String userLike(final int user_id) {
		AsynHttpTask task = new AsynHttpTask() {
			private static final long serialVersionUID = -8084927765177087725L;

			@Override
			public void cancel() {

			}

			@Override
			public void asynRun() {
				List<NameValuePair> list = HttpUtils.getNVlist();
				UserLikeRequest likeRequest = new UserLikeRequest();
				likeRequest.getData().setUser_id(String.valueOf(user_id));
				list.add(new BasicNameValuePair(JSON_KEY, JsonUtls.BeanToJson(likeRequest)));
				String data = HttpUtils.ExecuteAsyncHttpPost(null, list, this);
				Log.i(TAG, data);
			}
		};
		AsynHttpApi.add(task);
		return null;
	}

	// 转发赞
	public static String photoVoteRandom(final boolean isGood, final int photo_id, final String comment) {
		AsynHttpTask task = new AsynHttpTask() {
			private static final long serialVersionUID = -7594973269205076687L;

			@Override
			public void cancel() {

			}

			@Override
			public void asynRun() {
				List<NameValuePair> list = HttpUtils.getNVlist();
				PhotoVoteRequest photoVoteRequest = new PhotoVoteRequest();
				photoVoteRequest.getData().setContent(comment);
				photoVoteRequest.getData().setPhoto_id(String.valueOf(photo_id));
				photoVoteRequest.getData().setSource("random");
				photoVoteRequest.getData().setVote("good");
				list.add(new BasicNameValuePair(JSON_KEY, JsonUtls.BeanToJson(photoVoteRequest)));
				HttpUtils.ExecuteAsyncHttpPost(null, list, this);
			}
		};
		AsynHttpApi.add(task);

		return null;
	}

	// 转发赞
	public static String photoVotefans(final boolean isGood, final int photo_id, final String comment) {
		AsynHttpTask task = new AsynHttpTask() {
			private static final long serialVersionUID = 6884677791445618885L;

			@Override
			public void cancel() {

			}

			@Override
			public void asynRun() {
				List<NameValuePair> list = HttpUtils.getNVlist();
				PhotoVoteRequest photoVoteRequest = new PhotoVoteRequest();
				photoVoteRequest.getData().setContent(comment);
				photoVoteRequest.getData().setPhoto_id(String.valueOf(photo_id));
				photoVoteRequest.getData().setSource("fans");
				photoVoteRequest.getData().setVote("good");
				list.add(new BasicNameValuePair(JSON_KEY, JsonUtls.BeanToJson(photoVoteRequest)));
				HttpUtils.ExecuteAsyncHttpPost(null, list, this);
			}
		};
		AsynHttpApi.add(task);

		return null;
	}

	/**
	 * Blocking form of photoCommentAsync. The same three fields are sent, and the raw body is both
	 * logged and returned. reply_to_comment is passed through unchanged.
	 */
	public static String photoComment(String photo_id, String reply_to_comment, String content) {
		List<NameValuePair> list = HttpUtils.getNVlist();
		PhotoCommentRequest commentRequest = new PhotoCommentRequest();
		commentRequest.getData().setContent(content);
		commentRequest.getData().setPhoto_id(photo_id);
		commentRequest.getData().setReply_to_comment(reply_to_comment);
		list.add(new BasicNameValuePair(JSON_KEY, JsonUtls.BeanToJson(commentRequest)));
		String data = HttpUtils.ExecuteHttpPost(null, list);
		Log.i(TAG, "" + data);

		return data;
	}

	/**
	 * Sends type, third_uid and text in one synchronous request and returns the raw body; none of
	 * the fields is checked before sending.
	 */
	public static String relation_invite(String type, String third_uid, String text) {
		List<NameValuePair> list = HttpUtils.getNVlist();
		relation_invite_Request relation_invite_Request = new relation_invite_Request();
		relation_invite_Request.getData().setType(type);
		relation_invite_Request.getData().setThird_uid(third_uid);
		relation_invite_Request.getData().setText(text);

		list.add(new BasicNameValuePair(JSON_KEY, JsonUtls.BeanToJson(relation_invite_Request)));
		String data = HttpUtils.ExecuteHttpPost(null, list);
		Log.i(TAG, "" + data);

		return data;
	}

	/**
	 * Queues the same comment request as photoComment and returns null; the JSON and the reply are
	 * only logged when the task runs.
	 */
	public static String photoCommentAsync(final String photo_id, final String reply_to_comment, final String content) {

		AsynHttpTask task = new AsynHttpTask() {
			private static final long serialVersionUID = 1L;

			@Override
			public void asynRun() {
				List<NameValuePair> list = HttpUtils.getNVlist();
				PhotoCommentRequest commentRequest = new PhotoCommentRequest();
				commentRequest.getData().setContent(content);
				commentRequest.getData().setPhoto_id(photo_id);
				commentRequest.getData().setReply_to_comment(reply_to_comment);
				Log.i(TAG, "" + JsonUtls.BeanToJson(commentRequest));
				list.add(new BasicNameValuePair(JSON_KEY, JsonUtls.BeanToJson(commentRequest)));
				String data = HttpUtils.ExecuteAsyncHttpPost(null, list, this);
				Log.i(TAG, "" + data);

			}

			@Override
			public void cancel() {

			}
		};
		AsynHttpApi.add(task);

		return null;
	}

	// 点赞相当于评论
	public static String photoCommentAsyncGOOD(final String photo_id, final String content, final boolean isFans) {
		AsynHttpTask task = new AsynHttpTask() {
			private static final long serialVersionUID = 1L;

			@Override
			public void asynRun() {
				List<NameValuePair> list = HttpUtils.getNVlist();
				PhotoVoteRequest photoVoteRequest = new PhotoVoteRequest();
				photoVoteRequest.getData().setContent(content);
				// photo_id is already a String, so String.valueOf passes it through, and a null
				// photo_id would be sent as the text "null".
				photoVoteRequest.getData().setPhoto_id(String.valueOf(photo_id));
				photoVoteRequest.getData().setVote("good");
				if (isFans) {
					photoVoteRequest.getData().setSource("fans");
				} else {
					photoVoteRequest.getData().setSource("random");
				}
				Log.i(TAG, "" + JsonUtls.BeanToJson(photoVoteRequest));
				list.add(new BasicNameValuePair(JSON_KEY, JsonUtls.BeanToJson(photoVoteRequest)));
				String data = HttpUtils.ExecuteAsyncHttpPost(null, list, this);
				Log.i(TAG, "" + data);

			}

			@Override
			public void cancel() {

			}
		};
		AsynHttpApi.add(task);

		return null;
	}

	/**
	 * Synchronous message page request. num, since_id and type are sent as the caller gives them,
	 * and the body is returned raw.
	 */
	public static String messageListRequest(String num, String since_id, String type) {
		List<NameValuePair> list = HttpUtils.getNVlist();
		MessageListRequest listRequest = new MessageListRequest();
		listRequest.getData().setNum(num);
		listRequest.getData().setSince_id(since_id);
		listRequest.getData().setType(type);
		list.add(new BasicNameValuePair(JSON_KEY, JsonUtls.BeanToJson(listRequest)));
		String data = HttpUtils.ExecuteHttpPost(null, list);
		return data;
	}

	/**
	 * Comment-message page for the since_id cursor; the body is returned raw.
	 */
	public static String messageCommentListRequest(String since_id) {
		List<NameValuePair> list = HttpUtils.getNVlist();
		MessageCommentListRequest listRequest = new MessageCommentListRequest();
		listRequest.getData().setSince_id(since_id);
		list.add(new BasicNameValuePair(JSON_KEY, JsonUtls.BeanToJson(listRequest)));
		String data = HttpUtils.ExecuteHttpPost(null, list);
		return data;
	}

	/**
	 * Queues deletion of one message; the int id is sent as its decimal string and returns null at
	 * once.
	 */
	public static String messageDelete(final int id) {
		AsynHttpTask task = new AsynHttpTask() {
			private static final long serialVersionUID = 1L;

			@Override
			public void asynRun() {
				MessageDeleteRequest deleteRequest = new MessageDeleteRequest();
				deleteRequest.getData().setId(String.valueOf(id));

				List<NameValuePair> list = HttpUtils.getNVlist();
				list.add(new BasicNameValuePair(JSON_KEY, JsonUtls.BeanToJson(deleteRequest)));
				String data = HttpUtils.ExecuteAsyncHttpPost(null, list, this);
				Log.i(TAG, id);
				Log.i(TAG, data);

			}

			@Override
			public void cancel() {

			}
		};
		AsynHttpApi.add(task);
		return null;
	}

	/**
	 * The null check on id runs inside asynRun, not here, so with a null id the task is still
	 * queued and simply sends nothing when it runs.
	 */
	public static String photoCommentDelete(final String id) {
		AsynHttpTask task = new AsynHttpTask() {
			private static final long serialVersionUID = 1L;

			@Override
			public void asynRun() {
				if (id != null) {
					PhotoCommentdelRequest deleteRequest = new PhotoCommentdelRequest();
					deleteRequest.getData().setId(id);

					List<NameValuePair> list = HttpUtils.getNVlist();
					list.add(new BasicNameValuePair(JSON_KEY, JsonUtls.BeanToJson(deleteRequest)));
					String data = HttpUtils.ExecuteAsyncHttpPost(null, list, this);
					Log.i(TAG, id);
					Log.i(TAG, data);
				}
			}

			@Override
			public void cancel() {

			}
		};
		AsynHttpApi.add(task);
		return null;
	}

	/**
	 * Queues a request that clears messages of the given type; the reply is not read.
	 */
	public static String messageClean(final String type) {
		AsynHttpTask task = new AsynHttpTask() {
			private static final long serialVersionUID = 1L;

			@Override
			public void asynRun() {
				List<NameValuePair> list = HttpUtils.getNVlist();
				MessageCleanRequest cleanRequest = new MessageCleanRequest();
				cleanRequest.getData().setType(type);
				list.add(new BasicNameValuePair(JSON_KEY, JsonUtls.BeanToJson(cleanRequest)));
				HttpUtils.ExecuteAsyncHttpPost(null, list, this);
			}

			@Override
			public void cancel() {

			}
		};
		AsynHttpApi.add(task);
		return null;
	}

	/**
	 * Queues a block (cancel 0) or an unblock (any other cancel) of user_id. asynRun posts the
	 * HTTP request, then mirrors the change to the IM server, then parses the HTTP reply. The IM
	 * packet is therefore sent whatever the HTTP result was.
	 */
	public static String blockUser(Context context, final int user_id, final int cancel) {
		Log.i(TAG, "cancel:" + cancel);
		AsynHttpTask task = new AsynHttpTask() {
			private static final long serialVersionUID = 1L;

			@Override
			public void cancel() {
			}

			@Override
			public void asynRun() {
				List<NameValuePair> list = HttpUtils.getNVlist();
				UserBlockRequest blockRequest = new UserBlockRequest();
				blockRequest.getData().setCancel(String.valueOf(cancel));
				blockRequest.getData().setUser_id(String.valueOf(user_id));
				list.add(new BasicNameValuePair(JSON_KEY, JsonUtls.BeanToJson(blockRequest)));
				String data = HttpUtils.ExecuteAsyncHttpPost(null, list, this);
				// The IM address is the numeric id, "@" and the IM domain from the cached login
				// response; user 42 with domain d gives "42@d". A cached login response with IM
				// data is required here.
				String jid = user_id + "@" + MApplication.getInstance().getLoginResponse().getData().getIm().getDomain();
				// cancel 0 selects IMBlockIQ, and any other value, not only 1, selects
				// IMUnblockIQ.
				IMApi.sendPack(cancel == 0 ? new IMBlockIQ(jid) : new IMUnblockIQ(jid));
				UserBlockResponse userBlockResponse = JsonUtls.JsonToObject(data, UserBlockResponse.class);
				// Only rsp "1" counts as success, and then the message text from the server's
				// reply is shown to the user.
				if (userBlockResponse != null && "1".equals(userBlockResponse.getRsp())) {
					MApplication.getInstance().showMsg(userBlockResponse.getData().getMessage());
				}
				Log.i(TAG, data);
			}
		};
		AsynHttpApi.add(task);
		return null;
	}

	/**
	 * Like follow, but takes an int followee id and also sends from; it blocks and returns the raw
	 * body.
	 */
	public static String useFollow(int followee_id, int cancel, String from) {
		List<NameValuePair> list = HttpUtils.getNVlist();
		UserFollowRequest userFollowRequest = new UserFollowRequest();
		userFollowRequest.getData().setFollowee_id(String.valueOf(followee_id));
		userFollowRequest.getData().setCancel(String.valueOf(cancel));
		userFollowRequest.getData().setFrom(from);
		list.add(new BasicNameValuePair(JSON_KEY, JsonUtls.BeanToJson(userFollowRequest)));
		String data = HttpUtils.ExecuteHttpPost(null, list);

		return data;
	}

	/**
	 * Queues a report on user_id. On rsp "1" a long toast with the local report_ok string is
	 * shown; the reply is parsed only as a BaseResponse, so no reply data is used.
	 */
	public static String userReport(final int user_id) {
		AsynHttpTask task = new AsynHttpTask() {
			private static final long serialVersionUID = -8609035108617013819L;

			@Override
			public void cancel() {

			}

			@Override
			public void asynRun() {
				List<NameValuePair> list = HttpUtils.getNVlist();
				UserReportRequest reportRequest = new UserReportRequest();
				reportRequest.getData().setUser_id(String.valueOf(user_id));
				list.add(new BasicNameValuePair(JSON_KEY, JsonUtls.BeanToJson(reportRequest)));
				String data = HttpUtils.ExecuteAsyncHttpPost(null, list, this);
				Log.i(TAG, data);
				BaseResponse userBlockResponse = JsonUtls.JsonToObject(data, BaseResponse.class);
				if (userBlockResponse != null && "1".equals(userBlockResponse.getRsp())) {
					MApplication.getInstance().showMsg(MApplication.getInstance().getString(R.string.report_ok),
							Toast.LENGTH_LONG);
				}
			}
		};
		AsynHttpApi.add(task);
		return null;
	}

	/**
	 * The list starts as a new ArrayList rather than HttpUtils.getNVlist(), so the json pair is
	 * the only entry added here.
	 */
	public static String getSupport(String since_id) {
		UserLikelistRequest likelistRequest = new UserLikelistRequest();
		likelistRequest.getData().setSince_id(since_id);
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair(JSON_KEY, JsonUtls.BeanToJson(likelistRequest)));
		String data = HttpUtils.ExecuteHttpPost(null, list);

		return data;
	}

	/**
	 * Reuses MessageListRequest with type fixed to "good". messageListRequest(num, since_id,
	 * "good") builds the same bean but starts its list from HttpUtils.getNVlist().
	 */
	public static String getPhotoLike(String since_id, String num) {
		MessageListRequest listRequest = new MessageListRequest();
		listRequest.getData().setNum(num);
		listRequest.getData().setSince_id(since_id);
		listRequest.getData().setType("good");
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair(JSON_KEY, JsonUtls.BeanToJson(listRequest)));
		String data = HttpUtils.ExecuteHttpPost(null, list);
		return data;
	}

	/**
	 * Queues a harvest request with no data fields set here and a list that starts empty; the
	 * reply is not read and the method returns null.
	 */
	public static String userHarvest() {
		AsynHttpTask task = new AsynHttpTask() {

			private static final long serialVersionUID = 2962662200757297845L;

			@Override
			public void asynRun() {
				UserHarvestRequest harvestRequest = new UserHarvestRequest();
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair(JSON_KEY, JsonUtls.BeanToJson(harvestRequest)));
				HttpUtils.ExecuteAsyncHttpPost(null, list, this);
			}

			@Override
			public void cancel() {
			}
		};
		AsynHttpApi.add(task);
		return null;
	}

	/**
	 * Only signature is set on the UserSetInfoRequest. The reply is not read, and the method
	 * returns null at once.
	 */
	public static String setSign(final String sign) {
		AsynHttpTask task = new AsynHttpTask() {
			private static final long serialVersionUID = 1166732822921193382L;

			@Override
			public void cancel() {
			}

			@Override
			public void asynRun() {
				UserSetInfoRequest userSetInfoRequest = new UserSetInfoRequest();
				userSetInfoRequest.getData().setSignature(sign);
				List<NameValuePair> list = HttpUtils.getNVlist();
				list.add(new BasicNameValuePair(JSON_KEY, JsonUtls.BeanToJson(userSetInfoRequest)));
				HttpUtils.ExecuteAsyncHttpPost(null, list, this);
			}
		};
		AsynHttpApi.add(task);
		return null;
	}

	/**
	 * Synchronous. Returns the User from the reply only when the reply parses and rsp is "1"; any
	 * reply that doesn't parse or carries another rsp yields null.
	 */
	public static User getUserHome(String user_id) {
		User user = null;
		UserHomeRequest homeRequest = new UserHomeRequest();
		homeRequest.getData().setUser_id(user_id);
		List<NameValuePair> list = HttpUtils.getNVlist();
		list.add(new BasicNameValuePair(JSON_KEY, JsonUtls.BeanToJson(homeRequest)));
		String data = HttpUtils.ExecuteHttpPost(null, list);
		UserHomeResponse homeResponse = JsonUtls.JsonToObject(data, UserHomeResponse.class);
		if (homeResponse != null && "1".equals(homeResponse.getRsp())) {
			user = homeResponse.getData();
		}
		return user;
	}

	/**
	 * Queues a background change; bgnum is sent as given and the reply is not read.
	 */
	public static void setBg(final String bgnum) {
		AsynHttpTask task = new AsynHttpTask() {
			private static final long serialVersionUID = 3042515048002902384L;

			@Override
			public void cancel() {

			}

			@Override
			public void asynRun() {
				UserSetBgRequest bgRequest = new UserSetBgRequest();
				bgRequest.getData().setBgnum(bgnum);
				List<NameValuePair> list = HttpUtils.getNVlist();
				list.add(new BasicNameValuePair(JSON_KEY, JsonUtls.BeanToJson(bgRequest)));
				HttpUtils.ExecuteAsyncHttpPost(null, list, this);

			}
		};
		AsynHttpApi.add(task);
	}

	/**
	 * Treats the app as in front when the base activity of the first task from getRunningTasks
	 * belongs to this package; only that first entry of up to 10 is examined. With no task info it
	 * answers true. When the app is not in front it also deletes cached bitmap files through
	 * ImageUtil, so calling it has that side effect.
	 */
	public static boolean isForeground() {
		boolean is_return = true;
		MApplication context = MApplication.getInstance();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> appList = am.getRunningTasks(10);
		if (appList != null && appList.size() > 0) {
			ActivityManager.RunningTaskInfo apps = appList.get(0);
			String sourceName = apps.baseActivity.getPackageName();
			is_return = context.getPackageName().equals(sourceName);
			if (!is_return) {
				ImageUtil.delBitmapFileForDel();
			}
		}

		return is_return;
	}

	/**
	 * Replaces the app's single notification with one that shows message. When a login flag is
	 * saved, tapping opens NewMainPage with the extra "flag" forced to "IM", and the caller's flag
	 * is dropped. With no login flag, the intent has no target component and carries the caller's
	 * flag.
	 */
	@TargetApi(16)
	public static void showNotification(String message, String flag) {
		MApplication app = MApplication.getInstance();
		Notification n;
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// API 16 and later build through Notification.Builder, and older releases use the legacy
		// constructor. Both paths then get the same flags, sound default and setLatestEventInfo
		// content.
		if (android.os.Build.VERSION.SDK_INT > 15) {
			Notification.Builder b = new Notification.Builder(app).setContentText(message)
					.setSmallIcon(R.drawable.notification_icon)
					.setLargeIcon(BitmapFactory.decodeResource(app.getResources(), R.drawable.ic_launcher));
			n = b.build();
		} else {
			n = new Notification(R.drawable.notification_icon, message, System.currentTimeMillis());
		}

		// Cancelling first removes any notification still posted under NOTIFI_ID before the new
		// one goes up.
		nm.cancel(NOTIFI_ID);
		// Plain assignment leaves auto-cancel as the only flag set here, so a tap on the
		// notification dismisses it.
		n.flags = Notification.FLAG_AUTO_CANCEL;

		if (ApplicationSettings.getNoticeSoundState(MApplication.getInstance())) {
			// Sound is the only default requested, and only while the saved notice-sound setting
			// is on.
			n.defaults = Notification.DEFAULT_SOUND;
		}
		Intent intent;
		Log.i(TAG,"wwwwq");
		if (ApplicationSettings.getLoginFlag(app) != null) {

			intent = new Intent(app, NewMainPage.class);
			flag = "IM";
			Log.i(TAG,"qqqqqqqqqqq");
		} else {
			intent = new Intent();
		}
		intent.putExtra("flag", flag);
		Log.i(TAG, "intent hash  -- " + intent.hashCode());
		PendingIntent pi = PendingIntent.getActivity(app, 0, intent, 131072);
		// The title is always the app name, and this call attaches the pending intent on both
		// build paths.
		n.setLatestEventInfo(app, app.getString(R.string.app_name), message, pi);
		nm.notify(NOTIFI_ID, n);
	}

	/**
	 * Queues a birthdate update with only that field set; the request JSON and the reply are
	 * logged.
	 */
	public static void setBirthday(final String birthday) {
		AsynHttpTask task = new AsynHttpTask() {
			private static final long serialVersionUID = 98578611686627203L;

			@Override
			public void cancel() {

			}

			@Override
			public void asynRun() {
				UserSetInfoRequest userSetInfoRequest = new UserSetInfoRequest();
				userSetInfoRequest.getData().setBirthdate(birthday);
				List<NameValuePair> list = HttpUtils.getNVlist();
				list.add(new BasicNameValuePair(JSON_KEY, JsonUtls.BeanToJson(userSetInfoRequest)));
				Log.i(TAG, JsonUtls.BeanToJson(userSetInfoRequest));
				String response = HttpUtils.ExecuteAsyncHttpPost(null, list, this);
				Log.i(TAG, response);
			}
		};
		AsynHttpApi.add(task);
	}

	/**
	 * Queues a UserSetInfoRequest built by the caller. When the reply carries photos, the non-null
	 * ones are stored through RecivedPhotoApi.insert, the has-inbox flag is set, and an
	 * "inbox_broadcast" intent goes to receivers registered for that action.
	 */
	public static void upUserInfo(final UserSetInfoRequest request) {
		AsynHttpTask task = new AsynHttpTask() {
			private static final long serialVersionUID = -4296672333646797130L;

			@Override
			public void cancel() {

			}

			@Override
			public void asynRun() {
				List<NameValuePair> list = HttpUtils.getNVlist();
				list.add(new BasicNameValuePair(JSON_KEY, JsonUtls.BeanToJson(request)));
				String response = HttpUtils.ExecuteAsyncHttpPost(null, list, this);
				Log.i(TAG, response);
				UserSetInfoResponse infoResponse = JsonUtls.JsonToObject(response, UserSetInfoResponse.class);
				if (infoResponse != null && infoResponse.getData() != null) {
					com.zalrano.paopaoshow.beans.PhotoGoodCommentItem.Photo[] photoArr = infoResponse.getData()
							.getPhoto();
					// A null or empty photo array skips the store, the flag and the broadcast. An
					// array holding only null entries still passes this check; an empty list is
					// then inserted and the broadcast still goes out.
					if (photoArr != null && photoArr.length > 0) {
						List<com.zalrano.paopaoshow.beans.PhotoGoodCommentItem.Photo> photoList = new ArrayList<com.zalrano.paopaoshow.beans.PhotoGoodCommentItem.Photo>();
						for (com.zalrano.paopaoshow.beans.PhotoGoodCommentItem.Photo photo : photoArr) {
							if (photo != null) {
								photoList.add(photo);
							}
						}
						RecivedPhotoApi.insert(photoList, 0);
						ApplicationSettings.setHasInbox(true);
						Intent intent = new Intent();
						intent.setAction("inbox_broadcast");
						MApplication.getInstance().sendBroadcast(intent);
					}

				}
			}
		};
		AsynHttpApi.add(task);
	}

	/**
	 * Removes whatever notification is posted under id; pass NOTIFI_ID for the one
	 * showNotification posts.
	 */
	public static void cleanNotification(int id) {
		NotificationManager nm = (NotificationManager) MApplication.getInstance().getSystemService(
				Context.NOTIFICATION_SERVICE);
		nm.cancel(id);

	}

	/**
	 * True only when the cached login response carries an upgrade entry with a non-null url. A
	 * missing application, response, data or upgrade each gives false.
	 */
	public static boolean isUpdata() {
		boolean result = false;
		MApplication app = MApplication.getInstance();
		if (app != null) {
			LoginResponse loginResponse = app.getLoginResponse();
			if (loginResponse != null && loginResponse.getData() != null) {
				if (loginResponse.getData().getUpgrade() != null) {
					if (loginResponse.getData().getUpgrade().getUrl() != null) {
						result = true;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Posts a caller-built visit request in the background; the reply is ignored.
	 */
	public static void userVisit(final UserVisitRequest request) {
		AsynHttpTask task = new AsynHttpTask() {
			private static final long serialVersionUID = 54388510309040425L;

			@Override
			public void cancel() {

			}

			@Override
			public void asynRun() {
				List<NameValuePair> list = HttpUtils.getNVlist();
				list.add(new BasicNameValuePair(JSON_KEY, JsonUtls.BeanToJson(request)));
				HttpUtils.ExecuteAsyncHttpPost(null, list, this);
			}
		};
		AsynHttpApi.add(task);
	}

	/**
	 * photo_id is copied to a final local so the anonymous task can capture it; the report reply
	 * is not read.
	 */
	public static void photoReport(String photo_id) {
		final String photo_ids = photo_id;
		AsynHttpTask task = new AsynHttpTask() {
			private static final long serialVersionUID = -8123719844303710418L;

			@Override
			public void cancel() {

			}

			@Override
			public void asynRun() {
				PhotoReortRequset photoReortRequset = new PhotoReortRequset();
				photoReortRequset.getData().setPhoto_id(photo_ids);
				List<NameValuePair> list = HttpUtils.getNVlist();
				list.add(new BasicNameValuePair(JSON_KEY, JsonUtls.BeanToJson(photoReortRequset)));
				HttpUtils.ExecuteAsyncHttpPost(null, list, this);

			}
		};
		AsynHttpApi.add(task);
	}

	/**
	 * Restarts the application's polling thread only when the background setting is on, and
	 * otherwise does nothing.
	 */
	public static void polling() {
		Log.i(TAG, "polling" + ApplicationSettings.haveBackgrondPhus());
		if (ApplicationSettings.haveBackgrondPhus()) {
			MApplication.getInstance().resartPolingThread();
		}
	}

	public static void moveFans(final int user_id) {
		AsynHttpTask task = new AsynHttpTask() {

			private static final long serialVersionUID = -5747112120161539359L;

			@Override
			public void cancel() {

			}

			@Override
			public void asynRun() {
				UserRemovefansRequest removefansRequest = new UserRemovefansRequest();
				removefansRequest.getData().setUser_id(user_id);
				List<NameValuePair> list = HttpUtils.getNVlist();
				list.add(new BasicNameValuePair(JSON_KEY, JsonUtls.BeanToJson(removefansRequest)));
				String data = HttpUtils.ExecuteAsyncHttpPost(null, list, this);
				Log.i(TAG, data);

			}
		};
		AsynHttpApi.add(task);
	}

	public static PhotoRolluserResponse getRolluser(int user_id) {
		PhotoRolluserRequest photoRolluserRequest = new PhotoRolluserRequest();
		photoRolluserRequest.getData().setUser_id(user_id);
		List<NameValuePair> list = HttpUtils.getNVlist();
		list.add(new BasicNameValuePair(JSON_KEY, JsonUtls.BeanToJson(photoRolluserRequest)));
		String data = HttpUtils.ExecuteHttpPost(null, list);

		PhotoRolluserResponse response = JsonUtls.JsonToObject(data, PhotoRolluserResponse.class);
		return response;
	}

	/**
	 * Unlike the other setters, asynRun first writes both values into the cached login response
	 * and saves it with ISS.saveUserDate, and only then posts them. The local copy is therefore
	 * changed even if the request later fails. A cached login response with settings is required.
	 */
	public static void setAutoPick(final String settings_autopick_num, final String settings_autopick_time) {
		AsynHttpTask task = new AsynHttpTask() {
			private static final long serialVersionUID = -8705049871687896181L;

			@Override
			public void cancel() {

			}

			@Override
			public void asynRun() {

				LoginResponse loginResponse = MApplication.getInstance().getLoginResponse();
				loginResponse.getData().getSettings().setAutopick_time(settings_autopick_time);
				loginResponse.getData().getSettings().setAutopick(settings_autopick_num);
				ISS.saveUserDate(MApplication.getInstance(), loginResponse);

				UserSetInfoRequest infoRequest = new UserSetInfoRequest();
				infoRequest.getData().setSettings_autopick(settings_autopick_num);
				infoRequest.getData().setSettings_autopick_time(settings_autopick_time);
				List<NameValuePair> list = HttpUtils.getNVlist();
				list.add(new BasicNameValuePair(JSON_KEY, JsonUtls.BeanToJson(infoRequest)));
				String data = HttpUtils.ExecuteAsyncHttpPost(null, list, this);
				Log.i(TAG, "熊熊摇" + data);
			}
		};
		Log.i(TAG, "" + task.getId());
		AsynHttpApi.add(task);
	}

	/**
	 * The push toggles from here through setNearCanSee each send one UserSetInfoRequest with a
	 * single field set. The string value passes through unchanged, and the reply is only logged.
	 */
	public static void setPushComment(final String settings_push_comment) {
		AsynHttpTask task = new AsynHttpTask() {
			private static final long serialVersionUID = -8705049871687896181L;

			@Override
			public void cancel() {

			}

			@Override
			public void asynRun() {
				UserSetInfoRequest infoRequest = new UserSetInfoRequest();
				infoRequest.getData().setPushComment(settings_push_comment);
				List<NameValuePair> list = HttpUtils.getNVlist();
				list.add(new BasicNameValuePair(JSON_KEY, JsonUtls.BeanToJson(infoRequest)));
				String data = HttpUtils.ExecuteAsyncHttpPost(null, list, this);
				Log.i(TAG, data);
			}
		};
		Log.i(TAG, "" + task.getId());
		AsynHttpApi.add(task);
	}

	/**
	 * Sends only the chat-push setting.
	 */
	public static void setPushChat(final String settings_push_chat) {
		AsynHttpTask task = new AsynHttpTask() {
			private static final long serialVersionUID = -8705049871687896181L;

			@Override
			public void cancel() {

			}

			@Override
			public void asynRun() {
				UserSetInfoRequest infoRequest = new UserSetInfoRequest();
				infoRequest.getData().setPushChat(settings_push_chat);
				List<NameValuePair> list = HttpUtils.getNVlist();
				list.add(new BasicNameValuePair(JSON_KEY, JsonUtls.BeanToJson(infoRequest)));
				String data = HttpUtils.ExecuteAsyncHttpPost(null, list, this);
				Log.i(TAG, data);
			}
		};
		Log.i(TAG, "" + task.getId());
		AsynHttpApi.add(task);
	}

	/**
	 * Sends only the push-sound setting.
	 */
	public static void setPushSound(final String settings_push_sound) {
		AsynHttpTask task = new AsynHttpTask() {
			private static final long serialVersionUID = -8705049871687896181L;

			@Override
			public void cancel() {

			}

			@Override
			public void asynRun() {
				UserSetInfoRequest infoRequest = new UserSetInfoRequest();
				infoRequest.getData().setPushSound(settings_push_sound);
				List<NameValuePair> list = HttpUtils.getNVlist();
				list.add(new BasicNameValuePair(JSON_KEY, JsonUtls.BeanToJson(infoRequest)));
				String data = HttpUtils.ExecuteAsyncHttpPost(null, list, this);
				Log.i(TAG, data);
			}
		};
		Log.i(TAG, "" + task.getId());
		AsynHttpApi.add(task);
	}

	/**
	 * Sends only the no-detail chat-push setting.
	 */
	public static void setPushChatNoDetail(final String settings_push_chat_detail) {
		AsynHttpTask task = new AsynHttpTask() {
			private static final long serialVersionUID = -8705049871687896181L;

			@Override
			public void cancel() {

			}

			@Override
			public void asynRun() {
				UserSetInfoRequest infoRequest = new UserSetInfoRequest();
				infoRequest.getData().setPushChatNoDetail(settings_push_chat_detail);
				List<NameValuePair> list = HttpUtils.getNVlist();
				list.add(new BasicNameValuePair(JSON_KEY, JsonUtls.BeanToJson(infoRequest)));
				String data = HttpUtils.ExecuteAsyncHttpPost(null, list, this);
				Log.i(TAG, data);
			}
		};
		Log.i(TAG, "" + task.getId());
		AsynHttpApi.add(task);
	}

	/**
	 * Sends only the push-vibration setting.
	 */
	public static void setPushVibration(final String settings_push_vibration) {
		AsynHttpTask task = new AsynHttpTask() {
			private static final long serialVersionUID = -8705049871687896181L;

			@Override
			public void cancel() {

			}

			@Override
			public void asynRun() {
				UserSetInfoRequest infoRequest = new UserSetInfoRequest();
				infoRequest.getData().setPushVibration(settings_push_vibration);
				List<NameValuePair> list = HttpUtils.getNVlist();
				list.add(new BasicNameValuePair(JSON_KEY, JsonUtls.BeanToJson(infoRequest)));
				String data = HttpUtils.ExecuteAsyncHttpPost(null, list, this);
				Log.i(TAG, data);
			}
		};
		Log.i(TAG, "" + task.getId());
		AsynHttpApi.add(task);
	}

	/**
	 * Sends only the hello-push setting; the reply is logged with a trailing "--".
	 */
	public static void setPushHello(final String settings_push_hello) {
		AsynHttpTask task = new AsynHttpTask() {
			private static final long serialVersionUID = -8705049871687896181L;

			@Override
			public void cancel() {

			}

			@Override
			public void asynRun() {
				UserSetInfoRequest infoRequest = new UserSetInfoRequest();
				infoRequest.getData().setPushHello(settings_push_hello);
				List<NameValuePair> list = HttpUtils.getNVlist();
				list.add(new BasicNameValuePair(JSON_KEY, JsonUtls.BeanToJson(infoRequest)));
				String data = HttpUtils.ExecuteAsyncHttpPost(null, list, this);
				Log.i(TAG, data + "--");

			}
		};
		Log.i(TAG, "" + task.getId());
		AsynHttpApi.add(task);
	}

	/**
	 * Sends only the master push setting.
	 */
	public static void setPush(final String settings_push) {
		AsynHttpTask task = new AsynHttpTask() {
			private static final long serialVersionUID = -8705049871687896181L;

			@Override
			public void cancel() {

			}

			@Override
			public void asynRun() {
				UserSetInfoRequest infoRequest = new UserSetInfoRequest();
				infoRequest.getData().setSettings_push(settings_push);
				List<NameValuePair> list = HttpUtils.getNVlist();
				list.add(new BasicNameValuePair(JSON_KEY, JsonUtls.BeanToJson(infoRequest)));
				String data = HttpUtils.ExecuteAsyncHttpPost(null, list, this);
				Log.i(TAG, data);

			}
		};
		Log.i(TAG, "" + task.getId());
		AsynHttpApi.add(task);
	}
	/**
	 * The parameter named settings_push is sent as the GPS setting (setSettings_gps).
	 */
	public static void setNearCanSee(final String settings_push) {
		AsynHttpTask task = new AsynHttpTask() {
			private static final long serialVersionUID = -8705049871687896181L;

			@Override
			public void cancel() {

			}

			@Override
			public void asynRun() {
				UserSetInfoRequest infoRequest = new UserSetInfoRequest();
				infoRequest.getData().setSettings_gps(settings_push);
				List<NameValuePair> list = HttpUtils.getNVlist();
				list.add(new BasicNameValuePair(JSON_KEY, JsonUtls.BeanToJson(infoRequest)));
				String data = HttpUtils.ExecuteAsyncHttpPost(null, list, this);
				Log.i(TAG, data);

			}
		};
		Log.i(TAG, "" + task.getId());
		AsynHttpApi.add(task);
	}

	/**
	 * The new state is saved locally on the caller's thread before the request is queued, so local
	 * state changes even if the post never succeeds. true is sent as "ON" and false as "OFF".
	 */
	public static void setImHello(final boolean isChecked) {
		ApplicationSettings.setImHelloState(isChecked);
		AsynHttpTask task = new AsynHttpTask() {
			private static final long serialVersionUID = -8705049871687896181L;

			@Override
			public void cancel() {

			}

			@Override
			public void asynRun() {
				UserSetInfoRequest infoRequest = new UserSetInfoRequest();
				String pushhello = "ON";
				if (!isChecked) {
					pushhello = "OFF";
				}
				infoRequest.getData().setImHello(pushhello);
				List<NameValuePair> list = HttpUtils.getNVlist();
				list.add(new BasicNameValuePair(JSON_KEY, JsonUtls.BeanToJson(infoRequest)));
				String data = HttpUtils.ExecuteAsyncHttpPost(null, list, this);
				Log.i(TAG, data);

			}
		};
		Log.i(TAG, "" + task.getId());
		AsynHttpApi.add(task);
	}

	/**
	 * Returns null without any request when user_ids is null or empty. Otherwise it posts the ids
	 * with thirdname and returns the parsed response.
	 */
	public static UserBatchInfoResponse getUserBatchInfo(List<Integer> user_ids, int thirdname) {
		UserBatchInfoResponse batchInfoResponse = null;
		if (user_ids != null && user_ids.size() > 0) {
			UserBatchInfoRequest batchInfoRequest = new UserBatchInfoRequest();
			batchInfoRequest.getData().setUser_ids(user_ids);
			batchInfoRequest.getData().setThirdname(thirdname);
			List<NameValuePair> list = HttpUtils.getNVlist();
			list.add(new BasicNameValuePair(JSON_KEY, JsonUtls.BeanToJson(batchInfoRequest)));
			String data = HttpUtils.ExecuteHttpPost(null, list);
			batchInfoResponse = JsonUtls.JsonToObject(data, UserBatchInfoResponse.class);
		}
		return batchInfoResponse;
	}

	/**
	 * Queues a forward of post_id to the given zone type and returns null. Its list starts empty
	 * rather than from HttpUtils.getNVlist().
	 */
	public static String PostForward(final String zoneType, final String post_id) {
		AsynHttpTask task = new AsynHttpTask() {

			private static final long serialVersionUID = 2962662233757297845L;

			@Override
			public void cancel() {
			}

			@Override
			public void asynRun() {
				PostForwardRequest request = new PostForwardRequest();
				request.getData().setPost_id(post_id);
				request.getData().setType(zoneType);
				Log.i(TAG, JsonUtls.BeanToJson(request));
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair(JSON_KEY, JsonUtls.BeanToJson(request)));
				HttpUtils.ExecuteAsyncHttpPost(null, list, this);
			}
		};
		AsynHttpApi.add(task);
		return null;
	}

	/**
	 * Compares the version code saved by setNativeVesion with the running app's versionCode and
	 * returns true when the saved one is lower. Example: saved 12 against running 13 gives true;
	 * calling setNativeVesion then stores 13, so the next check gives false.
	 */
	public static boolean isUpdateNativeinfo() {
		boolean flag = false;

		if (ApplicationSettings.getNativeVersion() < MApplication.getInstance().versionCode) {
			Log.i(TAG, ApplicationSettings.getNativeVersion());
			Log.i(TAG, MApplication.getInstance().versionCode);
			flag = true;
		}
		return flag;
	}

	/**
	 * Records the running versionCode, the value that isUpdateNativeinfo later compares against.
	 */
	public static void setNativeVesion() {
		ApplicationSettings.setNativerVersion(MApplication.getInstance().versionCode);
	};

	/**
	 * Synchronous. num and since_id are sent as integers, and the body is logged before it is
	 * parsed into the response bean.
	 */
	public static IMBblocklistResponse getIMBlocklist(final int num, final int since_id) {
		IMBblocklistRequest request = new IMBblocklistRequest();
		request.getData().setNum(num);
		request.getData().setSince_id(since_id);

		List<NameValuePair> list = HttpUtils.getNVlist();
		list.add(new BasicNameValuePair(JSON_KEY, JsonUtls.BeanToJson(request)));
		String response = HttpUtils.ExecuteHttpPost(null, list);
		Log.i(TAG, response);
		return JsonUtls.JsonToObject(response, IMBblocklistResponse.class);

	}

	/**
	 * 上传Crash log 到服务器
	 */
	public static void upLoadCrashLog(final String crashLog) {
		Log.i(TAG, "传日志中。。。。");
		// The log text is captured by the queued task, so the upload happens later, and its reply
		// is only logged.
		AsynHttpTask task = new AsynHttpTask() {

			private static final long serialVersionUID = 1095795795172702607L;

			@Override
			public void asynRun() {
				SysLogRequest logRequest = new SysLogRequest();
				logRequest.getData().setLog(crashLog);
				List<NameValuePair> list = HttpUtils.getNVlist();
				list.add(new BasicNameValuePair(JSON_KEY, JsonUtls.BeanToJson(logRequest)));
				String data = HttpUtils.ExecuteAsyncHttpPost(null, list, this);
				Log.i(TAG, JsonUtls.BeanToJson(logRequest));

				Log.i(TAG, data);
			}

			@Override
			public void cancel() {

			}
		};
		AsynHttpApi.add(task);
	}

	// 合并新旧记录，最多保存前5个用户
	public static void saveLatelyToss(List<User> list) {
		FileOutputStream fos1 = null;
		ObjectOutputStream oos = null;
		// getLatelyToss builds this same name, so the save replaces the list that was just read
		// for the current user.
		String fileName = fileNameBase + MApplication.getInstance().getMyUserID();
		List<User> saveList = new ArrayList<User>();
		// A null or empty list returns before any file access and leaves the stored list
		// untouched.
		if (list != null && list.size() >= 1) {
			List<User> tempList = getLatelyToss();
			// The LinkedHashMap's insertion order gives the saved order: new users first, in their
			// given order, then stored users not already present. Re-putting an id already in the
			// map changes its value but keeps its first position. Example: new [7, 3] and stored
			// [3, 9, 1, 4, 5] give 7, 3, 9, 1, 4, 5, and the loop below keeps 7, 3, 9, 1, 4.
			LinkedHashMap<Integer, User> map = new LinkedHashMap<Integer, User>();
			if (list != null) {
				for (User user : list) {
					map.put(user.getId(), user);
				}
			}

			if (tempList != null) {
				for (User user : tempList) {
					// For an id already present, the entry from the new list is kept as it is.
					if (!map.containsKey(user.getId())) {
						map.put(user.getId(), user);
					}
				}
			}
			Collection<User> c = map.values();
			int i = 0;
			for (Iterator iterator = c.iterator(); iterator.hasNext();) {
				User user = (User) iterator.next();
				// i counts from 0, so positions 0 to 4 are kept and every later entry is skipped,
				// though the loop still walks the whole collection.
				if (i > 4) {
					Log.i(TAG, "跳出");
					i++;
					continue;
				}

				i++;
				saveList.add(user);
				Log.i(TAG, user.getNickname());

			}

		} else {
			return;
		}

		// Write failures are printed and swallowed, so the caller gets no signal; the object
		// stream is closed before the file stream.
		try {
			fos1 = MApplication.getInstance().openFileOutput(fileName, Context.MODE_PRIVATE);

			oos = new ObjectOutputStream(fos1);

			// The whole ArrayList is written as one object, which getLatelyToss reads back with a
			// single readObject; User must be Serializable for this to succeed.
			oos.writeObject(saveList);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} finally {
			if (oos != null) {
				try {
					oos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos1 != null) {
				try {
					fos1.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Returns the list saved for the current user id, or null when no file exists yet or the file
	 * can't be read; every failure is printed and swallowed. The cast is unchecked, so the element
	 * type is not verified when the list is read.
	 */
	public static List<User> getLatelyToss() {
		FileInputStream fis = null;
		ObjectInputStream objInputStream = null;
		List<User> list = null;
		String fileName = fileNameBase + MApplication.getInstance().getMyUserID();
		try {
			fis = MApplication.getInstance().openFileInput(fileName);

			objInputStream = new ObjectInputStream(fis);

			list = (List<User>) objInputStream.readObject();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} finally {
			if (objInputStream != null) {
				try {
					objInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}

	/**
	 * 距上次登录是否已超过一天
	 */
	public static boolean isNeedRestart() {
		// 1000 * 60 * 60 * 24 = 86,400,000 ms, one day, which fits in int before being widened to
		// long. The result is true only when strictly more than a day has passed since the saved
		// login time.
		long interval_time = 1000 * 60 * 60 * 24;
		long now = System.currentTimeMillis();
		long lastLoginTime = ApplicationSettings.getLoginTime();
		return now - lastLoginTime > interval_time;
	}

	/**
	 * 时间轴
	 */
	public static PostTimeLineResponse postTimeLine(String since_id) {
		// Synchronous; returns the parsed timeline page for the since_id cursor.
		PostTimeLineRequset lineRequset = new PostTimeLineRequset();
		lineRequset.getData().setSince_id(since_id);
		List<NameValuePair> list = HttpUtils.getNVlist();
		list.add(new BasicNameValuePair(JSON_KEY, JsonUtls.BeanToJson(lineRequset)));
		String response = HttpUtils.ExecuteHttpPost(null, list);
		return JsonUtls.JsonToObject(response, PostTimeLineResponse.class);
	}

	/**
	 * 帖子回复列表
	 */
	public static PostThreadResponse postThread(String post_id, String since_id, String author_only, String order) {
		// All four inputs are logged, then sent as given; author_only and order are strings, not
		// booleans or enums.
		Log.i(TAG, "post_id:" + post_id + " since_id:" + since_id + " author_only:" + author_only + " order:"
				+ order);
		PostThreadRequest postThreadRequest = new PostThreadRequest();
		postThreadRequest.getData().setAuthor_only(author_only);
		postThreadRequest.getData().setOrder(order);
		postThreadRequest.getData().setPost_id(post_id);
		postThreadRequest.getData().setSince_id(since_id);
		List<NameValuePair> list = HttpUtils.getNVlist();
		list.add(new BasicNameValuePair(JSON_KEY, JsonUtls.BeanToJson(postThreadRequest)));
		String response = HttpUtils.ExecuteHttpPost(null, list);
		return JsonUtls.JsonToObject(response, PostThreadResponse.class);
	}

	/**
	 * Set by regToWx and null until then, so any code that reads it depends on regToWx having run
	 * first.
	 */
	public static IWXAPI weixin;

	public static void regToWx(Context context) {
		// The same app id string is used both to create the API object and to register the app.
		weixin = WXAPIFactory.createWXAPI(context, "YOUR_WEIXIN_APP_ID", true);
		weixin.registerApp("YOUR_WEIXIN_APP_ID");
	}

	/**
	 * Queues the expire request for post_id; the reply is only logged.
	 */
	public static void postExpire(final String post_id) {
		AsynHttpTask task = new AsynHttpTask() {

			private static final long serialVersionUID = 1973202530061776201L;

			@Override
			public void asynRun() {
				PostExpire expire = new PostExpire();
				expire.getData().setPost_id(post_id);
				List<NameValuePair> list = HttpUtils.getNVlist();
				list.add(new BasicNameValuePair(JSON_KEY, JsonUtls.BeanToJson(expire)));
				String response = HttpUtils.ExecuteAsyncHttpPost(null, list, this);
				Log.i(TAG, response);
			}

			@Override
			public void cancel() {

			}
		};
		AsynHttpApi.add(task);
	}

	/**
	 * Synchronous page of one user's posts for the since_id cursor, returned parsed.
	 */
	public static PostUserListResponse postUserList(String user_id, String since_id) {
		PostUserListRequest postUserListRequest = new PostUserListRequest();
		postUserListRequest.getData().setSince_id(since_id);
		postUserListRequest.getData().setUser_id(user_id);
		List<NameValuePair> list = HttpUtils.getNVlist();
		list.add(new BasicNameValuePair(JSON_KEY, JsonUtls.BeanToJson(postUserListRequest)));
		String response = HttpUtils.ExecuteHttpPost(null, list);
		return JsonUtls.JsonToObject(response, PostUserListResponse.class);
	}

	/**
	 * Queues deletion of a post; the reply is not read.
	 */
	public static void deletePost(String post_id) {
		final String post_ids = post_id;
		AsynHttpTask task = new AsynHttpTask() {
			private static final long serialVersionUID = -526671963563612110L;

			@Override
			public void cancel() {

			}

			@Override
			public void asynRun() {
				PostDeleteRequest deleteRequest = new PostDeleteRequest();
				deleteRequest.getData().setPost_id(post_ids);
				List<NameValuePair> list = HttpUtils.getNVlist();
				list.add(new BasicNameValuePair(JSON_KEY, JsonUtls.BeanToJson(deleteRequest)));
				HttpUtils.ExecuteAsyncHttpPost(null, list, this);
			}
		};
		AsynHttpApi.add(task);

	}

	/**
	 * Sends a TalkDeleteRequest, so mood_id goes out as the talk_id; the request and the reply are
	 * logged.
	 */
	public static void deleteMood(String mood_id) {
		final String mood_ids = mood_id;
		AsynHttpTask task = new AsynHttpTask() {
			private static final long serialVersionUID = -526671963563612110L;

			@Override
			public void cancel() {

			}

			@Override
			public void asynRun() {
				TalkDeleteRequest deleteRequest = new TalkDeleteRequest();
				deleteRequest.getData().setTalk_id(mood_ids);
				List<NameValuePair> list = HttpUtils.getNVlist();
				list.add(new BasicNameValuePair(JSON_KEY, JsonUtls.BeanToJson(deleteRequest)));
				String data = HttpUtils.ExecuteAsyncHttpPost(null, list, this);
				Log.i("deleteMood", deleteRequest.toString());
				Log.i("deleteMood", data);
			}
		};
		AsynHttpApi.add(task);
	}

	/**
	 * Queues a report on a post; the reply is only logged.
	 */
	public static void postReport(String post_id) {
		final String post_ids = post_id;
		AsynHttpTask task = new AsynHttpTask() {

			private static final long serialVersionUID = 4283440298695885125L;

			@Override
			public void asynRun() {
				PostReportRequest postReportRequest = new PostReportRequest();
				postReportRequest.getData().setPost_id(post_ids);
				List<NameValuePair> list = HttpUtils.getNVlist();
				list.add(new BasicNameValuePair(JSON_KEY, JsonUtls.BeanToJson(postReportRequest)));
				String response = HttpUtils.ExecuteAsyncHttpPost(null, list, this);
				Log.i(TAG, response);
			}

			@Override
			public void cancel() {

			}
		};
		AsynHttpApi.add(task);

	}

	/**
	 * Synchronous page for the since_id cursor, returned as the parsed response bean.
	 */
	public static PostBaobatopusersResponse postBaobatopusers(String since_id) {
		PostBaobatopusersRequest baobatopusersRequest = new PostBaobatopusersRequest();
		baobatopusersRequest.getData().setSince_id(since_id);
		List<NameValuePair> list = HttpUtils.getNVlist();
		list.add(new BasicNameValuePair(JSON_KEY, JsonUtls.BeanToJson(baobatopusersRequest)));
		String response = HttpUtils.ExecuteHttpPost(null, list);
		return JsonUtls.JsonToObject(response, PostBaobatopusersResponse.class);
	}

	/**
	 * Synchronous event list for the since_id cursor, parsed into TalkEventlistResponse.
	 */
	public static TalkEventlistResponse talkEventlist(String since_id) {
		TalkEventlistRequest talkEventlistRequest = new TalkEventlistRequest();
		talkEventlistRequest.getData().setSince_id(since_id);

		List<NameValuePair> list = HttpUtils.getNVlist();
		list.add(new BasicNameValuePair(JSON_KEY, JsonUtls.BeanToJson(talkEventlistRequest)));
		String response = HttpUtils.ExecuteHttpPost(null, list);
		return JsonUtls.JsonToObject(response, TalkEventlistResponse.class);

	}

	/**
	 * Background form of talkUpLoadmetaForOriginal: the same caller-built request is posted, but
	 * its reply is only logged.
	 */
	public static void talkUpLoadmeta(final TalkUploadMetaRequest talkUploadMetaRequest) {
		AsynHttpTask task = new AsynHttpTask() {

			private static final long serialVersionUID = 4283440298695885125L;

			@Override
			public void asynRun() {
				List<NameValuePair> list = HttpUtils.getNVlist();
				list.add(new BasicNameValuePair(JSON_KEY, JsonUtls.BeanToJson(talkUploadMetaRequest)));
				String response = HttpUtils.ExecuteAsyncHttpPost(null, list, this);
				Log.i(TAG, response);
			}

			@Override
			public void cancel() {

			}
		};
		AsynHttpApi.add(task);

	}

	// 原图上传
	public static String talkUpLoadmetaForOriginal(final TalkUploadMetaRequest talkUploadMetaRequest) {
		// Blocking form of talkUpLoadmeta, returning the raw body so the caller can read the
		// server's answer.
		List<NameValuePair> list = HttpUtils.getNVlist();
		list.add(new BasicNameValuePair(JSON_KEY, JsonUtls.BeanToJson(talkUploadMetaRequest)));
		String response = HttpUtils.ExecuteHttpPost(null, list);
		return response;
	}

	/**
	 * Synchronous. The request's sid and talk_id are logged after the post, and the reply is
	 * parsed into TalkThreadResponse.
	 */
	public static TalkThreadResponse talkThread(String talk_id, String since_id) {
		TalkThreadRequest talkThreadRequest = new TalkThreadRequest();
		talkThreadRequest.getData().setSince_id(since_id);
		talkThreadRequest.getData().setTalk_id(talk_id);
		List<NameValuePair> list = HttpUtils.getNVlist();
		list.add(new BasicNameValuePair(JSON_KEY, JsonUtls.BeanToJson(talkThreadRequest)));
		String response = HttpUtils.ExecuteHttpPost(null, list);
		Log.i(TAG, talkThreadRequest.getSid());
		Log.i(TAG, talk_id);
		return JsonUtls.JsonToObject(response, TalkThreadResponse.class);
	}

	/**
	 * The vote is always sent as "good"; talk_id and the reply are logged.
	 */
	public static void talkVote(final String talk_id) {
		AsynHttpTask task = new AsynHttpTask() {

			private static final long serialVersionUID = 1L;

			@Override
			public void cancel() {

			}

			@Override
			public void asynRun() {
				TalkVoteRequst talkVoteRequst = new TalkVoteRequst();
				talkVoteRequst.getData().setTalk_id(talk_id);
				talkVoteRequst.getData().setVote("good");
				List<NameValuePair> list = HttpUtils.getNVlist();
				list.add(new BasicNameValuePair(JSON_KEY, JsonUtls.BeanToJson(talkVoteRequst)));
				String data = HttpUtils.ExecuteAsyncHttpPost(null, list, this);
				Log.i(TAG, data);
				Log.i(TAG, "talk_id:" + talk_id);
			}

		};
		AsynHttpApi.add(task);
	}

	/**
	 * Synchronous; the raw body is returned unparsed. talk_id and the paging cursor since_id are
	 * put in the request.
	 */
	public static String talkLikeList(String talk_id, String since_id) {
		TalkLikeListRequest likeListRequest = new TalkLikeListRequest();
		likeListRequest.getData().setSince_id(since_id);
		likeListRequest.getData().setTalk_id(talk_id);
		List<NameValuePair> list = HttpUtils.getNVlist();
		list.add(new BasicNameValuePair(JSON_KEY, JsonUtls.BeanToJson(likeListRequest)));
		String response = HttpUtils.ExecuteHttpPost(null, list);
		return response;
	}

	/**
	 * Synchronous forward list for talk_id and the since_id cursor, returned parsed.
	 */
	public static TalkForwardListResponse TalkForwardList(String talk_id, String since_id) {
		TalkForwardListRequest forwardListRequest = new TalkForwardListRequest();
		forwardListRequest.getData().setSince_id(since_id);
		forwardListRequest.getData().setTalk_id(talk_id);
		List<NameValuePair> list = HttpUtils.getNVlist();
		list.add(new BasicNameValuePair(JSON_KEY, JsonUtls.BeanToJson(forwardListRequest)));
		String response = HttpUtils.ExecuteHttpPost(null, list);
		return JsonUtls.JsonToObject(response, TalkForwardListResponse.class);
	}

	/**
	 * Queues a report on a talk; the reply is only logged.
	 */
	public static void talkReport(final String talk_id) {
		AsynHttpTask task = new AsynHttpTask() {

			private static final long serialVersionUID = 1L;

			@Override
			public void cancel() {

			}

			@Override
			public void asynRun() {
				TalkReportRequest reportRequest = new TalkReportRequest();
				reportRequest.getData().setTalk_id(talk_id);
				List<NameValuePair> list = HttpUtils.getNVlist();
				list.add(new BasicNameValuePair(JSON_KEY, JsonUtls.BeanToJson(reportRequest)));
				String data = HttpUtils.ExecuteAsyncHttpPost(null, list, this);
				Log.i(TAG, data);
			}
		};
		AsynHttpApi.add(task);
	}

	/**
	 * Shared synchronous path used by talkUserList, photoRandompickResponse and shakePhoto: it
	 * puts any serializable bean's JSON under JSON_KEY and returns the raw body.
	 */
	private static String toHttp(Serializable serializableObj) {
		List<NameValuePair> list = HttpUtils.getNVlist();
		list.add(new BasicNameValuePair(JSON_KEY, JsonUtls.BeanToJson(serializableObj)));
		String data = HttpUtils.ExecuteHttpPost(null, list);
		return data;
	}

	/**
	 * Sends user_id and since_id through toHttp and parses the reply into TalkUserListResponse.
	 */
	public static TalkUserListResponse talkUserList(String user_id, String since_id) {
		TalkUserListRequest userListRequest = new TalkUserListRequest();
		userListRequest.getData().setSince_id(since_id);
		userListRequest.getData().setUser_id(user_id);

		String data = toHttp(userListRequest);
		return JsonUtls.JsonToObject(data, TalkUserListResponse.class);
	}

	/*
	 * 中文环境返回 zh-chs，其他返回 en-us
	 */
	public static String getLang(Context context) {
		// Checks the locale's language code with endsWith("zh"), so Chinese locales of any region
		// give "zh-chs" and every other language gives "en-us".
		String language = "en-us";
		if (context.getResources().getConfiguration().locale.getLanguage().endsWith("zh")) {
			language = "zh-chs";
		}
		return language;
	}

	// 获得审片照片
	public static PhotoRandompickResponse photoRandompickResponse(String gender) {
		// Only gender is set; the raw body from toHttp is parsed straight into the response bean.
		PhotoRandompickRequest photoRandompickRequest = new PhotoRandompickRequest();
		photoRandompickRequest.getData().setGender(gender);
		PhotoRandompickResponse photoRandompickResponse = JsonUtls.JsonToObject(toHttp(photoRandompickRequest),
				PhotoRandompickResponse.class);
		return photoRandompickResponse;
	}

	// 获得摇一摇照片
	public static ShakePhotoResponse shakePhoto(String gender) {

		// Same flow as photoRandompickResponse with a pickup request; the raw body is logged
		// before it is parsed.
		PhotoPickupRequest photoPickupRequest = new PhotoPickupRequest();
		photoPickupRequest.getData().setGender(gender);
		String photoResponseTemp = toHttp(photoPickupRequest);
		Log.i("photoResponseTemp", photoResponseTemp);
		ShakePhotoResponse shakePhotoResponse = JsonUtls.JsonToObject(photoResponseTemp, ShakePhotoResponse.class);

		return shakePhotoResponse;
	}

	// 用户注册
	public static LoginResponse register(UserRegisterRequest userRegister) {
		// Synchronous registration that returns the reply parsed as a LoginResponse, the same type
		// emailLogin returns.
		List<NameValuePair> list = HttpUtils.getNVlist();
		list.add(new BasicNameValuePair(JSON_KEY, JsonUtls.BeanToJson(userRegister)));
		String data = HttpUtils.ExecuteHttpPost(null, list);
		LoginResponse loginResponse = JsonUtls.JsonToObject(data, LoginResponse.class);

		return loginResponse;
	}

	// 邮箱登陆
	public static LoginResponse emailLogin(EmailLoginRequest emailLoginRequest) {
		// Posts the caller-built login request and parses the reply as a LoginResponse.
		List<NameValuePair> list = HttpUtils.getNVlist();
		list.add(new BasicNameValuePair(JSON_KEY, JsonUtls.BeanToJson(emailLoginRequest)));
		String response = HttpUtils.ExecuteHttpPost(null, list);
		return JsonUtls.JsonToObject(response, LoginResponse.class);
	}

	// 忘记密码
	public static String UserRetrivepwdRequest(UserRetrivepwdRequest retrivepwdRequest) {
		// Posts the password-retrieval request and returns the raw body unparsed.
		List<NameValuePair> list = HttpUtils.getNVlist();
		list.add(new BasicNameValuePair(JSON_KEY, JsonUtls.BeanToJson(retrivepwdRequest)));
		String response = HttpUtils.ExecuteHttpPost(null, list);
		return response;
	}

	/**
	 * Request bean whose constructor sets cmd to "sys_phototimer" through BaseRequest, while data
	 * carries a list of Integer arrays. Data is a non-static inner class, so each Data instance
	 * holds a reference to the request that created it.
	 */
	public static class SysPhototimerFinal extends BaseRequest {

		private static final long serialVersionUID = 1L;

		public SysPhototimerFinal() {
			super.setCmd("sys_phototimer");
		}

		private Data data = new Data();

		public class Data implements Serializable {

			private static final long serialVersionUID = 1L;

			/**
			 * Nothing here fixes the length of each Integer array or what its positions hold; the
			 * caller fills them.
			 */
			private List<Integer[]> log = new ArrayList<Integer[]>();

			public List<Integer[]> getLog() {
				return log;
			}

			public void setLog(List<Integer[]> log) {
				this.log = log;
			}

		}

		public Data getData() {
			return data;
		}

		public void setData(Data data) {
			this.data = data;
		}

	};

	/**
	 * Uses the literal "json", which equals JSON_KEY, so the request is posted the same way as the
	 * others; the reply is ignored.
	 */
	public static void upShowPhotoTime(final SysPhototimerFinal sysPhototimer) {
		AsynHttpTask task = new AsynHttpTask() {

			private static final long serialVersionUID = 1L;

			@Override
			public void cancel() {

			}

			@Override
			public void asynRun() {
				List<NameValuePair> list = HttpUtils.getNVlist();
				list.add(new BasicNameValuePair("json", JsonUtls.BeanToJson(sysPhototimer)));
				HttpUtils.ExecuteAsyncHttpPost(null, list, this);
			}
		};
		AsynHttpApi.add(task);
	}

	/**
	 * Synchronous. Sends filename, width, height and user_id, and returns the reply parsed into
	 * HeyingUploadmetaResponse.
	 */
	public static HeyingUploadmetaResponse heyingUpLoad(int user_id, String filename, int width, int height) {
		HeyingUploadmetaRequest heyingUploadmetaRequest = new HeyingUploadmetaRequest();
		heyingUploadmetaRequest.getData().setFilename(filename);
		heyingUploadmetaRequest.getData().setWidth(width);
		heyingUploadmetaRequest.getData().setHeight(height);
		heyingUploadmetaRequest.getData().setUser_id(user_id);
		List<NameValuePair> list = HttpUtils.getNVlist();
		list.add(new BasicNameValuePair(JSON_KEY, JsonUtls.BeanToJson(heyingUploadmetaRequest)));
		String data = HttpUtils.ExecuteHttpPost(null, list);
		return JsonUtls.JsonToObject(data, HeyingUploadmetaResponse.class);

	}

	/**
	 * Queues a share notice of the given type; the reply is only logged.
	 */
	public static void heyingShare(final String type) {
		AsynHttpTask task = new AsynHttpTask() {

			private static final long serialVersionUID = 1L;

			@Override
			public void cancel() {

			}

			@Override
			public void asynRun() {
				HeyingsShareRequest heyingsShareRequest = new HeyingsShareRequest();
				heyingsShareRequest.getData().setType(type);

				List<NameValuePair> list = HttpUtils.getNVlist();
				list.add(new BasicNameValuePair(JSON_KEY, JsonUtls.BeanToJson(heyingsShareRequest)));
				String data = HttpUtils.ExecuteAsyncHttpPost(null, list, this);
				Log.i(TAG, data);
			}
		};
		AsynHttpApi.add(task);
	}

	/**
	 * Maps true to "ON" and false to "OFF". Unlike setImHello, nothing is saved locally before the
	 * request is queued.
	 */
	public static void setShareWeixin(final boolean isChecked) {
		AsynHttpTask task = new AsynHttpTask() {
			private static final long serialVersionUID = 1166732822921193382L;

			@Override
			public void cancel() {
			}

			@Override
			public void asynRun() {
				UserSetInfoRequest userSetInfoRequest = new UserSetInfoRequest();
				String shareWeixin = "ON";
				if (!isChecked) {
					shareWeixin = "OFF";
				}
				userSetInfoRequest.getData().setSettings_share_weixin(shareWeixin);
				List<NameValuePair> list = HttpUtils.getNVlist();
				list.add(new BasicNameValuePair(JSON_KEY, JsonUtls.BeanToJson(userSetInfoRequest)));
				String data = HttpUtils.ExecuteAsyncHttpPost(null, list, this);
				Log.i(TAG, data);
			}
		};
		AsynHttpApi.add(task);
	}

	/**
	 * Queues a charm request with type and photo_id. The request JSON is logged after the post,
	 * and the reply is ignored.
	 */
	public static void userCharm(final String type, final String photo_id) {
		AsynHttpTask task = new AsynHttpTask() {
			private static final long serialVersionUID = 1166732822921193382L;

			@Override
			public void cancel() {
			}

			@Override
			public void asynRun() {
				UserCharmRequest charmRequest = new UserCharmRequest();
				charmRequest.getData().setType(type);
				charmRequest.getData().setPhoto_id(photo_id);
				List<NameValuePair> list = HttpUtils.getNVlist();
				list.add(new BasicNameValuePair(JSON_KEY, JsonUtls.BeanToJson(charmRequest)));
				HttpUtils.ExecuteAsyncHttpPost(null, list, this);
				Log.i(TAG, JsonUtls.BeanToJson(charmRequest));

			}
		};
		AsynHttpApi.add(task);

	}

	/**
	 * Returns false for every value of numTpye.
	 */
	public static boolean quPingFen(int numTpye) {
		return false;
	}
}
