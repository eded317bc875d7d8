/*
 * Account, check number and count, and reason of one check request.
 */
package app.model;

public class CheckData {
    public Account    account;
    public String     checkNumber;
    public String     checkCount;
    public String     reason;
}
