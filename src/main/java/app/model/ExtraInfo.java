/*
 * Bean of a code, its description and a value, each a string; StatementResult carries one
 * alongside its field list.
 */
package app.model;

public class ExtraInfo {
    private String     code;
    private String     description;
    private String     value;

    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
}
