package stub.wallet;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the wallet's SOAP web service (see stubs/wallet/README.md): the wallet's data, read
 * from the files of stubs/wallet/data, and the work each transaction code does on it. Every answer is computed
 * from the request and that data; a refusal carries its code in 039, success is 039 = 000.
 */
public class Wallet {
    /** Refusal codes (039); the app shows the err_ string of the same code. */
    static final String OK = "000", WRONG_PIN = "055", WRONG_OTP = "056", NO_SESSION = "091";

    public final JSONObject data;

    /** Session token -> the user it was issued to. */
    public final Map<String, JSONObject> sessions = new HashMap<>();

    /** Session token -> the one-time code sent to the user's phone at login. */
    final Map<String, String> otps = new HashMap<>();

    private final SecureRandom random = new SecureRandom();

    private final Profile profile = new Profile(this);
    private final Payments payments = new Payments(this);

    /** Forgot username/password and self-registration; tests read its SMS (lastOtp, lastSms). */
    public final Enrollment enrollment = new Enrollment(this);

    Wallet(JSONObject data) {
        this.data = data;
    }

    /** Reads every *.json file of the folder; their top-level keys make up the wallet's data. */
    public static Wallet load(File folder) throws Exception {
        JSONObject data = new JSONObject();
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".json"));
        Arrays.sort(files);
        for (File file : files) {
            JSONObject part = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            for (Iterator<String> keys = part.keys(); keys.hasNext(); ) {
                String key = keys.next();
                data.put(key, part.get(key));
            }
        }
        return new Wallet(data);
    }

    /** The last one-time code "sent by SMS" to this phone number, or null. */
    public synchronized String lastOtp(String phone) {
        for (Map.Entry<String, String> otp : otps.entrySet()) {
            if (sessions.get(otp.getKey()).optString("phone").equals(phone)) return otp.getValue();
        }
        return null;
    }

    public JSONObject user(String username) throws JSONException {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("username").equals(username)) return users.getJSONObject(i);
        }
        return null;
    }

    synchronized Map<String, String> handle(String code, Map<String, String> request, String token) throws Exception {
        Map<String, String> answer = new LinkedHashMap<>();
        answer.put("039", OK);
        if (code.equals("400")) {
            login(request, answer);
            return answer;
        }
        if (code.equals("470")) {
            profile.questions(answer);
            return answer;
        }
        // without a session: forgot username/password, registration, and 480 without 135 (the terms address;
        // 480 with 135 is the news)
        if (code.equals("429") || code.equals("430") || code.equals("450") || code.equals("451")
                || code.equals("454") && !sessions.containsKey(token) || code.equals("480") && !request.containsKey("135")) {
            enrollment.handle(code, request, answer);
            return answer;
        }
        // with or without a session (customer "0" when logged out): currencies and exchange rates, service
        // points, contacts and feedback
        switch (code) {
            case "380":
                Cards.currencies(data, answer);
                return answer;
            case "610":
                Info.convert(data, request, answer);
                return answer;
            case "840":
                Info.locations(data, request, answer);
                return answer;
            case "810":
                Info.contacts(data, answer);
                return answer;
            case "900":
                Info.feedback(data, request);
                return answer;
        }
        JSONObject user = sessions.get(token);
        // a locked account's session may only change the password
        if (user == null || user.optBoolean("locked") && !code.equals("700")) {
            answer.put("039", NO_SESSION);
            return answer;
        }
        if (Join.isValidation(data, code, user, request)) { // a waiting transaction, sent under its own type as the code
            Join.validate(data, code, user, request, answer);
            return answer;
        }
        switch (code) {
            case "431":
                verifyLogin(user, token, request, answer);
                break;
            case "401":
                sessions.remove(token);
                otps.remove(token);
                break;
            case "330":
                cards(user, answer);
                break;
            case "100":
            case "101":
                Transfers.transfer(this, user, code, request, answer);
                break;
            case "750":
                Qr.pay(this, user, request, answer);
                break;
            case "331": case "332": case "333": case "334": case "351": case "371": case "392":
                Cards.action(code, user, request, answer);
                break;
            case "340":
                Cards.transactions(user, request, answer);
                break;
            case "360":
                Cards.products(data, request, answer);
                break;
            case "370":
                Cards.programs(data, answer);
                break;
            case "390": case "391":
                Cards.newCard(code, user, request, answer);
                break;
            case "491":
                Cards.denominations(data, answer);
                break;
            case "492":
                Cards.ecommerceCard(user, request, answer);
                break;
            case "460":
                profile.edit(user, request, answer);
                break;
            case "910":
                profile.help(answer);
                break;
            case "700":
                profile.changePassword(user, request, answer);
                break;
            case "711":
                profile.changePin(user, request, answer);
                break;
            case "730":
                profile.forgotPin(user, request, answer);
                break;
            case "471":
                profile.changeQuestion(user, request, answer);
                break;
            case "141":
                payments.billers(answer);
                break;
            case "142":
                if (Bills.isTelecom(data, request)) Bills.telecomBills(data, user, request, answer);
                else payments.bills(user, request, answer);
                break;
            case "143":
            case "144":
                payments.payBill(code, user, request, answer);
                break;
            case "220":
                payments.operators(answer);
                break;
            case "146":
                payments.commission(request, answer);
                break;
            case "200":
                payments.topUp(user, request, answer);
                break;
            case "210":
                payments.voucher(user, request, answer);
                break;
            case "110":
                payments.sendMoney(user, request, answer);
                break;
            case "120":
            case "230":
            case "231":
                payments.request(code, user, request, answer);
                break;
            case "510":
            case "520":
                payments.beneficiary(code, user, request, answer);
                break;
            case "761": case "762": case "763": case "764": case "765": case "766": // prepaid kinds: Prepaid.handles(data, request)
                if (Prepaid.handles(data, request)) Prepaid.handle(data, code, user, request, answer);
                else Bills.handle(data, code, user, request, answer);
                break;
            case "780": case "781": case "790": case "791":
                Prepaid.handle(data, code, user, request, answer);
                break;
            case "480": // the news (135); the enrolment terms carry no 135
                Info.news(data, answer);
                break;
            case "920":
                Info.alerts(data, user, request, answer);
                break;
            case "921":
                Info.readAlert(data, user, request, answer);
                break;
            case "160":
                Join.list(data, user, answer);
                break;
            case "161":
                Join.delete(data, user, request, answer);
                break;
            case "770": case "771":
                Bills.handle(data, code, user, request, answer);
                break;
            case "145":
                Bills.telecomOtp(data, request, answer);
                break;
            case "454":
                Bills.checkTelecomOtp(data, user, request, answer);
                break;
            default:
                throw new IllegalArgumentException("transaction code " + code + " is not served");
        }
        return answer;
    }

    /** 400: username (041) and password (042); 109 = 0 accepted, 083 = 5 locked. */
    private void login(Map<String, String> request, Map<String, String> answer) throws JSONException {
        JSONObject user = user(request.get("041"));
        if (user == null || !user.getString("password").equals(request.get("042"))) {
            answer.put("109", "1");
            return;
        }
        String token = String.format(Locale.US, "%016x", random.nextLong());
        sessions.put(token, user);
        if (user.optBoolean("locked")) {
            // the app then opens the password change, which this session may send
            answer.put("109", "1");
            answer.put("083", "5");
            answer.put("002", user.getString("customerId"));
            answer.put("010", token);
            return;
        }
        String otp = String.format(Locale.US, "%06d", random.nextInt(1000000));
        otps.put(token, otp);
        System.out.println("SMS to " + user.getString("phone") + ": your code is " + otp);
        answer.put("109", "0");
        answer.put("002", user.getString("customerId"));
        answer.put("043", user.getString("name"));
        answer.put("162", user.getString("accountCode"));
        answer.put("132", user.getString("officeCode"));
        answer.put("102", user.getString("accountNumber"));
        answer.put("010", token);
        answer.put("041", user.getString("terminalId"));
        answer.put("248", user.optString("lastConnection"));
        profile.loginFields(user, answer);
        user.put("lastConnection", new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US).format(new Date()));
    }

    /** 431: PIN (052), phone (135) and the one-time code (055) sent at login. */
    private void verifyLogin(JSONObject user, String token, Map<String, String> request, Map<String, String> answer) throws JSONException {
        if (!user.getString("pin").equals(request.get("052")) || !user.getString("phone").equals(request.get("135"))) {
            answer.put("039", WRONG_PIN);
        } else if (!request.get("055").equals(otps.get(token))) {
            answer.put("039", WRONG_OTP);
        } else {
            otps.remove(token);
        }
    }

    /** 330: the user's cards in 76-char records (104). */
    private void cards(JSONObject user, Map<String, String> answer) throws JSONException {
        StringBuilder records = new StringBuilder();
        JSONArray cards = user.getJSONArray("cards");
        for (int i = 0; i < cards.length(); i++) {
            JSONObject card = cards.getJSONObject(i);
            double balance = card.getDouble("balance");
            records.append(pad(card.getString("number"), 16)).append(card.getString("expiry"))
                    .append(pad(card.getString("holder"), 25)).append(pad(card.getString("cardNumber"), 10))
                    .append(card.getString("status")).append(card.getString("type")).append(card.getString("category"))
                    .append(card.getBoolean("active") ? "1" : "0").append(balance < 0 ? "D" : "C")
                    .append(String.format(Locale.US, "%012.2f", Math.abs(balance))).append(card.getString("currency"))
                    .append(card.optBoolean("default") ? "1" : "0");
        }
        answer.put("104", records.toString());
    }

    static String pad(String value, int width) {
        return String.format("%-" + width + "s", value);
    }
}
