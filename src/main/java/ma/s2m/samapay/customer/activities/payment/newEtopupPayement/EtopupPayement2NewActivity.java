/*
 * Runs the second screen of an e-top-up payment for one biller: it asks the server for the
 * biller's prepaid service types, lets the user pick one, then loads that service's input fields
 * and denominations and builds the form from them. Every server reply arrives in
 * onPayloadVerified. That method picks its branch from the flags serviceSelected,
 * awaitingDenominations and listSelected, in that order, and only then from action. Picking a
 * service therefore chains two requests, the field list and then the denominations, after which
 * populateFields draws the form. On a valid submit, onValidationSucceeded collects the values into
 * myParams and a map of display labels, then sends an e-top-up inquiry. Its reply opens the third
 * screen with both maps.
 */
package ma.s2m.samapay.customer.activities.payment.newEtopupPayement;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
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

import app.model.AccountItem;
import app.model.AccountRepository;
import app.model.AppState;
import app.model.BeneficiaryItem;
import app.model.BillDetails;
import app.model.CardItem;
import app.model.FieldItem;
import app.model.PaymentRequest;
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
import ma.s2m.samapay.customer.activities.card.BillerBillsHistoryActivity;
import ma.s2m.samapay.customer.config.AppConstants;
import ma.s2m.samapay.customer.utils.CustomButton;
import ma.s2m.samapay.customer.utils.CustomEditText;
import ma.s2m.samapay.customer.utils.CustomTextView;
import ma.s2m.samapay.customer.utils.MinLengthField;

import org.joda.money.Money;

/**
 * Listens both for Saripaar validation results and for taps handled in onClick. The form lives in
 * customLayout and is rebuilt each time a service is picked.
 */
public class EtopupPayement2NewActivity extends BaseActivity implements Validator.ValidationListener , View.OnClickListener
{
	/**
	 * Holds the name of the last request sent by fetchServiceTypes or fetchEtopupsList; the other
	 * fetch methods leave it unchanged, and onPayloadVerified reads it only when no flag is set.
	 */
	private String action = "";
	private String billerID = "";
	/**
	 * Set when a service is picked, so the next reply is read as that service's field list.
	 */
	private boolean serviceSelected = false;
	private StatementResult currentBiller;
	/**
	 * Set between the field-list reply and the denomination reply.
	 */
	private boolean awaitingDenominations = false;
	String lang;
	/**
	 * Set by a tap on the LIST field, so the reply is read as its option list.
	 */
	private boolean listSelected = false;

	@NotEmpty(messageResId = R.string.field_required)
	private EditText service_type_code;
	@NotEmpty(messageResId = R.string.field_required)
	private EditText denom_select;
	@NotEmpty(messageResId = R.string.field_required)
	private EditText denom_input;
	@NotEmpty(messageResId = R.string.field_required)
	private EditText mobileNbrInput;
	private CustomEditText operatorInput;

	@NotEmpty(messageResId = R.string.field_required)
	private EditText myEditListListener;
	/**
	 * Set in onValidationSucceeded when any checked field is shorter than its minimum; the submit
	 * then stops.
	 */
	private boolean phoneLengthError;

	/**
	 * Text and mobile inputs registered with their field's value type for the length check after
	 * Saripaar passes.
	 */
	private List<MinLengthField> minLengthCheckedFields;

	private Validator validator;


	private ServiceRequestTask service;

	private LinearLayout fromDateLayout;
	private LinearLayout toDateLayout;
	private LinearLayout customLayout;
	private LinearLayout denom_input_layout;
	private LinearLayout denom_input_list_layout;
	private LinearLayout dateLayout;
	private LinearLayout phone_number_inputs;
	/**
	 * Set by populateFields when any field of the service is MOBL.
	 */
	private boolean mobileNumberFlagCheck=false;

	@NotEmpty(messageResId = R.string.field_required)
	private EditText etDueDateFrom;
	@NotEmpty(messageResId = R.string.field_required)
	private EditText etDueDateTo;

	Map<String, String> extraArgs;
	private CustomButton continueButton;
	private ImageView billerLogo;


