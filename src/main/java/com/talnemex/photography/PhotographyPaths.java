/*
 * Builds every media path from one root under the game directory's mods folder, creates that
 * folder tree at startup and writes a sample subtitle file. resolveLocal maps a media type and a
 * source string to a file inside that type's folder and rejects anything that normalizes to a path
 * outside it. Each getter rebuilds its path from root() on every call, so no path is cached.
 */
package com.talnemex.photography;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import net.fabricmc.loader.api.FabricLoader;

public final class PhotographyPaths {
    private PhotographyPaths() {
    }

    public static Path root() {
        return FabricLoader.getInstance().getGameDir().resolve("mods").resolve(PhotographyMod.MOD_ID);
    }

    public static Path image() {
        return root().resolve("image");
    }

    public static Path audio() {
        return root().resolve("audio");
    }

    public static Path video() {
        return root().resolve("video");
    }

    public static Path subtitles() {
        return root().resolve("subtitles");
    }

    public static Path itemTextures() {
        return root().resolve("item_textures");
    }

    public static Path itemTextureCache() {
        return itemTextures().resolve(".cache");
    }

    public static Path subtitleExample() {
        return subtitles().resolve("example_subtitles.json");
    }

    /**
     * Files.createDirectories also creates missing parents and does nothing for folders that
     * already exist, so repeating this on every launch changes nothing once the tree is there. All
     * steps share one try: the first IOException skips the remaining folders and the example file,
     * is logged, and is not rethrown, so mod initialization carries on.
     */
    public static void ensureDirectories() {
        try {
            Files.createDirectories(image());
            Files.createDirectories(audio());
            Files.createDirectories(video());
            Files.createDirectories(subtitles());
            Files.createDirectories(itemTextures());
            Files.createDirectories(itemTextureCache());
            ensureSubtitleExample();
        } catch (IOException exception) {
            PhotographyMod.LOGGER.error("Não foi possível criar as pastas de media do Photography", exception);
        }
    }

    private static void ensureSubtitleExample() {
        Path example = subtitleExample();
        // An existing example file is never rewritten; only a missing one is created.
        if (Files.exists(example)) return;

        try {
            // With CREATE_NEW the write fails instead of overwriting if the file appears between
            // the check and the write; that case is caught below and ignored.
            Files.writeString(
                    example,
                    EXAMPLE_SUBTITLES,
                    StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE_NEW,
                    StandardOpenOption.WRITE
            );
        } catch (FileAlreadyExistsException ignored) {
            // Already created in the meantime; keep the existing file.
        } catch (IOException exception) {
            PhotographyMod.LOGGER.warn("Não foi possível criar example_subtitles.json", exception);
        }
    }

    public static Path resolveLocal(PhotographyMediaType type, String source) {
        // The switch expression has no default, so a new PhotographyMediaType constant will not
        // compile until it gets a case here.
        Path base = switch (type) {
            case IMAGE -> image();
            case AUDIO -> audio();
            case VIDEO -> video();
        };
        Path normalizedBase = base.normalize();
        // Normalizing after resolving collapses ".." segments before the containment check.
        // Example: IMAGE with "../audio/a.ogg" becomes root/audio/a.ogg, which fails the check,
        // while "sub/a.png" becomes root/image/sub/a.png and is returned. An absolute source
        // replaces the base under Path.resolve and passes only if it lies inside the folder.
        Path resolved = normalizedBase.resolve(source).normalize();
        // Path.startsWith compares whole name elements, so a sibling folder such as image2 does
        // not count as inside image.
        if (!resolved.startsWith(normalizedBase)) {
            throw new IllegalArgumentException("Media source outside of media folder: " + source);
        }
        return resolved;
    }

    /**
     * Sample content written once to subtitles/example_subtitles.json: global settings with
     * per-speaker entries, then four timed cues, some of which override style fields. The "\\n" in
     * the text block becomes a literal backslash-n in the file, which JSON reads as a newline
     * escape.
     */
    private static final String EXAMPLE_SUBTITLES = """
            {
              "settings": {
                "color": "#FFFFFF",
                "size": 1.0,
                "position": "bottom",
                "shadow": true,
                "bold": false,
                "italic": false,
                "background": true,
                "backgroundColor": "#99000000",
                "typewriter": false,
                "typewriterSpeed": 30,
                "speakers": {
                  "Elza": {
                    "color": "#FFFFFF",
                    "nameColor": "#55FFFF",
                    "typewriter": true,
                    "typewriterSpeed": 24
                  },
                  "Operador": {
                    "color": "#FFDD88",
                    "nameColor": "#FFAA00"
                  }
                }
              },
              "subtitles": [
                {
                  "from": 1.0,
                  "to": 4.2,
                  "speaker": "Elza",
                  "text": "Onde estou?"
                },
                {
                  "from": 5.0,
                  "to": 8.0,
                  "speaker": "Operador",
                  "text": "Não devias estar aqui."
                },
                {
                  "from": 9.0,
                  "to": 11.5,
                  "text": "CORRE!",
                  "color": "#FF3333",
                  "size": 1.5,
                  "bold": true,
                  "typewriter": true,
                  "typewriterSpeed": 40
                },
                {
                  "from": 12.0,
                  "to": 15.0,
                  "text": "Photography 1.2.0 Alpha 4\\nExemplo de legendas",
                  "position": "center",
                  "italic": true,
                  "background": false
                }
              ]
            }
            """;
}
