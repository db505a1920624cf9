/*
 * Stores media settings on item stacks and reads them back. apply sets a display name, a boolean
 * component and a group of Photography keys in the stack's custom NBT data, and the getters read
 * those keys with fallbacks for stacks that only have the legacy URL key. The validate methods
 * return a user-facing error message, or null when the input is accepted. They accept an http or
 * https URL with a host, or a relative path that normalization keeps inside its base directory.
 * The URL helpers classify hosts as YouTube or Twitch, and updateTooltip rebuilds lore so that at
 * most one Photography line exists.
 */
package com.talnemex.photography;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_9279;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

public final class PhotographyData {
    /**
     * Keys inside the custom data compound. Renaming any of them makes existing stacks lose that
     * setting or read as ordinary items.
     */
    public static final String KEY_ENABLED = "PhotographyEnabled";
    public static final String KEY_TYPE = "PhotographyType";
    public static final String KEY_SOURCE = "PhotographySource";
    /**
     * Written only for image items and kept equal to KEY_SOURCE; getSource falls back to it when
     * KEY_SOURCE is blank.
     */
    public static final String KEY_URL_LEGACY = "PhotographyUrl";
    public static final String KEY_HIDE_TOOLTIP = "PhotographyHideTooltip";
    public static final String KEY_ITEM_TEXTURE = "PhotographyItemTexture";

    private PhotographyData() {
    }

    /**
     * Stores the type's string id rather than the enum, and getType parses it back with fromId.
     */
    public static void apply(class_1799 stack, PhotographyMediaType type, String itemName, String source, boolean hideTooltip) {
        stack.method_57379(class_9334.field_49631, class_2561.method_43470(itemName));
        stack.method_57379(class_9334.field_49641, true);

        // All Photography keys are written within one update of the custom data component.
        class_9279.method_57452(class_9334.field_49628, stack, nbt -> {
            nbt.method_10556(KEY_ENABLED, true);
            nbt.method_10582(KEY_TYPE, type.id());
            nbt.method_10582(KEY_SOURCE, source);
            // Non-image types remove the legacy key, so an item switched from image to audio or
            // video keeps no stale URL there.
            if (type == PhotographyMediaType.IMAGE) {
                nbt.method_10582(KEY_URL_LEGACY, source);
            } else {
                nbt.method_10551(KEY_URL_LEGACY);
            }
            nbt.method_10556(KEY_HIDE_TOOLTIP, hideTooltip);
        });

        // Must run after the NBT update, because updateTooltip reads the type back from the stack
        // to pick the suffix.
        updateTooltip(stack, hideTooltip);
    }

    public static boolean isPhotography(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return false;
        }

        class_2487 nbt = getNbt(stack);
        // Requires both the enabled flag and a non-blank source; a stack missing either is treated
        // as an ordinary item.
        if (!nbt.method_10577(KEY_ENABLED)) {
            return false;
        }

