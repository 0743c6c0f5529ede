/*
 * Persists user and app preferences as key/value pairs in one private SharedPreferences file named
 * "settings", with a static getter and setter for each key. Every accessor reaches that file
 * through the private getSharedPreferences helper or an inline call with the same name and mode,
 * so all keys share one namespace. Methods without a Context parameter use the MApplication
 * singleton, so they work only once that instance exists. Writes use commit, which persists
 * synchronously before returning. A few methods do more than plain storage: they derive defaults
 * from the login response, count calls, show a message, or switch the default URL in
 * PaopaoshowConfig.
 */
package com.zalrano.paopaoshow.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.PaopaoshowConfig;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.beans.LoginResponse;

/**
 * All members are static, and the class keeps no state in memory apart from the key strings. Every
 * value lives in the preferences file, so settings survive restarts and different screens see the
 * same data.
 */
public class ApplicationSettings {

    /**
     * This is the preferences file name, not a key inside it. Changing it points every accessor at
     * a new, empty file, so every getter then returns its hard-coded default.
     */
    private static String SETTINGS_KEY = "settings";
    private static String NOTICE_KEY = "notice";// 有新消息提示。
    private static String NOTICE_SOUND = "notice_sound";// 提示声音
    private static String NOTICE_SHAKE = "notice_shake";// 提示震动
    private static String PUSH_CHAT = "push_chat";// 接收聊天功能
    private static String PUSH_COMMENT = "push_comment";// 接收评论功能

    private static String PUSH_HELLO = "push_hello";// 接收打招呼功能
    private static String IM_HELLO = "im_hello";
    private static String PUSH_CHAT_NODETAIL = "push_chat_nodetail";// 打开时接收消息不显示详细内容
    /**
     * The stored key is the literal "gps". Changing any key string in this class leaves data saved
     * under the old name unreachable, and the matching getter silently returns its default from
     * then on.
     */
    private static String NEAR_CANSEE = "gps";

    // 附近性别类型 键
    private static String NEARBY_GENDERTYPE = "nearby_gendertype";

    private static String SPARE_FLOW_KEY = "spare_flow";// 省流量模式。
    private static String BELLS_KEY = "bells_state";// 更换铃声
    private static String LOGIN_FROM = "login_from";
    private static String DISPLAY_TIME = "new_display_time";// 显示时间

    /**
     * 摇一摇的判断标志
     */
    private static String HAS_TOSSed = "has_toss";
    private static String HAS_SHOW_GUIDE = "has_show_guide";
    /**
     * This key is read by haveBackgrondPhus and written by setHaveBackgrondPhus. It defaults to
     * false.
     */
    private static String HAVA_BACKGROND_PUSH = "backgrond_push";
    private static String SHAKE_MAIN = "shake_main";
    /**
     * The auto-pick methods setIsAutoPick and isAutoPick read and write this key, not any of the
     * shake methods.
     */
    private static String PPS_SHAKE = "pps_shak";
    // 魅力榜计数条件.
    private static String CHARMRANKINGLIMITE = "charmrankinglimite";
    // 魅力榜类别.
    private static String CHARMRANKINGTYPE = "charmrankingtype";
    // 魅力榜达人选项
    private static String CHARMRANKINGMEILITITLE = "charmrankingmeilititle";
    // 魅力达人选中标记位
    private static String CHARMRANKINGMEILISELECT = "charmrankingmeiliselect";
    // 土豪达人选中标记位
    private static String CHARMRANKINGTUHAOSELECT = "charmrankingtuhaoselect";

    /**
     * 附近公告栏
     */
    private static String NEARBY_BILLBOARD = "nearby_billboard";

    //记录用户上传照片的权限
    private static String MYUPLOADPHOTO_TYPE = "myuploadphoto_type";

    // 用户评论星星等级
    private static String USER_STARTS_TYPE_KEY = "user_stars_key";
    /**
     * @return value 类别
     */
    public static int getCharmRankingMeiliTitleState(Context cxt) {
        // Returns 0 until setCharmRankingMeiliTitleState has stored a value. After that the stored
        // int is returned whatever it is, because no range check is done on either side.
        SharedPreferences s = getSharedPreferences(cxt);
        int value = s.getInt(CHARMRANKINGMEILITITLE, 0);
        return value;
    }

    public static void setCharmRankingMeiliTitleState(Context cxt, int value) {
        SharedPreferences s = getSharedPreferences(cxt);
        Editor edit = s.edit();
        edit.putInt(CHARMRANKINGMEILITITLE, value);
        // commit writes to disk on the calling thread before returning. Its boolean result is not
        // checked, so a failed write leaves the old value in place with no signal to the caller.
        edit.commit();
    }

    /*
     * 返回标志位是否选择
     */
    public static int getCharmRankingMeiliSelectState(Context cxt) {
        SharedPreferences s = getSharedPreferences(cxt);
        int value = s.getInt(CHARMRANKINGMEILISELECT, 0);
        return value;
    }

    // 点击记录标志位
    public static void setCharmRankingMeiliSelectState(Context cxt, int value) {
        SharedPreferences s = getSharedPreferences(cxt);
        Editor edit = s.edit();
        edit.putInt(CHARMRANKINGMEILISELECT, value);
        edit.commit();
    }

