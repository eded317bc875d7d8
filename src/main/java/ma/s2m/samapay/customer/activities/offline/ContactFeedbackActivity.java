/*
 * Builds a support screen that fetches contacts from the service, lets the user pick one, dial its
 * number, rate the service and compose an e-mail. onCreate lays out the views and then asks
 * ServiceRequestTask2 for contacts. Its reply comes back through onPayloadVerified, which fills
 * the contact fields. Star ratings go out through a new task, and rateService sets resultCode so
 * the later reply can build its message keys. The send button runs the Saripaar validator, whose
 * success callback hands the fields to the mail app chosen in sendEmail.
 */
package ma.s2m.samapay.customer.activities.offline;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import app.model.AccountRepository;
import app.model.CardRecord;
import app.presenter.ServiceRequestTask2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.NavigationDrawerActivity;
import ma.s2m.samapay.customer.activities.global.AlertsActivity;
import ma.s2m.samapay.customer.activities.global.NewsActivity;
import ma.s2m.samapay.customer.activities.home.homeActivity;

public class ContactFeedbackActivity extends NavigationDrawerActivity implements Validator.ValidationListener {

    /**
     * This field is only checked for address format. sendEmail addresses the message to it; it
     * starts as the selected contact's e-mail.
     */
    @Email
    private EditText emailInput;

    /**
     * Saripaar checks subject and body when the send button calls validate; an empty one gets the
     * field_required message and no mail app opens.
     */
    @NotEmpty(messageResId = R.string.field_required)
    private EditText subjectInput;

    @NotEmpty(messageResId = R.string.field_required)
    private EditText messageInput;
    /**
     * Shows the selected contact's name; its view id is also the click target that opens the
     * contact picker.
     */
    private EditText fromInput;
    private TextView phoneText;
    private EditText rateMessageInput;
    private RatingBar ratingBar;
    private Validator validator;
    /**
     * Replaced by a fresh task for each request; onPayloadVerified parses replies through
     * whichever task was created last.
     */
    private ServiceRequestTask2 serviceTask;
    /**
     * Empty until the contact reply arrives, so a picker opened sooner lists no entries.
     */
    private List<CardRecord> contacts = new ArrayList();
    /**
     * Null until a contact reply or a picker choice sets it; callSelectedContact does nothing
     * while it is null.
     */
    private CardRecord selectedContact;
    /**
     * Set to "0" only when a rating is sent; the following reply uses it to build message keys.
     */
    private String resultCode;

