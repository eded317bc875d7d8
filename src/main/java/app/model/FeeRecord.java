/*
 * One fee entry: type, code, label, address and coordinates with a distance.
 */
package app.model;

public class FeeRecord {
    public String     feeType;
    public String     code;
    public String     label;
    public String     address;
    public Double     latitude;
    public Double     longitude;
    public Double     distance;
}
