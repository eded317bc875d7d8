/*
 * Answers the wallet's older payment codes by reading and changing the JSON tree held in the
 * Wallet's data field, filling the answer map with tag values. The money handlers run in a fixed
 * order: pin compares 052 with the user's PIN, debit finds the card by number and lowers its
 * balance, rounded to hundredths, and record then adds the entry to the user's list and puts the
 * next reference in 037. Any refusal puts a code in 039 and stops before anything changes.
 * References come from a counter kept by each Payments object, starting at 710000000000. userList
 * creates a user's empty list the first time it is needed.
 */
package stub.wallet;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The older payment flows of the wallet stand-in (stubs/wallet/README.md): billers and their bills, bill payment,
 * operators, commission, top-up and e-voucher, send money, cash request, cheque books, beneficiaries.
 * Data: data/payments.json. Every payment debits the card named in 061 and is recorded in the user's
 * "payments" list.
 */
class Payments {
    /** Refusals: the card's balance is too low; no such bill, biller, operator or product. */
    static final String NO_FUNDS = "051", UNKNOWN = "061";

    private final Wallet wallet;
    private long lastReference = 710000000000L;

    Payments(Wallet wallet) {
        this.wallet = wallet;
    }

    /** 141: bill categories (501) and billers (505), both as elements: count, then each record's values. */
    void billers(Map<String, String> answer) throws JSONException {
        JSONArray categories = wallet.data.getJSONArray("billCategories");
        StringBuilder codes = new StringBuilder(element(String.valueOf(categories.length())));
        for (int i = 0; i < categories.length(); i++) {
            codes.append(element(categories.getJSONObject(i).getString("code"))).append(element(categories.getJSONObject(i).getString("name")));
        }
        JSONArray billers = wallet.data.getJSONArray("billers");
        StringBuilder list = new StringBuilder(element(String.valueOf(billers.length())));
        for (int i = 0; i < billers.length(); i++) {
            JSONObject biller = billers.getJSONObject(i);
            for (String key : new String[]{"category", "id", "name", "type", "refHint", "currency"}) {
                list.append(element(biller.getString(key)));
            }
        }
        answer.put("501", codes.toString());
        answer.put("505", list.toString());
    }

    /** 142: the user's bills of biller 109 and number 111, to pay (082 = P) or paid (H), as 151-char records. */
    void bills(JSONObject user, Map<String, String> request, Map<String, String> answer) throws JSONException {
        StringBuilder records = new StringBuilder();
        JSONArray bills = userList("bills", user);
        for (int i = 0; i < bills.length(); i++) {
            JSONObject bill = bills.getJSONObject(i);
            boolean open = bill.getDouble("paid") < bill.getDouble("total");
            if (!bill.getString("biller").equals(request.get("109")) || !bill.getString("number").equals(request.get("111"))
                    || open != "P".equals(request.get("082"))) continue;
            records.append(Wallet.pad(bill.getString("number"), 10)).append("+").append(bill.getString("issued"))
                    .append(Wallet.pad(bill.getString("service"), 40)).append(Wallet.pad(user.getString("name"), 40))
                    .append(bill.getString("due")).append(amount(bill.getDouble("total"))).append(bill.getString("currency"))
                    .append(Wallet.pad(bill.optString("paidAt"), 14)).append(amount(bill.getDouble("paid"))).append(bill.getString("currency"));
        }
        answer.put("112", "00000000" + "99999999" + "000000000000" + "999999999999" + "1");
        answer.put("184", records.substring(0, Math.min(records.length(), 906)));
        answer.put("185", records.substring(Math.min(records.length(), 906)));
    }

    /**
     * 143 / 144: pays 004 of the bill 112 (110 for 144) of biller 109 due on 113 (dd/MM/yyyy; none for a loan) from
     * card 061, plus the fee 187 (144 only).
     */
    void payBill(String code, JSONObject user, Map<String, String> request, Map<String, String> answer) throws JSONException {
        if (!pin(user, request, answer)) return;
        String number = request.get(code.equals("144") ? "110" : "112"), due = request.get("113");
        JSONArray bills = userList("bills", user);
        for (int i = 0; i < bills.length(); i++) {
            JSONObject bill = bills.getJSONObject(i);
            if (!bill.getString("biller").equals(request.get("109")) || !bill.getString("number").equals(number)
                    || !due.isEmpty() && !due.equals(bill.getString("due").replaceAll("(\\d{4})(\\d{2})(\\d{2})", "$3/$2/$1"))) continue;
            double amount = Double.parseDouble(request.get("004"));
            if (amount <= 0 || bill.getDouble("paid") + amount > bill.getDouble("total")) break;
            double fee = code.equals("144") ? Double.parseDouble(request.get("187")) : 0;
            if (!debit(user, request.get("061"), amount + fee, answer)) return;
            bill.put("paid", bill.getDouble("paid") + amount);
            bill.put("paidAt", now());
            record(user, answer, new JSONObject().put("code", code).put("biller", request.get("109")).put("bill", number)
                    .put("amount", amount).put("fee", fee));
            return;
        }
        answer.put("039", UNKNOWN);
    }

