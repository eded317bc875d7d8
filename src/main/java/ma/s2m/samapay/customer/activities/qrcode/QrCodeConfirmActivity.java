/*
 * Runs the confirmation step of a scanned QR payment. It reads the TransferRequest held in
 * AppState, shows the merchant data, and lets the user pick a paying account. When the code
 * carried no amount or currency, it also lets the user enter them. populateViews fills the screen
 * once on create, and the pickers change selectedAccount and the currency field. submitPayment
 * then writes these choices back into the same request object and opens the PIN screen with the
 * service "qrPayment".
 */
package ma.s2m.samapay.customer.activities.qrcode;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import app.model.AccountRepository;
import app.model.AppState;
import app.model.CardAccount;
import app.model.TransferRequest;

import core.field.value.AccountNumber;
import lib.card.data.AsciiValue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;
import ma.s2m.samapay.customer.activities.global.PinActivity;
import ma.s2m.samapay.customer.config.AppConstants;

import org.joda.money.Money;

public class QrCodeConfirmActivity extends BaseActivity {

    private TextView   merchantAccountView;
    private TextView   merchantIdView;
    private TextView   merchantNameView;
    private TextView   merchantPhoneView;
    private TextView   mccView;

    private TextView merchantAccountIdView;
    private TextView transferAmountView;
    private TextView transferAmountAltView;
    private TextView currencyView;

    private TextView currencyAltView;
    /**
     * The request shared through AppState. submitPayment edits this object in place and then
     * stores it back.
     */
    private TransferRequest transaction;
    /**
     * Created fresh in loadDefaultAccount. It gets its account number only in submitPayment, taken
     * from the merchant account text shown on screen.
     */
    public CardAccount merchantCard;
    /**
     * The paying account: the first repository card after loadDefaultAccount, or the one tapped in
     * showAccountPicker. It stays null when the repository has no cards, and submitPayment rejects
     * that case.
     */
    private CardAccount selectedAccount;

    @NotEmpty(messageResId = R.string.field_required) private EditText customerAccountInput;

    String selectedCurrency;
    /**
     * Set in populateViews from a string resource and copied to the request on submit.
     */
    String feeOption = "";
    String  feeCode = "S";

    /**
     * The only choice showCurrencyPicker offers, and the starting currency when the QR gave none.
     */
    final String[] currencies = new String[]{"SYP"};

