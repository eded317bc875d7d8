/*
 * Code and name of one office; AccountRepository.offices lists them.
 */
package app.model;

public class Office {
    public String     code;
    public String     name;
}