    // 记录用户评论星星等级
    public static int getUserStarts() {
        SharedPreferences s = getSharedPreferences(MApplication.getInstance());
        // The default here is 1, unlike the other int settings, which start at 0. A user who has
        // never rated reads as level 1.
        int value = s.getInt(USER_STARTS_TYPE_KEY, 1);
        return value;
    }

    /**
     * This takes no Context and uses the application instance, so it can be called from code that
     * has no Activity at hand.
     */
    public static void setUserStarts(int value) {
        SharedPreferences s = getSharedPreferences(MApplication.getInstance());
        Editor edit = s.edit();
        edit.putInt(USER_STARTS_TYPE_KEY, value);
        edit.commit();
    }

    /*
     * 土豪达人,默认第一个.
     */

    public static int getCharmRankingTuhaoSelectState(Context cxt) {
        SharedPreferences s = getSharedPreferences(cxt);
        int value = s.getInt(CHARMRANKINGTUHAOSELECT, 0);
        return value;
    }

    public static void setCharmRankingTuhaoSelectState(Context cxt, int value) {
        SharedPreferences s = getSharedPreferences(cxt);
        Editor edit = s.edit();
        edit.putInt(CHARMRANKINGTUHAOSELECT, value);
        edit.commit();
    }

    public static int getMyuploadPhotoTypeState(Context cxt) {
        SharedPreferences s = getSharedPreferences(cxt);
        int value = s.getInt(MYUPLOADPHOTO_TYPE, 0);
        return value;
    }

    public static void setMyuploadPhotoTypeState(Context cxt, int value) {
        SharedPreferences s = getSharedPreferences(cxt);
        Editor edit = s.edit();
        edit.putInt(MYUPLOADPHOTO_TYPE, value);
        edit.commit();
    }
    // 公告牌
    public static boolean getNearbyBillboardState(Context cxt) {
        SharedPreferences s = getSharedPreferences(cxt);
        // The billboard flag defaults to true, so the billboard counts as enabled until a setter
        // stores false.
        boolean b = s.getBoolean(NEARBY_BILLBOARD, true);
        return b;
    }

    public static void setNearbyBillboardState(Context cxt, boolean isBell) {
        SharedPreferences s = getSharedPreferences(cxt);
        Editor edit = s.edit();
        edit.putBoolean(NEARBY_BILLBOARD, isBell);
        edit.commit();
    }

    // 魅力榜计数条件.
    public static int getCharmRankingLimiteState(Context cxt) {
        SharedPreferences s = getSharedPreferences(cxt);
        int value = s.getInt(CHARMRANKINGLIMITE, 0);
        return value;
    }

    // 魅力榜
    public static void setCharmRankingLimiteState(Context cxt, int value) {
        SharedPreferences s = getSharedPreferences(cxt);
        Editor edit = s.edit();
        edit.putInt(CHARMRANKINGLIMITE, value);
        edit.commit();
    }

    // 魅力榜类别.
    public static int getCharmRankingTypeState(Context cxt) {
        SharedPreferences s = getSharedPreferences(cxt);
        int value = s.getInt(CHARMRANKINGTYPE, 0);
        return value;
    }

    // 魅力榜
    public static void setCharmRankingTypeState(Context cxt, int value) {
        SharedPreferences s = getSharedPreferences(cxt);
        Editor edit = s.edit();
        edit.putInt(CHARMRANKINGTYPE, value);
        edit.commit();
    }

    // 附近性别类型
    public static int getNearbyGenderTypeState(Context cxt) {
        SharedPreferences s = getSharedPreferences(cxt);
        int value = s.getInt(NEARBY_GENDERTYPE, 0);
        return value;
    }

    // 附近的
    public static void setNearbyGenderTypeState(Context cxt, int value) {
        SharedPreferences s = getSharedPreferences(cxt);
        Editor edit = s.edit();
        edit.putInt(NEARBY_GENDERTYPE, value);
        edit.commit();
    }

    public static void setNewMsgNoticeDtate(Context cxt, boolean on) {
        // Opens the same "settings" file directly with mode 0. That matches what
        // getSharedPreferences returns, so getNewMsgNoticeState reads what this writes.
        SharedPreferences s = cxt.getSharedPreferences(SETTINGS_KEY, 0);
        Editor edit = s.edit();
        edit.putBoolean(NOTICE_KEY, on);
        edit.commit();
    }

    public static boolean getNewMsgNoticeState(Context cxt) {
        SharedPreferences s = getSharedPreferences(cxt);
        // Defaults differ between the notification flags: new-message and sound start true, while
        // shake (below) starts false.
        boolean b = s.getBoolean(NOTICE_KEY, true);
        return b;
    }

    public static boolean getNoticeSoundState(Context cxt) {
        SharedPreferences s = getSharedPreferences(cxt);
        boolean b = s.getBoolean(NOTICE_SOUND, true);
        return b;
    }

