/*
 * Builds and parses tagged text messages. Each request is "MSG", then a transaction code, then a
 * run of fields, and every field is a three-character tag, a zero-padded length and the value; the
 * finished string is passed through Encryption.encrypt before it is returned. Every public builder
 * follows the same sequence: startRequest clears the shared field map, records the code and adds
 * fixed header fields; putField calls add that request's own fields; buildMessage serialises the
 * map. parseFields walks the same tag-length-value layout in the other direction, after an
 * optional decrypt, and stores what it reads in that same map, where getField reads it back. Some
 * values come from AccountRepository's current state and AppConstants rather than from arguments.
 * Three private helpers pre-encode nested billing or voucher groups into one field value.
 */
package ma.s2m.samapay.customer.service.lib;

import android.util.Log;

import app.model.AccountRepository;
import app.model.EnrollmentData;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ma.s2m.samapay.customer.config.AppConstants;

/**
 * One instance holds one message at a time. transactionCode and fieldMap are shared by every build
 * and parse method, so two builds interleaved on the same instance mix their fields. A parse
 * result stays readable through getField only until the next startRequest.
 */
public class RequestMessageBuilder {
    // Tags whose length prefix is 5 digits when parsing a response
    private static List<String> longLengthTags = Arrays.asList("501", "505", "512", "517", "532", "536",
            "700", "720", "701", "721", "702", "722", "703", "723", "704", "724",
            "705", "725", "480");

    // Tags whose length prefix is 5 digits when building a request
    private static List<String> longLengthCodes = Arrays.asList("700", "701", "702", "703", "704", "705", "480");

    /**
     * Set only by startRequest and written straight after "MSG" with no length prefix. If
     * buildMessage runs before any startRequest, string concatenation turns the null into the text
     * "MSGnull".
     */
    private String transactionCode;

    /**
     * A HashMap, so buildMessage emits fields in the map's iteration order, not in putField order.
     * A repeated tag keeps only its last value, and parsed and built fields live in this one map.
     */
    private HashMap<String, String> fieldMap = new HashMap<>();

    /**
     * Each request starts from an empty fieldMap, so no field of an earlier build or parse on the
     * same instance is sent again.
     */
    private void startRequest(String transactionCode) {
        // Because of this clear, every builder must call startRequest before its own putField
        // calls, or the clear would wipe them.
        fieldMap.clear();
        this.transactionCode = transactionCode;
        // The header goes in before the caller's fields, so a builder that later puts one of these
        // same tags replaces the header value rather than adding a second one.
        putField("131", AppConstants.appVersion);
        putField("003", AppConstants.cardType);
        addDeviceFields();
    }

    /**
     * Literal values only; startRequest is its only caller, so these four fields are the same in
     * every request.
     */
    private void addDeviceFields() {
        putField("128", "0");
        putField("129", "ANDROID");
        putField("127", "2");
        putField("130", "OS");
    }

    /**
     * Pre-encodes a nested group in the same tag, 3-digit length, value layout that buildMessage
     * uses, but in a fixed order rather than HashMap order. Every key read here must be present: a
     * missing one makes length() or equals throw NullPointerException. billNumber must be present
     * even when empty. For billerId "12" the string starts "750002" followed by "12".
     */
    private String buildBillingDetails(Map<String, String> details) {
        String result = "750"
                + String.format(Locale.US, "%03d", details.get("billerId").length())
                + details.get("billerId");
        Log.d("databillingNumber", details.get("billingNumber"));
        result += "761"
                + String.format(Locale.US, "%03d", details.get("inquiryMode").length())
                + details.get("inquiryMode");
        result += "710"
                + String.format(Locale.US, "%03d", details.get("billingCount").length())
                + details.get("billingCount");
        result += "751"
                + String.format(Locale.US, "%03d", details.get("billingNumber").length())
                + details.get("billingNumber");
        // An empty billNumber drops "752" and also "762" and "763" below, since all three checks
        // test billNumber. from_Date and to_Date are read only when billNumber is non-empty.
        if (!details.get("billNumber").equals("")) {
            result += "752"
                    + String.format(Locale.US, "%03d", details.get("billNumber").length())
                    + details.get("billNumber");
        }
        result += "753"
                + String.format(Locale.US, "%03d", details.get("ServiceType").length())
                + details.get("ServiceType");
        if (!details.get("billNumber").equals("")) {
            result += "762"
                    + String.format(Locale.US, "%03d", details.get("from_Date").length())
                    + details.get("from_Date");
        }
        if (!details.get("billNumber").equals("")) {
            result += "763"
                    + String.format(Locale.US, "%03d", details.get("to_Date").length())
                    + details.get("to_Date");
        }
        // flagPaidBills is always written last, whatever the optional fields did.
        result += "764"
                + String.format(Locale.US, "%03d", details.get("flagPaidBills").length())
                + details.get("flagPaidBills");

        // buildBillingRequest stores this under "700", which gets a 5-digit length, so the
        // combined string may exceed 999 characters. Each inner value must still stay below 1000
        // characters to fit its 3-digit prefix.
        return result;
    }