    private void showCurrencyPicker() {
        List<String> curr = new ArrayList<>();
        for (String currency : this.currencies) {
            curr.add(currency);
        }
        final String items[] = curr.toArray(new String[0]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The picked code goes into the editable currency field, which submitPayment reads
                // when that field is visible.
                currencyAltView.setText(items[which]);
                currencyAltView.setError(null);
            }
        });
        AlertDialog d = builder.create();
        d.show();
    }

    /**
     * Lists only eligible cards, labelled by their balance text. usableAccounts is filled in the
     * same loop, so the tapped index which points to the same card in both lists.
     */
    private void showAccountPicker() {
        List<String> items = new ArrayList<>();
        // Accounts in the same order as the listed items
        final List<CardAccount> usableAccounts = new ArrayList<>();
        for (CardAccount acc: AccountRepository.getInstance().cards) {
            String item = acc.balance.toString();
            if (acc.eligible) {
                items.add(item);
                usableAccounts.add(acc);
            }

        }
        final String[] labels = items.toArray(new String[0]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                customerAccountInput.setText(labels[which]);
                selectedAccount = usableAccounts.get(which);
                customerAccountInput.setError(null);
                // The account's currency code is kept in selectedCurrency. The currency sent with
                // the payment still comes from the currency view in submitPayment.
                selectedCurrency = selectedAccount.balance.getCurrencyUnit().getCurrencyCode();
            }
        });
        AlertDialog d = builder.create();
        d.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        populateViews();
    }

    /**
     * Reads AppState's request once, so that request must already hold the scanned data.
     * customerAccountInput must be found before loadDefaultAccount runs, because that method
     * writes the default balance into it.
     */
    public void populateViews() {
        setContentView(R.layout.activity_qrcode_payment);
        setupToolbar();
        setTitle(R.string.qrcodepayment);
        showStepsHeader(4, 2, getString(R.string.msg_step_confirmation));

        // Loading the data

        transaction = AppState.getInstance().transferRequest;


        customerAccountInput = (EditText) findViewById(R.id.customer_account);

        merchantAccountView = (TextView) findViewById(R.id.merchant_account);
        merchantIdView = (TextView) findViewById(R.id.merchant_id);
        merchantNameView = (TextView) findViewById(R.id.merchant_name);
        merchantPhoneView = (TextView) findViewById(R.id.merchant_phone);
        merchantAccountIdView = (TextView) findViewById(R.id.merchant_account_id);
        mccView = (TextView) findViewById(R.id.mcc);

        transferAmountView = (TextView) findViewById(R.id.transfer_amount);
        transferAmountAltView = (TextView) findViewById(R.id.transfer_amount2);
        currencyView = (TextView) findViewById(R.id.currency);
        currencyAltView = (TextView) findViewById(R.id.currency2);


        loadDefaultAccount();

        merchantAccountView.setText(transaction.merchantAccount);
        merchantIdView.setText(transaction.merchantId);
        merchantNameView.setText(transaction.merchantName);
        merchantPhoneView.setText(transaction.merchantPhone);
        merchantAccountIdView.setText(transaction.merchantAccountId);
        mccView.setText(transaction.mcc);

        // submitPayment reads the amount from whichever of the two fields this makes visible.
        if (transaction.qrAmount == null || transaction.currency == null) {
            transferAmountAltView.setVisibility(View.VISIBLE);
			currencyAltView.setVisibility(View.VISIBLE);
            // The amount field is left for the user to fill, while the currency starts as "SYP",
            // the first entry of currencies.
            currencyAltView.setText(currencies[0]);
        } else {
            transferAmountView.setVisibility(View.VISIBLE);
            currencyView.setVisibility(View.VISIBLE);
            transferAmountView.setText(transaction.qrAmount);
            currencyView.setText(transaction.currency);
        }
        feeOption = getString(R.string.fee_from_my_default_card);
    }

    /**
     * Takes the first repository card, whatever its eligible flag, so a payment can be confirmed
     * without tapping the picker. With an empty repository, selectedAccount keeps its previous
     * value.
     */
    public void loadDefaultAccount() {

        merchantCard = new CardAccount();

        if (! AccountRepository.getInstance().cards.isEmpty()) {
            selectedAccount = AccountRepository.getInstance().cards.get(0);
            String balance = selectedAccount.balance.toString();
            customerAccountInput.setText(balance);
            selectedAccount.balance.getCurrencyUnit().getCurrencyCode();
        }

    }

    /**
     * Brings an amount to three decimals so it can be appended to a currency code. A comma becomes
     * a dot, so "12" gives "12.000", "12.5" gives "12.500" and "12,50" gives "12.500".
     */
    public String formatAmount(String amount) {

        String returnAmount = "";

        if (amount.contains(","))
            amount = amount.replace(",", ".");

        if (!amount.contains(".")) {
            returnAmount = amount + ".000";
        } else {
            String decimals = amount.substring(amount.indexOf(".") + 1, amount.length());
            int decimalCount = decimals.length();
            switch (decimalCount) {
                case 0:
                    returnAmount = amount + "000";
                    break;
                case 1:
                    returnAmount = amount + "00";
                    break;
                case 2:
                    returnAmount = amount + "0";
                    break;
                case 3:
                    returnAmount = amount;
                    break;
                default:
                    // More than three decimals are cut to two: "1.2345" gives "1.23", since
                    // indexOf(".") + 3 keeps the dot and two digits.
                    if (decimalCount > 3)
                        returnAmount = amount.substring(0, amount.indexOf(".") + 3);
                    else
                        returnAmount = "";
                    break;
            }
        }

        return returnAmount;
    }

    /**
     * Dispatches taps by view id. The editable currency field and the account field open their
     * pickers, cancel goes back, and confirm submits.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.currency2:
                showCurrencyPicker();
                break;
            case R.id.customer_account:
                showAccountPicker();
                break;
            case R.id.btn_cancel:
                onBackPressed();
                break;
            case R.id.btn_confirm:
                submitPayment();
                break;
        }
    }

	/**
	 * Fills in the paying and merchant accounts, amount, currency, transfer type, date and trace
	 * number on the shared request, then opens the PIN screen. Nothing is sent from here.
	 */
	public void submitPayment() {

	    TransferRequest t = transaction;

        // These are set before the account check, so an early return still leaves both values on
        // the request.
        t.feeCode = feeCode;
        t.feeOption = feeOption;

	    // customerAccount, which must be chosen
        if (selectedAccount == null) {
            customerAccountInput.setError(getString(R.string.field_required));
            return;
        }
        selectedAccount.accountNumber = new AccountNumber(new AsciiValue(selectedAccount.accountNumber.getValue())) ;

        // merchant account
        merchantCard.accountNumber = new AccountNumber(new AsciiValue(merchantAccountView.getText().toString())) ;

	    t.sourceCard = selectedAccount;
        t.destinationCard = merchantCard;

        TextView currencyAux;
        // Reads the amount from the editable field when populateViews showed it (the QR gave no
        // amount or currency), otherwise from the scanned value.
        if (transferAmountAltView.getVisibility() == View.VISIBLE) {
            t.qrAmount = transferAmountAltView.getText().toString();
            currencyAux = currencyAltView;
        } else {
            t.qrAmount = transferAmountView.getText().toString();
            currencyAux = currencyView;
        }

        // The currency comes from whichever view was chosen above, so it always pairs with the
        // amount's source.
        t.currency = currencyAux.getText().toString();
		// Joins the code and the three-decimal amount, e.g. "SYP" and "12.5" give "SYP12.500",
		// before Money.parse reads it.
		t.amount = Money.parse(t.currency +formatAmount(t.qrAmount));

		t.description = "";// Description

		t.transferType = "101";
		// Generate random 6 digit number
		Random rnd = new Random();
		// Make it to format TrnDt/TrnTm (YYMMDDhhmmss)
		final SimpleDateFormat sdf =
			new SimpleDateFormat("yyMMddHHmmss");

        // Twelve digits, two each for year, month, day, hour, minute and second, in the device's
        // default time zone.
        t.transactionDate = sdf.format(new Date());
        // nextInt(999999) yields 0 to 999998, padded with zeros to six digits, e.g. 42 gives
        // "000042".
        t.traceNumber = String.format(Locale.US, "%06d", rnd.nextInt(999999));

        System.out.println("hdjhfhdjshf : " + t.currency);

        // Stores the request back, although t is already the object that was read from AppState in
        // populateViews.
        AppState.getInstance().transferRequest = t;

		// The extras pass the PIN screen this flow's title and the service name "qrPayment".
		Intent intent = new Intent(this, PinActivity.class);
        intent.putExtra(AppConstants.extraNav, getString(R.string.qrcodepayment));
		intent.putExtra(AppConstants.extraService, "qrPayment");
		startActivity(intent);

	}

}
