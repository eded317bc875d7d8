package app.model;

import java.io.Serializable;

/**
 * Fee quote of the 722/724 answers; travels in an Intent, hence Serializable.
 */
public class CardInfo2 implements Serializable {
    private String     cardNumber;
    private int        count;
    private double     amount;
    private int        baseFee;
    private float      rate;
    private int        minFee;
    private int        maxFee;
    private String     billName;

    public String getCardNumber() { return cardNumber; }
    public void setCardNumber(String cardNumber) { this.cardNumber = cardNumber; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
    public double getAmount() { return amount; }
    public void setAmount(double amount) { this.amount = amount; }
    public int getBaseFee() { return baseFee; }
    public void setBaseFee(int baseFee) { this.baseFee = baseFee; }
    public Float getRate() { return rate; }
    public void setRate(float rate) { this.rate = rate; }
    public int getMinFee() { return minFee; }
    public void setMinFee(int minFee) { this.minFee = minFee; }
    public int getMaxFee() { return maxFee; }
    public void setMaxFee(int maxFee) { this.maxFee = maxFee; }
    public String getBillName() { return billName; }
    public void setBillName(String billName) { this.billName = billName; }
}
