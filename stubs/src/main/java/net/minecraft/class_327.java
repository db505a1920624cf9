// Stand-in for Minecraft's TextRenderer: a fixed 6 px advance and a 9 px line.
package net.minecraft;

public class class_327 {
    public static final int ADVANCE = 6;
    public final int field_2000 = 9;

    public int method_1727(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * ADVANCE;
    }

    public int method_27525(class_2561 text) {
        return method_1727(text.getString());
    }

    /** The longest prefix that fits in the width. */
    public String method_27523(String text, int width) {
        int chars = Math.max(0, Math.min(text.codePointCount(0, text.length()), width / ADVANCE));
        return text.substring(0, text.offsetByCodePoints(0, chars));
    }
}
