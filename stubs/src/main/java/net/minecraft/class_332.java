// Stand-in for Minecraft's DrawContext: draws into a Java2D image at GUI scale 2 (fills, text
// with a 6 px advance and a 9 px line, textures, items through the ItemRenderer, tooltips), under
// a matrix stack and the shader colour's alpha.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;

public class class_332 {
    public static final int GUI_SCALE = 2;

    private final class_310 client;
    private final BufferedImage target;
    private final Graphics2D graphics;
    private final class_4587 matrices = new class_4587();

    public class_332(class_310 client, BufferedImage target) {
        this.client = client;
        this.target = target;
        this.graphics = target.createGraphics();
    }

    public class_4587 method_51448() {
        return matrices;
    }

    public int method_51421() {
        return target.getWidth() / GUI_SCALE;
    }

    public int method_51443() {
        return target.getHeight() / GUI_SCALE;
    }

    public void method_51422(float red, float green, float blue, float alpha) {
        RenderSystem.setShaderColor(red, green, blue, alpha);
    }

    /** GUI coordinates under the current matrix, to image pixels. */
    private AffineTransform deviceTransform() {
        Matrix4f m = matrices.method_23760().method_23761();
        return new AffineTransform(m.m00() * GUI_SCALE, m.m01() * GUI_SCALE, m.m10() * GUI_SCALE, m.m11() * GUI_SCALE, m.m30() * GUI_SCALE, m.m31() * GUI_SCALE);
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        if ((color >>> 24) == 0) {
            return;
        }
        graphics.setTransform(deviceTransform());
        graphics.setComposite(AlphaComposite.SrcOver);
        graphics.setColor(new Color(color, true));
        graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void method_27534(class_327 renderer, class_2561 text, int centerX, int y, int color) {
        method_51439(renderer, text, centerX - renderer.method_27525(text) / 2, y, color, true);
    }

    public int method_27535(class_327 renderer, class_2561 text, int x, int y, int color) {
        return method_51439(renderer, text, x, y, color, true);
    }

    public int method_51433(class_327 renderer, String text, int x, int y, int color, boolean shadow) {
        return method_51439(renderer, class_2561.method_43470(text), x, y, color, shadow);
    }

    /** A colour with almost no alpha is drawn opaque, as the game's text renderer does. */
    public int method_51439(class_327 renderer, class_2561 text, int x, int y, int color, boolean shadow) {
        if ((color & 0xFC000000) == 0) {
            color |= 0xFF000000;
        }
        // Also records the plain string in the client's drawnText, which the game's DrawContext
        // does not do.
        client.drawnText.add(text.getString());
        List<Object[]> runs = new ArrayList<>();
        flatten(text, class_2583.field_24360, runs);
        if (shadow) {
            drawRuns(runs, x + 1, y + 1, color, true);
        }
        // Returns the end x of the main pass, while the game's text renderer adds one to it when a
        // shadow is drawn.
        return drawRuns(runs, x, y, color, false);
    }

    private static void flatten(class_2561 text, class_2583 parent, List<Object[]> runs) {
        class_2583 style = text.style().inherit(parent);
        runs.add(new Object[] {text.content(), style});
        for (class_2561 sibling : text.siblings()) {
            flatten(sibling, style, runs);
        }
    }

    private int drawRuns(List<Object[]> runs, int x, int y, int color, boolean shadow) {
        graphics.setTransform(deviceTransform());
        graphics.setComposite(AlphaComposite.SrcOver);
        for (Object[] run : runs) {
            String content = (String) run[0];
            class_2583 style = (class_2583) run[1];
            int rgb = style.color() != null ? style.color() : color & 0xFFFFFF;
            if (shadow) {
                rgb = (rgb & 0xFCFCFC) >> 2;
            }
            int fontStyle = (Boolean.TRUE.equals(style.bold()) ? Font.BOLD : 0) | (Boolean.TRUE.equals(style.italic()) ? Font.ITALIC : 0);
            graphics.setFont(new Font(Font.MONOSPACED, fontStyle, 9));
            graphics.setColor(new Color((color & 0xFF000000) | rgb, true));
            for (int i = 0; i < content.length(); ) {
                int codePoint = content.codePointAt(i);
                graphics.drawString(new String(Character.toChars(codePoint)), x, y + 7);
                // Every code point advances a fixed 6 px, whereas the game's font uses each
                // glyph's own width.
                x += class_327.ADVANCE;
                i += Character.charCount(codePoint);
            }
        }
        return x;
    }

    /** Draws the region (u, v, regionWidth, regionHeight) of a registered texture into the rectangle. */
    public void method_25293(class_2960 texture, int x, int y, int width, int height, float u, float v, int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        BufferedImage image = client.method_1531().uploadedImage(texture);
        // A texture with no uploaded image draws nothing here, while the game draws its
        // missing-texture pattern instead.
        if (image == null) {
            return;
        }
        graphics.setTransform(deviceTransform());
        graphics.setComposite(shaderAlpha());
        int sx = Math.round(u * image.getWidth() / textureWidth);
        int sy = Math.round(v * image.getHeight() / textureHeight);
        int sw = Math.round(regionWidth * (float) image.getWidth() / textureWidth);
        int sh = Math.round(regionHeight * (float) image.getHeight() / textureHeight);
        graphics.drawImage(image, x, y, x + width, y + height, sx, sy, sx + sw, sy + sh, null);
    }

    /** Images are drawn with the shader colour's alpha. */
    private static AlphaComposite shaderAlpha() {
        // Only the shader colour's alpha is applied, while the game also tints with its red, green
        // and blue.
        return AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.max(0.0f, Math.min(1.0f, RenderSystem.getShaderColor()[3])));
    }

