/*
 * Bean for one fee quote: denomination code, count, amount, a base fee with a minimum and maximum,
 * a rate and the operator name.
 */
package app.model;

import java.io.Serializable;

/**
 * Fee quote of the 722/724 answers; travels in an Intent, hence Serializable.
 */
public class FeeQuote implements Serializable {
    /**
     * Every field is a primitive or a String, so the object serializes without any further
     * Serializable type.
     */
    private String     denominationCode;
    private int        count;
    private double     amount;
    /**
     * The fees are whole ints, while amount is a double and rate a float.
     */
    private int        baseFee;
    private float      rate;
    private int        minFee;
    private int        maxFee;
    private String     operatorName;

    public String getDenominationCode() { return denominationCode; }
    public void setDenominationCode(String denominationCode) { this.denominationCode = denominationCode; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
    public double getAmount() { return amount; }
    public void setAmount(double amount) { this.amount = amount; }
    public int getBaseFee() { return baseFee; }
    public void setBaseFee(int baseFee) { this.baseFee = baseFee; }
    /**
     * Returns the primitive rate boxed as a Float, so it is never null; a quote on which setRate
     * was never called yields 0.0.
     */
    public Float getRate() { return rate; }
    public void setRate(float rate) { this.rate = rate; }
    public int getMinFee() { return minFee; }
    public void setMinFee(int minFee) { this.minFee = minFee; }
    public int getMaxFee() { return maxFee; }
    public void setMaxFee(int maxFee) { this.maxFee = maxFee; }
    public String getOperatorName() { return operatorName; }
    public void setOperatorName(String operatorName) { this.operatorName = operatorName; }
}
