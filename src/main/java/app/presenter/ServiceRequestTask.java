/*
 * Builds the request messages for account, card, transfer, bill, top-up, voucher, profile and
 * recovery operations, and decodes the messages that come back. Each request method creates a
 * fresh RequestMessageBuilder in apiService, stores the built body in the inherited requestBody,
 * usually sets the inherited token to the repository's session token, and then calls execute().
 * Each parse method gives a response to a fresh builder, reads one numbered field, and walks it
 * either as tag-length-value elements or as fixed-width records. Many parsers store their results
 * in the AccountRepository singleton, and other code reads them from there; parseJoinTransactions,
 * for example, reads the billerCodes that parseBillerCodes stores.
 */
package app.presenter;

import android.util.Log;

import app.model.AccountItem;
import app.model.AccountRecord;
import app.model.AccountRepository;
import app.model.Beneficiary;
import app.model.BeneficiaryItem;
import app.model.BillItem;
import app.model.BillerCode;
import app.model.BillerInfo;
import app.model.BillerItem;
import app.model.CardAccount;
import app.model.CardInfo;
import app.model.FeeQuote;
import app.model.CardItem;
import app.model.CashRequest;
import app.model.CheckData;
import app.model.DenominationItem;
import app.model.EnrollmentData;
import app.model.ExtraInfo;
import app.model.FieldItem;
import app.model.ForgotData;
import app.model.PasswordData;
import app.model.PaymentRequest;
import app.model.ProductItem;
import app.model.ProfileData;
import app.model.SendMoneyRequest;
import app.model.StatementResult;
import app.model.TransactionItem;
import app.model.TransferRequest;
import app.model.VoucherResult;
import app.service.request.base.SoapRequestTask;
import ma.s2m.samapay.customer.activities.base.BaseActivity;
import ma.s2m.samapay.customer.config.AppConstants;
import ma.s2m.samapay.customer.service.lib.RequestMessageBuilder;

import org.joda.money.Money;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the service requests and parses the service responses.
 * Most response fields are encoded as tag (3 chars) + length (3 chars) + value.
 */
public class ServiceRequestTask extends SoapRequestTask {

    /**
     * Every request and parse method replaces this with a new builder first, so fields from an
     * earlier message are not carried into the next one. transferCardToCard depends on the builder
     * still holding the transfer's fields when it adds field 089 and rebuilds the body.
     */
    private RequestMessageBuilder apiService;

    /**
     * Only passes the activity to the base task. No body is built and nothing runs until one of
     * the request methods below is called.
     */
    public ServiceRequestTask(BaseActivity activity) {
        super(activity);
    }

    /**
     * Sends the customer id, the amount, the memo, the source card number, the operator code and
     * the caller's token in the body. The header token is the repository's session token, not the
     * token argument. A null amount or source card throws NullPointerException here, before
     * execute() is reached.
     */
    public void evoucher(PaymentRequest request, String token) {
        Log.v(AppConstants.TAG, "************** EVOUCHER *************** ");
        apiService = new RequestMessageBuilder();
        // The amount goes as getAmount(), e.g. "25.95", as payBill and etopup send it.
        requestBody = apiService.buildOperatorVoucherRequest(
                AccountRepository.getInstance().customerId,
                request.amount.getAmount().toString(),
                request.memo,
                request.sourceCard.card.getNumber(),
                request.operatorCode,
                token);
        // This is assigned after the body is built and before execute(), as in most request
        // methods here, so the header value set here goes with this call's body.
        this.token = AccountRepository.getInstance().sessionToken;
        execute();
    }

    /**
     * Passes the request's QR fields through unchanged, with the terminal and customer ids taken
     * from the repository. The currency is the source card balance's ISO code from
     * getCurrencyCode(). The destination is sent as the destination card's account number value,
     * not its card number.
     */
    public void qrPayment(TransferRequest request, String token) {
        Log.v(AppConstants.TAG, "************** Qr Payment *************** ");
        apiService = new RequestMessageBuilder();
        requestBody = apiService.buildQrPaymentRequest(
                AccountRepository.getInstance().terminalId,
                AccountRepository.getInstance().customerId,
                request.sourceCard.card.getNumber(),
                token,
                request.sourceCard.balance.getCurrencyUnit().getCurrencyCode(),
                request.qrAmount,
                request.publisherCode,
                request.status,
                request.privatePublisher,
                request.dynamicUrl,
                request.destinationCard.accountNumber.getValue(),
                request.idPay,
                request.formFactor,
                request.dynamicSymbol,
                request.qrSerial,
                request.merchantName);
        this.token = AccountRepository.getInstance().sessionToken;
        execute();
    }

    /**
     * Registers a beneficiary under the current customer by its number, name and type, with the
     * caller's token in the body.
     */
    public void addBeneficiary(Beneficiary beneficiary, String token) {
        Log.v(AppConstants.TAG, "************** Add beneficiary *************** ");
        apiService = new RequestMessageBuilder();
        requestBody = apiService.buildAddBeneficiaryRequest(
                AccountRepository.getInstance().customerId,
                beneficiary.number,
                beneficiary.name,
                beneficiary.type,
                token);
        this.token = AccountRepository.getInstance().sessionToken;
        execute();
    }

    /**
     * Sends only the beneficiary's name to identify the entry to remove; the beneficiary's number
     * and type are not sent.
     */
    public void deleteBeneficiary(Beneficiary beneficiary, String token) {
        Log.v(AppConstants.TAG, "************** Delete beneficiary *************** ");
        apiService = new RequestMessageBuilder();
        requestBody = apiService.buildDeleteBeneficiaryRequest(
                AccountRepository.getInstance().customerId,
                beneficiary.name,
                token);
        this.token = AccountRepository.getInstance().sessionToken;
        execute();
    }

    /**
     * Sends the record's account number, type and reference. Records built by
     * parseJoinTransactionsPage have every whitespace character removed from the reference and
     * trailing spaces removed from the account number, and those cleaned values are what reach the
     * builder here.
     */
    public void activeJoinTransaction(AccountRecord record, String token) {
        Log.v(AppConstants.TAG, "************** Active Join Transaction *************** ");
        apiService = new RequestMessageBuilder();
        requestBody = apiService.buildJoinValidationRequest(
                AccountRepository.getInstance().customerId,
                record.accountNumber,
                token,
                record.type,
                record.reference);
        this.token = AccountRepository.getInstance().sessionToken;
        execute();
    }

    /**
     * Builds the same kind of message as activeJoinTransaction, with the same account number,
     * token and reference, but without the record's type.
     */
    public void deleteJoinTransaction(AccountRecord record, String token) {
        Log.v(AppConstants.TAG, "************** Delete Join Transaction *************** ");
        apiService = new RequestMessageBuilder();
        requestBody = apiService.buildDeleteJoinTransactionRequest(
                AccountRepository.getInstance().customerId,
                record.accountNumber,
                token,
                record.reference);
        this.token = AccountRepository.getInstance().sessionToken;
        execute();
    }

    /**
     * Hands the caller's map of inquiry fields to the top-up inquiry builder unchanged, so the
     * keys and values must already be in the form that builder expects. Nothing here checks them.
     */
    public void etopupInquiry(Map<String, String> itemsMap) {
        Log.v(AppConstants.TAG, "************** Billers list *************** ");
        apiService = new RequestMessageBuilder();
        requestBody = apiService.buildTopupInquiryRequest(
                AccountRepository.getInstance().customerId,
                itemsMap);
        this.token = AccountRepository.getInstance().sessionToken;
        execute();
    }

    /**
     * Sends the caller's map unchanged to the billing builder, with the customer id from the
     * repository.
     */
    public void billInquiry(Map<String, String> itemsMap) {
        Log.v(AppConstants.TAG, "************** Billers list *************** ");
        apiService = new RequestMessageBuilder();
        requestBody = apiService.buildBillingRequest(
                AccountRepository.getInstance().customerId,
                itemsMap);
        this.token = AccountRepository.getInstance().sessionToken;
        execute();
    }

    /**
     * Sends the caller's map unchanged to the e-voucher inquiry builder, with the customer id from
     * the repository.
     */
    public void evoucherInquiry(Map<String, String> itemsMap) {
        Log.v(AppConstants.TAG, "************** Billers list *************** ");
        apiService = new RequestMessageBuilder();
        requestBody = apiService.buildEvoucherInquiryRequest(
                AccountRepository.getInstance().customerId,
                itemsMap);
        this.token = AccountRepository.getInstance().sessionToken;
        execute();
    }

    /**
     * Unlike etopup, takes the phone, PIN and payment as plain strings and puts no token argument
     * in the body. Only the header carries the session token.
     */
    public void payEtopup(String phone, String pin, String payment) {
        Log.v(AppConstants.TAG, "************** Billers list *************** ");
        apiService = new RequestMessageBuilder();
        requestBody = apiService.buildTopupPaymentRequest(
                AccountRepository.getInstance().customerId,
                phone,
                pin,
                payment);
        this.token = AccountRepository.getInstance().sessionToken;
        execute();
    }

