/*
 * Decodes an image byte array into one or more class_1011 images for the client: still formats
 * give a single frame, while GIFs are composited frame by frame onto a full-size ARGB canvas.
 * decode picks the first ImageIO reader that recognises the bytes, dispatches on its format name
 * and disposes the reader afterwards. The GIF path reads the logical screen size from the stream
 * metadata, applies each previous frame's disposal before drawing the next frame, and copies the
 * canvas into a new class_1011 per frame. Limits on side length, frame count and summed canvas
 * area reject oversized input. The caller owns the returned LoadedImage and must close it to
 * release every frame's image.
 */
package com.talnemex.photography.client.media;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

@Environment(EnvType.CLIENT)
public final class ImageMediaLoader {
    /**
     * Upper bound on either side, in pixels, for still images and for the GIF canvas; 4096 passes
     * and 4097 is rejected.
     */
    private static final int MAX_DIMENSION = 4096;
    /**
     * Checked against the reported frame count and again inside the loop, which matters when the
     * count is unknown.
     */
    private static final int MAX_GIF_FRAMES = 300;
    /**
     * Budget for the summed canvas area of all GIF frames; a 1000x1000 canvas allows 24 frames and
     * fails on the 25th (25,000,000 > 24,000,000).
     */
    private static final long MAX_TOTAL_FRAME_PIXELS = 24_000_000L;

    private ImageMediaLoader() {
    }

    /**
     * The format is detected from the bytes, not from a file name. The stream is closed by
     * try-with-resources and the reader is disposed in finally, even when decoding throws.
     */
    public static LoadedImage decode(byte[] bytes) throws IOException {
        try (ImageInputStream input = ImageIO.createImageInputStream(new ByteArrayInputStream(bytes))) {
            // createImageInputStream can return null when no stream provider fits the source, so
            // that case is reported as an invalid format.
            if (input == null) {
                throw new IOException("Formato de imagem inválido.");
            }
            Iterator<ImageReader> readers = ImageIO.getImageReaders(input);
            if (!readers.hasNext()) {
                throw new IOException("Formato não suportado. Usa PNG, JPG, JPEG ou GIF.");
            }
            ImageReader reader = readers.next();
            try {
                // Metadata is kept because decodeGif reads the stream and per-frame metadata
                // trees, and backward seeking stays allowed so getNumImages(true) can scan ahead
                // before frames are read from index 0.
                reader.setInput(input, false, false);
                // Locale.ROOT keeps the lowercasing independent of the default locale, so the
                // "gif" comparison and the switch in decodeStill match reliably.
                String format = reader.getFormatName().toLowerCase(Locale.ROOT);
                return "gif".equals(format) ? decodeGif(reader) : decodeStill(reader, format);
            } finally {
                reader.dispose();
            }
        }
    }

    /**
     * Only image 0 is read. The label maps jpg and jpeg to JPEG, png to PNG, and uppercases
     * anything else, for example "bmp" to "BMP".
     */
    private static LoadedImage decodeStill(ImageReader reader, String format) throws IOException {
        BufferedImage buffered = reader.read(0);
        if (buffered == null) {
            throw new IOException("Não foi possível descodificar a imagem.");
        }
        // Checked before conversion, so no class_1011 is allocated for an oversized image.
        validateDimensions(buffered.getWidth(), buffered.getHeight());
        class_1011 image = toNativeImage(buffered);
        String displayFormat = switch (format) {
            case "jpg", "jpeg" -> "JPEG";
            case "png" -> "PNG";
            default -> format.toUpperCase(Locale.ROOT);
        };
        return new LoadedImage(List.of(new Frame(image, 0)), displayFormat);
    }

