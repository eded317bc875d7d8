/*
 * Carried by AppState.forgotData: identifier, birth date, contacts, question and answer, OTP, card
 * number and expiry, session token and id, and a password.
 */
package app.model;

public class ForgotData {
    public String     identifier;
    public String     birthDate;
    public String     mobile;
    public String     email;
    public String     question;
    public String     answer;
    public String     otpCode;
    public String     otpReference;
    public String     cardNumber;
    public String     expiryDate;
    public String     sessionToken;
    public String     sessionId;
    public String     password;
}
