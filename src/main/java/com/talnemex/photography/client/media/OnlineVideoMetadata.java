/*
 * Fetches a video's title and creator once, in the background, and keeps them in volatile fields
 * that other threads can poll. The constructor marks a source that is not YouTube as finished at
 * once. start() then sends at most one oEmbed request for a YouTube source. finished() turns true
 * when that request ends, whether or not it filled the fields. Before that point, and after any
 * failure, title() and creator() return empty strings.
 */
package com.talnemex.photography.client.media;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talnemex.photography.PhotographyData;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Title and creator of an online video. Only YouTube is asked, through its public oEmbed JSON;
 * the fetch runs off the calling thread and its failures only leave the fields blank.
 */
@Environment(EnvType.CLIENT)
public final class OnlineVideoMetadata {
    /**
     * The video address is appended URL-encoded, so a source with its own query string stays a
     * single url parameter.
     */
    private static final String YOUTUBE_OEMBED = "https://www.youtube.com/oembed?format=json&url=";

    private final String source;
    private final boolean youtube;
    private volatile String title = "";
    private volatile String creator = "";
    /**
     * started stops a second start() from sending another request. finished is written by the
     * background task, so both are volatile for the polling thread.
     */
    private volatile boolean started;
    private volatile boolean finished;

    public OnlineVideoMetadata(String source) {
        this.source = source == null ? "" : source;
        this.youtube = PhotographyData.isYouTubeUrl(this.source);
        // Nothing to fetch for other platforms, so they count as finished from the start.
        this.finished = !this.youtube;
    }

    public void start() {
        if (this.started || this.finished) return;
        this.started = true;
        CompletableFuture.runAsync(() -> {
            try {
                HttpClient client = HttpClient.newBuilder()
                        .connectTimeout(Duration.ofSeconds(8L))
                        .followRedirects(HttpClient.Redirect.NORMAL)
                        .build();
                HttpRequest request = HttpRequest.newBuilder(URI.create(YOUTUBE_OEMBED + URLEncoder.encode(this.source, StandardCharsets.UTF_8)))
                        .timeout(Duration.ofSeconds(10L))
                        .header("User-Agent", "Minecraft-Photography-Mod/1.2.1")
                        .GET()
                        .build();
                HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
                // A status outside 200 to 299 leaves both fields empty, but the finally block
                // still marks the fetch finished.
                if (response.statusCode() >= 200 && response.statusCode() < 300) {
                    JsonObject json = JsonParser.parseString(response.body()).getAsJsonObject();
                    // A missing key gives an empty string rather than null, so the getters keep
                    // returning strings.
                    this.title = json.has("title") ? json.get("title").getAsString() : "";
                    this.creator = json.has("author_name") ? json.get("author_name").getAsString() : "";
                }
            } catch (Exception ignored) {
                // The metadata is optional; the player keeps the item's own name.
            } finally {
                this.finished = true;
            }
        });
    }

    public String title() {
        return this.title;
    }

    public String creator() {
        return this.creator;
    }

    public String platform() {
        if (PhotographyData.isYouTubeUrl(this.source)) return "YouTube";
        if (PhotographyData.isTwitchUrl(this.source)) return "Twitch";
        return "Online";
    }

    public boolean finished() {
        return this.finished;
    }
}