    private static LoadedImage decodeGif(ImageReader reader) throws IOException {
        int frameCount;
        try {
            // getNumImages(true) scans the whole stream. If it fails, -1 marks the count as
            // unknown and the loop runs until a read stops it.
            frameCount = reader.getNumImages(true);
        } catch (Exception ignored) {
            frameCount = -1;
        }
        if (frameCount > MAX_GIF_FRAMES) {
            throw new IOException("GIF com demasiados frames (máximo " + MAX_GIF_FRAMES + ").");
        }

        // The value -1 means the stream metadata gave no size, so it is derived from the first
        // frame instead.
        int canvasWidth = -1;
        int canvasHeight = -1;
        try {
            IIOMetadata streamMetadata = reader.getStreamMetadata();
            if (streamMetadata != null) {
                Node root = streamMetadata.getAsTree("javax_imageio_gif_stream_1.0");
                Node logical = child(root, "LogicalScreenDescriptor");
                if (logical != null) {
                    canvasWidth = intAttr(logical, "logicalScreenWidth", -1);
                    canvasHeight = intAttr(logical, "logicalScreenHeight", -1);
                }
            }
        } catch (Exception ignored) {
        }

        List<Frame> frames = new ArrayList<>();
        BufferedImage canvas = null;
        BufferedImage restorePrevious = null;
        GifFrameMeta previousMeta = null;
        long totalPixels = 0L;

        for (int i = 0; frameCount < 0 || i < frameCount; i++) {
            if (i >= MAX_GIF_FRAMES) {
                closeFrames(frames);
                throw new IOException("GIF com demasiados frames (máximo " + MAX_GIF_FRAMES + ").");
            }
            BufferedImage raw;
            try {
                // When the count is unknown, reading past the last image ends the loop through
                // IndexOutOfBoundsException.
                raw = reader.read(i);
            } catch (IndexOutOfBoundsException e) {
                break;
            } catch (IOException e) {
                // With a known count, or on the first frame, a read error is fatal; with an
                // unknown count, a later error is taken as the end of the stream and the frames
                // read so far are kept.
                if (frameCount >= 0 || i == 0) {
                    closeFrames(frames);
                    throw e;
                }
                break;
            }
            if (raw == null) {
                break;
            }

            GifFrameMeta meta;
            try {
                meta = frameMeta(reader.getImageMetadata(i));
            } catch (IOException e) {
                closeFrames(frames);
                throw e;
            }
            if (canvas == null) {
                if (canvasWidth <= 0) {
                    // Fallback size, for example a 100-wide first frame at left 20 gives max(100,
                    // 120) = 120.
                    canvasWidth = Math.max(raw.getWidth(), meta.left + raw.getWidth());
                }
                if (canvasHeight <= 0) {
                    canvasHeight = Math.max(raw.getHeight(), meta.top + raw.getHeight());
                }
                // Validated only once, when the canvas is created; later frames are drawn into it
                // and clipped, not checked.
                validateDimensions(canvasWidth, canvasHeight);
                canvas = new BufferedImage(canvasWidth, canvasHeight, BufferedImage.TYPE_INT_ARGB);
            }

            // The previous frame's disposal is applied only now, so that frame's converted image
            // was captured before disposal. restoreToBackgroundColor clears its rectangle to
            // transparent, and restoreToPrevious puts back the snapshot taken before it was drawn.
            if (previousMeta != null) {
                if ("restoreToBackgroundColor".equals(previousMeta.disposal)) {
                    Graphics2D g = canvas.createGraphics();
                    try {
                        g.setComposite(AlphaComposite.Clear);
                        g.fillRect(previousMeta.left, previousMeta.top, previousMeta.width, previousMeta.height);
                    } finally {
                        g.dispose();
                    }
                } else if ("restoreToPrevious".equals(previousMeta.disposal)
                        && restorePrevious != null) {
                    Graphics2D g = canvas.createGraphics();
                    try {
                        g.setComposite(AlphaComposite.Src);
                        g.drawImage(restorePrevious, 0, 0, null);
                    } finally {
                        g.dispose();
                    }
                }
            }

            restorePrevious = null;
            // The snapshot is taken before this frame is drawn, so the next iteration can return
            // the canvas to its earlier state.
            if ("restoreToPrevious".equals(meta.disposal)) {
                restorePrevious = copy(canvas);
            }

            Graphics2D g = canvas.createGraphics();
            try {
                // SrcOver lets transparent pixels in the frame show the accumulated canvas
                // beneath.
                g.setComposite(AlphaComposite.SrcOver);
                g.drawImage(raw, meta.left, meta.top, null);
            } finally {
                g.dispose();
            }

            // The full canvas area is counted, because each stored frame is canvas-sized, not
            // frame-sized.
            totalPixels += (long) canvasWidth * canvasHeight;
            if (totalPixels > MAX_TOTAL_FRAME_PIXELS) {
                closeFrames(frames);
                throw new IOException("GIF demasiado pesado para carregar em memória.");
            }

            // toNativeImage copies the pixels one by one, so later drawing onto the shared canvas
            // leaves stored frames unchanged.
            frames.add(new Frame(toNativeImage(canvas), meta.delayMs));
            previousMeta = meta;
        }

        if (frames.isEmpty()) {
            throw new IOException("GIF sem frames válidos.");
        }
        return new LoadedImage(List.copyOf(frames), "GIF");
    }

    /**
     * Missing or unparsable metadata yields position 0,0, size 1x1, 100 ms and disposal "none".
     */
    private static GifFrameMeta frameMeta(IIOMetadata metadata) {
        if (metadata == null) {
            return new GifFrameMeta(0, 0, 1, 1, 100, "none");
        }
        try {
            Node root = metadata.getAsTree("javax_imageio_gif_image_1.0");
            Node descriptor = child(root, "ImageDescriptor");
            Node control = child(root, "GraphicControlExtension");

            int left = descriptor == null ? 0 : intAttr(descriptor, "imageLeftPosition", 0);
            int top = descriptor == null ? 0 : intAttr(descriptor, "imageTopPosition", 0);
            int width = descriptor == null ? 1 : intAttr(descriptor, "imageWidth", 1);
            int height = descriptor == null ? 1 : intAttr(descriptor, "imageHeight", 1);
            int delayHundredths = control == null ? 10 : intAttr(control, "delayTime", 10);
            // GIF delays are in hundredths of a second: 5 gives 50 ms, the default 10 gives 100
            // ms, and 0 or 1 is raised to the 20 ms floor.
            int delayMs = Math.max(20, delayHundredths * 10);
            String disposal = control == null ? "none" : stringAttr(control, "disposalMethod", "none");
            return new GifFrameMeta(left, top, width, height, delayMs, disposal);
        } catch (Exception ignored) {
            return new GifFrameMeta(0, 0, 1, 1, 100, "none");
        }
    }

