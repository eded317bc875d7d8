/*
 * Drives the second step of a bill payment. It loads the biller's service types, builds input
 * fields from the field configuration of the chosen service, collects the typed values and list
 * choices, and sends a bill inquiry whose reply opens the bills screen. Every request goes through
 * a new ServiceRequestTask, and every reply returns to onPayloadVerified. That method tells
 * replies apart only by the pendingAction, awaitingFieldDefinition and awaitingBillList flags, so
 * each flag must be set before its reply arrives. The usual order is service types on create,
 * field definitions after a service is picked, bill lists when a list field is tapped, and the
 * inquiry after validation. The views that buildFieldsFromConfig stores in dynamicFields,
 * listFields and lengthChecks are read back by index in onValidationSucceeded.
 */
package ma.s2m.samapay.customer.activities.payment.newBillPayement;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import app.model.AccountRepository;
import app.model.AppState;
import app.model.BeneficiaryItem;
import app.model.CardItem;
import app.model.FieldItem;
import app.model.StatementResult;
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
import ma.s2m.samapay.customer.utils.CustomButton;
import ma.s2m.samapay.customer.utils.CustomEditText;
import ma.s2m.samapay.customer.utils.CustomTextView;
import ma.s2m.samapay.customer.utils.MinLengthField;

public class BillPayement2NewActivity extends BaseActivity implements Validator.ValidationListener, View.OnClickListener {


    /**
     * Saripaar checks these three annotated fields when validate runs. An empty one is reported
     * through onValidationFailed with the field_required message.
     */
    @NotEmpty(messageResId = R.string.field_required)
    private EditText      fromDateField;
    @NotEmpty(messageResId = R.string.field_required)
    private EditText      toDateField;
    private LinearLayout  dateFromLayout;
    private LinearLayout  dateToLayout;
    private LinearLayout customLayout;
    /**
     * The from and to click handlers set this just before the picker opens, and the picker's
     * callback reads it to choose which field gets the date.
     */
    private boolean pickingFromDate;
    @NotEmpty(messageResId = R.string.field_required)
    private EditText      serviceTypeField;
    private ServiceRequestTask      billRequest;
    private ImageView               billerLogo;
    /**
     * Holds one entry for each MOBL or TEXT field, pairing the view with the minimum length taken
     * from its config item's value type. It is rebuilt with the fields and checked on continue.
     */
    private List<MinLengthField>    lengthChecks;
    /**
     * Field configuration of the chosen service. Its item order matches dynamicFields, and its
     * separator joins the billing number.
     */
    private StatementResult         billConfig;
    /**
     * Reused for each MOBL or TEXT view created, and for the extra field when its value is "Y", so
     * after a build it points only at the last one.
     */
    private CustomEditText          dynamicInput;

    /**
     * Holds the title of the most recently built LIST field. showBillChoices puts it in its dialog
     * title.
     */
    private String                      listTitle = "";
    private Validator                   validator;
    /**
     * Holds "bills" from submitBillInquiry until the inquiry reply is handled. While it holds any
     * other value, replies go to the other branches of onPayloadVerified.
     */
    String                              pendingAction             = "";
    String                      language;
    private  boolean          hasErrors             = false;
    /**
     * Inquiry parameters. They are kept across attempts, overwritten key by key, and passed to the
     * next screen as this same map.
     */
    private Map<String, String>     requestParams             = new HashMap<String, String>();
    /**
     * Input views in build order: one per LIST, MOBL or TEXT config item, then the extra field if
     * there is one.
     */
    private List<EditText>          dynamicFields             = new ArrayList<EditText>();
    /**
     * Only the LIST views, indexed by list position (0 for the first LIST item, 1 for the second),
     * matching the keys of listAnswers.
     */
    private List<CustomEditText>          listFields             = new ArrayList<CustomEditText>();
    private String                  billerId             = "";
    private String                  serviceTypeCode             = "";
    /**
     * True from a service pick until buildFieldsFromConfig runs. While it is true, the next reply
     * goes to the field build.
     */
    private boolean awaitingFieldDefinition = false;
    /**
     * True from a list-field tap until showBillChoices opens its dialog. While it is set, the
     * inquiry branch of onPayloadVerified is skipped.
     */
    private boolean awaitingBillList        = false;
    private CustomEditText          extraInput;
    /**
     * Maps each list position to the account number picked for it. The account name stays only in
     * the view; the number is what goes into the billing number.
     */
    private Map<Integer, String>    listAnswers = new HashMap<>();
    /**
     * selectedIndex picks which list view shows the chosen name, and listIndex is the key under
     * which its account number is stored. A tap sets both to the same position.
     */
    private int selectedIndex;
    int            listIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();

