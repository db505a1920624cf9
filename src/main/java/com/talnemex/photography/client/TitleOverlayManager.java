/*
 * Shows a timed title and optional subtitle in the middle of the screen, each either literal text
 * or an image from a URL or local file. show clears any previous overlay, takes a new generation
 * number as the token and starts loading both parts in the background. A polling task sets
 * startedAt once every part is ready, and render draws nothing before that. From then on each part
 * fades in, holds and fades out, and the overlay clears itself once the longest part has finished.
 * Every async callback compares its token with the shared generation and the active overlay, so
 * work from a superseded overlay is dropped or closed.
 */
package com.talnemex.photography.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.talnemex.photography.PhotographyData;
import com.talnemex.photography.PhotographyMediaType;
import com.talnemex.photography.PhotographyPaths;
import com.talnemex.photography.client.media.ImageMediaLoader;
import com.talnemex.photography.network.ShowTitlePayload;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

@Environment(EnvType.CLIENT)
public final class TitleOverlayManager {
    private static final int MAX_IMAGE_BYTES = 16 * 1024 * 1024;
    /**
     * Read from background threads as well as the client thread, hence volatile; replaced by show
     * and nulled by clear.
     */
    private static volatile Overlay active;
    /**
     * Bumped by every show and clear; a task holding an older token treats its overlay as stale.
     */
    private static volatile long generation;

    private TitleOverlayManager() {
    }

    public static void show(ShowTitlePayload payload) {
        clear();
        // clear has already incremented generation once, so this second increment gives the new
        // overlay a token no earlier task holds.
        long token = ++generation;
        Part title = new Part(token, payload.titleSource(), payload.titleFadeInMillis(), payload.titleDurationMillis(), payload.titleFadeOutMillis(), payload.titleSize(), true);
        // A blank subtitle source means there is no subtitle at all, and every null check on
        // subtitle handles that case.
        Part subtitle = payload.subtitleSource().isBlank() ? null : new Part(token, payload.subtitleSource(), payload.subtitleFadeInMillis(), payload.subtitleDurationMillis(), payload.subtitleFadeOutMillis(), payload.subtitleSize(), false);
        Overlay overlay = new Overlay(token, title, subtitle);
        active = overlay;
        overlay.beginLoading();
    }

    public static void clear() {
        ++generation;
        if (active != null) {
            active.close();
            active = null;
        }
    }

    public static void render(class_332 graphics) {
        Overlay overlay = active;
        if (overlay == null || !overlay.ready()) {
            return;
        }
        long now = System.currentTimeMillis();
        // elapsed is measured from startedAt, which ready() has already confirmed is set.
        if (overlay.finished(now)) {
            clear();
            return;
        }
        // The title is centred 30 pixels above the vertical middle and the subtitle 20 pixels
        // below it.
        int baseY = graphics.method_51443() / 2 - 30;
        if (overlay.title != null) {
            overlay.title.render(graphics, baseY, now);
        }
        if (overlay.subtitle != null) {
            overlay.subtitle.render(graphics, graphics.method_51443() / 2 + 20, now);
        }
    }

    @Environment(EnvType.CLIENT)
    private static final class Overlay implements AutoCloseable {
        private final long token;
        private final Part title;
        private final Part subtitle;
        /**
         * Zero until the polling task sees every part ready; ready() uses this as the start
         * signal.
         */
        private volatile long startedAt;

        private Overlay(long token, Part title, Part subtitle) {
            this.token = token;
            this.title = title;
            this.subtitle = subtitle;
        }