    /**
     * A fixed-order group of five fields with 3-digit lengths. Unlike the billing and top-up
     * variants it has no optional field, so all five keys must be present or a
     * NullPointerException is thrown. buildEvoucherInquiryRequest sends the result under "702".
     */
    private String buildVoucherDetails(Map<String, String> details) {
        String result = "750"
                + String.format(Locale.US, "%03d", details.get("billerId").length())
                + details.get("billerId");

        result += "712"
                + String.format(Locale.US, "%03d", details.get("e_voucher_Count").length())
                + details.get("e_voucher_Count");

        result += "751"
                + String.format(Locale.US, "%03d", details.get("billingNumber").length())
                + details.get("billingNumber");

        result += "753"
                + String.format(Locale.US, "%03d", details.get("ServiceType").length())
                + details.get("ServiceType");

        result += "785"
                + String.format(Locale.US, "%03d", details.get("pre_paid_denom").length())
                + details.get("pre_paid_denom");

        return result;
    }

    /**
     * Follows buildVoucherDetails but writes the count under "714" instead of "712".
     * pre_paid_denom and etopup_flex_amount are skipped only when absent (null); an empty string
     * is still written, with length "000". buildTopupInquiryRequest sends the result under "704".
     */
    private String buildVoucherTopupDetails(Map<String, String> details) {
        String result = "750"
                + String.format(Locale.US, "%03d", details.get("billerId").length())
                + details.get("billerId");

        result += "714"
                + String.format(Locale.US, "%03d", details.get("e_voucher_Count").length())
                + details.get("e_voucher_Count");

        result += "751"
                + String.format(Locale.US, "%03d", details.get("billingNumber").length())
                + details.get("billingNumber");

        result += "753"
                + String.format(Locale.US, "%03d", details.get("ServiceType").length())
                + details.get("ServiceType");

        if (details.get("pre_paid_denom") != null)
            result += "785"
                    + String.format(Locale.US, "%03d", details.get("pre_paid_denom").length())
                    + details.get("pre_paid_denom");

        if (details.get("etopup_flex_amount") != null)
            result += "766"
                    + String.format(Locale.US, "%03d", details.get("etopup_flex_amount").length())
                    + details.get("etopup_flex_amount");

        return result;
    }

    /**
     * Like every builder here, it returns buildMessage(true), so callers receive the output of
     * Encryption.encrypt and never the plain text.
     */
    public String buildAlertsRequest(String msisdn, String iccid) {
        startRequest("920");
        putField("135", msisdn);
        putField("160", iccid);
        return buildMessage(true);
    }

    public String buildOperatorsRequest(String msisdn) {
        startRequest("220");
        putField("135", msisdn);
        return buildMessage(true);
    }

    /**
     * No argument is checked. A null argument is stored and only fails later, when buildMessage
     * calls toString on it.
     */
    public String buildBillerBillsRequest(String srcMsisdn, String dstMsisdn, String customerId, String customerName, String customerCity, String beneficiaryMethod) {
        startRequest("142");
        putField("135", srcMsisdn);
        putField("109", dstMsisdn);
        putField("110", customerId);
        putField("111", customerName);
        putField("082", customerCity);
        putField("160", beneficiaryMethod);
        return buildMessage(true);
    }

    /**
     * A null value is accepted here but makes buildMessage throw. Fields put from outside after a
     * builder has run are added to the previous request's fields and code, and a direct
     * buildMessage call would send all of them again.
     */
    public void putField(String tag, String value) {
        fieldMap.put(tag, value);
    }

    public String buildAccountStatement(String msisdn, String amount, String pin) {
        startRequest("340");
        putField("135", msisdn);
        putField("106", amount);
        putField("160", pin);
        return buildMessage(true);
    }

    /**
     * Same fields as buildDefaultCardRequest, buildDamagedCardRequest, buildWithdrawCardRequest,
     * buildCardPinRequest and buildBlockCardRequest: "135" msisdn, "052" token, "106" amount. Only
     * the transaction code differs.
     */
    public String buildStolenCardRequest(String msisdn, String amount, String token) {
        startRequest("332");
        putField("135", msisdn);
        putField("052", token);
        putField("106", amount);
        return buildMessage(true);
    }

    public String buildCardsRequest(String msisdn) {
        startRequest("330");
        putField("135", msisdn);
        return buildMessage(true);
    }

