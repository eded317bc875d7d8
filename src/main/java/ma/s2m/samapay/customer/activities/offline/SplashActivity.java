/*
 * Decides at launch whether the app may continue. onCreate looks for an su binary in a fixed list
 * of directories. If one is found, a non-cancelable dialog appears whose OK button closes the
 * activity. Otherwise the push registration status is logged and a two-second timer starts
 * LoginActivity. While the screen is in the foreground, a local broadcast receiver re-logs the
 * status on registration and push broadcasts, and onResume also clears shown notifications.
 */
package ma.s2m.samapay.customer.activities.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;
import soap.notify.NotificationCanceller;

/**
 * Entry screen. It checks for root and, on a device that is not rooted, logs whether a push
 * registration id exists and opens login after a delay.
 */
public class SplashActivity extends BaseActivity {

    // Logs again whether a registration id exists when a registration or push broadcast arrives.
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            logFirebaseToken();
        }
    };

    /**
     * Kept in a field so the button listener can dismiss the very dialog it belongs to.
     */
    AlertDialog dialog;

    private void logFirebaseToken() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        // A missing key returns null, which TextUtils.isEmpty treats like an empty string, so both
        // cases log the not-received message.
        String regId = pref.getString("regId", null);
        if (!TextUtils.isEmpty(regId))
            Log.e("token =====", "Firebase reg id received");
        else
            Log.e("token ", "Firebase Reg Id is not received yet!");
    }

    /**
     * Returns true as soon as one listed directory holds a file with the given name. The name is
     * appended directly to each directory, so "su" checks "/sbin/su", then "/system/bin/su", and
     * so on, and it must not start with a slash.
     */
    public static boolean deviceHasBinary(String path) {
        boolean rooted = false;

        String[] paths = {"/sbin/", "/system/bin/", "/system/xbin/", "/data/local/xbin/",
                "/data/local/bin/", "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/"};
        for (String tmpPath : paths) {
            if (new File(tmpPath + path).exists()) {
                rooted = true;
                break;
            }
        }
        return rooted;
    }

    private boolean isDeviceRooted() {
        return deviceHasBinary("su");
    }

    private void showRootDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(getResources().getString(R.string.unable_to_launch_app));

        // Because the dialog cannot be cancelled, the OK button, which finishes the activity, is
        // the only way out.
        builder.setCancelable(false);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SplashActivity.this.dialog.dismiss();
                finish();
            }
        });

        dialog = builder.show();


    }

    private void startSplashTimer() {
        // Open the login screen after two seconds
        new CountDownTimer(2*1000, 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                launchLogin();
            }
        }.start();
    }

    void launchLogin() {
        Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
        // FLAG_ACTIVITY_NO_ANIMATION skips the transition animation into the login screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        if (isDeviceRooted()) {
            showRootDialog();
        } else {
            logFirebaseToken();
            startSplashTimer();
        }
    }

    @Override
    protected void onPause() {
        // Unregistering here pairs with registering in onResume, so broadcasts are handled only
        // while the screen is in the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The same receiver is registered twice, once per action, so either broadcast triggers
        // logFirebaseToken.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter("registrationComplete"));

        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter("pushNotification"));

        NotificationCanceller.cancelNotifications(getApplicationContext());

    }
}