    public static void setNoticeSoundState(Context cxt, boolean isBell) {
        SharedPreferences s = getSharedPreferences(cxt);
        Editor edit = s.edit();
        edit.putBoolean(NOTICE_SOUND, isBell);
        edit.commit();
    }

    public static boolean getNoticeShakeState(Context cxt) {
        SharedPreferences s = getSharedPreferences(cxt);
        boolean b = s.getBoolean(NOTICE_SHAKE, false);
        return b;
    }

    public static void setNoticeShakeState(Context cxt, boolean isBell) {
        SharedPreferences s = getSharedPreferences(cxt);
        Editor edit = s.edit();
        edit.putBoolean(NOTICE_SHAKE, isBell);
        edit.commit();
    }

    public static boolean getPushChatState(Context cxt) {
        SharedPreferences s = getSharedPreferences(cxt);
        boolean b = s.getBoolean(PUSH_CHAT, true);
        return b;
    }

    public static void setPushChatState(Context cxt, boolean isBell) {
        SharedPreferences s = getSharedPreferences(cxt);
        Editor edit = s.edit();
        edit.putBoolean(PUSH_CHAT, isBell);
        edit.commit();
    }

    public static boolean getNearCanseeState(Context cxt) {
        SharedPreferences s = getSharedPreferences(cxt);
        // Defaults to false, so the location-visibility flag is off until it is explicitly set.
        boolean b = s.getBoolean(NEAR_CANSEE, false);
        return b;
    }

    public static void setNearCanseeState(Context cxt, boolean isBell) {
        SharedPreferences s = getSharedPreferences(cxt);
        Editor edit = s.edit();
        edit.putBoolean(NEAR_CANSEE, isBell);
        edit.commit();
    }

    public static boolean getPushCommentState(Context cxt) {
        SharedPreferences s = getSharedPreferences(cxt);
        boolean b = s.getBoolean(PUSH_COMMENT, true);
        return b;
    }

    public static void setPushCommentState(Context cxt, boolean isBell) {
        SharedPreferences s = getSharedPreferences(cxt);
        Editor edit = s.edit();
        edit.putBoolean(PUSH_COMMENT, isBell);
        edit.commit();
    }

    public static boolean getPushHelloState(Context cxt) {
        SharedPreferences s = getSharedPreferences(cxt);
        // The push hello flag defaults to false, while the im hello flag below defaults to true.
        // The two are independent keys.
        boolean b = s.getBoolean(PUSH_HELLO, false);
        return b;
    }

    public static void setPushHelloState(Context cxt, boolean isBell) {
        SharedPreferences s = getSharedPreferences(cxt);
        Editor edit = s.edit();
        edit.putBoolean(PUSH_HELLO, isBell);
        edit.commit();
    }

    public static boolean getImHelloState(Context cxt) {
        SharedPreferences s = getSharedPreferences(cxt);
        boolean b = s.getBoolean(IM_HELLO, true);
        return b;
    }

    /**
     * The setter uses the application instance while getImHelloState takes a Context. Both resolve
     * to the same "settings" file.
     */
    public static void setImHelloState(boolean isBell) {
        SharedPreferences s = getSharedPreferences(MApplication.getInstance());
        Editor edit = s.edit();
        edit.putBoolean(IM_HELLO, isBell);
        edit.commit();
    }

    /**
     * The getter needs no Context but setPushNoDetailState does. The value defaults to false,
     * meaning message details are shown.
     */
    public static boolean getPushNoDetailState() {
        SharedPreferences s = getSharedPreferences(MApplication.getInstance());
        boolean b = s.getBoolean(PUSH_CHAT_NODETAIL, false);
        return b;
    }

    public static void setPushNoDetailState(Context cxt, boolean isNO) {
        SharedPreferences s = getSharedPreferences(cxt);
        Editor edit = s.edit();
        edit.putBoolean(PUSH_CHAT_NODETAIL, isNO);
        edit.commit();
    }

    /**
     * set use spare flow modle.
     */

    public static void setSpareFlowModle(Context cxt, boolean isSpare) {
        SharedPreferences s = getSharedPreferences(cxt);
        Editor edit = s.edit();
        edit.putBoolean(SPARE_FLOW_KEY, isSpare);
        edit.commit();
    }

    /**
     * get use spare flow modle.
     */
    public static boolean getSpareFlowModle(Context cxt) {
        SharedPreferences s = getSharedPreferences(cxt);
        // Spare-flow mode defaults to true, so it is on for a user who has never changed it.
        boolean b = s.getBoolean(SPARE_FLOW_KEY, true);
        return b;
    }

    private static SharedPreferences getSharedPreferences(Context cxt) {
        // Mode 0 is Context.MODE_PRIVATE. Android hands out a single SharedPreferences instance
        // per file name, so reads here see writes made through any other accessor in this class.
        SharedPreferences s = cxt.getSharedPreferences(SETTINGS_KEY, 0);
        return s;
    }

    public static boolean getBellState(Context cxt) {
        SharedPreferences s = getSharedPreferences(cxt);
        boolean b = s.getBoolean(BELLS_KEY, true);
        return b;
    }