    /**
     * Amount and commission are sent as BigDecimal text from getAmount(). The total is built by
     * string concatenation, so a total of 100.00 becomes "100.00". The bill number fills two
     * argument positions. The last argument is the source card's currency code, produced by
     * java.util.Currency.toString().
     */
    public void payBill(PaymentRequest request, String token) {
        Log.v(AppConstants.TAG, "************** BILL Payment *************** ");
        apiService = new RequestMessageBuilder();
        requestBody = apiService.buildBillPaymentRequest(
                AccountRepository.getInstance().customerId,
                request.amount.getAmount().toString(),
                request.bill.commission.getAmount().toString(),
                request.sourceCard.card.getNumber(),
                request.biller.billerId,
                request.bill.billNumber,
                token,
                "" + request.bill.totalAmount.getAmount(),
                request.bill.dueDate,
                request.bill.billType,
                request.bill.billNumber,
                request.biller.currency,
                request.sourceCard.balance.getCurrencyUnit().toCurrency().toString());
        this.token = AccountRepository.getInstance().sessionToken;
        execute();
    }

    /**
     * Takes the paying card from the repository's selected card, not from the request. Every other
     * value comes from request.cardDetails unchanged, so cardDetails must be set or this call
     * throws NullPointerException.
     */
    public void payEcommerceCard(PaymentRequest request, String token) {
        Log.v(AppConstants.TAG, "************** cash out Payment *************** ");
        apiService = new RequestMessageBuilder();
        requestBody = apiService.buildEcommerceCardRequest(
                AccountRepository.getInstance().selectedCard.card.getNumber(),
                AccountRepository.getInstance().customerId,
                request.cardDetails.id,
                request.cardDetails.type,
                token,
                request.cardDetails.fee,
                request.cardDetails.rate,
                request.cardDetails.level,
                request.cardDetails.amount,
                request.cardDetails.description,
                request.cardDetails.currency,
                request.cardDetails.value);
        this.token = AccountRepository.getInstance().sessionToken;
        execute();
    }

    /**
     * The second total sent is the amount plus the bill commission, computed with Money.plus, so
     * both must be in the same currency. For example, 10.00 plus 0.50 gives "10.50". request.bill
     * must therefore be set even for a top-up, or this line throws.
     */
    public void etopup(PaymentRequest request, String token) {
        Log.v(AppConstants.TAG, "************** ETOPUP *************** ");
        apiService = new RequestMessageBuilder();
        requestBody = apiService.buildOperatorTopupRequest(
                AccountRepository.getInstance().customerId,
                request.amount.getAmount().toString(),
                request.item.id,
                request.sourceCard.card.getNumber(),
                request.operatorId,
                token,
                request.phone,
                "" + request.amount.plus(request.bill.commission).getAmount(),
                request.operatorCode,
                request.sourceCard.balance.getCurrencyUnit().toCurrency().toString());
        this.token = AccountRepository.getInstance().sessionToken;
        execute();
    }

    /**
     * Sends the account number from the check data together with the check number and reason.
     */
    public void stopCheck(CheckData checkData, String token) {
        Log.v(AppConstants.TAG, "************** Stop Check *************** ");
        apiService = new RequestMessageBuilder();
        requestBody = apiService.buildStopCheckRequest(
                AccountRepository.getInstance().customerId,
                checkData.account.number,
                token,
                checkData.checkNumber,
                checkData.reason);
        this.token = AccountRepository.getInstance().sessionToken;
        execute();
    }

    /**
     * Sends the account number from the check data together with the check number and the check
     * count.
     */
    public void newCheck(CheckData checkData, String token) {
        Log.v(AppConstants.TAG, "************** New Check *************** ");
        apiService = new RequestMessageBuilder();
        requestBody = apiService.buildNewCheckRequest(
                AccountRepository.getInstance().customerId,
                checkData.account.number,
                token,
                checkData.checkNumber,
                checkData.checkCount);
        this.token = AccountRepository.getInstance().sessionToken;
        execute();
    }

    /**
     * The amount goes through toPercent before it is sent. The Money-based requests above send
     * getAmount() text instead. The account number comes from request.account.
     */
    public void cashRequest(CashRequest request, String token) {
        Log.v(AppConstants.TAG, "************** Cash Request *************** ");
        apiService = new RequestMessageBuilder();
        requestBody = apiService.buildCashRequest(
                AccountRepository.getInstance().customerId,
                toPercent(request.amount),
                request.currency,
                request.account.number,
                token,
                request.description);
        this.token = AccountRepository.getInstance().sessionToken;
        execute();
    }

    /**
     * The card requests that follow differ only in which builder method they call. Each sends the
     * customer id, the card's number and the caller's token, and puts the session token in the
     * header.
     */
    public void stolenCard(CardAccount cardAccount, String token) {
        Log.v(AppConstants.TAG, "************** stolen Card samapayCard *************** ");
        apiService = new RequestMessageBuilder();
        requestBody = apiService.buildStolenCardRequest(
                AccountRepository.getInstance().customerId,
                cardAccount.card.getNumber(),
                token);
        this.token = AccountRepository.getInstance().sessionToken;
        execute();
    }

    /**
     * Sends the customer id, card number and token to the card PIN builder.
     */
    public void getPinCard(CardAccount cardAccount, String token) {
        Log.v(AppConstants.TAG, "************** getPin samapayCard *************** ");
        apiService = new RequestMessageBuilder();
        requestBody = apiService.buildCardPinRequest(
                AccountRepository.getInstance().customerId,
                cardAccount.card.getNumber(),
                token);
        this.token = AccountRepository.getInstance().sessionToken;
        execute();
    }

    /**
     * Sends the customer id, card number and token to the withdraw-card builder.
     */
    public void withdrawalCard(CardAccount cardAccount, String token) {
        Log.v(AppConstants.TAG, "************** Withdrawal samapayCard *************** ");
        apiService = new RequestMessageBuilder();
        requestBody = apiService.buildWithdrawCardRequest(
                AccountRepository.getInstance().customerId,
                cardAccount.card.getNumber(),
                token);
        this.token = AccountRepository.getInstance().sessionToken;
        execute();
    }

    /**
     * Sends the customer id, card number and token to the activate-card builder.
     */
    public void activateCard(CardAccount cardAccount, String token) {
        Log.v(AppConstants.TAG, "************** Active samapayCard *************** ");
        apiService = new RequestMessageBuilder();
        requestBody = apiService.buildActivateCardRequest(
                AccountRepository.getInstance().customerId,
                cardAccount.card.getNumber(),
                token);
        this.token = AccountRepository.getInstance().sessionToken;
        execute();
    }

    /**
     * Sends the customer id, card number and token to the damaged-card builder.
     */
    public void damageCard(CardAccount cardAccount, String token) {
        Log.v(AppConstants.TAG, "************** Damage samapayCard *************** ");
        apiService = new RequestMessageBuilder();
        requestBody = apiService.buildDamagedCardRequest(
                AccountRepository.getInstance().customerId,
                cardAccount.card.getNumber(),
                token);
        this.token = AccountRepository.getInstance().sessionToken;
        execute();
    }

    /**
     * Sends the customer id, card number and token to the block-card builder.
     */
    public void blockCard(CardAccount cardAccount, String token) {
        Log.v(AppConstants.TAG, "************** Block samapayCard *************** ");
        apiService = new RequestMessageBuilder();
        requestBody = apiService.buildBlockCardRequest(
                AccountRepository.getInstance().customerId,
                cardAccount.card.getNumber(),
                token);
        this.token = AccountRepository.getInstance().sessionToken;
        execute();
    }

    /**
     * Sends the customer id, card number and token to the default-card builder.
     */
    public void setDefaultCard(CardAccount cardAccount, String token) {
        Log.v(AppConstants.TAG, "************** As default samapayCard *************** ");
        apiService = new RequestMessageBuilder();
        requestBody = apiService.buildDefaultCardRequest(
                AccountRepository.getInstance().customerId,
                cardAccount.card.getNumber(),
                token);
        this.token = AccountRepository.getInstance().sessionToken;
        execute();
    }

    /**
     * The first currency argument is always the source card's. The second one, chosen just below,
     * is the source card's by default and the destination card's when the transfer type is "100".
     * Both are currency codes from java.util.Currency.toString().
     */
    public void transferCardToCard(TransferRequest transferRequest, String token) {
        Log.v(AppConstants.TAG, "************** Transfer samapayCard 2 samapayCard*************** ");
        apiService = new RequestMessageBuilder();
        String transferType = transferRequest.transferType;
        String transferCurrency = transferRequest.sourceCard.balance.getCurrencyUnit().toCurrency().toString();
        // Calling equals on transferType throws NullPointerException if the type is null, so
        // callers must set it before calling this method.
        if (transferType.equals("100")) {
            transferCurrency = transferRequest.destinationCard.balance.getCurrencyUnit().toCurrency().toString();
        }
        requestBody = apiService.buildTransferWithMessage(
                AccountRepository.getInstance().customerId,
                transferRequest.amount.getAmount().toString(),
                transferRequest.sourceCard.card.getNumber(),
                transferRequest.destinationCard.card.getNumber(),
                token,
                transferRequest.transferType,
                transferRequest.sourceCard.balance.getCurrencyUnit().toCurrency().toString(),
                transferCurrency);
        // Who pays the fee (Careem top-up: "S" source, "D" destination), added to the fields just built.
        if (transferRequest.feeCode != null) {
            // putField adds field 089 to the builder, which still holds the transfer message, and
            // buildMessage(true) rebuilds the whole body, replacing the one from
            // buildTransferWithMessage. When feeCode is null, the first body is kept unchanged.
            apiService.putField("089", transferRequest.feeCode);
            requestBody = apiService.buildMessage(true);
        }
        this.token = AccountRepository.getInstance().sessionToken;
        execute();
    }

