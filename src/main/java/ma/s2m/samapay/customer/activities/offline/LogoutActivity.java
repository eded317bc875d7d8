/*
 * Ends the session as soon as the activity is created. It sends a logout request carrying the
 * current session token, clears the shared account repository, sets logoutPending and asks the
 * application to redirect to the login screen.
 */
package ma.s2m.samapay.customer.activities.offline;

import android.os.Bundle;

import app.model.AccountRepository;
import app.presenter.ServiceRequestTask2;

import ma.s2m.samapay.customer.activities.base.BaseActivity;

public class LogoutActivity extends BaseActivity {

    void logout() {
        ServiceRequestTask2 serviceTask = new ServiceRequestTask2(this);
        // The logout request must read the session token before clear() wipes the repository.
        serviceTask.requestLogout(AccountRepository.getInstance().sessionToken);
        AccountRepository.clear();
        logoutPending = true;
        getCustomApp().redirectToLogin();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logout();
    }
}
