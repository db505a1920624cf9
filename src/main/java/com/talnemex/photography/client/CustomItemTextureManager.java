/*
 * Turns a texture source string, either a URL or a path under the item texture folder, into a
 * registered client texture id, loading each distinct source once in the background and caching
 * the result per source. textureFor and preload create a cache entry and start an async load. The
 * load reads the bytes (from the network with a hashed disk copy as fallback, or from a local
 * file), checks the PNG header and a square size between MIN_DIMENSION and MAX_DIMENSION, then
 * passes the image to the client thread, where install registers it and fills the entry. A failure
 * marks the entry failed, logs a warning and tells the player in chat. clear releases every
 * texture and empties the cache, so each source is loaded again on its next use.
 */
package com.talnemex.photography.client;

import com.talnemex.photography.PhotographyData;
import com.talnemex.photography.PhotographyMod;
import com.talnemex.photography.PhotographyPaths;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.HexFormat;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public final class CustomItemTextureManager {
    /**
     * Inclusive bounds on the square edge length in pixels, checked by validateDimensions: 16 and
     * 256 both pass, while 8 and 512 fail.
     */
    public static final int MIN_DIMENSION = 16;
    public static final int MAX_DIMENSION = 256;

    /**
     * Byte cap for both local files and downloads: 2 * 1024 * 1024 = 2,097,152 bytes, checked
     * before the image is decoded.
     */
    private static final int MAX_BYTES = 2 * 1024 * 1024;
    /**
     * Compared byte for byte against the start of every loaded buffer, so non-PNG data is rejected
     * before decoding.
     */
    private static final byte[] PNG_SIGNATURE = {
            (byte) 0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A
    };
    /**
     * Keyed by the raw source string. An entry is added before its load finishes and stays, even
     * when failed, until clear, so each source is fetched at most once per cache lifetime.
     */
    private static final Map<String, Entry> CACHE = new ConcurrentHashMap<>();
    /**
     * Shared client with an 8 second connect timeout that follows redirects; each request adds its
     * own 20 second timeout.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(8))
            .followRedirects(HttpClient.Redirect.NORMAL)
            .build();

    private CustomItemTextureManager() {
    }

    /**
     * Returns the registered id for the stack's texture source, or null when the stack has none,
     * the source is blank, the load is still running, or the load failed. The first call for a
     * source starts the load; later calls only read the entry.
     */
    public static class_2960 textureFor(class_1799 stack) {
        if (!PhotographyData.hasCustomItemTexture(stack)) {
            return null;
        }

        String source = PhotographyData.getItemTextureSource(stack);
        if (source.isBlank()) {
            return null;
        }

        // computeIfAbsent creates at most one entry per key even under concurrent calls, and
        // beginLoad only schedules work, so the mapping function returns quickly.
        Entry entry = CACHE.computeIfAbsent(source, key -> {
            Entry created = new Entry();
            beginLoad(key, created);
            return created;
        });
        return entry.textureId;
    }

    /**
     * Reads the cache without starting a load and gives null until install has set the id, so a
     * source that was never requested, is still loading, or failed all give null.
     */
    public static Resolution resolutionFor(String source) {
        Entry entry = CACHE.get(source);
        return entry != null && entry.textureId != null
                ? new Resolution(entry.width, entry.height)
                : null;
    }

    /**
     * Starts loading a source ahead of use with the same single-load rule as textureFor; null or
     * blank sources are ignored.
     */
    public static void preload(String source) {
        if (source == null || source.isBlank()) {
            return;
        }
        CACHE.computeIfAbsent(source, key -> {
            Entry created = new Entry();
            beginLoad(key, created);
            return created;
        });
    }

    /**
     * Prints the source in chat at once, then waits off the client thread for the load to finish
     * and prints its resolution or state.
     */
    public static void showInfo(String source) {
        if (source == null || source.isBlank()) {
            return;
        }

        preload(source);
        class_310 client = class_310.method_1551();
        if (client.field_1724 != null) {
            client.field_1724.method_7353(
                    class_2561.method_43470("Photography Item Texture"),
                    false
            );
            client.field_1724.method_7353(
                    class_2561.method_43470("Source: " + source),
                    false
            );
        }

        // Polls every 20 ms for at most 5000 ms, about 250 rounds, leaving early once the entry
        // has an id, has failed, or has been removed by clear.
        CompletableFuture.runAsync(() -> {
            long deadline = System.currentTimeMillis() + 5000L;
            Entry entry;
            while ((entry = CACHE.get(source)) != null
                    && entry.textureId == null
                    && !entry.failed
                    && System.currentTimeMillis() < deadline) {
                try {
                    Thread.sleep(20L);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and prints nothing further.
                    Thread.currentThread().interrupt();
                    return;
                }
            }

            // Read again after the loop so the message reflects the state at the deadline. Chat is
            // touched only on the client thread through execute, and the player may have left in
            // the meantime.
            Entry finalEntry = CACHE.get(source);
            client.execute(() -> {
                if (client.field_1724 == null) {
                    return;
                }
                if (finalEntry != null && finalEntry.textureId != null) {
                    client.field_1724.method_7353(
                            class_2561.method_43470("Resolution: "
                                    + finalEntry.width + "x"
                                    + finalEntry.height
                                    + " PNG"),
                            false
                    );
                } else if (finalEntry != null && finalEntry.failed) {
                    client.field_1724.method_7353(
                            class_2561.method_43470("Resolution: unavailable (texture failed to load)"),
                            false
                    );
                } else {
                    client.field_1724.method_7353(
                            class_2561.method_43470("Resolution: still loading"),
                            false
                    );
                }
            });
        });
    }

    /**
     * An entry with an id is released through the texture manager by that id, and an entry holding
     * a texture without an id has the texture closed directly. A load still running finds its
     * entry gone in install and closes its image there.
     */
    public static void clear() {
        class_310 client = class_310.method_1551();
        for (Entry entry : CACHE.values()) {
            class_2960 id = entry.textureId;
            if (id != null) {
                client.method_1531().method_4615(id);
            } else if (entry.texture != null) {
                entry.texture.close();
            }
        }
        CACHE.clear();
    }

    /**
     * Runs off the client thread: it reads the bytes, validates them, decodes them, then queues
     * install on the client thread. Any exception marks the entry failed, so textureFor keeps
     * returning null for this source until clear.
     */
    private static void beginLoad(String source, Entry entry) {
        CompletableFuture.runAsync(() -> {
            try {
                byte[] bytes = PhotographyData.isValidUrl(source)
                        ? downloadWithDiskFallback(source)
                        : readLocal(source);
                // Checked here as well because a local file has only had its extension checked
                // before this point.
                validatePngSignature(bytes);
                class_1011 image = class_1011.method_49277(bytes);
                try {
                    validateDimensions(image.method_4307(), image.method_4323());
                } catch (Exception e) {
                    image.close();
                    throw e;
                }
                // Texture registration is deferred to the client thread through execute.
                class_310.method_1551().execute(() -> install(source, entry, image));
            } catch (Exception e) {
                entry.failed = true;
                PhotographyMod.LOGGER.warn(
                        "Photography item texture '{}' failed: {}",
                        source,
                        shortMessage(e)
                );
                class_310.method_1551().execute(() -> notifyFailure(source, e));
            }
        });
    }

    private static void install(String source, Entry entry, class_1011 image) {
        // If clear ran, or the source was replaced, while the load was running, this entry is no
        // longer cached, so the image is closed and nothing is registered.
        if (CACHE.get(source) != entry) {
            image.close();
            return;
        }

        class_1043 texture = new class_1043(image);
        // No blur and no mipmaps: the texture is sampled nearest-neighbour.
        texture.method_4527(false, false);
        // The returned id is stored in the entry and is what textureFor hands out from now on.
        class_2960 textureId = class_310.method_1551()
                .method_1531()
                .method_4617("photography_item", texture);
        texture.method_4524();
        entry.texture = texture;
        entry.textureId = textureId;
        // Width and height come from an image already checked to be square and within range.
        entry.width = image.method_4307();
        entry.height = image.method_4323();
    }

    /**
     * Accepts only a path that passes PhotographyData's check, ends in .png in any letter case,
     * and resolves inside the item texture folder.
     */
    private static byte[] readLocal(String source) throws IOException {
        if (!PhotographyData.isLocalSourceSafe(source)) {
            throw new IOException("Invalid local path");
        }
        if (!source.toLowerCase(Locale.ROOT).endsWith(".png")) {
            throw new IOException("Item texture must be PNG");
        }

        Path base = PhotographyPaths.itemTextures().toAbsolutePath().normalize();
        // Normalising after resolve collapses .. segments, so a source such as ../x.png lands
        // outside base and fails the startsWith check.
        Path file = base.resolve(source).normalize();
        if (!file.startsWith(base)) {
            throw new IOException("Path escapes item_textures folder");
        }
        if (!Files.isRegularFile(file)) {
            throw new IOException("Texture not found: " + source);
        }

        long size = Files.size(file);
        // Empty files are rejected too, because a size of 0 fails the size <= 0 test.
        if (size <= 0 || size > MAX_BYTES) {
            throw new IOException("PNG must be at most 2 MB");
        }

        return Files.readAllBytes(file);
    }

    /**
     * Tries the network first, and on success also writes the bytes to a cache file named by the
     * source's hash. On any failure it returns that earlier cache file if it holds between 1 and
     * MAX_BYTES bytes, and otherwise rethrows the original exception.
     */
    private static byte[] downloadWithDiskFallback(String source) throws Exception {
        Path cacheFile = cacheFile(source);
        try {
            HttpRequest request = HttpRequest.newBuilder(URI.create(source))
                    .timeout(Duration.ofSeconds(20))
                    .header("User-Agent", "Minecraft-Photography-Mod/1.2.1")
                    .GET()
                    .build();
            HttpResponse<InputStream> response = HTTP.send(request, HttpResponse.BodyHandlers.ofInputStream());
            byte[] bytes;
            try (InputStream body = response.body()) {
                // The status is checked inside the try block so the body stream is also closed on
                // non-2xx replies.
                if (response.statusCode() < 200 || response.statusCode() >= 300) {
                    throw new IOException("HTTP " + response.statusCode());
                }
                // Reading one byte past the cap detects oversize bodies: a body of exactly
                // 2,097,152 bytes passes, while a longer body yields 2,097,153 bytes and is
                // rejected.
                bytes = body.readNBytes(MAX_BYTES + 1);
            }
            if (bytes.length <= 0 || bytes.length > MAX_BYTES) {
                throw new IOException("PNG must be at most 2 MB");
            }
            validatePngSignature(bytes);

            // A failed cache write is only logged at debug level, and the downloaded bytes are
            // still returned.
            try {
                Files.createDirectories(cacheFile.getParent());
                Files.write(cacheFile, bytes);
            } catch (IOException cacheError) {
                PhotographyMod.LOGGER.debug("Could not persist Photography item texture cache", cacheError);
            }
            return bytes;
        } catch (Exception networkError) {
            if (Files.isRegularFile(cacheFile)
                    && Files.size(cacheFile) > 0
                    && Files.size(cacheFile) <= MAX_BYTES) {
                PhotographyMod.LOGGER.debug("Using cached Photography item texture for {}", source);
                return Files.readAllBytes(cacheFile);
            }
            throw networkError;
        }
    }

    /**
     * Hashing gives one fixed-length file name per distinct source string, with no URL characters
     * in it.
     */
    private static Path cacheFile(String source) {
        String name = sha256(source) + ".png";
        return PhotographyPaths.itemTextureCache().resolve(name);
    }

    private static String sha256(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return HexFormat.of().formatHex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception impossible) {
            // Used only if SHA-256 is unavailable; the name is then the shorter hex form of
            // hashCode.
            return Integer.toHexString(text.hashCode());
        }
    }

    private static void validatePngSignature(byte[] bytes) throws IOException {
        if (bytes == null || bytes.length < PNG_SIGNATURE.length) {
            throw new IOException("Invalid PNG");
        }
        for (int i = 0; i < PNG_SIGNATURE.length; i++) {
            if (bytes[i] != PNG_SIGNATURE[i]) {
                throw new IOException("Only PNG item textures are supported");
            }
        }
    }

    /**
     * Squareness is checked first, then range: 32x16 fails as not square, 8x8 and 512x512 fail the
     * range, and 32x32 passes.
     */
    private static void validateDimensions(int width, int height) throws IOException {
        if (width != height) {
            throw new IOException("Item texture must be square (received "
                    + width + "x" + height + ")");
        }
        if (width < MIN_DIMENSION || width > MAX_DIMENSION) {
            throw new IOException("Item texture resolution must be between 16x16 and 256x256");
        }
    }

    /**
     * Runs on the client thread and shows nothing when there is no player.
     */
    private static void notifyFailure(String source, Exception error) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) {
            return;
        }
        client.field_1724.method_7353(
                class_2561.method_43470("Photography texture: couldn't load '"
                        + shorten(source, 48)
                        + "' (" + shortMessage(error) + "). Using vanilla texture."),
                false
        );
    }

    private static String shorten(String value, int max) {
        if (value == null) {
            return "";
        }
        // Keeps the result within max characters: a 60-character source with max 48 becomes its
        // first 45 characters plus three dots.
        return value.length() <= max ? value : value.substring(0, Math.max(0, max - 3)) + "...";
    }

    private static String shortMessage(Exception e) {
        String message = e.getMessage();
        if (message == null || message.isBlank()) {
            return e.getClass().getSimpleName();
        }
        // Falls back to the exception's class name when the message is empty. A longer message is
        // cut to 97 characters plus three dots, 100 in all.
        return message.length() <= 100 ? message : message.substring(0, 97) + "...";
    }

    /**
     * Per-source load state, written by the loader and client threads and read from other threads,
     * so every field is volatile.
     */
    @Environment(EnvType.CLIENT)
    private static final class Entry {
        private volatile class_2960 textureId;
        private volatile class_1043 texture;
        private volatile int width;
        private volatile int height;
        private volatile boolean failed;
    }

    /**
     * Pixel size of a loaded texture, as returned by resolutionFor.
     */
    @Environment(EnvType.CLIENT)
    public record Resolution(int width, int height) {
    }
}
