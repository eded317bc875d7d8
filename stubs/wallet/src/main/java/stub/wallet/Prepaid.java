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
 * Mobile top-up and e-voucher work of the wallet stand-in (stubs/wallet/README.md), on the "prepaid" data of
 * data/prepaid.json: the categories and operators of the two prepaid kinds, each operator's service types,
 * fields, lists, denominations and fee, and the e-vouchers in stock. Payments are kept under "prepaidPayments".
 */
class Prepaid {
    /** Refusal codes (039): an amount the service does not sell, a card short of amount and fee (err_051 is the
     * transfers' and payments' string), no voucher left. */
    static final String BAD_AMOUNT = "013", NO_FUNDS = "051", SOLD_OUT = "093";

    static final String TOPUP = "PREPAID E-TOPUP", VOUCHER = "PREPAID E-VOUCHER";

    private static final SecureRandom random = new SecureRandom();

    /** True when a 761-766 request is about the prepaid kinds: its kind (516) or its operator (507) is one of them. */
    static boolean handles(JSONObject data, Map<String, String> request) throws JSONException {
        String kind = request.get("516");
        if (kind != null && !request.containsKey("507")) return kind.equals(TOPUP) || kind.equals(VOUCHER);
        return operator(data, request.get("507")) != null;
    }

    static void handle(JSONObject data, String code, JSONObject user, Map<String, String> request, Map<String, String> answer)
            throws JSONException {
        JSONObject prepaid = data.getJSONObject("prepaid");
        JSONObject operator = operator(data, request.get("507"));
        switch (code) {
            case "761":
                categories(prepaid.getJSONObject("categories").optJSONArray(request.get("516")), answer);
                break;
            case "762":
                operators(prepaid.getJSONArray("operators"), request.get("516"), answer);
                break;
            case "763":
                serviceTypes(operator, answer);
                break;
            case "764":
                fields(service(operator, request.get("514")), answer);
                break;
            case "765":
                listValues(operator.getJSONObject("lists").getJSONArray(request.get("527")), answer);
                break;
            case "766":
                denominations(operator, service(operator, request.get("514")), answer);
                break;
            case "790":
                inquiry(data, WalletServer.parse(request.get("704")), "724", answer);
                break;
            case "780":
                inquiry(data, WalletServer.parse(request.get("702")), "722", answer);
                break;
            case "791":
                pay(data, user, request, WalletServer.parse(request.get("705")), "725", answer);
                break;
            case "781":
                pay(data, user, request, WalletServer.parse(request.get("703")), "723", answer);
                break;
            default:
                throw new IllegalArgumentException("transaction code " + code + " is not served");
        }
    }

    /** One element of a list answer: a tag the app does not check, a 3-digit length and the value. */
    static String e(Object value) {
        String text = String.valueOf(value);
        return "001" + String.format(Locale.US, "%03d", text.length()) + text;
    }

    static String amount(double value) {
        return new BigDecimal(String.valueOf(value)).stripTrailingZeros().toPlainString();
    }

    static JSONObject operator(JSONObject data, String id) throws JSONException {
        JSONArray operators = data.getJSONObject("prepaid").getJSONArray("operators");
        for (int i = 0; i < operators.length(); i++) {
            if (operators.getJSONObject(i).getString("id").equals(id)) return operators.getJSONObject(i);
        }
        return null;
    }

    static JSONObject service(JSONObject operator, String code) throws JSONException {
        JSONArray services = operator.getJSONArray("services");
        for (int i = 0; i < services.length(); i++) {
            if (services.getJSONObject(i).getString("code").equals(code)) return services.getJSONObject(i);
        }
        return null;
    }

    /** 761: the categories of a prepaid kind (516), 501 = count + [code, name]. */
    private static void categories(JSONArray categories, Map<String, String> answer) throws JSONException {
        StringBuilder list = new StringBuilder(e(categories.length()));
        for (int i = 0; i < categories.length(); i++) {
            list.append(e(categories.getJSONObject(i).getString("code"))).append(e(categories.getJSONObject(i).getString("name")));
        }
        answer.put("501", list.toString());
    }