    public String buildStopCheckRequest(String msisdn, String code, String token, String amount, String pin) {
        startRequest("231");
        putField("135", msisdn);
        putField("052", token);
        putField("061", code);
        putField("169", pin);
        putField("143", amount);
        return buildMessage(true);
    }

    public String buildHistoryRequest(String msisdn) {
        startRequest("350");
        putField("135", msisdn);
        return buildMessage(true);
    }

    /**
     * The transaction code is the caller's requestCode rather than a literal, so the same field
     * layout serves several transfer kinds.
     */
    public String buildTransferWithMessage(String msisdn, String amount, String source, String destination, String token, String requestCode, String iccId, String priceLimitStr) {
        startRequest(requestCode);

        // A readable summary sent under "143". With requestCode "130", source "A", destination "B"
        // and amount "10" it reads "Transfert 130 : [from:A to B amount:10]".
        String rawMessage = "Transfert " + requestCode + " : [from:" + source + " to " + destination + " amount:" + amount + "]";

        putField("135", msisdn);
        putField("052", token);
        putField("004", amount);
        putField("061", source);
        putField("062", destination);
        putField("143", rawMessage);
        putField("197", iccId);
        putField("212", priceLimitStr);
        return buildMessage(true);
    }

    /**
     * Tag "135" takes AccountRepository's customerId, not the msisdn argument, which goes under
     * "109". If customerId is null, buildMessage throws.
     */
    public String buildCommissionRequest(String msisdn, String pin, String amount, String destMsisdn) {
        startRequest("146");
        putField("135", AccountRepository.getInstance().customerId);
        putField("109", msisdn);

        putField("004", pin);
        putField("078", amount);
        putField("089", destMsisdn);
        return buildMessage(true);
    }

    public String buildWithdrawCardRequest(String msisdn, String amount, String token) {
        startRequest("371");
        putField("135", msisdn);
        putField("052", token);
        putField("106", amount);
        return buildMessage(true);
    }

    /**
     * Takes no arguments. Its only request field is the repository's customerId, so the repository
     * must hold one when this runs.
     */
    public String buildContactInfoRequest() {
        startRequest("810");
        putField("135", AccountRepository.getInstance().customerId);
        return buildMessage(true);
    }

    public String buildEcommerceDenominationsRequest(String msisdn) {
        startRequest("491");
        putField("135", msisdn);
        return buildMessage(true);
    }

    public String buildJoinTransactionsRequest(String msisdn, String nickname) {
        startRequest("160");
        putField("135", msisdn);
        putField("160", nickname);
        return buildMessage(true);
    }

    /**
     * The limit and token are sent as given, with no range or format check.
     */
    public String buildLocationsRequest(String msisdn, String limit, String token) {
        startRequest("840");
        putField("135", msisdn);
        putField("149", limit);
        putField("150", token);

        return buildMessage(true);
    }

    /**
     * Uses transaction code "480", the same as buildTermsRequest. The two differ only by the "135"
     * field added here.
     */
    public String buildNewsRequest(String msisdn) {
        startRequest("480");
        putField("135", msisdn);
        return buildMessage(true);
    }

    public String buildCardPinRequest(String msisdn, String amount, String token) {
        startRequest("392");
        putField("135", msisdn);
        putField("052", token);
        putField("106", amount);
        return buildMessage(true);
    }

    /**
     * Returns "" both for an absent tag and for an empty value, so callers cannot tell the two
     * apart. It reads whatever the last build or parse left in fieldMap.
     */
    public String getField(String tag) {
        String value = fieldMap.get(tag);
        return value == null ? "" : value;
    }

    /**
     * Like buildTelecomOtpCheckRequest, tag "135" comes from the repository's customerId. The
     * iccid argument goes under "015".
     */
    public String buildTelecomOtpRequest(String iccid) {
        startRequest("145");
        putField("135", AccountRepository.getInstance().customerId);
        putField("015", iccid);
        return buildMessage(true);
    }

    public String buildHelpRequest(String msisdn) {
        startRequest("910");
        putField("135", msisdn);
        return buildMessage(true);
    }

    public String buildLogoffRequest(String msisdn) {
        startRequest("401");
        putField("135", msisdn);
        return buildMessage(true);
    }

    public String buildNewCheckRequest(String msisdn, String amount, String token, String ref, String secure) {
        startRequest("230");
        putField("135", msisdn);
        putField("052", token);
        putField("061", amount);
        putField("168", secure);
        putField("143", ref);
        return buildMessage(true);
    }

