/*
 * Asks the user for a PIN and, once the field passes validation, sends the request that matches
 * the service type given in the launching intent, then opens that service's result screen when a
 * verified response comes back. initViews reads the service type, step header and input data from
 * the intent: a map of bill fields, plus either a fee quote or a list of product items. submitPin
 * dispatches on the type. Most types call a ServiceRequestTask method with shared request data
 * held on AppState, while the bill, top-up and voucher payment types send a tag-length-value body
 * built here. onPayloadVerified switches on the same type, copies reference and status fields into
 * AppState where needed, and navigates.
 */
package ma.s2m.samapay.customer.activities.global;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import app.model.AccountRepository;
import app.model.AppState;
import app.model.FeeQuote;
import app.model.ProductItem;
import app.presenter.ServiceRequestTask;
import app.presenter.ServiceRequestTask2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;
import ma.s2m.samapay.customer.activities.card.CardAction4Activity;
import ma.s2m.samapay.customer.activities.ecommerceCrd.EcommerceCard4;
import ma.s2m.samapay.customer.activities.forgot.ForgotEnd_Done_Activity;
import ma.s2m.samapay.customer.activities.forgot.ForgotPassword4Activity;
import ma.s2m.samapay.customer.activities.join.JoinAction4Activity;
import ma.s2m.samapay.customer.activities.payment.BillPayment4Activity;
import ma.s2m.samapay.customer.activities.payment.Etopup4Activity;
import ma.s2m.samapay.customer.activities.payment.Evoucher4Activity;
import ma.s2m.samapay.customer.activities.payment.LoanPayment4Activity;
import ma.s2m.samapay.customer.activities.payment.SendPayment4Activity;
import ma.s2m.samapay.customer.activities.payment.newBillPayement.BillPayement5NewActivity;
import ma.s2m.samapay.customer.activities.profile.EditProfile4Activity;
import ma.s2m.samapay.customer.activities.qrcode.QrCodeCompletedActivity;
import ma.s2m.samapay.customer.activities.settings.SecretQuestionChange2Activity;
import ma.s2m.samapay.customer.activities.transfer.TransferCard4Activity;
import ma.s2m.samapay.customer.config.AppConstants;

/**
 * Implements Saripaar's ValidationListener, so the validator built in initViews reports back
 * through onValidationSucceeded and onValidationFailed.
 */
public class PinActivity extends BaseActivity implements Validator.ValidationListener {

    /**
     * Created anew in each submitPin call. onPayloadVerified parses responses through it, so it is
     * null until a PIN has been submitted.
     */
    private ServiceRequestTask apiClient;
    /**
     * Service type taken from the intent's extraService. Both dispatch switches key on it, and a
     * type that matches no case does nothing there.
     */
    private String requestType;
    private Validator validator;
    /**
     * Saripaar checks this annotation when validate() runs, so an empty PIN never reaches
     * submitPin.
     */
    @NotEmpty(messageResId = R.string.field_required)
    protected EditText pinInput;
    /**
     * Product lines for a bill payment; each entry becomes one repeated group of tags in
     * buildBillRequest.
     */
    private List<ProductItem> itemList;
    /**
     * Intent map stored under "mapData". The builders read the keys billerId, billingNumber,
     * ServiceType and pre_paid_denom from it.
     */
    private Map<String, String> billData;
    /**
     * Fee quote for the top-up and voucher payment types; it supplies the amount, the denomination
     * code and the fee inputs.
     */
    private FeeQuote amountData;
    /**
     * Parsed response details handed on to the result screen for the payment types.
     */
    private Map<String, String> extraData;

    /**
     * These defaults keep itemList and amountData non-null until initViews replaces one of them
     * with the intent's value.
     */
    public PinActivity() {
        itemList = new ArrayList<ProductItem>();
        amountData = new FeeQuote();

    }

