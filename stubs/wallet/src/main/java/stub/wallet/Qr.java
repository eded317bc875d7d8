package stub.wallet;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * QR payments to the merchants of data/merchants.json: the paying card is debited, the merchant
 * credited and the payment recorded in the merchant's "payments".
 */
class Qr {
    /** Refusal codes (039) of a QR payment. */
    static final String UNKNOWN_MERCHANT = "003", UNKNOWN_CARD = "014", LOW_BALANCE = "051";

    /**
     * 750: card (061), PIN (052), amount (317) and merchant account (400). Answers the 12-digit
     * reference (037) and the merchant's own reference of the payment (038).
     */
    static void pay(Wallet wallet, JSONObject user, Map<String, String> request, Map<String, String> answer) throws JSONException {
        JSONObject card = find(user.getJSONArray("cards"), "number", request.get("061"));
        JSONObject merchant = find(wallet.data.getJSONArray("merchants"), "account", request.get("400"));
        BigDecimal amount = new BigDecimal(request.get("317"));
        if (!user.getString("pin").equals(request.get("052"))) {
            answer.put("039", Wallet.WRONG_PIN);
        } else if (card == null) {
            answer.put("039", UNKNOWN_CARD);
        } else if (merchant == null) {
            answer.put("039", UNKNOWN_MERCHANT);
        } else if (BigDecimal.valueOf(card.getDouble("balance")).compareTo(amount) < 0) {
            answer.put("039", LOW_BALANCE);
        } else {
            card.put("balance", BigDecimal.valueOf(card.getDouble("balance")).subtract(amount).doubleValue());
            merchant.put("balance", BigDecimal.valueOf(merchant.getDouble("balance")).add(amount).doubleValue());
            JSONArray payments = merchant.getJSONArray("payments");
            String rrn = new SimpleDateFormat("yyMMdd", Locale.US).format(new Date()) + String.format(Locale.US, "%06d", countPayments(wallet) + 1);
            String reference = merchant.getString("id") + "-" + String.format(Locale.US, "%06d", payments.length() + 1);
            payments.put(new JSONObject().put("rrn", rrn).put("reference", reference).put("card", card.getString("number"))
                    .put("customerId", user.getString("customerId")).put("amount", amount.doubleValue()));
            answer.put("037", rrn);
            answer.put("038", reference);
        }
    }

    private static JSONObject find(JSONArray items, String key, String value) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString(key).equals(value)) return items.getJSONObject(i);
        }
        return null;
    }

    private static int countPayments(Wallet wallet) throws JSONException {
        int count = 0;
        JSONArray merchants = wallet.data.getJSONArray("merchants");
        for (int i = 0; i < merchants.length(); i++) count += merchants.getJSONObject(i).getJSONArray("payments").length();
        return count;
    }
}
