/*
 * Main screen behind the sliding menu: a FragmentTabHost with hidden indicators holds thirteen
 * fragment tabs keyed by class name, and switchContent selects among them. On creation it logs
 * elapsed times, prepares a non-cancelable loading dialog and starts ObtainFriendList. That task
 * syncs the local friend table with the friend ids from the login response and shows the dialog
 * only when the local list is empty. Each resume restarts polling and BackgroundService. An "IM"
 * flag in the intent replaces the delayed menu opening with a broadcast that switches content, and
 * the flag is cleared after the first resume. Back sends the task to the background instead of
 * closing.
 */
package com.zalrano.paopaoshow.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zalrano.paopaoshow.BaseFragmentActivity;
import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.background.BackgroundService;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.beans.UserBatchInfoResponse;
import com.zalrano.paopaoshow.fragment.BaobaFragment;
import com.zalrano.paopaoshow.fragment.CommentListFragment;
import com.zalrano.paopaoshow.fragment.CommentSupportFragment;
import com.zalrano.paopaoshow.fragment.DynamicFragment;
import com.zalrano.paopaoshow.fragment.FindFriendFragment;
import com.zalrano.paopaoshow.fragment.HotUserListFragment;
import com.zalrano.paopaoshow.fragment.LastImRecordListFragment;
import com.zalrano.paopaoshow.fragment.NearbyPersonFragment;
import com.zalrano.paopaoshow.fragment.NewUserFragment;
import com.zalrano.paopaoshow.fragment.PhotoLikeListFragment;
import com.zalrano.paopaoshow.fragment.ReceivedPhotoListFragment;
import com.zalrano.paopaoshow.fragment.SettingsFragment;
import com.zalrano.paopaoshow.fragment.XunzhaozhaopianFragment;
import com.zalrano.paopaoshow.fragment.TempFragment;
import com.zalrano.paopaoshow.ppsapi.Api;
import com.zalrano.paopaoshow.ppsapi.FriendsApi;
import com.zalrano.paopaoshow.utils.Log;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MainPage extends BaseFragmentActivity{

    private static final String TIME = "this_time";
    private static final String TAG = MainPage.class.getSimpleName();
    private FragmentTabHost fragmentTabHost;
    Handler handler;
    /**
     * Milliseconds since onCreate began, overwritten and logged under "this_time" at each
     * checkpoint.
     */
    long time;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        long start_time = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_page);
        getSlidingMenu().setMode(SlidingMenu.LEFT);
        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        // A lower value means higher priority, so -18 raises the priority of the calling thread,
        // the main thread here.
        Process.setThreadPriority(-18);//设置线程的优先级

        mLastBackClickTime = 0;
        fragmentTabHost = (FragmentTabHost) findViewById(R.id.tabhost);
        time = (System.currentTimeMillis() - start_time);
        Log.i(TIME, time);
        // handler and watingDialog must exist before ObtainFriendList runs, since its background
        // work posts watingDialog.show() through handler.
        handler = new Handler();
        initFragmentView();
        time = (System.currentTimeMillis() - start_time);
        Log.i(TIME, time);

        time = (System.currentTimeMillis() - start_time);
        Log.i(TIME, time);

        watingDialog = new ProgressDialog(MainPage.this);
        watingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        watingDialog.setMessage(getString(R.string.loading_friends));
        watingDialog.setIndeterminate(false);
        // Not cancelable, so Back does not close it; the key listener below sends the app to the
        // background instead.
        watingDialog.setCancelable(false);

        watingDialog.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if( keyCode == KeyEvent.KEYCODE_BACK &&
                        event.getAction() ==  KeyEvent.ACTION_UP){
                    MainPage.this.onBackPressed();
                }
                // Returning false leaves the key event to the dialog's normal handling.
                return false;
            }
        });

        time = (System.currentTimeMillis() - start_time);
        Log.i(TIME, time);
        new ObtainFriendList().execute();
        time = (System.currentTimeMillis() - start_time);
        Log.i(TIME, time);
        // Without the "IM" flag the menu opens one second after creation; with it, onResume
        // broadcasts instead. onCreate reads the flag before onResume clears it.
        if(!"IM".equals(getIntent().getStringExtra("flag"))){
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showMenu();
                }
            }, 1000);
        }
    }

    private void initFragmentView() {
        // Each tab needs an indicator view; hidden TextViews keep the tab strip empty, so tabs
        // change only through code such as switchContent.
        TextView indicator = new TextView(this);
        indicator.setVisibility(View.GONE);
        TextView indicator1 = new TextView(this);
        indicator1.setVisibility(View.GONE);
        TextView indicator2 = new TextView(this);
        indicator2.setVisibility(View.GONE);
        TextView indicator3 = new TextView(this);
        indicator3.setVisibility(View.GONE);
        TextView indicator4 = new TextView(this);
        indicator4.setVisibility(View.GONE);
        TextView indicator5 = new TextView(this);
        indicator5.setVisibility(View.GONE);
        TextView indicator6 = new TextView(this);
        indicator6.setVisibility(View.GONE);
        TextView indicator7 = new TextView(this);
        indicator7.setVisibility(View.GONE);
        TextView indicator8 = new TextView(this);
        indicator8.setVisibility(View.GONE);
        TextView indicator9 = new TextView(this);
        indicator9.setVisibility(View.GONE);
        TextView indicator10 = new TextView(this);
        indicator10.setVisibility(View.GONE);
        TextView indicator11 = new TextView(this);
        indicator11.setVisibility(View.GONE);
        TextView indicator12 = new TextView(this);
        indicator12.setVisibility(View.GONE);
        TextView indicator13 = new TextView(this);
        indicator13.setVisibility(View.GONE);

        // setup must precede addTab; the tags are the fragments' class names, the same strings
        // switchContent receives.
        fragmentTabHost.setup(this, getSupportFragmentManager(), R.id.fragment_content);

        fragmentTabHost.addTab(fragmentTabHost.newTabSpec(NewUserFragment.class.getName()).setIndicator(indicator),NewUserFragment.class,null);
        fragmentTabHost.addTab(fragmentTabHost.newTabSpec(XunzhaozhaopianFragment.class.getName()).setIndicator(indicator1),XunzhaozhaopianFragment.class,null);
        fragmentTabHost.addTab(fragmentTabHost.newTabSpec(HotUserListFragment.class.getName()).setIndicator(indicator2),HotUserListFragment.class,null);

        fragmentTabHost.addTab(fragmentTabHost.newTabSpec(SettingsFragment.class.getName()).setIndicator(indicator3),SettingsFragment.class,null);
        fragmentTabHost.addTab(fragmentTabHost.newTabSpec(FindFriendFragment.class.getName()).setIndicator(indicator4),FindFriendFragment.class,null);
        fragmentTabHost.addTab(fragmentTabHost.newTabSpec(BaobaFragment.class.getName()).setIndicator(indicator5),BaobaFragment.class,null);
        fragmentTabHost.addTab(fragmentTabHost.newTabSpec(DynamicFragment.class.getName()).setIndicator(indicator6),DynamicFragment.class,null);
        fragmentTabHost.addTab(fragmentTabHost.newTabSpec(CommentSupportFragment.class.getName()).setIndicator(indicator8),CommentSupportFragment.class,null);
        fragmentTabHost.addTab(fragmentTabHost.newTabSpec(ReceivedPhotoListFragment.class.getName()).setIndicator(indicator9),ReceivedPhotoListFragment.class,null);
        fragmentTabHost.addTab(fragmentTabHost.newTabSpec(PhotoLikeListFragment.class.getName()).setIndicator(indicator10),PhotoLikeListFragment.class,null);

        fragmentTabHost.addTab(fragmentTabHost.newTabSpec(TempFragment.class.getName()).setIndicator(indicator11),TempFragment.class,null);
        fragmentTabHost.addTab(fragmentTabHost.newTabSpec(LastImRecordListFragment.class.getName()).setIndicator(indicator12),LastImRecordListFragment.class,null);
        fragmentTabHost.addTab(fragmentTabHost.newTabSpec(NearbyPersonFragment.class.getName()).setIndicator(indicator13),NearbyPersonFragment.class,null);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy()");
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so polling, the notification clearing and the service start repeat
        // each time the screen returns.
        Api.polling();
        Api.cleanNotification(Api.NOTIFI_ID);
        Intent intent = new Intent(MainPage.this, BackgroundService.class);
        startService(intent);

        super.onResume();
        if("IM".equals(getIntent().getStringExtra("flag"))){
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.setAction("IM_SWITCH_CONTENT");
                    MainPage.this.sendBroadcast(intent);
                }
            }, 1000);
        }
        // Clearing the flag stops later resumes from broadcasting again.
        getIntent().putExtra("flag","");
    }

    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        super.onActivityResult(arg0, arg1, arg2);
        Log.i(TAG, "onActivityResult");
    }

    public static void switchContent(MainPage activity, String tag) {
        activity.getSlidingMenu().showContent();
        // For these tags the host first switches to the TempFragment tab; TabHost ignores a switch
        // to the tab already shown, so the detour makes the target tab change even when it is
        // current.
        if(tag.equals(CommentListFragment.class.getName()) || tag.equals(PhotoLikeListFragment.class.getName()) || tag.equals(ReceivedPhotoListFragment.class.getName())){
            activity.fragmentTabHost.setCurrentTabByTag(TempFragment.class.getName());
        }
        activity.fragmentTabHost.setCurrentTabByTag(tag);
    }

    private long mLastBackClickTime = 0 ;
    ProgressDialog watingDialog;

    @Override
    public void onBackPressed() {
        // The task moves to the background and the activity is not finished; the base class
        // method, which pops it from the activity manager, is not called.
        moveTaskToBack(false);

    }

    /**
     * Runs the FriendsApi and Api calls off the main thread; its result is always null, and
     * onPostExecute only closes the dialog.
     */
    class ObtainFriendList extends AsyncTask<Void, Void, List<User>>{
        List<User> list;
        @Override
        protected List<User> doInBackground(Void... arg0){
            list = FriendsApi.getMutualPowderListForDataBase();
            // With no local friends the loading dialog is shown, posted through handler because
            // dialogs must be shown on the main thread.
            if(list == null || list.size() < 1 ){
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        watingDialog.show();
                    }
                });
            }
            try {
                List<Integer> userIds = new ArrayList<Integer>();
                if(list != null && userIds != null){
                    // userIds collects the login response's friend ids, then drops every id
                    // already in the local list, leaving the ids to fetch; for example, friends
                    // [1, 2, 3] and local users [2] leave [1, 3]. When list is null, userIds stays
                    // empty and nothing is fetched.
                    for(Integer in:MApplication.getInstance().getLoginResponse().getData().getFriends()){
                        userIds.add(in);
                    }
                    for(User user: list){
                        if(!userIds.contains(user.getId())) continue;

                        // Boxing the id makes List.remove remove by value; an int argument would
                        // remove by index.
                        userIds.remove(new Integer(user.getId()));
                    }
                }


                if(userIds != null && userIds.size() > 0){
                    // One batch request covers all missing ids; a null response or a null data map
                    // skips the insert loop.
                    UserBatchInfoResponse userBatchInfoResponse 
                            = Api.getUserBatchInfo(userIds, 0);
                    Map<Integer, User> map = null;
                    if(userBatchInfoResponse != null){
                        map = userBatchInfoResponse.getData();
                    }
                    
                    Set<Integer> set = null;
                    if(map != null) {
                        set = map.keySet();
                    }
                    if(set != null){
                        for(Integer user_id: set){
                            // Each returned user is inserted or updated locally with the value 1.
                            FriendsApi.inserOrUpdate(map.get(user_id),1);
                        }

                    }
                }
            } catch (Exception e) {
                // Any failure in the sync is printed and swallowed; onPostExecute still runs and
                // closes the dialog.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(List<User> result){
            super.onPostExecute(result);
            try {
                // dismiss runs whether or not the dialog was shown; the try block keeps a failed
                // dismiss from propagating.
                if(watingDialog != null) watingDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
