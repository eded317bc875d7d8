package app.model;

import org.joda.money.Money;

public class BillItem {
    public String     id;
    public String     label;
    public Money      amount;
    /**
     * A zero-priced product, i.e. the customer enters the amount.
     */
    public boolean    zeroAmount;
}