    /**
     * Sends an empty string as the first builder argument, the card limit as BigDecimal text, the
     * customer id, the card name and currency code, and the codes of the chosen product and
     * account program.
     */
    public void requestNewCard(CardInfo cardInfo, String token) {
        Log.v(AppConstants.TAG, "************** Request create New Card *************** ");
        apiService = new RequestMessageBuilder();
        requestBody = apiService.buildNewCardRequest(
                "",
                cardInfo.cardType,
                cardInfo.limit.getAmount().toString(),
                AccountRepository.getInstance().customerId,
                cardInfo.cardName,
                token,
                cardInfo.currencyCode,
                cardInfo.product.code,
                cardInfo.accountProgram.code);
        this.token = AccountRepository.getInstance().sessionToken;
        execute();
    }

    /**
     * Sends the profile fields with the city's name rather than the city object, and with the
     * app-wide language taken from AppConstants. A null city throws NullPointerException before
     * any body is built.
     */
    public void editProfile(ProfileData profileData, String token) {
        Log.v(AppConstants.TAG, "************** Edit Profile *************** ");
        apiService = new RequestMessageBuilder();
        requestBody = apiService.buildProfileEditRequest(
                profileData.email,
                profileData.address,
                profileData.city.name,
                AppConstants.language,
                profileData.phone,
                token,
                AccountRepository.getInstance().customerId,
                profileData.firstName,
                profileData.lastName,
                profileData.birthDate,
                profileData.gender);
        this.token = AccountRepository.getInstance().sessionToken;
        execute();
    }

    /**
     * Chooses the second currency inline in the same way as transferCardToCard: the destination
     * card's for type "100", the source card's otherwise. Unlike transferCardToCard, it never adds
     * the fee field.
     */
    public void transfer(TransferRequest transferRequest, String token) {
        Log.v(AppConstants.TAG, "************** Transfer *************** ");
        apiService = new RequestMessageBuilder();
        // The same request as transferCardToCard: the transfer code is the transfer type.
        requestBody = apiService.buildTransferWithMessage(
                AccountRepository.getInstance().customerId,
                transferRequest.amount.getAmount().toString(),
                transferRequest.sourceCard.card.getNumber(),
                transferRequest.destinationCard.card.getNumber(),
                token,
                transferRequest.transferType,
                transferRequest.sourceCard.balance.getCurrencyUnit().toCurrency().toString(),
                (transferRequest.transferType.equals("100") ? transferRequest.destinationCard : transferRequest.sourceCard).balance.getCurrencyUnit().toCurrency().toString());
        this.token = AccountRepository.getInstance().sessionToken;
        execute();
    }

    /**
     * Sends the amount through toPercent, the currency, the source account number, the
     * beneficiary's phone and name, the reason, and the identity type and number.
     */
    public void sendMoney(SendMoneyRequest request, String token) {
        Log.v(AppConstants.TAG, "************** Send Money *************** ");
        apiService = new RequestMessageBuilder();
        requestBody = apiService.buildSendMoneyRequest(
                AccountRepository.getInstance().customerId,
                toPercent(request.amount),
                request.currency,
                request.account.number,
                request.beneficiaryPhone,
                request.beneficiaryName,
                token,
                request.reason,
                request.identityType,
                request.identityNumber);
        this.token = AccountRepository.getInstance().sessionToken;
        execute();
    }

    /**
     * Builds a body from the customer id alone. No token argument goes into the body, only the
     * header.
     */
    public void listEcommerceDenominations() {
        Log.v(AppConstants.TAG, "************** Beneficiaries List *************** ");
        apiService = new RequestMessageBuilder();
        requestBody = apiService.buildEcommerceDenominationsRequest(
                AccountRepository.getInstance().customerId);
        this.token = AccountRepository.getInstance().sessionToken;
        execute();
    }

    /**
     * Sends the customer id and the caller's token to request the join transaction list.
     */
    public void joinTransactionsList(String token) {
        Log.v(AppConstants.TAG, "************** Join Transactions List *************** ");
        apiService = new RequestMessageBuilder();
        requestBody = apiService.buildJoinTransactionsRequest(
                AccountRepository.getInstance().customerId,
                token);
        this.token = AccountRepository.getInstance().sessionToken;
        execute();
    }

    /**
     * Like the other biller requests below, only the body builder and its arguments differ. The
     * header is always the repository token.
     */
    public void listDenominations(String code, String code2) {
        Log.v(AppConstants.TAG, "************** Billers list *************** ");
        apiService = new RequestMessageBuilder();
        // code and code2 follow the customer id in the order given, with no checks.
        requestBody = apiService.buildDenominationsRequest(
                AccountRepository.getInstance().customerId,
                code,
                code2);
        this.token = AccountRepository.getInstance().sessionToken;
        execute();
    }

    /**
     * Takes phone, PIN and payment as plain strings, like payEtopup, and sends them to the
     * e-voucher payment builder with no token argument in the body.
     */
    public void payEvoucher(String phone, String pin, String payment) {
        Log.v(AppConstants.TAG, "************** Billers list *************** ");
        apiService = new RequestMessageBuilder();
        requestBody = apiService.buildEvoucherPaymentRequest(
                AccountRepository.getInstance().customerId,
                phone,
                pin,
                payment);
        this.token = AccountRepository.getInstance().sessionToken;
        execute();
    }

    /**
     * Sends the two codes after the customer id to the biller fields builder.
     */
    public void listBillerFields(String code, String code2) {
        Log.v(AppConstants.TAG, "************** Billers list *************** ");
        apiService = new RequestMessageBuilder();
        requestBody = apiService.buildBillerFieldsRequest(
                AccountRepository.getInstance().customerId,
                code,
                code2);
        this.token = AccountRepository.getInstance().sessionToken;
        execute();
    }

    /**
     * Sends the two codes after the customer id to the field values builder.
     */
    public void listFieldValues(String code, String code2) {
        Log.v(AppConstants.TAG, "************** Billers list *************** ");
        apiService = new RequestMessageBuilder();
        requestBody = apiService.buildFieldValuesRequest(
                AccountRepository.getInstance().customerId,
                code,
                code2);
        this.token = AccountRepository.getInstance().sessionToken;
        execute();
    }

    /**
     * Sends the two codes after the customer id to the service types builder.
     */
    public void listServiceTypes(String code, String code2) {
        Log.v(AppConstants.TAG, "************** Billers list *************** ");
        apiService = new RequestMessageBuilder();
        requestBody = apiService.buildServiceTypesRequest(
                AccountRepository.getInstance().customerId,
                code,
                code2);
        this.token = AccountRepository.getInstance().sessionToken;
        execute();
    }

    /**
     * Sends phone, PIN and payment text to the billing payment builder, with no token argument in
     * the body.
     */
    public void payBills(String phone, String pin, String payment) {
        Log.v(AppConstants.TAG, "************** Billers list *************** ");
        apiService = new RequestMessageBuilder();
        requestBody = apiService.buildBillingPaymentRequest(
                AccountRepository.getInstance().customerId,
                phone,
                pin,
                payment);
        this.token = AccountRepository.getInstance().sessionToken;
        execute();
    }

    /**
     * Puts the caller's token in the body after the customer id; the header still uses the session
     * token.
     */
    public void listBillersByType(String token) {
        Log.v(AppConstants.TAG, "************** Billers list *************** ");
        apiService = new RequestMessageBuilder();
        requestBody = apiService.buildBillersRequest(
                AccountRepository.getInstance().customerId,
                token);
        this.token = AccountRepository.getInstance().sessionToken;
        execute();
    }

    /**
     * Builds the categories request from the customer id and the caller's token.
     */
    public void listBillerCategories(String token) {
        Log.v(AppConstants.TAG, "************** Billers list *************** ");
        apiService = new RequestMessageBuilder();
        requestBody = apiService.buildCategoriesRequest(
                AccountRepository.getInstance().customerId,
                token);
        this.token = AccountRepository.getInstance().sessionToken;
        execute();
    }

    /**
     * Builds the category billers request from the customer id and the caller's token.
     */
    public void listBillersByCategory(String token) {
        Log.v(AppConstants.TAG, "************** Billers list *************** ");
        apiService = new RequestMessageBuilder();
        requestBody = apiService.buildCategoryBillersRequest(
                AccountRepository.getInstance().customerId,
                token);
        this.token = AccountRepository.getInstance().sessionToken;
        execute();
    }

    /**
     * Builds the operators request from the customer id alone.
     */
    public void operatorsList() {
        Log.v(AppConstants.TAG, "************** Operators list *************** ");
        apiService = new RequestMessageBuilder();
        requestBody = apiService.buildOperatorsRequest(
                AccountRepository.getInstance().customerId);
        this.token = AccountRepository.getInstance().sessionToken;
        execute();
    }

    /**
     * Builds the alerts request from the customer id and the caller's token.
     */
    public void alertsList(String token) {
        Log.v(AppConstants.TAG, "************** Alerts List *************** ");
        apiService = new RequestMessageBuilder();
        requestBody = apiService.buildAlertsRequest(
                AccountRepository.getInstance().customerId,
                token);
        this.token = AccountRepository.getInstance().sessionToken;
        execute();
    }