    /**
     * Builds the bill-payment body as tag, then three-digit zero-padded length, then value. For
     * example, billerId "AB12" gives "750004AB12", and three items give "711001" followed by "3".
     * Every key read with length() must be present in billData.
     */
    private String buildBillRequest() {
        String requestBody;
        requestBody = "750" + String.format(Locale.US, "%03d", billData.get("billerId").length()) + billData.get("billerId");
        requestBody += "711" + String.format(Locale.US, "%03d", ("" + itemList.size()).length()) + itemList.size();
        for (int i = 0; i < itemList.size(); i++) {
            // billingNumber and ServiceType come from billData, so each item repeats the same
            // values under 751 and 753. Only the 752, 766, 779 and 789 values change per item.
            requestBody += "751" + String.format(Locale.US, "%03d", billData.get("billingNumber").length()) + billData.get("billingNumber");
            // 752 is written only for a non-empty subCode. getSubId() must not be null, since
            // equals is called on it.
            if (!itemList.get(i).getSubId().equals(""))
                requestBody += "752" + String.format(Locale.US, "%03d", itemList.get(i).getSubId().length()) + itemList.get(i).getSubId();
            requestBody += "753" + String.format(Locale.US, "%03d", billData.get("ServiceType").length()) + billData.get("ServiceType");
            requestBody += "766" + String.format(Locale.US, "%03d", String.valueOf(itemList.get(i).getQuantity()).length()) + itemList.get(i).getQuantity();
            requestBody += "779" + String.format(Locale.US, "%03d", String.valueOf(itemList.get(i).getPrice()).length()) + itemList.get(i).getPrice();
            // Numeric values are measured by their text form: a total printed as "12.5" gives
            // "789004" followed by "12.5".
            requestBody += "789" + String.format(Locale.US, "%03d", String.valueOf(itemList.get(i).getTotal()).length()) + itemList.get(i).getTotal();
        }
        return requestBody;
    }

    /**
     * Builds the e-voucher body in the same tag, length, value form. Unlike the top-up builder it
     * always writes 785, so pre_paid_denom must be present in billData.
     */
    private String buildEvoucherRequest() {
        String requestBody;
        requestBody = "750" + String.format(Locale.US, "%03d", billData.get("billerId").length()) + billData.get("billerId");
        requestBody += "713" + String.format(Locale.US, "%03d", String.valueOf(amountData.getDenominationCode()).length()) + amountData.getDenominationCode();
        requestBody += "751" + String.format(Locale.US, "%03d", billData.get("billingNumber").length()) + billData.get("billingNumber");
        requestBody += "753" + String.format(Locale.US, "%03d", billData.get("ServiceType").length()) + billData.get("ServiceType");
        requestBody += "785" + String.format(Locale.US, "%03d", billData.get("pre_paid_denom").length()) + billData.get("pre_paid_denom");
        requestBody += "779" + String.format(Locale.US, "%03d", String.valueOf(amountData.getAmount()).length()) + amountData.getAmount();
        // The fee is the base fee plus rate percent of the amount, then clamped to the min/max
        // range. Base 1, amount 200 and rate 2.5 give 1 + 500/100 = 6.0; with a minimum of 10 it
        // becomes 10.0.
        Double fee = amountData.getBaseFee() + (amountData.getAmount() * amountData.getRate().floatValue()) / 100d;
        if (fee < amountData.getMinFee()) fee = (double) amountData.getMinFee();
        else if (fee > amountData.getMaxFee()) fee = (double) amountData.getMaxFee();
        // The fee is a Double, so 10.0 is written as "789004" followed by "10.0".
        requestBody += "789" + String.format(Locale.US, "%03d", String.valueOf(fee).length()) + fee;
        return requestBody;

    }