        private void beginLoading() {
            if (this.title != null) {
                this.title.load();
            }
            if (this.subtitle != null) {
                this.subtitle.load();
            }
            // Start the timer only once every part has finished loading
            CompletableFuture.runAsync(() -> {
                // Polls every 10 ms and stops early if this overlay is replaced or cleared, so a
                // stale overlay never gets a start time.
                while (active == this && generation == this.token && !this.readyParts()) {
                    try {
                        Thread.sleep(10L);
                    } catch (InterruptedException ignored) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
                if (active == this && generation == this.token) {
                    this.startedAt = System.currentTimeMillis();
                }
            });
        }

        private boolean readyParts() {
            // A failed part also counts as ready, so one broken image does not hold back the other
            // part.
            return (this.title == null || this.title.ready) && (this.subtitle == null || this.subtitle.ready);
        }

        private boolean ready() {
            return this.startedAt > 0L && this.readyParts();
        }

        private boolean finished(long now) {
            long elapsed = now - this.startedAt;
            // The overlay lasts as long as its longer part, e.g. a 3500 ms title and a 2000 ms
            // subtitle end together after 3500 ms.
            long length = Math.max(this.title == null ? 0L : this.title.totalMillis(), this.subtitle == null ? 0L : this.subtitle.totalMillis());
            return elapsed > length;
        }

        @Override
        public void close() {
            if (this.title != null) {
                this.title.close();
            }
            if (this.subtitle != null) {
                this.subtitle.close();
            }
        }
    }

    @Environment(EnvType.CLIENT)
    private static final class Part implements AutoCloseable {
        private final long token;
        private final String source;
        private final int fadeIn;
        private final int duration;
        private final int fadeOut;
        private final float size;
        private final boolean title;
        /**
         * Decided once from the source: true for any valid URL or a path ending in .png, .jpg,
         * .jpeg or .gif; anything else is drawn as text.
         */
        private final boolean image;
        /**
         * Written by background or client-thread tasks and read by the polling task, hence
         * volatile.
         */
        private volatile boolean ready;
        private volatile boolean failed;
        private class_2960 textureId;
        private class_1043 texture;
        private ImageMediaLoader.LoadedImage loaded;
        private int width;
        private int height;
        private int frameIndex;
        private long nextFrame;

        private Part(long token, String source, int fadeIn, int duration, int fadeOut, float size, boolean title) {
            this.token = token;
            this.source = source == null ? "" : source;
            this.fadeIn = Math.max(0, fadeIn);
            // Duration is at least 1 ms, and size is clamped to 0.1..10, so totalMillis is never
            // zero and scaling stays positive.
            this.duration = Math.max(1, duration);
            this.fadeOut = Math.max(0, fadeOut);
            this.size = Math.max(0.1F, Math.min(10.0F, size));
            this.title = title;
            this.image = looksLikeImage(source);
        }

        private void load() {
            // Text parts have nothing to load and are ready immediately.
            if (!this.image) {
                this.ready = true;
                return;
            }
            CompletableFuture.runAsync(() -> {
                try {
                    byte[] bytes = PhotographyData.isValidUrl(this.source)
                            ? download(this.source)
                            : readLocal(this.source);
                    ImageMediaLoader.LoadedImage decoded = ImageMediaLoader.decode(bytes);
                    class_310.method_1551().execute(() -> this.install(decoded));
                } catch (Exception exception) {
                    // A failure from a superseded overlay is dropped silently without marking the
                    // part.
                    if (generation != this.token) {
                        return;
                    }
                    this.failed = true;
                    this.ready = true;
                    class_310 client = class_310.method_1551();
                    client.execute(() -> {
                        Overlay overlay = active;
                        // The chat message is sent only if this overlay is still current and
                        // client.field_1724 is non-null when the task runs on the client thread.
                        if (overlay != null && overlay.token == this.token && generation == this.token && client.field_1724 != null) {
                            client.field_1724.method_7353(class_2561.method_43470("Photography title: image failed to load: " + shortMessage(exception)), false);
                        }
                    });
                }
            });
        }

        /**
         * Runs on the client thread; decoded frames for a stale overlay are closed rather than
         * turned into a texture.
         */
        private void install(ImageMediaLoader.LoadedImage decoded) {
            Overlay overlay = active;
            if (overlay == null || overlay.token != this.token || generation != this.token) {
                decoded.close();
                return;
            }
            this.loaded = decoded;
            this.width = decoded.width();
            this.height = decoded.height();
            class_1011 image = new class_1011(class_1011.class_1012.field_4997, this.width, this.height, false);
            image.method_4317(decoded.frames().getFirst().image());
            this.texture = new class_1043(image);
            this.textureId = class_310.method_1551().method_1531().method_4617("photography_title", this.texture);
            this.texture.method_4524();
            this.frameIndex = 0;
            // Unlike the first frame's upload, every frame delay here is held to at least 20 ms.
            this.nextFrame = System.currentTimeMillis() + Math.max(20, decoded.frames().getFirst().delayMs());
            this.ready = true;
        }