    /**
     * Builds the alert-viewed request from the customer id and the caller's token.
     */
    public void viewAlert(String token) {
        Log.v(AppConstants.TAG, "************** Alert Viewed *************** ");
        apiService = new RequestMessageBuilder();
        requestBody = apiService.buildAlertViewedRequest(
                AccountRepository.getInstance().customerId,
                token);
        this.token = AccountRepository.getInstance().sessionToken;
        execute();
    }

    /**
     * Builds the body from the whole enrollment data object and never assigns this.token, so the
     * header keeps whatever value the inherited field already holds. The forgotPassword,
     * forgotPasswordWithoutPin, forgotUsername and forgotUsernameWithoutPin requests below do the
     * same.
     */
    public void checkEnrollmentData(EnrollmentData enrollmentData) {
        Log.v(AppConstants.TAG, "************** Enrollment  Check Data*************** ");
        apiService = new RequestMessageBuilder();
        requestBody = apiService.buildCardRequest(enrollmentData);
        execute();
    }

    public void checkOtpForgotUsername(ForgotData forgotData, String token) {
        Log.v(AppConstants.TAG, "**************Check OTP verification Forgot Username *************** ");
        apiService = new RequestMessageBuilder();
        requestBody = apiService.buildOtpCheckRequest(
                forgotData.otpCode,
                token,
                forgotData.password);
        // The header token is the fixed text "0" instead of the session token, while the caller's
        // token goes into the body along with the OTP code and password.
        this.token = "0";
        execute();
    }

    /**
     * Sends the caller's token and the phone number in the body, and puts the session token in the
     * header.
     */
    public void checkOtpTelecom(String token, String number) {
        Log.v(AppConstants.TAG, "**************Check OTP verification phone Telecom *************** ");
        apiService = new RequestMessageBuilder();
        requestBody = apiService.buildTelecomOtpCheckRequest(
                token,
                number);
        this.token = AccountRepository.getInstance().sessionToken;
        execute();
    }

    /**
     * Sends the current secret and the new password with no token argument in the body.
     */
    public void changePassword(PasswordData passwordData) {
        Log.v(AppConstants.TAG, "************** Change Password *************** ");
        apiService = new RequestMessageBuilder();
        requestBody = apiService.buildPasswordChangeRequest(
                AccountRepository.getInstance().customerId,
                passwordData.secret,
                passwordData.newPassword);
        this.token = AccountRepository.getInstance().sessionToken;
        execute();
    }

    /**
     * Sends the old and new PIN with no token argument in the body.
     */
    public void changePin(PasswordData passwordData) {
        Log.v(AppConstants.TAG, "************** Change Pin *************** ");
        apiService = new RequestMessageBuilder();
        requestBody = apiService.buildPinChangeRequest(
                AccountRepository.getInstance().customerId,
                passwordData.oldPin,
                passwordData.newPin);
        this.token = AccountRepository.getInstance().sessionToken;
        execute();
    }

    /**
     * Sends the question prefix and current answer, together with the new question and new answer,
     * plus the caller's token.
     */
    public void requestChangeSecretQuestion(PasswordData passwordData, String token) {
        Log.v(AppConstants.TAG, "**************  Request Change Secret Question *************** ");
        apiService = new RequestMessageBuilder();
        requestBody = apiService.buildSecretQuestionChangeRequest(
                AccountRepository.getInstance().customerId,
                passwordData.questionPrefix,
                passwordData.answer,
                passwordData.question,
                passwordData.newAnswer,
                token);
        this.token = AccountRepository.getInstance().sessionToken;
        execute();
    }

    /**
     * Sends the identifier, birth date, mobile, OTP, new password, and a question and answer. It
     * sends no customer id and leaves the header token unchanged.
     */
    public void forgotPassword(ForgotData forgotData, String otp) {
        Log.v(AppConstants.TAG, "************** Forgot Password *************** ");
        apiService = new RequestMessageBuilder();
        requestBody = apiService.buildForgotPasswordRequest(
                forgotData.identifier,
                forgotData.birthDate,
                forgotData.mobile,
                otp,
                forgotData.password,
                forgotData.question,
                forgotData.answer);
        execute();
    }

    /**
     * Sends the identifier, question, mobile and answer, with no OTP and no customer id.
     */
    public void forgotPasswordWithoutPin(ForgotData forgotData) {
        Log.v(AppConstants.TAG, "************** Forgot Password without PIN*************** ");
        apiService = new RequestMessageBuilder();
        requestBody = apiService.buildForgotPasswordWithoutPinRequest(
                forgotData.identifier,
                forgotData.question,
                forgotData.mobile,
                forgotData.answer);
        execute();
    }

    /**
     * Unlike the other recovery requests, this one uses the repository's customer id and session
     * token. It sends the prefix, the answer, the new PIN and the secret.
     */
    public void forgotPin(PasswordData passwordData) {
        Log.v(AppConstants.TAG, "************** Forgot Pin *************** ");
        apiService = new RequestMessageBuilder();
        requestBody = apiService.buildForgotPinRequest(
                AccountRepository.getInstance().customerId,
                passwordData.questionPrefix,
                passwordData.answer,
                passwordData.newPin,
                passwordData.secret);
        this.token = AccountRepository.getInstance().sessionToken;
        execute();
    }

    /**
     * Sends the identifier, birth date, mobile and OTP, without setting the header token.
     */
    public void forgotUsername(ForgotData forgotData, String otp) {
        Log.v(AppConstants.TAG, "************** Forgot Username *************** ");
        apiService = new RequestMessageBuilder();
        requestBody = apiService.buildForgotUsernameRequest(
                forgotData.identifier,
                forgotData.birthDate,
                forgotData.mobile,
                otp);
        execute();
    }

    /**
     * Identifies the customer by card number and expiry date, plus mobile, question and answer,
     * instead of by identifier.
     */
    public void forgotUsernameWithoutPin(ForgotData forgotData) {
        Log.v(AppConstants.TAG, "************** Forgot Username without PIN*************** ");
        apiService = new RequestMessageBuilder();
        requestBody = apiService.buildForgotUsernameWithoutPinRequest(
                forgotData.cardNumber,
                forgotData.expiryDate,
                forgotData.mobile,
                forgotData.question,
                forgotData.answer);
        execute();
    }

    /**
     * Builds the help request from the customer id alone.
     */
    public void showHelp() {
        Log.v(AppConstants.TAG, "************** Help *************** ");
        apiService = new RequestMessageBuilder();
        requestBody = apiService.buildHelpRequest(
                AccountRepository.getInstance().customerId);
        this.token = AccountRepository.getInstance().sessionToken;
        execute();
    }

    /**
     * Reads field 721 as six consecutive elements, each a tag (3 chars), a length (3 chars) and a
     * value. Each tag is skipped without being checked. The values are mapped in order under
     * BillerID, Count_bills, Total_paid, Processing_date, Settlement_date and Transaction_Ref. A
     * value shorter than its lengths claim throws StringIndexOutOfBoundsException.
     */
    public Map<String, String> parseBillerDetails(String response) {
        apiService = new RequestMessageBuilder();
        apiService.parseFields(response, false);
        Map<String, String> details = new HashMap<>();
        String value = apiService.getField("721");
        int i = 0;
        i = i + 3;
        // For an element with length text "005" and value "ABCDE", i is 3 after skipping the tag,
        // billerId = 3 + 3 + 5 = 11, and the value is substring(6, 11).
        int billerId = i + 3 + Integer.parseInt(value.substring(i, i + 3));
        details.put("BillerID", value.substring(i + 3, billerId));
        // The end of one value is where the next element's tag starts, so each step adds 3 to skip
        // that tag before reading the length.
        i = billerId;
        i = i + 3;
        int countbills = i + 3 + Integer.parseInt(value.substring(i, i + 3));
        details.put("Count_bills", value.substring(i + 3, countbills));
        i = countbills;
        i = i + 3;
        int totalpaid = i + 3 + Integer.parseInt(value.substring(i, i + 3));
        details.put("Total_paid", value.substring(i + 3, totalpaid));
        i = totalpaid;
        i = i + 3;
        int date = i + 3 + Integer.parseInt(value.substring(i, i + 3));
        details.put("Processing_date", value.substring(i + 3, date));
        i = date;
        i = i + 3;
        int sdate = i + 3 + Integer.parseInt(value.substring(i, i + 3));
        details.put("Settlement_date", value.substring(i + 3, sdate));
        i = sdate;
        i = i + 3;
        int ref = i + 3 + Integer.parseInt(value.substring(i, i + 3));
        details.put("Transaction_Ref", value.substring(i + 3, ref));
        return details;
    }

    /**
     * Uses the same walk and the same six keys as parseBillerDetails, applied to field 725.
     */
    public Map<String, String> parseBillPaymentDetails(String response) {
        apiService = new RequestMessageBuilder();
        apiService.parseFields(response, false);
        Map<String, String> details = new HashMap<>();
        String value = apiService.getField("725");
        int i = 0;
        i = i + 3;
        int billerId = i + 3 + Integer.parseInt(value.substring(i, i + 3));
        details.put("BillerID", value.substring(i + 3, billerId));
        i = billerId;
        i = i + 3;
        int countbills = i + 3 + Integer.parseInt(value.substring(i, i + 3));
        details.put("Count_bills", value.substring(i + 3, countbills));
        i = countbills;
        i = i + 3;
        int totalpaid = i + 3 + Integer.parseInt(value.substring(i, i + 3));
        details.put("Total_paid", value.substring(i + 3, totalpaid));
        i = totalpaid;
        i = i + 3;
        int date = i + 3 + Integer.parseInt(value.substring(i, i + 3));
        details.put("Processing_date", value.substring(i + 3, date));
        i = date;
        i = i + 3;
        int sdate = i + 3 + Integer.parseInt(value.substring(i, i + 3));
        details.put("Settlement_date", value.substring(i + 3, sdate));
        i = sdate;
        i = i + 3;
        int ref = i + 3 + Integer.parseInt(value.substring(i, i + 3));
        details.put("Transaction_Ref", value.substring(i + 3, ref));
        return details;
    }

