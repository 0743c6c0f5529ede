/*
 * Shows one photo with its support and comment counts in a list header, and below it a paged list
 * of comments that can be pulled to refresh or to load more. The photo comes in as a serialized
 * Intent extra. Its id goes into the request object, and ObtainPhotoComment posts that request off
 * the main thread and fills the list that CommentAdapter shares. since_id, shared between
 * onCreate, the task and the refresh listener, holds the paging position. Replies, whether typed
 * in the bottom bar or returned from CommentPost, and deletions change the local list at once as
 * well as calling the Api.
 */
package com.zalrano.paopaoshow.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.zalrano.paopaoshow.BaseActivity;
import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.beans.PhotoCommentlistRequest;
import com.zalrano.paopaoshow.beans.PhotoCommentlistResponse;
import com.zalrano.paopaoshow.beans.PhotoGoodCommentItem;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.input.SmileyParser;
import com.zalrano.paopaoshow.json.JsonUtls;
import com.zalrano.paopaoshow.ppsapi.Api;
import com.zalrano.paopaoshow.utils.HttpUtils;
import com.zalrano.paopaoshow.utils.ImageManager;
import com.zalrano.paopaoshow.utils.Log;
import com.zalrano.paopaoshow.utils.UIUtil;
import com.zalrano.paopaoshow.view.PullDownView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PhotoDetails extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String TAG = "PhotoDetail";
	/**
	 * Intent extra key under which callers must put the serialized PhotoGoodCommentItem.Photo;
	 * onCreate uses it with no null check.
	 */
	public static String HPOTO_KEY = "photo_key";
	private PullDownView downView;
	ListView listview;
	private TextView support_count;
	private TextView comment_count;
	private PhotoGoodCommentItem.Photo photo;
	private Button send;
	private EditText replyEditText;
	/**
	 * Paging cursor: "0" asks for the first page, and after each good response it holds the
	 * server's since_id so the next load-more continues from there.
	 */
	private String since_id = "0";
	/**
	 * reply_to_id and toName are set together by showreplyEditText from the tapped comment and
	 * read by send for the posted reply and its local copy.
	 */
	private String reply_to_id;
	private PhotoCommentlistRequest commentlistRequest;
	private ArrayList<PhotoCommentlistResponse.Comment> list;
	private CommentAdapter commentAdapter;
	private LinearLayout reply_linearLayout;
	private String userNikeName;
	/**
	 * The current comment fetch, kept so a new fetch can cancel one that is still running.
	 */
	ObtainPhotoComment obtainPhotoComment;
	/**
	 * Scaled header image, kept so onDestroy can recycle it.
	 */
	private Bitmap bitmap;
	String toName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_detail);
		downView = (PullDownView) this.findViewById(R.id.pull_view);
		Handler handler = new Handler();
		View[] views = UIUtil.getHeadButtons(this, getString(R.string.photo_detail), false, true, false, false);
		ImageView left_button = (ImageView) views[0];
		send = (Button) findViewById(R.id.send);
		send.setOnClickListener(this);
		replyEditText = (EditText) findViewById(R.id.replyEditText);
		left_button.setImageResource(R.drawable.back);
		reply_linearLayout = (LinearLayout) findViewById(R.id.reply_linearLayout);
		userNikeName = MApplication.getInstance().getMyUser().getNickname();
		left_button.setOnClickListener(this);
		photo = (PhotoGoodCommentItem.Photo) getIntent().getSerializableExtra(HPOTO_KEY);
		listview = (ListView) this.findViewById(R.id.listview);
		initHeadView(listview, handler);
		list = new ArrayList<PhotoCommentlistResponse.Comment>();
		commentAdapter = new CommentAdapter(list);
		listview.setAdapter(commentAdapter);
		listview.setOnItemClickListener(this);

		commentlistRequest = new PhotoCommentlistRequest();
		commentlistRequest.getData().setPhoto_id(String.valueOf(photo.getId()));

		downView.setRefreshListioner(new PullDownView.OnRefreshListioner() {
			@Override
			public void onRefresh() {
				executeObtainPhotoComment(true);
			}

			@Override
			public void onLoadMore() {
				executeObtainPhotoComment(false);
			}
		});
		// Loads the first page right away, using the refresh path so since_id starts at "0".
		executeObtainPhotoComment(true);
	}

	/**
	 * Inflates the header with the photo and count views, adds it as the list's header (so list
	 * positions are shifted by one), then downloads the image in the background and scales it to
	 * the ImageView's width.
	 */
	protected void initHeadView(ListView listView, Handler handler) {
		View view = LayoutInflater.from(this).inflate(R.layout.photo_detail_head_item, null);
		final ImageView imageView = (ImageView) view.findViewById(R.id.photo);
		comment_count = (TextView) view.findViewById(R.id.comment_count);
		support_count = (TextView) view.findViewById(R.id.support_count);
		listView.addHeaderView(view);
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				Bitmap temp;
				// HttpUtils.isSmallImage picks the small thumbnail URL, otherwise the medium one
				// is used.
				if (HttpUtils.isSmallImage(PhotoDetails.this.getApplication()))
					temp = HttpUtils.downBitmap(PhotoDetails.this, photo.getThumb_url_s(), true);
				else
					temp = HttpUtils.downBitmap(PhotoDetails.this, photo.getThumb_url_m(), true);
				return temp;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				if (result != null) {
					float width = imageView.getWidth();
					float bitmapWidgh = result.getWidth();
					float bimapHeight = result.getHeight();
					Matrix matrix = new Matrix();
					// Uniform scale that fits the bitmap to the view's width, e.g. a 360-px-wide
					// bitmap in a 720-px view gives x = 2.0 and a 720-px-wide copy whose height
					// doubles as well.
					float x = width / bitmapWidgh;
					matrix.postScale(x, x);
					imageView.setScaleType(ImageView.ScaleType.MATRIX);
					bitmap = Bitmap.createBitmap(result, 0, 0, (int) bitmapWidgh, (int) bimapHeight, matrix, false);
					imageView.setImageBitmap(bitmap);
					if (!result.equals(bitmap)) {
						result.isRecycled();
						Log.i(TAG, "result.isRecycled()");
					}
				}
				// The counts come from the passed-in Photo and are set even when the download
				// returned null.
				support_count.setText(photo.getVote_good() + PhotoDetails.this.getString(R.string.supports));
				comment_count.setText(photo.getComment_count() + PhotoDetails.this.getString(R.string.comment_photo_2));
			}
		}.execute();
	}

	@Override
	protected void onDestroy() {
		if (bitmap != null) {
			Log.i(TAG, "bitmap    recycle");
			bitmap.recycle();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			PhotoDetails.this.onBackPressed();
			break;
		case R.id.send:
			send();
			break;
		case R.id.reply:
			showreplyEditText(v);
			break;
		case R.id.avatar:
			User user = (User) v.getTag();
			UIUtil.startToOtherMainPage(this, user, null, "");
			break;
		default:
			break;
		}
	}

	/**
	 * The reply bar is hidden and the keyboard toggled before the text is checked, so an empty
	 * send still closes the bar. A non-empty reply is posted with the photo id and reply_to_id,
	 * and a local copy is put at the top of the list so it shows without reloading.
	 */
	public void send() {
		reply_linearLayout.setVisibility(View.GONE);
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		String comment_text = replyEditText.getText().toString();
		if (comment_text == null || comment_text.trim().length() <= 0) {
			return;
		}
		Api.photoCommentAsync(String.valueOf(photo.getId()), reply_to_id, comment_text);
		User user = MApplication.getInstance().getLoginResponse().getData().getUser();
		PhotoCommentlistResponse.Comment comment = new PhotoCommentlistResponse.Comment();
		comment.setContent(comment_text);
		comment.setUser(user);
		comment.setReply_to(toName);
		Date date = new Date(System.currentTimeMillis());
		// The time is stored as a GMT string because getView turns create_time back into a Date
		// with the Date(String) constructor.
		comment.setCreate_time(date.toGMTString());
		list.add(0, comment);
		commentAdapter.notifyDataSetChanged();
		replyEditText.setText("");
		MApplication.getInstance().showMsg(getString(R.string.reply_ok_remind));
	}

	/**
	 * Fetches one page of comments. isRefresh decides whether the page replaces the list or is
	 * appended to it.
	 */
	class ObtainPhotoComment extends AsyncTask<Void, Void, String> {
		boolean isRefresh;

		public ObtainPhotoComment(boolean isRefresh) {
			super();
			this.isRefresh = isRefresh;
		}

		@Override
		protected String doInBackground(Void... params) {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			if (isRefresh) {
				// A refresh restarts paging from the first page; this runs on the background
				// thread before the request is serialized.
				since_id = "0";
			}
			commentlistRequest.getData().setSince_id(since_id);
			list.add(new BasicNameValuePair("json", JsonUtls.BeanToJson(commentlistRequest)));
			return HttpUtils.ExecuteHttpPost(null, list);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The pull indicator is completed whatever the outcome, including a null response.
			if (isRefresh) {
				downView.onRefreshComplete();
			} else {
				downView.onLoadMoreComplete();
			}
			if (result != null) {
				Log.i(TAG, result);
				PhotoCommentlistResponse commentlistResponse = JsonUtls.JsonToObject(result, PhotoCommentlistResponse.class);
				// Only rsp "1" with a non-null list counts as success. Any other parsed response
				// turns off load-more, while a null result leaves hasMore as it was.
				if ("1".equals(commentlistResponse.getRsp()) && commentlistResponse.getData().getList() != null) {
					if (isRefresh) {
						PhotoDetails.this.list.clear();
						commentAdapter.notifyDataSetChanged();
						PhotoDetails.this.list.addAll(commentlistResponse.getData().getList());
						commentAdapter.notifyDataSetChanged();
					} else {
						PhotoDetails.this.list.addAll(commentlistResponse.getData().getList());
						commentAdapter.notifyDataSetChanged();
					}
					// Keeps the server's cursor and next-page flag for the next onLoadMore.
					since_id = commentlistResponse.getData().getSince_id();
					downView.setHasMore(commentlistResponse.getData().isHavenextpage());
				} else {
					downView.setHasMore(false);
				}
			}
		}
	}

	/**
	 * Holds the same ArrayList as the activity's list field, so add, remove and clear there
	 * followed by notifyDataSetChanged show up directly.
	 */
	class CommentAdapter extends BaseAdapter {
		private ArrayList<PhotoCommentlistResponse.Comment> list;
		private LayoutInflater inflater;

		public CommentAdapter(ArrayList<PhotoCommentlistResponse.Comment> list) {
			super();
			this.list = list;
			inflater = LayoutInflater.from(PhotoDetails.this.getApplication());
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PhotoCommentlistResponse.Comment comment = list.get(position);
			ViewHold viewHold;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.detail_comment_item, null);
				viewHold = new ViewHold();
				viewHold.avatar = (ImageView) convertView.findViewById(R.id.avatar);
				viewHold.nick_name = (TextView) convertView.findViewById(R.id.nick_name);
				viewHold.comment = (TextView) convertView.findViewById(R.id.comment);
				viewHold.create_time = (TextView) convertView.findViewById(R.id.create_time);
				convertView.setTag(viewHold);
			} else {
				viewHold = (ViewHold) convertView.getTag();
			}

			// The avatar carries the comment's User as its tag, and onClick's avatar case uses
			// that tag to open the user's page.
			ImageManager.getInstance().download(comment.getUser().getAvatar(), viewHold.avatar, null, R.drawable.placehold_avatar);
			viewHold.avatar.setTag(comment.getUser());
			viewHold.avatar.setOnClickListener(PhotoDetails.this);
			SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
			// create_time is parsed from its string form and shown as month-day hour:minute.
			Date date = new Date(comment.getCreate_time());
			String create_time = dateFormat.format(date);
			viewHold.create_time.setText(create_time);
			String content = "";
			// Comments whose author nickname matches the logged-in user are shown as "me reply
			// target: text", all others as "author: text", before emoji spans are applied.
			if (comment.getUser().getNickname().equals(userNikeName)) {
				content = userNikeName + " " + PhotoDetails.this.getString(R.string.reply) + " " + comment.getReply_to() + ":" + comment.getContent();
			} else {
				content = comment.getUser().getNickname() + ":" + comment.getContent();
			}
			viewHold.comment.setText(SmileyParser.getInstance().addSmileySpans(content, 0.62f));
			return convertView;
		}

		class ViewHold {
			ImageView avatar;
			TextView nick_name;
			TextView comment;
			TextView create_time;
		}
	}

	/**
	 * Cancels a fetch that is still running before starting the new one, so a refresh and a
	 * load-more do not both change list and since_id.
	 */
	private void executeObtainPhotoComment(boolean isRefresh) {
		if (obtainPhotoComment != null && obtainPhotoComment.getStatus() == AsyncTask.Status.RUNNING) {
			obtainPhotoComment.cancel(true);
			obtainPhotoComment = null;
		}
		obtainPhotoComment = new ObtainPhotoComment(isRefresh);
		obtainPhotoComment.execute();
	}

	/**
	 * Expects the clicked view's tag to be a decimal String giving an index into list, e.g. "2"
	 * selects the third comment as the reply target.
	 */
	private void showreplyEditText(View v) {
		reply_linearLayout.setVisibility(View.VISIBLE);
		replyEditText.setFocusableInTouchMode(true);
		replyEditText.requestFocus();
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		Integer postion = Integer.valueOf((String) v.getTag());
		reply_to_id = list.get(postion).getId();
		toName = list.get(postion).getUser().getNickname();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// While the reply bar is open, Back only hides the bar and the activity stays.
		if (keyCode == KeyEvent.KEYCODE_BACK && reply_linearLayout.getVisibility() == View.VISIBLE) {
			reply_linearLayout.setVisibility(View.GONE);
			return false;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 100 matches the CommentPost launch in onItemClick; the returned reply is
		// put at the top of the list as a local comment by the current user.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			if (data != null) {
				String reply_to = data.getStringExtra("reply_to");
				String reply_content = data.getStringExtra("reply_content");
				PhotoCommentlistResponse.Comment comment = new PhotoCommentlistResponse.Comment();
				comment.setContent(reply_content);
				comment.setUser(MApplication.getInstance().getMyUser());
				comment.setReply_to(reply_to);
				Date date = new Date(System.currentTimeMillis());
				comment.setCreate_time(date.toGMTString());
				list.add(0, comment);
				commentAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		// parent's adapter includes the header view, whose item is null, so tapping the header
		// does nothing. Own comments offer only delete; others offer reply and delete.
		final PhotoCommentlistResponse.Comment comment = (PhotoCommentlistResponse.Comment) parent.getAdapter().getItem(position);
		if (comment != null) {
			if (comment.getUser().getNickname().equals(userNikeName)) {
				UIUtil.getItemDialog(this, null, new String[] { getString(R.string.del) }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							// The list position includes the header row, so the header count is
							// subtracted to get the index into list, e.g. position 3 becomes index
							// 2.
							delitem(position - listview.getHeaderViewsCount(), comment.getId());
							break;
						default:
							break;
						}
					}
				}).show();
			} else {
				UIUtil.getItemDialog(this, null, new String[] { getString(R.string.reply), getString(R.string.del) }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Intent intent = new Intent(PhotoDetails.this, CommentPost.class);
							intent.putExtra("photo_id", "" + photo.getId());
							intent.putExtra("comment", comment);
							UIUtil.startActivityForResult(PhotoDetails.this, intent, 100);
							break;
						case 1:
							delitem(position - listview.getHeaderViewsCount(), comment.getId());
							break;
						default:
							break;
						}
					}
				}).show();
			}
		}
	}

	/**
	 * The row is removed from the screen before the delete request is sent, and the removal is not
	 * undone by anything here.
	 */
	private void delitem(int index, String id) {
		list.remove(index);
		commentAdapter.notifyDataSetChanged();
		Api.photoCommentDelete(id);
	}
}