        private long totalMillis() {
            return (long) this.fadeIn + this.duration + this.fadeOut;
        }

        /**
         * Linear fade. For example, with fadeIn 500, duration 2000 and fadeOut 1000, elapsed 250
         * gives 0.5, 1500 gives 1, 3000 gives 1 − 500/1000 = 0.5, and 3600 clamps to 0.
         */
        private float alpha(long elapsed) {
            if (elapsed < 0L) {
                return 0.0F;
            }
            // The fadeIn > 0 guard avoids dividing by zero when there is no fade-in.
            if (this.fadeIn > 0 && elapsed < this.fadeIn) {
                return Math.max(0.0F, Math.min(1.0F, (float) elapsed / this.fadeIn));
            }
            long stable = (long) this.fadeIn + this.duration;
            if (elapsed <= stable) {
                return 1.0F;
            }
            if (this.fadeOut <= 0) {
                return 0.0F;
            }
            return Math.max(0.0F, 1.0F - (float) (elapsed - stable) / this.fadeOut);
        }

        private void render(class_332 graphics, int y, long now) {
            Overlay overlay = active;
            if (overlay == null || overlay.startedAt <= 0L) {
                return;
            }
            long elapsed = now - overlay.startedAt;
            float alpha = this.alpha(elapsed);
            // Failed parts and fully faded parts draw nothing.
            if (alpha <= 0.0F || this.failed) {
                return;
            }
            // An image part whose texture is not installed yet draws nothing and does not fall
            // back to text.
            if (this.image && this.textureId != null) {
                this.updateAnimation(now);
                this.renderImage(graphics, y, alpha);
            } else if (!this.image) {
                this.renderText(graphics, y, alpha);
            }
        }

        private void renderText(class_332 graphics, int y, float alpha) {
            class_310 client = class_310.method_1551();
            // Titles start at twice the subtitle scale before the payload size is applied, so size
            // 1.5 gives 3.0 for a title.
            float base = this.title ? 2.0F : 1.0F;
            float scale = Math.max(0.1F, base * this.size);
            int alphaByte = Math.max(0, Math.min(255, Math.round(alpha * 255.0F)));
            // Below 4 of 255 the text is skipped rather than drawn almost invisible.
            if (alphaByte < 4) {
                return;
            }
            int color = (alphaByte << 24) | 0xFFFFFF;
            graphics.method_51448().method_22903();
            graphics.method_51448().method_22905(scale, scale, 1.0F);
            // Width and y are divided by the scale passed to method_22905 just before; for
            // example, width 400 and scale 2 give drawX 200, and halving that gives x 100.
            int drawX = Math.round(graphics.method_51421() / scale);
            int drawY = Math.round(y / scale);
            graphics.method_27534(client.field_1772, class_2561.method_43470(this.source), drawX / 2, drawY, color);
            graphics.method_51448().method_22909();
        }

        private void renderImage(class_332 graphics, int y, float alpha) {
            if (this.width <= 0 || this.height <= 0) {
                return;
            }
            // Images fit a 200x90 box for titles or 150x55 for subtitles, are never enlarged past
            // their own size, and are then multiplied by size. For example, a 400x100 title gives
            // fit 0.5 and draws 200x50, or 400x100 at size 2.
            int baseMaxW = this.title ? 200 : 150;
            int baseMaxH = this.title ? 90 : 55;
            double fit = Math.min(baseMaxW / (double) this.width, baseMaxH / (double) this.height);
            fit = Math.min(1.0D, fit) * this.size;
            int drawW = Math.max(1, (int) Math.round(this.width * fit));
            int drawH = Math.max(1, (int) Math.round(this.height * fit));
            int x = (graphics.method_51421() - drawW) / 2;
            // The image is centred vertically on y and horizontally on the screen.
            int top = y - drawH / 2;
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            // The colour multiplier carries the fade alpha for this draw only and is reset to
            // opaque white afterwards.
            graphics.method_51422(1.0F, 1.0F, 1.0F, alpha);
            graphics.method_25293(this.textureId, x, top, drawW, drawH, 0.0F, 0.0F, this.width, this.height, this.width, this.height);
            graphics.method_51422(1.0F, 1.0F, 1.0F, 1.0F);
            RenderSystem.disableBlend();
        }