    /** 762: the operators of a kind, 505 = count + [category, id, name, type, reference hint (none), currency]. */
    private static void operators(JSONArray operators, String kind, Map<String, String> answer) throws JSONException {
        StringBuilder list = new StringBuilder();
        int count = 0;
        for (int i = 0; i < operators.length(); i++) {
            JSONObject operator = operators.getJSONObject(i);
            if (!operator.getString("kind").equals(kind)) continue;
            count++;
            list.append(e(operator.getString("category"))).append(e(operator.getString("id"))).append(e(operator.getString("name")))
                    .append(e("A")).append(e("")).append(e(""));
        }
        answer.put("505", e(count) + list);
    }

    /** 763: an operator's service types, 512 = count + [code, label, ""]. */
    private static void serviceTypes(JSONObject operator, Map<String, String> answer) throws JSONException {
        JSONArray services = operator.getJSONArray("services");
        StringBuilder list = new StringBuilder(e(services.length()));
        for (int i = 0; i < services.length(); i++) {
            list.append(e(services.getJSONObject(i).getString("code"))).append(e(services.getJSONObject(i).getString("label"))).append(e(""));
        }
        answer.put("512", list.toString());
    }

    /**
     * 764: a service's fields, 517 = a block of [519 separator] count + [id, name, type, max length, min length,
     * Arabic name, list code when LIST].
     */
    private static void fields(JSONObject service, Map<String, String> answer) throws JSONException {
        JSONArray fields = service.getJSONArray("fields");
        StringBuilder header = new StringBuilder();
        if (service.has("separator")) header.append("519").append(String.format(Locale.US, "%03d", 1)).append(service.getString("separator"));
        header.append(e(fields.length()));
        for (int i = 0; i < fields.length(); i++) {
            JSONObject field = fields.getJSONObject(i);
            header.append(e(field.getInt("id"))).append(e(field.getString("name"))).append(e(field.getString("type")))
                    .append(e(field.getInt("length"))).append(e(field.getInt("min"))).append(e(field.getString("arabic")));
            if (field.getString("type").equals("LIST")) header.append(e(field.getString("list")));
        }
        answer.put("517", "518" + String.format(Locale.US, "%03d", header.length()) + header);
    }

    /** 765: the values of a LIST field, 532 = count + [code, label]. */
    private static void listValues(JSONArray values, Map<String, String> answer) throws JSONException {
        StringBuilder list = new StringBuilder(e(values.length()));
        for (int i = 0; i < values.length(); i++) {
            list.append(e(values.getJSONObject(i).getString("code"))).append(e(values.getJSONObject(i).getString("label")));
        }
        answer.put("532", list.toString());
    }

    /** 766: a service's denominations, 536 = count + [code, label, amount, currency, status]; none: a free amount. */
    private static void denominations(JSONObject operator, JSONObject service, Map<String, String> answer) throws JSONException {
        JSONArray denominations = service.getJSONArray("denominations");
        StringBuilder list = new StringBuilder(e(denominations.length()));
        for (int i = 0; i < denominations.length(); i++) {
            JSONObject denomination = denominations.getJSONObject(i);
            list.append(e(denomination.getString("code"))).append(e(denomination.getString("label")))
                    .append(e(amount(denomination.getDouble("amount")))).append(e(operator.getString("currency"))).append(e("A"));
        }
        answer.put("536", list.toString());
    }

    /**
     * The denomination picked (785) or, for a service without denominations, the free amount (766) within the
     * service's range; null when the service does not sell it.
     */
    private static JSONObject price(JSONObject service, Map<String, String> body) throws JSONException {
        JSONArray denominations = service.getJSONArray("denominations");
        for (int i = 0; i < denominations.length(); i++) {
            if (denominations.getJSONObject(i).getString("code").equals(body.get("785"))) return denominations.getJSONObject(i);
        }
        if (denominations.length() > 0 || body.get("766") == null || !body.get("766").matches("\\d+(\\.\\d+)?")) return null;
        double amount = Double.parseDouble(body.get("766"));
        if (amount < service.getDouble("min") || amount > service.getDouble("max")) return null;
        return new JSONObject().put("code", "").put("amount", amount);
    }

