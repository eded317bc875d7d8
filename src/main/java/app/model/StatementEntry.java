/*
 * One statement line: description, date, Money amount and reference.
 */
package app.model;

import java.util.Date;

import org.joda.money.Money;

public class StatementEntry {
    public String     description;
    public Date       date;
    public Money      amount;
    public String     reference;
}