    // Each field is a 3-char tag, a 3- or 5-digit length and the value
    public void parseFields(String fields, boolean encrypted) {
        // With encrypted true, the text is first passed through Encryption.decrypt and parsing
        // runs on that result. With false, the input must already be in tag-length-value form.
        if (encrypted)
            fields = new Encryption().decrypt(fields);
        // The map is not cleared, so parsed fields merge with those of the last build. Tags the
        // response does not repeat survive, and a tag repeated in the response keeps its last
        // value.
        int startIndex = 0;
        // The text must start directly with a tag, with no "MSG" prefix or transaction code. An
        // empty string leaves fieldMap unchanged.
        while (startIndex < fields.length()) {
            int lengthSize = 3;
            int lengthStart = startIndex + 3;
            String tag = fields.substring(startIndex, lengthStart);
            // The length width depends only on the tag, looked up in the larger parse-side list.
            if (longLengthTags.contains(tag))
                lengthSize = 5;
            int valueStart = lengthSize + lengthStart;
            // For "135003abc": tag "135", length "003" gives 3, valueStart is 6 and startIndex
            // moves to 9. For "70000005hello": tag "700" takes 5 digits, valueStart is 8 and the
            // value ends at 13. A short field or a non-digit length throws
            // StringIndexOutOfBoundsException or NumberFormatException, and fields read before the
            // failure stay in fieldMap.
            startIndex = Integer.parseInt(fields.substring(lengthStart, valueStart)) + valueStart;
            String value = fields.substring(valueStart, startIndex);
            fieldMap.put(tag, value);
        }
    }

    public String buildQrPaymentRequest(String customerId, String msisdn, String pin, String cost, String fingerprint,
                                          String price, String serviceId, String amount, String walletId, String billId,
                                          String commissionId, String interbankCode, String bankId, String senderCountry,
                                          String recipientPhone, String recipientName) {
        // Sends the sixteen arguments, each under its own tag, plus a fixed "403" value of "001".
        startRequest("750");
        putField("403", "001");
        putField("102", customerId);
        putField("135", msisdn);
        putField("061", pin);
        putField("051", fingerprint);
        putField("052", cost);
        putField("317", price);
        putField("404", serviceId);
        putField("307", amount);
        putField("402", walletId);
        putField("405", billId);
        putField("400", commissionId);
        putField("406", interbankCode);
        putField("407", bankId);
        putField("004", senderCountry);
        putField("049", recipientPhone);
        putField("012", recipientName);
        // As elsewhere, the putField order above has no effect on where each field appears in the
        // message.
        return buildMessage(true);

    }

    /**
     * Only the header fields are set.
     */
    public String buildTermsRequest() {
        startRequest("480");
        return buildMessage(true);
    }

    public String buildFeedbackRequest(String bid, String bToken, String msisdn) {
        startRequest("900");
        putField("137", bid);
        putField("138", bToken);
        putField("135", msisdn);
        return buildMessage(true);
    }

    public String buildSendMoneyRequest(String msisdn, String destMsisdn, String message, String amount, String extraAmount, String cost, String pin, String customerId, String customerName, String customerType) {
        // Ten argument fields go into one request. The pin argument is sent under "052" and
        // destMsisdn under "004".
        startRequest("110");
        putField("135", msisdn);
        putField("052", pin);
        putField("004", destMsisdn);
        putField("061", amount);
        putField("063", extraAmount);
        putField("043", cost);
        putField("159", customerId);
        putField("121", customerName);
        putField("122", customerType);
        putField("143", message);
        return buildMessage(true);

    }

    public String buildBillersRequest(String msisdn, String pin) {
        // The pin argument is sent under "162".
        startRequest("141");
        putField("135", msisdn);
        putField("162", pin);
        return buildMessage(true);
    }

    public String buildSecretQuestionChangeRequest(String msisdn, String secure, String amount, String customerId, String customerName, String cost) {
        // Code "471" sends customerId under "121" and customerName under "122", the same tags
        // buildSendMoneyRequest uses for its customer id and name.
        startRequest("471");
        putField("135", msisdn);
        putField("123", secure);
        putField("124", amount);
        putField("121", customerId);
        putField("122", customerName);
        putField("052", cost);
        return buildMessage(true);

    }

    public String buildPasswordChangeRequest(String msisdn, String asciiCode, String nextMsisdn) {
        startRequest("700");
        putField("135", msisdn);
        putField("044", asciiCode);
        putField("042", nextMsisdn);
        putField("042", nextMsisdn);
        return buildMessage(true);
    }

    public String buildOtpCheckRequest(String msisdn, String status, String pin) {
        // Transaction code "454" is shared with buildTelecomOtpCheckRequest and
        // buildEnrollmentOtpRequest, each sending a different field set.
        startRequest("454");
        putField("009", msisdn);
        putField("055", status);
        // "042" is left out entirely for a null or empty pin. Putting null would make buildMessage
        // throw, and an empty value would still be sent as "042000".
        if (pin != null && !pin.isEmpty())
            putField("042", pin);
        return buildMessage(true);
    }

