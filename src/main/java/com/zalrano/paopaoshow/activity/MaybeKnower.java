/*
 * Shows people the user may know, read from two stored follow-notification lists, and lets the
 * user follow or unfollow each one in place. onCreate sorts the stored rows into two titled
 * sections inside one flat list of maps that backs MaybeKnowerAdapter, and the adapter keeps a
 * reference back to this activity. A tap on a row's add button reaches onClick, which remembers
 * that button and starts AddFansTask. The task reads the User from the button's tag, posts the
 * follow change, then updates the icon and removes the row from the database. The delete button
 * wipes both the stored table and the on-screen list.
 */
package com.zalrano.paopaoshow.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.adapter.MaybeKnowerAdapter;
import com.zalrano.paopaoshow.beans.NewFollwee;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.beans.UserFollowRequest;
import com.zalrano.paopaoshow.beans.UserFollowResponse;
import com.zalrano.paopaoshow.db.MaybeKnowDBApi;
import com.zalrano.paopaoshow.json.JsonUtls;
import com.zalrano.paopaoshow.utils.HttpUtils;
import com.zalrano.paopaoshow.utils.Log;
import com.zalrano.paopaoshow.utils.UIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MaybeKnower extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    public static final String TAG = "MaybeKnower";
    Context context;
    MaybeKnowerAdapter adapter;
    /**
     * Flat backing list where each map holds one of three keys: "title" with a section heading, or
     * "new_followee_bi" or "new_followee" mapped to a NewFollwee. onItemClick and the sorting in
     * onCreate both depend on these keys.
     */
    List<HashMap<String, Object>> list;
    ProgressDialog watingDialog;
    String nickName;
    /**
     * Holds the add button clicked last. onClick sets it before the task starts, and AddFansTask
     * reads whatever button it holds at that moment in both doInBackground and onPostExecute.
     */
    ImageView third_add_btn;
    /**
     * Only one task is kept, and starting a new one cancels the previous one.
     */
    AddFansTask addFansTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maybe_know);
        list = new ArrayList<HashMap<String, Object>>();
        adapter = new MaybeKnowerAdapter(this, list);
        adapter.maybeKnower = this;
        context = this;
        View[] views = UIUtil.getHeadButtons(MaybeKnower.this, getString(R.string.maybe_know_people), false, true, true, false);
        ImageView btn = (ImageView) views[0];
        btn.setImageResource(R.drawable.back);
        btn.setOnClickListener(this);
        btn = (ImageView) views[1];
        btn.setImageResource(R.drawable.delete);
        btn.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title);
        title.setMaxWidth(280);
        ListView listview = (ListView) findViewById(R.id.listview_maybe_know);
        listview.setOnItemClickListener(this);
        listview.setAdapter(adapter);

        List<NewFollwee> newlist = new ArrayList<NewFollwee>();
        List<NewFollwee> oldlist = new ArrayList<NewFollwee>();
        // Rows from getNewFollweeList(NEW_DATA) are flagged new and added before those from
        // getNewFollweeList(OLD_DATA), so within each section they come first.
        List<NewFollwee> oldDataList = MaybeKnowDBApi.getNewFollweeList(MaybeKnowDBApi.OLD_DATA);
        List<NewFollwee> newDataList = MaybeKnowDBApi.getNewFollweeList(MaybeKnowDBApi.NEW_DATA);
        if (newDataList.size() > 0) {
            Log.e(TAG, newDataList.toString());
            // The loop walks from the end, so rows reach each section in the reverse of the order
            // the database call returned them. Only the two known types are kept, and a row of any
            // other type is dropped.
            for (int i = newDataList.size() - 1; i >= 0; i--) {
                newDataList.get(i).setIsNew(true);
                if (newDataList.get(i).getType().equals("new_followee_bi")) {
                    newlist.add(newDataList.get(i));
                } else if (newDataList.get(i).getType().equals("new_followee")) {
                    oldlist.add(newDataList.get(i));
                }
            }
        } else {
            Log.e(TAG, "get maybe new list none~~~" + newDataList.size());
        }
        if (oldDataList.size() > 0) {
            Log.e(TAG, oldDataList.toString());
            // Same split as above, but these rows are not passed to setIsNew(true).
            for (int i = oldDataList.size() - 1; i >= 0; i--) {
                if (oldDataList.get(i).getType().equals("new_followee_bi")) {
                    newlist.add(oldDataList.get(i));
                } else if (oldDataList.get(i).getType().equals("new_followee")) {
                    oldlist.add(oldDataList.get(i));
                }
            }
        } else {
            Log.e(TAG, "get maybe old list none~~~" + oldDataList.size());
        }

        // A heading row is added only when its section has rows, so an empty section leaves no
        // heading behind.
        if (newlist.size() > 0) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("title", getString(R.string.focus_me));
            list.add(map);
            for (int i = 0; i < newlist.size(); i++) {
                map = new HashMap<String, Object>();
                map.put("new_followee_bi", newlist.get(i));
                list.add(map);
            }
        }
        if (oldlist.size() > 0) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("title", getString(R.string.comment_friend));
            list.add(map);
            for (int i = 0; i < oldlist.size(); i++) {
                map = new HashMap<String, Object>();
                map.put("new_followee", oldlist.get(i));
                list.add(map);
            }
        }
        adapter.notifyDataSetChanged();
        watingDialog = new ProgressDialog(this);
        watingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        watingDialog.setMessage(getString(R.string.plz_wait));
        watingDialog.setIndeterminate(false);
        // Back on key-up closes the spinner. Returning false lets the key go on to normal
        // handling. The running AddFansTask is not cancelled, so its onPostExecute still applies
        // the answer.
        watingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    dialog.dismiss();
                }
                return false;
            }
        });
    }

    /**
     * Cancelling the older task first means only the newest request reaches onPostExecute.
     * cancel(true) may also interrupt an HTTP call that is already in flight.
     */
    private void reqAddRemoveFans() {
        if (addFansTask != null) {
            addFansTask.cancel(true);
        }
        addFansTask = new AddFansTask();
        addFansTask.execute(nickName);
    }

    class AddFansTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            if (!watingDialog.isShowing()) {
                watingDialog.show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // The tag must hold the row's User, and its follow value picks the request. "0" (not
            // following) sends cancel "0" to follow, and any other value sends cancel "1" to
            // unfollow.
            User user = (User) third_add_btn.getTag();
            String cancel = user.getFollow().equals("0") ? "0" : "1";
            UserFollowRequest request = new UserFollowRequest();
            request.getData().setFollowee_id(user.getId() + "");
            request.getData().setCancel(cancel);
            // The request bean travels as JSON in a single "json" form field, appended to the list
            // returned by getNVlist.
            List<NameValuePair> list = HttpUtils.getNVlist();
            list.add(new BasicNameValuePair("json", JsonUtls.BeanToJson(request)));
            return HttpUtils.ExecuteHttpPost(null, list);
        }

        @Override
        protected void onPostExecute(String json) {
            super.onPostExecute(json);
            watingDialog.dismiss();
            if (json != null) {
                UserFollowResponse userFollowResponse = JsonUtls.JsonToObject(json, UserFollowResponse.class);
                // On rsp "1" the local User is flipped to match the server. Following now shows
                // cancel_follow, or mutual when followed is not "0", and unfollowing shows add.
                // For example, follow "0" with followed "1" becomes follow "1" with the mutual
                // icon.
                if ("1".equals(userFollowResponse.getRsp())) {
                    User user = (User) third_add_btn.getTag();
                    MApplication.getInstance().showMsg(userFollowResponse.getData().getMessage());
                    if (user.getFollow().equals("0")) {
                        user.setFollow("1");
                        if (user.getFollowed().equals("0")) {
                            third_add_btn.setImageResource(R.drawable.cancel_follow);
                        } else {
                            third_add_btn.setImageResource(R.drawable.mutual);
                        }

                    } else {
                        user.setFollow("0");
                        third_add_btn.setImageResource(R.drawable.add);
                    }
                    Log.e(TAG, "need remove this man's data~");
                    // The stored row is deleted after either change, but list is left as it is, so
                    // the row stays visible until the screen is built again.
                    MaybeKnowDBApi.deleteNewFollwee(user.getId());
                } else {
                    // A failure shows the server message only when it is non-empty. A null json
                    // dismisses the dialog and shows nothing.
                    if (userFollowResponse.getMessage() != null && userFollowResponse.getMessage().length() > 0) {
                        MApplication.getInstance().showMsg(userFollowResponse.getMessage());
                    }
                }
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.left_button:
            onBackPressed();
            break;
        case R.id.right_button:
            Log.e(TAG, "click right_button~");
            // Clears the stored rows and the on-screen list together so the two stay in step.
            MaybeKnowDBApi.cleanNewFollwee();
            list.clear();
            adapter.notifyDataSetChanged();
            break;
        case R.id.third_add_btn:
            third_add_btn = (ImageView) v;
            reqAddRemoveFans();
            break;
        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        @SuppressWarnings("unchecked")
        HashMap<String, Object> map = (HashMap<String, Object>) parent.getAdapter().getItem(position);
        if (map != null) {
            Log.e(TAG, map.toString());
        }
        // Heading rows hold neither key, so tapping one finds no NewFollwee and does nothing.
        NewFollwee newFollwee = (NewFollwee) map.get("new_followee_bi");
        if (newFollwee == null) {
            newFollwee = (NewFollwee) map.get("new_followee");
        }

        if (newFollwee != null) {
            User user = newFollwee.getUser();
            UIUtil.startToOtherMainPage(this, user, null, null);
        }
    }
}