    /**
     * Reads the same six elements as parseBillerDetails from field 723, followed by three more for
     * the voucher serial, code and expiry date. The field must therefore hold nine elements.
     */
    public Map<String, String> parseVoucherDetails(String response) {
        apiService = new RequestMessageBuilder();
        apiService.parseFields(response, false);
        Map<String, String> details = new HashMap<>();
        String value = apiService.getField("723");
        int i = 0;
        i = i + 3;
        int billerId = i + 3 + Integer.parseInt(value.substring(i, i + 3));
        details.put("BillerID", value.substring(i + 3, billerId));
        i = billerId;
        i = i + 3;
        int countbills = i + 3 + Integer.parseInt(value.substring(i, i + 3));
        details.put("Count_bills", value.substring(i + 3, countbills));
        i = countbills;
        i = i + 3;
        int totalpaid = i + 3 + Integer.parseInt(value.substring(i, i + 3));
        details.put("Total_paid", value.substring(i + 3, totalpaid));
        i = totalpaid;
        i = i + 3;
        int date = i + 3 + Integer.parseInt(value.substring(i, i + 3));
        details.put("Processing_date", value.substring(i + 3, date));
        i = date;
        i = i + 3;
        int sdate = i + 3 + Integer.parseInt(value.substring(i, i + 3));
        details.put("Settlement_date", value.substring(i + 3, sdate));
        i = sdate;
        i = i + 3;
        int ref = i + 3 + Integer.parseInt(value.substring(i, i + 3));
        details.put("Transaction_Ref", value.substring(i + 3, ref));
        i = ref;
        i = i + 3;
        int serial = i + 3 + Integer.parseInt(value.substring(i, i + 3));
        details.put("voucher_serial", value.substring(i + 3, serial));
        i = serial;
        i = i + 3;
        int code = i + 3 + Integer.parseInt(value.substring(i, i + 3));
        details.put("voucher_code", value.substring(i + 3, code));
        i = code;
        i = i + 3;
        int expery = i + 3 + Integer.parseInt(value.substring(i, i + 3));
        details.put("voucher_expery_date", value.substring(i + 3, expery));
        return details;
    }

    /**
     * The key selects field 722 for "EVOUVHER" and field 724 for "ETOPUP". Any other key leaves
     * value empty, and the first substring throws StringIndexOutOfBoundsException. Eight elements
     * are read in order: denomination code, count, amount, base fee, rate, minimum fee, maximum
     * fee and operator name.
     */
    public FeeQuote parseFeeQuote(String response, String key) {
        apiService = new RequestMessageBuilder();
        apiService.parseFields(response, false);
        FeeQuote quote = new FeeQuote();
        String value = "";
        if (key.equals("EVOUVHER")) {
            value = apiService.getField("722");
        } else if (key.equals("ETOPUP")) {
            value = apiService.getField("724");
        }
        int i = 0;
        i = i + 3;
        // With a value starting "xxx004D100", the length "004" gives number = 3 + 3 + 4 = 10, so
        // the denomination code is "D100".
        int number = i + 3 + Integer.parseInt(value.substring(i, i + 3));
        quote.setDenominationCode(value.substring(i + 3, number));
        i = number;
        i = i + 3;
        int count = i + 3 + Integer.parseInt(value.substring(i, i + 3));
        // Count, base fee, minimum and maximum fee must be integer text and the amount and rate decimal text, or
        // parsing throws NumberFormatException.
        quote.setCount(Integer.parseInt(value.substring(i + 3, count)));
        i = count;
        i = i + 3;
        int transAmount = i + 3 + Integer.parseInt(value.substring(i, i + 3));
        // The amount must be decimal text. For example, "25.50" gives 25.5.
        quote.setAmount(Double.parseDouble(value.substring(i + 3, transAmount)));
        i = transAmount;
        i = i + 3;
        int baseFee = i + 3 + Integer.parseInt(value.substring(i, i + 3));
        quote.setBaseFee(Integer.parseInt(value.substring(i + 3, baseFee)));
        i = baseFee;
        i = i + 3;
        int rate = i + 3 + Integer.parseInt(value.substring(i, i + 3));
        quote.setRate(Float.parseFloat(value.substring(i + 3, rate)));
        i = rate;
        i = i + 3;
        int minFee = i + 3 + Integer.parseInt(value.substring(i, i + 3));
        quote.setMinFee(Integer.parseInt(value.substring(i + 3, minFee)));
        i = minFee;
        i = i + 3;
        int maxFee = i + 3 + Integer.parseInt(value.substring(i, i + 3));
        quote.setMaxFee(Integer.parseInt(value.substring(i + 3, maxFee)));
        i = maxFee;
        i = i + 3;
        int name = i + 3 + Integer.parseInt(value.substring(i, i + 3));
        quote.setOperatorName(value.substring(i + 3, name));
        return quote;
    }

    /**
     * Copies field 009 into the repository's otpCode and field 056 into otpReference, replacing
     * the earlier values with whatever getField returns, even when the response does not contain
     * them.
     */
    public void storeOtpCodes(String response) {
        apiService = new RequestMessageBuilder();
        apiService.parseFields(response, false);
        AccountRepository.getInstance().otpCode = apiService.getField("009");
        AccountRepository.getInstance().otpReference = apiService.getField("056");
    }

    /**
     * Reads field 505 as a count element, then, for each item, a biller code followed by five
     * elements: biller id, name, type, reference hint and currency. billerItems is replaced only
     * after every item parses. A count of 0 returns early and leaves the previous list in place.
     */
    public void parseJoinTransactions(String response) {
        apiService = new RequestMessageBuilder();
        apiService.parseFields(response, false);
        List<BillerItem> items = new ArrayList<>();
        String value = apiService.getField("505");
        int i = 0;
        i = i + 3;
        int found = i + 3 + Integer.parseInt(value.substring(i, i + 3));
        int count2 = Integer.parseInt(value.substring(i + 3, found));
        i = found;

        if (count2 == 0) {
            Log.v("error", "ERROR parsing list");
            return;
        }
        for (int k = 0; k < count2; k++) {
            BillerItem bitem = new BillerItem();
            // Skips the item's tag and then reads the length that sits just before i, so i now
            // points at the first character of the biller code.
            i = i + 6;
            int billerLength = Integer.parseInt(value.substring(i - 3, i));
            // the biller id is always consumed; its name is taken from the first known biller code equal to it
            for (BillerCode code : AccountRepository.getInstance().billerCodes) {
                String billerid = code.code;
                int end = i + billerLength;
                // Matches against billerCodes, which parseBillerCodes fills. When no code matches,
                // bitem.biller keeps its initial values, while billerId and the other fields are
                // still set.
                if (billerid.equals(value.substring(i, end))) {
                    bitem.biller.code = value.substring(i, end);
                    bitem.biller.name = code.name;
                    break;
                }
            }
            // Moves past the code whether or not a match was found, so an unknown code never
            // shifts the fields that follow.
            i = i + billerLength;
            i = i + 3;
            int len = i + 3 + Integer.parseInt(value.substring(i, i + 3));
            bitem.billerId = value.substring(i + 3, len);
            i = len;
            i = i + 3;
            len = i + 3 + Integer.parseInt(value.substring(i, i + 3));
            bitem.name = value.substring(i + 3, len);
            i = len;
            i = i + 3;
            len = i + 3 + Integer.parseInt(value.substring(i, i + 3));
            bitem.billerType = value.substring(i + 3, len);
            i = len;
            i = i + 3;
            len = i + 3 + Integer.parseInt(value.substring(i, i + 3));
            bitem.refHint = value.substring(i + 3, len);
            i = len;
            i = i + 3;
            len = i + 3 + Integer.parseInt(value.substring(i, i + 3));
            bitem.currency = value.substring(i + 3, len);
            i = len;
            items.add(bitem);
        }
        AccountRepository.getInstance().billerItems = items;
    }

    /**
     * Reads field 501 as a count element, then a code element and a name element for each entry.
     * The list becomes the repository's billerCodes, which parseJoinTransactions searches. A count
     * of 0 returns early and leaves the old list.
     */
    public void parseBillerCodes(String response) {
        apiService = new RequestMessageBuilder();
        apiService.parseFields(response, false);
        List<BillerCode> items = new ArrayList<>();
        String value = apiService.getField("501");
        int i = 0;
        i = i + 3;
        int length = i + 3 + Integer.parseInt(value.substring(i, i + 3));
        int lengthInt = Integer.parseInt(value.substring(i + 3, length));
        i = length;

        if (lengthInt == 0) {
            Log.v("error", "ERROR parsing list");
            return;
        }
        for (int k = 0; k < lengthInt; k++) {
            BillerCode item = new BillerCode();
            i = i + 3;
            int code = i + 3 + Integer.parseInt(value.substring(i, i + 3));
            item.code = value.substring(i + 3, code);
            i = code;
            i = i + 3;
            int name = i + 3 + Integer.parseInt(value.substring(i, i + 3));
            item.name = value.substring(i + 3, name);
            i = name;
            items.add(item);
        }
        AccountRepository.getInstance().billerCodes = items;
    }