    /** 220: operators in 159-char records (145) and product prices in 36-char records (245 + 246). */
    void operators(Map<String, String> answer) throws JSONException {
        StringBuilder records = new StringBuilder();
        JSONArray operators = wallet.data.getJSONArray("operators");
        for (int i = 0; i < operators.length(); i++) {
            JSONObject operator = operators.getJSONObject(i);
            JSONArray products = operator.getJSONArray("products");
            StringBuilder ids = new StringBuilder();
            for (int j = 0; j < products.length(); j++) ids.append(j == 0 ? "" : "|").append(products.getString(j));
            records.append(Wallet.pad(operator.getString("id"), 6)).append(Wallet.pad(operator.getString("reference"), 12))
                    .append(Wallet.pad(operator.getString("name"), 35)).append(Wallet.pad(operator.getString("type"), 3))
                    .append(String.format(Locale.US, "%03d", products.length())).append(Wallet.pad(ids.toString(), 100));
        }
        StringBuilder prices = new StringBuilder();
        JSONArray products = wallet.data.getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            JSONObject product = products.getJSONObject(i);
            prices.append(Wallet.pad(product.getString("id"), 6)).append(Wallet.pad(product.getString("label"), 20))
                    .append(String.format(Locale.US, "%10.2f", product.getDouble("amount")));
        }
        answer.put("145", records.toString());
        answer.put("245", prices.toString());
        answer.put("246", "");
    }

    /** 146: the fee (249) of amount 004 for operator 109 and service 089. */
    void commission(Map<String, String> request, Map<String, String> answer) throws JSONException {
        if (operator("id", request.get("109")) == null) {
            answer.put("039", UNKNOWN);
            return;
        }
        answer.put("249", String.format(Locale.US, "%.2f", fee(request.get("089"), Double.parseDouble(request.get("004")))));
    }

    /** 200: tops up phone 247 with product 063 of operator 144: amount 004 and its fee from card 061. */
    void topUp(JSONObject user, Map<String, String> request, Map<String, String> answer) throws JSONException {
        if (!pin(user, request, answer)) return;
        JSONObject operator = operator("id", request.get("144"));
        if (operator == null || !operator.getJSONArray("products").toString().contains("\"" + request.get("063") + "\"")) {
            answer.put("039", UNKNOWN);
            return;
        }
        double amount = Double.parseDouble(request.get("004")), total = amount + fee("E", amount);
        if (!debit(user, request.get("061"), total, answer)) return;
        String reference = record(user, answer, new JSONObject().put("code", "200").put("operator", operator.getString("id"))
                .put("product", request.get("063")).put("phone", request.get("247")).put("amount", amount).put("total", total));
        answer.put("725", receipt(operator.getString("id"), total, reference));
    }

    /** 210: a voucher of amount 004 from operator 144 (its reference), paid with card 061; memo 143. */
    void voucher(JSONObject user, Map<String, String> request, Map<String, String> answer) throws JSONException {
        if (!pin(user, request, answer)) return;
        JSONObject operator = operator("reference", request.get("144"));
        if (operator == null) {
            answer.put("039", UNKNOWN);
            return;
        }
        double amount = Double.parseDouble(request.get("004"));
        if (!debit(user, request.get("061"), amount, answer)) return;
        String serial = String.format(Locale.US, "VS%010d", lastReference % 10000000000L + 1);
        String secret = String.valueOf(lastReference).substring(4);
        String expiry = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(System.currentTimeMillis() + 365L * 86400000));
        String reference = record(user, answer, new JSONObject().put("code", "210").put("operator", operator.getString("id"))
                .put("amount", amount).put("memo", request.get("143")).put("serial", serial).put("secret", secret));
        answer.put("723", receipt(operator.getString("id"), amount, reference) + element(serial) + element(secret) + element(expiry));
    }

    /** 110: sends 004 hundredths of 143 from account 061 to phone 063 (name 043, reason 159). */
    void sendMoney(JSONObject user, Map<String, String> request, Map<String, String> answer) throws JSONException {
        if (!pin(user, request, answer)) return;
        double amount = Long.parseLong(request.get("004")) / 100.0;
        if (!debit(user, request.get("061"), amount, answer)) return;
        record(user, answer, new JSONObject().put("code", "110").put("phone", request.get("063")).put("name", request.get("043"))
                .put("amount", amount).put("currency", request.get("143")).put("reason", request.get("159")));
    }

    /** 120, 230, 231: requests recorded for the bank's staff: cash, a cheque book, a stopped cheque. */
    void request(String code, JSONObject user, Map<String, String> request, Map<String, String> answer) throws JSONException {
        if (!pin(user, request, answer)) return;
        if (card(user, request.get("061")) == null) {
            answer.put("039", UNKNOWN);
            return;
        }
        JSONObject entry = new JSONObject().put("code", code).put("account", request.get("061"));
        if (code.equals("120")) entry.put("amount", Long.parseLong(request.get("004")) / 100.0).put("currency", request.get("143"))
                .put("description", request.get("159"));
        else entry.put("cheque", request.get("143")).put(code.equals("230") ? "count" : "reason", request.get(code.equals("230") ? "168" : "169"));
        record(user, answer, entry);
    }

    /** 510: adds beneficiary 043 (number), 061 (name), 136 (type); 520: deletes the one named 061. */
    void beneficiary(String code, JSONObject user, Map<String, String> request, Map<String, String> answer) throws JSONException {
        if (!pin(user, request, answer)) return;
        JSONArray beneficiaries = userList("beneficiaries", user);
        if (code.equals("510")) {
            beneficiaries.put(new JSONObject().put("number", request.get("043")).put("name", request.get("061")).put("type", request.get("136")));
            return;
        }
        for (int i = 0; i < beneficiaries.length(); i++) {
            if (beneficiaries.getJSONObject(i).getString("name").equals(request.get("061"))) {
                beneficiaries.remove(i);
                return;
            }
        }
        answer.put("039", UNKNOWN);
    }

    private boolean pin(JSONObject user, Map<String, String> request, Map<String, String> answer) throws JSONException {
        if (user.getString("pin").equals(request.get("052"))) return true;
        answer.put("039", Wallet.WRONG_PIN);
        return false;
    }

    private JSONObject card(JSONObject user, String number) throws JSONException {
        JSONArray cards = user.getJSONArray("cards");
        for (int i = 0; i < cards.length(); i++) {
            if (cards.getJSONObject(i).getString("number").equals(number)) return cards.getJSONObject(i);
        }
        return null;
    }

    /** Takes the sum from the user's card, or refuses: no such card, or too low a balance. */
    private boolean debit(JSONObject user, String number, double sum, Map<String, String> answer) throws JSONException {
        JSONObject card = card(user, number);
        if (card == null) {
            answer.put("039", UNKNOWN);
        } else if (card.getDouble("balance") < sum) {
            answer.put("039", NO_FUNDS);
        } else {
            card.put("balance", Math.round((card.getDouble("balance") - sum) * 100) / 100.0);
            return true;
        }
        return false;
    }

    private JSONObject operator(String key, String value) throws JSONException {
        JSONArray operators = wallet.data.getJSONArray("operators");
        for (int i = 0; i < operators.length(); i++) {
            if (operators.getJSONObject(i).getString(key).equals(value)) return operators.getJSONObject(i);
        }
        return null;
    }

    private double fee(String service, double amount) throws JSONException {
        JSONObject rule = wallet.data.getJSONObject("commissions").getJSONObject(service);
        return Math.max(rule.getDouble("min"), Math.round(amount * rule.getDouble("percent")) / 100.0);
    }

    /** Records the payment under the user with a new 12-digit reference, answered in 037. */
    private String record(JSONObject user, Map<String, String> answer, JSONObject entry) throws JSONException {
        String reference = String.valueOf(++lastReference);
        userList("payments", user).put(entry.put("reference", reference).put("time", now()));
        answer.put("037", reference);
        return reference;
    }

    private JSONArray userList(String key, JSONObject user) throws JSONException {
        JSONObject lists = wallet.data.getJSONObject(key);
        if (!lists.has(user.getString("username"))) lists.put(user.getString("username"), new JSONArray());
        return lists.getJSONArray(user.getString("username"));
    }

    /** The receipt elements: biller, count of bills, total paid, processing and settlement times, reference. */
    private static String receipt(String biller, double total, String reference) {
        String now = now();
        return element(biller) + element("1") + element(String.format(Locale.US, "%.2f", total)) + element(now) + element(now) + element(reference);
    }

    private static String element(String value) {
        return "000" + String.format(Locale.US, "%03d", value.length()) + value;
    }

    private static String amount(double value) {
        return String.format(Locale.US, "%012.2f", value);
    }

    private static String now() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }
}
