/*
 * Binds talk events to rows of the forward_mood_item layout, showing the avatar, nickname, time,
 * title, a gender flag and a one-line summary of the like, reply and forward counts. Each row's
 * child views are cached in a ViewHold stored as the row's tag. The class is also a click listener
 * that opens a user's page when a view with the avatar or nike_name id carries a User as its tag.
 */
package com.zalrano.paopaoshow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.beans.TalkEventlistResponse.TalkEvent;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.utils.ImageManager;
import com.zalrano.paopaoshow.utils.TimeUtils;
import com.zalrano.paopaoshow.utils.UIUtil;

import java.util.List;

public class ForwardMoodAdapter extends BaseAdapter implements View.OnClickListener
{
    private List<TalkEvent> list;

    private LayoutInflater  inflater;

    private Context        context;

    public ForwardMoodAdapter(Context context, List<TalkEvent> list)
    {
        super();
        this.inflater = LayoutInflater.from(context);
        this.list = list;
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
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Same object as list.get(position); getItem returns Object, so the result is cast back.
        TalkEvent talkEvent = (TalkEvent) this.getItem(position);
        ViewHold viewHold;
        if (convertView == null)
        {
            viewHold = new ViewHold();
            convertView = this.inflater.inflate(R.layout.forward_mood_item, null);
            viewHold.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            viewHold.user_name = (TextView) convertView.findViewById(R.id.user_name);
            viewHold.time = (TextView) convertView.findViewById(R.id.time);
            viewHold.title = (TextView) convertView.findViewById(R.id.title);
            viewHold.mood_info = (TextView) convertView.findViewById(R.id.mood_info);
            viewHold.gender = (ImageView) convertView.findViewById(R.id.gender);
            convertView.setTag(viewHold);
        }
        else
        {
            viewHold = (ViewHold) convertView.getTag();
        }
        // Here the avatar tag holds the avatar URL string, not a User.
        viewHold.avatar.setTag(talkEvent.getUser().getAvatar());
        ImageManager.getInstance().download(talkEvent.getUser().getAvatar(), viewHold.avatar);
        viewHold.user_name.setText(talkEvent.getUser().getNickname());
        viewHold.time.setText(TimeUtils.getUserInformationStringDate(talkEvent.getCreate_time()));
        viewHold.title.setText(talkEvent.getTitle());
        // The summary line is hidden only when all three counts are below 1; otherwise each
        // positive count is joined to its label. For example, 2 likes, 0 replies and 1 forward
        // give "2" + like label + "  " + "1" + forward label, with the reply part left out.
        if (talkEvent.getLike_count() < 1 && talkEvent.getComment_count() < 1 && talkEvent.getForward_count() < 1)
        {
            viewHold.mood_info.setVisibility(View.GONE);
        }
        else
        {
            viewHold.mood_info.setVisibility(View.VISIBLE);
            String moodText = "";
            if (talkEvent.getLike_count() > 0)
            {
                moodText = talkEvent.getLike_count() + this.context.getString(R.string.like) + "  ";
            }
            if (talkEvent.getComment_count() > 0)
            {
                moodText += talkEvent.getComment_count() + this.context.getString(R.string.reply) + "  ";
            }
            if (talkEvent.getForward_count() > 0)
            {
                moodText += talkEvent.getForward_count() + this.context.getString(R.string.forward);
            }
            viewHold.mood_info.setText(moodText);
        }
        // Any gender other than "M" in any letter case, null included, gets f_flag;
        // equalsIgnoreCase on the literal does not throw on null.
        if ("M".equalsIgnoreCase(talkEvent.getUser().getGender()))
        {
            viewHold.gender.setImageResource(R.drawable.m_flag);
        }
        else
        {
            viewHold.gender.setImageResource(R.drawable.f_flag);
        }
        return convertView;
    }

    class ViewHold
    {
        ImageView avatar, gender;

        TextView  user_name, time, title, mood_info;
    }

    /**
     * Clicks on ids other than avatar and nike_name are ignored; for those two ids the view's tag
     * is read as a User and that user's page is opened.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.avatar:
        case R.id.nike_name:
            User user = (User)v.getTag();
            UIUtil.startToOtherMainPage(this.context, user,null,null);
            break;
        }
    }

}
