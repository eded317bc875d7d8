package stub.wallet;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Card-to-card transfers (100 between the user's own cards, 101 to any other card: another user's,
 * a third party's or the Careem card of data/transfers.json "otherCards"). The fee of each code is
 * in "transferFees"; done transfers are kept in "transfers" by username.
 */
class Transfers {
    /** Refusal codes (039). */
    static final String UNKNOWN_CARD = "014", NOT_ENOUGH = "051";

    private static final SecureRandom random = new SecureRandom();

    /**
     * 100 / 101: PIN (052), amount (004), from card (061), to card (062) and, for a Careem top-up,
     * who pays the fee (089: "S" the source card, "D" the destination card). Answers the reference (037).
     */
    static void transfer(Wallet wallet, JSONObject user, String code, Map<String, String> request, Map<String, String> answer)
            throws JSONException {
        if (!user.getString("pin").equals(request.get("052"))) {
            answer.put("039", Wallet.WRONG_PIN);
            return;
        }
        JSONObject from = find(user.getJSONArray("cards"), request.get("061"));
        JSONObject to = code.equals("100") ? find(user.getJSONArray("cards"), request.get("062")) : anyCard(wallet, request.get("062"));
        if (from == null || to == null || from == to) {
            answer.put("039", UNKNOWN_CARD);
            return;
        }
        BigDecimal amount = new BigDecimal(request.get("004"));
        BigDecimal fee = BigDecimal.valueOf(wallet.data.getJSONObject("transferFees").optDouble(code, 0));
        boolean destinationPays = "D".equals(request.get("089"));
        BigDecimal debit = destinationPays ? amount : amount.add(fee);
        BigDecimal credit = destinationPays ? amount.subtract(fee) : amount;
        BigDecimal balance = BigDecimal.valueOf(from.getDouble("balance"));
        if (debit.compareTo(balance) > 0) {
            answer.put("039", NOT_ENOUGH);
            return;
        }
        from.put("balance", balance.subtract(debit).doubleValue());
        to.put("balance", BigDecimal.valueOf(to.getDouble("balance")).add(credit).doubleValue());

        String reference = String.format(Locale.US, "%012d", (random.nextLong() & Long.MAX_VALUE) % 1000000000000L);
        JSONObject done = new JSONObject()
                .put("reference", reference).put("code", code)
                .put("from", from.getString("number")).put("to", to.getString("number"))
                .put("amount", amount.doubleValue()).put("fee", fee.doubleValue()).put("feePaidBy", destinationPays ? "D" : "S")
                .put("date", new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US).format(new Date()));
        JSONObject transfers = wallet.data.getJSONObject("transfers");
        if (!transfers.has(user.getString("username"))) transfers.put(user.getString("username"), new JSONArray());
        transfers.getJSONArray(user.getString("username")).put(done);
        answer.put("037", reference);
    }

    /** Any card the wallet knows by its number: a user's or one of "otherCards". */
    static JSONObject anyCard(Wallet wallet, String number) throws JSONException {
        JSONArray users = wallet.data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject card = find(users.getJSONObject(i).getJSONArray("cards"), number);
            if (card != null) return card;
        }
        return find(wallet.data.getJSONArray("otherCards"), number);
    }

    static JSONObject find(JSONArray cards, String number) throws JSONException {
        for (int i = 0; i < cards.length(); i++) {
            if (cards.getJSONObject(i).getString("number").equals(number)) return cards.getJSONObject(i);
        }
        return null;
    }
}
