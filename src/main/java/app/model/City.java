/*
 * Code and name of a city in a customer's address.
 */
package app.model;

public class City {
    public String     code;
    public String     name;
}
