/*
 * Serves card requests by reading and changing the JSON user records in place. The action,
 * new-card and e-commerce purchase handlers first compare field 052 with the user's PIN and answer
 * 039 with Wallet.WRONG_PIN on a mismatch. Card lookups go through card(), which scans the user's
 * "cards" array for the exact 16-digit number and throws IllegalArgumentException when none
 * matches. The list handlers build fixed-width records with Wallet.pad and Locale.US number
 * formats. Transactions are paged ten at a time from page field 160 (page 2 starts at record 20),
 * and the text is split at 999 characters between 107 and 207. Denominations are answered as
 * nested fields encoded by WalletServer.encode, with the header pairs first and then one group for
 * each item.
 */
package stub.wallet;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cards' work of the wallet stand-in: card actions, card transactions, the new-card lists and
 * request, and the e-commerce (virtual) card. Cards live in data/users.json under each user; the
 * lists offered for a new card and the e-commerce denominations in data/cards.json.
 */
class Cards {

    /** 331 default, 332 stolen, 333 damaged, 334 activate, 351 block, 371 withdrawal, 392 get PIN: card (106), PIN (052). */
    static void action(String code, JSONObject user, Map<String, String> request, Map<String, String> answer) throws JSONException {
        if (!user.getString("pin").equals(request.get("052"))) {
            answer.put("039", Wallet.WRONG_PIN);
            return;
        }
        JSONObject card = card(user, request.get("106"));
        switch (code) {
            case "331":
                JSONArray cards = user.getJSONArray("cards");
                for (int i = 0; i < cards.length(); i++) cards.getJSONObject(i).put("default", false);
                card.put("default", true);
                break;
            case "334":
                card.put("active", true).put("status", "A");
                break;
            case "392":
                System.out.println("SMS to " + user.getString("phone") + ": the PIN of your card ending "
                        + card.getString("number").substring(12) + " is " + card.getString("pin"));
                card.put("pinSent", true);
                break;
            default:
                // stolen, damaged, blocked, withdrawn: the card stops working
                card.put("active", false).put("status", code.equals("332") ? "S" : code.equals("333") ? "D" : code.equals("351") ? "B" : "W");
        }
    }

    /** 340: card (106), page (160); ten 110-char records a page in 107, going on in 207. */
    static void transactions(JSONObject user, Map<String, String> request, Map<String, String> answer) throws JSONException {
        JSONObject card = card(user, request.get("106"));
        JSONArray transactions = card.optJSONArray("transactions");
        StringBuilder records = new StringBuilder();
        int first = Integer.parseInt(request.get("160")) * 10;
        for (int i = first; transactions != null && i < Math.min(first + 10, transactions.length()); i++) {
            JSONObject t = transactions.getJSONObject(i);
            double amount = t.getDouble("amount");
            String currency = card.getString("currency");
            records.append(t.getString("date")).append(Wallet.pad(t.getString("description"), 23))
                    .append(Wallet.pad(t.getString("approval"), 6)).append(String.format(Locale.US, "%012.2f", Math.abs(amount)))
                    .append(String.format(Locale.US, "%08.2f", t.getDouble("fee"))).append(amount < 0 ? "D" : "C").append(currency)
                    .append(String.format(Locale.US, "%012.2f", Math.abs(amount))).append(currency)
                    .append(Wallet.pad(t.getString("rrn"), 30));
        }
        answer.put("107", records.substring(0, Math.min(999, records.length())));
        answer.put("207", records.substring(Math.min(999, records.length())));
    }

    /** 360: the products of a card type (200), 81-char records in 190. */
    static void products(JSONObject data, Map<String, String> request, Map<String, String> answer) throws JSONException {
        StringBuilder records = new StringBuilder();
        JSONArray products = data.getJSONArray("cardProducts");
        for (int i = 0; i < products.length(); i++) {
            JSONObject product = products.getJSONObject(i);
            if (!product.getString("type").equals(request.get("200"))) continue;
            records.append(Wallet.pad(product.getString("code"), 10)).append(Wallet.pad(product.getString("name"), 40))
                    .append(Wallet.pad("", 31));
        }
        answer.put("190", records.toString());
    }

