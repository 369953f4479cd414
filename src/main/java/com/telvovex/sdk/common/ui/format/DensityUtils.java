package com.telvovex.sdk.common.ui.format;

/**
 * dp to pixel conversion with the screen density of ScreenInfo.
 */
public class DensityUtils {

    public static int dip2px(float dp, float density) {
        return (int) (dp * density + 0.5f);
    }
}
