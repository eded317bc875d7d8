/*
 * Drives the second step of an e-voucher payment: the user picks a service type and a
 * denomination, fills in biller-defined inputs, and the assembled request parameters go to
 * EvoucherPayement3NewActivity. onCreate requests the service types. Picking one requests that
 * service's field list, whose reply triggers a denomination request, whose reply builds the input
 * form in customLayout. Each request replaces async, and onPayloadVerified routes every reply by
 * the serviceTypeSelected, awaitingDenominations and clickList flags, so the requests must keep
 * that order. A click routed to onClick for btn_continue runs Saripaar over the @NotEmpty fields;
 * on success the InputsList entries are joined with the biller's separator into billingNumber and
 * also labelled into an options map. Shared data passes through the AccountRepository and AppState
 * singletons.
 */
package ma.s2m.samapay.customer.activities.payment.newEvoucherPayement;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import app.model.BillDetails;
import app.model.PaymentRequest;
import app.model.BeneficiaryItem;
import app.model.CardItem;
import app.model.StatementResult;
import app.model.AppState;
import app.model.AccountRepository;
import app.model.AccountItem;
import app.model.FieldItem;
import app.presenter.ServiceRequestTask;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;
import ma.s2m.samapay.customer.activities.card.BillerBillsHistoryActivity;
import ma.s2m.samapay.customer.config.AppConstants;
import ma.s2m.samapay.customer.utils.CustomButton;
import ma.s2m.samapay.customer.utils.CustomEditText;
import ma.s2m.samapay.customer.utils.CustomTextView;
import ma.s2m.samapay.customer.utils.MinLengthField;

import org.joda.money.Money;

