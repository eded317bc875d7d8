/*
 * Bean grouping a separator string, a list of FieldItem rows, one ExtraInfo and a list code.
 */
package app.model;

import java.util.List;

public class StatementResult {
    private String          separator;
    /**
     * Null until setItems runs; no empty list is created here, so check it before iterating.
     */
    private List<FieldItem> items;
    private ExtraInfo       extra;
    private String          listCode;

    public String getSeparator() { return separator; }
    public void setSeparator(String separator) { this.separator = separator; }
    public List<FieldItem> getItems() { return items; }
    public void setItems(List<FieldItem> items) { this.items = items; }
    public ExtraInfo getExtra() { return extra; }
    public void setExtra(ExtraInfo extra) { this.extra = extra; }
    public String getListCode() { return listCode; }
}