    public static void setBellState(Context cxt, boolean isBell) {
        SharedPreferences s = getSharedPreferences(cxt);
        Editor edit = s.edit();
        edit.putBoolean(BELLS_KEY, isBell);
        edit.commit();
    }

    public static String getLoginFlag(Context cxt) {
        SharedPreferences s = cxt.getSharedPreferences(SETTINGS_KEY, 0);
        // Returns null when the flag was never set or after cleanLoginInfo has cleared it. Callers
        // must handle null.
        String value = s.getString(LOGIN_FROM, null);
        return value;
    }

    public static void setLoginFlag(Context cxt, String value) {
        SharedPreferences s = getSharedPreferences(cxt);
        Editor edit = s.edit();
        edit.putString(LOGIN_FROM, value);
        edit.commit();
    }

    public static void cleanLoginInfo(Context cxt) {
        SharedPreferences s = getSharedPreferences(cxt);
        Editor edit = s.edit();
        // Passing null to putString removes the key, per the SharedPreferences.Editor contract, so
        // getLoginFlag returns its null default afterwards. The key is committed before
        // ISS.saveUserDate receives null.
        edit.putString(LOGIN_FROM, null);
        edit.commit();
        ISS.saveUserDate(cxt, null);
    }

    public static void setDisplayTime(Context cxt, int displayTime) {
        SharedPreferences s = getSharedPreferences(cxt);
        Editor edit = s.edit();
        edit.putInt(DISPLAY_TIME, displayTime);
        edit.commit();
    }

    public static int getDisplayTime(Context cxt) {
        SharedPreferences s = cxt.getSharedPreferences(SETTINGS_KEY, 0);
        // The display time defaults to 2 when never stored. No bounds are applied on write.
        int time = s.getInt(DISPLAY_TIME, 2);
        return time;
    }

    public static boolean hasToss() {
        SharedPreferences s = getSharedPreferences(MApplication.getInstance());
        // This stays false until setHasToss is called. setHasToss only ever writes true, and
        // nothing in this class resets the flag, so once set it stays set.
        boolean haveToss = s.getBoolean(HAS_TOSSed, false);
        return haveToss;
    }

    public static void setHasToss() {
        SharedPreferences s = getSharedPreferences(MApplication.getInstance());
        Editor edit = s.edit();
        edit.putBoolean(HAS_TOSSed, true);
        edit.commit();
    }

    public static boolean hasShowaGuide() {
        SharedPreferences s = getSharedPreferences(MApplication.getInstance());
        // Like the toss flag, this is a one-way marker: false by default and set to true only by
        // setShowGuide.
        boolean hasShowGuide = s.getBoolean(HAS_SHOW_GUIDE, false);
        return hasShowGuide;
    }

    public static void setShowGuide() {
        SharedPreferences s = getSharedPreferences(MApplication.getInstance());
        Editor edit = s.edit();
        edit.putBoolean(HAS_SHOW_GUIDE, true);
        edit.commit();
    }

    public static boolean haveBackgrondPhus() {
        SharedPreferences s = getSharedPreferences(MApplication.getInstance());
        boolean bool = s.getBoolean(HAVA_BACKGROND_PUSH, false);
        return bool;
    }

    public static void setHaveBackgrondPhus(boolean isHava) {
        SharedPreferences s = getSharedPreferences(MApplication.getInstance());
        Editor edit = s.edit();
        edit.putBoolean(HAVA_BACKGROND_PUSH, isHava);
        edit.commit();
    }

    public static boolean isShakeMain() {
        SharedPreferences s = getSharedPreferences(MApplication.getInstance());
        boolean isShakeMain = s.getBoolean(SHAKE_MAIN, false);
        return isShakeMain;
    }

    public static void setShakeMain(boolean have) {
        SharedPreferences s = getSharedPreferences(MApplication.getInstance());
        Editor edit = s.edit();
        edit.putBoolean(SHAKE_MAIN, have);
        edit.commit();
    }

    public static void setIsAutoPick(boolean isAutoPick) {
        SharedPreferences s = getSharedPreferences(MApplication.getInstance());
        Editor edit = s.edit();
        edit.putBoolean(PPS_SHAKE, isAutoPick);
        edit.commit();
    }

    /**
     * @return 是否开启自动摇，默认开启.
     */

    public static boolean isAutoPick() {
        SharedPreferences s = getSharedPreferences(MApplication.getInstance());
        // Auto-pick defaults to true (enabled). It shares the "pps_shak" key with setIsAutoPick.
        boolean isAutoPick = s.getBoolean(PPS_SHAKE, true);
        return isAutoPick;
    }

    /**
     * This field holds the key name for the auto-pick count, stored as a String rather than an
     * int.
     */
    static String pick_num = "pick_num";

    public static void setAutoPickNum(String autopick_num) {
        SharedPreferences s = getSharedPreferences(MApplication.getInstance());
        Editor edit = s.edit();
        // Only the exact string "0" is replaced. For example, "0" with gender "M" or "m" is stored
        // as "5", "0" with any other gender as "1", and "3" is stored unchanged.
        if ("0".equals(autopick_num)) {
            // This chain of getters runs only on the "0" path, so it needs a login response with
            // data and a user loaded. If any link is null, the call throws before anything is
            // written.
            if ("m".equalsIgnoreCase(MApplication.getInstance().getLoginResponse().getData().getUser().getGender())) {
                autopick_num = "5";

            } else {
                autopick_num = "1";

            }
        }
        edit.putString(pick_num, autopick_num);
        edit.commit();
    }

