/*
 * Shows the details of the alert stored in AppState.selectedAlert, which the alerts list sets
 * before opening this screen. onCreate builds the view once. If the alert is still unread, a view
 * request is sent with its reference and its read flag is set locally.
 */
package ma.s2m.samapay.customer.activities.global;

import android.os.Bundle;
import android.widget.TextView;

import app.model.AppState;
import app.presenter.ServiceRequestTask;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;

public class AlertActivity extends BaseActivity {

    void showAlert() {
        setContentView(R.layout.activity_alert);

        setupToolbar();
        setTitle(R.string.alerts_nav);

        // mark the alert as read on first display
        if(!AppState.getInstance().selectedAlert.isRead()){
            (new ServiceRequestTask(this)).viewAlert(AppState.getInstance().selectedAlert.reference);
            // selectedAlert is the same object the alerts list holds in its items, so this change
            // is seen there too.
            AppState.getInstance().selectedAlert.readFlag = "1";
        }
        ((TextView) findViewById(R.id.model_details)).setText(AppState.getInstance().selectedAlert.details);
    }
    //region================================== ACTIVITY EVENTS ===================================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showAlert();
    }
    //endregion
}