    /**
     * Builds the e-top-up body. It uses tag 715 for the denomination code where the voucher uses
     * 713, and writes 785 only when pre_paid_denom is present and non-empty.
     */
    private String buildEtopupRequest() {
        String requestBody;
        requestBody = "750" + String.format(Locale.US, "%03d", billData.get("billerId").length()) + billData.get("billerId");
        requestBody += "715" + String.format(Locale.US, "%03d", String.valueOf(amountData.getDenominationCode()).length()) + amountData.getDenominationCode();
        requestBody += "751" + String.format(Locale.US, "%03d", billData.get("billingNumber").length()) + billData.get("billingNumber");
        requestBody += "753" + String.format(Locale.US, "%03d", billData.get("ServiceType").length()) + billData.get("ServiceType");
        if (billData.get("pre_paid_denom") != null && !billData.get("pre_paid_denom").equals(""))
            requestBody += "785" + String.format(Locale.US, "%03d", billData.get("pre_paid_denom").length()) + billData.get("pre_paid_denom");
        // The quote's amount is written twice, once under 766 and once under 779.
        requestBody += "766" + String.format(Locale.US, "%03d", String.valueOf(amountData.getAmount()).length()) + amountData.getAmount();
        requestBody += "779" + String.format(Locale.US, "%03d", String.valueOf(amountData.getAmount()).length()) + amountData.getAmount();

        // Applies the same clamped fee rule as buildEvoucherRequest.
        Double fee = amountData.getBaseFee() + (amountData.getAmount() * amountData.getRate().floatValue()) / 100d;
        if (fee < amountData.getMinFee()) fee = (double) amountData.getMinFee();
        else if (fee > amountData.getMaxFee()) fee = (double) amountData.getMaxFee();
        requestBody += "789" + String.format(Locale.US, "%03d", String.valueOf(fee).length()) + fee;
        return requestBody;

    }

