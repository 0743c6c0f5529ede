/*
 * Binds talk events to rows of the dynamic_item layout, showing the author, title, time, level and
 * charm overlays, counters, and either the event's own picture or a framed forwarded original.
 * Most clicks go to one listener supplied by the caller, and getView tags each clickable view with
 * the TalkEvent or its User so that listener can tell which item was hit. Picture clicks are
 * handled here by imageViewOnClickListener, which opens BaoBaImageShow with a small and a big
 * picture URL. Text in a forwarded original is split by getClickText into spans that open the
 * author's page or the DynamicDetails screen.
 */
package com.zalrano.paopaoshow.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.activity.BaoBaImageShow;
import com.zalrano.paopaoshow.activity.DynamicDetails;
import com.zalrano.paopaoshow.beans.TalkEventlistResponse.TalkEvent;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.utils.ClickTextSpan;
import com.zalrano.paopaoshow.utils.HttpUtils;
import com.zalrano.paopaoshow.utils.ImageManager;
import com.zalrano.paopaoshow.utils.ImageUtil;
import com.zalrano.paopaoshow.utils.Log;
import com.zalrano.paopaoshow.utils.TimeUtils;
import com.zalrano.paopaoshow.utils.UIUtil;

import java.util.List;

public class DynamicAdapter extends BaseAdapter
{

    private List<TalkEvent>      list;

    private LayoutInflater       inflater;

    private Context              context;

    /**
     * One listener shared by every row; it gets clicks on the counters, row root, name, avatar,
     * forwarded area and follow button, and must read the clicked view's tag to find the item.
     */
    private View.OnClickListener onClickListener;

    private static final String TAG="DynamicAdapter";
    