    public String buildJoinValidationRequest(String msisdn, String subscriptionDetails, String destMsisdn, String requestType, String amount) {
        // The transaction code comes from the requestType argument, so a null requestType produces
        // the prefix "MSGnull".
        startRequest(requestType);
        putField("135", msisdn);
        putField("036", subscriptionDetails);
        putField("052", destMsisdn);
        putField("061", amount);
        return buildMessage(true);

    }

    public String buildTelecomOtpCheckRequest(String msisdn, String status) {
        startRequest("454");
        // "135" takes the repository's customer id, while the msisdn argument is sent under "009".
        putField("135", AccountRepository.getInstance().customerId);
        putField("009", msisdn);
        putField("055", status);
        return buildMessage(true);
    }

    public String buildActivateCardRequest(String msisdn, String oldPin, String newPin) {
        // The new pin goes under "052" and the old pin under "106".
        startRequest("334");
        putField("135", msisdn);
        putField("052", newPin);
        putField("106", oldPin);
        return buildMessage(true);
    }

    /**
     * The language comes from AppConstants.language. Every builder whose code lies from "761" to
     * "791" sends it under "162".
     */
    public String buildBillerFieldsRequest(String invoiceId, String transactionId, String corridor) {
        startRequest("764");
        putField("135", invoiceId);
        putField("507", transactionId);
        putField("514", corridor);
        putField("162", AppConstants.language);
        return buildMessage(true);
    }

    public String buildAddBeneficiaryRequest(String msisdn, String merchant, String amount, String phone, String ref) {
        startRequest("510");
        putField("135", msisdn);
        putField("052", ref);
        putField("061", amount);
        putField("136", phone);
        putField("043", merchant);
        return buildMessage(true);
    }

    public String buildNewCardRequest(String pin, String pinAction, String mappedPan, String customerMsisdn, String currentPin, String token, String merchantId, String date, String action) {
        // "P" selects code "390". Any other value, including lower-case "p", selects "391", and a
        // null pinAction throws NullPointerException here.
        startRequest(pinAction.equals("P") ? "390" : "391");
        putField("199", mappedPan);
        putField("135", customerMsisdn);
        putField("198", currentPin);
        putField("052", token);
        putField("197", merchantId);
        // Trimmed, so surrounding spaces do not count toward the length prefix. A null date throws
        // here rather than in buildMessage.
        putField("196", date.trim());
        putField("195", action);
        return buildMessage(true);
    }

    public String buildAlertViewedRequest(String customerMsisdn, String customSignature) {
        startRequest("921");
        putField("135", customerMsisdn);
        putField("161", customSignature);
        return buildMessage(true);
    }

    /**
     * Reads three public fields of the EnrollmentData. Any of them that is null makes buildMessage
     * throw.
     */
    public String buildCardRequest(EnrollmentData ed) {
        startRequest("429");
        putField("135", ed.msisdn);
        putField("106", ed.activationCode);
        putField("014", ed.expiryDate);
        return buildMessage(true);
    }

    public String buildDefaultCardRequest(String msisdn, String amount, String token) {
        startRequest("331");
        putField("135", msisdn);
        putField("052", token);
        putField("106", amount);
        return buildMessage(true);
    }

    public String buildEnrollmentOtpRequest(EnrollmentData ed) {
        // Same code as buildOtpCheckRequest, but the msisdn goes under "135" while the otp
        // reference goes under "009".
        startRequest("454");
        putField("135", ed.msisdn);
        putField("055", ed.otpCode);
        putField("009", ed.otpReference);
        return buildMessage(true);
    }

    public String buildBillPaymentRequest(String msisdn, String dstMsisdn, String notificationSetting, String phone, String pin, String amount, String secure, String beneficiaryId, String comment, String amountSource, String expiration, String messageId, String cashInAmount) {
        // amountSource "O" picks code "144" with "109", "110" and "187"; anything else picks "143"
        // with "109" and "112". So amount is sent only on the second path, and expiration and
        // notificationSetting only on the first. startRequest sits inside each branch because the
        // code differs; the shared fields after the if come later, so its clear cannot remove
        // them.
        if (amountSource.equals("O")) {
            startRequest("144");
            putField("109", pin);
            putField("110", expiration);
            putField("187", notificationSetting);
        } else {
            startRequest("143");
            putField("109", pin);
            putField("112", amount);
        }

        putField("135", msisdn);
        putField("052", secure);
        putField("004", dstMsisdn);
        putField("061", phone);
        putField("008", beneficiaryId);
        putField("113", comment);
        putField("078", messageId);
        putField("197", cashInAmount);
        return buildMessage(true);
    }

    public String buildForgotPasswordRequest(String msisdn, String secure, String amount, String cost, String limit, String custom, String customerId) {
        // Shares code "451" with buildForgotPasswordWithoutPinRequest. That builder sends "041"
        // where this one sends "052", "042", "014" and "106".
        startRequest("451");
        putField("135", msisdn);
        putField("052", cost);
        putField("123", secure);
        putField("124", amount);
        putField("042", limit);
        putField("014", customerId);
        putField("106", custom);
        return buildMessage(true);
    }

