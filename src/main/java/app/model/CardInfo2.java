package app.model;

import java.io.Serializable;

/**
 * Fee quote of the 722/724 answers; travels in an Intent, hence Serializable.
 */
public class CardInfo2 implements Serializable {
    private String     cardNumber;
    private int        count;
    private double     amount;
    private int        month;
    private float      rate;
    private int        day;
    private int        year;
    private String     billName;

    public String getCardNumber() { return cardNumber; }
    public void setCardNumber(String cardNumber) { this.cardNumber = cardNumber; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
    public double getAmount() { return amount; }
    public void setAmount(double amount) { this.amount = amount; }
    public int getMonth() { return month; }
    public void setMonth(int month) { this.month = month; }
    public Float getRate() { return rate; }
    public void setRate(float rate) { this.rate = rate; }
    public int getDay() { return day; }
    public void setDay(int day) { this.day = day; }
    public int getYear() { return year; }
    public void setYear(int year) { this.year = year; }
    public String getBillName() { return billName; }
    public void setBillName(String billName) { this.billName = billName; }
}