    /**
     * Searches only direct children and returns the first match, or null for a null parent or no
     * match.
     */
    private static Node child(Node parent, String name) {
        if (parent == null) {
            return null;
        }
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (name.equals(node.getNodeName())) {
                return node;
            }
        }
        return null;
    }

    /**
     * Returns the fallback when the attribute is absent or not an integer.
     */
    private static int intAttr(Node node, String name, int fallback) {
        try {
            NamedNodeMap attrs = node.getAttributes();
            Node attr = attrs == null ? null : attrs.getNamedItem(name);
            return attr == null ? fallback : Integer.parseInt(attr.getNodeValue());
        } catch (Exception ignored) {
            return fallback;
        }
    }

    /**
     * No catch here; failures propagate to the catch in frameMeta, which then uses its defaults.
     */
    private static String stringAttr(Node node, String name, String fallback) {
        NamedNodeMap attrs = node.getAttributes();
        Node attr = attrs == null ? null : attrs.getNamedItem(name);
        return attr == null ? fallback : attr.getNodeValue();
    }

    /**
     * Non-positive sizes are rejected first, then anything over MAX_DIMENSION on either side.
     */
    private static void validateDimensions(int width, int height) throws IOException {
        if (width <= 0 || height <= 0) {
            throw new IOException("Dimensões de imagem inválidas.");
        }
        if (width > MAX_DIMENSION || height > MAX_DIMENSION) {
            throw new IOException("Resolução máxima: " + MAX_DIMENSION + "x" + MAX_DIMENSION + ".");
        }
    }

    private static BufferedImage copy(BufferedImage source) {
        BufferedImage copy = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = copy.createGraphics();
        try {
            // Src replaces the pixels, alpha included, so transparent areas are copied exactly
            // instead of blended.
            g.setComposite(AlphaComposite.Src);
            g.drawImage(source, 0, 0, null);
        } finally {
            g.dispose();
        }
        return copy;
    }

    /**
     * getRGB returns every pixel as ARGB in the default model, whatever the source type, and each
     * pixel then has red and blue swapped. For example, 0x80FF0000 becomes 0x800000FF.
     */
    private static class_1011 toNativeImage(BufferedImage source) {
        int width = source.getWidth();
        int height = source.getHeight();
        class_1011 image = new class_1011(class_1011.class_1012.field_4997, width, height, false);
        int[] argb = source.getRGB(0, 0, width, height, null, 0, width);
        int index = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int color = argb[index++];
                int a = (color >>> 24) & 0xff;
                int r = (color >>> 16) & 0xff;
                int g = (color >>> 8) & 0xff;
                int b = color & 0xff;
                // The native image stores pixels as ABGR
                int abgr = (a << 24) | (b << 16) | (g << 8) | r;
                image.method_4305(x, y, abgr);
            }
        }
        return image;
    }

    /**
     * Used on error paths during GIF decoding and by LoadedImage.close.
     */
    private static void closeFrames(List<Frame> frames) {
        for (Frame frame : frames) {
            frame.image().close();
        }
    }

    /**
     * delayMs is 0 for still images and at least 20 for GIF frames.
     */
    @Environment(EnvType.CLIENT)
    public record Frame(class_1011 image, int delayMs) {
    }

    /**
     * The frame list is never empty, because decodeStill adds one frame and decodeGif throws when
     * none were read, so the width and height reads of the first frame succeed.
     */
    @Environment(EnvType.CLIENT)
    public static final class LoadedImage implements AutoCloseable {
        private final List<Frame> frames;
        private final String format;

        private LoadedImage(List<Frame> frames, String format) {
            this.frames = frames;
            this.format = format;
        }

        public List<Frame> frames() {
            return frames;
        }

        public String format() {
            return format;
        }

        public int width() {
            // All GIF frames share the canvas size, so the first frame's size applies to the whole
            // animation.
            return frames.getFirst().image().method_4307();
        }

        public int height() {
            return frames.getFirst().image().method_4323();
        }

        public boolean animated() {
            // A GIF with a single frame counts as not animated.
            return frames.size() > 1;
        }

        @Override
        public void close() {
            // The list stays reachable after close, but its images are closed.
            closeFrames(frames);
        }
    }

    @Environment(EnvType.CLIENT)
    private record GifFrameMeta(int left, int top, int width, int height, int delayMs, String disposal) {
    }
}