    public String buildBlockCardRequest(String msisdn, String amount, String token) {
        startRequest("351");
        putField("135", msisdn);
        putField("052", token);
        putField("106", amount);
        return buildMessage(true);
    }

    public String buildAccountProgramsRequest(String msisdn, String pin) {
        startRequest("370");
        putField("162", msisdn);
        putField("135", pin);
        return buildMessage(true);
    }

    /**
     * Serialises the current fieldMap after "MSG" and the transaction code. encrypt false returns
     * the plain text, though every builder here passes true.
     */
    public String buildMessage(boolean encrypt) {
        String result = "MSG" + transactionCode;
        for (Map.Entry<String, String> field : fieldMap.entrySet()) {
            String tag = field.getKey().toString();
            // toString throws NullPointerException if any field was put with null, so one null
            // argument fails the whole build.
            String value = field.getValue().toString();
            // Tag "135" with "abc" becomes "135003abc"; tag "700" with a 1200-character value gets
            // "01200". %03d and %05d only pad, so values under 3-digit tags must stay below 1000
            // characters, and under 5-digit tags below 100000. length() counts UTF-16 chars, not
            // bytes.
            String length = longLengthCodes.contains(tag) ?
                    String.format(Locale.US, "%05d", value.length())
                    : String.format(Locale.US, "%03d", value.length());
            result = result + tag + length + value;
            Log.d("result", tag);
        }
        // The whole string, "MSG" prefix and transaction code included, goes through encryption.
        if (encrypt)
            result = new Encryption().encrypt(result);
        return result;
    }

    public String buildCardProductsRequest(String msisdn, String secure, String transactionId) {
        // msisdn goes under "162" and secure under "135", the reverse of most builders.
        startRequest("360");
        putField("162", msisdn);
        putField("135", secure);
        putField("200", transactionId);
        return buildMessage(true);
    }

    public String buildCashRequest(String msisdn, String code, String secure, String phone, String ref, String ref2) {
        // Code "120" sends the secure argument under "143" and ref under "052".
        startRequest("120");
        putField("135", msisdn);
        putField("052", ref);
        putField("004", code);
        putField("061", phone);
        putField("159", ref2);
        putField("143", secure);
        return buildMessage(true);
    }

    public String buildCurrenciesRequest(String msisdn) {
        startRequest("380");
        putField("135", msisdn);
        return buildMessage(true);
    }

    public String buildPinChangeRequest(String login, String password, String customSignature) {
        // Three argument fields under code "711".
        startRequest("711");
        putField("135", login);
        putField("053", password);
        putField("052", customSignature);
        return buildMessage(true);
    }

    public String buildQuestionsRequest(String msisdn) {
        // Shares "470" with buildCustomerQuestionsRequest, which adds an iccId under "135".
        startRequest("470");
        putField("162", msisdn);
        return buildMessage(true);
    }

    public String buildEcommerceCardRequest(String login, String password, String merchantId, String merchantName, String amount, String startDate, String endDate, String session, String singature, String supervisorId, String supervisorStatus, String customSignature) {
        // Twelve argument fields. The password is sent under "135" and the login under "061".
        startRequest("492");
        putField("135", password);
        putField("015", session);
        putField("061", login);
        putField("052", amount);
        putField("488", merchantName);
        putField("489", startDate);
        putField("490", endDate);
        putField("197", customSignature);
        putField("481", supervisorStatus);
        putField("483", merchantId);
        putField("486", supervisorId);
        putField("487", singature);
        return buildMessage(true);
    }

    public String buildCustomerQuestionsRequest(String msisdn, String iccId) {
        startRequest("470");
        putField("135", iccId);
        putField("162", msisdn);
        return buildMessage(true);
    }

    public String buildAuthorizationRequest(String deviceId, String msisdn, String auth) {
        // Unlike most builders, it sends no "135" field; the msisdn goes under "042".
        startRequest("400");
        putField("041", deviceId);
        putField("042", msisdn);
        putField("108", auth);
        return buildMessage(true);
    }

    public String buildLoginVerificationRequest(String deviceId, String fingerId, String msisdn, String iccId, String limit) {
        // Five argument fields under code "431". The iccId takes tag "135".
        startRequest("431");
        putField("041", deviceId);
        putField("042", fingerId);
        putField("052", msisdn);
        putField("055", limit);
        putField("135", iccId);
        return buildMessage(true);
    }

