// Stand-in for youth Banner 1.4.x's BannerConfig (library not served): the numbers that
// Banner.setBannerStyle and Banner.setIndicatorGravity take (the app passes them as literals).
package com.youth.banner;

public class BannerConfig {
    /** setBannerStyle: no indicator. */
    public static final int NOT_INDICATOR = 0;
    /** setBannerStyle: a row of dots (the default). */
    public static final int CIRCLE_INDICATOR = 1;
    /** setIndicatorGravity values. */
    public static final int LEFT = 5;
    public static final int CENTER = 6;
    public static final int RIGHT = 7;
}
