/*
 * Display name paired with its joda-money CurrencyUnit.
 */
package app.model;

import org.joda.money.CurrencyUnit;

public class CurrencyRecord {
    public String       name;
    public CurrencyUnit currency;
}
