/*
 * Bean for one product line: identifiers, name and category, price, total and quantity, a rate,
 * level and fee, description, unit and currency, plus bounds and flags for partial payment and
 * over-payment. VoucherResult keeps a list of these. The accessors only store and return values;
 * nothing here computes total from price and quantity.
 */
package app.model;

import java.io.Serializable;

/**
 * One product of a 720 bill inquiry; lists of them travel in Intents, hence Serializable.
 */
public class ProductItem implements Serializable {
    /**
     * Every field is a primitive or a String, so Java serialization needs no further Serializable
     * type for a product.
     */
    private int        index;
    private String     id;
    private String     subId;
    private String     name;
    private String     category;
    /**
     * Amounts are doubles, unlike the Money fields of BillDetails, so arithmetic on them carries
     * binary rounding: 0.1 + 0.2 yields 0.30000000000000004.
     */
    private double     price;
    private double     total;
    private int        quantity;
    private float      rate;
    /**
     * level and fee are ints while rate is a float, so fee cannot hold a fractional value.
     */
    private int        level;
    private int        fee;
    private String     description;
    private String     unit;
    private String     currency;
    /**
     * Primitive doubles read 0.0 when never set, which cannot be told apart from a bound really
     * given as zero.
     */
    private double     minPartialAmount;
    private double     maxPartialAmount;
    private double     maxOverPaymentAmount;
    /**
     * Kept as the strings received; nothing here turns them into booleans.
     */
    private String     partialPaymentFlag;
    private String     overPaymentFlag;

    public int getIndex() { return index; }
    public void setIndex(int index) { this.index = index; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getSubId() { return subId; }
    public void setSubId(String subId) { this.subId = subId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }
    public double getPrice() { return price; }
    public void setPrice(double price) { this.price = price; }
    public double getTotal() { return total; }
    public void setTotal(double total) { this.total = total; }
    public int getQuantity() { return quantity; }
    public void setQuantity(int quantity) { this.quantity = quantity; }
    public float getRate() { return rate; }
    public void setRate(float rate) { this.rate = rate; }
    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    public int getFee() { return fee; }
    public void setFee(int fee) { this.fee = fee; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getUnit() { return unit; }
    public void setUnit(String unit) { this.unit = unit; }
    public String getCurrency() { return currency; }
    public void setCurrency(String currency) { this.currency = currency; }
    public double getMinPartialAmount() { return minPartialAmount; }
    public void setMinPartialAmount(double minPartialAmount) { this.minPartialAmount = minPartialAmount; }
    public double getMaxPartialAmount() { return maxPartialAmount; }
    public void setMaxPartialAmount(double maxPartialAmount) { this.maxPartialAmount = maxPartialAmount; }
    public double getMaxOverPaymentAmount() { return maxOverPaymentAmount; }
    public void setMaxOverPaymentAmount(double maxOverPaymentAmount) { this.maxOverPaymentAmount = maxOverPaymentAmount; }
    public String getPartialPaymentFlag() { return partialPaymentFlag; }
    public void setPartialPaymentFlag(String partialPaymentFlag) { this.partialPaymentFlag = partialPaymentFlag; }
    public String getOverPaymentFlag() { return overPaymentFlag; }
    public void setOverPaymentFlag(String overPaymentFlag) { this.overPaymentFlag = overPaymentFlag; }
}
