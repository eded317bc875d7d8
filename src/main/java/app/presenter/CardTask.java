/*
 * Sends card-related requests (statement pages, card list, commission, card history, telecom OTP)
 * and parses fixed-width text fields of the replies into model objects held by the
 * AccountRepository singleton. Each request method builds a body with a fresh
 * RequestMessageBuilder, attaches the session token and calls the inherited execute(). The list
 * parsers re-parse the raw response, require the field length to be a whole number of records, and
 * slice each record at consecutive offsets. On a length mismatch they log and return without
 * touching the repository. parseCards also feeds the same response to parseCardList, so one reply
 * fills both cards and cardPrograms.
 */
package app.presenter;

import android.util.Log;

import app.model.AccountRepository;
import app.model.CardAccount;
import app.model.CardInfo;
import app.model.CardListItem;
import app.model.StatementEntry;
import app.model.TransactionEntry;

import app.service.request.base.SoapRequestTask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import core.field.value.AccountNumber;

import lib.card.data.AsciiValue;
import lib.card.data.CardDetails;
import lib.card.data.CardExpiry;
import lib.card.data.CardholderName;

import ma.s2m.samapay.customer.activities.base.BaseActivity;
import ma.s2m.samapay.customer.config.AppConstants;
import ma.s2m.samapay.customer.service.lib.RequestMessageBuilder;

import org.joda.money.Money;

public class CardTask extends  SoapRequestTask{

    /**
     * Recreated in every method, so no request or parse depends on an earlier one.
     */
    private RequestMessageBuilder apiClient;


    public CardTask(BaseActivity activity) {
        super(activity);
    }

    public void loadCardTransactions(String cardAccount, int page) {
        Log.v(AppConstants.extraService, "************** samapayCard Transactions List ("+page+") *************** ");

        apiClient = new RequestMessageBuilder();
        // The page number is sent as its decimal text, for example page 2 as "2".
        this.requestBody = apiClient.buildAccountStatement( AccountRepository.getInstance().customerId, cardAccount, ""+page);
        this.token = AccountRepository.getInstance().sessionToken;
        execute();
    }
    public void loadCards() {
        Log.v(AppConstants.extraService, "************** Cards List *************** ");

        apiClient = new RequestMessageBuilder();
        this.requestBody = apiClient.buildCardsRequest(AccountRepository.getInstance().customerId);
        this.token = AccountRepository.getInstance().sessionToken;
        execute();
    }
    /**
     * Unlike the other requests, the body carries no customer id; only the session token
     * identifies the user.
     */
    public void calculateCommission(String operatorId, String amount, String operatorReference, String commissionService){
        Log.v(AppConstants.extraService, "************** Calcule commission *************** ");

        apiClient = new RequestMessageBuilder();
        this.requestBody = apiClient.buildCommissionRequest(operatorId, amount, operatorReference, commissionService);
        this.token = AccountRepository.getInstance().sessionToken;
        execute();
    }
    /**
     * Uses the history request builder; its reply is what parseNewCards reads from field 176.
     */
    public void loadNewCards() {
        Log.v(AppConstants.extraService, "************** Cards New List *************** ");
        apiClient = new RequestMessageBuilder();
        this.requestBody = apiClient.buildHistoryRequest( AccountRepository.getInstance().customerId);
        this.token = AccountRepository.getInstance().sessionToken;
        execute();
    }


    public void requestTelecomOtp(String billRef) {
        Log.v(AppConstants.extraService, "************** get telecom OTP  *************** ");

        apiClient = new RequestMessageBuilder();
        this.requestBody = apiClient.buildTelecomOtpRequest(billRef);
        this.token = AccountRepository.getInstance().sessionToken;
        execute();
    }