    public DynamicAdapter(Context context, List<TalkEvent> list, View.OnClickListener onClickListener)
    {
        super();
        this.context = context;
        this.list = list;
        this.inflater = LayoutInflater.from(context);
        this.onClickListener = onClickListener;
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
        ViewHold viewhold;
        final TalkEvent talkEvent = this.list.get(position);
        Log.i(TAG, talkEvent.getId());
        if (convertView == null)
        {
            viewhold = new ViewHold();
            convertView = this.inflater.inflate(R.layout.dynamic_item, null);
            viewhold.user_name = (TextView) convertView.findViewById(R.id.user_name);
            viewhold.charm = (ImageView) convertView.findViewById(R.id.charm);
            viewhold.lv = (ImageView) convertView.findViewById(R.id.lv);
            viewhold.original_image_show = (ImageView) convertView.findViewById(R.id.original_image_show);
            viewhold.recommend = (ImageView) convertView.findViewById(R.id.recommend);
            viewhold.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            viewhold.title = (TextView) convertView.findViewById(R.id.title);
            viewhold.original_content = (TextView) convertView.findViewById(R.id.original_content);
            viewhold.time = (TextView) convertView.findViewById(R.id.time);
            viewhold.image_show = (ImageView) convertView.findViewById(R.id.image_show);
            viewhold.original_area = (RelativeLayout) convertView.findViewById(R.id.original_area);
            viewhold.comment_num = (TextView) convertView.findViewById(R.id.comment_num);
            viewhold.like_num = (TextView) convertView.findViewById(R.id.like_num);
            viewhold.forward_num = (TextView) convertView.findViewById(R.id.forward_num);
            viewhold.follow = (TextView) convertView.findViewById(R.id.follow);
            viewhold.dynamic_root = (RelativeLayout) convertView.findViewById(R.id.dynamic_root);
            convertView.setTag(viewhold);
        }
        else
        {
            viewhold = (ViewHold) convertView.getTag();
        }
        viewhold.user_name.setText(talkEvent.getUser().getNickname());
        viewhold.title.setText(talkEvent.getTitle());
        viewhold.time.setText(TimeUtils.getUserInformationStringDate(talkEvent.getCreate_time()));
        ImageManager.getInstance().download(talkEvent.getUser().getAvatar_tiny(), viewhold.avatar, null,
                R.drawable.baoba_defult);
        UIUtil.setImageOverlay(viewhold.lv, talkEvent.getUser().getCredit_lv(), R.drawable.main_lv_bg, 0);
        UIUtil.setImageOverlay(viewhold.charm, talkEvent.getUser().getCharm_lv(), R.drawable.main_charm_bg, 1);

        // The row's TalkEvent goes on the counters and the root, and its User on the name and
        // avatar, so the shared listener receives the right object type for each view.
        viewhold.comment_num.setTag(talkEvent);
        viewhold.like_num.setTag(talkEvent);
        viewhold.forward_num.setTag(talkEvent);
        viewhold.dynamic_root.setTag(talkEvent);
        viewhold.user_name.setTag(talkEvent.getUser());
        viewhold.avatar.setTag(talkEvent.getUser());
        viewhold.comment_num.setOnClickListener(this.onClickListener);
        viewhold.like_num.setOnClickListener(this.onClickListener);
        viewhold.forward_num.setOnClickListener(this.onClickListener);
        viewhold.dynamic_root.setOnClickListener(this.onClickListener);
        viewhold.user_name.setOnClickListener(this.onClickListener);
        viewhold.avatar.setOnClickListener(this.onClickListener);

        // A null or blank title collapses the title view to height 0 so no empty line is left;
        // otherwise it wraps its text. The params are set on every bind because a recycled row may
        // carry the other height.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewhold.title.getLayoutParams();
        if (talkEvent.getTitle() != null && !talkEvent.getTitle().trim().equals(""))
        {
            layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        }
        else
        {
            layoutParams.height = 0;
        }
        viewhold.title.setLayoutParams(layoutParams);
        // Each counter shows its number when it is positive and its label string when it is zero
        // or less; for example, 12 likes show "12" and 0 likes show the like string.
        this.setLikeTextVeiwStatus(viewhold.like_num, talkEvent.getLike_count(), this.context.getString(R.string.like),
                talkEvent.isHas_vote());
        this.setTextVeiwStatus(viewhold.comment_num, talkEvent.getComment_count(), this.context
                .getString(R.string.reply));
        this.setTextVeiwStatus(viewhold.forward_num, talkEvent.getForward_count(), this.context
                .getString(R.string.forward));
        // LinkMovementMethod passes touches on to clickable spans in the text; the forwarded text
        // built by getClickText relies on this.
        viewhold.original_content.setMovementMethod(LinkMovementMethod.getInstance());
        // A forwarded event hides its own picture and shows the original inside original_area,
        // with the original's picture in original_image_show; an event that is not forwarded does
        // the reverse.
        if (talkEvent.getOriginalTalk() != null)
        {
            Log.i("DynamicAdapter", "origina not null");
            // ContentClickListener reads both tags back: the default tag holds the original
            // TalkEvent, and tag_1 holds the forwarding event's id as an Integer. Integer.valueOf
            // throws NumberFormatException if the id string is not a plain integer.
            viewhold.original_content.setTag(talkEvent.getOriginalTalk());
            viewhold.original_content.setTag(R.id.tag_1, Integer.valueOf(talkEvent.getId()));
            viewhold.original_content.setText(this.getClickText(talkEvent.getOriginalTalk().getUser().getNickname(),
                    talkEvent.getOriginalTalk().getTitle(), talkEvent.getOriginalTalk().getUser(),
                    viewhold.original_content));
            viewhold.image_show.setVisibility(View.GONE);
            viewhold.original_area.setVisibility(View.VISIBLE);
            viewhold.original_area.setTag(talkEvent);
            viewhold.original_area.setOnClickListener(this.onClickListener);
            this.setImageEvent(viewhold.original_image_show, talkEvent.getOriginalTalk());
        }
        else
        {
            viewhold.original_area.setVisibility(View.GONE);
            viewhold.image_show.setVisibility(View.VISIBLE);
            this.setImageEvent(viewhold.image_show, talkEvent);
        }

        // The follow button and the recommend badge appear only for recommended events.
        if (talkEvent.isIs_recommand())
        {
            viewhold.follow.setVisibility(View.VISIBLE);
            viewhold.recommend.setVisibility(View.VISIBLE);
        }
        else
        {
            viewhold.follow.setVisibility(View.GONE);
            viewhold.recommend.setVisibility(View.GONE);
        }
        viewhold.follow.setOnClickListener(this.onClickListener);
        viewhold.follow.setTag(talkEvent);
        viewhold.like_num.setOnClickListener(this.onClickListener);
        viewhold.like_num.setTag(talkEvent);

        return convertView;
    }

    /**
     * Sets the like text by the same rule as setTextVeiwStatus, then picks the filled or the empty
     * praise icon on the left from hasVote, so a recycled row always gets the icon that matches
     * its current event.
     */
    private void setLikeTextVeiwStatus(TextView like_num, int num, String emptyText, boolean hasVote)
    {
        if (num > 0)
        {
            like_num.setText(num + "");
        }
        else
        {
            like_num.setText(emptyText);
        }
        if (hasVote)
        {
            UIUtil.setTextDrawbale(like_num, R.drawable.mood_praise, UIUtil.TextDrawbaleOrientation.LEFT);
        }
        else
        {
            UIUtil.setTextDrawbale(like_num, R.drawable.mood_unpraise, UIUtil.TextDrawbaleOrientation.LEFT);
        }
    }

    /**
     * Used for both the reply and the forward counters, even though the parameter is called
     * like_num.
     */
    private void setTextVeiwStatus(TextView like_num, int num, String emptyText)
    {
        if (num > 0)
        {
            like_num.setText(num + "");
        }
        else
        {
            like_num.setText(emptyText);
        }
    }

