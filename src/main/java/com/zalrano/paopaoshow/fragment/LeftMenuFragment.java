package com.zalrano.paopaoshow.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrano.paopaoshow.Constants;
import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.activity.MainPage;
import com.zalrano.paopaoshow.activity.UpLoadBgTransfer;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.im.XmppModel;
import com.zalrano.paopaoshow.im.library.IMrequestState;
import com.zalrano.paopaoshow.ppsapi.Api;
import com.zalrano.paopaoshow.utils.ApplicationSettings;
import com.zalrano.paopaoshow.utils.FileUtil;
import com.zalrano.paopaoshow.utils.ImageManager;
import com.zalrano.paopaoshow.utils.Log;
import com.zalrano.paopaoshow.utils.UIUtil;

public class LeftMenuFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "LeftMenuFragment";

    private ImageView dynamic_layer;

    ImageView updata_flag;

    MainPage mainPage;

    TextView nickname;

    TextView paopaoid;

    private ImageView avatar;

    private ImageView received_photo_layer;

    ImageView friend_remind;

    ProgressBar wait_progress;

    ImageView im;

    boolean flag = true;
    // Refreshes nickname and avatar every two seconds while the fragment is resumed, until
    // onDestroy interrupts it
    Thread changeNickName = new Thread() {
        public void run() {
            while (true) {
                mainPage.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (flag) {
                                User user = MApplication.getInstance().getMyUser();
                                nickname.setText(user.getNickname());
                                ImageManager.getInstance().download(user.getAvatar(), avatar, null, R.drawable.placehold_avatar);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                try {
                    sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
    };
    LeftMenuBroadCastReceiver leftMenuBroadCastReceiver = new LeftMenuBroadCastReceiver();

    private ImageView received_comment_layer;
    private ImageView im_layer;

    private int comment_num=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        Log.i("main_1","l1");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainPage = (MainPage) getActivity();

        Log.i("main_1","l2");
        View view = inflater.inflate(R.layout.left_fragment, null);
        Log.i("main_1","l3");


        avatar = (ImageView) view.findViewById(R.id.avatar);
        nickname = (TextView) view.findViewById(R.id.nickname);
        paopaoid = (TextView) view.findViewById(R.id.paopaoid);
        Log.i("main_1","l4");

        setUserInfo();
        Log.i("main_1","l4_2");

        view.findViewById(R.id.received_photo).setOnClickListener(this);
        view.findViewById(R.id.received_comment).setOnClickListener(this);
        view.findViewById(R.id.hot_user_list).setOnClickListener(this);
        view.findViewById(R.id.nearby_person).setOnClickListener(this);
        view.findViewById(R.id.find_person).setOnClickListener(this);
        dynamic_layer = (ImageView) view.findViewById(R.id.dynamic_layer);
        received_photo_layer = (ImageView) view.findViewById(R.id.received_photo_layer);
        received_comment_layer = (ImageView) view.findViewById(R.id.received_comment_layer);
        friend_remind = (ImageView) view.findViewById(R.id.friend_remind);

        view.findViewById(R.id.shake).setOnClickListener(this);
        view.findViewById(R.id.mine).setOnClickListener(this);

        view.findViewById(R.id.settings).setOnClickListener(this);
        view.findViewById(R.id.baoba).setOnClickListener(this);
        view.findViewById(R.id.shot).setOnClickListener(this);

        view.findViewById(R.id.im_area).setOnClickListener(this);
        view.findViewById(R.id.dynamic).setOnClickListener(this);
        im = (ImageView) view.findViewById(R.id.im);
        im.setOnClickListener(this);
        Log.i("main_1","l5");

        updata_flag = (ImageView) view.findViewById(R.id.updata_flag);
        if (Api.isUpdata()) {
            updata_flag.setVisibility(View.VISIBLE);
        } else {
            updata_flag.setVisibility(View.GONE);
        }

        wait_progress = (ProgressBar) view.findViewById(R.id.wait_progress);
        wait_progress.setOnClickListener(this);
        im_layer = (ImageView) view.findViewById(R.id.im_layer);
        if (ApplicationSettings.hasImUnRead()) {
            im_layer.setVisibility(View.VISIBLE);
        } else {
            im_layer.setVisibility(View.GONE);
        }
        if (!changeNickName.isAlive()) {
            changeNickName.start();
        }
        Log.i("main_1","l6");

        return view;
    }


    @Override
    public void onDestroy() {
        changeNickName.interrupt();
        super.onDestroy();
    }

    public void onPause() {
        flag = false;
        Log.i(TAG, "onPause()");
        super.onPause();
        try {
            mainPage.unregisterReceiver(leftMenuBroadCastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onResume() {
        super.onResume();
        flag = true;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.ADD_NEW_IM_REMIND);
        intentFilter.addAction("im_state_change");
        intentFilter.addAction("inbox_broadcast");
        intentFilter.addAction("com.zalrano.paopaoshow.fragment.MultipleFriendListFragment");
        intentFilter.addAction(Constants.ADD_NEW_COMMENT_REMIND);
        intentFilter.addAction("USER_INFO_CHANGE");
        intentFilter.addAction("IM_SWITCH_CONTENT");
        intentFilter.addAction("COMENT_SUPPORT_RED_POINT");

        mainPage.registerReceiver(leftMenuBroadCastReceiver, intentFilter);
        changeWaitUI(XmppModel.getInstance().getState_type() == IMrequestState.STATE_CONNECTIONING || XmppModel.getInstance().getState_type() == IMrequestState.STATE_READING);

        if (ApplicationSettings.hasInbox()) {
            received_photo_layer.setVisibility(View.VISIBLE);
        } else {
            received_photo_layer.setVisibility(View.INVISIBLE);
        }
        if (ApplicationSettings.hasImUnRead()) {
            im_layer.setVisibility(View.VISIBLE);
        } else {
            im_layer.setVisibility(View.INVISIBLE);
        }
        setCommentRemindImage();
        if (ApplicationSettings.getHaveNewMaybeKnow()) {
            friend_remind.setVisibility(View.VISIBLE);
        } else {
            friend_remind.setVisibility(View.GONE);
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wait_progress:
            case R.id.im_area:
            case R.id.im:
                im_layer.setVisibility(View.INVISIBLE);
                ApplicationSettings.setHasImUnread(false);
                MainPage.switchContent(mainPage, LastImRecordListFragment.class.getName());
                break;
            case R.id.mine:
                MainPage.switchContent(mainPage, NewUserFragment.class.getName());
                break;
            case R.id.shot:
                Intent intent = new Intent(mainPage, UpLoadBgTransfer.class);
                intent.putExtra("up_to", 1001);
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && FileUtil.getSDFreeSize() >= 1) {
                    UIUtil.startActivityForAnim( mainPage,intent);
                } else {
                    MApplication.getInstance().showMsg("SD卡空间不足");
                }
                break;
            case R.id.shake:
                MainPage.switchContent(mainPage, XunzhaozhaopianFragment.class.getName());
                break;
            case R.id.baoba:
                MainPage.switchContent(mainPage, BaobaFragment.class.getName());
                ApplicationSettings.addBaobaNewFuctionFlag();
                break;

            case R.id.hot_user_list:
                MainPage.switchContent(mainPage, HotUserListFragment.class.getName());
                break;

            case R.id.nearby_person:
                MainPage.switchContent(mainPage, NearbyPersonFragment.class.getName());
                break;

            case R.id.find_person:
                MainPage.switchContent(mainPage, FindFriendFragment.class.getName());
                break;

            case R.id.settings:
                MainPage.switchContent(mainPage, SettingsFragment.class.getName());
                if (Api.isUpdata()) {
                    updata_flag.setVisibility(View.VISIBLE);
                } else {
                    updata_flag.setVisibility(View.GONE);
                }
                break;

            case R.id.received_photo:
                received_photo_layer.setVisibility(View.INVISIBLE);
                ApplicationSettings.setHasInbox(false);
                MainPage.switchContent(mainPage, ReceivedPhotoListFragment.class.getName());
                break;

            case R.id.dynamic:
                MainPage.switchContent(mainPage, DynamicFragment.class.getName());
                dynamic_layer.setVisibility(View.GONE);
                break;

            case R.id.received_comment:
                received_comment_layer.setVisibility(View.GONE);
                MainPage.switchContent(mainPage, CommentSupportFragment.class.getName());
                break;
            default:
                break;
        }
    }

    public synchronized  int getComment_num() {
        return comment_num;
    }

    public synchronized  void setComment_num(int comment_num) {
        this.comment_num = comment_num;
    }

    public void setUserInfo() {
        User user = MApplication.getInstance().getMyUser();
        if (user != null) {
            nickname.setText(user.getNickname());
            paopaoid.setText(mainPage.getString(R.string.pps_id2) + user.getId());
        }
    }

    class LeftMenuBroadCastReceiver extends BroadcastReceiver {
        @Override
        public synchronized void onReceive(Context context, Intent intent) {
            Log.i(TAG, "zz:" + intent.getAction());
            if (intent.getAction().equals(Constants.ADD_NEW_IM_REMIND)) {
                Log.i(TAG, "zz:+badgeView_im_layer");
                if (ApplicationSettings.hasImUnRead()) {
                    im_layer.setVisibility(View.VISIBLE);
                }
            } else if (intent.getAction().equals("im_state_change")) {
                boolean flag = XmppModel.getInstance().getState_type() == IMrequestState.STATE_CONNECTIONING || XmppModel.getInstance().getState_type() == IMrequestState.STATE_READING;
                changeWaitUI(flag);
            } else if (intent.getAction().equals("com.zalrano.paopaoshow.fragment.MultipleFriendListFragment")) {
                mainPage.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            } else if ("inbox_broadcast".equals(intent.getAction())) {
                Log.i(TAG, "INBOX_BROADCAST");
                mainPage.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ApplicationSettings.hasInbox()) {
                            received_photo_layer.setVisibility(View.VISIBLE);
                        } else {
                            received_photo_layer.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            } else if (Constants.ADD_NEW_COMMENT_REMIND.equals(intent.getAction())) {
                mainPage.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setCommentRemindImage();
                    }
                });
            } else if ("USER_INFO_CHANGE".equals(intent.getAction())) {
                setUserInfo();
            } else if ("IM_SWITCH_CONTENT".equals(intent.getAction())) {
                onClick(im);
            } else if ("COMENT_SUPPORT_RED_POINT".equals(intent.getAction())) {
                setCommentRemindImage();
            }
        }


    }

    /**
     * @MethodDes: 设置评论提醒图片
     */
    private void setCommentRemindImage() {
        if (ApplicationSettings.hasNewLikePhoto()) {
            received_comment_layer.setVisibility(View.VISIBLE);
            received_comment_layer.setImageResource(R.drawable.blue_point);
        }

        if (ApplicationSettings.hasNewComent()) {
            received_comment_layer.setVisibility(View.VISIBLE);
            received_comment_layer.setImageResource(R.drawable.red_point);
        }

        if (!ApplicationSettings.hasNewLikePhoto() && !ApplicationSettings.hasNewComent()) {
            received_comment_layer.setVisibility(View.INVISIBLE);
        }
    }

    public void changeWaitUI(final boolean isShow) {
        mainPage.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isShow) {
                    wait_progress.setVisibility(View.VISIBLE);
                    im.setBackgroundResource(R.drawable.waitbg);
                } else {
                    wait_progress.setVisibility(View.GONE);
                    im.setBackgroundResource(R.drawable.im_navigation);
                }
            }
        });
    }
}
