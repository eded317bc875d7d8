package app.model;

import core.field.value.AccountNumber;

import lib.card.data.CardDetails;

import org.joda.money.Money;

public class CardAccount {
    public CardDetails   card;
    public String        cardNumber;
    public AccountNumber accountNumber;
    public String        status;
    public String        type;
    public String        category;
    public Money         balance;
    public boolean       active;
    public String        currency;
    public String        programCode;
    public String        renewStatus;
    public String        oppositionStatus;
    public boolean       isDefault;
    public boolean       eligible;

    /**
     * The fourth flag of the card record; "1" marks an active card.
     */
    public void setFlag(String flag) {
        this.active = flag.equals("1");
    }

    public boolean isBlocked() {
        return !active;
    }

    /**
     * The account number followed by the given text, e.g. its formatted balance.
     */
    public String getLabelWith(String text) {
        return accountNumber.getValue() + " " + text;
    }
}
