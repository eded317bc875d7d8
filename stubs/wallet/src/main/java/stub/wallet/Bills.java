package stub.wallet;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bill payment work of the wallet stand-in (stubs/wallet/README.md), on data/bills.json: the postpaid
 * categories and billers with their service types, fields and list values, each user's bills (761-766,
 * inquiry 770, payment 771), and the telecom lines with their bills behind a one-time code (145, 454, 142).
 * Payments are kept under "postpaid" / "payments" by username.
 */
public class Bills {
    /** Refusal codes (039): an amount the bill does not accept, a card short of amounts and fees, an unknown line. */
    static final String BAD_AMOUNT = "064", NO_FUNDS = "051", UNKNOWN_LINE = "026";

    private static final SecureRandom random = new SecureRandom();

    static void handle(JSONObject data, String code, JSONObject user, Map<String, String> request, Map<String, String> answer)
            throws JSONException, ParseException {
        JSONObject postpaid = data.getJSONObject("postpaid");
        JSONObject biller = find(postpaid.getJSONArray("billers"), "id", request.get("507"));
        switch (code) {
            case "761":
                StringBuilder categories = new StringBuilder(e(postpaid.getJSONArray("categories").length()));
                for (JSONObject category : list(postpaid.getJSONArray("categories"))) {
                    categories.append(e(category.getString("code"))).append(e(category.getString("name")));
                }
                answer.put("501", categories.toString());
                break;
            case "762":
                StringBuilder billers = new StringBuilder(e(postpaid.getJSONArray("billers").length()));
                for (JSONObject one : list(postpaid.getJSONArray("billers"))) {
                    billers.append(e(one.getString("category"))).append(e(one.getString("id"))).append(e(one.getString("name")))
                            .append(e("A")).append(e("")).append(e(one.getString("currency")));
                }
                answer.put("505", billers.toString());
                break;
            case "763":
                StringBuilder services = new StringBuilder(e(biller.getJSONArray("services").length()));
                for (JSONObject service : list(biller.getJSONArray("services"))) {
                    services.append(e(service.getString("code"))).append(e(service.getString("label"))).append(e(""));
                }
                answer.put("512", services.toString());
                break;
            case "764":
                fields(find(biller.getJSONArray("services"), "code", request.get("514")), answer);
                break;
            case "765":
                StringBuilder values = new StringBuilder(e(biller.getJSONObject("lists").getJSONArray(request.get("527")).length()));
                for (JSONObject value : list(biller.getJSONObject("lists").getJSONArray(request.get("527")))) {
                    values.append(e(value.getString("code"))).append(e(value.getString("label")));
                }
                answer.put("532", values.toString());
                break;
            case "770":
                inquiry(postpaid, user, WalletServer.parse(request.get("700")), answer);
                break;
            case "771":
                pay(postpaid, user, request, answer);
                break;
            default:
                throw new IllegalArgumentException("transaction code " + code + " is not served");
        }
    }

    /** One element of a list answer: a tag the app does not check (or the one it checks), a 3-digit length, the value. */
    static String e(Object value) {
        return e("001", value);
    }

    static String e(String tag, Object value) {
        String text = String.valueOf(value);
        return tag + String.format(Locale.US, "%03d", text.length()) + text;
    }

