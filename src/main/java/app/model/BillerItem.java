/*
 * One biller entry of a list: its BillerCode plus text fields for amount, status, paid date, names
 * and bill number.
 */
package app.model;

public class BillerItem {
    /**
     * Created up front, so biller.code can be set directly.
     */
    public BillerCode biller = new BillerCode();
    public String     billerId;
    public String     amount;
    public String     status;
    public String     paidDate;
    public String     name;
    public String     serviceType;
    public String     billerType;
    public String     refHint;
    public String     currency;
    public String     subBillerName;
    public String     categoryName;
    public String     billerName;
    public String     billNumber;
}
