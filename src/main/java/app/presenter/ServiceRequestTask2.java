/*
 * Sends the app's session, reference-data and account requests and decodes their responses. Each
 * request method creates a fresh RequestMessageBuilder, puts the built message in the inherited
 * requestBody, sets the inherited token from AccountRepository when the call uses a session, and
 * then calls the inherited execute(). Each parse method lets the builder split a raw response into
 * numbered fields, then cuts fixed-width records out of one field or several joined fields.
 * Results go back to the caller or into the AccountRepository and FeeTables singletons.
 * storeSessionData fills in the customerId and sessionToken that the later authenticated requests
 * read.
 */
package app.presenter;

import android.util.Log;

import app.model.AccountProgram;
import app.model.AccountRepository;
import app.model.CardBalance;
import app.model.CardProduct;
import app.model.CardRecord;
import app.model.CurrencyRecord;
import app.model.FeeRecord;
import app.model.FeeTables;
import app.model.Office;

import java.util.ArrayList;
import java.util.List;

import app.service.request.base.SoapRequestTask;

import ma.s2m.samapay.customer.activities.base.BaseActivity;
import ma.s2m.samapay.customer.config.AppConstants;
import ma.s2m.samapay.customer.service.lib.RequestMessageBuilder;

import org.joda.money.CurrencyUnit;
import org.joda.money.Money;

public class ServiceRequestTask2 extends SoapRequestTask {
    /**
     * Shared by all methods and replaced at the start of each one, so it holds only the builder of
     * the most recent call.
     */
    private RequestMessageBuilder service;

	public ServiceRequestTask2(BaseActivity activity) {
		super(activity);
	}

    /**
     * Copies fields of one parsed response into the AccountRepository singleton. Only the name
     * object of AccountRepository.city is written here, so city must already exist.
     */
    public void storeSessionData(String response) {
        service = new RequestMessageBuilder();
        service.parseFields(response, false);
        AccountRepository accountRepository = AccountRepository.getInstance();
        accountRepository.customerId = service.getField("002");
        accountRepository.merchantName = service.getField("043")
                .replaceAll("\\s+$", "").trim().toUpperCase();
        accountRepository.email = service.getField("117");
        accountRepository.address = service.getField("118");
        accountRepository.city.name = service.getField("119");
        accountRepository.accountCode = service.getField("162");
        accountRepository.officeCode = service.getField("132").replaceAll("\\s+$", "");
        accountRepository.accountNumber = service.getField("102").replaceAll("\\s+$", "");
        // The later authenticated requests in this class copy this value into token.
        accountRepository.sessionToken = service.getField("010");
        accountRepository.status = service.getField("167");
        accountRepository.remark = service.getField("248");
        accountRepository.firstName = service.getField("178");

        accountRepository.birthDate = service.getField("181");
        accountRepository.gender = service.getField("182");
        accountRepository.lastName = service.getField("179");
        accountRepository.secretQuestion = service.getField("106");

        accountRepository.terminalId = service.getField("041");

        // The currency comes from the app configuration, not from the response.
        accountRepository.currency = ma.s2m.samapay.customer.config.AppConstants.currency.toString();

        accountRepository.terminalId = service.getField("041");
    }

    /**
     * Fields 190 and 191 are joined, so a list can continue from the first field into the second.
     * Each 81-character record holds a 10-character code (trimmed), a 40-character name, then 31
     * characters (7, 12 and 12) that are passed over. The list is returned but not stored; for
     * example, 243 characters give 3 records.
     */
    public List<AccountProgram> parseCardProducts(String response) {
        service = new RequestMessageBuilder();
        service.parseFields(response, false);

        List<AccountProgram> accountsList = new ArrayList<>();

        AccountProgram temporaryObject;

        String field;

        String temp = service.getField("190");
        field = temp + service.getField("191");

        int z = field.length();

        // the field holds fixed-width records of 81 characters
        if (z % 81 != 0) {
            // A length that is not a multiple of 81, such as 100, is logged and the empty list is
            // returned, so no partial record is read. An empty concatenation has length 0 and so
            // gives an empty list without the error.
            Log.v("error", "ERROR parsing list");
            return accountsList;
        } else z = z / 81;

        int a = 0;
        for (int i = 0; i < z; i++) {
            temporaryObject = new AccountProgram();
            // Each slice moves the offset a forward by its width. The widths must add up to the
            // record length, or every later record is read from the wrong position.
            temporaryObject.code = field.substring(a, a + 10).trim();
            a += 10;
            temporaryObject.name = field.substring(a, a + 40).replaceAll("\\s+$", "").trim();
            a += 40;
            field.substring(a, a + 7).replaceAll("\\s+$", "").trim();
            a += 7;
            field.substring(a, a + 12).replaceAll("\\s+$", "").trim();
            a += 12;
            field.substring(a, a + 12).replaceAll("\\s+$", "").trim();
            a += 12;
            accountsList.add(temporaryObject);
        }

        return accountsList;
    }