    /**
     * Records are 10 (code) + 1 (skipped) + 44 (title) + 100 (description) = 155 characters.
     */
    public void parseCardList(String input) {
        apiClient = new RequestMessageBuilder();
        apiClient.parseFields(input, false);

        /**
         * Card List
         */
        List<CardListItem> cardLists =new ArrayList<>();
        String listData = apiClient.getField("105");
        int lenData = listData.length();

        int SIZE_OF_RECORD = 155;

        if (lenData%SIZE_OF_RECORD!=0){
            Log.v("error", "ERROR parsing listCard");
            return;
        }
        int cardDataCount=lenData/SIZE_OF_RECORD;

        int position=0;
        for (int i = 0; i < cardDataCount; i++) {

            CardListItem card = new CardListItem();

            card.code=listData.substring(position, position+=10).replaceAll("\\s+$", "");
            // The one-character slice is read only to move position forward; its value is not
            // stored.
            String w= listData.substring(position, position+=1);
            card.title=listData.substring(position, position+=44).replaceAll("\\s+$", "");
            // The description slice does not advance position inside the call, so the position +=
            // 100 below is what moves to the next record.
            card.description=listData.substring(position, position+100).replaceAll("\\s+$", "");

            cardLists.add(card);
            position+=100;

        }
        AccountRepository.getInstance().cardPrograms = cardLists;
    }