    // get pick number.

    public static String getAutoPickNum() {
        SharedPreferences s = getSharedPreferences(MApplication.getInstance());
        // The default "5" is the same value the setter substitutes for male users, so an unset
        // count behaves like a male user's default.
        String autopick_num = s.getString(pick_num, "5");
        return autopick_num;
    }

    static String pick_time = "pick_time";

    public static void setAutoPickTime(String autopick_time) {
        SharedPreferences s = getSharedPreferences(MApplication.getInstance());
        Editor edit = s.edit();
        // Only the empty string falls back to "22:00". A null value is passed through to
        // putString, which removes the key, so getAtoPickTime then falls back to its computed
        // default.
        if ("".equals(autopick_time)) {
            autopick_time = "22:00";
        }
        edit.putString(pick_time, autopick_time);
        edit.commit();
    }

    public static String getAtoPickTime() {
        SharedPreferences s = getSharedPreferences(MApplication.getInstance());
        // The default comes from the server-side setting in the login response. This chain runs on
        // every call, even when a stored value exists, so the login response must be loaded
        // whenever this getter is used.
        String default_time = MApplication.getInstance().getLoginResponse().getData().getSettings().getAutopick_time();
        if (default_time == null || "".equals(default_time)) {
            default_time = "22:00";
        }
        // A stored time always wins. The login-response time, or "22:00" if that is null or empty,
        // is used only when the key is absent.
        String time = s.getString(pick_time, default_time);
        return time;
    }

    static String nativeVersion = "nativeVersion";

    public static int getNativeVersion() {
        SharedPreferences s = getSharedPreferences(MApplication.getInstance());
        // The native version defaults to 1 when nothing has been stored.
        int version = s.getInt(nativeVersion, 1);
        return version;
    }

    public static void setNativerVersion(int version) {
        SharedPreferences s = getSharedPreferences(MApplication.getInstance());
        Editor edit = s.edit();
        edit.putInt(nativeVersion, version);
        edit.commit();
    }

    private static String HELLONUM = "hello_num";

    // get hello num
    public static int getHelloNum() {
        SharedPreferences s = getSharedPreferences(MApplication.getInstance());
        int hellonum = s.getInt(HELLONUM, 0);
        return hellonum;
    }

    public static void setHelloNum(int helloNum) {
        SharedPreferences s = getSharedPreferences(MApplication.getInstance());
        Editor edit = s.edit();
        // Every write of the hello count is logged under the tag "ooooo" with the new value.
        Log.i("ooooo", "谁tm  " + helloNum);
        edit.putInt(HELLONUM, helloNum);
        edit.commit();
    }

    private static String UNREAD_HELLO_NUM = "unread_hello_num";

    /**
     * synchronized on the class makes this read-add-write atomic with respect to
     * cleanUnreadHelloNum and getUnreadHelloNum. For example, stored 3 plus num 2 commits 5, and a
     * negative num subtracts. The int sum is not checked for overflow.
     */
    public static synchronized void addUnreadHelloNum(int num) {
        SharedPreferences s = getSharedPreferences(MApplication.getInstance());
        num += s.getInt(UNREAD_HELLO_NUM, 0);
        Editor edit = s.edit();
        edit.putInt(UNREAD_HELLO_NUM, num);
        edit.commit();
    }

    public static synchronized void cleanUnreadHelloNum() {
        SharedPreferences s = getSharedPreferences(MApplication.getInstance());
        Editor edit = s.edit();
        // This stores 0 rather than removing the key. Reading the value afterwards gives the same
        // result as the default.
        edit.putInt(UNREAD_HELLO_NUM, 0);
        edit.commit();
    }

    public static synchronized int getUnreadHelloNum() {
        SharedPreferences s = getSharedPreferences(MApplication.getInstance());
        int num = s.getInt(UNREAD_HELLO_NUM, 0);
        return num;
    }

    // to toss flag.

    private static String TO_TOSS = "to_toss";

    /**
     * The to-toss flag is an int whose default is 0. Its setter and getter share the class lock
     * with the other synchronized accessors.
     */
    public static synchronized void setToToss(int what) {
        SharedPreferences s = getSharedPreferences(MApplication.getInstance());
        Editor edit = s.edit();
        edit.putInt(TO_TOSS, what);
        edit.commit();
    }

    public static synchronized int getToToss() {
        SharedPreferences s = getSharedPreferences(MApplication.getInstance());
        int to_toss = s.getInt(TO_TOSS, 0);
        return to_toss;
    }

    // new maybe know flag.
    private static String NEW_MAYBE_KNOW_KEY = "new_maybeknow";

