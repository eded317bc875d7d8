/*
 * Application entry point. At process start it loads shared preferences, records a start time, and
 * launches a background thread. Every minute that thread checks whether more than three minutes
 * have passed since the last resetStartTime call while a user is logged in, and if so sends the
 * app to LoginActivity.
 */
package ma.s2m.samapay.customer.config;

import android.app.Application;
import android.content.Intent;

import app.model.AccountRepository;

import ma.s2m.samapay.customer.activities.offline.LoginActivity;

public class CustomApp extends Application {
    private long startTime;

    public long getElapsedMillis() {
        return System.currentTimeMillis() - startTime;
    }

    public void redirectToLogin() {
        Intent i = new Intent(this, LoginActivity.class);
        // NEW_TASK is required to start an activity from an Application context. CLEAR_TASK
        // removes the existing activity stack, so Back cannot return to the screens that were open
        // before.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    /**
     * The thread never ends. Once the three-minute limit (180,000 ms) has passed, a redirect fires
     * every minute for as long as loggedIn stays true and resetStartTime is not called.
     */
    public void startInactivityWatch() {
        new Thread() {
            @Override
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(60*1000);
                    } catch (InterruptedException e) {
                        // An interruption does not stop the watch; the loop goes straight on to
                        // the check.
                        e.printStackTrace();
                    }
                    if (getElapsedMillis() > 3*60*1000) {
                        if (AccountRepository.getInstance().loggedIn) {
                            redirectToLogin();
                        }
                    }
                }
            }
        }.start();
    }

    public void resetStartTime() {
        this.startTime = System.currentTimeMillis();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before anything else in the app can read or write preferences.
        Preferences.initPreferences(this);
        resetStartTime();
        startInactivityWatch();
    }
}
