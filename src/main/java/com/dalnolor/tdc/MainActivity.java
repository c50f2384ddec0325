/*
 * Hosts the web service in an AdvancedWebView and connects it to Android features such as
 * permissions, push tokens, GPS, file picking and dialing. onCreate sets up the back handler, the
 * connectivity receiver, permissions, the push token and the GPS check, then calls setupWebView,
 * which depends on mainUrl having been read from the launch intent. Links stay inside the web view
 * only when they point to the service host; other hosts open in an outside app, and loads
 * attempted offline open DisconnectedActivity instead. Picker and crop results return through
 * onActivityResult, and permission answers lead to toasts, a second GPS check or a dial intent.
 * Each onResume also posts a visit request in the background and can show the guide screen.
 */
package com.dalnolor.tdc;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.dalnolor.tdc.common.AppInitializer;
import com.dalnolor.tdc.common.AppPreferences;
import com.dalnolor.tdc.common.BackPressHandler;
import com.dalnolor.tdc.location.GpsLocator;
import com.dalnolor.tdc.network.NetworkChangeReceiver;
import com.dalnolor.tdc.web.FileChooserWebChromeClient;
import com.dalnolor.tdc.web.NetworkUtils;
import com.dalnolor.tdc.web.WebAppInterface;

import im.delight.android.webview.AdvancedWebView;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class MainActivity extends Activity {
    // Request Vars
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 10;
    /**
     * These request codes are passed to requestPermissions and matched again in
     * onRequestPermissionsResult, so each value must stay distinct.
     */
    public static final int MY_PERMISSIONS_REQUEST_GPS = 11;
    public static final int MY_PERMISSIONS_REQUEST_CALL = 12;
    /**
     * Key of the intent extra whose string is appended to AppPreferences.DOMAIN_URL to pick the
     * first page loaded.
     */
    public static String EXTRA_URL = "MainActivity:EXTRA_URL";
    /**
     * Static and shared; the GPS permission callback resets it to false whether the user grants or
     * denies.
     */
    public static boolean isRequestGpsPopupShow = false;
    /**
     * Both are requested in one call; index 0 is storage, and the result handler reads only
     * grantResults[0].
     */
    String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION};
    // log tag
    private String logTag = getClass().getName();
    // WebView Vars
    private AdvancedWebView webView;
    public ValueCallback<Uri[]> mUploadMessage;
    private LinearLayout webLayout;
    // app common preferences
    private AppPreferences appSettings = new AppPreferences(this);
    /**
     * Created in onCreate; onBackPressed falls back to it only when no page rule applies and the
     * web view cannot go back.
     */
    private BackPressHandler backPressHandler;
    // URL Vars
    private String pendingUrl = "", mainUrl = "";
    // image cropper vars
    private FileChooserWebChromeClient imageCropper;
    //파라미터 변수
    private String fallbackUrl = null;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired,
     * because unregistering a receiver that was never registered throws IllegalArgumentException.
     */
    private NetworkChangeReceiver networkChangeReceiver = new NetworkChangeReceiver();

    /**
     * Configures the web view, its JavaScript bridge and its URL handling, then loads the first
     * page; it needs the inflated layout and the mainUrl read in onCreate.
     */
    private void setupWebView() {
        webLayout = findViewById(R.id.web_layout);
        webView = findViewById(R.id.web_view);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);
        //Geolocation
        webSettings.setGeolocationEnabled(true);                                // 웹뷰에서 geolocation API 활성화
        webSettings.setGeolocationDatabasePath(this.getFilesDir().getPath());   // geolocation 데이터베이스 위치 설정
        //cache
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setDomStorageEnabled(true);

        // Maps the system font scale to a text zoom percent: 0.85 or less (including 0 when the
        // setting is missing) gives 90, up to 0.9 gives 100, up to 1.2 gives 110, and anything
        // above 1.2 gives 130; for example, a scale of 1.0 falls in the 0.9–1.15 branch and yields
        // 110.
        float fontScale =0;
        try
        {
            fontScale = Settings.System.getFloat(getContentResolver(), Settings.System.FONT_SCALE);
        } catch (Settings.SettingNotFoundException e)
        {
            fontScale = 0;
            e.printStackTrace();
        }
        Log.d("fontScaleWeb", String.valueOf(fontScale));
        if(fontScale<=0.85){
            webSettings.setTextZoom(90);
        }else if (fontScale > 0.85 && fontScale <= 0.9){
            webSettings.setTextZoom(100);
        }else if(fontScale > 0.9 && fontScale <= 1.15){
            webSettings.setTextZoom(110);
        }else if(fontScale > 1.15 && fontScale <= 1.2){
            webSettings.setTextZoom(110);
        }else if(fontScale > 1.2 && fontScale <= 1.6){
            webSettings.setTextZoom(130);
        }else if(fontScale > 1.5 && fontScale <= 1.8){
            webSettings.setTextZoom(130);
        }else if(fontScale > 1.8){
            webSettings.setTextZoom(130);
        }

        // SDK 16 이상: file:// URL 에서 file 및 다른 origin 접근 차단
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }

        // 특정 web interface 이용시 사용 (클라이언트 >> 웹 호출 by 클라이언트)
        WebAppInterface webAppInterface = new WebAppInterface(this, webView, getIntent());
        // Page scripts reach webAppInterface through the global name Android; the interface also
        // receives the launching intent.
        webView.addJavascriptInterface(webAppInterface, "Android"); //web에서 접근하는 명칭

        webView.setWebViewClient(new WebViewClient(){
            // Hosts are compared exactly, so a subdomain, or a link with no host such as tel: or
            // mailto: (getHost returns null for these), counts as another site and goes to
            // ACTION_VIEW; returning true in every branch keeps the web view from loading the URL
            // on its own.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url){
                // 다른 사이트의 페이지는 브라우저에서 연다 ("Android" 인터페이스는 서비스 페이지에만)
                if (!Uri.parse(AppPreferences.DOMAIN_URL).getHost().equals(Uri.parse(url).getHost())) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                // A same-host link is loaded only when online; otherwise the error page opens on
                // top without animation, and the web view stays on its current page.
                if (NetworkUtils.checkInternetConnection(getApplicationContext())){
                    webView.loadUrl(url);
                }else{
                    startActivity(new Intent(getApplicationContext(), DisconnectedActivity.class));
                    overridePendingTransition(0, 0);
                }
                return true;
            }
        });

        // image cropper setting
        imageCropper = new FileChooserWebChromeClient(this, webLayout);

        // chrome dev tool Integration
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            Log.d(logTag,"crome debug start.,,,,");
            webView.setWebContentsDebuggingEnabled(false);
        }


        // start main activity 일 때 넘어오는 인텐트 데이터 처리
        if (mainUrl == null) {
            // This branch runs when getStringExtra returned null because the launch intent had no
            // EXTRA_URL, so the login page loads.
            if (NetworkUtils.checkInternetConnection(this)) {
                webView.loadUrl(AppPreferences.DOMAIN_URL +"/home/common/login.do");
            } else {
                // show network connection error page
                startActivity(new Intent(getApplicationContext(), DisconnectedActivity.class));
                overridePendingTransition(0, 0);
            }
        } else {
            // 매개로 넘어오는 url이 있는 경우 해당 url 호출
            Log.e(logTag, "load main url: " + mainUrl);
            // Any non-null extra, even an empty string, is used as a path under DOMAIN_URL; for
            // example, "/x.do" loads DOMAIN_URL + "/x.do".
            if (NetworkUtils.checkInternetConnection(this)) {
                webView.loadUrl(AppPreferences.DOMAIN_URL + mainUrl);
            } else {
                // show network connection error page
                startActivity(new Intent(getApplicationContext(), DisconnectedActivity.class));
                overridePendingTransition(0, 0);
            }
        }
    }

    /**
     * Firebase Push 를 위한 토큰 발급
     */
    private void registerPushToken() {
        // The background step only attaches the listener; the token arrives later in onComplete
        // and is saved both as the push key and under "push_refresh", and nothing is saved on
        // failure.
        new AsyncTask<Void, Void, String>(){

            @Override
            protected String doInBackground(Void... voids) {
                FirebaseInstanceId.getInstance().getInstanceId()
                        .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                            @Override
                            public void onComplete(Task<InstanceIdResult> task) {
                                if (!task.isSuccessful()) {
                                    Log.w(logTag, "getInstanceId failed", task.getException());
                                    return;
                                }

                                // Get new Instance ID token
                                String refreshedToken = task.getResult().getToken();

                                // 토큰 값은 로그에 남기지 않음
                                Log.d(logTag, "FCM 토큰 발급 완료");

                                appSettings.setPushKey(refreshedToken);

                                appSettings.setValue("push_refresh", refreshedToken);
                            }
                        });
                return null;
            }
        }.execute((Void)null, (Void)null, (Void)null);
    }


    /**
     * HTTP Connect - 서버 요청
     */
    public String connectDB(){
        // This is a blocking network call, run off the main thread through ConnectDbTask. It
        // returns the reason phrase from getResponseMessage on HTTP 200 and the fixed error text
        // for any other code. If any step throws, it returns an empty string, because sb is
        // appended only after the response code has been read.
        StringBuilder sb = new StringBuilder();

        try{

            URL url = new URL("http://www.visit-api.example/rest/v1/visit");
            HttpURLConnection con = (HttpURLConnection) url.openConnection();

            JSONObject params = new JSONObject();
            params.put("program_cd", "MH_TD");

            Log.e(logTag, "params = " + params.toString());

            if (con != null) {
                con.setRequestProperty("Content-Type", "application/json");
                // Connect and read each time out after 15000 ms, and a timeout ends in the catch
                // block with an empty result.
                con.setReadTimeout(15000);
                con.setConnectTimeout(15000);
                con.setRequestMethod("POST");
                con.setDoInput(true);
                con.setDoOutput(true);

                // The JSON body is written as UTF-8, and the streams are closed before the
                // response code is requested.
                OutputStream os = con.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(params.toString());
                writer.flush();
                writer.close();
                os.close();

                // 정상처리
                String response = "";
                int resCode = con.getResponseCode();
                if(resCode == HttpURLConnection.HTTP_OK) {
                    response = con.getResponseMessage();
                }else{
                    response = "접속에러";
                }

                sb.append(response);
                con.disconnect();
            }

        }catch (Exception e) {
            Log.e("SampleHTTP",
                    "Exception in processing response.", e);
            e.printStackTrace();

        }

        return sb.toString();
    }


    /**
     * AsyncTask 를 이용한 백그라운드 작업
     */
    class ConnectDbTask extends AsyncTask<String, Integer, String> {


        protected void onPreExecute() {}


        /**
         * Calls connectDB on a background thread, and onPostExecute hands the string to
         * handleResult on the UI thread; strRequestCodes is not read. A new task object is created
         * for each run, since an AsyncTask can execute only once.
         */
        protected String doInBackground(String... strRequestCodes) {

            // 배경에서 작업
            String str ="";
            try {
                str = connectDB();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return str;
        }

        protected void onPostExecute(String result) {
            handleResult(result);
        }

        /**
         * The body is empty, so each visit response stops here.
         */
        protected void handleResult(String result) {
        }


    }

    /**
     * Every result is first passed to the web view under request code 51426 before any branching,
     * whatever code it arrived with.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        webView.onActivityResult(51426, resultCode, intent);
        Log.d(logTag,"requestCode ::: "+requestCode+" resultCode ::: "+resultCode+" intent ::: "+intent);
        // Below Android O, a successful 51426 result is passed to the web view again and its data
        // URI is logged; getDataString is reached only when intent is non-null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (requestCode == 51426) {
                if (resultCode == RESULT_OK && intent != null) {
                    webView.onActivityResult(51426, resultCode, intent);
                    Log.d("imageTest", Uri.parse(intent.getDataString()).toString());
                }
            }
        } else {
            // From Android O on, a picked file goes to imageCropper.cropImage first, and the crop
            // result, returning as FileChooserWebChromeClient.REQUEST_CROP, is passed to the web
            // view as 51426.
            if (requestCode == 51426) {
                if (resultCode == RESULT_OK && intent != null) {
                    imageCropper.cropImage(intent);
                }
            } else if (requestCode == FileChooserWebChromeClient.REQUEST_CROP) {
                webView.onActivityResult(51426, resultCode, intent);
            }
        }
    }

    /**
     * Chooses the back action from the current URL, matched with contains so that query strings
     * don't matter. Question and comment pages return to questionType, and questionType and record
     * go to MAIN_URL. Any other page goes back in history unless it is exactly MAIN_URL or has no
     * history, and only then does backPressHandler decide.
     */
    @Override
    public void onBackPressed() {
        if(webView!=null) {
            Log.d(logTag, "[onBackPressed] current Webview Url = " + webView.getUrl());
            String strUrl = webView.getUrl();
            // A null URL, meaning nothing has loaded yet, becomes empty so the contains checks
            // fall through to the history or handler branch.
            if (strUrl == null) strUrl = "";

            if (strUrl.contains("/home/tn/question1.do") || strUrl.contains("/home/tn/questionResult.do") || strUrl.contains("/home/tn/questionReality.do") || strUrl.contains("/home/tn/questionComment.do") || strUrl.contains("/home/tn/comment.do")) {
                webView.loadUrl(AppPreferences.DOMAIN_URL + "/home/tn/questionType.do");
            } else if (strUrl.contains("/home/tn/questionType.do") || strUrl.contains("/home/tn/record.do")) {
                webView.loadUrl(AppPreferences.MAIN_URL);
            } else if (!AppPreferences.MAIN_URL.equals(webView.getUrl()) && webView != null && webView.canGoBack()) {
                webView.goBack();
                return;
            } else {
                backPressHandler.onBackPressed();
            }
        }
    }

    /**
     * Order matters: backPressHandler must exist before any back press, and mainUrl must be read
     * before setupWebView, which runs last and picks the first page from it.
     */
    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Log.d(logTag,"MessageArrived");

        backPressHandler = new BackPressHandler(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkChangeReceiver, filter);

        // set api 23 permission
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Only the storage grant is checked, but storage and fine location are requested
            // together; API 23 and newer use the activity's own requestPermissions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) requestPermissions(permissions, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
            else ActivityCompat.requestPermissions(this, permissions, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
        }

        // get URL intent if available
        Intent intent = getIntent();
        // getStringExtra returns null when the extra is absent, replacing the empty-string initial
        // value; setupWebView relies on that null to choose the login page.
        mainUrl = intent.getStringExtra(EXTRA_URL);                             //메인 URL

        AppInitializer.getInstance().init(this);
        registerPushToken();                                                    // register push notification token

        // getInstance is called with this activity first, then again with appSettings.mContext to
        // run the GPS service check.
        GpsLocator.getInstance(this);
        GpsLocator.getInstance(appSettings.mContext).chkGpsService();           // check gps service

        // Relaxes the main thread's StrictMode policy so disk and network calls made on it are
        // neither flagged nor rejected.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        setupWebView();                                                         // WebView 설정
    }

    /**
     * Runs each time the activity returns to the foreground, so a visit request is posted every
     * time; the guide keeps opening on top until GuideActivity clears the flag on a tap.
     */
    @SuppressLint("NewApi")
    protected void onResume() {
        super.onResume();

        new ConnectDbTask().execute();

        //guide Image on
        if (appSettings.getGuide()){
            Intent intentGuide = new Intent(getApplicationContext(), GuideActivity.class);
            startActivity(intentGuide);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(networkChangeReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only grantResults[0] is checked, so for the combined storage and location request the
     * storage answer alone decides; an empty array, as from a cancelled request, counts as a
     * denial.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        String message;

        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:
                // A granted storage permission needs no further action, so the method returns
                // without a toast.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) return;
                try {
                    message = "권한을 승인하지 않으면 파일관련 작업을 할 수 없습니다.";
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {

                }
                break;
            case MY_PERMISSIONS_REQUEST_GPS:
                // The flag is cleared before the answer is checked, so it ends up false after both
                // a grant and a denial; on a grant the GPS service is checked again.
                isRequestGpsPopupShow = false;
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    try {
                        GpsLocator.getInstance(this).chkGpsService();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        message = "권한을 승인하지 않으면 날씨/위치 관련 작업을 할 수 없습니다.";
                        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {

                    }
                }
                break;

            case MY_PERMISSIONS_REQUEST_CALL:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // The string stored under "tel" is parsed unchanged as the dial intent's data;
                    // with no stored value, the empty default gives an empty URI.
                    String tel = appSettings.getValue("tel", "");
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse(tel));
                    startActivity(intent);

                } else {
                    try {
                        message = "권한을 승인하지 않으면 전화 관련 작업을 할 수 없습니다.";
                        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {

                    }
                }
                break;
        }
    }
}