    public static synchronized boolean getHaveNewMaybeKnow() {
        SharedPreferences s = getSharedPreferences(MApplication.getInstance());
        // Defaults to false, so there is no pending "may know" notice until
        // setHaveNewMaybeKnow(true) runs.
        boolean b = s.getBoolean(NEW_MAYBE_KNOW_KEY, false);
        return b;
    }

    // 设置好友通知
    public static synchronized void setHaveNewMaybeKnow(boolean have_new) {
        SharedPreferences s = getSharedPreferences(MApplication.getInstance());
        Editor edit = s.edit();
        edit.putBoolean(NEW_MAYBE_KNOW_KEY, have_new);
        edit.commit();
    }

    // login time.
    private static String LOGIN_TIME_KEY = "login_time";

    // 设置登录时间。
    public static void setLoginTime(long loginTime) {
        SharedPreferences s = getSharedPreferences(MApplication.getInstance());
        Editor edit = s.edit();
        // The value is stored exactly as given, with no unit conversion. getLoginTime returns 0
        // when none was ever saved.
        edit.putLong(LOGIN_TIME_KEY, loginTime);
        edit.commit();
    }

    // get login time.
    public static long getLoginTime() {
        SharedPreferences s = getSharedPreferences(MApplication.getInstance());
        long value = s.getLong(LOGIN_TIME_KEY, 0);
        return value;
    }

    // shake gender key.
    private static String SHAKE_GENDER_KEY = "shake_gender";

    public static synchronized String getShakeGender() {
        SharedPreferences s = getSharedPreferences(MApplication.getInstance());
        // Returns null when no shake gender has been chosen. Passing null to setShakeGrnder
        // removes the key again.
        String value = s.getString(SHAKE_GENDER_KEY, null);
        return value;
    }

    public static synchronized void setShakeGrnder(String gender) {
        SharedPreferences s = getSharedPreferences(MApplication.getInstance());
        Editor edit = s.edit();
        edit.putString(SHAKE_GENDER_KEY, gender);
        edit.commit();
    }

    /*
     * inbox status.
     */
    private static String INBOX_KEY = "inbox_key";

    public static void setHasInbox(boolean has) {
        SharedPreferences s = getSharedPreferences(MApplication.getInstance());
        Editor edit = s.edit();
        edit.putBoolean(INBOX_KEY, has);
        edit.commit();
    }

    public static boolean hasInbox() {
        SharedPreferences s = getSharedPreferences(MApplication.getInstance());
        // Like the other "has new" flags that follow, this defaults to false. It flips only when
        // the matching setter is called.
        boolean b = s.getBoolean(INBOX_KEY, false);
        return b;
    }

    /*
     * im unread status.
     */
    private static String HAS_IM_UN_READ = "im_unread";

    public static void setHasImUnread(boolean has) {
        SharedPreferences s = getSharedPreferences(MApplication.getInstance());
        Editor edit = s.edit();
        edit.putBoolean(HAS_IM_UN_READ, has);
        edit.commit();
    }

    public static boolean hasImUnRead() {
        SharedPreferences s = getSharedPreferences(MApplication.getInstance());
        boolean b = s.getBoolean(HAS_IM_UN_READ, false);
        return b;
    }

    /**
     * to hide model Showed user anonymity
     *
     */
    private static String IS_ANONYMITY = "is_anonymity";

    public static boolean isAnonymity() {
        SharedPreferences s = getSharedPreferences(MApplication.getInstance());
        // Anonymity is off by default.
        boolean b = s.getBoolean(IS_ANONYMITY, false);
        return b;
    }

    public static void setAnonymity(boolean isAnonymity) {
        SharedPreferences s = getSharedPreferences(MApplication.getInstance());
        Editor edit = s.edit();
        edit.putBoolean(IS_ANONYMITY, isAnonymity);
        edit.commit();
    }

    /**
     * user_like_num 用户被喜欢的照片 总数
     */
    private static String USER_LIKE_NUM_KEY = "user_like_num";

    public static void setUserLikeNum(int like_num) {
        SharedPreferences s = getSharedPreferences(MApplication.getInstance());
        Editor edit = s.edit();
        edit.putInt(USER_LIKE_NUM_KEY, like_num);
        edit.commit();
    }

    public static int getUserLikeNum() {
        SharedPreferences s = getSharedPreferences(MApplication.getInstance());
        // The like count is whatever was last stored, or 0. This class does not increment it.
        int like_num = s.getInt(USER_LIKE_NUM_KEY, 0);
        return like_num;
    }

    // hasNewFans
    private static String HAS_NEW_FANS_KEY = "has_new_fans";

    public static boolean hasNewFans() {
        SharedPreferences s = getSharedPreferences(MApplication.getInstance());
        boolean hasNewFans = s.getBoolean(HAS_NEW_FANS_KEY, false);
        return hasNewFans;
    }

    public static void setNewFansRemind(boolean hasNewFans) {
        SharedPreferences s = getSharedPreferences(MApplication.getInstance());
        Editor edit = s.edit();
        edit.putBoolean(HAS_NEW_FANS_KEY, hasNewFans);
        edit.commit();
    }

    // has_new_comment
    private static String HAS_NEW_COMMENT_KEY = "has_new_comment";