    /**
     * Called after a response is verified. payloadInfo is parsed with the apiClient from the
     * latest submitPin, and most branches pass the intent's extraNav title on to the result
     * screen.
     */
    @Override
    public void onPayloadVerified(String payloadInfo, String statusInfo) {
        /**
         * Switching by selected request-type request, showing result screen with connection status result indication and call to action.
         */
        switch (requestType) {
            // Any request type without a case here, such as "transfer" or "cashrequest", opens
            // no screen from this callback. A null requestType throws here.
            case "create_new_card":
                // CardAction4Activity receives the title and a second extra naming the card
                // action; the other card cases below differ only in that word.
                openScreenWithTwoExtras(CardAction4Activity.class, getIntent().getStringExtra(AppConstants.extraNav), "created");
                break;
            case "joinactivate":
                // Stores the reference and secret code on the shared join info before the result screen
                // opens, so that screen can read them.
                AppState.getInstance().selectedJoinRecord.referenceNumber = apiClient.readResponseField037(payloadInfo);
                AppState.getInstance().selectedJoinRecord.secretCode = apiClient.readResponseStatus(payloadInfo, AppState.getInstance().selectedJoinRecord.type);
                openScreenWithExtra(JoinAction4Activity.class, getIntent().getStringExtra(AppConstants.extraNav));
                break;
            case "joindelete":
                openScreenWithExtra(JoinAction4Activity.class, getIntent().getStringExtra(AppConstants.extraNav));
                break;
            case "changequestion":
                openScreenWithTwoExtras(SecretQuestionChange2Activity.class, getIntent().getStringExtra(AppConstants.extraNav), AppConstants.keyUsername);
                break;
            case "getpin":
                openScreenWithTwoExtras(CardAction4Activity.class, getIntent().getStringExtra(AppConstants.extraNav), "getpin");
                break;
            case "carddamage":
                openScreenWithTwoExtras(CardAction4Activity.class, getIntent().getStringExtra(AppConstants.extraNav), "damage");
                break;
            case "cardstolen":
                openScreenWithTwoExtras(CardAction4Activity.class, getIntent().getStringExtra(AppConstants.extraNav), "stolen");
                break;
            case "cardblock":
                openScreenWithTwoExtras(CardAction4Activity.class, getIntent().getStringExtra(AppConstants.extraNav), "block");
                break;
            case "ecoomerceCard":
                openScreen(EcommerceCard4.class);
                break;
            case "cardactive":
                openScreenWithTwoExtras(CardAction4Activity.class, getIntent().getStringExtra(AppConstants.extraNav), "activate");
                break;
            case "cardwithdrawal":
                openScreenWithTwoExtras(CardAction4Activity.class, getIntent().getStringExtra(AppConstants.extraNav), "withdrawal");
                break;
            case "qrPayment":
                Log.v("status-->", statusInfo);
                Log.v("response-->", payloadInfo);
                Log.v("response-->", payloadInfo);
                AppState.getInstance().transferRequest.statusCode = statusInfo;
                String QrResult = apiClient.parseQrResponse(payloadInfo);
                // The parsed QR result must hold at least 12 characters. The first 12 become the
                // reference and the rest the QR data, so a 20-character result yields an
                // 8-character data part; a shorter result throws StringIndexOutOfBoundsException.
                String QrReference = QrResult.substring(0, 12);
                String QrData = QrResult.substring(12, QrResult.length());
                AppState.getInstance().transferRequest.referenceNumber = QrReference;
                AppState.getInstance().transferRequest.qrData = QrData;
                openScreen(QrCodeCompletedActivity.class);
                break;
            case "transfercard":
                AppState.getInstance().transferRequest.statusCode = statusInfo;
                AppState.getInstance().transferRequest.referenceNumber = apiClient.readResponseField037(payloadInfo);
                openScreenWithExtra(TransferCard4Activity.class, getIntent().getStringExtra(AppConstants.extraNav));
                break;
            case "billPayement":
                extraData = apiClient.parseBillerDetails(payloadInfo);
                // The item list sent with the request is passed on together with the parsed biller
                // details.
                openScreenWithListAndMap(BillPayement5NewActivity.class, itemList, extraData);
                break;
            case "payment":
                AppState.getInstance().paymentRequest.statusCode = statusInfo;
                AppState.getInstance().paymentRequest.referenceNumber = apiClient.readResponseField037(payloadInfo);
                // A non-null loanNumber on the shared payment request selects the loan result
                // screen; otherwise the bill result screen opens.
                openScreen(AppState.getInstance().paymentRequest.loanNumber != null ? LoanPayment4Activity.class : BillPayment4Activity.class);
                break;
            case "sendmoney":
                // Only the reference is stored for send-money; statusCode keeps whatever value it
                // already had.
                AppState.getInstance().paymentRequest.referenceNumber = apiClient.readResponseField037(payloadInfo);
                openScreen(SendPayment4Activity.class);
                break;
            case "etopup":
                AppState.getInstance().paymentRequest.statusCode = statusInfo;
                AppState.getInstance().paymentRequest.referenceNumber = apiClient.readResponseField037(payloadInfo);
                // Unlike etopupPayement, the parsed details are passed straight through and are
                // not kept in extraData.
                openScreenWithMapClearTask(Etopup4Activity.class, apiClient.parseBillPaymentDetails(payloadInfo), true);
                break;
            case "etopupPayement":
                extraData = apiClient.parseBillPaymentDetails(payloadInfo);
                // true asks for the task to be cleared when the result screen opens.
                openScreenWithMapClearTask(Etopup4Activity.class, extraData, true);
                break;
            case "evoucherPayement":
                extraData = apiClient.parseVoucherDetails(payloadInfo);
                openScreenWithMapClearTask(Evoucher4Activity.class, extraData, true);
                break;
            case "evoucher":
                openScreenWithMapClearTask(Evoucher4Activity.class, apiClient.parseVoucherDetails(payloadInfo), true);
                break;
            case "forgotusername":
                openScreenWithTwoExtras(ForgotEnd_Done_Activity.class, getIntent().getStringExtra(AppConstants.extraNav), AppConstants.keyUsername);
                break;
            case "editprofile":
                openScreen(EditProfile4Activity.class);
                break;
            case "cardasdefault":
                openScreenWithTwoExtras(CardAction4Activity.class, getIntent().getStringExtra(AppConstants.extraNav), "asdefault");
                break;
        }

    }

