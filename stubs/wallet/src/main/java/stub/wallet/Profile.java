package stub.wallet;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's profile, password, PIN and secret question (codes 460, 470, 471, 700, 711, 730, 910), on the users
 * of data/users.json, the questions of data/questions.json and the help address of data/profile.json.
 */
class Profile {
    /** Refusals: wrong password (the app's err_006), wrong answer to the secret question. */
    static final String WRONG_PASSWORD = "006", WRONG_ANSWER = "078";

    /** Profile tags of the login answer and of the 460 request -> the user's field. */
    private static final String[][] FIELDS = {{"117", "email"}, {"118", "address"}, {"119", "city"},
            {"178", "firstName"}, {"179", "lastName"}, {"181", "birthDate"}, {"182", "gender"}};

    private final Wallet wallet;

    Profile(Wallet wallet) {
        this.wallet = wallet;
    }

    /** Login answer: the profile fields, and in 106 the secret question, its 2-char code then its text. */
    void loginFields(JSONObject user, Map<String, String> answer) throws JSONException {
        for (String[] field : FIELDS) answer.put(field[0], user.optString(field[1]));
        answer.put("106", user.getString("question") + questionText(user.getString("question")));
    }

    /** 470 (logged in or not): the questions in 82-char records, code 2 + text 80, over 132 and 133. */
    void questions(Map<String, String> answer) throws JSONException {
        StringBuilder records = new StringBuilder();
        JSONArray questions = wallet.data.getJSONArray("questions");
        for (int i = 0; i < questions.length(); i++) {
            JSONObject question = questions.getJSONObject(i);
            records.append(question.getString("code")).append(Wallet.pad(question.getString("text"), 80));
        }
        int split = Math.min(999, records.length());
        answer.put("132", records.substring(0, split));
        if (split < records.length()) answer.put("133", records.substring(split));
    }

    /** 460: email 117, address 118, city 119, phone 125, 178-182, PIN 052. */
    void edit(JSONObject user, Map<String, String> request, Map<String, String> answer) throws JSONException {
        if (!user.getString("pin").equals(request.get("052"))) {
            answer.put("039", Wallet.WRONG_PIN);
            return;
        }
        for (String[] field : FIELDS) user.put(field[1], request.get(field[0]));
    }

    /** 910: the help page's address in 112. */
    void help(Map<String, String> answer) throws JSONException {
        answer.put("112", wallet.data.getString("helpUrl"));
    }

    /** 700: old password 044, new 042; a locked account is unlocked. */
    void changePassword(JSONObject user, Map<String, String> request, Map<String, String> answer) throws JSONException {
        if (!user.getString("password").equals(request.get("044"))) {
            answer.put("039", WRONG_PASSWORD);
            return;
        }
        user.put("password", request.get("042"));
        user.remove("locked");
    }

    /** 711: old PIN 053, new PIN 052. */
    void changePin(JSONObject user, Map<String, String> request, Map<String, String> answer) throws JSONException {
        if (!user.getString("pin").equals(request.get("053"))) {
            answer.put("039", Wallet.WRONG_PIN);
            return;
        }
        user.put("pin", request.get("052"));
    }

    /** 730: password 042, current question 123 and its answer 124, new PIN 052. */
    void forgotPin(JSONObject user, Map<String, String> request, Map<String, String> answer) throws JSONException {
        if (!user.getString("password").equals(request.get("042"))) {
            answer.put("039", WRONG_PASSWORD);
        } else if (!answers(user, request)) {
            answer.put("039", WRONG_ANSWER);
        } else {
            user.put("pin", request.get("052"));
        }
    }

    /** 471: current question 123 and its answer 124, new question 121 and answer 122, PIN 052. */
    void changeQuestion(JSONObject user, Map<String, String> request, Map<String, String> answer) throws JSONException {
        if (!user.getString("pin").equals(request.get("052"))) {
            answer.put("039", Wallet.WRONG_PIN);
        } else if (!answers(user, request)) {
            answer.put("039", WRONG_ANSWER);
        } else {
            user.put("question", request.get("121"));
            user.put("answer", request.get("122"));
        }
    }

    private static boolean answers(JSONObject user, Map<String, String> request) throws JSONException {
        return user.getString("question").equals(request.get("123")) && user.getString("answer").equals(request.get("124"));
    }

    private String questionText(String code) throws JSONException {
        JSONArray questions = wallet.data.getJSONArray("questions");
        for (int i = 0; i < questions.length(); i++) {
            if (questions.getJSONObject(i).getString("code").equals(code)) return questions.getJSONObject(i).getString("text");
        }
        return "";
    }
}