    public static void setHasNewComment(boolean isHave) {
        SharedPreferences s = getSharedPreferences(MApplication.getInstance());
        Editor edit = s.edit();
        edit.putBoolean(HAS_NEW_COMMENT_KEY, isHave);
        edit.commit();
    }

    public static boolean hasNewComent() {
        SharedPreferences s = getSharedPreferences(MApplication.getInstance());
        boolean hava = s.getBoolean(HAS_NEW_COMMENT_KEY, false);
        return hava;
    }

    // has_new_like_photo
    private static String HAS_NEW_LIKE_PHOTO_KEY = "has_new_like_photo";

    public static void setHasNewLikePhoto(boolean isHave) {
        SharedPreferences s = getSharedPreferences(MApplication.getInstance());
        Editor edit = s.edit();
        edit.putBoolean(HAS_NEW_LIKE_PHOTO_KEY, isHave);
        edit.commit();
    }

    public static boolean hasNewLikePhoto() {
        SharedPreferences s = getSharedPreferences(MApplication.getInstance());
        boolean hava = s.getBoolean(HAS_NEW_LIKE_PHOTO_KEY, false);
        return hava;
    }

    // 清理cache 的时间
    private static String DEL_CACHE_TIME = "del_cache_time";

    public static void setDelCacheTime() {
        // Records wall-clock milliseconds at the moment of the call. The caller supplies no value.
        long now = System.currentTimeMillis();
        SharedPreferences s = getSharedPreferences(MApplication.getInstance());
        Editor edit = s.edit();
        edit.putLong(DEL_CACHE_TIME, now);
        edit.commit();
    }

    public static long getDelCacheTime() {
        SharedPreferences s = getSharedPreferences(MApplication.getInstance());
        // Returns 0 if the cache was never cleaned. Compared with System.currentTimeMillis, that
        // reads as a very long time ago.
        long saveDeltime = s.getLong(DEL_CACHE_TIME, 0);
        return saveDeltime;
    }

    // praise
    private static String PRAISE_NUM_KEY = "praise_num";

    public static void setPraiseNum() {
        SharedPreferences s = getSharedPreferences(MApplication.getInstance());
        int praiseNum = s.getInt(PRAISE_NUM_KEY, 0);
        // The reminder is shown and the counter increased only while it is below 3. Calls with
        // stored 0, 1 and 2 show the message and store 1, 2 and 3; every later call does nothing,
        // so the message appears at most three times.
        if (praiseNum < 3) {
            MApplication.getInstance().showMsg(MApplication.getInstance().getString(R.string.double_praise_remind));
            Editor edit = s.edit();
            edit.putInt(PRAISE_NUM_KEY, ++praiseNum);
            edit.commit();
        }
    }

    /**
     * 使用这个函数之后就不在显示新功能
     */
    private static String BAOBA_NEW_FLAG = "baoba_new_flag";

    public static void addBaobaNewFuctionFlag() {
        SharedPreferences s = getSharedPreferences(MApplication.getInstance());
        Editor edit = s.edit();
        // Writing false here is permanent as far as this class goes, because nothing sets the key
        // back to true. isBaobaNewFunction defaults to true until this runs.
        edit.putBoolean(BAOBA_NEW_FLAG, false);
        edit.commit();
    }

    public static boolean isBaobaNewFunction() {
        SharedPreferences s = getSharedPreferences(MApplication.getInstance());
        boolean value = s.getBoolean(BAOBA_NEW_FLAG, true);
        return value;
    }

    /**
     * 上次用登录的方式以,0 facebook.1 weibo.2 qq
     */
    private static String LOGIN_TO_FLAG = "login_to";

    /**
     * These values are what setLoginTo expects. Only the 0 value is distinguished by initLoginUrl.
     */
    public static int LOGIN_TO_FACEBOOKE = 0;
    public static int LOGIN_TO_WEIBO = 1;
    public static int LOGIN_TO_QQ = 2;

    public synchronized static void setLoginTo(int to) {
        SharedPreferences s = getSharedPreferences(MApplication.getInstance());
        // The commit completes before initLoginUrl runs, so the URL is chosen from the value just
        // saved.
        s.edit().putInt(LOGIN_TO_FLAG, to).commit();
        initLoginUrl();
    }

    public static void initLoginUrl() {
        SharedPreferences s = getSharedPreferences(MApplication.getInstance());
        // 100 is the default used when no login channel has been saved. Any stored value other
        // than 0, including 1, 2 and this default, selects ZH_URL; only 0 selects
        // INTERNATIONAL_ULR.
        int flag = s.getInt(LOGIN_TO_FLAG, 100);
        if (flag == LOGIN_TO_FACEBOOKE) {
            PaopaoshowConfig.getInstance().setDefault_url(PaopaoshowConfig.INTERNATIONAL_ULR);
        } else {
            PaopaoshowConfig.getInstance().setDefault_url(PaopaoshowConfig.ZH_URL);
        }
    }

    // new mood key 离线有心情
    private static String NEW_MOOD_KEY = "new_mood_key";

    public static void setHasNewMood(boolean hasNew) {
        SharedPreferences s = getSharedPreferences(MApplication.getInstance());
        s.edit().putBoolean(NEW_MOOD_KEY, hasNew).commit();
    }

