/*
 * Code, name, description and details of one product; AccountRepository.news holds these.
 */
package app.model;

public class CardProduct {
    public String     code;
    public String     name;
    public String     description;
    public String     details;
}
