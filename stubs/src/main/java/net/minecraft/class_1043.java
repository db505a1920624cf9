// Stand-in for Minecraft's NativeImageBackedTexture: what upload() copies is what gets drawn.
package net.minecraft;

import java.awt.image.BufferedImage;

public class class_1043 extends class_1044 {
    private class_1011 image;
    private volatile BufferedImage uploaded;

    public class_1043(class_1011 image) {
        this.image = image;
    }

    public class_1011 method_4525() {
        return image;
    }

    public void method_4524() {
        if (image != null) {
            uploaded = image.toBufferedImage();
        }
    }

    /**
     * Ignores both flags, unlike Minecraft, which sets the texture's filtering.
     */
    public void method_4527(boolean blur, boolean mipmap) {
    }

    public BufferedImage uploaded() {
        return uploaded;
    }

    @Override
    public void close() {
        if (image != null) {
            image.close();
            image = null;
        }
        uploaded = null;
    }
}
