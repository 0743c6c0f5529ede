/*
 * Shows one received photo for a limited number of seconds, then hides it and shows the sender's
 * profile instead. onCreate reads the photo and pager position from the arguments, and reads the
 * remaining seconds from the application's time list at that position. onCreateView starts
 * DownLoadImage when seconds remain. A successful download shows the bitmap and starts TimeTask.
 * That thread waits until the pager reaches this page, records the view in shared lists, then
 * posts one-second ticks to the main thread, which write the remaining time back to the list. At
 * zero, imageGone swaps in the profile and recycles the bitmap.
 */
package com.zalrano.paopaoshow.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrano.paopaoshow.DataSpace;
import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.activity.ReceivedPhotoActivity;
import com.zalrano.paopaoshow.beans.PhotoGoodCommentItem;
import com.zalrano.paopaoshow.beans.TimeAndState;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.cy.PB_CY_TOOLS;
import com.zalrano.paopaoshow.db.RecivedPhotoApi;
import com.zalrano.paopaoshow.uiinterface.TimePhotoActionListener;
import com.zalrano.paopaoshow.utils.HttpUtils;
import com.zalrano.paopaoshow.utils.ImageManager;
import com.zalrano.paopaoshow.utils.Log;
import com.zalrano.paopaoshow.utils.TimeUtils;
import com.zalrano.paopaoshow.utils.UIUtil;
import com.zalrano.paopaoshow.utils.UpPhotoShowTime;

import java.util.ArrayList;

