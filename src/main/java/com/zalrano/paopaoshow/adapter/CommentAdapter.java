/*
 * Binds a list of comment records to rows of the comment_item layout, one record per row, with
 * each row's child views cached in a ViewHold stored as the row's tag so that recycled rows skip
 * the lookups. For each row, getView fills in the commenter's name, avatar, time and
 * smiley-formatted text. It then uses the record's type code to pick a source label and a quoted
 * reply line. The avatar view carries the commenter's User as its tag, and the click handler reads
 * it back to decide between opening that user's page and showing an anonymity notice.
 */
package com.zalrano.paopaoshow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.beans.PhotoGoodCommentItem;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.input.SmileyParser;
import com.zalrano.paopaoshow.utils.ImageManager;
import com.zalrano.paopaoshow.utils.TimeUtils;
import com.zalrano.paopaoshow.utils.UIUtil;

import java.util.List;

public class CommentAdapter extends BaseAdapter
{
    private List<PhotoGoodCommentItem> list;

    private LayoutInflater             inflater;

    /**
     * Used for string resources and as the start point when the avatar click opens another user's
     * page.
     */
    private Context context;
    
    public CommentAdapter(List<PhotoGoodCommentItem> list, Context context)
    {
        super();
        this.list = list;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount()
    {
        return this.list.size();
    }

    @Override
    public Object getItem(int position)
    {
        return this.list.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHold viewHold;
        // The record is fetched before the view branch so that the new-row and recycled-row paths
        // bind the same item.
        final PhotoGoodCommentItem messageListItem = this.list.get(position);
        if (convertView == null)
        {
            viewHold = new ViewHold();
            convertView = this.inflater.inflate(R.layout.comment_item, null);
            viewHold.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            viewHold.nick_name = (TextView) convertView.findViewById(R.id.nick_name);
            viewHold.comment = (TextView) convertView.findViewById(R.id.comment);
            viewHold.reply_comment = (TextView) convertView.findViewById(R.id.reply_comment);
            viewHold.gender = (ImageView) convertView.findViewById(R.id.gender);
            viewHold.commentlaizi=(TextView)convertView.findViewById(R.id.commentlaizi);
            viewHold.commenttime=(TextView)convertView.findViewById(R.id.commenttime); 
            // Storing the holder as the tag lets the else branch get the cached child views back
            // instead of calling findViewById again.
            convertView.setTag(viewHold);
        }
        else
        {
            viewHold = (ViewHold) convertView.getTag();
        }
        viewHold.nick_name.setText(messageListItem.getUser().getNickname());
        viewHold.comment.setText(messageListItem.getContent());
        // Only the codes "1", "3" and "5" set the source label and the reply line; a row with any
        // other code does not touch commentlaizi or reply_comment here.
        String type=messageListItem.getType();
        if(type.equals("1"))
        {
        	viewHold.commentlaizi.setText(context.getResources().getString(R.string.replycomment_laizizhaopian));
            // For type "1" the reply line shows the quoted text, smiley-formatted, when it is
            // non-null and not blank after trimming; otherwise it shows the fixed reply-to-photo
            // string, so the line is visible in both cases.
            if(messageListItem.getReply_comment() != null && !messageListItem.getReply_comment().trim().equals("") && messageListItem.getReply_comment().length() >= 0)
            {
            	 viewHold.reply_comment.setVisibility(View.VISIBLE);
            	 viewHold.reply_comment.setText(SmileyParser.getInstance().addSmileySpans(messageListItem.getReply_comment(), 0.62f));
            }else
            {
            	viewHold.reply_comment.setVisibility(View.VISIBLE);
            	viewHold.reply_comment.setText(context.getResources().getString(R.string.replycomment_replyphoto)); 
            }    
        }else if(type.equals("3"))
        {
        	viewHold.commentlaizi.setText(context.getResources().getString(R.string.replycomment_laizibaoba));
        	// Types "3" and "5" quote as "name: text"; for example, reply name "abc" and comment
        	// "ok" give "abc: ok", and a null part is printed as "null" by string concatenation.
        	String comment=messageListItem.getReply_name()+": "+messageListItem.getReply_comment();
        	viewHold.reply_comment.setVisibility(View.VISIBLE);
        	viewHold.reply_comment.setText(SmileyParser.getInstance().addSmileySpans(comment, 0.62f));
        }else if(type.equals("5"))
        {
        	viewHold.commentlaizi.setText(context.getResources().getString(R.string.replycomment_fromtalk));
        	String comment=messageListItem.getReply_name()+": "+messageListItem.getReply_comment();
        	viewHold.reply_comment.setVisibility(View.VISIBLE);
        	viewHold.reply_comment.setText(SmileyParser.getInstance().addSmileySpans(comment, 0.62f));
        }
        //设置时间
        String time=TimeUtils.getUserInformationStringDate(messageListItem.getCreate_time());
        viewHold.commenttime.setText(time);
        // Replaces the plain content set before the type branch with a copy in which SmileyParser
        // has added smiley spans, using the same 0.62f factor as the reply line.
        viewHold.comment.setText(SmileyParser.getInstance().addSmileySpans(messageListItem.getContent(), 0.62f));
        ImageManager.getInstance().download(messageListItem.getUser().getAvatar(), viewHold.avatar);
        // The click listener below reads the User back from this tag, so a recycled row opens the
        // user it currently shows, not the one it was first built for.
        viewHold.avatar.setTag(messageListItem.getUser());
        // Any gender other than "M" in any letter case, null included, selects the f drawable, and
        // equalsIgnoreCase on the literal does not throw on null; the icon is hidden just below
        // either way.
        if ("M".equalsIgnoreCase(messageListItem.getUser().getGender()))
        {
            viewHold.gender.setImageResource(R.drawable.m);
        }
        else
        {
            viewHold.gender.setImageResource(R.drawable.f);
        }
        viewHold.gender.setVisibility(View.GONE);
        viewHold.avatar.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				User user = (User)v.getTag();
				//判断是否为匿名用户
	    		int niming=user.getNickname().indexOf(context.getString(R.string.anonymity_str));
	    		if(niming>=0)//是匿名
	    		{
	    			MApplication.getInstance().showMsg(context.getString(R.string.anonymous_remind));
	    		}else
	    		{
					UIUtil.startToOtherMainPage(context, user,null,null); 
	    		}
				
			}
        	
        });
        return convertView;
    }

    class ViewHold
    {
        ImageView avatar;

        TextView  nick_name;

        TextView  comment;

        TextView  reply_comment;

        ImageView gender;
        TextView  commentlaizi;
        TextView  commenttime;

    }
}
