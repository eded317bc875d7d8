/*
 * Old and new password, PIN and security-question values, carried by AppState.passwordData.
 */
package app.model;

public class PasswordData {
    public String     secret;
    public String     newPassword;
    public String     oldPin;
    public String     newPin;
    public String     question;
    public String     answer;
    public String     newAnswer;
    public String     encodedAnswer;
    public String     questionPrefix;
}
