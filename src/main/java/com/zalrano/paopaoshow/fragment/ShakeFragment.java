/*
 * Shows one randomly picked photo at a time, fetched from a server after a shake, a left fling or
 * the next-photo button. When a photo's countdown runs out, it is replaced by the poster's profile
 * details. shake() puts the controls into a loading state and starts DownLoadImage, which posts
 * the chosen gender as JSON, downloads a small or big thumbnail and hands the bitmap to showImage.
 * showImage starts TimeTask1 with the photo's expire value, and TimeTask1's onPostExecute later
 * calls imageGone and showTopAndBotton. The first photo and its response arrive through the
 * fragment arguments "photoResponse" and "bitmap". Both tasks share gender, photoResponse,
 * photo_id and bitmap with the UI thread.
 */
package com.zalrano.paopaoshow.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.activity.MainPage;
import com.zalrano.paopaoshow.activity.PhotoComment;
import com.zalrano.paopaoshow.beans.PhotoPickupRequest;
import com.zalrano.paopaoshow.beans.ShakePhotoResponse;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.json.JsonUtls;
import com.zalrano.paopaoshow.ppsapi.Api;
import com.zalrano.paopaoshow.ppsapi.ShakeListener;
import com.zalrano.paopaoshow.utils.ApplicationSettings;
import com.zalrano.paopaoshow.utils.HttpUtils;
import com.zalrano.paopaoshow.utils.ImageManager;
import com.zalrano.paopaoshow.utils.Log;
import com.zalrano.paopaoshow.utils.TimeUtils;
import com.zalrano.paopaoshow.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;

