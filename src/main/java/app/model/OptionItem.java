/*
 * Resource ids for an option row's icon, title and subtitle; Serializable so that OptionsFragment
 * can put a list of them into its argument Bundle.
 */
package app.model;

import java.io.Serializable;

public class OptionItem implements Serializable {
    public int        iconRes;
    public int        titleRes;
    public int        subtitleRes;

    public OptionItem(int iconRes, int titleRes, int subtitleRes) {
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.subtitleRes = subtitleRes;
    }

    /**
     * For rows that show no icon.
     */
    public OptionItem(int titleRes, int subtitleRes) {
        this.titleRes = titleRes;
        this.subtitleRes = subtitleRes;
    }
}