    /**
     * Joins fields 250, 251 and 252 and replaces AccountRepository.news with the result.
     */
    public void parseNews(String response) {
        service = new RequestMessageBuilder();
        service.parseFields(response, false);

        List<CardProduct> cardsProductsList = new ArrayList<>();

        CardProduct temporaryObject;

        String field;

        String temp = service.getField("250");
        field = temp + service.getField("251");
        field += service.getField("252");

        int z = field.length();

        // the field holds fixed-width records of 324 characters
        if (z % 324 != 0) {
            Log.v("error", "ERROR parsing list");
            // On a bad length the method returns before the assignment at the end, so
            // AccountRepository.news keeps its previous list.
            return;
        } else z = z / 324;

        int a = 0;
        for (int i = 0; i < z; i++) {
            temporaryObject = new CardProduct();
            // Only trailing whitespace is stripped in this method, so leading spaces in the code,
            // name, description and details are kept.
            temporaryObject.code = field.substring(a, a + 30).replaceAll("\\s+$", "");
            a += 30;
            temporaryObject.name = field.substring(a, a + 80).replaceAll("\\s+$", "");
            a += 80;
            temporaryObject.description = field.substring(a, a + 100).replaceAll("\\s+$", "");
            a += 100;
            temporaryObject.details = field.substring(a, a + 100).replaceAll("\\s+$", "");
            a += 100;
            field.substring(a, a + 14).replaceAll("\\s+$", "").trim();
            a += 14;

            cardsProductsList.add(temporaryObject);
        }

        AccountRepository accountRepository = AccountRepository.getInstance();

        // A new list object is assigned rather than the old one being refilled, so code still
        // holding the previous list keeps its old contents.
        accountRepository.news = cardsProductsList;
    }

    /**
     * Joins fields 132 and 133 and cuts them into 82-character records: a 2-character code kept as
     * is, and an 80-character name with trailing spaces removed. For example, 164 characters give
     * two entries. The same list object is stored as AccountRepository.offices and returned to the
     * caller. On a bad length the empty list is returned and offices is left unchanged.
     */
    public List<Office> parseQuestions(String response) {
        service = new RequestMessageBuilder();
        service.parseFields(response, false);

        List<Office> officesList = new ArrayList<>();

        Office temporaryObject;

        String field;

        String temp = service.getField("132");
        field = temp + service.getField("133");

        int z = field.length();

        // the field holds fixed-width records of 82 characters
        if (z % 82 != 0) {
            Log.v("error", "ERROR parsing list");
            return officesList;
        } else z = z / 82;

        int a = 0;
        for (int i = 0; i < z; i++) {
            temporaryObject = new Office();
            temporaryObject.code = field.substring(a, a + 2);
            a += 2;
            temporaryObject.name = field.substring(a, a + 80).replaceAll("\\s+$", "");
            a += 80;
            officesList.add(temporaryObject);
        }

        AccountRepository accountRepository = AccountRepository.getInstance();

        accountRepository.offices = officesList;

        return officesList;
    }

    /**
     * Joins fields 192 and 193 and cuts 105-character records. Each holds a 10-character code
     * (untrimmed), a 40-character name and one character that is passed over. Then come the
     * balance (12), the available balance (15), the blocked amount (12) and the limit (15); for
     * example, 210 characters give two balances.
     */
    public List<CardBalance> parseAccountPrograms(String response) {
        service = new RequestMessageBuilder();
        service.parseFields(response, false);

        List<CardBalance> balanceList = new ArrayList<>();

        CardBalance balance;
        String currency;

        String field;

        String temp = service.getField("192");
        field = temp + service.getField("193");

        int z = field.length();

        // the field holds fixed-width records of 105 characters
        if (z % 105 != 0) {
            Log.v("error", "ERROR parsing list");
            return balanceList;
        } else z = z / 105;

        int a = 0;
        for (int i = 0; i < z; i++) {
            balance = new CardBalance();
            balance.code = field.substring(a, a + 10);
            a += 10;
            balance.name = field.substring(a, a + 40).replaceAll("\\s+$", "");
            a += 40;
            field.substring(a, a + 1).replaceAll("\\s+$", "").trim();
            a += 1;

            currency = AppConstants.currency.toString();
            // The configured currency code is put in front of each amount before Money.parse, so
            // every amount is in AppConstants.currency. Money.parse throws on an amount it cannot
            // read, for example a blank one, and that stops the whole parse rather than skipping
            // the record.
            balance.balance = Money.parse(currency + field.substring(a, a + 12).replaceAll("\\s+$", ""));
            a += 12;
            balance.availableBalance = Money.parse(currency + field.substring(a, a + 15).replaceAll("\\s+$", ""));
            a += 15;
            balance.blockedAmount = Money.parse(currency + field.substring(a, a + 12).replaceAll("\\s+$", ""));
            a += 12;
            balance.limitAmount = Money.parse(currency + field.substring(a, a + 15).replaceAll("\\s+$", ""));
            a += 15;

            balanceList.add(balance);
        }

        return balanceList;
    }

