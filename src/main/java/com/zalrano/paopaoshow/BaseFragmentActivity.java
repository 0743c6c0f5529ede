/*
 * Base screen for pages with a left sliding menu. On creation it may send the user back to
 * Launcher, registers itself with the application's activity manager, fills the behind view with a
 * LeftMenuFragment and styles the menu. Back presses unregister it before the normal handling.
 */
package com.zalrano.paopaoshow;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.zalrano.paopaoshow.activity.Launcher;
import com.zalrano.paopaoshow.fragment.LeftMenuFragment;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivity;

public class BaseFragmentActivity extends SlidingActivity {

    public static final String TAG = BaseFragmentActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When a restart is flagged, Launcher is started and every tracked activity popped, yet
        // this activity is still pushed and built below.
        if(MApplication.getInstance().isNeedRestart()){
            Intent intent = new Intent(BaseFragmentActivity.this, Launcher.class);
            startActivity(intent);
            MApplication.getInstance().getActivityManager().popAllActivity();
        }
        MApplication.getInstance().getActivityManager().pushActivity(BaseFragmentActivity.this);
        setBehindContentView(R.layout.menu_frame);
        FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
        LeftMenuFragment frag = new LeftMenuFragment();
        t.replace(R.id.menu_frame, frag);
        t.commit();

        SlidingMenu sm = getSlidingMenu();
        sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setShadowDrawable(R.drawable.shadow);
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        sm.setFadeDegree(0.35f);
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        // A scale of 0 keeps the menu fixed while the content slides over it.
        sm.setBehindScrollScale(0f);
    }

    @Override
    public void onBackPressed() {

        MApplication.getInstance().getActivityManager().popActivity(this);

        super.onBackPressed();
    }
}
