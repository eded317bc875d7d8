/*
 * Code and name of an account product, as CardInfo.product holds it.
 */
package app.model;

public class AccountProgram {
    public String     code;
    public String     name;
}