        return !getSource(stack).isBlank();
    }

    public static PhotographyMediaType getType(class_1799 stack) {
        class_2487 nbt = getNbt(stack);
        String raw = nbt.method_10558(KEY_TYPE);
        // A blank stored type reads as IMAGE, which matches stacks that carry only KEY_URL_LEGACY.
        if (raw.isBlank()) {
            return PhotographyMediaType.IMAGE;
        }
        return PhotographyMediaType.fromId(raw);
    }

    /**
     * KEY_SOURCE takes priority, and KEY_URL_LEGACY is read only when it is blank. When both are
     * empty, the result is an empty string.
     */
    public static String getSource(class_1799 stack) {
        class_2487 nbt = getNbt(stack);
        String source = nbt.method_10558(KEY_SOURCE);
        if (!source.isBlank()) {
            return source;
        }

        return nbt.method_10558(KEY_URL_LEGACY);
    }

    /**
     * Returns the same value as getSource for every media type, local paths included, not only
     * URLs.
     */
    public static String getUrl(class_1799 stack) {
        return getSource(stack);
    }

    public static boolean isTooltipHidden(class_1799 stack) {
        return getNbt(stack).method_10577(KEY_HIDE_TOOLTIP);
    }

    public static void setName(class_1799 stack, String itemName) {
        stack.method_57379(class_9334.field_49631, class_2561.method_43470(itemName));
    }

    public static void setSource(class_1799 stack, String source) {
        // The type is read before the edit so the legacy key follows the same rule as in apply.
        PhotographyMediaType type = getType(stack);
        class_9279.method_57452(class_9334.field_49628, stack, nbt -> {
            nbt.method_10582(KEY_SOURCE, source);
            if (type == PhotographyMediaType.IMAGE) {
                nbt.method_10582(KEY_URL_LEGACY, source);
            } else {
                nbt.method_10551(KEY_URL_LEGACY);
            }
        });
    }

    /**
     * Also rebuilds the lore so the visible tooltip matches the stored flag.
     */
    public static void setHideTooltip(class_1799 stack, boolean hideTooltip) {
        class_9279.method_57452(class_9334.field_49628, stack, nbt -> nbt.method_10556(KEY_HIDE_TOOLTIP, hideTooltip));
        updateTooltip(stack, hideTooltip);
    }

    public static boolean hasCustomItemTexture(class_1799 stack) {
        return stack != null && !stack.method_7960() && !getItemTextureSource(stack).isBlank();
    }

    public static String getItemTextureSource(class_1799 stack) {
        return getNbt(stack).method_10558(KEY_ITEM_TEXTURE);
    }

    public static void setItemTextureSource(class_1799 stack, String source) {
        class_9279.method_57452(class_9334.field_49628, stack, nbt -> nbt.method_10582(KEY_ITEM_TEXTURE, source));
    }

    public static void clearItemTexture(class_1799 stack) {
        class_9279.method_57452(class_9334.field_49628, stack, nbt -> nbt.method_10551(KEY_ITEM_TEXTURE));
    }

    public static String validateItemTextureSource(String source) {
        if (source == null || source.isBlank()) {
            return "A textura n\u00e3o pode estar vazia.";
        }

        if (source.length() > 4096) {
            return "A source da textura \u00e9 demasiado grande.";
        }

        if (isValidUrl(source)) {
            return null;
        }

        if (isLocalSourceSafe(source)) {
            if (!source.toLowerCase(Locale.ROOT).endsWith(".png")) {
                return "A textura do item deve ser um ficheiro PNG.";
            }
            return null;
        }

        return "Textura inv\u00e1lida. Usa uma URL ou um caminho relativo dentro de mods/photography/item_textures/.";
    }

    /**
     * A URI that parses but has no host, such as http:relative or a bare file name, is rejected,
     * as is any scheme other than http or https, case-insensitively.
     */
    public static boolean isValidUrl(String raw) {
        try {
            URI uri = new URI(raw);
            String scheme = uri.getScheme();
            return uri.getHost() != null && ("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme));
        } catch (URISyntaxException ignored) {
            return false;
        }
    }

    /**
     * Works on the path text only and never touches the file system. a/../b.png normalizes to
     * b.png and passes, while absolute paths, ../b.png and a/../../b.png fail.
     */
    public static boolean isLocalSourceSafe(String raw) {
        if (raw == null || raw.isBlank()) {
            return false;
        }

        try {
            Path path = Path.of(raw);
            if (path.isAbsolute()) {
                return false;
            }

            Path normalized = path.normalize();
            return normalized.getNameCount() > 0 && !normalized.startsWith("..");
        } catch (InvalidPathException ignored) {
            return false;
        }
    }

    public static String validateSource(PhotographyMediaType type, String source) {
        if (source == null || source.isBlank()) {
            return "A source n\u00e3o pode estar vazia.";
        }

        // The switch expression names every enum constant with no default, so adding a media type
        // without a branch here fails to compile.
        return switch (type) {
            case IMAGE -> validateImageSource(source);
            case AUDIO -> validateAudioSource(source);
            case VIDEO -> validateVideoSource(source);
        };
    }

    /**
     * URLs pass without any extension check. Local paths must end in png, jpg, jpeg or gif,
     * compared in lowercase, so PHOTO.JPG passes.
     */
    private static String validateImageSource(String source) {
        if (isValidUrl(source)) {
            return null;
        }

        if (!isLocalSourceSafe(source)) {
            return "Ficheiro de imagem inv\u00e1lido. Usa uma URL ou um caminho relativo dentro de mods/photography/image/.";
        }

        String lower = source.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".gif")) {
            return null;
        }

        return "Imagem local deve ser .png, .jpg, .jpeg ou .gif.";
    }

    /**
     * As for images, a URL is accepted first. A local path must end in .mp3 or .ogg after
     * lowercasing, so CLIP.OGG passes.
     */
    private static String validateAudioSource(String source) {
        if (isValidUrl(source)) {
            return null;
        }

        if (!isLocalSourceSafe(source)) {
            return "Ficheiro de \u00e1udio inv\u00e1lido. Usa um caminho relativo dentro de mods/photography/audio/.";
        }

        String lower = source.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".mp3") || lower.endsWith(".ogg")) {
            return null;
        }

        return "\u00c1udio local deve ser .mp3 ou .ogg.";
    }

    /**
     * A URL is accepted without further checks, and a local path must end in .mp4 in any letter
     * case.
     */
    private static String validateVideoSource(String source) {
        if (isValidUrl(source)) {
            return null;
        }

        if (!isLocalSourceSafe(source)) {
            return "Ficheiro de v\u00eddeo inv\u00e1lido. Usa um caminho relativo dentro de mods/photography/video/.";
        }

        if (source.toLowerCase(Locale.ROOT).endsWith(".mp4")) {
            return null;
        }

        return "V\u00eddeo local deve ser .mp4.";
    }

    public static boolean isYouTubeUrl(String raw) {
        String host = urlHost(raw);
        if (host.isBlank()) {
            return false;
        }

        return host.equals("youtube.com")
                || host.endsWith(".youtube.com")
                || host.equals("youtu.be")
                || host.endsWith(".youtu.be");
    }

    public static boolean isTwitchUrl(String raw) {
        String host = urlHost(raw);
        return host.equals("twitch.tv") || host.endsWith(".twitch.tv");
    }

    /**
     * Treats a Twitch URL as live when its path is non-empty and does not start with videos/.
     * twitch.tv/somechannel counts as live, while twitch.tv/videos/123 and bare twitch.tv do not.
     */
    public static boolean isLikelyLiveVideoUrl(String raw) {
        if (!isTwitchUrl(raw)) {
            return false;
        }

        try {
            URI uri = new URI(raw);
            String path = uri.getPath() == null ? "" : uri.getPath();
            // Strips leading and trailing slashes, so /videos/123/ is compared as videos/123.
            String clean = path.replaceAll("^/+|/+$", "");
            if (clean.isBlank()) {
                return false;
            }

            return !clean.toLowerCase(Locale.ROOT).startsWith("videos/");
        } catch (URISyntaxException ignored) {
            return false;
        }
    }

    /**
     * Returns an empty string rather than null for anything isValidUrl rejects, so callers can
     * compare hosts without null checks.
     */
    private static String urlHost(String raw) {
        if (!isValidUrl(raw)) {
            return "";
        }

        try {
            String host = new URI(raw).getHost();
            if (host == null) {
                return "";
            }
            host = host.toLowerCase(Locale.ROOT);
            return host.startsWith("www.") ? host.substring(4) : host;
        } catch (URISyntaxException ignored) {
            return "";
        }
    }

    /**
     * Passes a fallback value for stacks without the custom data component, so callers get a
     * compound even for plain stacks.
     */
    private static class_2487 getNbt(class_1799 stack) {
        class_9279 customData = stack.method_57825(class_9334.field_49628, class_9279.field_49302);
        return customData.method_57461();
    }

    /**
     * Any lore line whose text starts with Photography is treated as an earlier tag and removed,
     * including user lore that happens to begin with that word.
     */
    private static void updateTooltip(class_1799 stack, boolean hideTooltip) {
        class_9290 oldLore = stack.method_57825(class_9334.field_49632, class_9290.field_49340);
        List<class_2561> lines = new ArrayList<>();

        // Drop previously added Photography lines, keep any other lore.
        for (class_2561 line : oldLore.comp_2400()) {
            if (!line.getString().startsWith("Photography")) {
                lines.add(line);
            }
        }

        if (!hideTooltip) {
            String suffix = switch (getType(stack)) {
                case IMAGE -> "Image";
                case AUDIO -> "Audio";
                case VIDEO -> "Video";
            };
            lines.add(class_2561.method_43470("Photography \u2022 " + suffix).method_27692(class_124.field_1080));
        }

        // Removes the lore component instead of storing an empty list when no lines remain.
        if (lines.isEmpty()) {
            stack.method_57381(class_9334.field_49632);
        } else {
            stack.method_57379(class_9334.field_49632, new class_9290(List.copyOf(lines)));
        }
    }
}
