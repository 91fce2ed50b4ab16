/*
 * Displays either the user agreement or the privacy statement in a WebView, chosen by the boolean
 * extra "isUserAgreement" on the launching intent. onCreate styles the bars and looks up the
 * views. The title and page load in onStart, so they load again each time the screen becomes
 * visible. In night theme the HTML text is read, recolored by string replacement and loaded as
 * data. Otherwise a saved file path from SaveFileUtil is loaded directly, with a bundled asset
 * used when that path is null.
 */
package com.jalnenor.statement;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StatementActivity extends Activity {
    private ImageView backButton;
    private TextView  titleText;
    private WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statement);
        translucentSystemUi();
        findWidget();
    }

    @Override
    protected void onStart() {
        super.onStart();
        setTitle();
    }

    private void findWidget(){
        titleText = findViewById(R.id.title);
        backButton = findViewById(R.id.back);
        webView = findViewById(R.id.statement_web);
        backButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                StatementActivity.this.finish();
            }
        });
    }

    private void setTitle(){
        Intent intent = getIntent();
        if(intent != null){
            // A missing extra counts as false and shows the privacy statement.
            if(intent.getBooleanExtra("isUserAgreement",false)){
                titleText.setText(R.string.about_user);
                loadStatement(true);
            }else{
                titleText.setText(R.string.statement_activity_title);
                loadStatement(false);
            }
        }
    }

    private void translucentSystemUi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = NightModeUtil.isNightModeTheme(this)?View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN :View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR  ;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(getColor(R.color.page_color));
            getWindow().setNavigationBarColor(getColor(R.color.page_color));
        }
    }

    private void loadStatement(boolean isUserAgreement){
        // Sets the background to match the theme so the page area has the right color before the
        // content loads.
        webView.setBackgroundColor(getColor(R.color.page_background));
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptEnabled(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setLoadWithOverviewMode(true);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(displayMetrics);
        int densityDpi = displayMetrics.densityDpi;

        Log.d("Yun","densityDpi = "+densityDpi);
        // These are the standard low (120), medium (160), TV (213), high (240) and extra-high
        // (320) densities. Any other density, such as 480, falls to the MEDIUM default.
        if (densityDpi == 240) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (densityDpi == 160) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if(densityDpi == 120) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        }else if(densityDpi == 320) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        }else if(densityDpi == 213) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        }else{
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        }
        // TEXT_AUTOSIZING only exists from KitKat, so older releases use SINGLE_COLUMN.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        }
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        String path;
        if(isUserAgreement){
            path = SaveFileUtil.getNewUserAgreementPath(this);
        }else{
            path = SaveFileUtil.getNewPrivacyPath(this);
        }
        boolean isNightMode = NightModeUtil.isNightModeTheme(this);
        Log.d("Yun","isNightMode:"+isNightMode+" isUserAgreement:"+isUserAgreement+" path:"+path);
        // Night theme takes priority even when path is null; the converter then reads the bundled
        // asset.
        if (isNightMode) {
            webView.loadDataWithBaseURL(null, convertNightModeHtmlContent(path,isUserAgreement), "text/html", "utf-8", null);
        } else if (path != null) {
            webView.loadUrl("file://" + path);
        } else {
            if (isUserAgreement) {
                webView.loadUrl("file:///android_asset/locale_user.html");
            } else {
                webView.loadUrl("file:///android_asset/locale_privacy.html");
            }
        }
    }
    /**
     * Returns the whole HTML text with the light page background swapped for black with white
     * text, or null if any open or read fails. The swap is an exact text match, so content whose
     * CSS lacks that declaration, spacing included, comes back unchanged.
     */
    private String convertNightModeHtmlContent(String path, boolean isUserAgreement) {
        InputStream is = null;
        try {
            if (isUserAgreement){
                is = getResources().getAssets().open("locale_user.html");
            }else{
                is = getResources().getAssets().open("locale_privacy.html");
            }
            // The bundled asset is opened first as the fallback, and a saved file that exists
            // replaces it (the asset's stream is closed then).
            if (path != null) {
                File htmlFile = new File(path);
                if (htmlFile.exists()) {
                    is.close();
                    is = new FileInputStream(htmlFile);
                    Log.d("Yun","htmlFile exits");
                }
            }
            // Uses a 16384-char buffer. readLine drops line terminators, so each line is re-joined
            // with a \n.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is), 0x4000);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            String temp = sb.toString();

            is.close();
            reader.close();
            return temp.replace("background: #F4F3F9;", "background: #000000;color:#FFFFFF;");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
