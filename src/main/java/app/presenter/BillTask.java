/*
 * Requests the bills a biller holds for a contract and turns the fixed-width reply into
 * BillDetails objects stored on the AccountRepository singleton. loadBillerBills builds the
 * request from the repository's customer id and session token, then starts the inherited SOAP
 * task. parseBills reads three text fields of the reply: a 41-character limits header, a list of
 * 53-character online bills and a list of 151-character bills. Every parsed bill copies the
 * header's limits and status. Trimming bill references reads AppState's current payment request,
 * so that request must already be set when parsing runs.
 */
package app.presenter;

import android.util.Log;

import app.model.AccountRepository;
import app.model.AppState;
import app.model.BillDetails;

import app.service.request.base.SoapRequestTask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ma.s2m.samapay.customer.activities.base.BaseActivity;
import ma.s2m.samapay.customer.config.AppConstants;
import ma.s2m.samapay.customer.service.lib.RequestMessageBuilder;

import org.joda.money.Money;

public class BillTask extends SoapRequestTask {
    /**
     * Replaced by a new builder on every request and every parse, so it holds no state between
     * calls.
     */
    private RequestMessageBuilder apiClient;

    public BillTask(BaseActivity activity) {
        super(activity);
    }
    /**
     * Both requestBody and token are assigned before execute(), so the task starts with the
     * current customer id and session token. The five arguments are passed to the builder
     * unchanged.
     */
    public void loadBillerBills(String billCode, String serviceCode, String contract, String serverNumber, String amountValue) {
        Log.v(AppConstants.extraService, "************** Biller Bills List *************** ");
        apiClient = new RequestMessageBuilder();
        this.requestBody = apiClient.buildBillerBillsRequest(AccountRepository.getInstance().customerId,billCode, serviceCode, contract, serverNumber, amountValue);
        this.token = AccountRepository.getInstance().sessionToken;
        execute();
    }
    /**
     * Stops without assigning AccountRepository.bills if either bill list has a bad length, so the
     * repository keeps whatever list it held before. Bills already parsed from the online list are
     * then discarded too.
     */
    public void parseBills (String input){

        apiClient = new RequestMessageBuilder();
        apiClient.parseFields(input, false);

        List<BillDetails> bills =new ArrayList<>();
        String status = "";

        BillDetails bl = new BillDetails();
        // The header is only trusted at exactly 41 characters (8 + 8 + 12 + 12 + 1). Any other
        // length, including an absent or empty field, falls back to zero totals, a very large
        // maximum due and status "2".
        String  header = apiClient.getField("112");
        if (header.length()!=41){
            bl.minTotal = Money.parse(AppConstants.currency.toString()+"0");
            bl.maxTotal = Money.parse(AppConstants.currency.toString()+"0");
            bl.maxDue = Money.parse(AppConstants.currency.toString()+"99999999999");
            bl.minDue = Money.parse(AppConstants.currency.toString()+"0");
            status ="2";
        }else{
            // Each slice has its trailing spaces stripped and is prefixed with the currency code
            // and a space. For example, characters 0 to 7 reading "100     " become the minimum
            // total "<currency> 100".
            bl.minTotal = Money.parse(AppConstants.currency.toString()+" "+header.substring(0, 8).replaceAll("\\s+$", ""));
            bl.maxTotal = Money.parse(AppConstants.currency.toString()+" "+header.substring(8, 16).replaceAll("\\s+$", ""));
            bl.minDue = Money.parse(AppConstants.currency.toString()+" "+header.substring(16, 28).replaceAll("\\s+$", ""));
            bl.maxDue = Money.parse(AppConstants.currency.toString()+" "+header.substring(28, 40).replaceAll("\\s+$", ""));
            // The status is the single character at offset 40, the last one in the header.
            status = header.substring(40, 41).replaceAll("\\s+$", "");
        }
        bl.status = status;


        String listData1 = apiClient.getField("187");

        int lenData = listData1.length();
        // Each online record is 15 (total) + 15 (amount) + 20 (bill number) + 3 (currency) = 53
        // characters. The loop advances position by exactly those widths.
        int SIZE_OF_RECORD = 53;

        if (lenData%SIZE_OF_RECORD!=0){
            Log.v("error", "ERROR parsing list of bills ONLINE (TOTAL_SIZE:"+SIZE_OF_RECORD+" lenData:"+lenData+")");
            return;
        }

        int cardDataCount=lenData/SIZE_OF_RECORD;

        int position=0;
        for (int i = 0; i < cardDataCount; i++) {
            BillDetails bill = new BillDetails();
            // position += 15 inside substring first supplies the old position as the start and
            // then the advanced one as the end, so each call consumes the next slice.
            String total = listData1.substring(position, position+=15).replaceAll("\\s+$", "");
            String amount = listData1.substring(position, position+=15).replaceAll("\\s+$", "");
            bill.billNumber=listData1.substring(position, position+=20).replaceAll("\\s+$", "");
            // shorten the reference to the bill reference typed for the request when it ends with it
            int suffixLen = AppState.getInstance().paymentRequest.bill.billRef.length();
            int referenceLen = bill.billNumber.length();
            // Compares the tail of the returned bill number with the typed reference. For example,
            // with typed "12345" and returned "0000012345", the last 5 characters match, so the
            // bill number becomes "12345". Math.max keeps the start index from going negative when
            // the typed reference is longer.
            if (bill.billNumber.substring(Math.max(0, referenceLen-suffixLen)).equals(AppState.getInstance().paymentRequest.bill.billRef)){
                bill.billNumber =AppState.getInstance().paymentRequest.bill.billRef;
            }
            bill.currencyCode = listData1.substring(position, position+=3).replaceAll("\\s+$", "");

            // Amounts are parsed in each record's own currency, not in AppConstants.currency as
            // the header is.
            bill.totalAmount=Money.parse(bill.currencyCode+" "+total);
            bill.amount=Money.parse(bill.currencyCode+" "+amount);
            bill.serviceName = bill.billNumber;
            // Online bills ("O") start with the full total as remaining, unlike the "F" bills
            // below, where the paid amount is subtracted.
            bill.remainingAmount = bill.totalAmount;
            bill.billType = "O";
            bill.minTotal = bl.minTotal;
            bill.maxTotal = bl.maxTotal;
            bill.maxDue = bl.maxDue;
            bill.minDue = bl.minDue;
            bill.status = bl.status;
            bills.add(bill);
        }

        // Fields 184 and 185 are concatenated, so a record may straddle the two. Only the combined
        // length has to be a multiple of 151.
        String listData = apiClient.getField("184") + apiClient.getField("185");
        lenData = listData.length();
        // 10 + 1 + 8 + 40 + 40 + 8 + 12 + 3 + 14 + 12 + 3 = 151 characters per record.
        SIZE_OF_RECORD = 151;

        if (lenData%SIZE_OF_RECORD!=0){
            Log.v("error", "ERROR parsing list of bills (TOTAL_SIZE:"+SIZE_OF_RECORD+" lenData:"+lenData+")");
            return;
        }

        cardDataCount=lenData/SIZE_OF_RECORD;

        position=0;
        for (int i = 0; i < cardDataCount; i++) {
            BillDetails bill = new BillDetails();

            bill.billNumber=listData.substring(position, position+=10).replaceAll("\\s+$", "");
            String sign = listData.substring(position, position+=1).replaceAll("\\s+$", "");

            SimpleDateFormat df1 = new SimpleDateFormat("yyyyMMdd");
            String issueD =listData.substring(position, position+=8).replaceAll("\\s+$", "");
            // An unparsable date is only logged. The bill keeps its default issueDate and parsing
            // continues with the next slice.
            try {
                Date date = df1.parse(issueD);
                SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
                bill.issueDate = formatter.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            bill.serviceName =listData.substring(position, position+=40).replaceAll("\\s+$", "");
            bill.customerName =listData.substring(position, position+=40).replaceAll("\\s+$", "");

            SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
            String dueDate=listData.substring(position, position+=8).replaceAll("\\s+$", "");
            try {
                Date date2 = df.parse(dueDate);
                SimpleDateFormat formatter2 = new SimpleDateFormat("dd/MM/yyyy");
                bill.dueDate = formatter2.format(date2);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            String total = listData.substring(position, position+=12).replaceAll("\\s+$", "");
            bill.currency = listData.substring(position, position+=3).replaceAll("\\s+$", "");
            // The total and the paid amount each carry their own currency code, read from separate
            // 3-character slices.
            bill.totalAmount=Money.parse(bill.currency+" "+total);

            SimpleDateFormat df2 = new SimpleDateFormat("yyyyMMddHHmmss");
            String paymentDate=listData.substring(position, position+=14).replaceAll("\\s+$", "");
            try {
                Date date3 = df2.parse(paymentDate);
                SimpleDateFormat formatter3 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                bill.paymentTime = formatter3.format(date3);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            String amount= listData.substring(position, position+=12).replaceAll("\\s+$", "");
            bill.currencyCode = listData.substring(position, position+=3).replaceAll("\\s+$", "");
            bill.amount = Money.parse(bill.currencyCode+" "+amount);

            bill.billType="F";
            bill.minTotal = bl.minTotal;
            bill.minDue = bl.minDue;
            bill.maxDue = bl.maxDue;
            bill.maxTotal = bl.maxTotal;
            bill.status = bl.status;
            // Remaining = total minus paid amount. Money.minus needs both values in the same
            // currency, so a record whose two currency codes differ would throw here.
            bill.remainingAmount = (bill.totalAmount.minus(bill.amount));
            bills.add(bill);
        }
        // Replaces the whole list, so online ("O") bills come first, followed by "F" bills in
        // reply order.
        AccountRepository.getInstance().bills = bills;

    }
}
