/*
 * Details of a card being requested or listed: program, balance text, amounts, type labels and
 * currency codes; AppState.newCardRequest and AccountRepository.newCards use it.
 */
package app.model;

import org.joda.money.Money;

public class CardInfo {
    /**
     * Both nested objects exist from construction, so program.programCode can be set at once.
     */
    public Program    program = new Program();
    public Balance    balance = new Balance();
    public String     label;
    public Money      amount;
    public String     cardType;
    public Money      limit;
    public String     cardName;
    public CardBalance accountProgram;
    public AccountProgram product;
    public String     cardTypeLabel;
    public String     currencyCode;
    public String     currencyNumericCode;

    public static class Program {
        public String programCode;
        public String programName;
    }

    public static class Balance {
        public String description;
    }
}