    static List<JSONObject> list(JSONArray array) throws JSONException {
        List<JSONObject> result = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) result.add(array.getJSONObject(i));
        return result;
    }

    static JSONObject find(JSONArray array, String key, String value) throws JSONException {
        for (JSONObject one : list(array)) {
            if (one.getString(key).equals(value)) return one;
        }
        return null;
    }

    /** 764: 517 = a block of [519 separator] count + [id, name, type, max length, min length, Arabic name, list code when LIST]. */
    private static void fields(JSONObject service, Map<String, String> answer) throws JSONException {
        StringBuilder header = new StringBuilder();
        if (service.has("separator")) header.append(e("519", service.getString("separator")));
        header.append(e(service.getJSONArray("fields").length()));
        for (JSONObject field : list(service.getJSONArray("fields"))) {
            header.append(e(field.getInt("id"))).append(e(field.getString("name"))).append(e(field.getString("type")))
                    .append(e(field.getInt("length"))).append(e(field.getInt("min"))).append(e(field.getString("arabic")));
            if (field.getString("type").equals("LIST")) header.append(e(field.getString("list")));
        }
        answer.put("517", e("518", header));
    }

    /** What is left to pay of a bill. */
    private static double remaining(JSONObject bill) throws JSONException {
        return bill.getDouble("amount") - bill.getDouble("paid");
    }

    private static List<JSONObject> bills(JSONObject postpaid, JSONObject user) throws JSONException {
        JSONArray bills = postpaid.getJSONObject("bills").optJSONArray(user.getString("username"));
        return bills == null ? new ArrayList<JSONObject>() : list(bills);
    }

    /**
     * 770: the bills of biller 750, service 753 and billing number 751 that are still due (764 = N: unpaid only),
     * with a due date from 762 to 763 (d/M/yyyy) when given. 720 = biller, count, then per bill: id, 752 bill number,
     * name, service, amount due, 767 quantity, 770 fee, due date, unit, 773 currency, 774 min partial amount,
     * 775 max partial amount, 776 partial payment Y/N, 777 the most an over payment may pay (amount due and the
     * allowed excess), 778 over payment Y/N.
     */
    private static void inquiry(JSONObject postpaid, JSONObject user, Map<String, String> body, Map<String, String> answer)
            throws JSONException, ParseException {
        JSONObject biller = find(postpaid.getJSONArray("billers"), "id", body.get("750"));
        SimpleDateFormat asked = new SimpleDateFormat("d/M/yyyy", Locale.US), kept = new SimpleDateFormat("yyyyMMdd", Locale.US);
        StringBuilder products = new StringBuilder();
        int count = 0;
        for (JSONObject bill : bills(postpaid, user)) {
            if (!bill.getString("biller").equals(body.get("750")) || !bill.getString("service").equals(body.get("753"))
                    || !bill.getString("account").equals(body.get("751"))) continue;
            if ("N".equals(body.get("764")) && remaining(bill) <= 0) continue;
            Date due = kept.parse(bill.getString("due"));
            if (body.containsKey("762") && due.before(asked.parse(body.get("762")))) continue;
            if (body.containsKey("763") && due.after(asked.parse(body.get("763")))) continue;
            count++;
            products.append(e(bill.getString("number"))).append(e("752", bill.getString("number"))).append(e(bill.getString("name")))
                    .append(e(bill.getString("service"))).append(e(String.format(Locale.US, "%.2f", remaining(bill))))
                    .append(e("767", 1)).append(e("770", biller.getInt("fee"))).append(e(bill.getString("due"))).append(e("1"))
                    .append(e("773", biller.getString("currency")))
                    .append(e("774", bill.getInt("minPartial"))).append(e("775", (int) remaining(bill)))
                    .append(e("776", bill.getBoolean("partial") ? "Y" : "N"))
                    .append(e("777", (int) remaining(bill) + bill.getInt("maxOver"))).append(e("778", bill.getBoolean("over") ? "Y" : "N"));
        }
        answer.put("720", e(body.get("750")) + e(count) + products);
    }

    /** The fields of a bulk body in their order: tag, value (tags repeat once per bill). */
    private static List<String[]> elements(String body) {
        List<String[]> result = new ArrayList<>();
        for (int i = 0; i < body.length(); ) {
            int length = Integer.parseInt(body.substring(i + 3, i + 6));
            result.add(new String[]{body.substring(i, i + 3), body.substring(i + 6, i + 6 + length)});
            i += 6 + length;
        }
        return result;
    }

    /**
     * 771: PIN (052), card (061) and 701 = 750 biller, 711 count, then per bill 751 billing number, 752 bill number,
     * 753 service, 766 quantity, 779 amount due, 789 amount paid. An amount below what is due needs a bill open to
     * partial payment and at least its minimum; above it, a bill open to over payment and at most its maximum over.
     * Debits the amounts and the biller's fee per bill, marks the bills paid, and answers 721 = biller, count,
     * total paid, processing date, settlement date, reference.
     */
    private static void pay(JSONObject postpaid, JSONObject user, Map<String, String> request, Map<String, String> answer)
            throws JSONException {
        if (!user.getString("pin").equals(request.get("052"))) {
            answer.put("039", Wallet.WRONG_PIN);
            return;
        }
        String billerId = null, account = null, number = null, service = null;
        JSONObject biller = null;
        List<JSONObject> paid = new ArrayList<>();
        List<Double> amounts = new ArrayList<>();
        double total = 0, debit = 0;
        for (String[] element : elements(request.get("701"))) {
            switch (element[0]) {
                case "750": billerId = element[1]; biller = find(postpaid.getJSONArray("billers"), "id", billerId); break;
                case "751": account = element[1]; break;
                case "752": number = element[1]; break;
                case "753": service = element[1]; break;
                case "789":
                    JSONObject bill = null;
                    for (JSONObject one : bills(postpaid, user)) {
                        if (one.getString("biller").equals(billerId) && one.getString("service").equals(service)
                                && one.getString("account").equals(account) && one.getString("number").equals(number)) bill = one;
                    }
                    double amount = Double.parseDouble(element[1]), due = bill == null ? 0 : remaining(bill);
                    if (bill == null || amount <= 0 || paid.contains(bill)
                            || amount < due && (!bill.getBoolean("partial") || amount < bill.getInt("minPartial"))
                            || amount > due && (!bill.getBoolean("over") || amount > due + bill.getInt("maxOver"))) {
                        answer.put("039", BAD_AMOUNT);
                        return;
                    }
                    paid.add(bill);
                    amounts.add(amount);
                    total += amount;
                    debit += amount + biller.getInt("fee");
                    break;
                default:
                    break;
            }
        }
        JSONObject card = find(user.getJSONArray("cards"), "number", request.get("061"));
        if (card == null || card.getDouble("balance") < debit) {
            answer.put("039", NO_FUNDS);
            return;
        }
        String now = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        card.put("balance", card.getDouble("balance") - debit);
        JSONArray numbers = new JSONArray();
        for (int i = 0; i < paid.size(); i++) {
            paid.get(i).put("paid", paid.get(i).getDouble("paid") + amounts.get(i)).put("paidAt", now);
            numbers.put(paid.get(i).getString("number"));
        }
        String reference = String.format(Locale.US, "%012d", Math.floorMod(random.nextLong(), 1000000000000L));
        postpaid.getJSONObject("payments").append(user.getString("username"), new JSONObject().put("reference", reference)
                .put("biller", billerId).put("bills", numbers).put("card", card.getString("number")).put("paid", total).put("debited", debit));
        answer.put("721", e(billerId) + e(paid.size()) + e(String.format(Locale.US, "%.2f", total)) + e(now) + e(now) + e(reference));
    }

    /**
     * 145: the telecom line of reference 015. Its one-time code goes by SMS to the line (printed here); answers the
     * code's id (009) and the line (056).
     */
    static void telecomOtp(JSONObject data, Map<String, String> request, Map<String, String> answer) throws JSONException {
        JSONObject telecom = data.getJSONObject("telecom");
        JSONObject line = find(telecom.getJSONArray("lines"), "reference", request.get("015"));
        if (line == null) {
            answer.put("039", UNKNOWN_LINE);
            return;
        }
        String id = String.format(Locale.US, "%08d", random.nextInt(100000000));
        String otp = String.format(Locale.US, "%06d", random.nextInt(1000000));
        telecom.getJSONObject("otps").put(id, new JSONObject().put("code", otp).put("line", line.getString("reference")));
        System.out.println("SMS to " + line.getString("reference") + ": your code is " + otp);
        answer.put("009", id);
        answer.put("056", line.getString("reference"));
    }

    /** The last one-time code sent to a telecom line, or null. */
    public static String lastTelecomOtp(JSONObject data, String reference) throws JSONException {
        String code = null;
        JSONObject otps = data.getJSONObject("telecom").getJSONObject("otps");
        for (java.util.Iterator<String> ids = otps.keys(); ids.hasNext(); ) {
            JSONObject otp = otps.getJSONObject(ids.next());
            if (otp.getString("line").equals(reference)) code = otp.getString("code");
        }
        return code;
    }

    /** 454: the code (055) of the id 009; a right one opens the line's bills to this user. */
    static void checkTelecomOtp(JSONObject data, JSONObject user, Map<String, String> request, Map<String, String> answer)
            throws JSONException {
        JSONObject telecom = data.getJSONObject("telecom");
        JSONObject otp = telecom.getJSONObject("otps").optJSONObject(request.get("009"));
        if (otp == null || !otp.getString("code").equals(request.get("055"))) {
            answer.put("039", Wallet.WRONG_OTP);
            return;
        }
        telecom.getJSONObject("otps").remove(request.get("009"));
        telecom.getJSONObject("verified").append(user.getString("username"), otp.getString("line"));
    }

    /** True when a 142 request names a telecom line (110) of its biller (109). */
    static boolean isTelecom(JSONObject data, Map<String, String> request) throws JSONException {
        JSONObject line = find(data.getJSONObject("telecom").getJSONArray("lines"), "reference", request.get("110"));
        return line != null && line.getString("biller").equals(request.get("109"));
    }

    /**
     * 142: the bills of the line 110 of biller 109, once the user gave its code: to pay (082 = P) as online records
     * (187: total, amount due, the line's reference in 20 zero-padded chars, currency), or paid (H) as bill records
     * (184 + 185, 151 chars each).
     */
    static void telecomBills(JSONObject data, JSONObject user, Map<String, String> request, Map<String, String> answer)
            throws JSONException {
        JSONObject telecom = data.getJSONObject("telecom");
        JSONObject line = find(telecom.getJSONArray("lines"), "reference", request.get("110"));
        JSONArray verified = telecom.getJSONObject("verified").optJSONArray(user.getString("username"));
        if (verified == null || !verified.toString().contains("\"" + line.getString("reference") + "\"")) {
            answer.put("039", Wallet.WRONG_OTP);
            return;
        }
        StringBuilder online = new StringBuilder(), records = new StringBuilder();
        for (JSONObject bill : list(telecom.getJSONObject("bills").getJSONArray(line.getString("reference")))) {
            double due = bill.getDouble("total") - bill.getDouble("paid");
            if ("P".equals(request.get("082")) && due > 0) {
                online.append(String.format(Locale.US, "%015.2f%015.2f", bill.getDouble("total"), due))
                        .append(String.format("%20s", line.getString("reference")).replace(' ', '0')).append("SYP");
            } else if ("H".equals(request.get("082")) && bill.getDouble("paid") > 0) {
                records.append(Wallet.pad(bill.getString("number"), 10)).append("+").append(bill.getString("issued"))
                        .append(Wallet.pad(bill.getString("service"), 40)).append(Wallet.pad(user.getString("name"), 40))
                        .append(bill.getString("due")).append(String.format(Locale.US, "%012.2f", bill.getDouble("total"))).append("SYP")
                        .append(Wallet.pad(bill.getString("paidAt"), 14))
                        .append(String.format(Locale.US, "%012.2f", bill.getDouble("paid"))).append("SYP");
            }
        }
        answer.put("112", "00000000" + "99999999" + "000000000000" + "999999999999" + "1");
        answer.put("187", online.toString());
        answer.put("184", records.substring(0, Math.min(records.length(), 906)));
        answer.put("185", records.substring(Math.min(records.length(), 906)));
    }
}