    /**
     * Appends to cardTransactions rather than replacing it, so successive pages accumulate;
     * nothing here clears the list.
     */
    public void parseTransactionList(String input) {
        apiClient = new RequestMessageBuilder();
        apiClient.parseFields(input, false);
        /**
         * transactions
         */
        List<TransactionEntry> transactionEntries =new ArrayList<>();
        String listDataPart1 = apiClient.getField("107");
        String listDataPart2 = apiClient.getField("207");
        // Fields 107 and 207 form one stream, so a record may span both parts.
        String listData= listDataPart1+ listDataPart2;
        int lenData = listData.length();
        // 12 + 23 + 6 + 12 + 8 + 1 + 3 + 12 + 3 + 30 = 110 characters per transaction.
        int SIZE_OF_RECORD = 110;

        Log.d("parseListtt", SIZE_OF_RECORD+" "+lenData);
        if (lenData%SIZE_OF_RECORD!=0){
            Log.v("error", "ERROR parsing list");
            return;
        }
        int cardDataCount=lenData/SIZE_OF_RECORD;

        int position=0;
        for (int i = 0; i < cardDataCount; i++) {

            TransactionEntry Entry = new TransactionEntry();

            // The 12-character date is two-digit year, month, day, hours, minutes and seconds. On
            // a parse failure the entry keeps no date, and the slice is still consumed because
            // position advanced inside the call.
            SimpleDateFormat df = new SimpleDateFormat("yyMMddHHmmss");

            try {
                Entry.date = df.parse(listData.substring(position, position+=12));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            Entry.description=listData.substring(position, position+=23).trim();
            Entry.approvalCode=listData.substring(position, position+=6).trim();
            String amountTxt = listData.substring(position, position+=12);

            String balanceTxt = listData.substring(position, position+=8);

            String sign = listData.substring(position, position+=1);
            // Only "D" marks a debit. For example, sign "D", currency "XYZ" and amount text "A"
            // parse as "XYZ -A"; any other sign gives a positive amount.
            String debitSign = sign.equals("D") ? "-" : "";

            Entry.currency= listData.substring(position, position+=3);

            String amountValue =listData.substring(position, position+=12);
            Entry.amount=(Money.parse(Entry.currency+" "+ debitSign + amountValue));

            // The 3-character serial is trimmed before it is stored.
            Entry.serial=listData.substring(position, position+=3).trim();

            Money.parse(Entry.serial+" "+amountTxt);
            // The 8-character balance is parsed in the entry's own currency, with no sign applied.
            Entry.balance=Money.parse(Entry.currency+" "+balanceTxt);

            // Like the card list parser, the last slice is read without advancing, and the
            // position += 30 below moves to the next record.
            Entry.remarks=listData.substring(position, position+30).replaceAll("\\s+$", "");

            transactionEntries.add(Entry);
            position+=30;

        }

        // The count is kept only when the page is a multiple of ten entries: 20 entries give 20,
        // while 13 or 7 give 0.
        AccountRepository.getInstance().transactionCount = transactionEntries.size()%10!=0? 0: transactionEntries.size();
        AccountRepository.getInstance().cardTransactions.addAll(transactionEntries);
    }

    /**
     * Reads field 104 as 76-character records: number 16, expiry 4, holder 25, card number 10,
     * four 1-character flags, sign 1, amount 12, currency 3 and the default flag ("1").
     */
    public void parseCards(String input){
        System.out.println("response getCards: "+input);
        apiClient = new RequestMessageBuilder();
        apiClient.parseFields(input, false);

        /**
         * Card List
         */
        List<CardAccount> cardLists =new ArrayList<>();
        String listData = apiClient.getField("104");
        int lenData = listData.length();
        Log.d("dataLenght", listData.length()+" >> 76");


        // 16 + 4 + 25 + 10 + 1 + 1 + 1 + 1 + 1 + 12 + 3 + 1 = 76 characters per card.
        int SIZE_OF_RECORD = 76;

        if (lenData%SIZE_OF_RECORD!=0){
            Log.v("error", "ERROR parsing list");
            return;
        }
        int cardDataCount=lenData/SIZE_OF_RECORD;

        int position=0;
        for (int i = 0; i < cardDataCount; i++) {

            CardAccount card = new CardAccount();

            AsciiValue number = new AsciiValue(listData.substring(position, position+=16).replaceAll("\\s+$", ""));
            CardExpiry expiry = new CardExpiry(listData.substring(position, position+=4));
            CardholderName holderName = new CardholderName(listData.substring(position, position+=25).replaceAll("\\s+$", ""));
            card.card = new CardDetails(number,expiry,holderName);
            // The account number is built from the same trimmed card number object, so both views
            // of the card share it.
            card.accountNumber = new AccountNumber(number);
            card.cardNumber=listData.substring(position, position+=10).replaceAll("\\s+$", "");
            card.status=listData.substring(position, position+=1);
            // Opposition status is not a separate slice; it is a copy of the status character.
            card.oppositionStatus = card.status;
            card.type=listData.substring(position, position+=1);
            card.category=listData.substring(position, position+=1);
            card.setFlag(listData.substring(position, position+=1));
            // Only active cards are offered by the source-card pickers.
            card.eligible = card.active;

            String debitSign="";
            // Only "D" makes the balance negative, so "C", a space or any other character yields a
            // positive balance.
            String sign = listData.substring(position, position+=1);
            debitSign = sign.equals("D") ? "-" : "";

            String amountValue =listData.substring(position, position+=12);
            String currency = listData.substring(position, position+=3);

            String encodedName =listData.substring(position, position+=1);
            card.isDefault = encodedName.equals("1");

            // For sign "D", currency "XYZ" and amount text "A", the parsed string is "XYZ -A".
            card.balance=Money.parse(currency+" "+ debitSign + amountValue);
            card.currency = currency;
            Log.d("samaCard***",card.balance+" "+card.cardNumber);
            cardLists.add(card);
        }
        // String.valueOf gives "true" or "false", and comparing o2 against o1 puts "true" first,
        // so active cards lead. Collections.sort is stable, so reply order is kept within each
        // group.
        Collections.sort(cardLists, new Comparator<CardAccount>() {
            public int compare(CardAccount o1, CardAccount o2) {
                return String.valueOf(o2.active).compareTo(String.valueOf(o1.active));
            }
        });
        AccountRepository.getInstance().cards = cardLists;
        // cards and accounts receive the same list instance, so a change made through one is seen
        // through the other.
        AccountRepository.getInstance().accounts = cardLists;
        // activeCards is cleared and rebuilt from the sorted list, so it keeps the same order and
        // holds no cards from an earlier reply.
        AccountRepository.getInstance().activeCards.clear();
        for (CardAccount cardAccount: AccountRepository.getInstance().cards){
            if (cardAccount.active){
                AccountRepository.getInstance().activeCards.add(cardAccount);
            }
        }
        // Runs only after a well-formed card field, because the mismatch return above also skips
        // this call.
        parseCardList(input);
    }
    public void parseNewCards(String input) {
        apiClient = new RequestMessageBuilder();
        apiClient.parseFields(input, false);

        List<CardInfo> HistoryItems =new ArrayList<>();
        String listData = apiClient.getField("176");
        int lenData = listData.length();
        // 40 + 7 + 20 + 14 + 20 + 2 + 14 = 117 characters per record.
        int SIZE_OF_RECORD = 117;
        if (lenData%SIZE_OF_RECORD!=0){
            Log.v("error", "Cards new ERROR parsing list");
            return;
        }
        int RecordCount=lenData/SIZE_OF_RECORD;
        int position=0;
        for (int i = 0; i < RecordCount; i++) {
            CardInfo cardInfo = new CardInfo();
            cardInfo.program.programCode = listData.substring(position, position+=40).replaceAll("\\s+$", "");
            cardInfo.program.programName = listData.substring(position, position+=7).replaceAll("\\s+$", "");
            cardInfo.balance.description = listData.substring(position, position+=20).replaceAll("\\s+$", "");
            // The 14-character threshold, the 2-character amount and the 14-character currency
            // slices are read only to advance position; none is stored.
            String seuil = listData.substring(position, position+=14).replaceAll("\\s+$", "");
            cardInfo.label=listData.substring(position, position+=20).replaceAll("\\s+$", "");
            String amount =listData.substring(position, position+=2).replaceAll("\\s+$", "");
            // Every record gets a zero amount in the app currency, whatever its amount slice
            // holds.
            cardInfo.amount= Money.parse(AppConstants.currency+" "+"0");
            String currency =listData.substring(position, position+=14).replaceAll("\\s+$", "");

            HistoryItems.add(cardInfo);
        }
        AccountRepository.getInstance().newCards = HistoryItems;
    }
    /**
     * Takes field 249 whole, with no record-length check, and removes every space, not only
     * trailing ones.
     */
    public void parseReference (String input){
        apiClient = new RequestMessageBuilder();
        apiClient.parseFields(input, false);
        String data = apiClient.getField("249");
        AccountRepository.getInstance().reference=data.replace(" ","");
    }
    public void parseStatements (String input){
        apiClient = new RequestMessageBuilder();
        apiClient.parseFields(input, false);

        /**
         * transactions
         */
        List<StatementEntry> staementEntries =new ArrayList<>();
        String listData = apiClient.getField("048");
        int lenData = listData.length();
        // 30 + 1 + 6 + 20 + 12 + 20 = 89 characters per statement line.
        int SIZE_OF_RECORD = 89;

        if (lenData%SIZE_OF_RECORD!=0){
            Log.v("error", "ERROR parsing list");
            return;
        }
        int cardDataCount=lenData/SIZE_OF_RECORD;

        int position=0;
        for (int i = 0; i < cardDataCount; i++) {

            StatementEntry Entry = new StatementEntry();

            Entry.description=listData.substring(position, position+=30).replaceAll("\\s+$", "");
            // The sign is read but not applied, so statement amounts stay as their text gives
            // them.
            String sign= listData.substring(position, position+=1);
            SimpleDateFormat df = new SimpleDateFormat("yyMMdd");

            try {
                // The date is a six-digit year-month-day; if parsing fails, the entry keeps no
                // date but the slice is still consumed.
                Entry.date = df.parse(listData.substring(position, position+=6).replaceAll("\\s+$", ""));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Amounts use AppConstants.currency, because statement records carry no currency
            // slice.
            Entry.amount=Money.parse(AppConstants.currency+" "+ listData.substring(position, position+=12).replaceAll("\\s+$", ""));
            Entry.reference=listData.substring(position, position+=20).replaceAll("\\s+$", "");

            // The final 20 characters are consumed to reach the next record but are not stored.
            String encodedName =listData.substring(position, position+=20);

            staementEntries.add(Entry);

        }
        // Replaces the previous statement list entirely, unlike parseTransactionList, which
        // appends.
        AccountRepository.getInstance().statements = staementEntries;
    }
}
