/*
 * Provides the files, item actions and waits that the media viewer tests share. Fixture bytes go
 * into the game directory under mods/photography, sorted by kind. Images and animated GIFs are
 * encoded in memory, and a loopback HTTP server can serve remote sources. Two waits differ in what
 * moves time: one advances game ticks, the other sleeps the test thread while the mod's own
 * threads work. Reflection reads private screen fields.
 */
package com.talnemex.photography;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import net.minecraft.class_437;

/** Shared steps of the media viewer tests: media files, item use, waiting, a local HTTP server. */
public final class MediaFixtures {
    private MediaFixtures() {
    }

    public static void put(String kind, String name, byte[] bytes) throws IOException {
        // Starts the test host before its game directory is resolved.
        TestGame.host();
        // createDirectories does nothing when the folder exists, so repeated puts of one kind
        // work, and Files.write replaces a file of the same name.
        Path dir = Files.createDirectories(TestGame.gameDir().resolve("mods/photography").resolve(kind));
        Files.write(dir.resolve(name), bytes);
    }

    public static byte[] resource(String name) throws IOException {
        return Files.readAllBytes(Path.of("src/test/resources/media", name));
    }

    /** Turns a new paper into a media item named "V5", uses it and returns the open screen. */
    public static class_437 use(String kind, String source) {
        // Gives the host player a fresh paper, turns it into a media item with its lore shown
        // (ocultar false) and uses it. field_1755 is then the screen the use opened.
        TestGame.run("give minecraft:paper", "/photography " + kind + " V5 item \"" + source + "\" ocultar false", "use");
        return TestGame.host().client().field_1755;
    }

    /** Lets game time pass in 50 ms steps until the condition holds. */
    public static boolean waitFor(BooleanSupplier condition, long maxMillis) {
        // The condition is checked before each step, so a true condition returns at once. With
        // maxMillis 120, the loop waits at 0, 50 and 100, then gives up when waited reaches 150.
        for (long waited = 0; !condition.getAsBoolean(); waited += 50) {
            if (waited >= maxMillis) {
                return false;
            }
            TestGame.run("wait 50");
        }
        return true;
    }

    /** Polls every 20 ms without game ticks, for work on the mod's own threads. */
    public static boolean poll(BooleanSupplier condition, long maxMillis) throws InterruptedException {
        // The deadline is fixed before the first check, and the condition gets one more check
        // after each sleep before the time test can fail.
        for (long end = System.currentTimeMillis() + maxMillis; !condition.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
        }
        return true;
    }

    /** A private field: the screens keep their session and status there. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException exception) {
            // A wrong field name becomes an unchecked IllegalStateException, which fails the test
            // at the call.
            throw new IllegalStateException(exception);
        }
    }

    public static HttpServer serve(HttpHandler handler) throws IOException {
        // Port 0 lets the system choose a free port on the loopback address, and url reads that
        // port back.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", handler);
        server.start();
        return server;
    }

    public static String url(HttpServer server, String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public static byte[] encode(BufferedImage image, String format) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    public static BufferedImage solid(int width, int height, int rgb) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // One index walks every pixel: i % width is the column and i / width is the row. For width
        // 4, index 6 is pixel (2, 1).
        for (int i = 0; i < width * height; i++) {
            image.setRGB(i % width, i / width, rgb);
        }
        return image;
    }

    /** A GIF of solid frames, each {rgb, left, top, width, height, delay in 1/100 s, disposal 0-3}. */
    public static byte[] gif(int[]... frames) throws IOException {
        String format = "javax_imageio_gif_image_1.0";
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ImageOutputStream stream = ImageIO.createImageOutputStream(out)) {
            writer.setOutput(stream);
            writer.prepareWriteSequence(null);
            for (int[] f : frames) {
                BufferedImage image = solid(f[3], f[4], f[0]);
                IIOMetadata metadata = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), null);
                IIOMetadataNode root = new IIOMetadataNode(format);
                root.appendChild(node("ImageDescriptor", "imageLeftPosition", f[1], "imageTopPosition", f[2],
                        "imageWidth", f[3], "imageHeight", f[4], "interlaceFlag", "FALSE"));
                // Maps the frame's disposal number, 0 to 3, to its GIF metadata name. A value
                // outside that range throws ArrayIndexOutOfBoundsException.
                String disposal = new String[] {"none", "doNotDispose", "restoreToBackgroundColor", "restoreToPrevious"}[f[6]];
                root.appendChild(node("GraphicControlExtension", "disposalMethod", disposal, "userInputFlag", "FALSE",
                        "transparentColorFlag", "FALSE", "delayTime", f[5], "transparentColorIndex", 0));
                // Merging into the writer's default metadata keeps its other nodes and overrides
                // only position, size, delay and disposal.
                metadata.mergeTree(format, root);
                writer.writeToSequence(new IIOImage(image, null, metadata), null);
            }
            writer.endWriteSequence();
        }
        return out.toByteArray();
    }

    private static IIOMetadataNode node(String name, Object... attributes) {
        IIOMetadataNode node = new IIOMetadataNode(name);
        for (int i = 0; i < attributes.length; i += 2) {
            // Attributes arrive as name and value pairs, and String.valueOf lets numbers and
            // strings be mixed.
            node.setAttribute((String) attributes[i], String.valueOf(attributes[i + 1]));
        }
        return node;
    }
}