	private Map<String, String> fieldValues = new HashMap<>();
	/**
	 * One entry per biller field in field order, then one for the extra field if the biller has
	 * one, so entry i matches item i of currentBiller.
	 */
	private List<EditText> dynamicEditTextList = new ArrayList<>();
	@NotEmpty(messageResId = R.string.field_required)
	private CustomEditText myEditText;

	/**
	 * List code of the LIST field, sent when its options are fetched.
	 */
	private String myListCode;
	/**
	 * Card number of the picked service type; it is sent as ServiceType and used for the
	 * denomination request.
	 */
	private String serviceOperatorCode = "";


	private void loadBillerLogo() {

		// Starts 5000 ms after the views are set up. The download runs on its own thread and the
		// bitmap is set on billerLogo on the UI thread. Download errors leave the logo unchanged.
		new android.os.Handler(Looper.getMainLooper()).postDelayed(
				new Runnable() {
					public void run() {
						new Thread(new Runnable() {
							public void run() {
								try {

									URL url = new URL(AccountRepository.getInstance().logoUrl);
									final Bitmap bmp = BitmapFactory.decodeStream(url.openConnection().getInputStream());

									runOnUiThread(new Runnable() {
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
				},
				5000);

	}
	/**
	 * Shows the repository's account items by type. The picked row is matched by getIndex against
	 * the tapped position, so pre_paid_denom gets the right number only while each item's index
	 * equals its place in the list; with no match the key stays as it was.
	 */
	private void showDenomDialog()
	{
		List<AccountItem> items = new ArrayList<>();
		items.addAll(AccountRepository.getInstance().accountItems);


		List<String> strings = new ArrayList<>();
		for (AccountItem item : items)
			strings.add(item.getType());

		final String[] itemsArray = strings.toArray(new String[strings.size()]);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.denom_title);
		builder.setItems(itemsArray, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				denom_select.setText(itemsArray[which]);
				denom_select.setError(null);

				for (AccountItem temp : items)
				{
					if (temp.getIndex() == which)
					{
						myParams.put("pre_paid_denom", temp.getNumber());
					}
				}



			}
		});
		AlertDialog alertDialog = builder.create();

		alertDialog.show();
	}

	/**
	 * Shows the LIST field's options by account name and keeps the chosen account number in
	 * myListOptionCode. onValidationSucceeded puts that number, not the shown name, into the
	 * billing string.
	 */
	private void showListDialog()
	{
		List<BeneficiaryItem> items = new ArrayList<>();
		items.addAll(AccountRepository.getInstance().beneficiaries);


		List<String> strings = new ArrayList<>();
		for (BeneficiaryItem item : items)
			strings.add(item.getAccountName());

		final String[] itemsArray = strings.toArray(new String[strings.size()]);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.choose)+" "+listTitle);
		builder.setItems(itemsArray, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				myEditListListener.setText(itemsArray[which]);
				myEditListListener.setError(null);

				if(items.get(which).getAccountName().equals(itemsArray[which]))
				{
					myListOptionCode = items.get(which).getAccountNumber();

				}

			}
		});
		AlertDialog alertDialog = builder.create();

		alertDialog.show();
	}


