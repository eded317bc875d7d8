package ma.s2m.samapay.customer.activities.base;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.model.ProductItem;
import app.service.request.base.SoapRequestTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.config.AppConstants;
import ma.s2m.samapay.customer.config.CustomApp;

/**
 * Base of every screen: the toolbar and step header, navigation with extras, the error dialogs,
 * the answer of a server request (handleResponse / handleFailure) and the shared formats.
 */
public class BaseActivity extends AppCompatActivity {

    /** Set once this screen sent a logout; answers that arrive later are dropped. */
    public boolean logoutPending = false;

    /**
     * Called with every answer. Field 039 "000" is success and goes to onPayloadVerified; any
     * other code is shown with its err_ message.
     */
    public void handleResponse(String response) {
        String code = SoapRequestTask.getInstance().readField039(response);
        if ("000".equals(code))
            onPayloadVerified(response, code);
        else
            showErrorDialog(getString(R.string.alert_error), getMessageByCode("err_" + code));
    }

    /** Called with "timeout" or "network" when no answer came. */
    public void handleFailure(String code) {
        showErrorDialog(getString(R.string.alert_error), getMessageByCode("err_" + code));
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** A successful answer: the raw payload and its status code. Screens that send requests override it. */
    public void onPayloadVerified(String response, String code) {
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        getCustomApp().resetStartTime();
    }

    public CustomApp getCustomApp() {
        return (CustomApp) getApplication();
    }

    public void openScreen(Class<?> screen) {
        startActivity(new Intent(this, screen));
    }

    /** Clears the task when asked, so Back cannot return to the screens before. */
    public void openScreenClearTask(Class<?> screen, boolean clear) {
        Intent intent = new Intent(this, screen);
        if (clear)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    public void openScreenWithExtra(Class<?> screen, String nav) {
        startActivity(new Intent(this, screen).putExtra(AppConstants.extraNav, nav));
    }

    public void openScreenWithTwoExtras(Class<?> screen, String nav, String action) {
        startActivity(new Intent(this, screen).putExtra(AppConstants.extraNav, nav)
                .putExtra(AppConstants.extraAction, action));
    }

    public void openScreenWithFourExtras(Class<?> screen, String nav, String action, int allSteps, int currentStep) {
        startActivity(new Intent(this, screen).putExtra(AppConstants.extraNav, nav)
                .putExtra(AppConstants.extraAction, action)
                .putExtra(AppConstants.extraAllSteps, allSteps)
                .putExtra(AppConstants.extraCurrentStep, currentStep));
    }

    public void openScreenWithMap(Class<?> screen, Map<String, String> map) {
        startActivity(new Intent(this, screen).putExtra("nav", new HashMap<>(map)));
    }

    public void openScreenWithTwoMaps(Class<?> screen, Map<String, String> nav, Map<String, String> dynamicFields) {
        startActivity(new Intent(this, screen).putExtra("nav", new HashMap<>(nav))
                .putExtra("dynamicFields", new HashMap<>(dynamicFields)));
    }

    public void openScreenWithListAndMap(Class<?> screen, List<ProductItem> list, Map<String, String> map) {
        startActivity(new Intent(this, screen).putExtra("nav", new ArrayList<>(list))
                .putExtra("mapData", new HashMap<>(map)));
    }

    public void openScreenWithMapClearTask(Class<?> screen, Map<String, String> map, boolean clear) {
        Intent intent = new Intent(this, screen).putExtra("mapData", new HashMap<>(map));
        if (clear)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /** The layout's toolbar becomes the action bar, with the Up arrow. */
    public void setupToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /** "Step current of total" and the step's title, under the toolbar's title. */
    public void showStepsHeader(int totalSteps, int currentStep, String title) {
        ((Toolbar) findViewById(R.id.toolbar)).setSubtitle(getString(R.string.msg_step_of, currentStep, totalSteps, title));
    }

    public void showErrorDialog(String title, String message) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /** The string resource named by key; a key with no string gives the generic error. */
    public String getMessageByCode(String key) {
        int id = getResources().getIdentifier(key, "string", getPackageName());
        return getString(id != 0 ? id : R.string.err_default);
    }

    public void hideKeyboard() {
        View focus = getCurrentFocus();
        if (focus != null)
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    /** The toolbar item toolbar_menu_1; result screens override this to show none. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar_menu_nav, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Puts the number's characters into the pattern's '#' places. A mask character hides the
     * character in its place, a space is kept: "1234567812345678" with "#### **** **** ####" gives
     * "1234 **** **** 5678".
     */
    public static String fillMask(String number, String pattern) {
        StringBuilder result = new StringBuilder();
        int index = 0;
        for (int i = 0; i < pattern.length() && index < number.length(); i++) {
            char c = pattern.charAt(i);
            if (c == '#') {
                result.append(number.charAt(index++));
            } else if (c == AppConstants.maskChar.charAt(0)) {
                result.append(c);
                index++;
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }

    public String formatAmount(Double amount, String currency) {
        return String.format(Locale.US, "%,.2f", amount) + " " + currency;
    }

    public String formatDate(Date date) {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(date);
    }

    public String formatDateTime(Date date) {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US).format(date);
    }

    public String formatLongDate(Date date) {
        return new SimpleDateFormat("dd MMMM yyyy", Locale.US).format(date);
    }

    public String formatCardExpiry(Date date) {
        return new SimpleDateFormat("MM/yy", Locale.US).format(date);
    }

    /** The amount in hundredths, as the server takes it. */
    public String toMinorUnits(Double amount) {
        return String.valueOf(Math.round(amount * 100));
    }
}
