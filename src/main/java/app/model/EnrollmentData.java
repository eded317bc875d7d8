/*
 * Fields the enrollment screens gather: phone number and activation code, login and password,
 * identity data, security question and answer, OTP and PIN; AppState.enrollmentData carries it.
 */
package app.model;

public class EnrollmentData {
    public String     msisdn;
    public String     activationCode;
    public String     expiryDate;
    public String     login;
    public String     name;
    public String     password;
    public String     email;
    public String     birthDate;
    public String     idNumber;
    public String     question;
    public String     answer;
    public String     nationalId;
    public String     fullName;
    public String     otpCode;
    public String     otpReference;
    public String     pin;
}