        private void updateAnimation(long now) {
            if (this.loaded == null || !this.loaded.animated() || this.texture == null || now < this.nextFrame) {
                return;
            }
            // Skip ahead at most 8 frames per call when lagging behind
            int safety = 0;
            // Same catch-up rule as the image screen: the index wraps by modulo, and any lag
            // beyond eight frames is worked off on later calls.
            while (now >= this.nextFrame && safety++ < 8) {
                this.frameIndex = (this.frameIndex + 1) % this.loaded.frames().size();
                ImageMediaLoader.Frame frame = this.loaded.frames().get(this.frameIndex);
                this.nextFrame += Math.max(20, frame.delayMs());
            }
            class_1011 image = this.texture.method_4525();
            if (image != null) {
                image.method_4317(this.loaded.frames().get(this.frameIndex).image());
                this.texture.method_4524();
            }
        }

        @Override
        public void close() {
            // A registered texture is released through its id, and a texture that was never
            // registered is closed directly.
            if (this.textureId != null) {
                class_310.method_1551().method_1531().method_4615(this.textureId);
                this.texture = null;
            } else if (this.texture != null) {
                this.texture.close();
                this.texture = null;
            }
            if (this.loaded != null) {
                this.loaded.close();
                this.loaded = null;
            }
            this.textureId = null;
        }

        private static boolean looksLikeImage(String source) {
            if (source == null || source.isBlank()) {
                return false;
            }
            if (PhotographyData.isValidUrl(source)) {
                return true;
            }
            // Extensions are compared in lower case with Locale.ROOT, so "PHOTO.JPG" matches.
            String lower = source.toLowerCase(Locale.ROOT);
            return lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".gif");
        }

        private static byte[] download(String source) throws Exception {
            HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(8L)).followRedirects(HttpClient.Redirect.NORMAL).build();
            HttpRequest request = HttpRequest.newBuilder(URI.create(source)).timeout(Duration.ofSeconds(20L)).header("User-Agent", "Minecraft-Photography-Mod/1.2.1").GET().build();
            HttpResponse<InputStream> response = client.send(request, HttpResponse.BodyHandlers.ofInputStream());
            try (InputStream body = response.body()) {
                if (response.statusCode() < 200 || response.statusCode() >= 300) {
                    throw new IOException("HTTP " + response.statusCode());
                }
                // Reading one byte past the limit lets an oversized body be detected without
                // buffering all of it.
                byte[] bytes = body.readNBytes(MAX_IMAGE_BYTES + 1);
                if (bytes.length > MAX_IMAGE_BYTES) {
                    throw new IOException("Image larger than 16 MB");
                }
                return bytes;
            }
        }

        private static byte[] readLocal(String source) throws IOException {
            if (!PhotographyData.isLocalSourceSafe(source)) {
                throw new IOException("Invalid local image path");
            }
            Path root = PhotographyPaths.image().toAbsolutePath().normalize();
            Path file = PhotographyPaths.resolveLocal(PhotographyMediaType.IMAGE, source).toAbsolutePath().normalize();
            // The path must normalize to a location under the image root and be a regular file;
            // both failures give the same "not found" message.
            if (!file.startsWith(root) || !Files.isRegularFile(file)) {
                throw new IOException("Image not found: " + source);
            }
            if (Files.size(file) > MAX_IMAGE_BYTES) {
                throw new IOException("Image larger than 16 MB");
            }
            return Files.readAllBytes(file);
        }

        /**
         * Same trimming as the image screen, but cut at 100 characters.
         */
        private static String shortMessage(Exception exception) {
            String message = exception.getMessage();
            if (message == null || message.isBlank()) {
                return exception.getClass().getSimpleName();
            }
            return message.length() > 100 ? message.substring(0, 100) + "..." : message;
        }
    }
}
