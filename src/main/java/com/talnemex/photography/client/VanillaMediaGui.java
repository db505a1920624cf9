/*
 * Draws a raised-and-sunken bevel look for the media screens using only solid rectangle fills, and
 * gives a hit test that uses the same edges. Each shape is built by painting an outer border, then
 * a body, then one-pixel light and dark strips on top, so later fills cover earlier ones and the
 * order of calls inside each method matters. The colour constants are shared ARGB text colours for
 * callers. The class holds no state and cannot be instantiated.
 */
package com.talnemex.photography.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;

@Environment(EnvType.CLIENT)
final class VanillaMediaGui {

    /**
     * Text colours carry full alpha in the top byte, so callers pass them straight to the text
     * draw calls.
     */
    static final int TEXT = 0xFFFFFFFF;
    static final int MUTED_TEXT = 0xFFA0A0A0;
    static final int DISABLED_TEXT = 0xFF707070;
    static final int ERROR_TEXT = 0xFFFF7777;
    static final int WARNING_TEXT = 0xFFFFDD77;

    private VanillaMediaGui() {
    }

    static void drawPanel(class_332 context, int x, int y, int w, int h) {
        // Sizes of 1 or less leave no room for a border, so nothing is drawn.
        if (w <= 1 || h <= 1) return;
        context.method_25294(x, y, x + w, y + h, 0xFF1B1B1B);
        context.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, 0xFF555555);
        // Light top and left strips, then dark bottom and right strips, give the raised look; the
        // dark strips start at x+2 and y+2 so the light corner pixel survives.
        context.method_25294(x + 1, y + 1, x + w - 1, y + 2, 0xFF8B8B8B);
        context.method_25294(x + 1, y + 1, x + 2, y + h - 1, 0xFF8B8B8B);
        context.method_25294(x + 2, y + h - 2, x + w - 1, y + h - 1, 0xFF2B2B2B);
        context.method_25294(x + w - 2, y + 2, x + w - 1, y + h - 1, 0xFF2B2B2B);
        // The last fill leaves a 3-pixel frame around a flat interior, e.g. a 20x10 panel gets a
        // 14x4 interior at (x+3, y+3).
        context.method_25294(x + 3, y + 3, x + w - 3, y + h - 3, 0xFF454545);
    }

    static void drawInset(class_332 context, int x, int y, int w, int h) {
        if (w <= 1 || h <= 1) return;
        context.method_25294(x, y, x + w, y + h, 0xFF151515);
        context.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, 0xFF292929);
        // Mirror of drawPanel: dark top and left strips with light bottom and right strips make
        // the area look sunken, and there is no interior fill, so the body colour shows through.
        context.method_25294(x + 1, y + 1, x + w - 1, y + 2, 0xFF202020);
        context.method_25294(x + 1, y + 1, x + 2, y + h - 1, 0xFF202020);
        context.method_25294(x + 2, y + h - 2, x + w - 1, y + h - 1, 0xFF686868);
        context.method_25294(x + w - 2, y + 2, x + w - 1, y + h - 1, 0xFF686868);
    }

    static void drawButton(
            class_332 context,
            class_327 textRenderer,
            int x,
            int y,
            int w,
            int h,
            String label,
            int mouseX,
            int mouseY,
            boolean enabled
    ) {
        // Hover is ignored for disabled buttons, so a disabled button looks the same under the
        // cursor.
        boolean hover = enabled && inside(mouseX, mouseY, x, y, w, h);
        context.method_25294(x, y, x + w, y + h, 0xFF111111);
        int body = !enabled ? 0xFF333333 : hover ? 0xFF777777 : 0xFF5A5A5A;
        context.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, body);
        int topLeft = enabled ? (hover ? 0xFFB0B0B0 : 0xFF9A9A9A) : 0xFF505050;
        int bottomRight = enabled ? 0xFF2B2B2B : 0xFF242424;
        context.method_25294(x + 1, y + 1, x + w - 1, y + 2, topLeft);
        context.method_25294(x + 1, y + 1, x + 2, y + h - 1, topLeft);
        context.method_25294(x + 2, y + h - 2, x + w - 1, y + h - 1, bottomRight);
        context.method_25294(x + w - 2, y + 2, x + w - 1, y + h - 1, bottomRight);
        int color = enabled ? TEXT : DISABLED_TEXT;
        // The label is centred for an 8-pixel line but never sits closer than 2 px to the top,
        // e.g. h=24 gives y+8 and h=10 gives y+2.
        int textY = y + Math.max(2, (h - 8) / 2);
        context.method_27534(textRenderer, class_2561.method_43470(label), x + w / 2, textY, color);
    }

    static void drawSlider(
            class_332 context,
            int x,
            int y,
            int w,
            double fraction,
            boolean hovered,
            boolean enabled
    ) {
        // Clamping first keeps the fill and knob inside the track for values outside 0..1.
        fraction = Math.max(0.0, Math.min(1.0, fraction));
        drawInset(context, x, y, w, 8);
        int innerX = x + 2;
        int innerY = y + 2;
        int innerW = Math.max(1, w - 4);
        // Fill width is rounded from the inner track, e.g. w=104 gives innerW 100, and a fraction
        // of 0.375 fills 38 px.
        int filled = (int) Math.round(innerW * fraction);
        int fill = enabled ? 0xFFB0B0B0 : 0xFF666666;
        if (filled > 0) context.method_25294(innerX, innerY, innerX + filled, innerY + 4, fill);
        if (enabled) {
            // The knob sits on the last filled pixel, clamped to 0..innerW-2 so it stays on the
            // track at both ends; it is 3 px wide and reaches one pixel above and below the 8-px
            // track.
            int knobX = innerX + Math.max(0, Math.min(innerW - 2, filled - 1));
            int knobColor = hovered ? 0xFFFFFFFF : 0xFFD8D8D8;
            context.method_25294(knobX, y - 1, knobX + 3, y + 9, 0xFF202020);
            context.method_25294(knobX + 1, y, knobX + 2, y + 8, knobColor);
        }
    }

    static void drawDivider(class_332 context, int x, int y, int w) {
        context.method_25294(x, y, x + w, y + 1, 0xFF252525);
        context.method_25294(x, y + 1, x + w, y + 2, 0xFF6B6B6B);
    }

    static boolean inside(double mx, double my, int x, int y, int w, int h) {
        // Half-open test: the right and bottom edges are excluded, matching the exclusive end
        // coordinates of the fills.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }
}