    /**
     * Returns the count read from field 536 so the caller can tell an empty answer apart.
     * accountItems is replaced only when the count is non-zero. Each account's number, type,
     * balance, currency and status are read in that order, and k is stored as its index.
     */
    public int parseAccountList(String response) {
        apiService = new RequestMessageBuilder();
        apiService.parseFields(response, false);
        List<AccountItem> items = new ArrayList<>();
        String value = apiService.getField("536");
        int i = 0;
        i = i + 3;
        int length = i + 3 + Integer.parseInt(value.substring(i, i + 3));
        String lengthStr = value.substring(i + 3, length);
        i = length;
        int lengthInt = Integer.parseInt(lengthStr);

        if (lengthInt != 0) {
            for (int k = 0; k < lengthInt; k++) {
                AccountItem item = new AccountItem();
                item.setIndex(k);
                i = i + 3;
                int number = i + 3 + Integer.parseInt(value.substring(i, i + 3));
                item.setNumber(value.substring(i + 3, number));
                i = number;
                i = i + 3;
                int closuretext = i + 3 + Integer.parseInt(value.substring(i, i + 3));
                item.setType(value.substring(i + 3, closuretext));
                i = closuretext;
                i = i + 3;
                int balance = i + 3 + Integer.parseInt(value.substring(i, i + 3));
                // The balance must be decimal text for Double.parseDouble. For example, "1250.75"
                // gives 1250.75; any other text throws NumberFormatException.
                item.setBalance(Double.parseDouble(value.substring(i + 3, balance)));
                i = balance;
                i = i + 3;
                int currency = i + 3 + Integer.parseInt(value.substring(i, i + 3));
                item.setCurrency(value.substring(i + 3, currency));
                i = currency;
                i = i + 3;
                int status = i + 3 + Integer.parseInt(value.substring(i, i + 3));
                item.setStatus(value.substring(i + 3, status));
                i = status;
                items.add(item);
            }
            AccountRepository.getInstance().accountItems = items;
        }
        return lengthInt;
    }

    /**
     * Reads field 512 as a card number, name and expiry for each entry, and stores the list in the
     * repository field serviceTypes. A count of 0 keeps the previous list.
     */
    public void parseCardList(String response) {
        apiService = new RequestMessageBuilder();
        apiService.parseFields(response, false);
        List<CardItem> items = new ArrayList<>();
        String value = apiService.getField("512");
        int i = 0;
        i = i + 3;
        int length = i + 3 + Integer.parseInt(value.substring(i, i + 3));
        String lengthStr = value.substring(i + 3, length);
        i = length;
        int lengthInt = Integer.parseInt(lengthStr);

        if (lengthInt == 0) {
            Log.v("error", "ERROR parsing list");
            return;
        }
        for (int k = 0; k < lengthInt; k++) {
            CardItem item = new CardItem();
            i = i + 3;
            int number = i + 3 + Integer.parseInt(value.substring(i, i + 3));
            item.setCardNumber(value.substring(i + 3, number));
            i = number;
            i = i + 3;
            int name = i + 3 + Integer.parseInt(value.substring(i, i + 3));
            item.setCardName(value.substring(i + 3, name));
            i = name;
            i = i + 3;
            int expiry = i + 3 + Integer.parseInt(value.substring(i, i + 3));
            item.setExpiry(value.substring(i + 3, expiry));
            i = expiry;
            items.add(item);
        }
        AccountRepository.getInstance().serviceTypes = items;
    }

    /**
     * Reads field 532 as an account number and name for each beneficiary, and replaces the
     * repository's beneficiaries list unless the count is 0.
     */
    public void parseBeneficiaryList(String response) {
        apiService = new RequestMessageBuilder();
        apiService.parseFields(response, false);
        List<BeneficiaryItem> items = new ArrayList<>();
        String value = apiService.getField("532");
        int i = 0;
        i = i + 3;
        int length = i + 3 + Integer.parseInt(value.substring(i, i + 3));
        String lengthStr = value.substring(i + 3, length);
        i = length;
        int lengthInt = Integer.parseInt(lengthStr);

        if (lengthInt == 0) {
            Log.v("error", "ERROR parsing list");
            return;
        }
        for (int k = 0; k < lengthInt; k++) {
            BeneficiaryItem item = new BeneficiaryItem();
            i = i + 3;
            int number = i + 3 + Integer.parseInt(value.substring(i, i + 3));
            item.setAccountNumber(value.substring(i + 3, number));
            i = number;
            i = i + 3;
            int name = i + 3 + Integer.parseInt(value.substring(i, i + 3));
            item.setAccountName(value.substring(i + 3, name));
            i = name;
            items.add(item);
        }
        AccountRepository.getInstance().beneficiaries = items;
    }

    /**
     * Field 480 is itself a message, so it is parsed again with the same builder to read the count
     * (482) and the shared currency (481). Each denomination's id, name, value and description, in
     * fields 483 to 486, comes from re-parsing one slice of field 480.
     */
    public void parseNewDenominations(String response) {
        Log.v(AppConstants.TAG, "************** Parse New Denomination *************** ");
        apiService = new RequestMessageBuilder();
        apiService.parseFields(response, false);
        List<DenominationItem> denominations = new ArrayList<>();
        String value = apiService.getField("480");
        apiService.parseFields(value, false);
        int nbCount = Integer.parseInt(apiService.getField("482"));
        String currency = apiService.getField("481");
        if (nbCount == 0) {
            Log.v("error", "ERROR parsing list");
            return;
        }
        // result unused; the part before the first 483 tag is skipped by starting at index 1
        value.replace(value.substring(0, 17), "");
        Log.d("SubDenom", value);
        // Splitting on "483" leaves the text before the first denomination in tokens[0], and the
        // loop adds back the "483" that split removed so parseFields sees a whole element. With
        // nbCount 2, tokens 1 and 2 are read. Fewer than nbCount + 1 tokens throws
        // ArrayIndexOutOfBoundsException.
        String[] tokens = value.split("483");

        Log.d("SplitNumbre", tokens.length + " d ");

        for (int i = 1; i <= nbCount; i++) {
            String val = "483" + tokens[i];
            apiService.parseFields(val, false);
            DenominationItem cashOutDenomination = new DenominationItem();
            cashOutDenomination.id = apiService.getField("483");
            cashOutDenomination.name = apiService.getField("484");
            cashOutDenomination.value = apiService.getField("485");
            cashOutDenomination.description = apiService.getField("486");
            System.out.println("hello jdsfdsjfd : " + cashOutDenomination.description);
            // Every denomination gets the single currency read from field 481.
            cashOutDenomination.currency = currency;
            denominations.add(cashOutDenomination);
        }
        // The repository's denominations list is replaced only after every item is built.
        AccountRepository.getInstance().denominations = denominations;
    }

    /**
     * Reads operators from field 145 as fixed-width records, then reads prices from fields 245 and
     * 246 joined together, and swaps each operator's placeholder items for the priced items with
     * the same id. If either length check fails, the method returns before the repository's
     * operators are replaced.
     */
    public void parseOperatorsList(String response) {
        apiService = new RequestMessageBuilder();
        apiService.parseFields(response, false);
        List<BillerInfo> items = new ArrayList<>();
        String value = apiService.getField("145");
        int length = value.length();
        // fixed-width records of 159 chars
        if (length % 159 != 0) {
            Log.v("error", "ERROR parsing list");
            return;
        }
        // Each record is 6 id + 12 reference + 35 name + 3 type + 3 numeric + 100 product list =
        // 159 chars. For example, a 318-char value holds 2 operators.
        int n = length / 159;
        int i = 0;
        for (int k = 0; k < n; k++) {
            BillerInfo info = new BillerInfo();
            // Only trailing whitespace is removed here, so any leading spaces stay in the id,
            // reference, name and type.
            info.id = value.substring(i, i + 6).replaceAll("\\s+$", "");
            i = i + 6;
            info.reference = value.substring(i, i + 12).replaceAll("\\s+$", "");
            i = i + 12;
            info.name = value.substring(i, i + 35).replaceAll("\\s+$", "");
            i = i + 35;
            info.type = value.substring(i, i + 3).replaceAll("\\s+$", "");
            i = i + 3;
            // must be numeric; the value itself is not used
            Integer.valueOf(value.substring(i, i + 3)).intValue();
            i = i + 3;
            String products = value.substring(i, i + 100);
            i = i + 100;
            // Trailing spaces are cut, the text is trimmed, all spaces are removed, and the result
            // is split on "|". For example, "A1 | B2   " gives items "A1" and "B2". An empty piece
            // still adds an item with its id left unset, so an all-blank list yields one such
            // item.
            for (String productId : products.replaceAll("\\s+$", "").trim().replace(" ", "").split("\\|")) {
                BillItem item = new BillItem();
                if (!productId.equals("")) {
                    item.id = productId;
                }
                info.items.add(item);
            }
            items.add(info);
        }
        // Joining fields 245 and 246 lets a price record run from one field into the other,
        // because only the combined length must be a multiple of 36.
        String prices = apiService.getField("245") + apiService.getField("246");
        int pricesLength = prices.length();
        // fixed-width records of 36 chars
        if (pricesLength % 36 != 0) {
            Log.v("error", "ERROR parsing list");
            return;
        }
        // Each price is 6 id + 20 label + 10 amount = 36 chars. For example, 72 chars give 2
        // prices.
        int count = pricesLength / 36;
        int j = 0;
        for (int k = 0; k < count; k++) {
            BillItem price = new BillItem();
            price.id = prices.substring(j, j + 6).replaceAll("\\s+$", "").replace(" ", "");
            j = j + 6;
            // The label loses all of its spaces, not only the trailing ones, so a two-word label
            // is joined into one.
            price.label = prices.substring(j, j + 20).replaceAll("\\s+$", "").replace(" ", "");
            j = j + 20;
            String currencyCode = AppConstants.currency.getCurrencyCode();
            // The currency always comes from AppConstants.currency, never from the
            // response. The 10-char amount has all spaces removed before parsing.
            price.amount = Money.parse(currencyCode + prices.substring(j, j + 10).replace(" ", ""));
            // zeroAmount records whether the parsed amount is zero. For example, an amount text of
            // "0.00" sets it to true.
            price.zeroAmount = price.amount.isZero();
            j = j + 10;
            // replace the matching placeholder item of every biller with the priced item
            for (BillerInfo info : items) {
                int position = 0;
                for (BillItem item : info.items) {
                    if (price.id.equals(item.id)) {
                        // set changes an element in place without changing the list's structure,
                        // so the loop over info.items can go on. break stops at this biller's
                        // first matching item, and the remaining billers are still checked.
                        info.items.set(position, price);
                        break;
                    }
                    position++;
                }
            }
        }
        AccountRepository.getInstance().operators = items;
    }

