/*
 * Runs the splash screen and picks the page MainActivity opens with. An "authKey" intent extra is
 * sent to the auth-key login endpoint. Otherwise, if auto-login is saved, the stored credentials
 * are posted to the login endpoint. Otherwise the login page opens after a delay. The HTTP helpers
 * copy the session cookie from each response into the WebView CookieManager, so pages MainActivity
 * loads for DOMAIN_URL share that session. Requests run on AsyncTask background threads, and
 * results are applied on the main thread through the shared loginResponse field.
 */
package com.dalnolor.tdc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.webkit.CookieManager;

import com.kakao.util.helper.Utility;
import com.dalnolor.tdc.common.AppPreferences;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {

	/**
	 * Source of the saved auto-login credentials, the encryption flag and the push key. It is read
	 * by both tasks and by authLoginRequest.
	 */
	private AppPreferences prefs = new AppPreferences(SplashActivity.this);
	/**
	 * Milliseconds. Every successful or default path waits this long before opening MainActivity,
	 * while failure paths navigate immediately.
	 */
	private int splashDelay = 2000;
    private String message = "";
    private AutoLoginTask autoLoginTask;
    private AuthKeyLoginTask authKeyLoginTask;
    /**
     * Shared by both tasks. It first holds the raw response body, then is overwritten with the
     * parsed "result" or "isOk" value. The apply methods parse this field rather than their
     * parameter; both hold the same string because the request methods assign it before returning.
     */
    private String loginResponse = null;
    private String logTag = this.getClass().getName();


    /**
     * Does network I/O, so it is only called from a background thread. Returns the response body
     * on HTTP 200. A non-200 status gives an empty string, and an exception gives whatever had
     * been read before it, usually nothing.
     */
    public String authLoginRequest(String authKey, String deviceType){
        URL url = null;
        HttpURLConnection connection = null;
        StringBuilder stringBuilder = new StringBuilder();

        try {
            String sURL = AppPreferences.DOMAIN_URL+"/home/authkey/loginPs.do";
            url = new URL(sURL);
            connection = (HttpURLConnection)url.openConnection();

            // This endpoint takes a JSON body, which is why Content-Type is set below. The other
            // two requests send form-encoded bodies instead.
            JSONObject params = new JSONObject();
            params.put("auth_key", authKey);
            params.put("deviceType", deviceType);
            params.put("pushKey", prefs.getValue("PUSH_KEY",""));
            
            Log.e(logTag, "params = deviceType " + deviceType);

            if (connection != null) {
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setReadTimeout(15000);
                connection.setConnectTimeout(15000);
                connection.setRequestMethod("POST");
                connection.setDoInput(true);
                connection.setDoOutput(true);

                OutputStream os = connection.getOutputStream();
                OutputStreamWriter osw = new OutputStreamWriter(os, "UTF-8");
                BufferedWriter br = new BufferedWriter(osw);
                br.write(params.toString());
                br.flush();
                br.close();
                os.close();

                // Reading the headers completes the request. As a result, the cookie is copied
                // before the status code is checked, even for non-200 responses.
                Map headerFields = connection.getHeaderFields();
                List<String> cookieList = (List<String>)headerFields.get("Set-Cookie");
                // With no Set-Cookie header the list is null and no cookie is copied.
                if (cookieList != null) {
                    for (String cookie: cookieList) {
                        // Only the first header whose text contains "SESSION" anywhere is used,
                        // and only its name=value pair is kept. Attributes such as path and expiry
                        // are dropped.
                        if (cookie.indexOf("SESSION") > -1) {
                            String cookieKey = HttpCookie.parse(cookie).get(0).getName();
                            String cookieVal = HttpCookie.parse(cookie).get(0).getValue();
                            String cookieStr = cookieKey + "=" + cookieVal;
                            CookieManager cookieManager = CookieManager.getInstance();
                            cookieManager.setCookie(AppPreferences.DOMAIN_URL, cookieStr);
                            break;
                        }
                    }
                }
                // On any other status the builder stays empty. The caller's JSON parse of "" then
                // fails and lands in its catch block.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream responseStream = connection.getInputStream();
                    InputStreamReader isr = new InputStreamReader(responseStream);
                    BufferedReader br2 = new BufferedReader(isr);
                    String line = null;
                    // readLine strips line breaks, so a multi-line body is joined into one string
                    // with no separators. That is harmless for JSON.
                    while ( ( line = br2.readLine() ) != null )  {
                        stringBuilder.append(line);
                    }
                    br2.close();
                }
            }
        }catch(Exception e){
            android.util.Log.e("SampleHTTP", "Exception in processing response.", e);
            e.printStackTrace();
        }
        finally {
            // Runs on success and on failure, so the connection is always released.
            if (connection != null) connection.disconnect();
        }

        return stringBuilder.toString();
    }

    /**
     * Same flow as authLoginRequest but against the common login endpoint, with a form-encoded
     * body and no explicit Content-Type. passwordType tells the server whether memPasswd is sent
     * as "encrypted" or "decrypted", according to isEncrypted.
     */
    public String autoLoginRequest(String memId, String memPasswd, boolean isEncrypted, String deviceType){
        URL url = null;
        HttpURLConnection connection = null;
        StringBuilder stringBuilder = new StringBuilder();

        try {
            String sURL = AppPreferences.DOMAIN_URL+"/home/common/loginPs.do";
            url = new URL(sURL);
            connection = (HttpURLConnection)url.openConnection();

            JSONObject params = new JSONObject();
            params.put("memId", memId);
            params.put("memPasswd", memPasswd);
            params.put("deviceType", deviceType);
            params.put("passwordType", isEncrypted ? "encrypted" : "decrypted");
            
            Log.e(logTag, "params = memId " + memId + ", deviceType " + deviceType);

            if (connection != null) {
                connection.setReadTimeout(15000);
                connection.setConnectTimeout(15000);
                connection.setRequestMethod("POST");
                connection.setDoInput(true);
                connection.setDoOutput(true);

                OutputStream os = connection.getOutputStream();
                OutputStreamWriter osw = new OutputStreamWriter(os, "UTF-8");
                BufferedWriter br = new BufferedWriter(osw);
                // Parameter order follows the JSONObject's key iteration.
                br.write(getPostDataString(params));
                br.flush();
                br.close();
                os.close();

                Map headerFields = connection.getHeaderFields();
                List<String> cookieList = (List<String>)headerFields.get("Set-Cookie");
                if (cookieList != null) {
                    for (String cookie: cookieList) {
                        if (cookie.indexOf("SESSION") > -1) {
                            String cookieKey = HttpCookie.parse(cookie).get(0).getName();
                            String cookieVal = HttpCookie.parse(cookie).get(0).getValue();
                            String cookieStr = cookieKey + "=" + cookieVal;
                            CookieManager cookieManager = CookieManager.getInstance();
                            cookieManager.setCookie(AppPreferences.DOMAIN_URL, cookieStr);
                            break;
                        }
                    }
                }

                // Non-200 responses return "", which applyAutoLoginResult treats as a failed
                // request.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream responseStream = connection.getInputStream();
                    InputStreamReader isr = new InputStreamReader(responseStream);
                    BufferedReader br2 = new BufferedReader(isr);
                    String line = null;
                    while ( ( line = br2.readLine() ) != null )  {
                        stringBuilder.append(line);
                    }
                    br2.close();
                }
            }
        }catch(Exception e){
            android.util.Log.e("SampleHTTP", "Exception in processing response.", e);
            e.printStackTrace();
        }
        finally {
            if (connection != null) connection.disconnect();
        }

        return stringBuilder.toString();
    }

    /**
     * Hashes the app's first signing signature with "SHA" (SHA-1 in standard providers) and
     * returns it Base64-encoded without line wraps. Returns null when package info is unavailable.
     */
    public String getKeyHash(final Context context) {
        PackageInfo packageInfo = Utility.getPackageInfo(context, PackageManager.GET_SIGNATURES);
        if (packageInfo == null)
            return null;

        // Returns inside the loop, so only the first signature is hashed. If the algorithm is
        // missing it moves to the next signature, and it ends with null. An empty signatures array
        // also gives null.
        for (Signature signature : packageInfo.signatures) {
            try {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
            } catch (NoSuchAlgorithmException e) {
                Log.w(this.getClass().getName(), "디버그 keyHash" + signature, e);
            }
        }
        return null;
    }

    /**
     * Builds an application/x-www-form-urlencoded body. For example, {"memId":"a
     * b","deviceType":"android"} becomes memId=a+b&deviceType=android, because URLEncoder turns a
     * space into '+'. Values go through toString, and an empty object yields "".
     */
    public String getPostDataString(JSONObject params) throws UnsupportedEncodingException, JSONException {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        Iterator<String> itr = params.keys();
        while(itr.hasNext()){
            String key= itr.next();
            Object value = params.get(key);

            // The first flag puts '&' only between pairs, never before the first one.
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(key, "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(value.toString(), "UTF-8"));

        }
        return result.toString();
    }


    /**
     * Exactly one of three start paths runs. If an auth key is present, the saved auto-login flag
     * is not consulted.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Log.d("android_font_scale", "Font scale: " + getResources().getConfiguration());

        Log.i(logTag, "splash oncreate");

        // The inner check on appData repeats this condition, so it is always true once this branch
        // is entered.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("authKey")) {
        	Log.i(logTag, "intent not null");

            Bundle appData = getIntent().getExtras();
            if (appData != null && appData.containsKey("authKey")) {
                String authKeyInfo = appData.getString("authKey");
                Log.i(logTag, "authKey info: " + authKeyInfo);

                // The key travels as params[0] of a one-element String array.
                authKeyLoginTask = new AuthKeyLoginTask();
                authKeyLoginTask.execute(new String[]{authKeyInfo});

            }

        } else if (prefs.getAutoLogin()) {
            // No auth key and auto-login is saved. The task reads the credentials from prefs
            // itself, so it is given an empty array.
            Log.e(logTag, " 자동로그인 true ===>>>  " + prefs.getAutoLogin());
            autoLoginTask = new AutoLoginTask();
            autoLoginTask.execute(new String[0]);
        } else {
            // Neither applies, so the login page opens after splashDelay without any request.
            Log.e(logTag, " 자동로그인 false ===>>>  " + prefs.getAutoLogin());
        	new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // This method will be executed once the timer is over
                    // Start your app main activity
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    // CLEAR_TASK with NEW_TASK removes the existing task, including this splash
                    // activity. Back therefore cannot return here, and the splash is never
                    // finished explicitly.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    i.putExtra(MainActivity.EXTRA_URL, "/home/common/login.do");
                    startActivity(i);
                }
            }, splashDelay);
        }

        // The hash is computed on every launch and its return value is discarded. It runs right
        // after the task or delay is scheduled.
        getKeyHash(this);
    }

    /**
     * Raw AsyncTask. doInBackground runs requestAutoLogin off the main thread, then onPostExecute
     * passes the result to applyAutoLoginResult on the main thread.
     */
    class AutoLoginTask extends AsyncTask {
    	@Override
    	protected void onPreExecute() {
        }

        /**
         * urls is not read. The credentials, encryption flag and device type all come from prefs.
         */
        protected String requestAutoLogin(String... urls) {
            loginResponse = autoLoginRequest(prefs.getAutoUserId(),
            									prefs.getAutoUserPasswd(),
            									prefs.getIsEncrypted(),
            									"android");
            return loginResponse;
     }

        /**
         * "SUC" starts push registration and opens the main page after splashDelay. Any other
         * result clears the saved auto-login and opens the login page at once. A parse failure or
         * missing key goes to the catch block and keeps the saved login.
         */
        protected void applyAutoLoginResult(String response) {
            try {
                // An empty body from a failed request throws JSONException here and goes to the
                // catch.
                JSONObject obj = new JSONObject(loginResponse);
                loginResponse = obj.getString("result");

                Log.d("autoLogin", loginResponse);
                if(loginResponse.equals("SUC") == true)
                {
                    Log.d("autoLogin", prefs.getValue("PUSH_KEY",""));
                    // push_regi does network I/O, so it gets its own thread. Nothing waits for it
                    // and its result is only logged, so MainActivity may start before the
                    // registration or its cookie copy completes.
                    new Thread(new Runnable(){
                        @Override
                        public void run() {
	                        String tmpReslt = push_regi(prefs.getAutoUserId(),
	                        		prefs.getAutoUserPasswd(),
	                        		"android", prefs.getValue("PUSH_KEY",""),
	                        		prefs.getIsEncrypted());
                        	Log.d(logTag, tmpReslt);
                        }
                    }).start();

                    // Created in onPostExecute, so this Handler is bound to the main looper and
                    // the Intent starts on the main thread.
                    new Handler().postDelayed(new Runnable() {
            
                        @Override 
                        public void run() {

                        	Intent i = new Intent(getApplicationContext(), MainActivity.class);
                        	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        	i.putExtra(MainActivity.EXTRA_URL, "/home/main/main.do");
                        	startActivity(i);
                        }
                    }, splashDelay);
                }
                else
                {
                    // Clearing the saved login means the next launch without an auth key takes the
                    // plain delayed path instead of retrying.
                    prefs.setAutoLoginClear();

                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    i.putExtra(MainActivity.EXTRA_URL, "/home/common/login.do");
                    startActivity(i);
                }
            } catch(Exception e) {
                e.printStackTrace();
                // 요청 실패 또는 예상 밖 응답: 저장된 로그인은 두고 로그인 페이지로
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtra(MainActivity.EXTRA_URL, "/home/common/login.do");
                startActivity(i);
            }

       }

    @Override
    protected Object doInBackground(Object[] params) {
    // The cast succeeds because execute is always given a String array.
    return requestAutoLogin((String[])params);
    };

    @Override
    protected void onPostExecute(Object result) {
           applyAutoLoginResult((String)result);
    };

    }

    /**
     * Same structure as AutoLoginTask, but it logs in with a one-time auth key and, on success,
     * saves the returned account for later auto-login.
     */
    class AuthKeyLoginTask extends AsyncTask {
    	@Override
    	protected void onPreExecute() {
    	}

        /**
         * Reads urls[0], so execute must be given at least one element. An empty array would throw
         * on the background thread.
         */
        protected String requestAuthKeyLogin(String... urls) {
            String authKey = urls[0];
            loginResponse = authLoginRequest(authKey, "android");
            Log.e(logTag, " rest result received");
            return loginResponse;
        }

        /**
         * A successful response is marked by "isOk" equal to "Y". In that case the returned email
         * and pswd are stored as auto-login, so later launches without an auth key take the
         * auto-login branch. Unlike AutoLoginTask, this path starts no push registration.
         */
        protected void applyAuthKeyLoginResult(String response) {
            try {
                JSONObject obj = new JSONObject(loginResponse);
                loginResponse = obj.getString("isOk");

                if(loginResponse.equals("Y") == true)
                {
                    JSONObject userinfo = obj.getJSONObject("userInfo");

                    // If userInfo, email or pswd is missing, getString throws before anything is
                    // saved, and the catch opens the login page.
                    prefs.setAutoLogin(userinfo.getString("email"), userinfo.getString("pswd"), true, true);
                    Log.i(logTag, " onPostExecute -> userinfo saved : " + userinfo.getString("email"));

                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // This method will be executed once the timer is over
                            // Start your app main activity
                            Intent i = new Intent(getApplicationContext(), MainActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            i.putExtra(MainActivity.EXTRA_URL, "/home/main/main.do");
                            startActivity(i);
                        }
                    }, splashDelay);
                }
                else
                {
                    // Any answer other than "Y" also removes a previously saved auto-login.
                    prefs.setAutoLoginClear();
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    i.putExtra(MainActivity.EXTRA_URL, "/home/common/login.do");
                    startActivity(i);
                }
            } catch(Exception e) {
                e.printStackTrace();
                // 요청 실패 또는 예상 밖 응답: 저장된 로그인은 두고 로그인 페이지로
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtra(MainActivity.EXTRA_URL, "/home/common/login.do");
                startActivity(i);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The same String-array cast as in AutoLoginTask applies, since onCreate passes a
            // one-element String array.
            return requestAuthKeyLogin((String[])params);
        }

        @Override
        protected void onPostExecute(Object result) {
        	applyAuthKeyLoginResult((String)result);
        }
    }

    /**
     * Posts the credentials and push key form-encoded to the push registration endpoint. Only
     * AutoLoginTask's success path calls it, on its own thread. The returned text is used only for
     * logging.
     */
    public String push_regi(String memId, String memPasswd, String deviceType, String pushKey, boolean isEncrypted){
        URL url = null;
        HttpURLConnection connection = null;
        StringBuilder stringBuilder = new StringBuilder();

        try {
        	Log.e(logTag, "login--- request in");
        	String sURL = AppPreferences.DOMAIN_URL+"/home/push/pushRegi.do";
            url = new URL(sURL);
            connection = (HttpURLConnection)url.openConnection();

            JSONObject params = new JSONObject();
            params.put("memId", memId);
            params.put("memPasswd", memPasswd);
            params.put("deviceType", deviceType);
            params.put("pushKey", pushKey);
            params.put("passwordType", isEncrypted ? "encrypted" : "decrypted");
            
            Log.e(logTag, "params = memId " + memId + ", deviceType " + deviceType);

            if (connection != null) {
                connection.setReadTimeout(15000);
                connection.setConnectTimeout(15000);
                connection.setRequestMethod("POST");
                connection.setDoInput(true);
                connection.setDoOutput(true);

                OutputStream os = connection.getOutputStream();
                OutputStreamWriter osw = new OutputStreamWriter(os, "UTF-8");
                BufferedWriter br = new BufferedWriter(osw);
                br.write(getPostDataString(params));
                br.flush();
                br.close();
                os.close();

                Map headerFields = connection.getHeaderFields();
                List<String> cookieList = (List<String>)headerFields.get("Set-Cookie");
                if (cookieList != null) {
                    for (String cookie: cookieList) {
                        // Unlike the login requests, this copies the first cookie whose header
                        // contains "todac_web" rather than "SESSION".
                        if (cookie.indexOf("todac_web") > -1) {
                            Log.e(logTag, "cookie mem_nick -- in");
                            String cookieKey = HttpCookie.parse(cookie).get(0).getName();
                            String cookieVal = HttpCookie.parse(cookie).get(0).getValue();
                            String cookieStr = cookieKey + "=" + cookieVal;
                            Log.d(logTag, cookieKey);
                            CookieManager cookieManager = CookieManager.getInstance();
                            cookieManager.setCookie(AppPreferences.DOMAIN_URL, cookieStr);
                            break;
                        }
                    }
                }

                // The status is read into a variable so it can be logged before the check.
                int responseCode = connection.getResponseCode();
                Log.d("autoLogin", "" + responseCode);
                // A non-200 status returns "", which the caller just logs.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream responseStream = connection.getInputStream();
                    InputStreamReader isr = new InputStreamReader(responseStream);
                    BufferedReader br2 = new BufferedReader(isr);
                    String line = null;
                    // only the first line of the response is read
                    if ( ( line = br2.readLine() ) != null )  {
                        stringBuilder.append(line);
                    }
                    br2.close();
                }
            }
        }catch(Exception e){
        	android.util.Log.e("SampleHTTP", "Exception in processing response.", e);
            e.printStackTrace();
        }
        finally {
            if (connection != null) connection.disconnect();
        }

        return stringBuilder.toString();
    }

}