public class ShakeFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "NewShakeFragment";
    /**
     * Incremented once each time a TimeTask1 starts its background countdown.
     */
    public static int i = 0;

    /**
     * onCreate maps the stored setting "f" to F and "m" to M; any other stored value leaves gender
     * null. setBackgroud and changeGender treat null as male, and DownLoadImage then sends no
     * gender at all.
     */
    public enum Gender {
        M, F, ALL
    }

    Gender gender;
    DownLoadImage downLoadImage;
    ImageView photo_show, avatar, to_user, menu, like_animl, next_photo, lv, charm,praise;
    TextView f_focus, m_focus, pointing, count_down, signature, userName, gender_flag;
    ProgressBar progressBar;
    ShakeListener shakeListener;
    ImageView edite_comment, back;
    RelativeLayout top_layout;
    Activity activity;
    View gender_area;
    /**
     * Switches between the two placeholder drawables of a gender on every setBackgroud call. It
     * starts true, so the first call uses the "2" variant.
     */
    boolean placeholder_flag = true;
    /**
     * 0 while no photo is shown: shake resets it and showImage sets it. The praise and double-tap
     * paths check it before voting, and the report dialog sends it as is.
     */
    private int photo_id = 0;
    /**
     * The bitmap on screen, taken from the arguments in onCreateView or from loadImage.
     * setBackgroud and onDestroy recycle it without clearing the field.
     */
    Bitmap bitmap;
    ShakeListener.OnShakeListener myShakeListener = new ShakeListener.OnShakeListener() {

        @Override
        public void onShake() {
            shake();
        }
    };
    TimeTask1 task1;
    ShakePhotoResponse photoResponse;
    Handler handler = new Handler();
    /**
     * Flipped by every imageClickToggle. changeButtonShow reads it when a new photo arrives, so
     * the controls keep the visibility the user last chose.
     */
    boolean isButtonShow = true;
    View.OnTouchListener onTouchListener = new View.OnTouchListener() {//手势识别
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            gestureDetector.onTouchEvent(event);
            // Returning false leaves the event unconsumed, so the view's own touch and click
            // handling still runs after the detector has seen it.
            return false;
        }
    };
    GestureDetector gestureDetector;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        shakeListener = new ShakeListener(activity);
        // 默认摇一摇只显示女生
        String shakeGender = ApplicationSettings.getShakeGender();
        // With nothing stored yet, "f" is written first so the read below finds it; the setter is
        // called by its name as it stands.
        if (shakeGender == null) {
            ApplicationSettings.setShakeGrnder("f");
        }
        shakeGender = ApplicationSettings.getShakeGender();
        if ("f".equalsIgnoreCase(shakeGender)) {
            gender = Gender.F;
        } else if ("m".equalsIgnoreCase(shakeGender)) {
            gender = Gender.M;
        }
        Log.i(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        View view = null;
        // Created before the touch listeners that feed it are attached below.
        gestureDetector = new GestureDetector(activity, new OnlyGestureListener());
        view = inflater.inflate(R.layout.photo_show_view, null);
        back = (ImageView) view.findViewById(R.id.back);
        back.setOnClickListener(this);
        next_photo = (ImageView) view.findViewById(R.id.next_photo);
        next_photo.setOnClickListener(this);
        pointing = (TextView) view.findViewById(R.id.pointing);
        count_down = (TextView) view.findViewById(R.id.count_down);
        f_focus = (TextView) view.findViewById(R.id.f_focus);
        f_focus.setOnClickListener(this);
        gender_flag = (TextView) view.findViewById(R.id.gender_flag);
        gender_area = view.findViewById(R.id.gender_area);
        m_focus = (TextView) view.findViewById(R.id.m_focus);
        m_focus.setOnClickListener(this);
        top_layout = (RelativeLayout) view.findViewById(R.id.top_layout);
        avatar = (ImageView) view.findViewById(R.id.avatar);
        avatar.setOnClickListener(this);
        praise = (ImageView)view.findViewById(R.id.praise);
        praise.setOnClickListener(this);
        signature = (TextView) view.findViewById(R.id.signature);
        userName = (TextView) view.findViewById(R.id.user_name);
        charm = (ImageView) view.findViewById(R.id.charm);
        lv = (ImageView) view.findViewById(R.id.lv);
        edite_comment = (ImageView) view.findViewById(R.id.edite_comment);
        edite_comment.setOnClickListener(this);
        to_user = (ImageView) view.findViewById(R.id.to_user);
        menu = (ImageView) view.findViewById(R.id.menu);
        to_user.setOnClickListener(this);
        menu.setOnClickListener(this);
        like_animl = (ImageView) view.findViewById(R.id.like_animl);
        photo_show = (ImageView) view.findViewById(R.id.photo_show);
        photo_show.setOnClickListener(this);
        photo_show.setOnTouchListener(onTouchListener);
        // The photo and the base layout feed the same detector, so flings and taps still work
        // after imageGone hides the photo.
        view.findViewById(R.id.base).setOnTouchListener(onTouchListener);
        photo_show = (ImageView) view.findViewById(R.id.photo_show);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        // Only registers the callback; shake detection is switched on and off in onResume and
        // onPause.
        shakeListener.setOnShakeListener(myShakeListener);

        // Puts the gender placeholder up first; showImage then replaces it when an argument bitmap
        // is present. The arguments must exist, and a non-null bitmap also needs a non-null
        // photoResponse, because showImage dereferences it.
        setBackgroud();
        changeGender();
        photoResponse = (ShakePhotoResponse) getArguments().getSerializable("photoResponse");
        bitmap = (Bitmap) getArguments().getParcelable("bitmap");
        showImage(bitmap);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        shakeListener.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        shakeListener.pause();
    }

    /**
     * Puts the screen into its loading state, stops any running countdown and download, and starts
     * a fresh DownLoadImage.
     */
    private void shake() {
        // Clearing the id stops praise or report from acting on the old photo while the new one
        // loads.
        photo_id = 0;
        progressBar.setVisibility(View.VISIBLE);
        to_user.setVisibility(View.INVISIBLE);
        gender_area.setVisibility(View.VISIBLE);
        menu.setVisibility(View.INVISIBLE);
        edite_comment.setVisibility(View.INVISIBLE);
        next_photo.setVisibility(View.INVISIBLE);
        praise.setVisibility(View.INVISIBLE);
        pointing.setVisibility(View.VISIBLE);
        back.setVisibility(View.VISIBLE);
        back.setImageResource(R.drawable.back_red);

        pointing.setText(activity.getString(R.string.shake_notice_ing));

        top_layout.setBackgroundResource(R.drawable.top_white);
        setBackgroud();
        // Makes praise clickable again for the photo about to load.
        initButton();
        count_down.setVisibility(View.GONE);
        // cancel(true) interrupts the sleeping countdown loop. setB(true) also makes onPostExecute
        // skip hiding the photo, should it still run.
        if (task1 != null) {
            task1.cancel(true);
            task1.setB(true);
            task1 = null;
        }

        // Cancels an unfinished download so its result cannot replace the new request's photo.
        if (downLoadImage != null) {
            downLoadImage.cancel(true);
        }
        downLoadImage = null;
        downLoadImage = new DownLoadImage();
        downLoadImage.execute();
    }

    /**
     * Shows a white placeholder for the current gender and recycles the held bitmap. For example,
     * gender F with the flag true shows un_f2 and sets the flag to false; the next call shows
     * un_f.
     */
    private void setBackgroud() {
        if (gender == Gender.F) {
            if (placeholder_flag) {
                photo_show.setImageResource(R.drawable.un_f2);
            } else {
                photo_show.setImageResource(R.drawable.un_f);
            }
        } else {
            if (placeholder_flag) {
                photo_show.setImageResource(R.drawable.un_m2);
            } else {
                photo_show.setImageResource(R.drawable.un_m);
            }
        }
        photo_show.setBackgroundColor(activity.getResources().getColor(R.color.white));
        photo_show.setVisibility(View.VISIBLE);
        recycleBitmap();
        // Same as simply negating the flag.
        placeholder_flag = !placeholder_flag ? true : false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avatar:
            case R.id.to_user:// 到用户详情页面
                onMenuclick(R.id.to_user);
                break;
            case R.id.back:
                // 设置左侧菜单menu
                if (downLoadImage != null) {
                    downLoadImage.cancel(true);
                }
                ((MainPage) activity).toggle();
                break;
            case R.id.menu:// 举报
                showMenu();
                break;
            case R.id.f_focus:// 女
                gender = Gender.F;
                changeGender();
                break;
            case R.id.m_focus: // 男
                gender = Gender.M;
                changeGender();
                break;
            case R.id.edite_comment: // 添加体验评论
                Intent intent = new Intent(activity, PhotoComment.class);
                // Relies on photoResponse being set, which holds once a photo has been shown.
                intent.putExtra("photo_id", photoResponse.getData().getId());
                intent.putExtra("source", "random");
                intent.putExtra("isFans", false);
                UIUtil.startActivityForAnim(activity, intent);
                break;
            case R.id.praise: // 赞
                // The counter goes up before onMenuclick checks anything, so it also counts taps
                // that send no vote.
                ApplicationSettings.setPraiseNum();
                onMenuclick(R.id.praise);
                break;
            case R.id.next_photo: // 摇一张
                shake();
                break;
        }
    }

    /**
     * 切换摇女生和摇男生
     */
    private void changeGender() {
        // Any gender other than F, including null, highlights the male tab. The choice only takes
        // effect on the next DownLoadImage and is not written back to ApplicationSettings here.
        if (gender != Gender.F) {
            f_focus.setBackgroundResource(R.drawable.left_onblur);
            m_focus.setBackgroundResource(R.drawable.right_onfocus);
            f_focus.setTextColor(0xffff4e4e);
            m_focus.setTextColor(Color.WHITE);
        } else {
            f_focus.setBackgroundResource(R.drawable.left_onfocus);
            m_focus.setBackgroundResource(R.drawable.right_onblur);
            f_focus.setTextColor(Color.WHITE);
            m_focus.setTextColor(0xffff4e4e);
        }
    }

    /**
     * A non-null bitmap means a successful fetch and needs photoResponse. A null bitmap shows the
     * "no photo" notice and keeps the placeholder.
     */
    private void showImage(Bitmap bitmap) {
        if (bitmap != null) { // 显示大图
            top_layout.setBackgroundColor(0x5d000000);
            gender_area.setVisibility(View.INVISIBLE);
            back.setImageResource(R.drawable.back_white);
            to_user.setImageResource(R.drawable.to_user_white);
            menu.setImageResource(R.drawable.more_white);

            // 设置头像
            com.zalrano.paopaoshow.utils.ImageManager.getInstance().download(
                    photoResponse.getData().getUser().getAvatar_tiny(), avatar, null,
                    R.drawable.placeholder);
            loadImage(bitmap);
            count_down.setVisibility(View.VISIBLE);
            // TimeTask1 ticks once a second, so the expire value is the number of seconds the
            // photo stays up.
            executeTimeTask(Integer.valueOf(photoResponse.getData().getExpire()));

            pointing.setVisibility(View.GONE);
            to_user.setVisibility(View.VISIBLE);
            menu.setVisibility(View.VISIBLE);
            praise.setVisibility(View.VISIBLE);
            // From here on, praise and report act on this photo.
            photo_id = photoResponse.getData().getId();
            // Restores the control visibility the user last chose by tapping.
            changeButtonShow();
        } else {
            pointing.setText(activity.getString(R.string.shake_notice_no));
            // After a failed shake, a response kept from an earlier photo still supplies the
            // avatar.
            if (photoResponse != null) {
                com.zalrano.paopaoshow.utils.ImageManager.getInstance().download(
                        photoResponse.getData().getUser().getAvatar_tiny(), avatar, null,
                        R.drawable.placeholder);
            } else { // 使用默认本地图片显示
                com.zalrano.paopaoshow.utils.ImageManager.getInstance().download(
                        null, avatar, null, R.drawable.placeholder);
                next_photo.setVisibility(View.VISIBLE);
            }
        }
        // Runs in both branches, so the spinner that shake started always stops here.
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Keeps a single countdown: a running one is cancelled and flagged before the new one starts.
     */
    private void executeTimeTask(int time) {
        if (task1 != null) {
            task1.cancel(true);
            task1.setB(true);
            task1 = null;
        }
        task1 = new TimeTask1();
        task1.execute(time);
    }

    /**
     * Acts only on a successful response: it fills in the poster's profile, hides the photo and
     * prompts for another shake.
     */
    private void imageGone() {
        count_down.setVisibility(View.GONE);
        if (photoResponse != null && "1".equals(photoResponse.getRsp())) {
            User user = photoResponse.getData().getUser();
            com.zalrano.paopaoshow.utils.ImageManager.getInstance().download(
                    user.getAvatar(), avatar);
            userName.setText(user.getNickname());
            signature.setText(user.getSignature());
            // Any gender value other than "m" gets the female badge.
            if ("m".equalsIgnoreCase(user.getGender())) {
                gender_flag.setBackgroundResource(R.drawable.gender_man_bg);
            } else {
                gender_flag.setBackgroundResource(R.drawable.gender_femininity_bg);
            }
            gender_flag.setText(TimeUtils.getAge(user.getBirthdate()));
            UIUtil.setImageOverlay(lv, user.getCredit_lv(), R.drawable.main_lv_bg, 0);
            UIUtil.setImageOverlay(charm, user.getCharm_lv(), R.drawable.main_charm_bg, 1);
            photo_show.setVisibility(View.GONE);
            pointing.setVisibility(View.VISIBLE);
            pointing.setText(activity.getString(R.string.shake_notice));
            gender_area.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The top bar's visibility holds the toggle state. Hiding covers the bar, to_user,
     * edite_comment, next_photo and menu, but not praise. Showing always restores next_photo, and
     * restores the rest only when a response exists.
     */
    private void imageClickToggle() {
        if (top_layout.getVisibility() == View.VISIBLE) {
            top_layout.setVisibility(View.INVISIBLE);
            to_user.setVisibility(View.INVISIBLE);
            edite_comment.setVisibility(View.INVISIBLE);
            next_photo.setVisibility(View.INVISIBLE);
            menu.setVisibility(View.INVISIBLE);
        } else {
            next_photo.setVisibility(View.VISIBLE);
            if (photoResponse != null) {
                menu.setVisibility(View.VISIBLE);
                praise.setVisibility(View.VISIBLE);
                edite_comment.setVisibility(View.VISIBLE);
                top_layout.setVisibility(View.VISIBLE);
                to_user.setVisibility(View.VISIBLE);
            }
        }
        // Same as negating isButtonShow; changeButtonShow reads it on the next photo.
        isButtonShow = !isButtonShow ? true : false;
    }

    private void changeButtonShow() {
        if (isButtonShow) {
            top_layout.setVisibility(View.VISIBLE);
            to_user.setVisibility(View.VISIBLE);
            edite_comment.setVisibility(View.VISIBLE);
            next_photo.setVisibility(View.VISIBLE);
        } else {
            top_layout.setVisibility(View.INVISIBLE);
            to_user.setVisibility(View.INVISIBLE);
            edite_comment.setVisibility(View.INVISIBLE);
            next_photo.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runs after the countdown, switching the header to red icons on white.
     */
    private void showTopAndBotton() {
        top_layout.setVisibility(View.VISIBLE);
        back.setVisibility(View.VISIBLE);
        next_photo.setVisibility(View.VISIBLE);
        top_layout.setBackgroundResource(R.drawable.top_white);
        back.setImageResource(R.drawable.back_red);
        to_user.setImageResource(R.drawable.to_user_red);
        menu.setImageResource(R.drawable.more_red);
        if (photoResponse != null) {
            to_user.setVisibility(View.VISIBLE);
            edite_comment.setVisibility(View.VISIBLE);
            menu.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        recycleBitmap();
        super.onDestroy();
    }

    /**
     * Counts a photo's lifetime down in one-second steps. It shows each value in count_down and,
     * when done, hides the photo unless b was set.
     */
    class TimeTask1 extends AsyncTask<Integer, Integer, Integer> {
        private int time;
        /**
         * Set through setB by shake and executeTimeTask so that onPostExecute does nothing.
         */
        boolean b = false;

        @Override
        protected Integer doInBackground(Integer... params) {
            i++;
            time = params[0];
            try {
                while (time > 0) {
                    // onProgressUpdate is called directly on the background thread, so it posts to
                    // the field handler to change the text on the UI thread. With time 3 it shows
                    // 3, 2 and 1 a second apart, then returns 0.
                    onProgressUpdate(time--);
                    Thread.sleep(1000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return time;
        }

        public void setB(boolean b) {
            this.b = b;
        }

        @Override
        protected void onProgressUpdate(final Integer... values) {
            super.onProgressUpdate(values);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    count_down.setText(String.valueOf(values[0]));
                }
            });
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (!b) {
                // result is whatever time was left, 0 after a full run, so only a finished
                // countdown hides the photo.
                if (result < 1) {
                    imageGone();
                }
                showTopAndBotton();
            }
        }
    }

    /**
     * Fetches a random photo's metadata and then its bitmap on a background thread, keeping the
     * loading state up for at least 1.5 seconds.
     */
    class DownLoadImage extends AsyncTask<Void, Void, Bitmap> {
        Bitmap bitmap;
        long start_time;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Recorded on the UI thread so doInBackground can pad short loads.
            start_time = System.currentTimeMillis();
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();// 下载服务器上的一张图
            String result_img_byte;
            PhotoPickupRequest photoPickupRequest = new PhotoPickupRequest();
            // With gender null, no gender is set on the request.
            if (gender == Gender.M) {
                photoPickupRequest.getData().setGender("M");
            } else if (gender == Gender.F) {
                photoPickupRequest.getData().setGender("F");
            }

            nameValuePairs.add(new BasicNameValuePair("json", JsonUtls
                    .BeanToJson(photoPickupRequest)));
            result_img_byte = HttpUtils.ExecuteHttpPost(null, nameValuePairs);
            ShakePhotoResponse photoResponseTemp = JsonUtls.JsonToObject(result_img_byte,
                    ShakePhotoResponse.class);
            long now_time = System.currentTimeMillis();
            // For example, a reply after 400 ms makes the task sleep 1100 ms more, so the spinner
            // shows for at least 1.5 s in total.
            if (now_time - start_time < 1500) {
                try {
                    Thread.sleep(1500 - (now_time - start_time));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Success needs a parsed response with data and rsp equal to "1"; anything else
            // returns null and showImage shows the no-photo state.
            if (photoResponseTemp != null && photoResponseTemp.getData() != null && "1".equals(photoResponseTemp.getRsp())) {
                /** 使用网络找图 **/
                if (com.zalrano.paopaoshow.utils.HttpUtils.isSmallImage(MApplication.getInstance())) {
                    this.bitmap = com.zalrano.paopaoshow.utils.HttpUtils.downBitmap(activity,
                            photoResponseTemp.getData().getThumb_url_s(), false);
                    com.zalrano.paopaoshow.utils.Log.i(TAG, photoResponseTemp.getData().getThumb_url_s());
                } else {
                    this.bitmap = com.zalrano.paopaoshow.utils.HttpUtils.downBitmap(activity,
                            photoResponseTemp.getData().getThumb_url_b(), false);
                    com.zalrano.paopaoshow.utils.Log.i(TAG, photoResponseTemp.getData().getThumb_url_b());
                }
                // The shared response is replaced only on success, from this background thread, so
                // a failed shake keeps the previous one.
                photoResponse = photoResponseTemp;
                return this.bitmap;
            } else {/** 使用本地默认图 **/
                return null;
            }
        }

        /**
         * Leaves the screen ready for a manual retry and recycles any bitmap this task had already
         * downloaded.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            progressBar.setVisibility(View.GONE);
            next_photo.setVisibility(View.VISIBLE);
            pointing.setText(activity.getString(R.string.shake_remind));
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // A result that arrives after cancellation is hidden and recycled instead of shown.
            if (isCancelled()) {
                imageGone();
                if (result != null) {
                    result.recycle();
                }
            } else {
                showImage(result);
            }
        }
    }

    /**
     * Storing the bitmap in the field lets setBackgroud and onDestroy recycle it later; null
     * leaves the placeholder in place.
     */
    private void loadImage(Bitmap result) {
        if (result != null) {
            bitmap = result;
            photo_show.setImageBitmap(bitmap);
            photo_show.setScaleType(ImageView.ScaleType.FIT_CENTER);
            photo_show.setBackgroundColor(activity.getResources().getColor(R.color.black));
            count_down.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The isRecycled check keeps a bitmap from being recycled twice; the field keeps pointing to
     * the recycled bitmap.
     */
    private void recycleBitmap() {
        if (bitmap != null) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Shared by the click and double-tap paths. The to_user case requires photoResponse to be set.
     */
    private void onMenuclick(int id) {
        switch (id) {
            case R.id.to_user:
                User user = photoResponse.getData().getUser();
                UIUtil.startToOtherMainPage(activity, user, null);
                break;
            case R.id.praise: // 赞
                // A vote is sent only once a photo is shown, meaning photo_id is non-zero, and once
                // per photo: praise then stays unclickable until initButton re-enables it on the
                // next shake, and a double tap, which arrives here too, checks that as well.
                if (photo_id != 0 && praise.isClickable()) {
                    praise.setBackgroundResource(R.drawable.praised);
                    // The vote is sent for the photo's id with no callback.
                    Api.photoVoteRandom(true, photo_id, null);
                    praise.setClickable(false);
                }
                break;
        }

    }

    private void initButton() {
        praise.setClickable(true);
        praise.setBackgroundResource(R.drawable.praise);
    }

    /**
     * The dialog has a single item. Choosing it reports photo_id as a string, which is "0" while a
     * photo is loading, and shows a confirmation at once.
     */
    private void showMenu() {
        UIUtil.getItemDialog(activity, null, new String[]{activity.getString(R.string.is_report_photo)},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                Api.photoReport(photo_id + "");
                                MApplication.getInstance().showMsg(activity.getString(R.string.report_photo_ok_remind));
                                break;
                        }
                    }
                }).show();
    }

    /**
     * Plays the like overlay animation and hides the overlay again when the animation ends.
     */
    private void praiseAnimation() {
        like_animl.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.praise);
        like_animl.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                like_animl.setVisibility(View.GONE);
            }
        });
    }

    class OnlyGestureListener extends GestureDetector.SimpleOnGestureListener {

        /** 滑屏事件 */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        /** 滑屏甩的动作 */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            /*
             * e1：The first down motion event that started the fling. 触发fling的起始点位置
			 * e2：The move motion event that triggered the current onFling.
			 * 当前滑动的位置 velocityX:X轴上的移动速度，像素/秒
			 * velocityY：Y轴上的移动速度，像素/秒
			 */
            float distanceX = e2.getX() - e1.getX();
            float distanceY = e2.getY() - e1.getY();
            // A right fling does nothing; a left fling longer than 100 px shakes. For example, x
            // going from 500 to 350 gives -150 and shakes, while -80 does nothing.
            if (distanceX > 0) {

            } else if (distanceX < -100) {
                shake();
            }

            return super.onFling(e1, e2, velocityX, velocityY);
        }

        /** 点下即可触发，延时 */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Taps only toggle the controls while the photo is visible, not on the profile screen.
            if (photo_show.getVisibility() == View.VISIBLE) {
                imageClickToggle();
            }
            return super.onSingleTapConfirmed(e);
        }

        /** 双击事件 */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            Log.i(TAG, "onDoubleTap");
            // Checked before onMenuclick, because the vote makes praise unclickable; the animation
            // plays only when a vote will actually be sent.
            if (praise.isClickable() && photo_id != 0) {
                praiseAnimation();
            }
            onMenuclick(R.id.praise);
            return super.onDoubleTap(e);
        }

    }
}
