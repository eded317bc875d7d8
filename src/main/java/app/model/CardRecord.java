/*
 * Name, phone and email of one contact record.
 */
package app.model;

public class CardRecord {
    public String     name;
    public String     phone;
    public String     email;
}
