package stub.wallet;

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
 * News, alerts, contacts and feedback, exchange rates and service points (codes 480, 920, 921, 810, 900, 610,
 * 840) on data/info.json; the currencies themselves (380) are Cards'.
 */
class Info {
    /** Refusals: no such alert; a currency without a rate. */
    static final String UNKNOWN_ALERT = "025", NO_RATE = "012";

    /** Alerts a page (the app takes a shorter page as the last one). */
    static final int PAGE = 5;

    /** 480 with 135: the news, 324-char records (code = image address 30, title 80, description 100, article address 100, date 14) over 250-252. */
    static void news(JSONObject data, Map<String, String> answer) throws JSONException {
        StringBuilder records = new StringBuilder();
        JSONArray news = data.getJSONArray("news");
        for (int i = 0; i < news.length(); i++) {
            JSONObject item = news.getJSONObject(i);
            records.append(Wallet.pad(item.getString("image"), 30)).append(Wallet.pad(item.getString("title"), 80))
                    .append(Wallet.pad(item.getString("description"), 100)).append(Wallet.pad(item.getString("link"), 100))
                    .append(item.getString("date"));
        }
        split(records.toString(), answer, "250", "251", "252");
    }

    /** 920: page 160 of the user's alerts, newest first, 180-char records (id 20, date yyMMddHHmm, text 150) in 140. */
    static void alerts(JSONObject data, JSONObject user, Map<String, String> request, Map<String, String> answer) throws JSONException {
        JSONArray alerts = data.getJSONObject("alerts").optJSONArray(user.getString("username"));
        int from = Integer.parseInt(request.get("160")) * PAGE;
        StringBuilder records = new StringBuilder();
        for (int i = from; alerts != null && i < Math.min(from + PAGE, alerts.length()); i++) {
            JSONObject alert = alerts.getJSONObject(i);
            records.append(Wallet.pad(alert.getString("id"), 20)).append(alert.getString("date")).append(Wallet.pad(alert.getString("text"), 150));
        }
        answer.put("140", records.toString());
    }

    /** 921: the user's alert 161 is marked read. */
    static void readAlert(JSONObject data, JSONObject user, Map<String, String> request, Map<String, String> answer) throws JSONException {
        JSONObject alert = find(data.getJSONObject("alerts").optJSONArray(user.getString("username")), "id", request.get("161"));
        if (alert == null) answer.put("039", UNKNOWN_ALERT);
        else alert.put("read", true);
    }

    /** 810: the contacts, 119-char records (name 25, 50 unused, phone 14, e-mail 30) in 170. */
    static void contacts(JSONObject data, Map<String, String> answer) throws JSONException {
        StringBuilder records = new StringBuilder();
        JSONArray contacts = data.getJSONArray("contacts");
        for (int i = 0; i < contacts.length(); i++) {
            JSONObject contact = contacts.getJSONObject(i);
            records.append(Wallet.pad(contact.getString("name"), 25)).append(Wallet.pad("", 50))
                    .append(Wallet.pad(contact.getString("phone"), 14)).append(Wallet.pad(contact.getString("email"), 30));
        }
        answer.put("170", records.toString());
    }

    /** 900: stars 137 and message 138 are kept under the customer 135 ("0" when not logged in). */
    static void feedback(JSONObject data, Map<String, String> request) throws JSONException {
        data.getJSONArray("feedback").put(new JSONObject().put("customerId", request.get("135")).put("stars", Integer.parseInt(request.get("137")))
                .put("message", request.get("138")).put("time", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date())));
    }

    /** 610: 004 hundredths of currency 049 in currency 050, at the rates (worth of one unit in SYP), in 004 hundredths. */
    static void convert(JSONObject data, Map<String, String> request, Map<String, String> answer) throws JSONException {
        JSONObject rates = data.getJSONObject("exchangeRates");
        if (!rates.has(request.get("049")) || !rates.has(request.get("050"))) {
            answer.put("039", NO_RATE);
            return;
        }
        double amount = Long.parseLong(request.get("004")) * rates.getDouble(request.get("049")) / rates.getDouble(request.get("050"));
        answer.put("004", String.valueOf(Math.round(amount)));
    }

    /**
     * 840: the service points within locationRadius degrees of latitude 149 and longitude 150, nearest first:
     * 117-char records (type 0 branch, 1 ATM, 2 agent; code 15, name 45, address 20, latitude 12, longitude 12,
     * distance in degrees 12) over 175 and 177.
     */
    static void locations(JSONObject data, Map<String, String> request, Map<String, String> answer) throws JSONException {
        double latitude = Double.parseDouble(request.get("149")), longitude = Double.parseDouble(request.get("150"));
        JSONArray points = data.getJSONArray("locations");
        List<JSONObject> near = new ArrayList<>();
        for (int i = 0; i < points.length(); i++) {
            JSONObject point = points.getJSONObject(i);
            double distance = Math.hypot(point.getDouble("lat") - latitude, point.getDouble("lng") - longitude);
            if (distance <= data.getDouble("locationRadius")) near.add(new JSONObject(point.toString()).put("distance", distance));
        }
        near.sort((a, b) -> Double.compare(a.optDouble("distance"), b.optDouble("distance")));
        StringBuilder records = new StringBuilder();
        for (JSONObject point : near) {
            records.append(point.getString("type")).append(Wallet.pad(point.getString("code"), 15)).append(Wallet.pad(point.getString("name"), 45))
                    .append(Wallet.pad(point.getString("address"), 20)).append(String.format(Locale.US, "%12.6f%12.6f%12.4f",
                            point.getDouble("lat"), point.getDouble("lng"), point.getDouble("distance")));
        }
        // each tag is read on its own: 8 whole records (936 chars) in 175, the rest in 177
        int split = Math.min(8 * 117, records.length());
        answer.put("175", records.substring(0, split));
        if (split < records.length()) answer.put("177", records.substring(split));
    }

    /** Cuts a long value over the tags in turn, 999 chars each (3-digit lengths). */
    private static void split(String value, Map<String, String> answer, String... tags) {
        for (int i = 0; i < tags.length && i * 999 < value.length(); i++) {
            answer.put(tags[i], value.substring(i * 999, Math.min(value.length(), (i + 1) * 999)));
        }
    }

    static JSONObject find(JSONArray items, String key, String value) throws JSONException {
        for (int i = 0; items != null && i < items.length(); i++) {
            if (items.getJSONObject(i).getString(key).equals(value)) return items.getJSONObject(i);
        }
        return null;
    }
}