    /** 370: account programs, 105-char records in 192. */
    static void programs(JSONObject data, Map<String, String> answer) throws JSONException {
        StringBuilder records = new StringBuilder();
        JSONArray programs = data.getJSONArray("cardPrograms");
        for (int i = 0; i < programs.length(); i++) {
            JSONObject program = programs.getJSONObject(i);
            records.append(Wallet.pad(program.getString("code"), 10)).append(Wallet.pad(program.getString("name"), 40)).append(" ")
                    .append(String.format(Locale.US, "%012.2f%015.2f%012.2f%015.2f", program.getDouble("initAmount"),
                            program.getDouble("maxReload"), program.getDouble("minReload"), program.getDouble("limit")));
        }
        answer.put("192", records.toString());
    }

    /** 380: currencies, 46-char records in 194. */
    static void currencies(JSONObject data, Map<String, String> answer) throws JSONException {
        StringBuilder records = new StringBuilder();
        JSONArray currencies = data.getJSONArray("cardCurrencies");
        for (int i = 0; i < currencies.length(); i++) {
            JSONObject currency = currencies.getJSONObject(i);
            records.append(currency.getString("numeric")).append(Wallet.pad(currency.getString("name"), 40)).append(currency.getString("alpha"));
        }
        answer.put("194", records.toString());
    }

    /**
     * 390 plastic / 391 virtual card: PIN (052), name (198), top-up amount (199), currency (197),
     * product (196), account program (195). The new card is added to the user's cards.
     */
    static void newCard(String code, JSONObject user, Map<String, String> request, Map<String, String> answer) throws JSONException {
        if (!user.getString("pin").equals(request.get("052"))) {
            answer.put("039", Wallet.WRONG_PIN);
            return;
        }
        JSONArray cards = user.getJSONArray("cards");
        Calendar expiry = Calendar.getInstance();
        expiry.add(Calendar.YEAR, 3);
        cards.put(new JSONObject()
                .put("number", String.format(Locale.US, "4000%04d%08d", user.getInt("customerId") % 10000, cards.length() + 1))
                .put("expiry", new SimpleDateFormat("yyMM", Locale.US).format(expiry.getTime()))
                .put("holder", request.get("198").toUpperCase(Locale.US))
                .put("cardNumber", String.format(Locale.US, "C%09d", user.getInt("customerId") % 1000 * 1000 + cards.length() + 1))
                .put("status", "A").put("type", code.equals("390") ? "P" : "V").put("category", "1")
                .put("active", true).put("default", false)
                .put("balance", Double.parseDouble(request.get("199"))).put("currency", request.get("197"))
                .put("product", request.get("196").trim()).put("program", request.get("195").trim())
                .put("pin", user.getString("pin")));
    }

    /** 491: e-commerce denominations, nested in 480: 481 currency, 482 count, then 483-486 for each. */
    static void denominations(JSONObject data, Map<String, String> answer) throws JSONException {
        JSONObject denominations = data.getJSONObject("ecommerceDenominations");
        JSONArray items = denominations.getJSONArray("items");
        Map<String, String> nested = new java.util.LinkedHashMap<>();
        nested.put("481", denominations.getString("currency"));
        nested.put("482", String.valueOf(items.length()));
        StringBuilder value = new StringBuilder(WalletServer.encode(nested));
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            nested.clear();
            nested.put("483", item.getString("id"));
            nested.put("484", item.getString("name"));
            nested.put("485", item.getString("value"));
            nested.put("486", item.getString("description"));
            value.append(WalletServer.encode(nested));
        }
        answer.put("480", value.toString());
    }

    /**
     * 492: buys an e-commerce card: PIN (052), paying card (061), denomination (483), amount (487),
     * currency (481). The paying card is debited and the virtual card kept under the user's
     * "ecommerceCards".
     */
    static void ecommerceCard(JSONObject user, Map<String, String> request, Map<String, String> answer) throws JSONException {
        if (!user.getString("pin").equals(request.get("052"))) {
            answer.put("039", Wallet.WRONG_PIN);
            return;
        }
        JSONObject card = card(user, request.get("061"));
        double amount = Double.parseDouble(request.get("487"));
        card.put("balance", card.getDouble("balance") - amount);
        if (!user.has("ecommerceCards")) user.put("ecommerceCards", new JSONArray());
        user.getJSONArray("ecommerceCards").put(new JSONObject().put("denomination", request.get("483"))
                .put("amount", amount).put("currency", request.get("481")).put("paidWith", card.getString("number")));
    }

    /** The user's card of this 16-digit number. */
    private static JSONObject card(JSONObject user, String number) throws JSONException {
        JSONArray cards = user.getJSONArray("cards");
        for (int i = 0; i < cards.length(); i++) {
            if (cards.getJSONObject(i).getString("number").equals(number)) return cards.getJSONObject(i);
        }
        throw new IllegalArgumentException("no card " + number);
    }
}
