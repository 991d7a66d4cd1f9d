/*
 * Keeps a signed-in user's profile, a push-registration flag, a contact-import flag and last known
 * coordinates in an Android SharedPreferences file, "new_china" unless the two-argument
 * constructor names another. Each instance opens the file once in its constructor and keeps a
 * single Editor, and every instance method that writes ends in commit, so the write is on disk
 * before it returns. Each User field maps to one fixed key, and getUser, saveUserInfo and logout
 * must keep the same pairing for values to round-trip. The static getPreference and keepPreference
 * skip the instance entirely and always open "new_china" through MyApplication.context.
 */
package com.dornera.insurance.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dornera.insurance.moder.MyApplication;
import com.dornera.insurance.moder.User;

public class SharePreferenceUtil {
    private Context context;
    private SharedPreferences sp;
    /**
     * Reused by every writing method; since each one commits before returning, no puts are left
     * pending between calls.
     */
    private SharedPreferences.Editor editor;

    public SharePreferenceUtil(Context context) {
        this.context = context;
        // MODE_PRIVATE limits the file to this app.
        sp = context.getSharedPreferences("new_china", Context.MODE_PRIVATE);
        editor = sp.edit();
    }

    /**
     * The getters here then read only the named file. The static getPreference and keepPreference still
     * always use "new_china".
     */
    public SharePreferenceUtil(Context context, String name) {
        this.context = context;
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        editor = sp.edit();
    }

    /**
     * Reads each profile key into a new User, defaulting every absent key to an empty string, so a
     * profile that was never saved still yields a User whose fields are empty strings rather than
     * null.
     */
    public User getUser() {
        User userModel = new User();
        userModel.setAddress(sp.getString("sp_aat_user_account", ""));
        userModel.setBirthday(sp.getString("sp_aat_user_password", ""));
        userModel.setCity(sp.getString("sp_aat_user_area", ""));
        userModel.setAgencycode(sp.getString("sp_aat_user_grade", ""));
        userModel.setHeadimg(sp.getString("sp_aat_user_area_id", ""));
        userModel.setHiredate(sp.getString("sp_aat_user_code", ""));
        userModel.setInitiali(sp.getString("sp_aat_user_initiali", ""));
        userModel.setMobile(sp.getString("sp_aat_user_photo", ""));
        userModel.setName(sp.getString("sp_aat_user_name", ""));
        userModel.setProvince(sp.getString("sp_aat_user_grade_id", ""));
        userModel.setRole(sp.getString("sp_aat_user_role", ""));
        userModel.setSex(sp.getString("sp_aat_user_school", ""));
        userModel.setSmid(sp.getString("sp_aat_user_school_id", ""));
        userModel.setTeamname(sp.getString("sp_aat_team_name", ""));
        userModel.setStid(sp.getString("sp_aat_stid", ""));

        return userModel;
    }
    /**
     * 推送是否已注册
     */
    public boolean isRegPush(){
        // False until regPush(true) has been committed to this file.
        return sp.getBoolean("isRegPush", false);
    }
    public void regPush(boolean isReg){
        editor.putBoolean("isRegPush", isReg);
        editor.commit();
    }
    public String getUserSMID() {
        return sp.getString("sp_aat_user_school_id", "");
    }
    public String getAgencycode() {
        return sp.getString("sp_aat_user_grade", "");
    }

    public String getUserSTID() {
        return sp.getString("sp_aat_stid", "");
    }

    public String getRole() {
        return sp.getString("sp_aat_user_role", "");
    }

    public String getTeamName() {
        return sp.getString("sp_aat_team_name", "");
    }