    /**
     * Sends the request for requestType with the PIN as typed. Most types pass a shared AppState
     * object plus the PIN. The payment types send the account's phone number and a body from the
     * builders above, and enrollment goes through ServiceRequestTask2 instead.
     */
    public void submitPin() {


        // Replaced on every call, so a response is always parsed by the task of the latest
        // submission.
        apiClient = new ServiceRequestTask(PinActivity.this);

        /**
         * Setting different payloads, and trigger the connection request to the API endpoint, by selected request type.
         */
        ServiceRequestTask2 loginTask = new ServiceRequestTask2(this);
        switch (requestType) {
            case "forgotusername":
                apiClient.forgotUsername(AppState.getInstance().forgotData, pinInput.getText().toString());
                break;

            case "editprofile":
                apiClient.editProfile(AppState.getInstance().profileData, pinInput.getText().toString());
                break;
            case "getpin":
                apiClient.getPinCard(AppState.getInstance().selectedCard, pinInput.getText().toString());
                break;
            case "carddamage":
                apiClient.damageCard(AppState.getInstance().selectedCard, pinInput.getText().toString());
                break;
            case "cardstolen":
                apiClient.stolenCard(AppState.getInstance().selectedCard, pinInput.getText().toString());
                break;
            case "joinactivate":
                apiClient.activeJoinTransaction(AppState.getInstance().selectedJoinRecord, pinInput.getText().toString());
                break;
            case "joindelete":
                apiClient.deleteJoinTransaction(AppState.getInstance().selectedJoinRecord, pinInput.getText().toString());
                break;
            case "changequestion":
                apiClient.requestChangeSecretQuestion(AppState.getInstance().passwordData, pinInput.getText().toString());
                break;
            case "cardblock":
                apiClient.blockCard(AppState.getInstance().selectedCard, pinInput.getText().toString());
                break;
            case "cardwithdrawal":
                apiClient.withdrawalCard(AppState.getInstance().selectedCard, pinInput.getText().toString());
                break;
            case "cashrequest":
                apiClient.cashRequest(AppState.getInstance().cashRequest, pinInput.getText().toString());
                break;
            case "beneficiarydelete":
                apiClient.deleteBeneficiary(AppState.getInstance().beneficiary, pinInput.getText().toString());
                break;
            case "beneficiaryadd":
                apiClient.addBeneficiary(AppState.getInstance().beneficiary, pinInput.getText().toString());
                break;
            case "etopup":
                apiClient.etopup(AppState.getInstance().paymentRequest, pinInput.getText().toString());
                break;
            case "etopupPayement":
                // The body is built at submit time from the billData and amountData loaded in
                // initViews.
                apiClient.payEtopup(AccountRepository.getInstance().phoneNumber, pinInput.getText().toString(), buildEtopupRequest());

                break;
            case "evoucherPayement":
                apiClient.payEvoucher(AccountRepository.getInstance().phoneNumber, pinInput.getText().toString(), buildEvoucherRequest());

                break;
            case "billPayement":
                apiClient.payBills(AccountRepository.getInstance().phoneNumber, pinInput.getText().toString(), buildBillRequest());

                break;
            case "checkstop":
                apiClient.stopCheck(AppState.getInstance().checkInfo, pinInput.getText().toString());
                break;
            case "checknew":
                apiClient.newCheck(AppState.getInstance().checkInfo, pinInput.getText().toString());
                break;
            case "enrollment":
                // Sends the PIN together with the national ID, name, MSISDN and email already held
                // on the shared enrollment data.
                loginTask.requestLoginVerification(AppState.getInstance().enrollmentData.nationalId, AppState.getInstance().enrollmentData.fullName, pinInput.getText().toString(), AppState.getInstance().enrollmentData.msisdn, AppState.getInstance().enrollmentData.email);
                break;
            case "qrPayment":
                apiClient.qrPayment(AppState.getInstance().transferRequest, pinInput.getText().toString());

                break;
            case "create_new_card":
                apiClient.requestNewCard(AppState.getInstance().newCardRequest, pinInput.getText().toString());
                break;
            case "transfer":
                apiClient.transfer(AppState.getInstance().transferRequest, pinInput.getText().toString());
                break;
            case "transfercard":
                apiClient.transferCardToCard(AppState.getInstance().transferRequest, pinInput.getText().toString());
                break;
            case "sendmoney":
                apiClient.sendMoney(AppState.getInstance().sendMoneyInfo, pinInput.getText().toString());
                break;
            case "cardactive":
                apiClient.activateCard(AppState.getInstance().selectedCard, pinInput.getText().toString());
                break;
            case "cardasdefault":
                apiClient.setDefaultCard(AppState.getInstance().selectedCard, pinInput.getText().toString());
                break;
            case "evoucher":
                apiClient.evoucher(AppState.getInstance().paymentRequest, pinInput.getText().toString());
                break;
            case "payment":
                AppState.getInstance().paymentRequest.statusCode = "000";
                AppState.getInstance().paymentRequest.referenceNumber = "710008624335";
                apiClient.payBill(AppState.getInstance().paymentRequest, pinInput.getText().toString());
                break;
            case "ecoomerceCard":
                apiClient.payEcommerceCard(AppState.getInstance().paymentRequest, pinInput.getText().toString());
                break;
            case "forgotpassword":
                // Makes no network call: the entered PIN is handed to the next screen as its
                // extra, and onPayloadVerified has no case for this type.
                openScreenWithExtra(ForgotPassword4Activity.class, pinInput.getText().toString());
                break;

        }
    }


