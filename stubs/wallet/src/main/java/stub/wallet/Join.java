package stub.wallet;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Transactions waiting for the user's validation (data/join.json, "joinTransactions" by username): the list (160),
 * validation, sent under the transaction's own type as the code (reference 061, account 036, PIN 052), and
 * deletion (161). Validating debits the transaction's card; both move it to the user's "joinDone".
 */
class Join {
    /** Refusal: no such transaction waiting (already validated or deleted). */
    static final String NOT_WAITING = "025";

    /** Types whose validation gives a secret code to hand on: money to collect, a voucher (147 instead of 155). */
    private static final String SEND_MONEY = "110", VOUCHER = "210";

    private static final SecureRandom random = new SecureRandom();
    private static long lastReference = 720000000000L;

    /** Whether the request validates one of the user's waiting transactions (then its code is the type). */
    static boolean isValidation(JSONObject data, String code, JSONObject user, Map<String, String> request) throws JSONException {
        return !code.equals("161") && waiting(data, user, request) != null;
    }

    /** 160: the waiting transactions, 195-char records (reference 25, account 12, type 3, hundredths 12, currency 3, text 140) in 164. */
    static void list(JSONObject data, JSONObject user, Map<String, String> answer) throws JSONException {
        StringBuilder records = new StringBuilder();
        JSONArray items = userList(data, "joinTransactions", user);
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            records.append(Wallet.pad(item.getString("reference"), 25)).append(Wallet.pad(item.getString("account"), 12))
                    .append(item.getString("type")).append(String.format(Locale.US, "%012d", Math.round(item.getDouble("amount") * 100)))
                    .append(item.getString("currency")).append(Wallet.pad(item.getString("details"), 140));
        }
        answer.put("164", records.toString());
    }

    /** Validation: the card is debited; answers the reference (037) and, for money or a voucher, a secret code. */
    static void validate(JSONObject data, String code, JSONObject user, Map<String, String> request, Map<String, String> answer) throws JSONException {
        JSONObject item = waiting(data, user, request);
        JSONObject card = Info.find(user.getJSONArray("cards"), "number", item.getString("card"));
        if (!user.getString("pin").equals(request.get("052"))) {
            answer.put("039", Wallet.WRONG_PIN);
        } else if (card.getDouble("balance") < item.getDouble("amount")) {
            answer.put("039", Payments.NO_FUNDS);
        } else {
            card.put("balance", Math.round((card.getDouble("balance") - item.getDouble("amount")) * 100) / 100.0);
            String rrn = String.valueOf(++lastReference);
            answer.put("037", rrn);
            if (code.equals(SEND_MONEY) || code.equals(VOUCHER)) {
                String secret = String.format(Locale.US, "%06d", random.nextInt(1000000));
                answer.put(code.equals(VOUCHER) ? "147" : "155", secret);
                item.put("secret", secret);
            }
            done(data, user, item.put("state", "validated").put("rrn", rrn));
        }
    }

    /** 161: the transaction (061) is dropped, nothing is debited. */
    static void delete(JSONObject data, JSONObject user, Map<String, String> request, Map<String, String> answer) throws JSONException {
        JSONObject item = waiting(data, user, request);
        if (!user.getString("pin").equals(request.get("052"))) {
            answer.put("039", Wallet.WRONG_PIN);
        } else if (item == null) {
            answer.put("039", NOT_WAITING);
        } else {
            done(data, user, item.put("state", "deleted"));
        }
    }

    private static JSONObject waiting(JSONObject data, JSONObject user, Map<String, String> request) throws JSONException {
        JSONObject item = Info.find(userList(data, "joinTransactions", user), "reference", request.get("061"));
        return item != null && item.getString("account").equals(request.get("036")) ? item : null;
    }

    private static void done(JSONObject data, JSONObject user, JSONObject item) throws JSONException {
        JSONArray items = userList(data, "joinTransactions", user);
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i) == item) items.remove(i);
        }
        userList(data, "joinDone", user).put(item.put("time", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date())));
    }

    private static JSONArray userList(JSONObject data, String key, JSONObject user) throws JSONException {
        JSONObject lists = data.getJSONObject(key);
        if (!lists.has(user.getString("username"))) lists.put(user.getString("username"), new JSONArray());
        return lists.getJSONArray(user.getString("username"));
    }
}
