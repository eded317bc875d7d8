package stub.wallet;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Forgotten username or password and self-registration, without a session (codes 429, 430, 450, 451, 454 and
 * 480 without 135, the terms address), on the users of data/users.json and the cards open to registration of
 * data/enrollment.json. Each check that passes sends a one-time code "by SMS": its id goes back in 009 and its
 * reference in 056; 454 checks the code typed, found by either.
 */
public class Enrollment {
    /** Refusals: unknown card (or wrong expiry), username already taken. */
    static final String UNKNOWN_CARD = "014", TAKEN = "080";

    private final Wallet wallet;
    private final SecureRandom random = new SecureRandom();

    /** OTP id and OTP reference -> the pending request: kind, phone, code, and the user or the card's entry. */
    private final Map<String, JSONObject> pending = new HashMap<>();

    /** Phone (national form, 09...) -> the last SMS sent to it. */
    private final Map<String, String> sms = new HashMap<>();

    Enrollment(Wallet wallet) {
        this.wallet = wallet;
    }

    /** The last SMS sent to this phone (0933111222 form) by these flows, or null. */
    public synchronized String lastSms(String phone) {
        return sms.get(phone);
    }

    /** The one-time code of the last SMS sent to this phone by these flows, or null. */
    public synchronized String lastOtp(String phone) {
        String text = sms.get(phone);
        return text == null ? null : text.substring(text.length() - 6);
    }

    void handle(String code, Map<String, String> request, Map<String, String> answer) throws JSONException {
        switch (code) {
            case "429": checkCard(request, answer); break;
            case "450": forgotUsername(request, answer); break;
            case "451": forgotPassword(request, answer); break;
            case "454": checkOtp(request, answer); break;
            case "430": createUser(request, answer); break;
            case "480": answer.put("113", wallet.data.getString("termsUrl")); break;
            default: throw new IllegalArgumentException("transaction code " + code + " is not served");
        }
    }

