/*
 * Biller with its id, reference, name and type, and its BillItem products in a list that starts
 * empty.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

public class BillerInfo {
    public String     id;
    public String     reference;
    public String     name;
    public String     type;
    public List<BillItem> items = new ArrayList<>();
}