    /**
     * Reads only field 170. Layout: name 25 + 50 + phone 14 + email 30 = 119. The
     * 50-character part is not kept.
     */
    public List<CardRecord> parseContacts(String response) {
        service = new RequestMessageBuilder();
        service.parseFields(response, false);

        List<CardRecord> contacts = new ArrayList<>();

        CardRecord record;

        String field;

        String temp = service.getField("170");
        field = temp;

        // Field 170 alone must be a whole number of 119-character records: 238 characters give two
        // contacts, 0 gives an empty list, and 120 logs an error and returns an empty list.
        int z = field.length();

        // the field holds fixed-width records of 119 characters
        if (z % 119 != 0) {
            Log.v("error", "ERROR parsing list");
            return contacts;
        } else z = z / 119;

        int a = 0;
        for (int i = 0; i < z; i++) {
            record = new CardRecord();
            record.name = field.substring(a, a + 25).replaceAll("\\s+$", "");
            a += 25;
            field.substring(a, a + 50).replaceAll("\\s+$", "").trim();
            a += 50;
            record.phone = field.substring(a, a + 14).replaceAll("\\s+$", "");
            a += 14;
            record.email = field.substring(a, a + 30).replaceAll("\\s+$", "");
            a += 30;

            contacts.add(record);
        }

        return contacts;
    }

    /**
     * Cuts field 194 into 46-character records: a 3-character numeric id, a 40-character name, and
     * a 3-letter code that joda-money turns into a CurrencyUnit.
     */
    public List<CurrencyRecord> parseCurrencyList(String response) {
        service = new RequestMessageBuilder();
        service.parseFields(response, false);

        List<CurrencyRecord> currenciesList = new ArrayList<>();

        CurrencyRecord temporaryObject;

        String field = service.getField("194");

        int z = field.length();

        // the field holds fixed-width records of 46 characters
        if (z % 46 != 0) {
            Log.v("error", "ERROR parsing list 194");
            return currenciesList;
        } else z = z / 46;

        int a = 0;
        for (int i = 0; i < z; i++) {
            temporaryObject = new CurrencyRecord();
            String currencyNumericId = field.substring(a, a + 3);
            a += 3;
            temporaryObject.name = field.substring(a, a + 40).replaceAll("\\s+$", "");
            a += 40;
            // CurrencyUnit.getInstance throws for a code that joda-money does not know, which ends
            // the whole parse.
            temporaryObject.currency = CurrencyUnit.getInstance(field.substring(a, a + 3).replaceAll("\\s+$", ""));
            a += 3;

            // A record is kept only when the numeric id in the response equals the library's
            // numeric code for the letter code; any other record is logged and dropped. The check
            // compares strings, so the response must use the same three-digit, zero-padded form,
            // such as "036" and not " 36". The returned list can therefore be shorter than the
            // number of records.
            String sdkCurrencyId = temporaryObject.currency.getNumeric3Code();
            if (!sdkCurrencyId.equals(currencyNumericId))
                Log.v("error", "Currency error :[SDK curr: " + sdkCurrencyId + ", Acme curr: " + currencyNumericId + "] !!!!");
            else
                currenciesList.add(temporaryObject);
        }

        return currenciesList;
    }

