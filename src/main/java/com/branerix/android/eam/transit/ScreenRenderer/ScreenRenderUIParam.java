/*
 * Shared string constants for the screen renderer: numeric strings, parameter names, fully
 * qualified Android widget class names, field type codes, alignment and bold codes, and play
 * commands.
 */
package com.branerix.android.eam.transit.ScreenRenderer;

public class ScreenRenderUIParam {

    /**
     * Numbers are kept as strings to match the String keys in ScreenRenderColorPaletteUtility. For
     * example, "AZURE" with NUM_THREE gives "#8DC9E6".
     */
    public static final String NUM_ZERO ="0";
    public static final String NUM_ONE ="1";
    public static final String NUM_TWO ="2";
    public static final String NUM_THREE ="3";
    public static final String NUM_FOUR ="4";
    public static final String NUM_FIVE ="5";

    public static final String SECTIONS_PARAM= "sections";
    public static final String LAYOUT_PARAM = "layout";
    public static final String FOOTER_PARAM = "footer";

    /**
     * Each value equals Class.getName() of the named widget or view class, so it can be compared
     * with a class name or passed to Class.forName.
     */
    public static final String WIDGET_EDITVIEW = "android.widget.EditText";
    public static final String WIDGET_SWITCH = "android.widget.CheckBox";
    public static final String WIDGET_BUTTON="android.widget.Button";
    public static final String WIDGET_IMAGEVIEW = "android.widget.ImageView";
    public static final String WIDGET_LISTVIEW = "android.widget.ListView";
    public static final String WIDGET_DATEPICKER = "android.widget.DatePicker";
    public static final String WIDGET_TEXTVIEW = "android.widget.TextView";
    public static final String LINEAR_LAYOUT = "android.widget.LinearLayout";
    public static final String MAP_VIEW = "com.google.android.gms.maps.MapView";

    /**
     * Type codes are plain uppercase strings, so a comparison with equals is case-sensitive.
     */
    public static final String FIELD_CHECKBOX = "BOOL";
    public static final String FIELD_NUMERIC = "NUMERIC";
    public static final String FIELD_EDITTXT = "EDIT";
    public static final String FIELD_BUTTON="BUTTON";
    public static final String FIELD_TEXTVIEW="CHAR";
    public static final String FIELD_IMAGEVIEW = "IMAGE";
    public static final String FIELD_LISTVIEW = "LIST";
    public static final String FIELD_DATE = "DATE";
    public static final String FIELD_TIME = "TIME";
    public static final String FIELD_DATETIME = "DATETIME";
    public static final String FIELD_TEXT = "TEXT";
    public static final String FIELD_NOTE = "NOTE";
    public static final String FIELD_PLAY = "PLAY";
    public static final String FIELD_PANEL = "PANEL";
    public static final String FIELD_MAP = "MAP";

    public static final String ALIGNMENT_HASH_KEY = "Alignment";
    public static final String COLOR_HASH_KEY = "Color";
    /**
     * Single-letter style codes, read as values under the ALIGNMENT_HASH_KEY and COLOR_HASH_KEY
     * style entries.
     */
    public static final String FONT_BOLD = "B";
    public static final String ALIGN_LEFT = "L";
    public static final String ALIGN_CENTER = "C";
    public static final String ALIGN_RIGHT = "R";

    /**
     * Command strings for a play field, such as START and RESET.
     */
    public static final String PLAY_START = "START";
    public static final String PLAY_RESET = "RESET";
}
