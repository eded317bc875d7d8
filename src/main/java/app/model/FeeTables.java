/*
 * Lazily created singleton holding four FeeRecord lists kept apart by number, each starting empty.
 * Unlike AccountRepository it has no clear, so its lists stay until callers replace them.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

public class FeeTables {
    private static FeeTables instance;

    public List<FeeRecord> feesType0 = new ArrayList<>();
    public List<FeeRecord> feesType1 = new ArrayList<>();
    public List<FeeRecord> feesType2 = new ArrayList<>();
    public List<FeeRecord> feesType3 = new ArrayList<>();

    public static FeeTables getInstance() {
        if (instance == null) {
            instance = new FeeTables();
        }
        return instance;
    }
}