public class EvoucherPayement2NewActivity extends BaseActivity implements
        Validator.ValidationListener, View.OnClickListener {

    /**
     * One MinLengthField per MOBL or TEXT input, each paired with that field item's valueType.
     * onValidationSucceeded checks them in order and stops at the first that is too short.
     */
    private List<MinLengthField> phoneInputsList;
    private LinearLayout dateFromLayout, dateToLayout;

    private LinearLayout customLayout;

    /**
     * Parsed field-list reply for the chosen service type. Its items drive renderBillInputField,
     * and its separator is read at submission.
     */
    private StatementResult billerDetails;
    private Validator validator;
    /**
     * Holds one entry per field in field order, then the alias input if any. Submission reads it
     * by position.
     */
    private List<EditText> InputsList = new ArrayList<>();
    private LinearLayout denomInputLayout;
    private LinearLayout denomListLayout;
    private LinearLayout dateLayout;
    private LinearLayout phoneNumberLayout;
    /**
     * Saripaar fails validation while no denomination name is shown here.
     */
    @NotEmpty(messageResId = R.string.field_required)
    private EditText denomList;
    /**
     * Label of the LIST field, reused as the title of the beneficiary picker.
     */
    private String listTitle = "";

    /**
     * Tells the shared date picker callback whether to write into dateFrom (true) or dateTo
     * (false).
     */
    private boolean pickingFromDate = false;
    // Set when the biller defines its own mobile number field
    private boolean showPhoneInput = false;
    /**
     * Request parameters for the next screen: pre_paid_denom is put when a denomination is picked,
     * and the rest only at submission.
     */
    private Map<String, String> backendInputsMap = new HashMap<>();
    private String billerId = "";
    /**
     * Account number of the chosen beneficiary. At submission it goes into the validation string
     * in place of the list field's displayed name.
     */
    private String selectedItemId = "";
    /**
     * Card number of the chosen service type, used both for the denomination request and as the
     * ServiceType parameter.
     */
    private String serviceType = "";
    private boolean serviceTypeSelected = false;
    /**
     * Set once the field list has arrived, so that the next reply is parsed as the denomination
     * list.
     */
    private boolean awaitingDenominations = false;
    /**
     * Stays true once set, because only the list field's click listener assigns it. Any later
     * reply not claimed by the other two flags is then parsed as beneficiaries.
     */
    private boolean clickList = false;

    public void initViews() {
        // The layout must be inflated before any findViewById call below, or those calls return
        // null.
        setContentView(R.layout.activity_new_billpayment_2);
        setupToolbar();
        setTitle(R.string.evoucher_nav);
        showStepsHeader(5, 2, AccountRepository.getInstance().billerName);
        // Every load request below reads this biller id from the "nav" extra.
        billerId = getIntent().getStringExtra("nav");

        dateFrom = findViewById(R.id.et_dueDate_from_ref);
        dateTo = findViewById(R.id.et_dueDate_to_ref);
        denomList = findViewById(R.id.et_model_denom_list);
        CustomEditText denomInput = findViewById(R.id.et_model_denom_input);
        phoneInput = findViewById(R.id.et_model_phone_number_input);
        dateFromLayout = findViewById(R.id.id_date_from);
        dateToLayout = findViewById(R.id.id_date_to);
        customLayout = findViewById(R.id.customLayout);
        denomInputLayout = findViewById(R.id.denom_input);
        denomListLayout = findViewById(R.id.denom_input_list);
        dateLayout = findViewById(R.id.date_layout);
        phoneNumberLayout = findViewById(R.id.phone_number_input);
        LinearLayout container = findViewById(R.id.container);
        dateLayout.setVisibility(View.GONE);

        // Created once and moved between rows on each render, so its click listener and Saripaar
        // annotation survive a re-render.
        dynamicListField = new CustomEditText(this);
        dynamicListField.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Payloads not claimed by the serviceTypeSelected or awaitingDenominations branches are
                // then treated as list values and shown in a picker.
                clickList = true;
                loadListValues(billerId, listType);
            }
        });

        dateFromLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pickingFromDate = true;
                showDatePickerDialog();
            }
        });
        dateToLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pickingFromDate = false;
                showDatePickerDialog();
            }
        });
        serviceTypeField = findViewById(R.id.et_model_biller_service_type);

        continueButton = findViewById(R.id.btn_continue);
        billerLogo = findViewById(R.id.biller_logo);
        dynamicInputField = new CustomEditText(this);
        phoneInputsList = new ArrayList<>();

        final Handler handler = new Handler(Looper.getMainLooper());
        // Starts 5 seconds after setup. The download runs on its own thread and the bitmap is set
        // on the UI thread. An IOException leaves the logo unchanged.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            URL url = null;
                            // A null or malformed billerLogoUrl throws MalformedURLException,
                            // which is an IOException, so it ends in the catch below.
                            url = new URL(AccountRepository.getInstance().billerLogoUrl);
                            // decodeStream returns null for data it cannot decode, and
                            // setImageBitmap(null) then clears the logo.
                            final Bitmap bmp = BitmapFactory.decodeStream(url.openConnection().getInputStream());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    billerLogo.setImageBitmap(bmp);
                                }
                            });

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }, 5000);


        // Two-letter language code. Only "ar" switches labels to the Arabic text held in each
        // item's value.
        language = getResources().getConfiguration().locale.getLanguage();

        // Validation
        validator = new Validator(this);
        validator.setValidationListener(this);
    }

    /**
     * Lists each entry of AccountRepository.accountItems by its type. The pick is mapped back to
     * an item through getIndex, not through list position.
     */
    private void showDenomDialog() {
        ArrayList<AccountItem> denoms = new ArrayList<>(AccountRepository.getInstance().accountItems);

        final List<String> simpleList = new ArrayList<>();

        for (AccountItem item : denoms) {
            simpleList.add(item.getType());
        }

        final String[] denomcard = simpleList.toArray(new String[0]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.denom_title);
        builder.setItems(denomcard, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog,
                                int which) {
                denomList.setText(denomcard[which]);
                denomList.setError(null);

                // The chosen position is matched against each item's index. With no match,
                // pre_paid_denom is left as it was; with several matches, the last one wins.
                for (AccountItem card : denoms) {
                    if (card.getIndex() == which)
                        backendInputsMap.put("pre_paid_denom", card.getNumber());
                }

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Lists the beneficiaries filled in by the latest list-values reply, showing their account
     * names.
     */
    private void showInputListDialog() {
        ArrayList<BeneficiaryItem> beneficiaries = new ArrayList<>(AccountRepository.getInstance().beneficiaries);

        final List<String> cardsAliases = new ArrayList<>();

        for (BeneficiaryItem beneficiary : beneficiaries) {
            cardsAliases.add(beneficiary.getAccountName());
        }

        final String[] cardAliases = cardsAliases.toArray(new String[0]);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.choose) + " " + listTitle);
        builder.setItems(cardAliases, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,
                                int which) {
                dynamicListField.setText(cardAliases[which]);
                dynamicListField.setError(null);

                // The name is shown in the field, but the account number is what gets submitted.
                if (beneficiaries.get(which).getAccountName().equals(cardAliases[which])) {
                    selectedItemId = beneficiaries.get(which).getAccountNumber();

                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Lists the service types by card name. A pick records the card number and requests that
     * service's field list.
     */
    private void showServiceTypeDialog() {
        ArrayList<CardItem> serviceTypes = new ArrayList<>(AccountRepository.getInstance().serviceTypes);

        final List<String> serviceAliases = new ArrayList<>();

        for (CardItem service : serviceTypes) {
            serviceAliases.add(service.getCardName());
        }

        final String[] servicetype = serviceAliases.toArray(new String[0]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.services_title);
        builder.setItems(servicetype, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog,
                                int which) {

                serviceTypeField.setText(servicetype[which]);
                serviceTypeField.setError(null);

                // Matching is by name, so duplicate names send one request per match, and
                // serviceType ends up holding the last match's number.
                for (CardItem service : serviceTypes) {
                    if (service.getCardName().equals(servicetype[which])) {
                        loadServiceDetails(billerId, service.getCardNumber());
                        serviceType = service.getCardNumber();
                    }
                }


                // The field-list reply that loadServiceDetails triggers is recognised in
                // onPayloadVerified by this flag.
                serviceTypeSelected = true;
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void loadServiceDetails(String billerId, String serviceType) {
        // Replacing async means later parsing in onPayloadVerified uses the task that sent this
        // request.
        async = new ServiceRequestTask(EvoucherPayement2NewActivity.this);
        async.listBillerFields(billerId, serviceType);
    }

    /**
     * Responses are routed by flags set before each request. serviceTypeSelected is checked first,
     * then awaitingDenominations, then clickList. The first response, from loadBillerDetails in onCreate,
     * matches none of them and goes to handleResponse. Keep this order when adding requests.
     */
    @Override
    public void onPayloadVerified(String payload, String code) {

        // Biller details for the chosen service type arrive here. The flag is swapped for
        // awaitingDenominations, so the next payload, from loadDenominations, is read as denominations.
        if (serviceTypeSelected) {
            customLayout.removeAllViews();
            InputsList.clear();

            // Each parse goes through the current async, the task created by the latest load call.
            billerDetails = async.parseStatementResponse(payload);
            AccountRepository.getInstance().inputFields = billerDetails.getItems();
            awaitingDenominations = true;
            // Emptied before the new denominations arrive, so a quick denomination pick cannot use
            // the previous service's list.
            AccountRepository.getInstance().accountItems.clear();
            loadDenominations(billerId, serviceType);
            serviceTypeSelected = false;
        } else if (awaitingDenominations) {
            // parseAccountList returns how many denominations it found.
            int bills = async.parseAccountList(payload);
            denomList.setText("");
            // With no denominations the free-entry layout is shown; otherwise the picker list is
            // shown and its field starts opening showDenomDialog.
            if (bills == 0) {
                denomInputLayout.setVisibility(View.VISIBLE);

            } else {
                denomListLayout.setVisibility(View.VISIBLE);
                denomList.setOnClickListener(this);
            }
            // The form is built only after the denominations arrive, using the field list stored
            // by the previous reply.
            renderBillInputField(billerDetails);
            awaitingDenominations = false;
        } else {
            if (clickList) {

                async.parseBeneficiaryList(payload);

                showInputListDialog();
            } else {

                // With clickList false, the payload is handed to parseCardList. This covers the
                // service-type reply requested in onCreate.
                async.parseCardList(payload);
            }
        }
    }

    public void showDatePickerDialog() {
        // The picker opens on today's date.
        final Calendar calendar = Calendar.getInstance();
        int yy = calendar.get(Calendar.YEAR);
        int mm = calendar.get(Calendar.MONTH);
        int dd = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePicker = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {

                        if (pickingFromDate) {
                            EditText dueDateField = dateFrom;
                            // monthOfYear is zero-based and no zero padding is applied. For
                            // example, day 5 with monthOfYear 2 gives "5/3/" followed by the year.
                            dueDateField.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                        } else {
                            EditText dueDateField = dateTo;
                            dueDateField.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                        }

                    }
                }, yy, mm, dd);
        datePicker.show();

    }


    @Override
    public void onClick(View v) {

        // Of these ids, only et_model_denom_list has this activity set as its listener in the code
        // shown.
        switch (v.getId()) {
            case R.id.et_model_biller_service_type:
                showServiceTypeDialog();
                break;
            case R.id.et_model_denom_list:
                showDenomDialog();
                break;
            case R.id.btn_continue:
                validator.validate();
                break;

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run first because it reads billerId, which the request below uses.
        initViews();
        loadBillerDetails(billerId, "PREPAID E-VOUCHER");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar item opens the bills history with a fresh PaymentRequest: quantity "1" and a
        // bill amount of 1.0 in the app currency, stored in AppState.
        int itemId = item.getItemId();
        if (itemId == R.id.toolbar_menu_1) {
            PaymentRequest payment = new PaymentRequest();
            payment.bill = new BillDetails();
            AppState.getInstance().billDetails = payment.bill;
            // Joda-Money parse expects a currency code, a space, then an amount, so the currency's
            // string form has to be its code.
            Money m = Money.parse(AppConstants.currency.toString() + " 1.0");
            AppState.getInstance().billDetails.amount = m;
            payment.quantity = "1";
            AppState.getInstance().paymentRequest = payment;

            openScreen(BillerBillsHistoryActivity.class);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onValidationFailed(List<ValidationError> failedErrors) {
        for (ValidationError error : failedErrors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(this);
            // Display error messages
            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            }
        }
    }

    @Override
    public void onValidationSucceeded() {

        // Runs after the @NotEmpty checks pass. Only the first field that is too short is flagged,
        // and submission stops there.
        for (MinLengthField minLenghtField : phoneInputsList) {
            if (minLenghtField.getField().getText().length() < minLenghtField.getMinLength()) {
                minLenghtField.getField().setError(getString(R.string.min_phone_length_error) + " " + minLenghtField.getMinLength() + " !");
                return;
            }


        }

        if (!showPhoneInput) {
            // The standalone phone field is checked only when the biller has no MOBL field. For
            // example, an 8-digit entry is rejected with " 10 !".
            if (phoneInput.getText().length() < 10) {
                phoneInput.setError(getString(R.string.min_phone_length_error) + " 10 !");
                return;
            }
        }
        // Fixed parameters go together with the selections. AppState.paymentRequest must already
        // be set, since serviceName is written into it below.
        backendInputsMap.put("billerId", billerId);
        backendInputsMap.put("inquiryMode", "P");
        backendInputsMap.put("e_voucher_Count", "1");
        backendInputsMap.put("ServiceType", serviceType);
        // The last InputsList entry is the alias input if the biller has an extra, otherwise the
        // last field. An empty InputsList throws here.
        backendInputsMap.put("billNumber", InputsList.get(InputsList.size() - 1).getText().toString().trim());
        backendInputsMap.put("from_Date", dateFrom.getText().toString().trim());
        backendInputsMap.put("to_Date", dateTo.getText().toString().trim());
        backendInputsMap.put("flagPaidBills", "N");
        // A null separator becomes "", so that the joins and the length-based trim below work.
        if (billerDetails.getSeparator() == null)
            billerDetails.setSeparator("");
        backendInputsMap.put("separator", billerDetails.getSeparator());

        StringBuilder validationStringBuilder = new StringBuilder();
        // Joins every entry followed by the separator. The list field contributes selectedItemId,
        // not its visible text.
        for (int i = 0; i < InputsList.size(); i++) {
            if (InputsList.get(i) == dynamicListField)
                validationStringBuilder.append(selectedItemId).append(backendInputsMap.get("separator"));
            else {

                validationStringBuilder.append(InputsList.get(i).getText().toString().trim()).
                        append(backendInputsMap.get("separator"));

            }
        }

        // Drops the trailing separator. For example, with separator "|" and entries "abc" and id
        // "A7", "abc|A7|" becomes "abc|A7". With "" nothing is removed.
        String validationString = validationStringBuilder.substring(0, validationStringBuilder.length() -
                backendInputsMap.get("separator").length());

        StringBuilder billingStringBuilder = new StringBuilder();

        billingStringBuilder.append(validationString);
        // InputsList index k matches field index k. The first MOBL field's value is the phone
        // number; with no MOBL field, the separator and the standalone phone number are appended
        // once. With no fields, the billing string equals the validation string.
        for (int k = 0; k < billerDetails.getItems().size(); k++) {

            if (billerDetails.getItems().get(k).getType().equals("MOBL")) {
                AccountRepository.getInstance().phoneNumber = InputsList.get(k).getText().toString().trim();
                break;
            }
            if (k < billerDetails.getItems().size() - 1)
                continue;

            // Example with fields [TEXT, LIST], separator "|" and phone "0612345678": "abc|A7"
            // becomes "abc|A7|0612345678".
            AccountRepository.getInstance().phoneNumber = phoneInput.getText().toString().trim();
            billingStringBuilder.append(backendInputsMap.get("separator")).
                    append(AccountRepository.getInstance().phoneNumber);

        }
        HashMap<String, String> options = new HashMap<>();
        List<FieldItem> fieldItems = AccountRepository.getInstance().inputFields;
        // Options holds human-readable label/value pairs for the next screen, separate from the
        // backend parameters.
        if (phoneNumberLayout.getVisibility() == View.VISIBLE)
            options.put(getString(R.string.phone_number), phoneInput.getText().toString().trim());

        // inputFields holds billerDetails' items, so index i lines up with InputsList entry i. The
        // list field is shown by its name here, and empty entries are skipped.
        for (int i = 0; i < fieldItems.size(); i++) {
            String textInput = InputsList.get(i).getText().toString().trim();
            if (!textInput.equals(""))
                options.put(language.equals("ar") ? fieldItems.get(i).getValue()
                        : fieldItems.get(i).getName(), textInput);
        }
        // billingNumber carries the billing string; billNumber, put above, carries only the last
        // entry.
        backendInputsMap.put("billingNumber", billingStringBuilder.toString());

        AccountRepository.getInstance().fromHistory = false;
        // The service name is the text shown in the service type field.
        AppState.getInstance().paymentRequest.serviceName = serviceTypeField.getText().toString();

        openScreenWithTwoMaps(EvoucherPayement3NewActivity.class, backendInputsMap, options);

    }


    /**
     * Rebuilds customLayout with one row per field item, plus an alias row when an extra is
     * present. InputsList and phoneInputsList are refilled in the same order, and showPhoneInput
     * is recomputed.
     */
    public void renderBillInputField(StatementResult billerDetails) {
        customLayout.removeAllViews();
        InputsList.clear();
        phoneInputsList.clear();

        // One LayoutParams object is shared by every label and input, so the setMargins calls
        // below change it for all of them.
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // Rendering marks the field-list exchange as done and re-derives showPhoneInput from this
        // biller's fields alone.
        serviceTypeSelected = false;
        showPhoneInput = false;
        for (int i = 0; i < billerDetails.getItems().size(); i++) {
            LinearLayout myLayout = new LinearLayout(this);
            myLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            myLayout.setOrientation(LinearLayout.VERTICAL);

            lparams.setMargins(0, 0, 0, 4);
            final CustomTextView labelTextview = new CustomTextView(this);
            labelTextview.setLayoutParams(lparams);

            // Field name by default, or the Arabic text in value when the locale is "ar".
            labelTextview.setText(billerDetails.getItems().get(i).getName());
            if (language.equals("ar"))
                labelTextview.setText(billerDetails.getItems().get(i).getValue());
            lparams.setMargins(0, 0, 0, 10);
            myLayout.addView(labelTextview);
            switch (billerDetails.getItems().get(i).getType()) {
                case "MOBL":
                    dynamicInputField = new CustomEditText(this);
                    dynamicInputField.setLayoutParams(lparams);
                    InputFilter[] FilterArray1 = new InputFilter[1];
                    // The field item's length caps how many characters can be typed.
                    FilterArray1[0] = new InputFilter.LengthFilter(billerDetails.getItems().get(i).getLength());
                    dynamicInputField.setFilters(FilterArray1);
                    showPhoneInput = true;
                    dynamicInputField.setInputType(InputType.TYPE_CLASS_NUMBER);
                    // The digits-only key listener keeps the field numeric even though
                    // setKeyListener can replace the input type.
                    dynamicInputField.setKeyListener(DigitsKeyListener.getInstance("0123456789"));

                    // Each MOBL or TEXT field gets its own view; the last one stays in the
                    // annotated dynamicInputField.
                    if (dynamicInputField.getParent() != null) {
                        ((ViewGroup) dynamicInputField.getParent()).removeView(dynamicInputField);
                    }
                    myLayout.addView(dynamicInputField);
                    phoneInputsList.add(new MinLengthField(dynamicInputField, billerDetails.getItems().get(i).getValueType()));
                    InputsList.add(dynamicInputField);
                    break;


                case "LIST":
                    listTitle = labelTextview.getText().toString().trim();
                    // LIST reuses the single dynamicListField. It is made tap-only with a trailing
                    // drawable, so tapping fetches values instead of opening the keyboard.
                    dynamicListField.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.ll, 0);
                    dynamicListField.setClickable(true);
                    dynamicListField.setCursorVisible(false);
                    dynamicListField.setFocusableInTouchMode(false);
                    // The list code used by loadListValues when the field is tapped.
                    listType = billerDetails.getItems().get(i).getList();
                    // A view can have only one parent. Adding it again while it is still attached
                    // to the previous render's row would throw IllegalStateException.
                    if (dynamicListField.getParent() != null) {
                        ((ViewGroup) dynamicListField.getParent()).removeView(dynamicListField);
                    }

                    myLayout.addView(dynamicListField);
                    InputsList.add(dynamicListField);
                    break;

                case "TEXT":
                    dynamicInputField = new CustomEditText(this);
                    dynamicInputField.setLayoutParams(lparams);
                    InputFilter[] FilterArray = new InputFilter[1];
                    FilterArray[0] = new InputFilter.LengthFilter(billerDetails.getItems().get(i).getLength());
                    dynamicInputField.setFilters(FilterArray);
                    dynamicInputField.setInputType(InputType.TYPE_CLASS_TEXT);
                    if (dynamicInputField.getParent() != null) {
                        ((ViewGroup) dynamicInputField.getParent()).removeView(dynamicInputField);
                    }

                    myLayout.addView(dynamicInputField);
                    phoneInputsList.add(new MinLengthField(dynamicInputField, billerDetails.getItems().get(i).getValueType()));
                    InputsList.add(dynamicInputField);
                    break;

                default:
                    // Other types get no input on screen but keep their place, so InputsList
                    // entry i stays field i.
                    InputsList.add(new CustomEditText(this));
                    break;
            }

            customLayout.addView(myLayout);
        }
        // An extra adds an alias row, labelled by its code, or by its description in Arabic.
        if (billerDetails.getExtra() != null) {
            LinearLayout myLayout = new LinearLayout(this);
            myLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            myLayout.setOrientation(LinearLayout.VERTICAL);

            lparams.setMargins(0, 0, 0, 4);
            final CustomTextView aliasTextview = new CustomTextView(this);
            aliasTextview.setLayoutParams(lparams);
            aliasTextview.setText(billerDetails.getExtra().getCode());
            if (language.equals("ar"))
                aliasTextview.setText(billerDetails.getExtra().getDescription());
            lparams.setMargins(0, 0, 0, 10);
            myLayout.addView(aliasTextview);


            // "Y" puts the alias into dynamicInputField, which carries @NotEmpty. Any other value
            // uses dynamicInputAlt, which Saripaar does not check.
            if (billerDetails.getExtra().getValue().equals("Y")) {
                dynamicInputField = new CustomEditText(this);
                dynamicInputField.setLayoutParams(lparams);
                dynamicInputField.setSingleLine(true);
                dynamicInputField.setMaxLines(1);
                dynamicInputField.setLines(1);

                if (dynamicInputField.getParent() != null) {
                    ((ViewGroup) dynamicInputField.getParent()).removeView(dynamicInputField);
                }
                myLayout.addView(dynamicInputField);
                InputsList.add(dynamicInputField);
            } else {
                dynamicInputAlt = new CustomEditText(this);
                dynamicInputAlt.setLayoutParams(lparams);
                dynamicInputAlt.setSingleLine(true);
                dynamicInputAlt.setMaxLines(1);
                dynamicInputAlt.setLines(1);

                if (dynamicInputAlt.getParent() != null) {
                    ((ViewGroup) dynamicInputAlt.getParent()).removeView(dynamicInputAlt);
                }
                myLayout.addView(dynamicInputAlt);
                InputsList.add(dynamicInputAlt);
            }

            customLayout.addView(myLayout);
        }

        // The standalone phone field is visible exactly when no MOBL field was rendered. Its
        // visibility also decides whether the phone is added to options.
        if (!showPhoneInput) {
            phoneNumberLayout
                    .setVisibility(View.VISIBLE);
        } else
            phoneNumberLayout.setVisibility(View.GONE);
    }


    /*
     * Loads the values of the biller's list field
     */

    public void loadListValues(final String billerId, String listCode) {
        // Its reply reaches onPayloadVerified and, because clickList is set, opens the beneficiary
        // picker.
        async = new ServiceRequestTask(EvoucherPayement2NewActivity.this);
        async.listFieldValues(billerId, listCode);

    }

    /**
     * Its reply is the first one, and it matches none of the flags in onPayloadVerified.
     */
    public void loadBillerDetails(String billerId, String type) {
        async = new ServiceRequestTask(EvoucherPayement2NewActivity.this);
        async.listServiceTypes(billerId, type);

    }

    /**
     * Its reply is read as denominations because awaitingDenominations is already true.
     */
    public void loadDenominations(String billerId, String type) {
        async = new ServiceRequestTask(EvoucherPayement2NewActivity.this);
        async.listDenominations(billerId, type);

    }

    /**
     * Points to the last MOBL, TEXT or required-alias input rendered, so only that one is checked
     * for emptiness.
     */
    @NotEmpty(messageResId = R.string.field_required)
    private CustomEditText dynamicInputField;
    /**
     * The shared list field. Saripaar checks its displayed text even if no LIST field is rendered.
     */
    @NotEmpty(messageResId = R.string.field_required)
    private EditText dynamicListField;
    /**
     * Optional alias input, used when the extra's value is not "Y".
     */
    private CustomEditText dynamicInputAlt;
    @NotEmpty(messageResId = R.string.field_required)
    private EditText serviceTypeField;
    @NotEmpty(messageResId = R.string.field_required)
    private EditText phoneInput;
    /**
     * List code of the last LIST field rendered. It stays null until a form with a LIST field is
     * built.
     */
    private String listType;
    String language;
    private CustomButton continueButton;
    /**
     * The task behind the latest request. Every load method replaces it, and onPayloadVerified
     * parses through it.
     */
    private ServiceRequestTask async;
    private ImageView billerLogo;

    /**
     * Both date fields are required by Saripaar and are submitted as from_Date and to_Date in the
     * day/month/year text the picker writes.
     */
    @NotEmpty(messageResId = R.string.field_required)
    private EditText dateFrom;
    @NotEmpty(messageResId = R.string.field_required)
    private EditText dateTo;

}