    /**
     * Reads field 720 as a biller id element, a product count element, and then product records in
     * data. Each product has required id, name, category, price, description and unit elements,
     * plus optional tagged ones in a fixed order. When the count is 0, the voucher is returned
     * with only its biller id set and the repository is left unchanged.
     */
    public VoucherResult parseOperatorDetails(String response) {
        apiService = new RequestMessageBuilder();
        apiService.parseFields(response, false);
        String value = apiService.getField("720");
        VoucherResult voucher = new VoucherResult();
        int i = 0;
        i = i + 3;
        int biller = i + 3 + Integer.parseInt(value.substring(i, i + 3));
        voucher.setBillerId(value.substring(i + 3, biller));
        i = biller;
        i = i + 3;
        int length = i + 3 + Integer.parseInt(value.substring(i, i + 3));
        String lengthTag = value.substring(i + 3, length);
        i = length;
        int lengthValue = Integer.parseInt(lengthTag);

        // data starts at the first product's tag, so j below counts from 0 within data instead of
        // from the start of value.
        String data = value.substring(i, value.length());
        if (lengthValue == 0) {
            Log.v("error", "ERROR parsing list");
            return voucher;
        }
        List<ProductItem> items = new ArrayList<>();
        int j = 0;
        for (int k = 0; k < lengthValue; k++) {
            ProductItem item = new ProductItem();
            item.setIndex(k);
            j = j + 3;
            int id = j + 3 + Integer.parseInt(data.substring(j, j + 3));
            item.setId(data.substring(j + 3, id));
            j = id;

            // tags 752, 767-770 and 773-778 are optional
            if (data.substring(j, j + 3).equals("752")) {
                j = j + 3;
                int subid = j + 3 + Integer.parseInt(data.substring(j, j + 3));
                item.setSubId(data.substring(j + 3, subid));
                j = subid;
            }
            j = j + 3;
            int name = j + 3 + Integer.parseInt(data.substring(j, j + 3));
            item.setName(data.substring(j + 3, name));
            j = name;

            j = j + 3;
            int category = j + 3 + Integer.parseInt(data.substring(j, j + 3));
            item.setCategory(data.substring(j + 3, category));
            j = category;

            j = j + 3;
            int price = j + 3 + Integer.parseInt(data.substring(j, j + 3));
            item.setPrice(Double.parseDouble(data.substring(j + 3, price)));
            // The total starts equal to the price, and nothing in this method changes it
            // afterwards.
            item.setTotal(item.getPrice());
            j = price;

            // Optional tags are recognised only in this order. If a 768 element comes before 767,
            // the 767 check fails, 768 is read as the rate, and the 767 element is then taken as
            // the description.
            if (data.substring(j, j + 3).equals("767")) {
                j = j + 3;
                int count = j + 3 + Integer.parseInt(data.substring(j, j + 3));
                item.setQuantity(Integer.parseInt(data.substring(j + 3, count)));
                j = count;
            }
            if (data.substring(j, j + 3).equals("768")) {
                j = j + 3;
                int rate = j + 3 + Integer.parseInt(data.substring(j, j + 3));
                item.setRate(Float.parseFloat(data.substring(j + 3, rate)));
                j = rate;
            }
            if (data.substring(j, j + 3).equals("769")) {
                j = j + 3;
                int level = j + 3 + Integer.parseInt(data.substring(j, j + 3));
                item.setLevel(Integer.parseInt(data.substring(j + 3, level)));
                j = level;
            }
            if (data.substring(j, j + 3).equals("770")) {
                j = j + 3;
                int fee = j + 3 + Integer.parseInt(data.substring(j, j + 3));
                item.setFee(Integer.parseInt(data.substring(j + 3, fee)));
                j = fee;
            }
            j = j + 3;
            int description = j + 3 + Integer.parseInt(data.substring(j, j + 3));
            item.setDescription(data.substring(j + 3, description));
            j = description;

            j = j + 3;
            int unit = j + 3 + Integer.parseInt(data.substring(j, j + 3));
            item.setUnit(data.substring(j + 3, unit));
            j = unit;

            // startsWith returns false when fewer than 3 chars remain, so the last product may end
            // right after its unit element. The earlier optional checks use substring and need at
            // least 3 chars left.
            if (data.startsWith("773", j)) {
                j = j + 3;
                int currency = j + 3 + Integer.parseInt(data.substring(j, j + 3));
                item.setCurrency(data.substring(j + 3, currency));
                j = currency;
            }
            if (data.startsWith("774", j)) {
                j = j + 3;
                int count2 = j + 3 + Integer.parseInt(data.substring(j, j + 3));
                item.setMinPartialAmount(Integer.parseInt(data.substring(j + 3, count2)));
                j = count2;
            }
            if (data.startsWith("775", j)) {
                j = j + 3;
                int weight = j + 3 + Integer.parseInt(data.substring(j, j + 3));
                item.setMaxPartialAmount(Integer.parseInt(data.substring(j + 3, weight)));
                j = weight;
            }
            if (data.startsWith("776", j)) {
                j = j + 3;
                int label = j + 3 + Integer.parseInt(data.substring(j, j + 3));
                item.setPartialPaymentFlag(data.substring(j + 3, label));
                j = label;
            }
            if (data.startsWith("777", j)) {
                j = j + 3;
                int orderTag = j + 3 + Integer.parseInt(data.substring(j, j + 3));
                item.setMaxOverPaymentAmount(Integer.parseInt(data.substring(j + 3, orderTag)));
                j = orderTag;
            }
            if (data.startsWith("778", j)) {
                j = j + 3;
                int note = j + 3 + Integer.parseInt(data.substring(j, j + 3));
                item.setOverPaymentFlag(data.substring(j + 3, note));
                j = note;
            }
            items.add(item);
        }
        voucher.setItems(items);
        // The voucher is stored in the repository as well as returned, so later readers see the
        // same product list.
        AccountRepository.getInstance().voucherResult = voucher;
        return voucher;
    }

    /**
     * Splits field 140 into 180-char records of 20 reference, 10 date and 150 detail chars. For
     * example, 360 chars give 2 transactions. A length that is not a multiple of 180 returns an
     * empty list.
     */
    public List<TransactionItem> parseTransactionList(String response) {
        apiService = new RequestMessageBuilder();
        apiService.parseFields(response, false);
        List<TransactionItem> trxs = new ArrayList<>();
        String data = apiService.getField("140");
        int c = data.length();
        int len = 180;
        if (c % len != 0) {
            Log.v("error", "ERROR parsing list");
            return trxs;
        }
        int n = c / len;
        int i = 0;
        for (int k = 0; k < n; k++) {
            TransactionItem ti = new TransactionItem();
            int lenRef = 20;
            String value = data.substring(i, i + lenRef);
            ti.reference = value.replaceAll("\\s+$", "");
            i = i + lenRef;
            int lenDate = 10;
            String dateStr = data.substring(i, i + lenDate);
            i = i + lenDate;
            // The date text is read as a two-digit year, month, day, hour and minute. A parse
            // failure is only printed: the item's date stays at its initial value and the rest of
            // the record is still read.
            DateFormat sdf = new SimpleDateFormat("yyMMddHHmm");
            try {
                Date date = sdf.parse(dateStr);
                ti.date = date;
            } catch (ParseException e) {
                e.printStackTrace();
            }
            int lenSub = 150;
            String subjectVal = data.substring(i, i + lenSub);
            ti.details = subjectVal.replaceAll("\\s+$", "");
            // summary keeps at most the first 19 chars of the trimmed details, plus "...". For
            // example, 40-char details give 19 chars and "...", while 5-char details keep all 5
            // chars and add "...".
            ti.summary = ti.details.substring(0, Math.min(19, ti.details.length())) + "...";
            // Every item from this parser gets the type "1".
            ti.type = "1";
            i = i + lenSub;
            trxs.add(ti);
        }
        return trxs;
    }

