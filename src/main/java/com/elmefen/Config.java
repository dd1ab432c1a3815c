/*
 * Holds SDK-wide constants and static state: version strings, server URLs, an in-memory debug log,
 * and a user agent kept in shared preferences. LogDebug appends timestamped lines to debugList
 * while DEBUG is set, and initDebug starts a background loop that trims that list and shows it in
 * the given views. setUserAgent stores the agent, and getSavedUserAgent reads it back or builds a
 * default.
 */
package com.elmefen;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.InputType;
import android.webkit.WebSettings;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Config {
    public static final boolean AUTOMATION_TEST_DEBUG_MODE = true;
    public static final String mainVERSION = "4.1";
    public static final String subVERSION = "0.6";
    public static final String URL_ADJXML = "http://adserver.example/adjxml.php";
    public static final String URL_PRECACHE = "http://adserver.example/precache.php";

    public static final String snap_selfie_url = "http://selfie-api.example/api/app/1/";
    public static final String snap_fb_selfie_url = "http://selfie-api.example/api/fb/1/";

    public static int MediaLoginTimeStamp = 0;
    public static final int CONNECTION_TIME_OUT = 10000;


    public static boolean DEBUG = true;

    /**
     * Shared log buffer: LogDebug adds to the end, and only the refresh task started by initDebug
     * trims it to debugPoolSize entries.
     */
    public static ArrayList<String> debugList = new ArrayList<String>();
    public static String debugText = "";
    public static final int debugPoolSize = 30;
    /**
     * Entries look like "[14:03:27@TAG] text"; nothing is recorded while DEBUG is false.
     */
    public static final void LogDebug(String TAG, String Log_Text) {
        try {
            if (DEBUG) {
                DateFormat df = new SimpleDateFormat("HH:mm:ss");
                Date date = new Date();
                debugList.add("[" + df.format(date) + "@" + TAG + "] " + Log_Text);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static String getSavedUserAgent(Context context){
        try {
            SharedPreferences preferences = context.getSharedPreferences("pixelsuseragent", Context.MODE_PRIVATE);
            String pixel_checker = preferences.getString("pixelsuseragent", System.getProperty("http.agent").trim()+" PixelsSDK "+Config.VERSION());
            return pixel_checker;
        }catch(Exception e){
        }
        return System.getProperty("http.agent").trim()+" PixelsSDK "+Config.VERSION();
    }


    /**
     * Turns logging on and starts a thread that posts a refresh to the handler every 500 ms, so
     * the views are only changed on the handler's thread.
     */
    public static final void initDebug(TextView timerText,EditText debugText, Handler handler) {
        DEBUG = true;
        debugText.setInputType(debugText.getInputType()| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        final TextView use_timerText=timerText;
        final EditText use_debugText=debugText;
        final Handler use_handler=handler;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // keeps refreshing even after an error
                while (true) {
                    try{
                        while (true) {
                            use_handler.post(new Runnable() {
                                @Override
                                public synchronized void run() {
                                    try {
                                        if (use_timerText != null) {
                                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                            String currentTime = simpleDateFormat.format(new Date());
                                            use_timerText.setText(currentTime);
                                        }

                                        // Removes the oldest entries from the front until at most
                                        // debugPoolSize (30) remain.
                                        while (true){
                                            if(debugList.size()>debugPoolSize) {
                                                debugList.remove(0);
                                            }else{
                                                break;
                                            }
                                        }

                                        String combined="";
                                        for (int i=0;i<debugList.size();i++){
                                            // Prepends each entry, so the newest line appears
                                            // first; entries a, b, c give "c\nb\na\n".
                                            combined=debugList.get(i)+"\n"+combined;
                                        }
                                        // Setting the text only when it has changed avoids
                                        // resetting the EditText every half second.
                                        if(!use_debugText.getText().toString().equals(combined)) {
                                            Config.debugText=combined;
                                            use_debugText.setText(combined);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            Thread.sleep(500);
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Prefers the WebView default agent and falls back to the system http.agent property if that
     * call throws. commit writes synchronously, so getSavedUserAgent sees the value right away.
     */
    public static void setUserAgent(@NonNull Context context){
        String userAgent = System.getProperty("http.agent");
        try{
            userAgent = WebSettings.getDefaultUserAgent(context);
        }catch(Exception e){

        }

        SharedPreferences sharedPreferences = context.getSharedPreferences("pixelsuseragent", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString("pixelsuseragent", userAgent.trim()+" PixelsSDK "+Config.VERSION());
        edit.commit();
    }

    public static final String VERSION() {
        return mainVERSION+"."+subVERSION;
    }

    public enum Language {
        TRADITIONAL_CHINESE,
        SIMPIFIED_CHINESE,
        ENGLISH
    }
}