    public String buildFieldValuesRequest(String invoiceId, String transactionId, String corridor) {
        // Same arguments as buildBillerFieldsRequest, but the corridor goes under "527" instead of
        // "514".
        startRequest("765");
        putField("135", invoiceId);
        putField("507", transactionId);
        putField("527", corridor);
        putField("162", AppConstants.language);
        return buildMessage(true);
    }

    public String buildConversionRequest(String msisdn, String ref, String code, String merchantId) {
        // Four argument fields under code "610".
        startRequest("610");
        putField("135", msisdn);
        putField("049", ref);
        putField("050", code);
        putField("004", merchantId);
        return buildMessage(true);

    }

    public String buildCategoryBillersRequest(String msisdn, String customInstruction) {
        // The customInstruction argument goes under "516", the tag buildCategoriesRequest and
        // buildServiceTypesRequest use for their voucher argument.
        startRequest("762");
        putField("135", msisdn);
        putField("516", customInstruction);
        putField("162", AppConstants.language);
        return buildMessage(true);
    }

    public String buildDamagedCardRequest(String msisdn, String amount, String token) {
        startRequest("333");
        putField("135", msisdn);
        putField("052", token);
        putField("106", amount);

        return buildMessage(true);
    }

    public String buildServiceTypesRequest(String invoiceId, String transactionId, String voucher) {
        // Catalogue request keyed by invoiceId and transactionId, with the voucher argument under
        // "516".
        startRequest("763");
        putField("135", invoiceId);
        putField("507", transactionId);
        putField("516", voucher);
        putField("162", AppConstants.language);
        return buildMessage(true);
    }

    public String buildDeleteBeneficiaryRequest(String msisdn, String ref, String comment) {
        // The comment argument goes under "052" and the ref argument under "061".
        startRequest("520");
        putField("135", msisdn);
        putField("052", comment);
        putField("061", ref);
        return buildMessage(true);
    }

    public String buildBillingRequest(String invoiceId, Map<String, String> billingFields) {
        // The nested group from buildBillingDetails is built while the field is put, after
        // startRequest. It goes under "700", a 5-digit-length tag in longLengthCodes.
        startRequest("770");
        putField("135", invoiceId);
        putField("700", buildBillingDetails(billingFields));
        putField("162", AppConstants.language);
        return buildMessage(true);
    }

    public String buildDeleteJoinTransactionRequest(String msisdn, String amount, String token, String section) {
        // Shares the "036" tag with buildJoinValidationRequest, here carrying the amount argument.
        startRequest("161");
        putField("135", msisdn);
        putField("036", amount);
        putField("052", token);
        putField("061", section);
        return buildMessage(true);
    }

    public String buildCategoriesRequest(String invoiceId, String voucher) {
        // Catalogue request under "761", the first code that adds the language field.
        startRequest("761");
        putField("135", invoiceId);
        putField("516", voucher);
        putField("162", AppConstants.language);
        return buildMessage(true);
    }

    public String buildProfileEditRequest(String login, String password, String sign, String phone, String location, String expiry, String introDate, String cardId, String cardSign, String customerStatus, String bankId) {
        // Eleven argument fields. The introDate argument goes under "135".
        startRequest("460");
        putField("117", login);
        putField("118", password);
        putField("119", sign);
        putField("162", phone);
        putField("125", location);
        putField("052", expiry);
        putField("135", introDate);
        putField("178", cardId);
        putField("182", bankId);
        putField("181", customerStatus);
        putField("179", cardSign);
        return buildMessage(true);
    }

    public String buildDenominationsRequest(String invoiceId, String transactionId, String corridor) {
        // Same fields as buildBillerFieldsRequest under code "766".
        startRequest("766");
        putField("135", invoiceId);
        putField("507", transactionId);
        putField("514", corridor);
        putField("162", AppConstants.language);
        return buildMessage(true);
    }

    public String buildOperatorTopupRequest(String msisdn, String pin, String amount, String phone, String token, String cashOut, String expiration, String secure, String comment, String messageId) {
        // Ten argument fields. The pin argument is sent under "004" and the cashOut argument under
        // "052".
        startRequest("200");
        putField("135", msisdn);
        putField("052", cashOut);
        putField("004", pin);
        putField("061", phone);
        putField("144", token);
        putField("063", amount);
        putField("247", expiration);
        putField("008", secure);
        putField("078", comment);
        putField("197", messageId);
        return buildMessage(true);
    }

    public String buildTopupInquiryRequest(String invoiceId, Map<String, String> billingFields) {
        // buildVoucherTopupDetails runs here, so a billingFields map missing a required key throws
        // before buildMessage is reached.
        startRequest("790");
        putField("135", invoiceId);
        putField("704", buildVoucherTopupDetails(billingFields));
        putField("162", AppConstants.language);
        return buildMessage(true);
    }