    /**
     * Must run before any click, because it reads requestType, billData and the list data from the
     * intent and builds the validator. A missing extraService makes the equals calls throw.
     */
    public void initViews() {
        setContentView(R.layout.activity_pin);
        setupToolbar();
        setTitle(getIntent().getStringExtra(AppConstants.extraNav));
        requestType = getIntent().getStringExtra(AppConstants.extraService);
        // The two fee-quote payment types, bill payment and e-commerce card each pass their own
        // step numbers to the header; every other type passes (1, 1).
        if(requestType.equals("etopupPayement") || requestType.equals("evoucherPayement"))
            showStepsHeader(5,4,getString(R.string.msg_step_pin));
        else if (requestType.equals("billPayement"))
            showStepsHeader(6,5,getString(R.string.msg_step_pin));
        else if (requestType.equals("ecoomerceCard"))
            showStepsHeader(4,3,getString(R.string.msg_step_pin));
        else
            showStepsHeader(1,1,getString(R.string.msg_step_pin));
        // This is an unchecked cast. billData is null if the intent has no "mapData", and the
        // builders would then throw.
        billData = (Map<String, String>) getIntent().getSerializableExtra("mapData");
        // "listData" holds a FeeQuote for the two payment flows and a list of ProductItem for
        // every other type, so the sending screen must match this split.
        if (getIntent().getStringExtra(AppConstants.extraService).equals("evoucherPayement") || getIntent().getStringExtra(AppConstants.extraService).equals("etopupPayement"))

            amountData = (FeeQuote) getIntent().getSerializableExtra("listData");

        else
            itemList = (ArrayList<ProductItem>) getIntent().getSerializableExtra("listData");
        // pinInput must be bound before validate() runs, since the @NotEmpty check reads this
        // field.
        pinInput = findViewById(R.id.pin);
        validator = new Validator(this);
        validator.setValidationListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();

    }

    /**
     * Only btn_validate reacts. A passing validation leads to onValidationSucceeded and then to
     * submitPin.
     */
    public void onClick(View view) {
        int viewID = view.getId();
        if (viewID == R.id.btn_validate) {
            validator.validate();
        }
    }

    @Override
    public void onValidationSucceeded() {
        submitPin();
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Each failing rule is shown inline on its EditText; a failure on any other view falls
        // back to a long toast.
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(this);

            // Display error messages
            if (view instanceof EditText) {
                EditText et = (EditText) view;
                et.setError(message);
            } else {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        }
    }
}
