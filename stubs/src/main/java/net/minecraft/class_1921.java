// Stand-in for Minecraft's RenderLayer: which image a quad is drawn with, and the glint.
package net.minecraft;

import java.awt.image.BufferedImage;

public final class class_1921 {
    private final class_2960 texture;
    private final BufferedImage image;
    private final boolean glint;

    private class_1921(class_2960 texture, BufferedImage image, boolean glint) {
        this.texture = texture;
        this.image = image;
        this.glint = glint;
    }

    /** A layer sampling a registered texture. */
    public static class_1921 method_24293(class_2960 texture, boolean outline) {
        return new class_1921(texture, null, false);
    }

    public static class_1921 ofImage(BufferedImage image) {
        return new class_1921(null, image, false);
    }

    public class_1921 withGlint() {
        return new class_1921(texture, image, true);
    }

    public boolean glint() {
        return glint;
    }

    /** The uploaded image of the texture, looked up in the current client, or the layer's own. */
    public BufferedImage image() {
        if (image != null) {
            return image;
        }
        return class_310.method_1551().method_1531().uploadedImage(texture);
    }
}
