package app.model;

import java.util.List;

public class StatementResult {
    private String          header;
    private List<FieldItem> items;
    private ExtraInfo       extra;
    private String          listCode;

    public String getHeader() { return header; }
    public void setHeader(String header) { this.header = header; }
    public List<FieldItem> getItems() { return items; }
    public void setItems(List<FieldItem> items) { this.items = items; }
    public ExtraInfo getExtra() { return extra; }
    public void setExtra(ExtraInfo extra) { this.extra = extra; }
    public String getListCode() { return listCode; }
}