    public String buildOperatorVoucherRequest(String msisdn, String pin, String amount, String phone, String code, String token) {
        // The amount argument goes under "143" and the code argument under "144".
        startRequest("210");
        putField("135", msisdn);
        putField("052", token);
        putField("004", pin);
        putField("061", phone);
        putField("144", code);
        putField("143", amount);
        return buildMessage(true);
    }

    /**
     * "061" is the selected card's number and "197" the first three characters of the selected
     * card currency's toString, both from AccountRepository. selectedCard must be set and that
     * text must have at least three characters, or a NullPointerException or
     * StringIndexOutOfBoundsException is thrown. "015" is sent only for a non-empty phone; a null
     * phone throws. "705" gets a 5-digit length.
     */
    public String buildTopupPaymentRequest(String msisdn, String phone, String ref, String bulk) {
        startRequest("791");
        putField("135", msisdn);
        putField("061", AccountRepository.getInstance().selectedCard.card.getNumber());
        if (!phone.equals(""))
            putField("015", phone);
        putField("052", ref);
        putField("197", AccountRepository.getInstance().selectedCard.currency.toString().substring(0, 3));
        putField("705", bulk);
        putField("162", AppConstants.language);
        return buildMessage(true);
    }

    public String buildForgotPasswordWithoutPinRequest(String msisdn, String pin, String amount, String constant) {
        // The constant argument is sent under "041".
        startRequest("451");
        putField("135", msisdn);
        putField("123", pin);
        putField("124", amount);
        putField("041", constant);
        return buildMessage(true);
    }

    public String buildEvoucherInquiryRequest(String invoiceId, Map<String, String> billingFields) {
        // buildVoucherDetails runs here and requires all five of its keys in billingFields.
        startRequest("780");
        putField("135", invoiceId);
        putField("702", buildVoucherDetails(billingFields));
        putField("162", AppConstants.language);
        return buildMessage(true);
    }

    public String buildForgotPinRequest(String msisdn, String pin, String amount, String ref, String code) {
        // Code "730" puts the pin argument under "123" and the amount argument under "124".
        startRequest("730");
        putField("135", msisdn);
        putField("052", ref);
        putField("042", code);
        putField("123", pin);
        putField("124", amount);
        return buildMessage(true);
    }

    /**
     * Same rules as buildTopupPaymentRequest, with the bulk value under the 5-digit-length tag
     * "703".
     */
    public String buildEvoucherPaymentRequest(String msisdn, String phone, String ref, String bulk) {
        startRequest("781");
        putField("135", msisdn);
        putField("061", AccountRepository.getInstance().selectedCard.card.getNumber());
        if (!phone.equals(""))
            putField("015", phone);
        putField("052", ref);
        putField("197", AccountRepository.getInstance().selectedCard.currency.toString().substring(0, 3));
        putField("703", bulk);
        putField("162", AppConstants.language);
        return buildMessage(true);
    }

    public String buildForgotUsernameRequest(String customerId, String fName, String mName, String lName) {
        // Shares "450" with buildForgotUsernameWithoutPinRequest. The three name parts go under
        // "123", "124" and "052".
        startRequest("450");
        putField("135", customerId);
        putField("052", lName);
        putField("123", fName);
        putField("124", mName);

        return buildMessage(true);
    }

    /**
     * Same rules as buildTopupPaymentRequest, with the bulk value under the 5-digit-length tag
     * "701".
     */
    public String buildBillingPaymentRequest(String msisdn, String phone, String ref, String bulk) {
        startRequest("771");
        putField("135", msisdn);
        putField("061", AccountRepository.getInstance().selectedCard.card.getNumber());
        if (!phone.equals(""))
            putField("015", phone);
        putField("052", ref);
        putField("197", AccountRepository.getInstance().selectedCard.currency.toString().substring(0, 3));
        putField("701", bulk);
        putField("162", AppConstants.language);
        return buildMessage(true);
    }

    public String buildForgotUsernameWithoutPinRequest(String customerId, String introDate, String cardNumber, String activationCode, String expiry) {
        // Same "135", "123" and "124" tags as buildForgotUsernameRequest, plus "106" and "014".
        startRequest("450");
        putField("135", customerId);
        putField("123", introDate);
        putField("124", cardNumber);
        putField("106", activationCode);
        putField("014", expiry);

        return buildMessage(true);
    }

    public String buildAccountRequest(String expiry, String deviceType, String introDate, String fName, String customerId, String local, String remote, String lName, String mName) {
        // Nine argument fields under code "430". The customerId goes under "135", and introDate
        // and lName go under "055" and "009".
        startRequest("430");
        putField("041", expiry);
        putField("042", deviceType);
        putField("162", fName);
        putField("135", customerId);
        putField("123", local);
        putField("124", remote);
        putField("055", introDate);
        putField("052", mName);
        putField("009", lName);
        return buildMessage(true);
    }

}
