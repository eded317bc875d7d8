/*
 * One alert: reference, date, details, summary, type and read flag.
 */
package app.model;

import java.util.Date;

public class TransactionItem {
    public String     reference;
    public Date       date;
    public String     details;
    public String     summary;
    public String     type;
    /**
     * "1" once the alert was viewed.
     */
    public String     readFlag;

    /**
     * Calling equals on the constant means a null flag reads as unread instead of throwing.
     */
    public boolean isRead() {
        return "1".equals(readFlag);
    }
}