    /**
     * Writes only non-null fields, so a partially filled User updates just those keys and keeps
     * older values; for example, a User with only a name set changes sp_aat_user_name alone. An
     * empty string is not null and does overwrite. All puts go out in one commit.
     */
    public void saveUserInfo(User userModel) {
        if (userModel.getAddress() != null) {
            editor.putString("sp_aat_user_account", userModel.getAddress());
        }
        if (userModel.getAgencycode() != null) {
            editor.putString("sp_aat_user_grade", userModel.getAgencycode());
        }
        if (userModel.getBirthday() != null) {
            editor.putString("sp_aat_user_password", userModel.getBirthday());
        }
        if (userModel.getCity() != null) {
            editor.putString("sp_aat_user_area", userModel.getCity());
        }
        if (userModel.getHeadimg() != null) {
            editor.putString("sp_aat_user_area_id", userModel.getHeadimg());
        }
        if (userModel.getHiredate() != null) {
            editor.putString("sp_aat_user_code", userModel.getHiredate());
        }
        if (userModel.getInitiali() != null) {
            editor.putString("sp_aat_user_initiali", userModel.getInitiali());
        }
        if (userModel.getMobile() != null) {
            editor.putString("sp_aat_user_photo", userModel.getMobile());
        }
        if (userModel.getName() != null) {
            editor.putString("sp_aat_user_name", userModel.getName());
        }
        if (userModel.getProvince() != null) {
            editor.putString("sp_aat_user_grade_id", userModel.getProvince());
        }
        if (userModel.getRole() != null) {
            editor.putString("sp_aat_user_role", userModel.getRole());
        }
        if (userModel.getSex() != null) {
            editor.putString("sp_aat_user_school", userModel.getSex());
        }
        if (userModel.getSmid() != null) {
            editor.putString("sp_aat_user_school_id", userModel.getSmid());
        }
        if (userModel.getTeamname() != null) {
            editor.putString("sp_aat_team_name", userModel.getTeamname());
        }
        if (userModel.getStid() != null) {
            editor.putString("sp_aat_stid", userModel.getStid());
        }
        editor.commit();
    }

    public void setLongitude(String longitude) {
        // Null or empty input is ignored and the previous longitude stays, so this setter cannot
        // clear it.
        if (!TextUtils.isEmpty(longitude)) {
            editor.putString("sp_new_china_longitude", longitude);
            editor.commit();
        }
    }

    public String getLongitude() {
        return sp.getString("sp_new_china_longitude", "");
    }

    public void setLatitude(String latitude) {
        // Same guard as setLongitude: null or empty input keeps the stored latitude.
        if (!TextUtils.isEmpty(latitude)) {
            editor.putString("sp_new_china_latitude", latitude);
            editor.commit();
        }
    }

    public void setImportContact(boolean isImport){
        editor.putBoolean("setImportContact",isImport);
        editor.commit();
    }

    public boolean isImportContact(){
        return sp.getBoolean("setImportContact",false);
    }

    public String getLatitude() {
        return sp.getString("sp_new_china_latitude", "");
    }

    /**
     * Returns the literal string "false" when the key is absent, so callers get a non-null value.
     * It always reads "new_china", whichever file an instance was opened on.
     */
    public static String getPreference(String key) {
        SharedPreferences sp = MyApplication.context.getSharedPreferences("new_china", Context.MODE_PRIVATE);
        return sp.getString(key, "false");
    }

    public static void keepPreference(String key, String value) {
        SharedPreferences sp = MyApplication.context.getSharedPreferences("new_china", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // apply updates memory at once and writes to disk in the background, unlike the commit
        // used by the instance methods, so getPreference sees the new value immediately.
        editor.apply();
    }

    /**
     * Overwrites every profile key that getUser reads with the matching field of a freshly built
     * User, using the same key pairs as saveUserInfo. The push, contact-import and coordinate keys
     * are kept as they are.
     */
    public void logout(){
        User userModel = new User();
        editor.putString("sp_aat_user_account", userModel.getAddress());
        editor.putString("sp_aat_user_grade", userModel.getAgencycode());
        editor.putString("sp_aat_user_password", userModel.getBirthday());
        editor.putString("sp_aat_user_area", userModel.getCity());
        editor.putString("sp_aat_user_area_id", userModel.getHeadimg());
        editor.putString("sp_aat_user_code", userModel.getHiredate());
        editor.putString("sp_aat_user_initiali", userModel.getInitiali());
        editor.putString("sp_aat_user_photo", userModel.getMobile());
        editor.putString("sp_aat_user_name", userModel.getName());
        editor.putString("sp_aat_user_grade_id", userModel.getProvince());
        editor.putString("sp_aat_user_role", userModel.getRole());
        editor.putString("sp_aat_user_school", userModel.getSex());
        editor.putString("sp_aat_user_school_id", userModel.getSmid());
        editor.putString("sp_aat_team_name", userModel.getTeamname());
        editor.putString("sp_aat_stid", userModel.getStid());
        editor.commit();
    }

}