        // Asks for the biller's POSTPAID service types. No flag is set yet, so the reply goes to
        // the parseCardList branch of onPayloadVerified.
        fetchBillerFields(billerId, "POSTPAID");

        AccountRepository.getInstance().billerItems.size();
    }

    /**
     * After 5 s the logo is read on a background thread, and setImageBitmap is posted back to the
     * UI thread. An IOException is only logged, and the logo stays as it is.
     */
    private void loadBillerLogo() {
        // Only the delay runs on the main looper. The read itself is moved to a new thread, so the
        // network call does not block the UI thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            URL url = new URL(AccountRepository.getInstance().logoUrl);
                            final Bitmap bmp = BitmapFactory.decodeStream(url.openConnection().getInputStream());
                            // Views may only be changed on the UI thread, so the decoded bitmap is
                            // handed back through post.
                            billerLogo.post(new Runnable() {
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
        }, 5000L);
    }

    /**
     * Called right after parseBeneficiaryList. It lists AccountRepository's beneficiaries by
     * account name. Options are built from items in the same order, so which indexes both. A pick
     * writes the name into the tapped list view, clears its error and stores the account number
     * under listIndex.
     */
    private void showBillChoices() {
        final List<BeneficiaryItem> items = new ArrayList();
        items.addAll(AccountRepository.getInstance().beneficiaries);
        List<String> optionsList = new ArrayList();

        for (BeneficiaryItem i : items) {

            optionsList.add(i.getAccountName());
        }

        final String[] options = optionsList.toArray(new String[0]);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(BillPayement2NewActivity.this);

        alertDialog.setTitle(getString(R.string.choose) + " " +  listTitle);
        Log.d("listBill1" , listAnswers.toString());
        alertDialog.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listFields.get(selectedIndex).setText(options[which]);
                listFields.get(selectedIndex).setError(null);

                Log.d("billingNumber" ,items.get(which).getAccountNumber() +"   ,,   " + options[which]);
                Log.d("item1" ,which+"");
                Log.d("item2" ,options[which]+"");
                Log.d("item3" , listIndex+"");

                if(items.get(which).getAccountName().equals(options[which])) {
                    listAnswers.put(listIndex , items.get(which).getAccountNumber());
                }
                Log.d("listBill2" , listAnswers.toString());

            }
        });
        alertDialog.create().show();
        // Cleared as soon as the dialog is shown, not when a choice is made, so the next reply,
        // such as the inquiry's, can reach the bills branch again.
        awaitingBillList = false;
    }

    /**
     * Offers AccountRepository's service types by card name. A pick shows the name, clears its
     * error, requests the field configuration for each service whose name matches, and keeps its
     * card number as serviceTypeCode. If two services share a name, both are requested and the
     * later one's code is kept.
     */
    private void showServiceChoices() {
        final List<CardItem> items = new ArrayList<>();
        items.addAll(AccountRepository.getInstance().serviceTypes);
        List<String> optionsList = new ArrayList<>();

        for (CardItem i : items) {
            optionsList.add(i.getCardName());
        }
        final String[] options = optionsList.toArray(new String[0]);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(BillPayement2NewActivity.this);
        alertDialog.setTitle(R.string.services_title);
        alertDialog.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                serviceTypeField.setText(options[which]);
                serviceTypeField.setError(null);

                for (CardItem i :  items) {
                    if(i.getCardName().equals(options[which])) {
                        fetchServiceDetails(billerId, i.getCardNumber());
                        serviceTypeCode = i.getCardNumber();
                    }
                }
                // onPayloadVerified sends the configuration reply to buildFieldsFromConfig only
                // while this flag is true. Without it, the reply falls through to parseCardList.
                awaitingFieldDefinition = true;
            }
        });
        alertDialog.create().show();
    }

    /**
     * Routes each reply by the flags in priority order. A pending inquiry comes first when no bill
     * list is awaited, then a field configuration, then a bill list; anything else is taken as a
     * service type list.
     */
    @Override
    public void onPayloadVerified(String payload, String code) {
        if (pendingAction.equals("bills") && !awaitingBillList) {
            AccountRepository.getInstance().voucherResult = billRequest.parseOperatorDetails(payload);
            // Cleared before the screen change, so a later reply is not taken as another inquiry
            // result.
            pendingAction = "";

            // With no items, the user stays on this screen.
            if (AccountRepository.getInstance().voucherResult.getItems() == null) {
                showErrorDialog(getString(R.string.alert_error), getString(R.string.err_check_your_list));
            } else {
                openScreenWithMap(BillPayement3NewActivity.class, this.requestParams);
            }

        }  else if (awaitingFieldDefinition) {
            customLayout.removeAllViews();
            dynamicFields.clear();
            billConfig = billRequest.parseStatementResponse(payload);

            buildFieldsFromConfig(billConfig);

        } else if (awaitingBillList) {
            Log.d("BillList**" , "here");
            billRequest.parseBeneficiaryList(payload);
            showBillChoices();
        }
        else {
            billRequest.parseCardList(payload);
        }
    }

    /**
     * Opens on today's date. The chosen date is written as day/month/year with no zero padding,
     * and monthOfYear is zero-based, so January arrives as 0 and is written as 1.
     */
    public void showDatePicker() {
        final Calendar cal = Calendar.getInstance();
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int month = cal.get(Calendar.MONTH);
        int y = cal.get(java.util.Calendar.YEAR);
        DatePickerDialog picker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                if (pickingFromDate)
                    fromDateField.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                else
                    toDateField.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
            }
        }, y, month, day);
        picker.show();
    }

    @Override
    public void onClick(View view) {
        // Continue starts Saripaar validation, whose result comes back through
        // onValidationSucceeded or onValidationFailed. The service type field opens the service
        // choices.
        switch (view.getId()) {
            case R.id.btn_continue:
                validator.validate();
                break;

            case R.id.et_model_biller_service_type:
                showServiceChoices();
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Runs only once the annotated date and service fields are non-empty. It checks minimum
     * lengths, fills requestParams, and joins the configured values into billingNumber. The
     * inquiry is sent only if every check passes and every list has a choice.
     */
    @Override
    public void onValidationSucceeded() {
        hasErrors = false;

        // Every failing field is marked before returning, so all short fields show at once. For
        // example, a field with a minimum of 9 and 7 characters typed gets the error text ending
        // in "9 !", and no request is sent.
        for (MinLengthField item : lengthChecks) {
            if (item.getField().getText().length() < item.getMinLength()) {
                item.getField().setError(getString(R.string.min_phone_length_error) + " " + item.getMinLength() + " !");
                hasErrors = true;
            }
        }

        if (hasErrors)
            return;

        requestParams.put("billerId", billerId);
        requestParams.put("inquiryMode", "P");
        requestParams.put("billingCount", "1");
        requestParams.put("ServiceType", serviceTypeCode);
        // billNumber comes from the last built view: the extra field when the config has one,
        // otherwise the last configured field.
        requestParams.put("billNumber", dynamicFields.get(dynamicFields.size()-1).getText().toString().trim());

        Log.d("hello nullNum=> " ,dynamicFields.get(dynamicFields.size()-1).getText().toString().trim() );

        requestParams.put("from_Date", fromDateField.getText().toString().trim());
        requestParams.put("to_Date", toDateField.getText().toString().trim());
        requestParams.put("flagPaidBills", "N");
        requestParams.put("separator", billConfig.getSeparator());



        List<FieldItem> fieldItems = billConfig.getItems();
        int fieldCount = dynamicFields.size();
        String billingNumber = "";
        Log.d("dynamicEditTextList => " , fieldCount + "");
        Log.d("tmpList => " ,fieldItems.size() + "");
        // LIST fields take their chosen answers in the order they appear
        int listPosition = 0;
        // dynamicFields.get(i) relies on one view per config item in the same order. For example,
        // with MOBL, LIST and TEXT items, separator "|", values "0612" and "x", and a picked
        // account number "A1", billingNumber grows to "0612|A1|x|" before it is trimmed.
        for(int i = 0; i< fieldItems.size(); i++) {
            if(fieldItems.get(i).getType().equals("MOBL")){
                // Each MOBL value is also stored as the repository phone number. If there are
                // several, the last one is kept.
                AccountRepository.getInstance().phoneNumber = dynamicFields.get(i).getText().toString().trim();
                billingNumber += dynamicFields.get(i).getText().toString().trim() + billConfig.getSeparator();
            } else if (fieldItems.get(i).getType().equals("LIST")) {
               // A list that was never picked is marked required and nothing is sent.
               if (listAnswers.get(listPosition) == null) {
                   listFields.get(listPosition).setError(getString(R.string.field_required));
                   // The keys put earlier stay in requestParams and are overwritten on the next
                   // attempt.
                   return;
               }
               billingNumber += listAnswers.get(listPosition) + billConfig.getSeparator();
               listPosition++;

            }  else {
                billingNumber += dynamicFields.get(i).getText().toString().trim() + billConfig.getSeparator();
                Log.d("billingNumber111 => " , i + " ::: " + fieldItems.get(i).getType());
            }
            Log.d("billingNumber000 => " , billingNumber + "=> " + i + " ::: " + fieldItems.get(i).getType());
        }
        // The trailing separator is cut. For example, fields a and b with separator '#' give
        // "a#b#", trimmed to "a#b", and a single field a gives "a".
        if(fieldItems.size() > 0) {
            billingNumber = billingNumber.substring(0,billingNumber.length()-billConfig.getSeparator().length());
        }
        Log.d("billingNumberFINAL => " , billingNumber + " " + fieldItems.size());
        requestParams.put("billingNumber", billingNumber);

        // With editMode false, the bills screen loads its list from the repository's inquiry
        // result rather than from an intent extra.
        AccountRepository.getInstance().editMode = false;
        AppState.getInstance().paymentRequest.serviceName = serviceTypeField.getText().toString();

        submitBillInquiry(requestParams);
    }

    /**
     * Rebuilds the form from a field configuration. Each item gets a vertical block with a title
     * and one view by type: MOBL is digits only, LIST is tap-to-choose, and TEXT is plain text.
     * MOBL and TEXT are capped at the item's length. An item of any other type gets only its title
     * and no entry in dynamicFields. All per-service state is reset first.
     */
    public void buildFieldsFromConfig(StatementResult config) {

        customLayout.removeAllViews();
        dynamicFields.clear();
        lengthChecks.clear();
        // A new service's list fields start with no view and no answer of the last one.
        listFields.clear();
        listAnswers.clear();

        LinearLayout.LayoutParams linear_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Cleared here, so later replies no longer reach this method.
        awaitingFieldDefinition = false;
        Log.d("getFieldConfiguration1" , config.getItems().size()+"");
        int listPosition = 0;
        for (int i = 0; i < config.getItems().size(); i++) {

            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linear_params.setMargins(0, 0, 0, 4);


            TextView titleText = new CustomTextView(this);
            titleText.setLayoutParams(linear_params);
            titleText.setText(config.getItems().get(i).getName());

            // Arabic locales show the item's value as the title instead of its name.
            if (language.equals("ar")) {
                titleText.setText(config.getItems().get(i).getValue());
            }

            dynamicInput = new CustomEditText(this);
            linear_params.setMargins(0, 0, 0, 10);

            linearLayout.addView(titleText);

            Log.d("getField_type33" , config.getItems().get(i).getType()+"");
            switch (config.getItems().get(i).getType()) {
                case "MOBL":
                    dynamicInput.setLayoutParams(linear_params);
                    InputFilter[] filterArray = new InputFilter[1];
                    // LengthFilter caps typing at the item's length, while lengthChecks enforces
                    // the minimum from its value type on continue.
                    filterArray[0] = new InputFilter.LengthFilter(config.getItems().get(i).getLength());
                    dynamicInput.setFilters(filterArray);
                    dynamicInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    // The key listener limits entry to the digits 0 to 9.
                    dynamicInput.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
                    if (dynamicInput.getParent() != null) {
                        ((ViewGroup) dynamicInput.getParent()).removeView(dynamicInput);
                    }
                    linearLayout.addView(dynamicInput);
                    lengthChecks.add(new MinLengthField(dynamicInput, config.getItems().get(i).getValueType()));
                    dynamicFields.add(dynamicInput);
                    break;

                case "LIST":
                    // listFields is cleared on a rebuild, so get(index) returns the view just
                    // added for this position.
                    listFields.add(new CustomEditText(this));
                    // Each LIST item overwrites this, so the dialog title always uses the last
                    // LIST field's title, whichever field is tapped.
                    listTitle = titleText.getText().toString().trim();
                    // The position is copied into a final variable, so each view's click handler
                    // keeps its own position after listPosition moves on.
                    final int index = listPosition;
                    Log.d(" kkkkkk" , index + " => " + listAnswers.toString());
                    // This list code is what fetchBillList sends to fetch the field's choices.
                    final String serviceCode = config.getItems().get(i).getList();
                    listFields.get(index).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ll, 0);
                    listFields.get(index).setClickable(true);
                    listFields.get(index).setCursorVisible(false);
                    // With no cursor and no focus in touch mode, a tap fires the click handler
                    // instead of opening the keyboard.
                    listFields.get(index).setFocusableInTouchMode(false);
                    listFields.get(index).setTag(index);
                    if ((listFields.get(index).getParent() != null)) {
                        ((ViewGroup) listFields.get(index).getParent()).removeView(listFields.get(index));
                    }
                    listFields.get(index).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            selectedIndex = index;

                            Log.d("BillList++" , "here" + serviceCode);
                                // Set before the request, so the reply goes to the bill-list
                                // branch and then to showBillChoices.
                                awaitingBillList = true;
                                fetchBillList(billerId, serviceCode);
                                listIndex = index;
                        }
                    });

                    linearLayout.addView(listFields.get(index));
                    // LIST views also go into dynamicFields, so its indices keep matching the
                    // config items.
                    dynamicFields.add(listFields.get(index));
                    listPosition++;
                    break;

                case "TEXT":
                    dynamicInput.setLayoutParams(linear_params);
                    InputFilter[] filterArray2 = new InputFilter[1];
                    filterArray2[0] = new InputFilter.LengthFilter(config.getItems().get(i).getLength());
                    dynamicInput.setFilters(filterArray2);
                    dynamicInput.setInputType(InputType.TYPE_CLASS_TEXT);
                    if (dynamicInput.getParent() != null) {
                        ((ViewGroup) dynamicInput.getParent()).removeView(dynamicInput);
                    }
                    linearLayout.addView(dynamicInput);
                    lengthChecks.add(new MinLengthField(dynamicInput, config.getItems().get(i).getValueType()));
                    dynamicFields.add(dynamicInput);

                    break;
            }

            customLayout.addView(linearLayout);
            Log.d("dynamicEditTextList11" , dynamicFields.size()+"");
        }

        // The extra field goes into dynamicFields but not into lengthChecks or config.getItems(). So
        // it has no minimum-length check and is left out of the billing number loop.
        if (config.getExtra() != null) {
            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linear_params.setMargins(0, 0, 0, 4);


            TextView titleText = new CustomTextView(this);
            titleText.setLayoutParams(linear_params);
            // Arabic locales show the extra's description, and other locales show its code.
            titleText.setText(language.equals("ar") ? config.getExtra().getDescription() : config.getExtra().getCode());

            linear_params.setMargins(0, 0, 0, 10);

            linearLayout.addView(titleText);

            // Both branches build the same single-line field. "Y" only decides whether
            // dynamicInput or extraInput keeps the reference to it.
            if(config.getExtra().getValue().equals("Y")) {
                dynamicInput = new CustomEditText(this);
                dynamicInput.setLayoutParams(linear_params);
                dynamicInput.setSingleLine(true);
                dynamicInput.setMaxLines(1);
                dynamicInput.setLines(1);

                if (dynamicInput.getParent() != null) {
                    ((ViewGroup) dynamicInput.getParent()).removeView(dynamicInput);
                }

                linearLayout.addView(dynamicInput);
                dynamicFields.add(dynamicInput);
            } else {
                extraInput = new CustomEditText(this);
                extraInput.setLayoutParams(linear_params);
                extraInput.setSingleLine(true);
                extraInput.setMaxLines(1);
                extraInput.setLines(1);

                if (extraInput.getParent() != null) {
                    ((ViewGroup) extraInput.getParent()).removeView(extraInput);
                }

                linearLayout.addView(extraInput);
                dynamicFields.add(extraInput);
            }

            customLayout.addView(linearLayout);
            Log.d("dynamicEditTextList22" , dynamicFields.size()+"");
        }
    }

    /**
     * Each request method makes a new ServiceRequestTask and stores it in billRequest.
     * onPayloadVerified uses that task's parse methods on the reply.
     */
    public void fetchBillList(String billerId, String serviceCode) {
        billRequest = new ServiceRequestTask(this);
        billRequest.listFieldValues(billerId, serviceCode);
    }

    /**
     * onCreate passes POSTPAID as the type.
     */
    public void fetchBillerFields(String billerId, String serviceType) {
        billRequest = new ServiceRequestTask(this);
        billRequest.listServiceTypes(billerId, serviceType);
    }
    
    /**
     * pendingAction is set before sending, so the reply is taken as the inquiry result.
     */
    public void submitBillInquiry(Map<String, String> params) {
        pendingAction = "bills";
        billRequest = new ServiceRequestTask(this);
        billRequest.billInquiry(params);
    }

    /**
     * Called with the picked service's card number. The reply is the field configuration that
     * buildFieldsFromConfig lays out.
     */
    public void fetchServiceDetails(String billerId, String serviceType) {
        billRequest = new ServiceRequestTask(this);
        billRequest.listBillerFields(billerId, serviceType);
    }

    /**
     * Shows each collated message on its view. Errors on views that are not EditText are not
     * shown.
     */
    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(this);

            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            }
        }
    }

    /**
     * Must run before any request or validation. It reads billerId from the "nav" extra, binds the
     * views that the handlers and validation use, and creates lengthChecks and the language code
     * that buildFieldsFromConfig needs.
     */
    public void initViews() {
        setContentView(R.layout.activity_new_billpayment_2);
        setupToolbar();
        setTitle(R.string.bill_payment_nav);
        showStepsHeader(6, 2, AccountRepository.getInstance().billerName);

        // permitAll lifts StrictMode's thread checks, so network or disk access on the main thread
        // is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        Intent intent = getIntent();
        billerId = intent.getStringExtra("nav");

        fromDateField       = (CustomEditText) findViewById(R.id.et_dueDate_from_ref);
        toDateField         = (CustomEditText) findViewById(R.id.et_dueDate_to_ref);
        dateFromLayout      = findViewById(R.id.id_date_from);
        dateToLayout        = findViewById(R.id.id_date_to);
        LinearLayout mainLayout = findViewById(R.id.container);
        customLayout = findViewById(R.id.customLayout);

        dateFromLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickingFromDate = true;
                showDatePicker();
            }
        });

        dateToLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickingFromDate = false;
                showDatePicker();
            }
        });

        serviceTypeField    = (CustomEditText) findViewById(R.id.et_model_biller_service_type);
        CustomButton continueBtn = findViewById(R.id.btn_continue);

        billerLogo          = findViewById(R.id.biller_logo);
        loadBillerLogo();

        lengthChecks        = new ArrayList();
        // Only the language code is kept; it is compared against "ar" to choose titles.
        language            = getResources().getConfiguration().locale.getLanguage();

        // Saripaar's Validator inspects this activity's annotated fields, so they must be assigned
        // before validate is called.
        validator = new Validator(this);
        validator.setValidationListener(this);
    }
}
