/*
 * Loads a JSON subtitle file from the photography subtitles folder into an immutable list of cues
 * sorted by start time, and reports which cue is showing at a given playback time. load checks the
 * path, the file size and the JSON shape. parseDefaults then builds a base style from "settings"
 * plus per-speaker overrides. parseCue resolves each entry's style in three layers: the cue's own
 * field, then its speaker's style, then the base style. Every validation failure surfaces as an
 * IOException with a user-facing Portuguese message, so callers need a single catch, and a loaded
 * track holds no mutable state.
 */
package com.talnemex.photography.client.media;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talnemex.photography.PhotographyPaths;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Carrega legendas em JSON a partir de photography/subtitles.
 */
@Environment(EnvType.CLIENT)
public final class SubtitleTrack {
	/**
	 * Hard limits that abort the whole load with an IOException instead of truncating; 2L * 1024L
	 * * 1024L is 2,097,152 bytes.
	 */
	private static final long MAX_FILE_BYTES = 2L * 1024L * 1024L;
	private static final int MAX_CUES = 5000;
	private static final int MAX_TEXT_LENGTH = 4096;
	private static final int MAX_SPEAKERS = 256;
	private static final int MAX_SPEAKER_LENGTH = 128;
	/**
	 * Used for typewriterSpeed when neither settings, speaker nor cue sets it; every
	 * typewriterSpeed read later must lie between 1 and 240 inclusive.
	 */
	private static final float DEFAULT_TYPEWRITER_SPEED = 30.0f;

	/**
	 * Ascending by fromMillis and unmodifiable; currentCue depends on this order to stop scanning
	 * early.
	 */
	private final List<Cue> cues;

	private SubtitleTrack(List<Cue> cues) {
		this.cues = cues;
	}

	/**
	 * Treats source as a path relative to the subtitles folder and returns a fully parsed track or
	 * throws IOException; the name must end in .json in any letter case, so "Intro.JSON" passes.
	 */
	public static SubtitleTrack load(String source) throws IOException {
		// A null source becomes empty, so it fails the blank check below instead of throwing
		// NullPointerException.
		String cleanSource = source == null ? "" : source.trim();
		if (cleanSource.isBlank()) {
			throw new IOException("Nenhum ficheiro de legendas foi indicado.");
		}

		String lowerName = cleanSource.toLowerCase(Locale.ROOT);
		if (!lowerName.endsWith(".json")) {
			throw new IOException("As legendas do Photography usam ficheiros .json.");
		}

		// Both paths are made absolute and normalized before the prefix test, so "../x.json"
		// resolves outside the folder and fails startsWith; an absolute source replaces base on
		// resolve and fails unless it lies inside the folder.
		Path base = PhotographyPaths.subtitles().toAbsolutePath().normalize();
		Path file = base.resolve(cleanSource).normalize();
		if (!file.startsWith(base)) {
			throw new IOException("Ficheiro de legendas fora da pasta photography/subtitles.");
		}
		if (!Files.isRegularFile(file)) {
			throw new IOException("Legendas não encontradas: " + cleanSource);
		}

		// The size is checked before any reading, so an oversized file is never parsed.
		long size = Files.size(file);
		if (size > MAX_FILE_BYTES) {
			throw new IOException("Ficheiro de legendas demasiado grande (máximo 2 MB).");
		}

		JsonObject root;
		try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
			JsonElement parsed = JsonParser.parseReader(reader);
			if (!parsed.isJsonObject()) {
				throw new IOException("O ficheiro de legendas tem de começar com um objeto JSON { ... }.");
			}
			root = parsed.getAsJsonObject();
		} catch (IOException exception) {
			throw exception;
		} catch (Exception exception) {
			throw new IOException("JSON inválido em " + cleanSource + ": " + friendlyMessage(exception), exception);
		}

		// A missing or non-object "settings" becomes an empty object, so every default comes from
		// the fallbacks in parseDefaults; settings are parsed before the cues, so a bad setting is
		// reported first.
		Defaults defaults = parseDefaults(root.has("settings") && root.get("settings").isJsonObject()
			? root.getAsJsonObject("settings")
			: new JsonObject());

		if (!root.has("subtitles") || !root.get("subtitles").isJsonArray()) {
			throw new IOException("Falta o array \"subtitles\" no ficheiro de legendas.");
		}

		JsonArray array = root.getAsJsonArray("subtitles");
		if (array.size() > MAX_CUES) {
			throw new IOException("Demasiadas legendas (máximo 5000).");
		}

