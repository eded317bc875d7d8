/*
 * Bean describing one field: numeric id, name, type, length, a numeric value type, its current
 * value and a list string. AccountRepository.billerFields and inputFields and StatementResult hold
 * lists of them.
 */
package app.model;

public class FieldItem {
    /**
     * id, length and valueType are primitive ints, so an unset item reads 0 for each.
     */
    private int        id;
    private String     name;
    private String     type;
    private int        length;
    private int        valueType;
    private String     value;
    private String     list;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public int getLength() { return length; }
    public void setLength(int length) { this.length = length; }
    public int getValueType() { return valueType; }
    public void setValueType(int valueType) { this.valueType = valueType; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    public String getList() { return list; }
    public void setList(String list) { this.list = list; }
}