    /** Draws four vertices (x, y, u, v in GUI units) as an axis-aligned textured quad. */
    public void drawQuads(List<float[]> quad, BufferedImage image, boolean glint) {
        if (image == null) {
            return;
        }
        float[] topLeft = quad.getFirst();
        float[] bottomRight = quad.getFirst();
        for (float[] vertex : quad) {
            if (vertex[0] + vertex[1] < topLeft[0] + topLeft[1]) topLeft = vertex;
            if (vertex[0] + vertex[1] > bottomRight[0] + bottomRight[1]) bottomRight = vertex;
        }
        graphics.setComposite(shaderAlpha());
        int dx1 = Math.round(topLeft[0] * GUI_SCALE);
        int dy1 = Math.round(topLeft[1] * GUI_SCALE);
        int dx2 = Math.round(bottomRight[0] * GUI_SCALE);
        int dy2 = Math.round(bottomRight[1] * GUI_SCALE);
        graphics.setTransform(new AffineTransform());
        graphics.drawImage(image, dx1, dy1, dx2, dy2,
                Math.round(topLeft[2] * image.getWidth()), Math.round(topLeft[3] * image.getHeight()),
                Math.round(bottomRight[2] * image.getWidth()), Math.round(bottomRight[3] * image.getHeight()), null);
        if (glint) {
            // A flat translucent tint stands for the enchantment glint, not the game's animated
            // glint texture.
            graphics.setColor(new Color(0x40A040FF, true));
            graphics.fillRect(Math.min(dx1, dx2), Math.min(dy1, dy2), Math.abs(dx2 - dx1), Math.abs(dy2 - dy1));
        }
    }

    public void method_51427(class_1799 stack, int x, int y) {
        if (stack.method_7960()) {
            return;
        }
        matrices.method_22903();
        matrices.method_46416(x + 8, y + 8, 150.0F);
        matrices.method_22905(16.0F, -16.0F, 16.0F);
        class_918 renderer = client.method_1480();
        renderer.renderItem(stack, class_811.field_4317, false, matrices, layer -> new class_287(this, layer), 0xF000F0, 0xA0000, renderer.getModel(stack));
        matrices.method_22909();
    }

    /** The stack's name and lore lines in a box beside the cursor. */
    public void method_51446(class_327 renderer, class_1799 stack, int x, int y) {
        List<class_2561> lines = new ArrayList<>();
        lines.add(stack.method_7964());
        lines.addAll(stack.method_57825(class_9334.field_49632, class_9290.field_49340).comp_2400());
        int width = 0;
        for (class_2561 line : lines) {
            width = Math.max(width, renderer.method_27525(line));
        }
        // Unlike the game's tooltip, the box is not moved to stay on screen, and only the name and
        // lore lines are listed.
        int left = x + 12;
        int top = y - 12;
        method_25294(left - 3, top - 3, left + width + 3, top + lines.size() * 10 + 1, 0xF0100010);
        for (int i = 0; i < lines.size(); i++) {
            method_51439(renderer, lines.get(i), left, top + i * 10, 0xFFFFFFFF, true);
        }
    }
}
