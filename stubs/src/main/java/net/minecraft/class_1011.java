// Stand-in for Minecraft's NativeImage: pixels kept as ABGR ints, read from PNG bytes.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

public final class class_1011 implements AutoCloseable {
    private static final AtomicLong NEXT_ADDRESS = new AtomicLong(0x1000);

    private final int width;
    private final int height;
    private final int[] pixels;
    /** A made-up native address: non-zero while the image is open. */
    private long pointer;

    public class_1011(class_1012 format, int width, int height, boolean useStb) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
        this.pointer = NEXT_ADDRESS.getAndAdd(Math.max(1L, (long) width * height * 4L));
    }

    /** Decodes an image file; IOException when the bytes are no image. */
    public static class_1011 method_49277(byte[] bytes) throws IOException {
        BufferedImage decoded = ImageIO.read(new ByteArrayInputStream(bytes));
        if (decoded == null) {
            throw new IOException("Bad image format");
        }
        class_1011 image = new class_1011(class_1012.field_4997, decoded.getWidth(), decoded.getHeight(), false);
        for (int y = 0; y < image.height; y++) {
            for (int x = 0; x < image.width; x++) {
                int argb = decoded.getRGB(x, y);
                image.pixels[y * image.width + x] = (argb & 0xFF00FF00) | ((argb >> 16) & 0xFF) | ((argb & 0xFF) << 16);
            }
        }
        return image;
    }

    public int method_4307() {
        return width;
    }

    public int method_4323() {
        return height;
    }

    public void method_4305(int x, int y, int abgr) {
        // No bounds or closed check, unlike Minecraft, which throws for a point outside the image
        // or for a closed image.
        pixels[y * width + x] = abgr;
    }

    public void method_4317(class_1011 other) {
        // Copies the flat pixel run, so rows shift when widths differ, while Minecraft copies row
        // by row in that case.
        System.arraycopy(other.pixels, 0, pixels, 0, Math.min(pixels.length, other.pixels.length));
    }

    public BufferedImage toBufferedImage() {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int i = 0; i < pixels.length; i++) {
            int abgr = pixels[i];
            image.setRGB(i % width, i / width, (abgr & 0xFF00FF00) | ((abgr >> 16) & 0xFF) | ((abgr & 0xFF) << 16));
        }
        return image;
    }

    @Override
    public void close() {
        pointer = 0L;
    }

    public enum class_1012 {
        field_4997
    }
}
