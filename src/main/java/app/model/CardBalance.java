/*
 * Named code with its balance, available, blocked and limit amounts as Money.
 */
package app.model;

import org.joda.money.Money;

public class CardBalance {
    public String     code;
    public String     name;
    public Money      balance;
    public Money      availableBalance;
    public Money      blockedAmount;
    public Money      limitAmount;
}
