/*
 * Shows one image, either downloaded from an http(s) URL or read from the local photography image
 * folder, with zooming and dragging. The constructor starts loadImage, which fetches and decodes
 * the bytes on a background task. It then queues installImage on the client, which builds a
 * texture from the first frame. The drawing method advances animated frames through
 * updateAnimation and lays the image out from baseScale, zoom, panX and panY, which the scroll and
 * drag handlers change and clampPan keeps in bounds. Until a texture exists, the volatile status
 * text is drawn instead, and method_25432 releases the texture and decoded frames.
 */
package com.talnemex.photography.client;

import com.talnemex.photography.PhotographyData;
import com.talnemex.photography.PhotographyMediaType;
import com.talnemex.photography.PhotographyPaths;
import com.talnemex.photography.client.media.ImageMediaLoader;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public final class PhotographyScreen extends class_437 {
    /**
     * The size limit is shared by both sources: a local file is checked by Files.size, and a
     * download is read up to one byte past the limit, so a 16 MiB + 1 body reaches loadImage as
     * 16777217 bytes and is rejected there.
     */
    private static final int MAX_DOWNLOAD_BYTES = 16 * 1024 * 1024;
    /**
     * Horizontal margin on each side of the view area, so availableWidth is the screen width minus
     * 48.
     */
    private static final int MARGIN_X = 24;
    private static final int VIEW_TOP = 48;
    private static final int VIEW_BOTTOM = 48;
    private static final double MIN_ZOOM = 0.25D;
    private static final double MAX_ZOOM = 8.0D;
    private static final double ZOOM_STEP = 1.15D;

    /**
     * Trimmed, never null, and chosen once per screen; both the URL check and the local path
     * lookup use this value.
     */
    private final String source;
    /**
     * Written by the background loader on failure and read while drawing, so it is volatile;
     * installImage sets it to empty once the texture exists.
     */
    private volatile String status = "A carregar imagem...";
    private class_2960 textureId;
    private class_1043 texture;
    private ImageMediaLoader.LoadedImage loadedImage;
    private int imageWidth;
    private int imageHeight;
    /**
     * Set by method_25432 so that a decode finishing after the screen is gone closes its frames
     * instead of registering a texture nobody will release.
     */
    private boolean removed;
    private int frameIndex;
    /**
     * Wall-clock time in milliseconds at which the next animation frame becomes due.
     */
    private long nextFrameAtMs;

    /**
     * Multiplier on top of baseScale, so 1.0 means fitted to the view; pan offsets are in screen
     * pixels from the view centre.
     */
    private double zoom = 1.0D;
    private double panX;
    private double panY;

    public PhotographyScreen(class_2561 name, String source) {
        super(name.method_27661());
        this.source = source == null ? "" : source.trim();
        this.loadImage();
    }

    private void loadImage() {
        // Network, file and decode work runs off the client thread; only the texture setup is sent
        // back through client.execute.
        CompletableFuture.runAsync(() -> {
            try {
                byte[] bytes = PhotographyData.isValidUrl(this.source)
                        ? downloadImage(this.source)
                        : readLocalImage(this.source);
                // An empty body or file is treated as an error rather than passed to the decoder.
                if (bytes.length == 0) {
                    throw new IOException("A imagem está vazia.");
                }
                if (bytes.length > MAX_DOWNLOAD_BYTES) {
                    throw new IOException("Imagem maior que 16 MB.");
                }

                ImageMediaLoader.LoadedImage decoded = ImageMediaLoader.decode(bytes);
                class_310 client = class_310.method_1551();
                client.execute(() -> this.installImage(decoded));
            } catch (Exception exception) {
                // Any failure, including an HTTP status error or a decode error, ends here, and
                // the message is shortened by cleanMessage before it is drawn.
                this.status = "Não foi possível abrir a imagem: " + cleanMessage(exception);
            }
        });
    }

    private static byte[] downloadImage(String url) throws Exception {
        URI uri = URI.create(url);
        String scheme = uri.getScheme();
        // Only http and https schemes are allowed; a URI with no scheme gives null, which matches
        // neither and is rejected.
        if (!"https".equalsIgnoreCase(scheme) && !"http".equalsIgnoreCase(scheme)) {
            throw new IOException("Apenas URLs http/https são aceites.");
        }

        HttpClient client = HttpClient.newBuilder()
                .connectTimeout(Duration.ofSeconds(8L))
                .followRedirects(HttpClient.Redirect.NORMAL)
                .build();
        HttpRequest request = HttpRequest.newBuilder(uri)
                .timeout(Duration.ofSeconds(20L))
                .header("User-Agent", "Minecraft-Photography-Mod/1.1.1")
                .GET()
                .build();
        // The body is streamed, so the readNBytes cap bounds memory even when the server sends
        // more data.
        HttpResponse<InputStream> response = client.send(request, HttpResponse.BodyHandlers.ofInputStream());
        try (InputStream body = response.body()) {
            // Any status outside 200..299 (after redirects are followed) becomes an IOException
            // carrying the code.
            if (response.statusCode() < 200 || response.statusCode() >= 300) {
                throw new IOException("HTTP " + response.statusCode());
            }
            return body.readNBytes(MAX_DOWNLOAD_BYTES + 1);
        }
    }

    private static byte[] readLocalImage(String relative) throws IOException {
        // Paths are checked twice: first the string by isLocalSourceSafe, then the normalized
        // result must stay under the image root, so a resolved path that leaves the folder through
        // ".." is refused.
        if (!PhotographyData.isLocalSourceSafe(relative)) {
            throw new IOException("Caminho local de imagem inválido.");
        }
        Path photographyImageRoot = PhotographyPaths.image().toAbsolutePath().normalize();
        Path file = PhotographyPaths.resolveLocal(PhotographyMediaType.IMAGE, relative).toAbsolutePath().normalize();
        if (!file.startsWith(photographyImageRoot)) {
            throw new IOException("Ficheiro fora da pasta photography/image.");
        }
        if (!Files.isRegularFile(file)) {
            throw new IOException("Imagem não encontrada: " + relative);
        }
        // Size is checked before reading so an oversized file is never loaded into memory.
        if (Files.size(file) > MAX_DOWNLOAD_BYTES) {
            throw new IOException("Imagem maior que 16 MB.");
        }
        return Files.readAllBytes(file);
    }

    /**
     * Runs on the client thread through execute; it owns decoded from here on, either closing it
     * or keeping it in loadedImage for animation.
     */
    private void installImage(ImageMediaLoader.LoadedImage decoded) {
        if (this.removed) {
            decoded.close();
            return;
        }

        this.loadedImage = decoded;
        this.imageWidth = decoded.width();
        this.imageHeight = decoded.height();
        // The first frame is copied into a separate image owned by the texture, so the decoded
        // frames stay intact for updateAnimation to copy from later.
        class_1011 displayImage = new class_1011(class_1011.class_1012.field_4997, this.imageWidth, this.imageHeight, false);
        displayImage.method_4317(decoded.frames().getFirst().image());
        this.texture = new class_1043(displayImage);
        this.textureId = class_310.method_1551().method_1531().method_4617("photography", this.texture);
        this.texture.method_4524();
        this.frameIndex = 0;
        // The first frame's delay is used as given, while later frames are held for at least 20
        // ms.
        this.nextFrameAtMs = System.currentTimeMillis() + decoded.frames().getFirst().delayMs();
        this.status = "";
        // A new image always starts fitted and centred.
        this.resetView();
    }

    /**
     * Copies the due frame into the texture's own image and re-uploads it; static images and
     * screens without a texture return at once.
     */
    private void updateAnimation() {
        if (this.loadedImage == null || !this.loadedImage.animated() || this.texture == null) {
            return;
        }
        long now = System.currentTimeMillis();
        if (now < this.nextFrameAtMs) {
            return;
        }

        // Skip ahead at most 8 frames per call when lagging behind
        int safety = 0;
        // The index wraps with modulo, so a 3-frame image goes 0, 1, 2, 0. If more than eight
        // frames are overdue, nextFrameAtMs stays in the past and the next call keeps catching up.
        while (now >= this.nextFrameAtMs && safety++ < 8) {
            this.frameIndex = (this.frameIndex + 1) % this.loadedImage.frames().size();
            ImageMediaLoader.Frame frame = this.loadedImage.frames().get(this.frameIndex);
            this.nextFrameAtMs += Math.max(20, frame.delayMs());
        }

        class_1011 display = this.texture.method_4525();
        if (display != null) {
            display.method_4317(this.loadedImage.frames().get(this.frameIndex).image());
            this.texture.method_4524();
        }
    }

    /**
     * Falls back to the exception's simple class name when there is no message, and cuts long
     * messages to 120 characters plus "...".
     */
    private static String cleanMessage(Exception exception) {
        String message = exception.getMessage();
        if (message == null || message.isBlank()) {
            return exception.getClass().getSimpleName();
        }
        return message.length() > 120 ? message.substring(0, 120) + "..." : message;
    }

    private int availableWidth() {
        return Math.max(1, this.field_22789 - MARGIN_X * 2);
    }

    /**
     * Clamped to at least 1 so scale divisions stay finite on very small windows.
     */
    private int availableHeight() {
        return Math.max(1, this.field_22790 - VIEW_TOP - VIEW_BOTTOM);
    }

    private double viewCenterX() {
        return this.field_22789 / 2.0D;
    }

    /**
     * Vertical centre of the view band between VIEW_TOP and VIEW_BOTTOM, not of the whole screen.
     */
    private double viewCenterY() {
        return VIEW_TOP + this.availableHeight() / 2.0D;
    }

    /**
     * Scale that fits the whole image in the view, capped at 1 so small images are never enlarged
     * at zoom 1; for example, 800x300 in a 400x200 area gives min(0.5, 0.667) = 0.5.
     */
    private double baseScale() {
        if (this.imageWidth <= 0 || this.imageHeight <= 0) {
            return 1.0D;
        }
        double scale = Math.min(this.availableWidth() / (double) this.imageWidth, this.availableHeight() / (double) this.imageHeight);
        return Math.min(scale, 1.0D);
    }

    private void resetView() {
        this.zoom = 1.0D;
        this.panX = 0.0D;
        this.panY = 0.0D;
    }

    /**
     * Limits panning to half the overflow on each axis. For example, with a 400x300 image in a
     * 400x200 area, base scale is 0.667 and zoom 2 draws 533x400, giving maxPanX 66.7 and maxPanY
     * 100; an image smaller than the view gets 0 and stays centred.
     */
    private void clampPan() {
        if (this.imageWidth <= 0 || this.imageHeight <= 0) {
            this.panX = 0.0D;
            this.panY = 0.0D;
            return;
        }

        double scale = this.baseScale() * this.zoom;
        double drawWidth = this.imageWidth * scale;
        double drawHeight = this.imageHeight * scale;
        double maxPanX = Math.max(0.0D, (drawWidth - this.availableWidth()) / 2.0D);
        double maxPanY = Math.max(0.0D, (drawHeight - this.availableHeight()) / 2.0D);
        this.panX = Math.max(-maxPanX, Math.min(maxPanX, this.panX));
        this.panY = Math.max(-maxPanY, Math.min(maxPanY, this.panY));
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        // Animation is advanced before drawing so the texture holds the current frame.
        this.updateAnimation();
        this.method_25420(graphics, mouseX, mouseY, delta);
        graphics.method_25294(0, 0, this.field_22789, this.field_22790, 0x52000000);

        VanillaMediaGui.drawPanel(graphics, 18, 7, Math.max(1, this.field_22789 - 36), 27);
        graphics.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 16, VanillaMediaGui.TEXT);

        int frameX = Math.max(8, MARGIN_X - 7);
        int frameY = VIEW_TOP - 7;
        int frameW = Math.max(1, this.field_22789 - frameX * 2);
        // The frame extends 7 pixels beyond the view band on each side, hence the +14.
        int frameH = Math.max(1, this.availableHeight() + 14);
        VanillaMediaGui.drawPanel(graphics, frameX, frameY, frameW, frameH);
        VanillaMediaGui.drawInset(graphics, frameX + 4, frameY + 4, Math.max(1, frameW - 8), Math.max(1, frameH - 8));

        // With no texture yet, or after a failure, the status text is drawn in the middle of the
        // view instead.
        if (this.textureId != null && this.imageWidth > 0 && this.imageHeight > 0) {
            double scale = this.baseScale() * this.zoom;
            int drawWidth = Math.max(1, (int) Math.round(this.imageWidth * scale));
            int drawHeight = Math.max(1, (int) Math.round(this.imageHeight * scale));
            // Top-left corner from the view centre plus pan, minus half the drawn size.
            int x = (int) Math.round(this.viewCenterX() + this.panX - drawWidth / 2.0D);
            int y = (int) Math.round(this.viewCenterY() + this.panY - drawHeight / 2.0D);

            // Dark rectangle extending 2 pixels around the image on every side.
            graphics.method_25294(x - 2, y - 2, x + drawWidth + 2, y + drawHeight + 2, 0xE0101010);
            graphics.method_25293(this.textureId, x, y, drawWidth, drawHeight, 0.0F, 0.0F,
                    this.imageWidth, this.imageHeight, this.imageWidth, this.imageHeight);
        } else {
            graphics.method_27534(this.field_22793, class_2561.method_43470(this.status), this.field_22789 / 2, VIEW_TOP + this.availableHeight() / 2, VanillaMediaGui.TEXT);
        }

        VanillaMediaGui.drawPanel(graphics, 18, this.field_22790 - 38, Math.max(1, this.field_22789 - 36), 29);
        String format = this.loadedImage == null ? "" : this.loadedImage.format();
        // For example, zoom 1.15 squared is 1.3225 and shows as "Zoom 132%"; the format name and
        // separator are added only when a format is known.
        String zoomText = format + (format.isBlank() ? "" : "  •  ") + "Zoom " + (int) Math.round(this.zoom * 100.0D) + "%";
        graphics.method_27535(this.field_22793, class_2561.method_43470(zoomText), 28, this.field_22790 - 28, VanillaMediaGui.MUTED_TEXT);

        String hint = "Scroll zoom  •  Arrastar mover  •  ESC fechar";
        // Right-aligned: the text width is subtracted from a 28-pixel right margin.
        graphics.method_27535(this.field_22793, class_2561.method_43470(hint), this.field_22789 - 28 - this.field_22793.method_1727(hint), this.field_22790 - 28, 0xFF909090);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Scrolling without a loaded image, or with no vertical amount, is left to the superclass.
        if (this.textureId == null || this.imageWidth <= 0 || this.imageHeight <= 0 || verticalAmount == 0.0D) {
            return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
        }

        double oldZoom = this.zoom;
        // One scroll notch multiplies or divides by 1.15, so 1.0 goes to 1.15 or about 0.87,
        // clamped to 0.25..8.
        this.zoom = verticalAmount > 0.0D ? this.zoom * ZOOM_STEP : this.zoom / ZOOM_STEP;
        this.zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, this.zoom));
        if (this.zoom != oldZoom) {
            // Keep the image point under the cursor in place while zooming
            double base = this.baseScale();
            double oldScale = base * oldZoom;
            double newScale = base * this.zoom;
            double oldCenterX = this.viewCenterX() + this.panX;
            double oldCenterY = this.viewCenterY() + this.panY;
            // Image-space offset of the cursor from the old image centre; the new pan puts that
            // same point back under the cursor. For example, with the cursor 100 px right of
            // centre, pan 0 and scale 1 to 1.15, panX becomes 100 − 115 = −15.
            double imagePointX = (mouseX - oldCenterX) / oldScale;
            double imagePointY = (mouseY - oldCenterY) / oldScale;
            this.panX = mouseX - imagePointX * newScale - this.viewCenterX();
            this.panY = mouseY - imagePointY * newScale - this.viewCenterY();
            this.clampPan();
        }
        return true;
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        // Dragging only pans above zoom 1 because at or below it the image fits the view and
        // clampPan would pull any pan back to zero.
        if (button == 0 && this.textureId != null && this.zoom > 1.0D) {
            this.panX += deltaX;
            this.panY += deltaY;
            this.clampPan();
            return true;
        }
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25432() {
        // Setting removed first makes a pending installImage discard its frames; the texture is
        // released through its registered id.
        this.removed = true;
        if (this.textureId != null) {
            class_310.method_1551().method_1531().method_4615(this.textureId);
            this.textureId = null;
            this.texture = null;
        }
        if (this.loadedImage != null) {
            this.loadedImage.close();
            this.loadedImage = null;
        }
        super.method_25432();
    }
}