	/**
	 * Every service whose name equals the tapped one starts a field request, so duplicate names
	 * send one request each and the last match sets serviceOperatorCode. Continue stays hidden
	 * until populateFields draws the new form.
	 */
	private void showServiceTypeDialog() {
		List<CardItem> services = new ArrayList<>();
		services.addAll(AccountRepository.getInstance().serviceTypes);


		List<String> strings = new ArrayList<>();
		for (CardItem service : services)
			strings.add(service.getCardName());

		final String[] itemsArray = strings.toArray(new String[strings.size()]);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.services_title);
		builder.setItems(itemsArray, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				service_type_code.setText(itemsArray[which]);
				service_type_code.setError(null);

				for (CardItem service : services)
				{
					if(service.getCardName().equals(itemsArray[which]))
					{
						serviceSelected = true;
						fetchServiceInfo(billerID, service.getCardNumber());
						serviceOperatorCode = service.getCardNumber();
					}
				}

				continueButton.setVisibility(View.GONE);

			}
		});
		AlertDialog alertDialog = builder.create();

		alertDialog.show();


	}


	/**
	 * Request parameters built up across the screen: the denomination from the dialog, then the
	 * rest in onValidationSucceeded. The map is sent with the inquiry and passed to the next
	 * screen.
	 */
	private Map<String, String> myParams = new HashMap<>();
	private String listTitle = "";
	/**
	 * Tells the date picker callback which of the two date fields to fill.
	 */
	private boolean pickingFromDate = false;
	private String myListOptionCode ="";

	/**
	 * Sets no action; the click handler sets listSelected so the reply is routed.
	 */
	public void fetchListOptions(String billerID, String listCode)
	{
		service = new ServiceRequestTask(this);
		service.listFieldValues(billerID, listCode);
	}
	public void fetchServiceTypes(String billerID, String category )
	{
		action = "getBillersServiceType";
		service = new ServiceRequestTask(this);
		service.listServiceTypes(billerID, category);

	}
	/**
	 * Like fetchListOptions, relies on serviceSelected to route the reply.
	 */
	public void fetchServiceInfo(String billerID, String service)
	{
		this.service = new ServiceRequestTask(this);
		this.service.listBillerFields(billerID, service);
	}

	/**
	 * Asks for the denominations of the given service; the reply is routed by
	 * awaitingDenominations.
	 */
	public void fetchBillInquiry(String billerID, String serviceOperator)
	{
		service = new ServiceRequestTask(this);
		service.listDenominations(billerID, serviceOperator);
	}
	
	/**
	 * The only request whose reply opens the next screen.
	 */
	public void fetchEtopupsList(Map<String, String> params)
	{
		action = "getEtopupsList";
		service = new ServiceRequestTask(this);
		service.etopupInquiry(params);
	}




	/**
	 * Must run before any fetch, as the reply handler uses the views, validator and lang set here.
	 */
	public void initViews() {
		setContentView(R.layout.activity_new_billpayment_2);
		setupToolbar();
		setTitle(R.string.etopup_nav);
		
		showStepsHeader(5, 2, AccountRepository.getInstance().billerName);

		// The biller id comes in the intent extra named nav and goes into every request.
		billerID = getIntent().getStringExtra("nav");
		etDueDateFrom = (CustomEditText) findViewById(R.id.et_dueDate_from_ref);
		etDueDateTo = (CustomEditText) findViewById(R.id.et_dueDate_to_ref);
		denom_select = (CustomEditText) findViewById(R.id.et_model_denom_list);
		denom_input = (CustomEditText) findViewById(R.id.et_model_denom_input);
		mobileNbrInput = (CustomEditText) findViewById(R.id.et_model_phone_number_input);

		fromDateLayout = (LinearLayout) findViewById(R.id.id_date_from);
		toDateLayout = (LinearLayout) findViewById(R.id.id_date_to);
		customLayout = (LinearLayout) findViewById(R.id.customLayout);
		denom_input_layout = (LinearLayout) findViewById(R.id.denom_input);
		denom_input_list_layout = (LinearLayout) findViewById(R.id.denom_input_list);
		dateLayout = (LinearLayout) findViewById(R.id.date_layout);
		phone_number_inputs = (LinearLayout) findViewById(R.id.phone_number_input);
		LinearLayout container = (LinearLayout) findViewById(R.id.container);

		// The date range is never shown, though its fields still go into myParams at submit.
		dateLayout.setVisibility(View.GONE);
		// Created once and reused by populateFields for each LIST field, so its click listener
		// survives a form rebuild.
		myEditListListener = new CustomEditText(this);
		myEditListListener.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				listSelected = true;
				fetchListOptions(billerID, myListCode);
			}
		});
		fromDateLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				pickingFromDate = true;
				showDatePicker();
			}
		});
		toDateLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				pickingFromDate = false;
				showDatePicker();
			}
		});
		service_type_code = (CustomEditText) findViewById(R.id.et_model_biller_service_type);
		continueButton = (CustomButton) findViewById(R.id.btn_continue);
		billerLogo = findViewById(R.id.biller_logo);
		myEditText = new CustomEditText(this);
		minLengthCheckedFields = new ArrayList<>();





		loadBillerLogo();

		Resources resources = getResources(); Configuration conf =
				resources.getConfiguration();
		// Only "ar" changes behaviour: labels and extraArgs keys then use a field's value instead
		// of its name.
		lang = conf.locale.getLanguage();

		validator = new Validator(this);
		validator.setValidationListener(this);

	}

	/**
	 * True when the last denomination reply had at least one entry; the amount then comes from
	 * pre_paid_denom instead of etopup_flex_amount.
	 */
	private boolean hasDenomList ;

	// Dispatches the response according to which request is pending.
	@Override
	public void onPayloadVerified(String payload, String code) {

		Log.d("isServiceSelected", ""+ serviceSelected);
		// Flags come first because action keeps the value of the last service-type or inquiry
		// request, which would otherwise catch these replies.
		if(serviceSelected)
		{
			Log.d("sizedynamicEditTextLis1",""+dynamicEditTextList.size());
			Log.d("removedynamLis1",""+customLayout.getChildCount());
			// Drops the old form before the new field list is read.
			customLayout.removeAllViews();
			dynamicEditTextList.clear();
			Log.d("sizedynamicEditTextLis2",""+dynamicEditTextList.size());
			Log.d("removedynamLis2",""+customLayout.getChildCount());
			currentBiller=null;
			currentBiller = service.parseStatementResponse(payload);
			AccountRepository.getInstance().billerFields = currentBiller.getItems();
			awaitingDenominations = true;
			// Emptied before the denomination request for this service is sent.
			AccountRepository.getInstance().accountItems.clear();
			fetchBillInquiry(billerID, serviceOperatorCode);


			// Reset so the inquiry response reaches the awaitingDenominations branch, not this one.
			serviceSelected = false;
		}else if (awaitingDenominations) {
			// A size of 0 means the service has no fixed denominations, so a free amount input is
			// shown; otherwise the list field opens showDenomDialog through onClick.
			int size = service.parseAccountList(payload);
			denom_select.setText("");
			// The former service's denomination or free amount must not go out with this one.
			myParams.remove("pre_paid_denom");
			myParams.remove("etopup_flex_amount");

			if(size == 0)
			{
				denom_input_layout.setVisibility(View.VISIBLE);
				denom_input_list_layout.setVisibility(View.GONE);
				hasDenomList =false;
			}else{
				denom_input_layout.setVisibility(View.GONE);
				denom_input_list_layout.setVisibility(View.VISIBLE);
				denom_select.setOnClickListener(this);
				hasDenomList =true;
			}

			// The form is drawn only now, after both replies, so hasDenomList is set before the
			// user can submit.
			populateFields(currentBiller);

			awaitingDenominations = false;
		}else if(listSelected)
		{

			// The options are parsed into the repository's beneficiaries, which showListDialog
			// reads. The field is emptied, but myListOptionCode keeps the former choice until a
			// new one is tapped.
			service.parseBeneficiaryList(payload);
			myEditListListener.setText("");

			showListDialog();
			listSelected = false;
		}
		else if (action.equals("getEtopupsList")) {

			// The fee quote is parsed before the next screen opens with myParams and the label map
			// built at submit.
			service.parseFeeQuote(payload, "ETOPUP");
			openScreenWithTwoMaps(EtopupPayement3NewActivity.class, myParams, extraArgs);

		} else if (action.equals("getBillersServiceType")){
			service.parseCardList(payload);

		}

	}

	

	
	
	  /**
	   * Opens on today's date. The picker's month starts at 0, hence the +1, and no zero padding
	   * is added, so day 5 of month index 2 gives "5/3/" followed by the year.
	   */
	  public void showDatePicker()
	  {
		  Calendar cal = Calendar.getInstance();
		  int day = cal.get(Calendar.DAY_OF_MONTH);
		  int month = cal.get(Calendar.MONTH);
		  int year = cal.get(Calendar.YEAR);


		  DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener()
		  {
		    public void onDateSet(DatePicker datePicker, int year, int month,
		        int day) {
		    	if(pickingFromDate)
		    		etDueDateFrom.setText(day + "/" + (month + 1) + "/" + year);
		    	else
		    		etDueDateTo.setText(day + "/" + (month + 1) + "/" + year);
		    }
		  }, year, month, day);
		  dialog.show();

	 }

	/**
	 * Dispatches by view id; denom_select gets this listener in onPayloadVerified once a non-empty
	 * denomination list arrives.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.et_model_biller_service_type:
			showServiceTypeDialog();
			break;
			case R.id.btn_continue:
				// The Saripaar result comes back to onValidationFailed or onValidationSucceeded.
				validator.validate();
			break;
			case R.id.et_model_denom_list:
				showDenomDialog();
			break;
		}
	}


	/**
	 * Views come first, then the service-type request; its reply is handled by the action branch
	 * of onPayloadVerified.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initViews();

		fetchServiceTypes(billerID, "PREPAID E-TOPUP");
	}
	



	
  	@Override
  	public boolean onCreateOptionsMenu(Menu menu) {
  	    // Returns true without inflating a menu here.
  	    return true;
  	  }

  	  /**
  	   * toolbar_menu_1 stores a new PaymentRequest in AppState, with a bill amount of 1.0 in the
  	   * app currency and a count of 1, then opens the bill history screen; other items go to the
  	   * base class.
  	   */
  	  @Override
  	  public boolean onOptionsItemSelected(MenuItem item) {
  	    switch (item.getItemId()) {
  	    case R.id.toolbar_menu_1:
  	    	
  	    	PaymentRequest model = new PaymentRequest();
			model.bill = new BillDetails();
			AppState.getInstance().billDetails = model.bill;
			// Money.parse reads a currency code, a space and an amount, so the string is the code
			// followed by " 1.0".
			model.bill.amount = Money.parse(AppConstants.currency.toString() + " 1.0");
  			model.count = "1";
			AppState.getInstance().paymentRequest = model;
  	    	
  	    	openScreen(BillerBillsHistoryActivity.class);
			return true;

  	    default:
  	      return super.onOptionsItemSelected(item);
  	    }

  	  }

	/**
	 * Shows each rule's collated message on its input; errors on views that are not EditText are
	 * dropped.
	 */
	@Override
	public void onValidationFailed(List<ValidationError> errors) {
		for (ValidationError error : errors)
		{
			View view = error.getView();
			String message = error.getCollatedErrorMessage(this);

			if (view instanceof EditText)
				((EditText) view).setError(message);
		}
	}

	@Override
	public void onValidationSucceeded()
	{
		 phoneLengthError = false;

		// Every field is checked before returning, so each short one shows its own error; with a
		// minimum of 9 and 8 digits typed, the message ends in " 9 !".
		for (MinLengthField field : minLengthCheckedFields)
		{
			if (field.getField().getText().length()< field.getMinLength())
			{
				field.getField().setError(getString(R.string.min_phone_length_error) + " " + field.getMinLength() +" !");
				phoneLengthError = true;
			}
		}
		if (phoneLengthError)
			return;

		myParams.put("billerId", billerID);
		myParams.put("inquiryMode", "P");
		myParams.put("e_voucher_Count", "1");
		myParams.put("ServiceType", serviceOperatorCode);
		// billNumber is the text of the last entry: the extra field when the biller has one, the
		// last biller field otherwise. The list must not be empty here.
		myParams.put("billNumber", dynamicEditTextList.get(dynamicEditTextList.size()-1).getText().toString().trim());
		myParams.put("from_Date", etDueDateFrom.getText().toString().trim());
		myParams.put("to_Date", etDueDateTo.getText().toString().trim());
		myParams.put("flagPaidBills", "N");
		// A free amount is sent only when there is no denomination list; with a list, the
		// pre_paid_denom set by the dialog carries the choice.
		if(!hasDenomList){
			myParams.put("etopup_flex_amount", denom_input.getText().toString().trim());
		}
			// A missing separator becomes empty, so the join below simply concatenates.
			if(currentBiller.getSeparator() == null)
				currentBiller.setSeparator("");


				myParams.put("separator", currentBiller.getSeparator());

				// Joins every entry, the extra field included, and then cuts the trailing
				// separator: with "-" and values 12 and 34 the builder holds 12-34- and ends as
				// 12-34. The LIST entry adds its option code instead of its text. With a non-empty
				// separator at least one entry is needed, or substring gets a negative end.
				StringBuilder billingNumber = new StringBuilder();
				for (int i = 0; i < dynamicEditTextList.size(); i++) {
					billingNumber.append(	(dynamicEditTextList.get(i) == myEditListListener)?	myListOptionCode: dynamicEditTextList.get(i).getText().toString().trim());
					billingNumber.append(myParams.get("separator"));

				}billingNumber = new StringBuilder(billingNumber.substring(0, billingNumber.length() - myParams.get("separator").length()));

				// Index j is used for both the biller fields and dynamicEditTextList, which holds one
				// entry per field. The first MOBL field's own value becomes phoneNumber and ends the
				// loop; with no MOBL field the separate phone input is appended to the bill string
				// once.
				for(int j=0; j<currentBiller.getItems().size() ; j++)
				{

				if (currentBiller.getItems().get(j).getType().equals("MOBL")){
					AccountRepository.getInstance().phoneNumber = dynamicEditTextList.get(j).getText().toString().trim();
					break;
				}else if (j == currentBiller.getItems().size() - 1){
					AccountRepository.getInstance().phoneNumber = mobileNbrInput.getText().toString().trim();

					billingNumber.append(myParams.get("separator"));
					billingNumber.append(AccountRepository.getInstance().phoneNumber);

				}

				}

				// Maps display labels to typed values for the next screen. The loop stops at the
				// field count, so the extra field is left out; empty values are skipped, and two
				// fields with the same label keep only the later value.
				extraArgs = new HashMap<>();

				List<FieldItem> fieldItems = AccountRepository.getInstance().billerFields;

				// The separate phone number is listed only when its input is shown, that is when
				// the service has no MOBL field.
				if(phone_number_inputs.getVisibility()==View.VISIBLE)
					extraArgs.put(getString(R.string.phone_number), mobileNbrInput.getText().toString().trim());
				for (int i = 0; i<fieldItems.size() ; i++)
				{
					String fieldExtractValue = dynamicEditTextList.get(i).getText().toString().trim();
					if (fieldExtractValue.equals(""))
						continue;
					if ( lang.equals("ar"))
						extraArgs.put(fieldItems.get(i).getValue(), fieldExtractValue);
					else
						extraArgs.put(fieldItems.get(i).getName(), fieldExtractValue);
				}
				myParams.put("billingNumber", billingNumber.toString());
		AccountRepository.getInstance().billHistoryMode=false;
		AccountRepository.getInstance().billerFields = currentBiller.getItems();

		// Writes the picked service name into the PaymentRequest already held in AppState, which
		// must exist by now.
		AppState.getInstance().paymentRequest.serviceName = service_type_code.getText().toString();

		// The reply goes through the getEtopupsList branch, since no flag is set at this point.
		fetchEtopupsList(myParams);
		}
	/**
	 * Rebuilds customLayout from the biller's fields, one vertical row per field with its label
	 * and an input chosen by type, then an optional row for the extra field. It also resets the
	 * lists used at submit and decides whether the separate phone input shows.
	 */
	public void populateFields(StatementResult biller)
	{
		customLayout.removeAllViews();

		dynamicEditTextList.clear();
		minLengthCheckedFields.clear();

		// Labels and fields share one LayoutParams instance, so the margins set last apply to both.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Cleared again so later replies are not read as a field list.
		serviceSelected = false;
		mobileNumberFlagCheck = false;

		for (int i = 0; i < biller.getItems().size(); i++) {
			LinearLayout layout = new LinearLayout(this);
			layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			layout.setOrientation(LinearLayout.VERTICAL);

			params.setMargins(0,0,0,4);
			TextView labelTextView = new CustomTextView(this);
			labelTextView.setLayoutParams(params);

			labelTextView.setText(biller.getItems().get(i).getName());
			if (lang.equals("ar"))
				labelTextView.setText(biller.getItems().get(i).getValue());

			params.setMargins(0,0,0,10);

			layout.addView(labelTextView);


			switch(biller.getItems().get(i).getType()) {
				case "TEXT":

					myEditText = new CustomEditText(this);
					myEditText.setLayoutParams(params);
					InputFilter[] filters = new InputFilter[1];
					// The field's length caps how many characters can be typed.
					filters[0] = new InputFilter.LengthFilter(biller.getItems().get(i).getLength());
					myEditText.setFilters(filters);
					myEditText.setInputType(InputType.TYPE_CLASS_TEXT);
					// Each TEXT and MOBL field gets its own myEditText; the last one stays in the
					// annotated field.
					if(myEditText.getParent() !=null)
						((ViewGroup)myEditText.getParent()).removeView(myEditText);
					layout.addView(myEditText);
					// Registered with its value type for the length check in
					// onValidationSucceeded.
					minLengthCheckedFields.add(new MinLengthField(myEditText, biller.getItems().get(i).getValueType()));
					dynamicEditTextList.add(myEditText);

					break;
				case "MOBL":

					myEditText = new CustomEditText(this);
					myEditText.setLayoutParams(params);
					InputFilter[] filters2 = new InputFilter[1];
					filters2[0] = new InputFilter.LengthFilter(biller.getItems().get(i).getLength());
					myEditText.setFilters(filters2);
					mobileNumberFlagCheck = true;
					myEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
					// Only digits can be typed, and the flag set above hides the separate phone
					// input.
					myEditText.setKeyListener(DigitsKeyListener.getInstance("0123456789"));

					if(myEditText.getParent() !=null)
						((ViewGroup)myEditText.getParent()).removeView(myEditText);
					layout.addView(myEditText);
					minLengthCheckedFields.add(new MinLengthField(myEditText, biller.getItems().get(i).getValueType()));
					dynamicEditTextList.add(myEditText);

					break;
				// All LIST fields share myEditListListener. With two of them the view ends in the
				// later row, both entries point to it, and listTitle and myListCode come from the
				// later field; LIST fields get no length check.
				case "LIST":
					listTitle = labelTextView.getText().toString().trim();

					myEditListListener.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ll,0);
					myEditListListener.setClickable(true);
					myEditListListener.setCursorVisible(false);
					myEditListListener.setFocusableInTouchMode(false);
					myListCode = biller.getItems().get(i).getList();
					if(myEditListListener.getParent() !=null)
						((ViewGroup)myEditListListener.getParent()).removeView(myEditListListener);
					layout.addView(myEditListListener);
					dynamicEditTextList.add(myEditListListener);

					break;
				default:
					// Other types get no input on screen but keep their place, so entry i of
					// dynamicEditTextList stays field i.
					dynamicEditTextList.add(new CustomEditText(this));
					break;
			}
			customLayout.addView(layout);

		}

		// The extra field's row goes after all others, labelled by its code or, in Arabic, by its
		// description. A value of Y puts the input in myEditText, making it the one Saripaar
		// checks; any other value uses operatorInput, which is not annotated.
		if(biller.getExtra() != null)
		{
			LinearLayout layout2 = new LinearLayout(this);
			layout2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			layout2.setOrientation(LinearLayout.VERTICAL);

			params.setMargins(0,0,0,4);
			TextView labelTextView2 = new CustomTextView(this);
			labelTextView2.setLayoutParams(params);

			labelTextView2.setText(biller.getExtra().getCode());
			if (lang.equals("ar"))
				labelTextView2.setText(biller.getExtra().getDescription());

			params.setMargins(0,0,0,10);

			layout2.addView(labelTextView2);

			if(biller.getExtra().getValue().equals("Y"))
			{
				myEditText = new CustomEditText(this);
				myEditText.setLayoutParams(params);
				myEditText.setSingleLine(true);
				myEditText.setMaxLines(1);
				myEditText.setLines(1);
				if(myEditText.getParent() !=null)
					((ViewGroup)myEditText.getParent()).removeView(myEditText);
				layout2.addView(myEditText);
				dynamicEditTextList.add(myEditText);
			}else{
				operatorInput = new CustomEditText(this);
				operatorInput.setLayoutParams(params);
				operatorInput.setSingleLine(true);
				operatorInput.setMaxLines(1);
				operatorInput.setLines(1);
				if(operatorInput.getParent() !=null)
					((ViewGroup)operatorInput.getParent()).removeView(operatorInput);
				layout2.addView(operatorInput);
				dynamicEditTextList.add(operatorInput);
			}

			customLayout.addView(layout2);
		}
		// The separate phone input shows only when this service has no MOBL field.
		if(!mobileNumberFlagCheck)
		{
			phone_number_inputs.setVisibility(View.VISIBLE);
		}else
			phone_number_inputs.setVisibility(View.GONE);
		// Continue shows only once a form has been drawn.
		continueButton.setVisibility(View.VISIBLE);

	}


}