		List<Cue> cues = new ArrayList<>(array.size());
		for (int i = 0; i < array.size(); i++) {
			JsonElement element = array.get(i);
			if (!element.isJsonObject()) {
				throw new IOException("Legenda #" + (i + 1) + " não é um objeto JSON válido.");
			}
			// The zero-based index is passed so error labels can count cues from 1 in file order,
			// before sorting.
			cues.add(parseCue(element.getAsJsonObject(), defaults, i));
		}

		// List.sort is stable, so cues with the same start keep file order, and currentCue then
		// prefers the later one.
		cues.sort(Comparator.comparingLong(Cue::fromMillis));
		return new SubtitleTrack(List.copyOf(cues));
	}

	/**
	 * Walks the cues from the start and stops at the first one starting after playbackMillis;
	 * among cues covering the time the last one wins, so for [0,2000) and [1000,3000) at 1500 the
	 * second is returned. The end is exclusive, and null is returned in gaps, before the first cue
	 * and after the last.
	 */
	public Cue currentCue(long playbackMillis) {
		Cue active = null;
		for (Cue cue : cues) {
			if (cue.fromMillis() > playbackMillis) {
				break;
			}
			if (playbackMillis >= cue.fromMillis() && playbackMillis < cue.toMillis()) {
				active = cue;
			}
		}
		return active;
	}

	public int size() {
		return cues.size();
	}

	private static Defaults parseDefaults(JsonObject settings) throws IOException {
		// Color is read first because the speakerColor default falls back to it, so speaker names
		// share the text color unless set; a missing backgroundColor becomes 0x99000000.
		int color = readRgb(settings, "color", 0xFFFFFF, "settings.color");
		StyleDefaults base = new StyleDefaults(
			color,
			readFloat(settings, "size", 1.0f, 0.5f, 4.0f, "settings.size"),
			readPosition(settings, "position", Position.BOTTOM, "settings.position"),
			readBoolean(settings, "shadow", true),
			readBoolean(settings, "bold", false),
			readBoolean(settings, "italic", false),
			readBoolean(settings, "background", false),
			readArgb(settings, "backgroundColor", 0x99000000, "settings.backgroundColor"),
			readRgb(settings, "speakerColor", color, "settings.speakerColor"),
			readBoolean(settings, "typewriter", false),
			readFloat(settings, "typewriterSpeed", DEFAULT_TYPEWRITER_SPEED, 1.0f, 240.0f, "settings.typewriterSpeed")
		);
		Map<String, StyleDefaults> speakers = parseSpeakers(settings, base);
		return new Defaults(base, Map.copyOf(speakers));
	}

	/** settings.speakers: objeto com nome do speaker (case-insensitive) -> estilo. */
	private static Map<String, StyleDefaults> parseSpeakers(JsonObject settings, StyleDefaults base) throws IOException {
		// An absent "speakers" key is allowed, but a present one of any non-object type is an
		// error.
		if (!settings.has("speakers")) {
			return Map.of();
		}
		if (!settings.get("speakers").isJsonObject()) {
			throw new IOException("settings.speakers tem de ser um objeto JSON.");
		}
		JsonObject speakerObject = settings.getAsJsonObject("speakers");
		if (speakerObject.size() > MAX_SPEAKERS) {
			throw new IOException("Demasiados speakers em settings.speakers (máximo 256).");
		}

		Map<String, StyleDefaults> result = new HashMap<>();
		for (Map.Entry<String, JsonElement> entry : speakerObject.entrySet()) {
			// Names are trimmed before the blank and length checks, so " " counts as empty and
			// surrounding spaces do not count toward 128.
			String speaker = entry.getKey() == null ? "" : entry.getKey().trim();
			if (speaker.isBlank()) {
				throw new IOException("settings.speakers contém um nome vazio.");
			}
			if (speaker.length() > MAX_SPEAKER_LENGTH) {
				throw new IOException("Speaker demasiado grande em settings.speakers: " + speaker);
			}
			if (!entry.getValue().isJsonObject()) {
				throw new IOException("settings.speakers.\"" + speaker + "\" tem de ser um objeto JSON.");
			}

			JsonObject config = entry.getValue().getAsJsonObject();
			String label = "settings.speakers.\"" + speaker + "\"";
			// The text color falls back to the base color, not to another speaker's color.
			int speakerTextColor = config.has("color")
				? readRgb(config, "color", base.color(), label + ".color")
				: base.color();
			// The name color takes an explicit nameColor first, then the speaker's own color if
			// set, otherwise the base nameColor; for example, a speaker with only "color":
			// "#FF0000" gets a red name as well as red text.
			int nameColor = config.has("nameColor")
				? readRgb(config, "nameColor", speakerTextColor, label + ".nameColor")
				: config.has("color") ? speakerTextColor : base.nameColor();
			// Each field this speaker does not set is copied from the base style.
			StyleDefaults style = new StyleDefaults(
				speakerTextColor,
				config.has("size") ? readFloat(config, "size", base.size(), 0.5f, 4.0f, label + ".size") : base.size(),
				config.has("position") ? readPosition(config, "position", base.position(), label + ".position") : base.position(),
				config.has("shadow") ? readBoolean(config, "shadow", base.shadow()) : base.shadow(),
				config.has("bold") ? readBoolean(config, "bold", base.bold()) : base.bold(),
				config.has("italic") ? readBoolean(config, "italic", base.italic()) : base.italic(),
				config.has("background") ? readBoolean(config, "background", base.background()) : base.background(),
				config.has("backgroundColor") ? readArgb(config, "backgroundColor", base.backgroundColorArgb(), label + ".backgroundColor") : base.backgroundColorArgb(),
				nameColor,
				config.has("typewriter") ? readBoolean(config, "typewriter", base.typewriter()) : base.typewriter(),
				config.has("typewriterSpeed") ? readFloat(config, "typewriterSpeed", base.typewriterSpeed(), 1.0f, 240.0f, label + ".typewriterSpeed") : base.typewriterSpeed()
			);

			// Trimming and lowercasing with Locale.ROOT make "Ana" and " ANA " the same key, and
			// parseCue looks speakers up through the same function, so cue names match
			// case-insensitively.
			String key = normalizeSpeakerKey(speaker);
			if (result.putIfAbsent(key, style) != null) {
				throw new IOException("Speaker duplicado em settings.speakers (ignorando maiúsculas/minúsculas): " + speaker);
			}
		}
		return result;
	}

	private static Cue parseCue(JsonObject cue, Defaults defaults, int index) throws IOException {
		String label = "Legenda #" + (index + 1);
		// These checks only require primitives; the readers below enforce numbers and text and
		// give more specific messages.
		if (!cue.has("from") || !cue.get("from").isJsonPrimitive()) {
			throw new IOException(label + ": falta \"from\".");
		}
		if (!cue.has("to") || !cue.get("to").isJsonPrimitive()) {
			throw new IOException(label + ": falta \"to\".");
		}
		if (!cue.has("text") || !cue.get("text").isJsonPrimitive()) {
			throw new IOException(label + ": falta \"text\".");
		}

		double fromSeconds = readRequiredDouble(cue, "from", label + ".from");
		double toSeconds = readRequiredDouble(cue, "to", label + ".to");
		if (fromSeconds < 0.0) {
			throw new IOException(label + ": \"from\" não pode ser negativo.");
		}
		// "to" must be strictly greater than "from", so zero-length cues are rejected.
		if (toSeconds <= fromSeconds) {
			throw new IOException(label + ": \"to\" tem de ser maior do que \"from\".");
		}

		String text;
		try {
			text = cue.get("text").getAsString();
		} catch (Exception exception) {
			throw new IOException(label + ": \"text\" tem de ser texto.");
		}
		// The length counts UTF-16 chars, so characters outside the Basic Multilingual Plane count
		// twice.
		if (text.length() > MAX_TEXT_LENGTH) {
			throw new IOException(label + ": texto demasiado grande (máximo 4096 caracteres).");
		}

		// Cues with no speaker, or with a name absent from settings.speakers, use the base style
		// without error.
		String speaker = readSpeaker(cue, label);
		StyleDefaults style = speaker.isBlank()
			? defaults.base()
			: defaults.speakers().getOrDefault(normalizeSpeakerKey(speaker), defaults.base());

		// Each cue field overrides the resolved speaker style; a cue's "speakerColor" overrides
		// the style's nameColor.
		int color = cue.has("color") ? readRgb(cue, "color", style.color(), label + ".color") : style.color();
		float size = cue.has("size") ? readFloat(cue, "size", style.size(), 0.5f, 4.0f, label + ".size") : style.size();
		Position position = cue.has("position") ? readPosition(cue, "position", style.position(), label + ".position") : style.position();
		boolean shadow = cue.has("shadow") ? readBoolean(cue, "shadow", style.shadow()) : style.shadow();
		boolean bold = cue.has("bold") ? readBoolean(cue, "bold", style.bold()) : style.bold();
		boolean italic = cue.has("italic") ? readBoolean(cue, "italic", style.italic()) : style.italic();
		boolean background = cue.has("background") ? readBoolean(cue, "background", style.background()) : style.background();
		int backgroundColor = cue.has("backgroundColor") ? readArgb(cue, "backgroundColor", style.backgroundColorArgb(), label + ".backgroundColor") : style.backgroundColorArgb();
		int speakerColor = cue.has("speakerColor") ? readRgb(cue, "speakerColor", style.nameColor(), label + ".speakerColor") : style.nameColor();
		boolean typewriter = cue.has("typewriter") ? readBoolean(cue, "typewriter", style.typewriter()) : style.typewriter();
		float typewriterSpeed = cue.has("typewriterSpeed") ? readFloat(cue, "typewriterSpeed", style.typewriterSpeed(), 1.0f, 240.0f, label + ".typewriterSpeed") : style.typewriterSpeed();

		// Seconds become rounded milliseconds, e.g. 1.25 becomes 1250.
		return new Cue(
			secondsToMillis(fromSeconds),
			secondsToMillis(toSeconds),
			text,
			speaker,
			color,
			speakerColor,
			size,
			position,
			shadow,
			bold,
			italic,
			background,
			backgroundColor,
			typewriter,
			typewriterSpeed
		);
	}

	/** Suporta "speaker" e o alias "name". */
	private static String readSpeaker(JsonObject cue, String label) throws IOException {
		// "speaker" takes precedence when both keys exist; an empty result means the cue has no
		// speaker.
		String key = cue.has("speaker") ? "speaker" : cue.has("name") ? "name" : "";
		if (key.isBlank()) {
			return "";
		}
		try {
			// Gson returns numeric primitives as their text, so a number is accepted as a name;
			// objects and arrays throw and are caught below.
			String value = cue.get(key).getAsString().trim();
			if (value.length() > MAX_SPEAKER_LENGTH) {
				throw new IOException(label + ": \"" + key + "\" é demasiado grande (máximo 128 caracteres).");
			}
			return value;
		} catch (IOException exception) {
			throw exception;
		} catch (Exception exception) {
			throw new IOException(label + ": \"" + key + "\" tem de ser texto.");
		}
	}

	private static String normalizeSpeakerKey(String speaker) {
		return speaker.trim().toLowerCase(Locale.ROOT);
	}

	private static long secondsToMillis(double seconds) throws IOException {
		if (!Double.isFinite(seconds)) {
			throw new IOException("Tempo de legenda inválido.");
		}
		double millis = seconds * 1000.0;
		// Math.round would clamp values past Long.MAX_VALUE, so too-large times are reported here
		// instead.
		if (millis > Long.MAX_VALUE) {
			throw new IOException("Tempo de legenda demasiado grande.");
		}
		return Math.round(millis);
	}

	private static double readRequiredDouble(JsonObject obj, String key, String label) throws IOException {
		try {
			// Gson's getAsDouble also parses numeric strings such as "1.5"; a string like "NaN"
			// parses but is rejected as non-finite.
			double value = obj.get(key).getAsDouble();
			if (!Double.isFinite(value)) {
				throw new NumberFormatException("non-finite");
			}
			return value;
		} catch (Exception exception) {
			throw new IOException(label + " tem de ser um número.");
		}
	}

	/**
	 * Returns the fallback only when the key is absent; a present value outside the inclusive
	 * [min, max] range is an error.
	 */
	private static float readFloat(JsonObject obj, String key, float fallback, float min, float max, String label) throws IOException {
		if (!obj.has(key)) {
			return fallback;
		}
		try {
			float value = obj.get(key).getAsFloat();
			// NaN fails isFinite first, since range comparisons with NaN are always false.
			if (!Float.isFinite(value) || value < min || value > max) {
				throw new NumberFormatException("out of range");
			}
			return value;
		} catch (Exception exception) {
			throw new IOException(label + " tem de estar entre " + min + " e " + max + ".");
		}
	}

	private static boolean readBoolean(JsonObject obj, String key, boolean fallback) throws IOException {
		if (!obj.has(key)) {
			return fallback;
		}
		try {
			// Gson reads any text other than "true" as false, so only true or false are let through.
			String text = obj.getAsJsonPrimitive(key).getAsString();
			if (!text.equalsIgnoreCase("true") && !text.equalsIgnoreCase("false")) throw new IllegalArgumentException(text);
			return obj.get(key).getAsBoolean();
		} catch (Exception exception) {
			throw new IOException(key + " tem de ser true ou false.");
		}
	}

	/** Lê uma cor #RRGGBB (ou RRGGBB) e devolve RGB sem alpha. */
	private static int readRgb(JsonObject obj, String key, int fallback, String label) throws IOException {
		// Returns a 24-bit RGB value with no alpha byte; an absent key returns the fallback.
		if (!obj.has(key)) {
			return fallback;
		}
		String value;
		try {
			value = obj.get(key).getAsString();
		} catch (Exception exception) {
			throw new IOException(label + " tem de ser uma cor hexadecimal, por exemplo #FFFFFF.");
		}
		String hex = stripHash(value);
		// Requires exactly six hex digits after an optional leading '#', e.g. "#FF8800" gives
		// 0xFF8800.
		if (hex.length() != 6) {
			throw new IOException(label + " usa #RRGGBB, por exemplo #FFFFFF.");
		}
		try {
			return Integer.parseInt(hex, 16) & 0x00FFFFFF;
		} catch (NumberFormatException exception) {
			throw new IOException(label + " contém uma cor inválida: " + value);
		}
	}

	/** Lê uma cor #AARRGGBB (ou #RRGGBB) e devolve ARGB. */
	private static int readArgb(JsonObject obj, String key, int fallback, String label) throws IOException {
		if (!obj.has(key)) {
			return fallback;
		}
		String value;
		try {
			value = obj.get(key).getAsString();
		} catch (Exception exception) {
			throw new IOException(label + " tem de ser hexadecimal (#AARRGGBB ou #RRGGBB).");
		}
		String hex = stripHash(value);
		// A six-digit color gets alpha 0x99 in front, matching the default background alpha, so
		// "#000000" gives 0x99000000.
		if (hex.length() == 6) {
			hex = "99" + hex;
		}
		if (hex.length() != 8) {
			throw new IOException(label + " usa #AARRGGBB ou #RRGGBB.");
		}
		try {
			// Parsed as long because eight digits with a high alpha such as FF exceed int range;
			// the cast keeps the low 32 bits, so "FF000000" gives -16777216.
			long parsed = Long.parseLong(hex, 16);
			return (int) parsed;
		} catch (NumberFormatException exception) {
			throw new IOException(label + " contém uma cor inválida: " + value);
		}
	}

	private static String stripHash(String value) {
		// A null value is treated as empty, so it fails the length checks in the callers.
		String trimmed = value == null ? "" : value.trim();
		return trimmed.startsWith("#") ? trimmed.substring(1) : trimmed;
	}

	private static Position readPosition(JsonObject obj, String key, Position fallback, String label) throws IOException {
		if (!obj.has(key)) {
			return fallback;
		}
		String value;
		try {
			// Matching is trimmed and case-insensitive, and the Portuguese words cima, centro and
			// baixo are accepted alongside the English names.
			value = obj.get(key).getAsString().trim().toLowerCase(Locale.ROOT);
		} catch (Exception exception) {
			throw new IOException(label + " tem de ser top, center ou bottom.");
		}

		return switch (value) {
			case "top", "cima" -> Position.TOP;
			case "center", "centre", "middle", "centro" -> Position.CENTER;
			case "bottom", "baixo" -> Position.BOTTOM;
			default -> throw new IOException(label + " tem de ser top, center ou bottom.");
		};
	}

	/**
	 * Falls back to the exception class name because some parser exceptions carry no message.
	 */
	private static String friendlyMessage(Throwable throwable) {
		String message = throwable.getMessage();
		return message == null || message.isBlank() ? throwable.getClass().getSimpleName() : message;
	}

	@Environment(EnvType.CLIENT)
	public enum Position {
		TOP,
		CENTER,
		BOTTOM
	}

	/**
	 * A cue with every style field already resolved; times are in milliseconds, color and
	 * speakerColor are RGB, and backgroundColorArgb includes alpha.
	 */
	@Environment(EnvType.CLIENT)
	public record Cue(
		long fromMillis,
		long toMillis,
		String text,
		String speaker,
		int color,
		int speakerColor,
		float size,
		Position position,
		boolean shadow,
		boolean bold,
		boolean italic,
		boolean background,
		int backgroundColorArgb,
		boolean typewriter,
		float typewriterSpeed
	) {}

	/**
	 * Holds a style used as a fallback; nameColor becomes a cue's speakerColor.
	 */
	@Environment(EnvType.CLIENT)
	private record StyleDefaults(
		int color,
		float size,
		Position position,
		boolean shadow,
		boolean bold,
		boolean italic,
		boolean background,
		int backgroundColorArgb,
		int nameColor,
		boolean typewriter,
		float typewriterSpeed
	) {}

	/**
	 * speakers is keyed by normalizeSpeakerKey and is an immutable copy.
	 */
	@Environment(EnvType.CLIENT)
	private record Defaults(StyleDefaults base, Map<String, StyleDefaults> speakers) {}
}
