/*
 * Gates app entry on privacy consent. A user who has already agreed goes straight on; otherwise
 * the consent dialog runs the application's init and then proceeds on agreement, or closes the
 * splash on refusal. Proceeding means opening MainActivity after a half-second delay and finishing
 * this activity.
 */
package com.jalnenor.weather.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.jalnenor.weather.R;

import org.trade.saturn.stark.privacy.PrivacyClient;
import org.trade.saturn.stark.privacy.PrivacyListener;

public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.PluginTheme);
        setContentView(R.layout.p_activity_splash);
        showPrivacy();
    }

    private void showPrivacy() {
        if (PrivacyClient.isPrivacyAgreed(this)) {
            gotoLauncher();
        } else {
            PrivacyClient.showPrivacy(this,
                    "http://photo.example/privacy.html",
                    "http://photo.example/service.html",
                    new PrivacyListener() {
                        @Override
                        public void onAgreed() {
                            init();
                            gotoLauncher();
                        }

                        @Override
                        public void onDisAgreed() {
                            finish();
                        }
                    });
        }
    }

    private void init() {
        // The cast requires the manifest's application class to be BaseApplication or a subclass
        // of it; otherwise it throws ClassCastException.
        BaseApplication application = (BaseApplication) this.getApplication();
        application.init();
    }

    private void gotoLauncher() {
        // The no-argument Handler posts to the calling thread's looper, here the main thread, and
        // the 500 ms delay keeps the splash visible before MainActivity starts.
        new Handler().postDelayed(() -> {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }, 500);
    }
}