    /** 429: phone 135, card 106, expiry 014 of a card open to registration. */
    private void checkCard(Map<String, String> request, Map<String, String> answer) throws JSONException {
        JSONArray entries = wallet.data.getJSONArray("enrollment");
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            JSONObject card = entry.getJSONArray("cards").getJSONObject(0);
            if (!card.getString("number").equals(request.get("106")) || !card.getString("expiry").equals(request.get("014"))) continue;
            if (!entry.getString("phone").equals(national(request.get("135")))) {
                answer.put("039", Wallet.WRONG_PIN);
                return;
            }
            sendOtp(new JSONObject().put("kind", "enrollment").put("entry", entry), entry.getString("phone"), answer);
            return;
        }
        answer.put("039", UNKNOWN_CARD);
    }

    /** 450: card 135, expiry 123, phone 124, question 106 and answer 014; the code's check SMSes the username. */
    private void forgotUsername(Map<String, String> request, Map<String, String> answer) throws JSONException {
        JSONObject user = cardOwner(request.get("135"), request.get("123"));
        if (user == null) {
            answer.put("039", UNKNOWN_CARD);
        } else if (identified(user, request.get("124"), request.get("106"), request.get("014"), answer)) {
            sendOtp(new JSONObject().put("kind", "username").put("user", user), user.getString("phone"), answer);
        }
    }

    /** 451: username 135, question 123, phone 124, answer 041; the code's check (454) sets the new password. */
    private void forgotPassword(Map<String, String> request, Map<String, String> answer) throws JSONException {
        JSONObject user = wallet.user(request.get("135"));
        if (user == null) {
            answer.put("039", Profile.WRONG_PASSWORD);
        } else if (identified(user, request.get("124"), request.get("123"), request.get("041"), answer)) {
            sendOtp(new JSONObject().put("kind", "password").put("user", user), user.getString("phone"), answer);
        }
    }

    /** 454: OTP id or reference 009, typed code 055; forgot password: new password 042; registration: phone 135. */
    private void checkOtp(Map<String, String> request, Map<String, String> answer) throws JSONException {
        JSONObject otp = pending.get(request.get("009"));
        if (otp == null || !otp.getString("code").equals(request.get("055"))
                || request.containsKey("135") && !otp.getString("phone").equals(national(request.get("135")))) {
            answer.put("039", Wallet.WRONG_OTP);
            return;
        }
        switch (otp.getString("kind")) {
            case "username":
                JSONObject user = otp.getJSONObject("user");
                send(otp.getString("phone"), "your username is " + user.getString("username"));
                forget(otp);
                break;
            case "password":
                if (request.containsKey("042")) {
                    otp.getJSONObject("user").put("password", request.get("042"));
                    otp.getJSONObject("user").remove("locked");
                }
                forget(otp);
                break;
            default:
                otp.put("verified", true);
        }
    }

    /** 430: OTP reference 009 and code 055 of a checked registration, phone 135, username 041, password 042,
     *  question 123, answer 124, PIN 052: the card's customer becomes a user. */
    private void createUser(Map<String, String> request, Map<String, String> answer) throws JSONException {
        JSONObject otp = pending.get(request.get("009"));
        if (otp == null || !otp.optBoolean("verified") || !otp.getString("code").equals(request.get("055"))
                || !otp.getString("phone").equals(national(request.get("135")))) {
            answer.put("039", Wallet.WRONG_OTP);
        } else if (wallet.user(request.get("041")) != null) {
            answer.put("039", TAKEN);
        } else {
            JSONObject entry = otp.getJSONObject("entry");
            JSONObject user = new JSONObject(entry.toString()).put("username", request.get("041"))
                    .put("password", request.get("042")).put("pin", request.get("052"))
                    .put("question", request.get("123")).put("answer", request.get("124"));
            wallet.data.getJSONArray("users").put(user);
            JSONArray entries = wallet.data.getJSONArray("enrollment");
            for (int i = 0; i < entries.length(); i++) {
                if (entries.get(i) == entry) entries.remove(i);
            }
            forget(otp);
        }
    }

    /** The phone, then the secret question and its answer, are the user's; else 055 or 078 in the answer. */
    private static boolean identified(JSONObject user, String phone, String question, String reply, Map<String, String> answer)
            throws JSONException {
        if (!user.getString("phone").equals(national(phone))) {
            answer.put("039", Wallet.WRONG_PIN);
        } else if (!user.getString("question").equals(question) || !user.getString("answer").equals(reply)) {
            answer.put("039", Profile.WRONG_ANSWER);
        } else {
            return true;
        }
        return false;
    }

    private JSONObject cardOwner(String number, String expiry) throws JSONException {
        JSONArray users = wallet.data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONArray cards = users.getJSONObject(i).getJSONArray("cards");
            for (int j = 0; j < cards.length(); j++) {
                JSONObject card = cards.getJSONObject(j);
                if (card.getString("number").equals(number) && card.getString("expiry").equals(expiry)) return users.getJSONObject(i);
            }
        }
        return null;
    }

    /** A new one-time code for this request, SMSed to the phone; its id in 009, its reference in 056. */
    private void sendOtp(JSONObject otp, String phone, Map<String, String> answer) throws JSONException {
        String id = String.format(Locale.US, "%012d", Math.abs(random.nextLong()) % 1000000000000L);
        String reference = String.format(Locale.US, "%016x", random.nextLong());
        otp.put("code", String.format(Locale.US, "%06d", random.nextInt(1000000))).put("phone", phone)
                .put("id", id).put("reference", reference);
        pending.put(id, otp);
        pending.put(reference, otp);
        send(phone, "your code is " + otp.getString("code"));
        answer.put("009", id);
        answer.put("056", reference);
    }

    private void forget(JSONObject otp) throws JSONException {
        pending.remove(otp.getString("id"));
        pending.remove(otp.getString("reference"));
    }

    private void send(String phone, String text) {
        sms.put(phone, text);
        System.out.println("SMS to " + phone + ": " + text);
    }

    /** The app's +963 form of a phone number as the data holds it: +963933111222 -> 0933111222. */
    private static String national(String phone) {
        return phone != null && phone.startsWith("+963") ? "0" + phone.substring(4) : phone;
    }
}
