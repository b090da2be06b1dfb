package smart.booster.antivirus.resources;

import smart.booster.antivirus.R;

/**
 * Attribute sets of the app's custom views.
 */
public class StyleableAttributes {

    /**
     * See res/values/attrs_styleable.xml for the index order.
     */
    public static final int[] TriCheckBox = R.styleable.TriCheckBox;

    /**
     * The progress bars take no custom attributes.
     */
    public static final int[] CircleProgressBar = {};
}
