/*
 * Shows one photo passed in the launching intent, with its vote and comment counts in a list
 * header and the photo's comments below, loaded page by page. The pull-down view's refresh and
 * load-more callbacks both go through executeObtainPhotoComment, which starts an
 * ObtainPhotoComment task that posts the request with the shared since_id cursor. On success the
 * task replaces or extends the shared comment list that CommentAdapter draws from. Tapping the
 * reply button on another user's comment records that comment's id and author and shows the reply
 * bar. send then posts the text and puts a local copy at the top of the list.
 */
package com.zalrano.paopaoshow.activity;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.zalrano.paopaoshow.BaseActivity;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.beans.LoginResponse;
import com.zalrano.paopaoshow.beans.PhotoCommentlistRequest;
import com.zalrano.paopaoshow.beans.PhotoCommentlistResponse;
import com.zalrano.paopaoshow.beans.PhotoGoodCommentItem;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.json.JsonUtls;
import com.zalrano.paopaoshow.ppsapi.Api;
import com.zalrano.paopaoshow.utils.HttpUtils;
import com.zalrano.paopaoshow.utils.ISS;
import com.zalrano.paopaoshow.utils.ImageManager;
import com.zalrano.paopaoshow.utils.ImageUtil;
import com.zalrano.paopaoshow.utils.Log;
import com.zalrano.paopaoshow.utils.UIUtil;
import com.zalrano.paopaoshow.view.PullDownView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PhotoDetail extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "PhotoDetail";
	/**
	 * Extra key for the serializable Photo; onCreate calls photo.getId() without a null check, so
	 * every caller must supply it.
	 */
	public static String HPOTO_KEY="photo_key";
	PhotoGoodCommentItem.Photo photo;
	ObtainPhotoComment obtainPhotoComment;
	TextView comment_count,support_count;
	ArrayList<PhotoCommentlistResponse.Comment> list;
	CommentAdapter commentAdapter;
	LinearLayout reply_linearLayout;
	EditText replyEditText;
	Button send;
	PullDownView downView;
	PhotoCommentlistRequest commentlistRequest;
	/**
	 * Paging cursor shared by all fetch tasks: reset to "0" on refresh, sent with each request,
	 * and replaced by the server's since_id after each non-empty successful page.
	 */
	private String since_id = "0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.photo_detail);
		
		downView = (PullDownView) findViewById(R.id.pull_view);
		Handler handler = new Handler();
		
		View[] hv=UIUtil.getHeadButtons(this,getString(R.string.photo_detail), false, true, false, false);
		// The first returned view is the left header button, used here as the back button.
		ImageButton leftButton=(ImageButton) hv[0];
		send = (Button)findViewById(R.id.send);
		send.setOnClickListener(this);
		replyEditText = (EditText) this.findViewById(R.id.replyEditText);
		leftButton.setBackgroundResource(R.drawable.back);
		reply_linearLayout = (LinearLayout)findViewById(R.id.reply_linearLayout);
		leftButton.setOnClickListener(this);
		
		photo = (PhotoGoodCommentItem.Photo) this.getIntent().getSerializableExtra(HPOTO_KEY);
		
		ListView listview = (ListView) this.findViewById(R.id.listview);
		// The header is added before setAdapter, because ListView on older Android versions
		// accepts header views only before an adapter is set.
		initHeadView(listview,handler);
		
		list = new ArrayList<PhotoCommentlistResponse.Comment>();
		// The adapter keeps this same list object, which the fetch task and send change in place,
		// so notifyDataSetChanged is enough to redraw.
		commentAdapter = new CommentAdapter(list);
		listview.setAdapter(commentAdapter);
		
		commentlistRequest = new PhotoCommentlistRequest();
		// The photo id is fixed once here; each fetch only changes since_id on this shared request
		// object.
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
		// The first load runs as a refresh, so since_id starts at "0".
		executeObtainPhotoComment(true);
		
	}
	
	/**
	 * Inflates the header with the photo and its counts, then downloads the photo off the main
	 * thread and fills the header in onPostExecute.
	 */
	protected void initHeadView(ListView listView,Handler handler) {
		View rootview = LayoutInflater.from(this).inflate(R.layout.photo_detail_head_item, null);
		final ImageView imageView =(ImageView) rootview.findViewById(R.id.photo);
		comment_count = (TextView) rootview.findViewById(R.id.comment_count);
		support_count = (TextView) rootview.findViewById(R.id.support_count);
		listView.addHeaderView(rootview);
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... parm) {
				Bitmap bitmap;
				// HttpUtils.isSmallImage picks the small thumbnail URL; otherwise the medium one
				// is used.
				if (HttpUtils.isSmallImage(getApplication())) {
					bitmap = HttpUtils.downBitmap(PhotoDetail.this, photo.getThumb_url_s(), true);
				}else {
					bitmap = HttpUtils.downBitmap(PhotoDetail.this, photo.getThumb_url_m(), true);
				}
				return bitmap;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				if (result != null) {
					int widgh = imageView.getWidth();
					imageView.setImageBitmap(ImageUtil.scaleImage(widgh, result, false));
				}
				// The counts are set even when the download returned null, so they show without
				// the image.
				support_count.setText(String.valueOf(photo.getVote_good())+getString(R.string.support));
				comment_count.setText(String.valueOf(photo.getComment_count())+getString(R.string.comment));
			};
		}.execute();
	}
	
	/**
	 * Binds each comment row; the nickname read at construction decides whether a row is another
	 * user's comment or the current user's reply.
	 */
	class CommentAdapter extends BaseAdapter{
		private ArrayList<PhotoCommentlistResponse.Comment> list;
		private LayoutInflater inflater;
		private String userNikeName;
		public CommentAdapter(ArrayList<PhotoCommentlistResponse.Comment> list){
			this.list = list;
			this.inflater = LayoutInflater.from(getApplication());
			// The logged-in user is read once, so rows compare against the nickname as it was when
			// the adapter was built.
			LoginResponse loginResponse = ISS.getUserFromFile();
			userNikeName = loginResponse.getData().getUser().getNickname();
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
		public View getView(int position, View view, ViewGroup arg2) {
			
			PhotoCommentlistResponse.Comment comment = list.get(position);
			ViewHold viewHold = null;
			// Reuses a recycled row and its cached child views; only new rows are inflated.
			if (view == null) {
				view = inflater.inflate(R.layout.detail_comment_item, null);
				viewHold = new ViewHold();
				viewHold.avatar = (ImageView)view.findViewById(R.id.avatar);
				viewHold.nick_name = (TextView)view.findViewById(R.id.nick_name);
				viewHold.comment = (TextView)view.findViewById(R.id.comment);
				viewHold.reply = (ImageButton)view.findViewById(R.id.reply);
				viewHold.create_time = (TextView)view.findViewById(R.id.create_time);
				view.setTag(viewHold);
			}else {
				viewHold = (ViewHold)view.getTag();
			}
			ImageManager.getInstance().download(comment.getUser().getAvatar(),viewHold.avatar);
			// Shows the time as month-day hour:minute, for example 03-07 14:05.
			SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm"); 
			Date date = new Date(comment.getCreate_time());
			String create_time = formatter.format(date);
			viewHold.create_time.setText(create_time);
			// Only comments from other users can be replied to
			if (!comment.getUser().getNickname().equals(userNikeName)) {
				viewHold.reply.setVisibility(View.VISIBLE);
				// The tag holds the row position as a string; showreplyEditText parses it back to
				// index the list.
				viewHold.reply.setTag(String.valueOf(position));
				viewHold.reply.setOnClickListener(PhotoDetail.this);
				viewHold.comment.setText(comment.getUser().getNickname()+":"+comment.getContent());
			}else{
				// INVISIBLE rather than GONE keeps the button's space, so own and others' rows
				// keep the same layout.
				viewHold.reply.setVisibility(View.INVISIBLE);
				viewHold.comment.setText(userNikeName+" "+PhotoDetail.this.getString(R.string.reply)+" "+comment.getReply_to()+":"+comment.getContent());
			}
			
			return  view;
		}
		
		class ViewHold {
			ImageView avatar;
			TextView nick_name;
			TextView comment;
			TextView create_time;
			ImageButton reply;
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reply:
			showreplyEditText(v);
			break;
		case R.id.left_button:
			this.onBackPressed();
			break;
		case R.id.send:
			send();
			break;
		default:
			break;
		}
	}
	String toName;
	/**
	 * Posts the text as a reply to the comment picked in showreplyEditText. reply_to_id and toName
	 * stay null until a reply button is tapped, and they keep the last chosen values after a send.
	 */
	public void send(){
		reply_linearLayout.setVisibility(View.INVISIBLE);
		String comment_text = replyEditText.getText().toString();
		// Whitespace-only text hides the reply bar but sends nothing and leaves the field as it
		// is.
		if (comment_text != null && comment_text.trim().length() > 0) {
			Api.photoCommentAsync(String.valueOf(photo.getId()), reply_to_id, comment_text);
			User user = ISS.getUserFromFile().getData().getUser();
			PhotoCommentlistResponse.Comment comment = new PhotoCommentlistResponse.Comment();
			comment.setContent(comment_text);
			comment.setUser(user);
			comment.setReply_to(toName);
			Date date = new Date(System.currentTimeMillis());
			comment.setCreate_time(date.toGMTString());
			replyEditText.setText("");
			// The local copy goes in at index 0 right away, without waiting for the server call.
			list.add(0,comment);
			commentAdapter.notifyDataSetChanged();
		}
		
	}
	
	private void executeObtainPhotoComment(boolean isRefresh) {
		// A running fetch is cancelled first, so only the newest task updates the list and the
		// cursor.
		if (obtainPhotoComment != null && obtainPhotoComment.getStatus() == AsyncTask.Status.RUNNING) {
			obtainPhotoComment.cancel(true);
			obtainPhotoComment = null;
		}
		
		obtainPhotoComment = new ObtainPhotoComment(isRefresh);
		
		obtainPhotoComment.execute();
	}
	
	
	class ObtainPhotoComment extends AsyncTask<Void, Void, String>{
		boolean isRefresh;
		public ObtainPhotoComment(boolean isRefresh) {
			super();
			this.isRefresh = isRefresh;
		}

		@Override
		protected String doInBackground(Void... params) {
			// This local list holds the POST form fields and hides the activity's comment list of
			// the same name inside this method.
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			if (isRefresh) {
				since_id = "0";
			}
			commentlistRequest.getData().setSince_id(since_id);
			// The whole request goes as one form field named "json".
			list.add(new BasicNameValuePair("json",JsonUtls.BeanToJson(commentlistRequest)));
			return HttpUtils.ExecuteHttpPost(null, list);
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			// The pull-down animation is ended first, whatever the response, so it stops even on a
			// null or failed reply.
			if (isRefresh) {
				downView.onRefreshComplete();
			}else {
				downView.onLoadMoreComplete();
			}
			if (s != null) {
				Log.i(TAG, s);
				PhotoCommentlistResponse commentlistResponse = JsonUtls.JsonToObject(s, PhotoCommentlistResponse.class);
			// Only rsp "1" counts as success; an empty page leaves the list, since_id and the
			// has-more state unchanged.
			if ("1".equals(commentlistResponse.getRsp())) {
				if (commentlistResponse.getData().getList().size() > 0) {
					if (isRefresh) {
						// A refresh drops everything loaded so far, including locally added
						// comments, before adding the first page.
						list.clear();
						commentAdapter.notifyDataSetChanged();
						list.addAll(commentlistResponse.getData().getList());
						commentAdapter.notifyDataSetChanged();
					}else {
						list.addAll(commentlistResponse.getData().getList());
						commentAdapter.notifyDataSetChanged();
					}
					
					since_id = commentlistResponse.getData().getSince_id();
					if (commentlistResponse.getData().isHavenextpage()) {
						downView.setHasMore(true);
					}else {
						downView.setHasMore(false);
					}
				}
			}
		  }
		}
	}
	private String reply_to_id;
	private void showreplyEditText(View v){
		reply_linearLayout.setVisibility(View.VISIBLE);
		// The position comes from the tag set in getView.
		int position = Integer.valueOf((String)v.getTag());
		reply_to_id = list.get(position).getId();
		toName = list.get(position).getUser().getNickname();
		
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// With the reply bar open, back only hides the bar and the activity stays.
		if (keyCode == KeyEvent.KEYCODE_BACK && reply_linearLayout.getVisibility() == View.VISIBLE) {
			reply_linearLayout.setVisibility(View.INVISIBLE);
			return false;
		}
		return super.onKeyUp(keyCode, event);
	}
}