    /**
     * Rebuilds the four FeeTables lists from fields 175 and 177. Records from both fields go into
     * the same four lists, sorted by their one-character type.
     */
    public void loadFeeTables(String response) {
        service = new RequestMessageBuilder();

        // The lists are cleared before parsing, so each call replaces the tables rather than
        // adding to them. If Double.valueOf throws part-way, the tables keep only the records
        // added before the failure.
        FeeTables.getInstance().feesType0.clear();
        FeeTables.getInstance().feesType1.clear();
        FeeTables.getInstance().feesType2.clear();
        FeeTables.getInstance().feesType3.clear();

        service.parseFields(response, false);

        FeeRecord feeRecord;
        String field = null;

        String[] tags = {"175", "177"};

        int z;
        int a;
        for (String tag : tags) {
            field = service.getField(tag);

            z = field.length();

            // each field holds fixed-width records of 117 characters
            if (z % 117 != 0) {
                Log.v("error", "ERROR parsing list");
            }
            // Here a bad length does not stop the parse: integer division keeps only the whole
            // records. For example, 240 characters give 2 records and the last 6 characters are
            // ignored.
            z = z / 117;

            List<FeeRecord> feeRecordList = new ArrayList<FeeRecord>();

            a = 0;
            for (int i = 0; i < z; i++) {
                // Layout: type 1 + code 15 + label 45 + address 20 + latitude 12 + longitude 12 +
                // distance 12 = 117.
                feeRecord = new FeeRecord();
                feeRecord.feeType = field.substring(a, a + 1).replaceAll("\\s+$", "");
                a += 1;
                feeRecord.code = field.substring(a, a + 15).replaceAll("\\s+$", "");
                a += 15;
                feeRecord.label = field.substring(a, a + 45).replaceAll("\\s+$", "");
                a += 45;
                feeRecord.address = field.substring(a, a + 20).replaceAll("\\s+$", "");
                a += 20;
                // Double.valueOf throws NumberFormatException on a blank value.
                feeRecord.latitude = Double.valueOf(field.substring(a, a + 12).replaceAll("\\s+$", ""));
                a += 12;
                feeRecord.longitude = Double.valueOf(field.substring(a, a + 12).replaceAll("\\s+$", ""));
                a += 12;
                feeRecord.distance = Double.valueOf(field.substring(a, a + 12).replaceAll("\\s+$", ""));
                a += 12;

                // A type other than "0" to "3" matches none of these tests, so that record is
                // parsed but stored nowhere.
                if (feeRecord.feeType.equals("0")) {
                    FeeTables.getInstance().feesType0.add(feeRecord);
                }
                if (feeRecord.feeType.equals("1")) {
                    FeeTables.getInstance().feesType1.add(feeRecord);
                }
                if (feeRecord.feeType.equals("2")) {
                    FeeTables.getInstance().feesType2.add(feeRecord);
                }
                if (feeRecord.feeType.equals("3")) {
                    FeeTables.getInstance().feesType3.add(feeRecord);
                }
            }
        }
    }

    public void requestCurrencies() {
        Log.v(AppConstants.extraService, "************** request list currencies *************** ");
        service = new RequestMessageBuilder();
        // When logged in, the request carries the stored customer id and the session token.
        // Otherwise the customer id is sent as "0" and token is not assigned here. sendFeedback,
        // convertCurrencies and requestLocations follow the same split.
        if (AccountRepository.getInstance().loggedIn) {
            requestBody = service.buildCurrenciesRequest(AccountRepository.getInstance().customerId);
            token = AccountRepository.getInstance().sessionToken;
        } else {
            requestBody = service.buildCurrenciesRequest("0");
        }
        execute();
    }

    public void requestAccountPrograms(String cardNumber) {
        Log.v(AppConstants.extraService, "************** request list Account Programs all*************** ");
        service = new RequestMessageBuilder();
        requestBody = service.buildAccountProgramsRequest(AppConstants.language, cardNumber);
        // The session token is read here without checking loggedIn; requestCardProducts,
        // requestContactInfo, requestLogout and requestNews do the same.
        token = AccountRepository.getInstance().sessionToken;
        execute();
    }

    public void requestCardProducts(String officeCode, String cardNumber) {
        Log.v(AppConstants.extraService, "************** request list globexCard Products *************** ");
        service = new RequestMessageBuilder();
        requestBody = service.buildCardProductsRequest(AppConstants.language, officeCode, cardNumber);
        token = AccountRepository.getInstance().sessionToken;
        execute();
    }

    public void requestQuestions() {
        Log.v(AppConstants.extraService, "************** request list questions *************** ");
        service = new RequestMessageBuilder();
        // The customer-specific questions request needs both loggedIn and a non-empty session
        // token. Otherwise the language-only request is built and no token is set.
        if (AccountRepository.getInstance().loggedIn && !AccountRepository.getInstance().sessionToken.isEmpty()) {
            requestBody = service.buildCustomerQuestionsRequest(AppConstants.language, AccountRepository.getInstance().customerId);
            token = AccountRepository.getInstance().sessionToken;
        } else {
            requestBody = service.buildQuestionsRequest(AppConstants.language);
        }
        execute();
    }