    /**
     * Names are collected in list order, so the tapped index i maps straight back to the same
     * CardRecord in contacts. Only the name and phone change; the e-mail field keeps its current
     * text.
     */
    private void showContactPicker() {
        List nameList = new ArrayList();
        for (CardRecord contact : this.contacts) {
            nameList.add(contact.name);
        }
        final String[] names = (String[]) nameList.toArray(new String[0]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ContactFeedbackActivity.this.selectedContact = ContactFeedbackActivity.this.contacts.get(i);
                ContactFeedbackActivity.this.fromInput.setText(ContactFeedbackActivity.this.selectedContact.name);
                ContactFeedbackActivity.this.phoneText.setText(ContactFeedbackActivity.this.selectedContact.phone);
            }
        });
        builder.create().show();
    }

    // Handles either the contact list or the result of a feedback request.
    @Override
    public void onPayloadVerified(String response, String code) {
        // A reply with contacts makes the first contact the default selection and fills name,
        // phone and recipient e-mail.
        if (this.serviceTask.hasContacts(response)) {
            this.contacts = this.serviceTask.parseContacts(response);
            this.selectedContact = this.contacts.get(0);
            this.fromInput.setText(this.selectedContact.name);
            this.phoneText.setText(this.selectedContact.phone);
            this.emailInput.setText(this.selectedContact.email);
        } else {
            // Any other reply is treated as the feedback result: the stars reset to zero and, with
            // resultCode "0", the dialog texts come from keys msg_contact_0 and
            // msg_contact_0_success.
            this.ratingBar.setRating(0.0f);
            showErrorDialog(getMessageByCode("msg_contact_" + this.resultCode), getMessageByCode("msg_contact_" + this.resultCode + "_success"));
        }
    }

    /**
     * Footer buttons 1 to 3 choose a screen and fall through to openScreen; every other case
     * returns early, the social buttons opening their pages with ACTION_VIEW and unknown ids doing
     * nothing.
     */
    public void onClick(View view) {
        Class c;
        switch (view.getId()) {
            case R.id.btn_call:
                callSelectedContact();
                return;
            case R.id.btn_footer_1:
                c = homeActivity.class;
                break;
            case R.id.btn_footer_2:
                c = NewsActivity.class;
                break;
            case R.id.btn_footer_3:
                c = AlertsActivity.class;
                break;
            case R.id.btn_footer_facebook:
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.facebook.com/examplecompany")));
                return;
            case R.id.btn_footer_instagram:
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.instagram.com/examplecompany")));
                return;
            case R.id.btn_footer_linkdin:
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.linkedin.com/company-beta/examplecompany")));
                return;
            case R.id.btn_footer_twitter:
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://twitter.com/examplecompany")));
                return;
            case R.id.btn_footer_youtube:
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.youtube.com/channel/examplecompany")));
                return;
            case R.id.btn_rate:
                rateService();
                return;
            case R.id.btn_send:
                this.validator.validate();
                return;
            case R.id.contact_from:
                showContactPicker();
                return;
            default:
                return;
        }
        openScreen(c);
    }

    @Override
    public void onCreate(Bundle bundle) {
        // initViews must run before loadContacts so the fields exist when the contact reply is
        // written into them.
        super.onCreate(bundle);
        initViews();
        loadContacts();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // When logged in, the drawer base class handles every item. When logged out, only the
        // Up arrow closes the screen.
        if (AccountRepository.getInstance().loggedIn) {
            return super.onOptionsItemSelected(menuItem);
        }
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        finish();
        return true;
    }

    /**
     * Errors on text fields appear inline on the field; errors on any other view become one long
     * toast each.
     */
    @Override
    public void onValidationFailed(List<ValidationError> list) {
        for (ValidationError validationError : list) {
            View view = validationError.getView();
            String collatedErrorMessage = validationError.getCollatedErrorMessage(this);
            if (view instanceof EditText) {
                ((EditText) view).setError(collatedErrorMessage);
            } else {
                Toast.makeText(this, collatedErrorMessage, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onValidationSucceeded() {
        sendEmail();
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to the
     * user.
     */
    public void callSelectedContact() {
        if (this.selectedContact != null) {
            Intent intent = new Intent("android.intent.action.DIAL");
            intent.setData(Uri.parse("tel:" + this.selectedContact.phone));
            startActivity(intent);
        }
    }

    public void loadContacts() {
        this.serviceTask = new ServiceRequestTask2(this);
        this.serviceTask.requestContactInfo();
    }

    /**
     * Logged-in users get the layout inflated into the drawer's content container; logged-out
     * users get a standalone layout with its own toolbar. The layout must be in place before the
     * findViewById calls.
     */
    public void initViews() {
        if (AccountRepository.getInstance().loggedIn) {
            getLayoutInflater().inflate(R.layout.activity_contact, this.contentContainer);
            applyLayoutBackground();
        } else {
            setContentView(R.layout.activity_contact_2);
            setupToolbar();
        }
        setTitle(R.string.nav_item_support);
        this.fromInput = (EditText) findViewById(R.id.contact_from);
        this.emailInput = (EditText) findViewById(R.id.contact_email);
        this.subjectInput = (EditText) findViewById(R.id.contact_subject);
        this.messageInput = (EditText) findViewById(R.id.contact_message);
        this.phoneText = (TextView) findViewById(R.id.contact_phone);
        this.ratingBar = (RatingBar) findViewById(R.id.rate_stars);
        this.rateMessageInput = (EditText) findViewById(R.id.rate_message);
        ((ImageView) findViewById(R.id.imageView4)).setImageDrawable(getResources().getDrawable(R.drawable.help_n));
        this.validator = new Validator(this);
        this.validator.setValidationListener(this);
    }

    /**
     * The float rating is truncated, so 3.5 stars sends "3" and anything under one star sends
     * nothing; the keyboard is hidden either way.
     */
    public void rateService() {
        if ((int) this.ratingBar.getRating() > 0) {
            this.serviceTask = new ServiceRequestTask2(this);
            this.serviceTask.sendFeedback(String.valueOf((int) this.ratingBar.getRating()), this.rateMessageInput.getText().toString());
            this.resultCode = "0";
        }
        hideKeyboard();
    }

    public void sendEmail() {
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/html");
        // Lists every activity that accepts ACTION_SEND with type text/html; the loop below picks
        // from these.
        List<ResolveInfo> queryIntentActivities = getPackageManager().queryIntentActivities(intent, 0);
        String gmailActivity = null;
        Iterator<ResolveInfo> it = queryIntentActivities.iterator();
        // Look for the Gmail activity able to send the message.
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            ResolveInfo resolveInfo = it.next();
            // Only the package name is compared; the scan stops at the first match with a
            // non-empty class name, otherwise gmailActivity keeps the last match seen, or null if
            // there is none.
            if (resolveInfo.activityInfo.packageName.equals("com.google.android.gm")) {
                gmailActivity = resolveInfo.activityInfo.name;
                if (gmailActivity != null && !gmailActivity.isEmpty()) {
                    break;
                }
            }
        }
        try {
            // Naming the class makes the intent explicit, so no chooser appears.
            intent.setClassName("com.google.android.gm", gmailActivity);
            // The recipient, subject and body come from the validated fields; the recipient starts
            // as the selected contact's e-mail.
            intent.putExtra("android.intent.extra.EMAIL", new String[]{this.emailInput.getText().toString()});
            intent.putExtra("android.intent.extra.SUBJECT", this.subjectInput.getText().toString());
            intent.putExtra("android.intent.extra.TEXT", this.messageInput.getText().toString());
            startActivity(intent);
        } catch (Exception e2) {
            Toast.makeText(this, "err :" + e2.getMessage().toString(), Toast.LENGTH_LONG).show();
        }
    }
}