    public static boolean hasNewMood() {
        SharedPreferences s = getSharedPreferences(MApplication.getInstance());
        boolean value = s.getBoolean(NEW_MOOD_KEY, false);
        return value;
    }

    // 新的小喜欢 小贺卡
    private static String NEW_XIAOXI_KEY = "new_xiaoxi";

    public static void setHasNewXiaoxi(boolean hasNew) {
        SharedPreferences s = getSharedPreferences(MApplication.getInstance());
        s.edit().putBoolean(NEW_XIAOXI_KEY, hasNew).commit();
    }

    public static boolean hasNewXiaoxi() {
        SharedPreferences s = getSharedPreferences(MApplication.getInstance());
        boolean value = s.getBoolean(NEW_XIAOXI_KEY, false);
        return value;
    }

    // 新的发现
    private static String NEW_FAXIAN_KEY = "new_faxian";

    public static void setHasNewFaxian(boolean hasNew) {
        SharedPreferences s = getSharedPreferences(MApplication.getInstance());
        s.edit().putBoolean(NEW_FAXIAN_KEY, hasNew).commit();
    }

    public static boolean hasNewFaxian() {
        SharedPreferences s = getSharedPreferences(MApplication.getInstance());
        boolean value = s.getBoolean(NEW_FAXIAN_KEY, false);
        return value;
    }

    // 第一次上传照片
    private static String FIRST_UPLOAD_PHOTO_KEY = "first_up_photo";

    public static boolean isFirstUpLoadPhoto() {
        SharedPreferences s = getSharedPreferences(MApplication.getInstance());
        // Returns true until setFirstUpLoadPhotoFlag has written false. The flag never goes back
        // to true here.
        boolean bool = s.getBoolean(FIRST_UPLOAD_PHOTO_KEY, true);
        return bool;
    }

    public static void setFirstUpLoadPhotoFlag() {
        SharedPreferences s = getSharedPreferences(MApplication.getInstance());
        s.edit().putBoolean(FIRST_UPLOAD_PHOTO_KEY, false).commit();
    }

    // 摇一摇代码统计 key

    private static String SHAKE_PHOTO_NUM_KEY = "shake_photo_num_key";

    public static boolean shakePhotoNum() {
        SharedPreferences s = getSharedPreferences(MApplication.getInstance());
        int num = s.getInt(SHAKE_PHOTO_NUM_KEY, 0);
        // Every call increments and persists the counter, even when nothing else happens. For
        // example, stored 29 becomes 30 and the method returns true; the next call stores 31 and
        // returns false.
        num++;
        s.edit().putInt(SHAKE_PHOTO_NUM_KEY, num).commit();
        // True is returned only on the call that makes the stored count exactly 30. Earlier and
        // later calls return false because the counter keeps growing.
        return num == 30 ? true : false;
    }

    private static final String ALLOW_SHARE_WEIXIN_KEY = "allow_share_weixin_key";

    public static void setShareWeixin(boolean allowShare, String x) {
        // The login response's settings use the strings "1" for allowed and "0" for not allowed,
        // while the preferences file stores a boolean.
        String share_weixin = "0";// 选中为允许分享微信，未选中不允许
        if (allowShare) {
            share_weixin = "1";
        }
        LoginResponse loginResponse = MApplication.getInstance().getLoginResponse();
        // The setting inside the in-memory login response is changed and then handed back via
        // setLoginResponse. A missing login response makes this throw before the preference is
        // written.
        loginResponse.getData().getSettings().setShare_weixin(share_weixin);
        MApplication.getInstance().setLoginResponse(loginResponse);

        SharedPreferences s = getSharedPreferences(MApplication.getInstance());
        // The boolean copy is committed after the login response is updated, so the two
        // representations match only when this method completes.
        s.edit().putBoolean(ALLOW_SHARE_WEIXIN_KEY, allowShare).commit();
        // The second argument x is used only in this log line. It does not affect what is stored.
        Log.i("ShareWeixin", "set allowShare " + allowShare + "   " + x);
    }

    public static boolean getSharWeixin() {
        SharedPreferences s = getSharedPreferences(MApplication.getInstance());
        // Defaults to true when never set. The value comes only from preferences, not from the
        // login response.
        boolean allowShare = s.getBoolean(ALLOW_SHARE_WEIXIN_KEY, true);
        Log.i("ShareWeixin", "get allowShare " + allowShare);

        return allowShare;
    }

    private static final String FENXIANG_WEIXIN_TISHI_KEY = "fenxiang_weixn_tishi_key";

    public static boolean getFenXiangWeixinTiShi() {
        SharedPreferences s = getSharedPreferences(MApplication.getInstance());
        boolean xianshi = s.getBoolean(FENXIANG_WEIXIN_TISHI_KEY, true);
        // false is written after the current value has been read. The first call returns true and
        // every later call returns false, so the prompt shows once per install or data clear.
        s.edit().putBoolean(FENXIANG_WEIXIN_TISHI_KEY, false).commit();
        return xianshi;
    }

}