    public void requestLogin(String username, String password, String answer) {
        Log.v(AppConstants.extraService, "************** Request Login *************** ");
        service = new RequestMessageBuilder();
        // No token is set here; the login message is built from the credentials alone.
        requestBody = service.buildAuthorizationRequest(username, password, answer);
        execute();
    }

    public void sendFeedback(String rating, String message) {
        Log.v(AppConstants.extraService, "************** send feedback *************** ");
        service = new RequestMessageBuilder();
        if (AccountRepository.getInstance().loggedIn) {
            requestBody = service.buildFeedbackRequest(rating, message, AccountRepository.getInstance().customerId);
            token = AccountRepository.getInstance().sessionToken;
        } else
            requestBody = service.buildFeedbackRequest(rating, message, "0");
        execute();
    }

    public void convertCurrencies(String fromCurrency, String toCurrency, String amount) {
        Log.v(AppConstants.extraService, "************** convert currencies *************** ");
        service = new RequestMessageBuilder();
        if (AccountRepository.getInstance().loggedIn) {
            requestBody = service.buildConversionRequest(AccountRepository.getInstance().customerId, fromCurrency, toCurrency, amount);
            token = AccountRepository.getInstance().sessionToken;
        } else
            requestBody = service.buildConversionRequest("0", fromCurrency, toCurrency, amount);
        execute();
    }


    public String extractConvertedAmount(String response) {
        service = new RequestMessageBuilder();
        service.parseFields(response, false);
        // Returns field 004 as the raw string, with no number parsing or trimming.
        return service.getField("004");
    }

    public void requestContactInfo() {
        Log.v(AppConstants.extraService, "************** contact info *************** ");
        service = new RequestMessageBuilder();
        requestBody = service.buildContactInfoRequest();
        token = AccountRepository.getInstance().sessionToken;
        execute();
    }


    public void requestLocations(String radius, String criteria) {
        Log.v(AppConstants.extraService, "************** locations list *************** ");
        service = new RequestMessageBuilder();
        if (AccountRepository.getInstance().loggedIn) {
            requestBody = service.buildLocationsRequest(AccountRepository.getInstance().customerId, radius, criteria);
            token = AccountRepository.getInstance().sessionToken;
        } else {
            requestBody = service.buildLocationsRequest("0", radius, criteria);
        }
        execute();
    }

    public void requestLogout(String cardNumber) {
        Log.v(AppConstants.extraService, "************** logout *************** ");
        service = new RequestMessageBuilder();
        requestBody = service.buildLogoffRequest(cardNumber);
        token = AccountRepository.getInstance().sessionToken;
        execute();
    }

    public void requestLoginVerification(String username, String password, String pin, String phone, String otp) {
        Log.v(AppConstants.extraService, "************** login verefication *************** ");
        service = new RequestMessageBuilder();
        requestBody = service.buildLoginVerificationRequest(username, password, pin, phone, otp);
        // The string "0" is sent as the token when no session token is stored yet.
        token = AccountRepository.getInstance().sessionToken == null ? "0" : AccountRepository.getInstance().sessionToken;
        execute();
    }

    public void requestNews() {
        Log.v(AppConstants.extraService, "************** news list *************** ");
        service = new RequestMessageBuilder();
        // Uses the customerId stored by storeSessionData as the only argument of the news request.
        requestBody = service.buildNewsRequest(AccountRepository.getInstance().customerId);
        token = AccountRepository.getInstance().sessionToken;
        execute();
    }

    /**
     * Returns true exactly when field 170, the field that parseContacts reads, is non-empty.
     */
    public boolean hasContacts(String response) {
        service = new RequestMessageBuilder();
        service.parseFields(response, false);
        String pendingItem = service.getField("170");
        if (pendingItem.isEmpty()) {
            return false;
        } else {
            return pendingItem.isEmpty() ? false : true;
        }

    }

    public boolean isSuccessful(String response) {
        service = new RequestMessageBuilder();
        service.parseFields(response, false);
        String responseCode = service.getField("109");
        // Success means field 109 is exactly "0"; any other value, including "00" or " 0", counts
        // as failure.
        return responseCode.equals("0");
    }

    /**
     * Returns true only when field 083 is exactly "5". It is checked on its own, not through
     * isSuccessful.
     */
    public boolean isLocked(String response) {
        service = new RequestMessageBuilder();
        service.parseFields(response, false);
        String failureReason = service.getField("083");
        return failureReason.equals("5");
    }
}
