/*
 * Code and name of a biller, as BillerItem.biller and AccountRepository.billerCodes hold them.
 */
package app.model;

public class BillerCode {
    public String     code;
    public String     name;
}
