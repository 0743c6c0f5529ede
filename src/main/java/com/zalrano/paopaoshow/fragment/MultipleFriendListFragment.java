/*
 * Shows the user's mutual-follow friends as a list grouped by the first character of each user's
 * pinyin, with pinned section headers and a letter sidebar for jumping between groups. The
 * "is_show_checkbox" argument picks one of two modes. In plain mode there is a title bar,
 * pull-down refresh from the server and a "maybe know" entry, and tapping a row opens a chat. In
 * multi-select mode there are recently tossed friends as extra rows, and ticked users are
 * collected in DataSpace.mass_user and reported through OnItemCheckBoxChange. Every reload from
 * the database, server or search refills the shared list and then calls initData to rebuild the
 * grouping.
 */
package com.zalrano.paopaoshow.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrano.paopaoshow.Constants;
import com.zalrano.paopaoshow.DataSpace;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.activity.ImActivity;
import com.zalrano.paopaoshow.activity.MaybeKnower;
import com.zalrano.paopaoshow.activity.Search;
import com.zalrano.paopaoshow.adapter.MultipleFriendAdapter;
import com.zalrano.paopaoshow.beans.NewFollwee;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.customInterface.FriendListUIUpDate;
import com.zalrano.paopaoshow.db.FriendsDBApi;
import com.zalrano.paopaoshow.db.MaybeKnowDBApi;
import com.zalrano.paopaoshow.ppsapi.Api;
import com.zalrano.paopaoshow.ppsapi.FriendsApi;
import com.zalrano.paopaoshow.utils.ApplicationSettings;
import com.zalrano.paopaoshow.utils.ImageManager;
import com.zalrano.paopaoshow.utils.Log;
import com.zalrano.paopaoshow.utils.UIUtil;
import com.zalrano.paopaoshow.view.BladeView;
import com.zalrano.paopaoshow.view.PinnedHeaderListView;
import com.zalrano.paopaoshow.view.PullDownView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class MultipleFriendListFragment extends Fragment implements AdapterView.OnItemClickListener, FriendListUIUpDate {

    public static final String MUTUAL_POWDER_FRIENDS_CHANGE = "com.zalrano.paopaoshow.fragment.MultipleFriendListFragment";

    private static final String TAG = "MultipleFriendListFragment";

    private static final String TAG2 = "MultipleFriendListFragment2";

    private static final String FORMAT = "^[a-z,A-Z].*$";

    /**
     * Holds whichever instance is currently resumed (set in onResume, cleared in onPause), so the
     * static upDateUI can reach it.
     */
    private static FriendListUIUpDate friendListUIUpDate;

    private boolean isShowCheckBox = false;

    /**
     * Read from the "to_flag" argument; 1 means the list was opened for chat messages, which
     * retitles the header and closes the host activity after a chat is opened.
     */
    private int flag = 0;

    private ObtainFriendListTask friendListTask;
    
    PullDownView downView;
    
    /**
     * Only attached in plain mode, so refresh requests come only from the pull-down view there;
     * load-more does nothing because setHasMore(false) is applied.
     */
    PullDownView.OnRefreshListioner onRefreshListioner = new PullDownView.OnRefreshListioner() {
        @Override
        public void onRefresh() {
            obtainFriend();
        }
        @Override
        public void onLoadMore() {
           
        }
    };

    class ObtainFriendListTask extends AsyncTask<Void, Void, List<User>> {

        @Override
        protected List<User> doInBackground(Void... params) {
            return FriendsApi.getMutualPowderList(true);
        }

        @Override
        protected void onPostExecute(List<User> result) {
            // On a null result the current list is kept, but the pull-down spinner is still
            // stopped below.
            super.onPostExecute(result);
            if (result != null) {
                if (list != null) {
                    list.clear();
                }
                // The adapter is told about the emptied list before the new users are added;
                // initData then posts the section update.
                mAdapter.notifyDataSetChanged();
                list.addAll(result);
                initData();
            }
            downView.onRefreshComplete();
        }

    }

    /**
     * 排序用到
     * 
     */
    Comparator<User> pinyinComparator = new Comparator<User>() {
        @Override
        public int compare(User lhs, User rhs) {
            // Treats the pair as equal when lhs is null or rhs has no pinyin; otherwise it uses
            // plain String order of the pinyin.
            if (lhs == null || rhs.getPy() == null) {
                return 0;
            } else {
                return lhs.getPy().compareTo(rhs.getPy());
            }
        }
    };

    /**
     * Section key to the users in that section; rebuilt from scratch by every initData call.
     */
    private Map<String, List<User>> mMap;

    /**
     * Section key to the index of its first user within the adapter's data, excluding list header
     * views; the letter sidebar looks keys up here.
     */
    private Map<String, Integer> mIndexer;

    private List<String> mSections;

    /**
     * Start index of each section, in the same order as mSections.
     */
    private List<Integer> mPositions;

    PinnedHeaderListView mListView;

    private BladeView mLetter;

    MultipleFriendAdapter mAdapter;

    /**
     * Shared with mAdapter, which was constructed with this same list, so clear/addAll here change
     * what the adapter shows.
     */
    List<User> list;

    Handler handler;

    private Activity activity;

    public MultipleFriendListFragment() {
    }

    private OnItemCheckBoxChange onItemCheckBoxChange;

    /**
     * Multi-select mode needs this listener, because the recent-toss check boxes call onChange on
     * it whenever a box is toggled.
     */
    public MultipleFriendListFragment(OnItemCheckBoxChange onItemCheckBoxChange) {
        this.onItemCheckBoxChange = onItemCheckBoxChange;
    }

    public interface OnItemCheckBoxChange extends Serializable {
        public void onChange(List<User> list);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = getActivity();
        // Replacing the map on each creation drops selections left over from an earlier list.
        DataSpace.mass_user = new HashMap<Integer, User>();
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.isShowCheckBox = bundle.getBoolean("is_show_checkbox", false);
            this.flag = bundle.getInt("to_flag", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must exist before initView, since the adapter is built around this instance.
        list = new ArrayList<User>();
        View view = null;
        if (!isShowCheckBox) {
            view = inflater.inflate(R.layout.multiple_friend_list_main, null);
            View[] views = UIUtil.getHeadButtons(view, getString(R.string.mutual_powder), false, true, false, false);
            views[0].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                }
            });
            
            downView = (PullDownView) view.findViewById(R.id.list_pulldown_view);
            // Stops any refresh indicator left showing before the listener is attached.
            downView.onRefreshComplete();
            downView.setRefreshListioner(onRefreshListioner);
            
        } else {
            view = inflater.inflate(R.layout.multiple_friend_list, null);
        }
        // Created on the main thread here, before initData, which posts adapter updates to it.
        handler = new Handler();
        initView(view);
        // The list is still empty here, so this only sets up empty sections; real data arrives
        // from onResume.
        initData();
        // 多选模式下没有下拉刷新控件
        if (downView != null) {
            downView.setHasMore(false);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here means upDateUI only reaches a fragment that is on screen.
        friendListUIUpDate = this;
        new Thread() {
            public void run() {
                // The database read runs on this background thread, and the merge into list is
                // posted back to the main-thread handler so the adapter is only changed there.
                final List<User> temp = FriendsDBApi.getMutualPowderlist();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null read keeps whatever the list already holds.
                        if (temp != null) {
                            list.clear();
                            list.addAll(temp);
                            initData();
                        }
                    }
                });
            };
        }.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        friendListUIUpDate = null;

    }

    private void obtainFriend() {
        // Cancels a refresh still in progress so only the latest task delivers results.
        if (friendListTask != null) {
            friendListTask.cancel(true);
            friendListTask = null;
        }
        friendListTask = new ObtainFriendListTask();
        friendListTask.execute();
    }

    private void initView(View view) {
        mListView = (PinnedHeaderListView) view.findViewById(R.id.friends_display);
        mLetter = (BladeView) view.findViewById(R.id.friends_myletterlistview);
        mLetter.setOnItemClickListener(new BladeView.OnItemClickListener() {
            @Override
            public void onItemClick(String s) {
                if (s != null) {
                    // Sidebar letters are lowercased to match the section keys. The jump adds the
                    // header view count because the search box and other header rows come before
                    // adapter rows; for example, section "l" at index 3 with two headers selects
                    // row 5.
                    if (s != null && mIndexer != null && mIndexer.get((s.toLowerCase())) != null) {
                        mListView.setSelection(mIndexer.get((s.toLowerCase())) + mListView.getHeaderViewsCount());
                    }
                }
            }
        });

        // Added first, so the search box is always the topmost header in both modes.
        addSearchEditeText(mListView);
        if (isShowCheckBox) {
            addLatelyHeadViews(mListView);
        } else {
            /**
             * 添加 加跟好友的layout
             */
            addFriendItem(view);
            /**
             * 添加可能认识的
             */
            List<NewFollwee> l = MaybeKnowDBApi.getNewFollweeList(MaybeKnowDBApi.OLD_DATA);
            // The entry is shown if there is an unseen suggestion or if older suggestions are
            // stored.
            if (ApplicationSettings.getHaveNewMaybeKnow() || (l != null && l.size() > 0)) {
                addMaybeKnow(mListView);
            }
        }
        /**
         * 真正数据的
         */
        mAdapter = new MultipleFriendAdapter(activity, list, mSections, mPositions, mListView, onItemCheckBoxChange,
                isShowCheckBox);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(mAdapter);
        mListView.setPinnedHeaderView(LayoutInflater.from(activity).inflate(R.layout.listview_head, mListView, false));
        mListView.setOnItemClickListener(this);
    }

    /**
     * 按首字母分组，生成分组索引数据
     */
    private void initData() {
        // New collections are created on every call rather than cleared, so the adapter only sees
        // them after the posted upDateSections.
        mSections = new ArrayList<String>();
        mMap = new HashMap<String, List<User>>();
        mPositions = new ArrayList<Integer>();
        mIndexer = new HashMap<String, Integer>();
        // 按拼音排序
        if (list != null) {
            Collections.sort(list, pinyinComparator);
            String firstName = null;
            for (int i = 0; i < list.size(); i++) {
                User user = list.get(i);
                // Assumes each user's py is non-null and non-empty, since its first character
                // picks the section key.
                firstName = user.getPy().substring(0, 1);
                // 字母开头的按首字母分组
                if (firstName.matches(FORMAT)) {
                    if (mSections.contains(firstName)) {
                        mMap.get(firstName).add(user);
                    } else {
                        mSections.add(firstName);
                        List<User> list = new ArrayList<User>();
                        list.add(user);
                        mMap.put(firstName, list);
                    }
                }
                // 其它的归入#
                else {
                    if (mSections.contains("#")) {
                        mMap.get("#").add(user);
                    } else {
                        mSections.add("#");
                        List<User> list = new ArrayList<User>();
                        list.add(user);
                        mMap.put("#", list);
                    }
                }
            }
            // 将#放到最后
            if (mSections.contains("#")) {
                mSections.remove("#");
                mSections.add("#");
            }
            // Running total of section sizes; for example, sorted py values an, bo, bz, li give
            // sections a, b, l at positions 0, 1, 3.
            int pos = 0;
            for (int i = 0; i < mSections.size(); i++) {
                mIndexer.put(mSections.get(i), pos);
                Log.i(TAG, mSections.get(i) + "  " + pos);
                mPositions.add(pos);
                pos += mMap.get(mSections.get(i)).size();
            }
        }
        // Posted rather than run directly, so the adapter update happens on the handler's thread
        // even when initData is called from elsewhere.
        handler.post(new Runnable() {
            @Override
            public void run() {
                mAdapter.upDateSections(mSections, mPositions);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 添加最近抛过的好友头
     * 
     * @param listView
     */
    private void addLatelyHeadViews(ListView listView) {

        List<User> list = Api.getLatelyToss();
        // Recent-toss rows are added only when there are at least two of them; each row becomes a
        // list header, not an adapter item.
        if (list != null && list.size() >= 2) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            for (int i = 0; i < list.size(); i++) {
                final User user = list.get(i);
                View convertView = inflater.inflate(R.layout.user_list_item_multiple, null);
                convertView.setBackgroundColor(0xfffff7da);
                LinearLayout friends_item_header_parent = (LinearLayout) convertView
                        .findViewById(R.id.friends_item_header_parent);
                // Only the first row shows the group caption, so the rows read as one titled
                // block.
                if(i==0){
                    friends_item_header_parent.setVisibility(View.VISIBLE);
                    TextView friends_item_header_text = (TextView) convertView.findViewById(R.id.friends_item_header_text);
                    friends_item_header_text.setText("最近抛过的好友");
                }else{
                    friends_item_header_parent.setVisibility(View.GONE);
                }
                CheckBox user_choice = (CheckBox) convertView.findViewById(R.id.user_choice);
                // The user is stored on the box so that the shared listener logic can tell which
                // user changed.
                user_choice.setTag(user);
                user_choice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        User user = (User) buttonView.getTag();
                        if (isChecked) {
                            // Selections are kept by user id in the shared DataSpace map and
                            // mirrored in the adapter's tempList, so adapter rows for the same
                            // user can show the same checked state.
                            DataSpace.mass_user.put(user.getId(), user);
                            mAdapter.tempList.add(user.getId());
                        } else {
                            DataSpace.mass_user.remove(user.getId());
                            mAdapter.delTempList(mAdapter.tempList, new Integer(user.getId()));
                        }
                        // The listener receives a new list of every currently selected user, not
                        // just the one that changed.
                        Collection<User> c = DataSpace.mass_user.values();
                        List<User> temp = new ArrayList<User>();
                        if (c != null && c.size() > 0) {
                            for (User u : c) {
                                temp.add(u);
                            }
                        }
                        onItemCheckBoxChange.onChange(temp);
                        Log.i(TAG, DataSpace.mass_user.size());
                        mAdapter.notifyDataSetChanged();
                    }
                });

                TextView nick_name = (TextView) convertView.findViewById(R.id.nick_name);
                nick_name.setText(user.getNickname());
                ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar);
                ImageManager.getInstance().download(user.getAvatar(), avatar);

                listView.addHeaderView(convertView);
            }
        }
    }

    private void addSearchEditeText(ListView listView) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.mutual_powder_search_layout, null);
        EditText mutual_search_edittext = (EditText) view.findViewById(R.id.mutual_search_edittext);
        mutual_search_edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null) {
                    List<User> userList;
                    // Non-empty text queries the server search; clearing the box restores the
                    // stored mutual list from the database.
                    if (s.length() > 0) {
                        userList = FriendsApi.searchMutualPowderFor(s.toString());
                    } else {
                        userList = FriendsDBApi.getMutualPowderlist();
                    }
                    // The list is emptied even if the lookup returns null, so a search with no
                    // result shows an empty list.
                    if (list != null) {
                        list.clear();
                        mAdapter.notifyDataSetChanged();
                    }
                    if (userList != null) {
                        list.addAll(userList);
                        mAdapter.notifyDataSetChanged();
                    }
                    // Runs on every keystroke and regroups whatever the list now holds.
                    initData();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        listView.addHeaderView(view);
    }

    private void addFriendItem(View view) {
        // views[0] is the back button, views[1] the right-hand image button and views[2] the
        // title, as used here and in onCreateView.
        View[] views = UIUtil.getHeadButtons(view, getString(R.string.mutual_powder), false, true, false, false);
        ImageView rightButton = (ImageView) views[1];
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setImageResource(R.drawable.add_friend);
        rightButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(activity, Search.class);
                UIUtil.startActivityForAnim(activity, intent);
            }
        });

        // When opened for chat messages, the add-friend button is hidden and the title is changed.
        if (flag == 1) {// 聊天消息的时候
            views[1].setVisibility(View.GONE);
            TextView title = (TextView) views[2];
            title.setText(activity.getText(R.string.im2friend));
        }
    }

    private void addMaybeKnow(ListView listView) {
        LayoutInflater mInflater = LayoutInflater.from(activity);
        View v = mInflater.inflate(R.layout.maybe_know_item, null);
        // The "new" badge depends only on the unseen flag, even when the entry is shown because of
        // stored data.
        if (ApplicationSettings.getHaveNewMaybeKnow()) {
            v.findViewById(R.id.remind_new).setVisibility(View.VISIBLE);
        }
        v.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Clearing the flag before leaving keeps the badge hidden when the list is
                // rebuilt.
                v.findViewById(R.id.remind_new).setVisibility(View.GONE);
                ApplicationSettings.setHaveNewMaybeKnow(false);
                Intent intent = new Intent(activity, MaybeKnower.class);
                UIUtil.startActivityForAnim(activity, intent);
            }
        });
        listView.addHeaderView(v);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position counts header views, so items are read from the list's own adapter, not
        // mAdapter.
        User user = (User) parent.getAdapter().getItem(position);
        Intent intent = new Intent(activity, ImActivity.class);
        intent.putExtra(Constants.USER_KEY, user);
        if (!isShowCheckBox) {
            UIUtil.startActivityForAnim(activity, intent);
            // In chat-message mode the host activity closes once the chat is open.
            if (flag == 1) {
                activity.finish();
            }
        } else {
            CheckBox user_choice = (CheckBox) view.findViewById(R.id.user_choice);
            // In multi-select mode a tap toggles the row's check box instead of opening a chat.
            user_choice.setChecked(!user_choice.isChecked() ? true : false);
        }

    }

    @Override
    public void upDate() {
        // Reads the database on the caller's thread; only the adapter refresh inside initData is
        // posted to the handler.
        final List<User> temp = FriendsDBApi.getMutualPowderlist();
        if (temp != null) {
            list.clear();
            list.addAll(temp);
        }
        initData();
    }

    public static void upDateUI() {
        // Does nothing when no instance is resumed.
        if (friendListUIUpDate != null) {
            friendListUIUpDate.upDate();
        }
    }
}