    /**
     * Sizes the view from the event's width and height through ImageUtil.initLayoutParams, tags it
     * with the event for imageViewOnClickListener, and downloads a picture only when the width is
     * positive.
     */
    private void setImageEvent(ImageView imageView, TalkEvent talkEvent)
    {

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        ImageUtil.initLayoutParams(layoutParams, talkEvent.getWidth(), talkEvent.getHeight(), this.context, imageView,
                1001);
        imageView.setTag(talkEvent);
        imageView.setOnClickListener(this.imageViewOnClickListener);
        imageView.setLayoutParams(layoutParams);
        if (talkEvent.getWidth() > 0)
        {
            String url = ImageUtil.getImageUrl(this.context, talkEvent.getThumb_url(), talkEvent.getWidth(), talkEvent
                    .getHeight());
            // When ImageUtil gives no URL, the fallback depends on the connection: the _s
            // thumbnail on Wi-Fi and the _t thumbnail otherwise.
            if (url == null)
            {
                if (HttpUtils.isWiFiActive(this.context))
                {
                    url = talkEvent.getThumb_url_s();
                }
                else
                {
                    url = talkEvent.getThumb_url_t();
                }
            }
            // The chosen URL is kept in tag_1 so the picture viewer receives the same small
            // picture that the list row shows.
            imageView.setTag(R.id.tag_1, url);
            ImageManager.getInstance().download(url, imageView, null, R.drawable.baoba_defult);
        }
    }

    /**
     * Child views of one dynamic_item row, found once and reused through the row's tag.
     */
    class ViewHold
    {
        ImageView          image_show;

        TextView           mood_interaction_num, time, user_name, title;

        TextView           reprint_content, forward_num;

        TextView           comment_num, like_num, original_content;

        ImageView          avatar, lv, charm, original_image_show, recommend;

        RelativeLayout     original_area, dynamic_root;

        TextView           follow;

    }

    /**
     * Builds "userName:content" with two clickable spans: the name and colon open the author's
     * page, and the rest runs ContentClickListener. Each part also gets its own colour. For
     * example, name "abc" and content "hi" give "abc:hi" with end 4, so [0,4) gets the user span
     * and colour 0xff3f63a1, and [4,6) gets the content span and colour 0xff000000.
     */
    private SpannableString getClickText(String userName, String content, User user, View view)
    {
        int start = 0;
        int end = 0;
        String textClick = userName + ":";
        end = textClick.length();
        textClick += content;
        SpannableString spanableInfo = new SpannableString(textClick);
        spanableInfo.setSpan(new ClickTextSpan(new UserClickListener(user)), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanableInfo.setSpan(new ClickTextSpan(new ContentClickListener(view)), end, spanableInfo.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanableInfo.setSpan(new ForegroundColorSpan(0xff3f63a1), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanableInfo.setSpan(new ForegroundColorSpan(0xff000000), end, spanableInfo.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanableInfo;
    }

    /**
     * Opens the page of the User that was captured when the span was built, using
     * UIUtil.startToOtherMainPage.
     */
    class UserClickListener implements View.OnClickListener
    {

        User user;

        public UserClickListener(User user)
        {
            this.user = user;
        }

        @Override
        public void onClick(View v)
        {
            UIUtil.startToOtherMainPage(DynamicAdapter.this.context, this.user,null,null);

        }

    }

    /**
     * onClick reads the original event and the forwarding id from the tags on the clicked view v,
     * as set on original_content in getView, and starts DynamicDetails with them through
     * UIUtil.startActivityForAnim.
     */
    class ContentClickListener implements View.OnClickListener
    {

        View view;

        public ContentClickListener(View view)
        {
            this.view = view;
        }

        @Override
        public void onClick(View v)
        {
            Intent intent = new Intent(DynamicAdapter.this.context, DynamicDetails.class);
            intent.putExtra("talk_id", ((TalkEvent) v.getTag()).getId());
            intent.putExtra("talk_id_forward", (Integer) v.getTag(R.id.tag_1));
            UIUtil.startActivityForAnim(DynamicAdapter.this.context, intent);
        }

    }

    /**
     * Created once for each adapter and shared by every picture view; it reads the event from the
     * clicked view's tag.
     */
    View.OnClickListener imageViewOnClickListener = new View.OnClickListener()
                                             {

                                                 @Override
                                                 public void onClick(View v)
                                                 {
                                                     TalkEvent talkEvent = (TalkEvent) v.getTag();
                                                     String url = null;
                                                     // The big URL is the _s variant when
                                                     // HttpUtils.isSmallImage returns true and the _b
                                                     // variant otherwise. The small URL comes from tag_1
                                                     // as set in setImageEvent, and the event's width and
                                                     // height are passed along with both URLs.
                                                     if (HttpUtils.isSmallImage(DynamicAdapter.this.context))
                                                     {
                                                         url = talkEvent.getThumb_url_s();

                                                     }
                                                     else
                                                     {
                                                         url = talkEvent.getThumb_url_b();
                                                     }
                                                     Intent intent = new Intent(DynamicAdapter.this.context,
                                                             BaoBaImageShow.class);
                                                     String small_url = (String) v.getTag(R.id.tag_1);
                                                     intent.putExtra("small_url", small_url);
                                                     intent.putExtra("big_url", url);
                                                     intent.putExtra("width", talkEvent.getWidth());
                                                     intent.putExtra("height", talkEvent.getHeight());
                                                     DynamicAdapter.this.context.startActivity(intent);
                                                 }
                                             };
}
