/*
 * Bean pairing a biller id with its ProductItem list; AccountRepository.voucherResult holds one,
 * null until set.
 */
package app.model;

import java.util.List;

public class VoucherResult {
    private String            billerId;
    private List<ProductItem> items;

    public String getBillerId() { return billerId; }
    public void setBillerId(String billerId) { this.billerId = billerId; }
    public List<ProductItem> getItems() { return items; }
    public void setItems(List<ProductItem> items) { this.items = items; }
}
