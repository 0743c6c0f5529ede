/*
 * Settings screen that builds its layout once and reuses it on later onCreateView calls. One
 * shared click listener maps each row to a settings activity or to a logout confirmation, and the
 * header's first button goes through the same listener.
 */
package com.zalrano.paopaoshow.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.activity.About;
import com.zalrano.paopaoshow.activity.Launcher;
import com.zalrano.paopaoshow.activity.Say2PaoPaoXiong;
import com.zalrano.paopaoshow.activity.SettingNormal;
import com.zalrano.paopaoshow.activity.SettingNotice;
import com.zalrano.paopaoshow.activity.SettingPrivacy;
import com.zalrano.paopaoshow.background.BackgroundService;
import com.zalrano.paopaoshow.im.XmppModel;
import com.zalrano.paopaoshow.ppsapi.Api;
import com.zalrano.paopaoshow.utils.AccessTokenKeeper;
import com.zalrano.paopaoshow.utils.ApplicationSettings;
import com.zalrano.paopaoshow.utils.UIUtil;

public class SettingsFragment extends Fragment {

    /**
     * Host activity taken in onCreate; it is used for intents, strings, the logout dialog and back
     * navigation.
     */
    Activity activity;

    /**
     * Cached root view, so the layout is inflated and wired only once per fragment instance.
     */
    private View view;

    CompoundButton.OnCheckedChangeListener checkBoxChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
            }
        }
    };

    /**
     * Each row id opens its activity through UIUtil.startActivityForAnim; left_button instead
     * calls the host's onBackPressed.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.left_button:
                activity.onBackPressed();
                break;
            case R.id.flow_record:
                // The intent declared here is reused by the later cases, since all cases of a
                // switch share one scope.
                Intent intent = new Intent(activity, SettingNormal.class);
                UIUtil.startActivityForAnim(activity, intent);
                break;
            case R.id.block_list:
                intent = new Intent(activity, SettingPrivacy.class);
                UIUtil.startActivityForAnim(activity, intent);
                break;
            case R.id.new_nodify:
                intent = new Intent(activity, SettingNotice.class);
                UIUtil.startActivityForAnim(activity, intent);
                break;
            case R.id.about:
                intent = new Intent(activity, About.class);
                UIUtil.startActivityForAnim(activity, intent);
                break;
            case R.id.feedback:
                intent = new Intent(activity, Say2PaoPaoXiong.class);
                UIUtil.startActivityForAnim(activity, intent);
                break;
            case R.id.logout:
                // Logout first asks for confirmation; Cancel only dismisses the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setIcon(null);
                builder.setTitle(activity.getString(R.string.logout_affirm));
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Shuts the IM connection and stops BackgroundService, then clears the
                        // login info, access token, unread and inbox flags and login flag. It then
                        // starts Launcher and pops the activities tracked by the application's
                        // manager.
                        dialog.dismiss();
                        XmppModel.getInstance().shutIm();
                        activity.stopService(new Intent(activity, BackgroundService.class));
                        ApplicationSettings.cleanLoginInfo(activity);
                        Intent intent = new Intent(activity, Launcher.class);
                        // CLEAR_TOP removes any activities above an existing Launcher in the task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        AccessTokenKeeper.clear(activity);
                        ApplicationSettings.setHasImUnread(false);
                        ApplicationSettings.setHasInbox(false);
                        ApplicationSettings.setLoginFlag(activity, null);
                        UIUtil.startActivityForAnim(activity, intent);
                        MApplication.getInstance().getActivityManager().popAllActivity();
                    }
                });
                Dialog dialog = builder.create();
                dialog.show();
                break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates and wires the layout; later calls return the cached view.
        if (view == null) {
            view = inflater.inflate(R.layout.settings_fragment, null);
            // Sets the header title to the settings string and gives the first returned head
            // button the shared listener.
            UIUtil.getHeadButtons(view, activity.getString(R.string.settings), false, true, false, false)[0]
                    .setOnClickListener(onClickListener);
            view.findViewById(R.id.flow_record).setOnClickListener(onClickListener);

            ApplicationSettings.getSpareFlowModle(activity);
            view.findViewById(R.id.new_nodify).setOnClickListener(onClickListener);
            view.findViewById(R.id.logout).setOnClickListener(onClickListener);

            view.findViewById(R.id.block_list).setOnClickListener(onClickListener);
            view.findViewById(R.id.about).setOnClickListener(onClickListener);

            view.findViewById(R.id.feedback).setOnClickListener(onClickListener);
            ImageView updata_flag = (ImageView) view.findViewById(R.id.updata_flag);
            // The update marker is shown only when Api.isUpdata() is true.
            if (Api.isUpdata()) {
                updata_flag.setVisibility(View.VISIBLE);
            }
            else {
                updata_flag.setVisibility(View.GONE);
            }
        }
        // A reused view may still be attached to its former container. Removing it first avoids
        // the IllegalStateException Android throws when a view that already has a parent is added
        // again.
        ViewGroup vg = (ViewGroup) view.getParent();
        if (vg != null) {
            vg.removeView(view);
        }
        return view;
    }

}
