/*
 * Exercises the flow for transactions that await validation. act() opens the list from the home
 * drawer, checks the first row, opens the chosen row's details, taps one of two actions and
 * confirms it with the PIN, ending on the result screen. One test validates the first transaction
 * and the other deletes the second. Each test then checks the server's stored data through data():
 * the joinDone record written for the action, the joinTransactions still pending and the user's
 * card balances.
 */
package ma.s2m.samapay.customer.activities.join;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.WalletTest;
import ma.s2m.samapay.customer.activities.global.PinActivity;
import ma.s2m.samapay.customer.activities.home.homeActivity;

@RunWith(RobolectricTestRunner.class)
public class JoinJobTest extends WalletTest {

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private JSONObject data(String key) throws JSONException {
        return server.wallet.data.getJSONObject(key);
    }

    /** The drawer's "transactions to validate", the row, its details, one action and the PIN: the result. */
    private JoinAction4Activity act(int row, int action) {
        homeActivity home = login();
        // The drawer item is triggered by calling the activity's item-selected handler with the
        // menu item, without opening the drawer.
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_item_transactions_to_validate));
        JoinTransactionsActivity list = next(home, JoinTransactionsActivity.class);
        ListView rows = list.findViewById(R.id.join_transactions);
        // The list comes from the server, so its count is polled until both pending transactions
        // are in.
        waitFor(() -> rows.getAdapter().getCount() == 2);
        View first = rows.getAdapter().getView(0, null, rows);
        // The row texts are joined with spaces so that name, account number and amount are checked
        // in one assertion.
        assertEquals("Send money 000111222333 2,500.00 SYP", text(first, R.id.model_name) + " "
                + text(first, R.id.model_account_number) + " " + text(first, R.id.model_amount));
        // A null view is passed; the transaction is chosen by its position alone.
        rows.performItemClick(null, row, row);
        JoinTransactionActivity details = next(list, JoinTransactionActivity.class);
        details.findViewById(action).performClick();
        PinActivity pin = next(details, PinActivity.class);
        type(pin, R.id.pin, "1234");
        pin.findViewById(R.id.btn_validate).performClick();
        return next(pin, JoinAction4Activity.class);
    }

    @Test
    public void aValidatedTransactionDebitsItsCardAndShowsItsReferenceAndSecretCode() throws JSONException {
        JoinAction4Activity done = act(0, R.id.btn_action_1);
        // The server records the action in joinDone, and the rrn and secret code stored there must
        // be the ones the result screen shows.
        JSONObject validated = data("joinDone").getJSONArray("alice").getJSONObject(0);
        assertEquals("validated", validated.getString("state"));
        assertEquals(validated.getString("rrn"), text(done, R.id.model_rrn));
        assertEquals(validated.getString("secret"), text(done, R.id.model_secret_code));
        assertEquals("Send money 2,500.00 SYP", text(done, R.id.model_service) + " " + text(done, R.id.model_amount));
        // The first card's balance is compared, within 0.001, to the value expected once the
        // 2,500.00 transfer has been debited.
        assertEquals(147500.00, server.wallet.user("alice").getJSONArray("cards").getJSONObject(0).getDouble("balance"), 0.001);

        done.findViewById(R.id.btn_done).performClick();
        JoinTransactionsActivity list = next(done, JoinTransactionsActivity.class);
        ListView rows = list.findViewById(R.id.join_transactions);
        // Back on the list, the validated transaction is gone and only the top-up remains.
        waitFor(() -> rows.getAdapter().getCount() == 1);
        assertEquals("Mobile top-up", text(rows.getAdapter().getView(0, null, rows), R.id.model_name));
    }

    @Test
    public void aDeletedTransactionLeavesTheListAndMovesNoMoney() throws JSONException {
        JoinAction4Activity done = act(1, R.id.btn_action_2);
        // After a deletion, the result panel layout5 must be INVISIBLE, and the assertion checks
        // for that exact state.
        assertEquals(View.INVISIBLE, done.findViewById(R.id.layout5).getVisibility());
        assertEquals("deleted", data("joinDone").getJSONArray("alice").getJSONObject(0).getString("state"));
        // Deleting row 1 leaves a single pending transaction, the one with reference JT0000000001.
        assertEquals("JT0000000001", data("joinTransactions").getJSONArray("alice").getJSONObject(0).getString("reference"));
        assertEquals(1, data("joinTransactions").getJSONArray("alice").length());
        // The second card's balance must match this figure within 0.001, showing that the deletion
        // debited nothing.
        assertEquals(2500.50, server.wallet.user("alice").getJSONArray("cards").getJSONObject(1).getDouble("balance"), 0.001);
    }
}