    /** base + amount * percent / 100, kept within [min, max]. */
    static double fee(JSONObject fee, double amount) throws JSONException {
        double value = fee.getInt("base") + amount * (float) fee.getDouble("percent") / 100d;
        return Math.min(Math.max(value, fee.getInt("min")), fee.getInt("max"));
    }

    /** 790/780: the price of a top-up or voucher, [denomination, count, amount, base fee, fee %, min fee, max fee, operator]. */
    private static void inquiry(JSONObject data, Map<String, String> body, String tag, Map<String, String> answer) throws JSONException {
        JSONObject operator = operator(data, body.get("750"));
        JSONObject price = price(service(operator, body.get("753")), body);
        if (price == null) {
            answer.put("039", BAD_AMOUNT);
            return;
        }
        JSONObject fee = operator.getJSONObject("fee");
        answer.put(tag, e(price.getString("code")) + e(1) + e(amount(price.getDouble("amount"))) + e(fee.getInt("base"))
                + e(amount(fee.getDouble("percent"))) + e(fee.getInt("min")) + e(fee.getInt("max")) + e(operator.getString("name")));
    }

    /**
     * 791/781: checks the PIN (052), prices the request again, debits the card (061) by amount and fee, hands out the
     * next voucher in stock for an e-voucher, records the payment, and answers [operator, 1, total paid, processing
     * date, settlement date, reference] (+ [voucher serial, code, expiry]).
     */
    private static void pay(JSONObject data, JSONObject user, Map<String, String> request, Map<String, String> body, String tag,
            Map<String, String> answer) throws JSONException {
        if (!user.getString("pin").equals(request.get("052"))) {
            answer.put("039", Wallet.WRONG_PIN);
            return;
        }
        JSONObject operator = operator(data, body.get("750"));
        JSONObject price = price(service(operator, body.get("753")), body);
        if (price == null) {
            answer.put("039", BAD_AMOUNT);
            return;
        }
        double amount = price.getDouble("amount");
        double total = amount + fee(operator.getJSONObject("fee"), amount);
        JSONObject card = null;
        JSONArray cards = user.getJSONArray("cards");
        for (int i = 0; i < cards.length(); i++) {
            if (cards.getJSONObject(i).getString("number").equals(request.get("061"))) card = cards.getJSONObject(i);
        }
        if (card == null || card.getDouble("balance") < total) {
            answer.put("039", NO_FUNDS);
            return;
        }
        JSONObject voucher = null;
        if (tag.equals("723")) {
            JSONArray stock = data.getJSONObject("prepaid").getJSONObject("vouchers").getJSONObject(operator.getString("id"))
                    .getJSONArray(price.getString("code"));
            for (int i = 0; i < stock.length() && voucher == null; i++) {
                if (!stock.getJSONObject(i).has("soldTo")) voucher = stock.getJSONObject(i);
            }
            if (voucher == null) {
                answer.put("039", SOLD_OUT);
                return;
            }
            voucher.put("soldTo", user.getString("username"));
        }
        card.put("balance", card.getDouble("balance") - total);
        String now = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        String reference = String.format(Locale.US, "%012d", Math.floorMod(random.nextLong(), 1000000000000L));
        JSONObject payments = data.optJSONObject("prepaidPayments");
        if (payments == null) data.put("prepaidPayments", payments = new JSONObject());
        payments.append(user.getString("username"), new JSONObject().put("reference", reference).put("operator", operator.getString("id"))
                .put("service", body.get("753")).put("number", body.get("751")).put("card", card.getString("number"))
                .put("amount", amount).put("total", total).put("voucher", voucher == null ? "" : voucher.getString("serial")));
        String result = e(operator.getString("id")) + e(1) + e(amount(total)) + e(now) + e(now) + e(reference);
        if (voucher != null) result += e(voucher.getString("serial")) + e(voucher.getString("code")) + e(voucher.getString("expiry"));
        answer.put(tag, result);
    }
}