public class ReceivedPhotoShowFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "ReceivedPhotoShowFragment";

    /**
     * Created in onCreateView and cancelled in onDestroy, so a finished fragment does not keep
     * showing a late download.
     */
    private DownLoadImage downLoadImage;

    private Activity activity;

    private PhotoGoodCommentItem.Photo data;

    private User user;

    private TextView pointing;
    private TextView count_down;
    private LinearLayout user_area;
    private ImageView avatar;
    private TextView signature;
    private TextView userName;
    private ImageView charm;
    private ImageView lv;
    private TextView gender;
    private ImageView photo_show;
    private ProgressBar progressBar;

    private TextView share_weixin;

    /**
     * Replaced each time executeTimeTask runs; onDestroy interrupts the current one.
     */
    private TimeTask timeTask;

    /**
     * Recycled and nulled in both imageGone and onDestroy; nulling it keeps the second path from
     * recycling it again.
     */
    private Bitmap bitmap;

    private int position;

    /**
     * Seconds left to show the photo. TimeTask's ticks lower it on the main thread while
     * TimeTask's own loop reads it from its thread.
     */
    private int time;

    /**
     * Created with the fragment, on the main thread, so TimeTask uses it to run view changes
     * there.
     */
    private Handler handler = new Handler();

    private GestureDetector gestureDetector;

    /**
     * Gives the current pager position and receives show, gone and double-tap events. TimeTask and
     * the double-tap handler read it without a null check, so it must be set before a download
     * finishes.
     */
    private TimePhotoActionListener timePagerPositionListener;

    private String url;

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // The arguments must carry a serializable "data" photo and an int "position"; user is
        // taken from the photo.
        data = (PhotoGoodCommentItem.Photo) getArguments().getSerializable("data");
        position = getArguments().getInt("position");
        user = data.getUser();
        // When the list is too short, time stays 0. For example, with size 3 and position 3 the
        // photo counts as expired, and onCreateView goes straight to the profile.
        if (MApplication.getInstance().getTimeList().size() > position) {
            time = MApplication.getInstance().getTimeList().get(position).getExpire();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_show_view_receivedphoto, null);
        gestureDetector = new GestureDetector(activity, new OnlyGestureListener());
        pointing = (TextView) view.findViewById(R.id.pointing);
        pointing.setText(activity.getString(R.string.img_downing));
        count_down = (TextView) view.findViewById(R.id.count_down);
        user_area = (LinearLayout) view.findViewById(R.id.user_area);
        share_weixin = (TextView) view.findViewById(R.id.share_weixin);
        avatar = (ImageView) view.findViewById(R.id.avatar);
        signature = (TextView) view.findViewById(R.id.signature);
        userName = (TextView) view.findViewById(R.id.user_name);
        charm = (ImageView) view.findViewById(R.id.charm);
        lv = (ImageView) view.findViewById(R.id.lv);
        gender = (TextView) view.findViewById(R.id.gender_flag);
        photo_show = (ImageView) view.findViewById(R.id.photo_show);
        photo_show.setOnClickListener(this);
        photo_show.setOnTouchListener(onTouchListener);
        View baseView = view.findViewById(R.id.base);
        baseView.setOnTouchListener(onTouchListener);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        user_area.setOnClickListener(this);
        share_weixin.setOnClickListener(this);
        downLoadImage = new DownLoadImage();
        // HttpUtils.isSmallImage decides whether the small or the big thumbnail URL is loaded.
        if (HttpUtils.isSmallImage(activity)) {
            url = data.getThumb_url_s();
        }
        else {
            url = data.getThumb_url_b();
        }
        // 判断时间是否是0
        if (time > 0) {
            photo_show.setVisibility(View.VISIBLE);
            user_area.setVisibility(View.INVISIBLE);
            share_weixin.setVisibility(View.INVISIBLE);
            // A gender-specific placeholder fills the photo area until the download ends.
            if ("m".equalsIgnoreCase(user.getGender())) {
                photo_show.setImageResource(R.drawable.un_m);
            }
            else {
                photo_show.setImageResource(R.drawable.un_f);
            }
            downLoadImage.execute(url);
            // The listener is told only when this fragment is the page now shown.
            if (timePagerPositionListener != null && position == timePagerPositionListener.getPagerPosition()) {
                timePagerPositionListener.photoImageViewShow();
            }
        }
        else {
            // The photo has no time left, so nothing is downloaded and the profile is shown at
            // once.
            progressBar.setVisibility(View.GONE);
            imageGone();
        }
        return view;
    }

    public boolean isTimePhotoShow(int position) {
        // Reads the shared time list at the given position, not this fragment's time field. Unlike
        // onCreate, it does no size check.
        int time = MApplication.getInstance().getTimeList().get(position).getExpire();
        return time > 0;
    }

    @Override
    public void onDestroy() {
        if (downLoadImage != null) {
            downLoadImage.cancel(true);
        }
        // The interrupt ends a countdown thread still waiting for its page. A running countdown
        // goes on, so the photo's time still runs out and the last show is still counted.
        if (timeTask != null) {
            timeTask.interrupt();
        }
        // Frees the pixel memory of a photo that was still on screen when the fragment was
        // destroyed.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
            Log.i(TAG, "bitmap recycle  onDestroy");
        }
        Log.i(TAG, getClass().getName() + "  onDestroy");
        super.onDestroy();
    }

    private void executeTimeTask() {
        // The old thread is only dropped, not stopped, before a new one is started.
        if (timeTask != null) {
            timeTask = null;
        }
        timeTask = new TimeTask();
        timeTask.start();
    }

    /**
     * Switches the page from the photo to the sender's profile. It runs either at creation when no
     * time is left, or from TimeTask's final post on the main thread.
     */
    private void imageGone() {
        if (timePagerPositionListener != null && position == timePagerPositionListener.getPagerPosition()) {
            timePagerPositionListener.photoImageViewGone();
        }
        count_down.setVisibility(View.GONE);
        user_area.setVisibility(View.VISIBLE);
        // The share button appears only when the photo has a non-empty share text.
        if (data != null && data.getShare_weixin_text() != null && !"".equals(data.getShare_weixin_text())) {
            share_weixin.setVisibility(View.VISIBLE);
        }
        else {
            share_weixin.setVisibility(View.INVISIBLE);
        }
        userName.setText(user.getNickname());
        UIUtil.setImageOverlay(lv, user.getCredit_lv(), R.drawable.main_lv_bg, 0);
        UIUtil.setImageOverlay(charm, user.getCharm_lv(), R.drawable.main_charm_bg, 1);
        signature.setText(user.getSignature());
        if ("m".equalsIgnoreCase(user.getGender())) {
            gender.setBackgroundResource(R.drawable.gender_man_bg);
        }
        else {
            gender.setBackgroundResource(R.drawable.gender_femininity_bg);
        }
        ImageManager.getInstance().download(data.getUser().getAvatar(), avatar, null, R.drawable.placeholder);
        // The gender badge's text is the age worked out from the birthdate.
        gender.setText(TimeUtils.getAge(user.getBirthdate()));
        photo_show.setVisibility(View.GONE);
        pointing.setVisibility(View.GONE);
        // The photo view is already gone, so its bitmap is no longer needed.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
            Log.i(TAG, "bitmap recycle  图片消失");
        }
    }

    @Override
    public void onDetach() {
        Log.i(TAG, "------------");
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        // Both cases cast the host to ReceivedPhotoActivity, so it must be that activity. The
        // share button forwards a new view with the fenxiang id, so the host's own click handling
        // runs.
        switch (v.getId()) {
        case R.id.user_area:
            UIUtil.startToOtherMainPage(activity, user, null, null);
            ((ReceivedPhotoActivity) activity).setShareTag(false);
            break;
        case R.id.share_weixin:
            View view = new View(activity);
            view.setId(R.id.fenxiang);
            ((ReceivedPhotoActivity) activity).onClick(view);
            break;
        default:
            break;
        }
    }

    /**
     * 下载图片
     */
    class DownLoadImage extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... params) {
            // Runs off the main thread; params[0] is the URL chosen in onCreateView.
            return HttpUtils.downBitmapForDel(activity, params[0], true);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // Progress and the loading text are hidden whatever the outcome.
            progressBar.setVisibility(View.GONE);
            pointing.setVisibility(View.GONE);
            // A cancelled task recycles its result, since it will never be shown.
            if (isCancelled()) {
                if (result != null) {
                    result.recycle();
                }
                return;
            }
            ImageManager.getInstance().download(data.getUser().getAvatar(), avatar, null, R.drawable.placeholder);
            // On a null result the placeholder stays and no countdown starts, so the photo does
            // not expire.
            if (result != null) {
                bitmap = result;
                photo_show.setScaleType(ImageView.ScaleType.FIT_CENTER);
                photo_show.setImageBitmap(bitmap);
                photo_show.setBackgroundColor(Color.BLACK);
                // The countdown starts only once the real photo is on screen.
                executeTimeTask();
                // 判断时间是否是0 ,是0就不显示
                if (time > 0) {
                    count_down.setVisibility(View.VISIBLE);
                }
                String wfocus = "no";
                // wfocus becomes "yes" only when the user's follow value is exactly "1".
                if ("1".equals(user.getFollow())) {
                    wfocus = "yes";
                }
                PB_CY_TOOLS.Chakanzhaopian(activity, PB_CY_TOOLS.getGenderCYMyUser(),
                        PB_CY_TOOLS.getGenderCY(user.getGender()), wfocus);
            }
        }
    }

    /**
     * Feeds each touch to the gesture detector but returns false, so the views' click listeners
     * still receive the events.
     */
    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            gestureDetector.onTouchEvent(event);
            return false;
        }
    };

    class OnlyGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {

            // A double tap on the photo or the base view is passed to the listener as a vote.
            timePagerPositionListener.onDoubleTapVote();
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    /**
     * 
     * 照片显示时间
     * 
     */
    class TimeTask extends Thread {

        public TimeTask() {
        }

        @Override
        public void run() {
            // 是用于当手滑动时候判断时间的有效性
            while (position != timePagerPositionListener.getPagerPosition()) {
                try {
                    sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
            }
            // Type 0 photos are deleted on another thread and added to the shared delete list,
            // which is created on first use. The unread count of the entry at data.getIndex() is
            // lowered, never below zero. A bad index is caught, so the countdown still runs.
            if (data.getType() == 0) {

                new Thread(() -> RecivedPhotoApi
                        .deletePhoto(data, data.getType())).start();
                if (DataSpace.getInstance().deleteReceivedPhotoIdList == null) {
                    DataSpace.getInstance().deleteReceivedPhotoIdList = new ArrayList<>();
                }
                else {
                    Log.i(TAG, "DataSpace.getInstance().deleteReceivedPhotoIdList NOT  NULL");
                }
                DataSpace.getInstance().deleteReceivedPhotoIdList.add(data);
                Log.i(TAG, "add " + data.getId());
                try {
                    int unReadNum = DataSpace.getInstance().receivePhotoList.get(data.getIndex()).getNum();
                    if (unReadNum > 0) {
                        unReadNum--;
                    }
                    DataSpace.getInstance().receivePhotoList.get(data.getIndex()).setNum(unReadNum);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Type 2 photo ids are added to SuijiFragment.timeOverList once the countdown begins.
            if(data.getType()==2){
                SuijiFragment.timeOverList.add(Integer.valueOf(data.getId()));
            }
            // Each pass posts one tick, then sleeps a second; the tick lowers time, and the loop
            // re-reads it. For example, with time 3 the ticks show 3, 2, 1. After the third tick
            // time is 0, and the loop ends after that sleep, provided each tick runs within its
            // sleep.
            while (time > 0) {

                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // Only while this page is current does a tick notify the listener and
                        // record the show. The count itself goes on even after paging away.
                        if (position == timePagerPositionListener.getPagerPosition()) {
                            timePagerPositionListener.photoImageViewShow();
                            if (!activity.isFinishing()) {
                                UpPhotoShowTime.getInstance().inserTimeAndPhotoId(data.getId());
                            }
                        }
                        count_down.setVisibility(View.VISIBLE);
                        // Shows the value before the decrement, so the last number shown is 1.
                        count_down.setText(String.valueOf(time--));
                        Log.i("receivePhotoTime", "position:" + position + " time:" + time);
                        try {
                            // Writing back lets a recreated fragment resume from the seconds left,
                            // through onCreate.
                            MApplication.getInstance().getTimeList().get(position).setExpire(time);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // After the loop, one last post records the show and switches to the profile.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (!activity.isFinishing()) {
                        UpPhotoShowTime.getInstance().inserTimeAndPhotoId(data.getId());
                    }
                    imageGone();
                }
            });
        }
    }

    public TimePhotoActionListener getTimePagerPositionListener() {
        return timePagerPositionListener;
    }

    public void setTimePagerPositionListener(TimePhotoActionListener timePagerPositionListener) {
        this.timePagerPositionListener = timePagerPositionListener;
    }

}
