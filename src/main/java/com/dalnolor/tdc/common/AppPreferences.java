/*
 * Stores and reads the app's login data, guide flag, last URL and push key in the default
 * SharedPreferences, and holds the server URL constants. Every method fetches the default
 * preferences through the static mContext, so a constructor must have run before any getter or
 * setter is called. Each setter opens an editor, writes its values and commits them at once, and
 * each getter supplies a default for keys never written.
 */
package com.dalnolor.tdc.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * application Preference Setting
 */
public class AppPreferences {

    public static String domainUrl = System.getProperty("tdc.domainUrl", "https://www.service.example");
    /**
     * Static and overwritten by every constructor, so all instances read and write through the
     * context passed most recently.
     */
    public static Context mContext;
    public final static String DOMAIN_URL = domainUrl;
    public final static String MAIN_URL = domainUrl + "/home/main/main.do";
    public static final String category_uri = "/home/tn/questionType.do";
    //기기 고유키, 사용자아이디, 비밀번호, 현재 url
    public static final String PREF_PUSH_KEY = "PUSH_KEY";
    public static final String PREF_KEY_USERID = "USER_ID";
    public static final String PREF_KEY_PASSWORD = "USER_PASSWORD";
    public static final String PREF_KEY_IS_ENCRYPTED = "IS_ENCRYPTED";
    public static final String PREF_KEY_AUTOLOGIN = "AUTO_LOGIN";
    public static final String PREF_URL = "PATH_URL";
    final public static String SENDER_ID = "YOUR_GCM_SENDER_ID";

    public AppPreferences(Context context) {
        mContext = context;
    }

    /**
     * Returns false until setAutoLogin stores true; the user id and password getters below return
     * "" until set or after setAutoLoginClear.
     */
    public boolean getAutoLogin() {
        return PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(PREF_KEY_AUTOLOGIN,
                false);
    }

    public String getAutoUserId() {
        return PreferenceManager.getDefaultSharedPreferences(mContext).getString(PREF_KEY_USERID,
                "");
    }

    public String getAutoUserPasswd() {
        return PreferenceManager.getDefaultSharedPreferences(mContext).getString(PREF_KEY_PASSWORD,
                "");
    }

    /**
     * 가이드 보여주는 여부
     */
    public Boolean getGuide() {
        // Defaults to true, so the guide counts as shown until setGuide(false) has been committed.
        return PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("GuideYN", true);
    }

    /**
     * setAutoLogin stores the password exactly as passed; this flag only returns what the caller
     * said about whether it was already encrypted.
     */
    public boolean getIsEncrypted() {
        return PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(
                PREF_KEY_IS_ENCRYPTED, false);
    }

    /**
     * 저장된 URL값 가져오기
     */
    public String getPathURL() {
        return PreferenceManager.getDefaultSharedPreferences(mContext).getString(PREF_URL, "");
    }

    public String getValue(String key, String dftValue) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        // SharedPreferences.getString throws ClassCastException when the key holds a non-String
        // value, such as the boolean under AUTO_LOGIN; the catch turns that into dftValue.
        try {
            return pref.getString(key, dftValue);
        } catch (Exception e) {
            return dftValue;
        }
    }

    /**
     * Preferences자동 로그인 데이터 저장
     */
    public void setAutoLogin(String userId, String password, boolean autoLogin, boolean isEncrypted) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(PREF_KEY_USERID, userId);
        edit.putString(PREF_KEY_PASSWORD, password);
        edit.putBoolean(PREF_KEY_AUTOLOGIN, autoLogin);
        edit.putBoolean(PREF_KEY_IS_ENCRYPTED, isEncrypted);
        // commit writes synchronously on the calling thread, and all four values land in one
        // write, so they change together.
        edit.commit();
    }

    public void setAutoLoginClear() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor edit = prefs.edit();
        edit.remove(PREF_KEY_USERID);
        edit.remove(PREF_KEY_PASSWORD);
        // IS_ENCRYPTED is left as it was, and auto-login is set to false rather than removed, so
        // getAutoLogin still returns false.
        edit.putBoolean(PREF_KEY_AUTOLOGIN, false);
        edit.commit();
    }

    public void setGuide(Boolean guide) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("GuideYN", guide);
        edit.commit();
    }

    /**
     * 마지막 접속, URL값 저장
     */
    public void setPathURL(String URL) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(PREF_URL, URL);
        edit.commit();
    }

    /**
     * push token값 저장
     */
    public void setPushKey(String pushkey) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor edit = prefs.edit();
        // No dedicated getter exists; getValue(PREF_PUSH_KEY, default) reads the key back.
        edit.putString(PREF_PUSH_KEY, pushkey);
        edit.commit();
    }

    public void setValue(String key, String value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor pe = pref.edit();
        pe.putString(key, value);
        pe.commit();
    }
}
