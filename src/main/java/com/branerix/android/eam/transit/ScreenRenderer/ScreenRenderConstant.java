/*
 * Mutable static defaults for animation and default field and map heights.
 */
package com.branerix.android.eam.transit.ScreenRenderer;

public class ScreenRenderConstant {
    public static boolean SHOWANIM = false;
    public static int DEFAULT_FIELD_HIGHT = 60;
    public static int DEFAULT_MAP_HIGHT = 300 ;
}