    /**
     * Splits field 164 into 195-char records: 25 reference, 12 account number, 3 type, 12 amount,
     * 3 currency and 140 info chars. The list is only returned and is not stored in the
     * repository. A length that is not a multiple of 195 returns an empty list.
     */
    public List<AccountRecord> parseJoinTransactionsPage(String response) {
        apiService = new RequestMessageBuilder();
        apiService.parseFields(response, false);
        List<AccountRecord> trxs = new ArrayList<>();
        String data = apiService.getField("164");
        int c = data.length();
        int len = 195;
        if (c % len != 0) {
            Log.v("error", "ERROR parsing list");
            return trxs;
        }
        int n = c / len;
        int i = 0;
        for (int k = 0; k < n; k++) {
            AccountRecord ti = new AccountRecord();
            int lenRef = 25;
            String value = data.substring(i, i + lenRef);
            // Removes every whitespace character, not only trailing ones. For example, "AB 12   "
            // becomes "AB12".
            ti.reference = value.replaceAll("\\s", "");
            i = i + lenRef;
            int lenAccount = 12;
            String accountStr = data.substring(i, i + lenAccount);
            ti.accountNumber = accountStr.replaceAll("\\s+$", "");
            i = i + lenAccount;
            int lenType = 3;
            String typeStr = data.substring(i, i + lenType);
            // The type is kept exactly as read, with no trimming; the currency and details keep
            // their padding in the same way.
            ti.type = typeStr;
            i = i + lenType;

            int lenAmount = 12;
            String amountVal = data.substring(i, i + lenAmount);
            // The amount is in hundredths: "000000012345" gives 123.45. Non-numeric text throws
            // NumberFormatException.
            ti.amount = Double.valueOf(amountVal) / 100;
            i = i + lenAmount;

            int lenCurrency = 3;
            String currencyVal = data.substring(i, i + lenCurrency);
            ti.currency = currencyVal;
            i = i + lenCurrency;

            int lenInfo = 140;
            String infoVal = data.substring(i, i + lenInfo);
            ti.details = infoVal;
            i = i + lenInfo;
            trxs.add(ti);
        }
        return trxs;
    }

    /**
     * Reads field 517 as a header element holding an optional separator (519), a field count and
     * the field descriptors, optionally followed by one extra element with a code, description and
     * value. Returns null when the count is 0. Otherwise it returns the items, plus the extra info
     * only when data continues after the header.
     */
    public StatementResult parseStatementResponse(String response) {
        apiService = new RequestMessageBuilder();
        apiService.parseFields(response, false);
        StatementResult result = new StatementResult();
        String data = apiService.getField("517");
        // data holds the tag (0-3), the header length (3-6) and the header value from 6 up to
        // headerEnd. For example, a length of "040" gives headerEnd 46.
        int headerLength = Integer.parseInt(data.substring(3, 6));
        int headerEnd = headerLength + 6;
        String headerData = data.substring(6, headerEnd);
        int countTag;
        int fieldsStart;
        // an optional 519 tag precedes the field count
        if (headerData.substring(0, 3).equals("519")) {
            // The count element follows the 519 element, which ends at headerTagEnd.
            int headerTagEnd = Integer.parseInt(headerData.substring(3, 6)) + 6;
            // countTag parses the value of the count element that follows the 519 element. The
            // separator is the 519 element's value itself.
            countTag = Integer.parseInt(headerData.substring(headerTagEnd + 6, Integer.parseInt(headerData.substring(headerTagEnd + 3, headerTagEnd + 6)) + headerTagEnd + 6));
            result.setSeparator(headerData.substring(6, headerTagEnd));
            // The field list begins right after the count element. For example, a one-character
            // 519 value and "002" at offsets 10 to 13 give fieldsStart = 2 + 13 = 15.
            fieldsStart = Integer.parseInt(headerData.substring(headerTagEnd + 3, headerTagEnd + 6)) + headerTagEnd + 6;
        } else {
            // Without 519, the first header element is the count itself, and the fields start
            // right after it. For example, a count element with length "001" and value "3" gives
            // countTag 3 and fieldsStart 7.
            countTag = Integer.parseInt(headerData.substring(6, Integer.parseInt(headerData.substring(3, 6)) + 6));
            fieldsStart = Integer.parseInt(headerData.substring(3, 6)) + 6;
        }
        // headerData ends at headerLength, so fields runs from fieldsStart to the end of the
        // header.
        String fields = headerData.substring(fieldsStart, headerLength);
        if (countTag == 0) {
            Log.v("error", "ERROR parsing list");
            return null;
        }
        List<FieldItem> f = new ArrayList<>();
        int i = 0;
        for (int k = 0; k < countTag; k++) {
            FieldItem field = new FieldItem();
            i = i + 3;
            // Each field descriptor is id, name, type, length, value type and value, all
            // tag-length-value with the tags skipped. The id, length and value type must be
            // integer text.
            int len = i + 3 + Integer.parseInt(fields.substring(i, i + 3));
            field.setId(Integer.parseInt(fields.substring(i + 3, len)));
            i = len;

            i = i + 3;
            len = i + 3 + Integer.parseInt(fields.substring(i, i + 3));
            field.setName(fields.substring(i + 3, len));
            i = len;

            i = i + 3;
            len = i + 3 + Integer.parseInt(fields.substring(i, i + 3));
            field.setType(fields.substring(i + 3, len));
            i = len;

            i = i + 3;
            len = i + 3 + Integer.parseInt(fields.substring(i, i + 3));
            field.setLength(Integer.parseInt(fields.substring(i + 3, len)));
            i = len;

            i = i + 3;
            len = i + 3 + Integer.parseInt(fields.substring(i, i + 3));
            field.setValueType(Integer.parseInt(fields.substring(i + 3, len)));
            i = len;

            i = i + 3;
            len = i + 3 + Integer.parseInt(fields.substring(i, i + 3));
            field.setValue(fields.substring(i + 3, len));
            i = len;

            // Only LIST fields carry one more element, the list text. For any other type that
            // element must be absent, or the next field would be read from the wrong offset.
            if (field.getType().equals("LIST")) {
                i = i + 3;
                len = i + 3 + Integer.parseInt(fields.substring(i, i + 3));
                field.setList(fields.substring(i + 3, len));
                i = len;
            }
            f.add(field);
        }
        result.setItems(f);

        // Anything after headerEnd is taken as one extra element: its tag at headerEnd, its length
        // at headerEnd + 3, and its value from headerEnd + 6, which equals headerLength + 12.
        if (data.length() - headerEnd != 0) {
            // extra block: tag(3) + length(3) after the header
            int extraStart = headerLength + 12;
            String infra = data.substring(extraStart,
                    Integer.parseInt(data.substring(headerLength + 9, extraStart)) + extraStart);
            ExtraInfo info = new ExtraInfo();
            int j = 0;
            j = j + 3;
            // The extra value holds three tag-length-value elements, read in order as code,
            // description and value.
            int end = j + 3 + Integer.parseInt(infra.substring(j, j + 3));
            info.setCode(infra.substring(j + 3, end));
            j = end;
            j = j + 3;
            end = j + 3 + Integer.parseInt(infra.substring(j, j + 3));
            info.setDescription(infra.substring(j + 3, end));
            j = end;
            j = j + 3;
            end = j + 3 + Integer.parseInt(infra.substring(j, j + 3));
            info.setValue(infra.substring(j + 3, end));
            result.setExtra(info);
        }
        return result;
    }

    /**
     * Reads the status from field 155, or from field 147 when code is "210".
     */
    public String readResponseStatus(String response, String code) {
        apiService = new RequestMessageBuilder();
        apiService.parseFields(response, false);
        String status = apiService.getField("155");
        if (code.equals("210")) {
            status = apiService.getField("147");
        }
        if (status.isEmpty()) {
            status = "";
        }
        return status;
    }

    /**
     * Returns field 112 of the response exactly as getField gives it, with no other processing.
     */
    public String readResponseField112(String response) {
        apiService = new RequestMessageBuilder();
        apiService.parseFields(response, false);
        String status = apiService.getField("112");
        return status;
    }

    /**
     * Returns field 088 of the response exactly as getField gives it.
     */
    public String readResponseField088(String response) {
        apiService = new RequestMessageBuilder();
        apiService.parseFields(response, false);
        String status = apiService.getField("088");
        return status;
    }

    /**
     * Returns field 037 of the response exactly as getField gives it.
     */
    public String readResponseField037(String response) {
        apiService = new RequestMessageBuilder();
        apiService.parseFields(response, false);
        String status = apiService.getField("037");
        return status;
    }

    /**
     * The QR payment's answer: the 12-character reference (037) followed by the payment's QR
     * data (038).
     */
    public String parseQrResponse(String response) {
        apiService = new RequestMessageBuilder();
        apiService.parseFields(response, false);
        // The two fields are joined with no separator.
        return apiService.getField("037") + apiService.getField("038");
    }
}
