package sdk.core.api.client.model;

/**
 * A bill status choice of the filter screen: the code sent and the label shown.
 */
public class StatusOption {
    private String     code;
    private String     label;

    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public void setLabel(String label) { this.label = label; }
    public String getDisplayName() { return label; }
}
