/*
 * Exercises SubtitleTrack.load and currentCue on JSON files written into the subtitles folder.
 * Each helper call rewrites the same cs6_track.json before loading it, so a track reflects only
 * the latest text passed in. The tests check how settings, per-speaker entries and cue fields
 * layer into a Cue, and which cue wins when several overlap. A compact fault table, expanded by
 * regular expressions, checks the Portuguese message of each IOException it lists.
 */
package com.talnemex.photography.client.media;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnemex.photography.CutsceneTestMedia;
import com.talnemex.photography.PhotographyPaths;
import com.talnemex.photography.client.media.SubtitleTrack.Cue;
import com.talnemex.photography.client.media.SubtitleTrack.Position;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class SubtitleTrackTest {
    /** Loads JSON written with single quotes from mods/photography/subtitles. */
    private static SubtitleTrack load(String json) throws IOException {
        // Writing under one fixed name means each load sees only the JSON of its own call.
        CutsceneTestMedia.subtitles("cs6_track.json", json);
        return SubtitleTrack.load("cs6_track.json");
    }

    @Test
    void speakersAndCuesLayerOverTheSettings() throws IOException {
        // Cue 0's speaker 'Zé' has no speakers entry, so it keeps the settings, with the
        // unprefixed '778899' read as 0x778899. 'ANA' matches 'Ana' ignoring case and takes its
        // color for both text and name. The name ' bea ' is trimmed, used as the speaker and
        // matched to ' Bea ', taking its nameColor and size while the text colour stays. 'speaker'
        // wins over 'name', so cue 3 gets only Caio's empty entry. The last cue's own fields
        // override both its speaker and the settings.
        SubtitleTrack track = load("""
                {'settings': {'color': '#112233', 'size': 2, 'position': 'top', 'shadow': false, 'bold': true, 'italic': true, 'background': true,
                  'backgroundColor': '#445566', 'speakerColor': '778899', 'typewriter': true, 'typewriterSpeed': 12,
                  'speakers': {'Ana': {'color': '#FF0000'}, ' Bea ': {'nameColor': '#00FF00', 'size': 3}, 'Caio': {}}},
                 'subtitles': [{'from': 0, 'to': 1, 'text': 'base', 'speaker': 'Zé'}, {'from': 1, 'to': 2, 'text': 'ana', 'speaker': 'ANA'},
                  {'from': 2, 'to': 3, 'text': 'bea', 'name': ' bea '}, {'from': 3, 'to': 4, 'text': 'caio', 'speaker': 'Caio', 'name': 'Ana'},
                  {'from': 4, 'to': 5, 'text': 'cue', 'speaker': 'Ana', 'color': '#0000FF', 'speakerColor': '#FFFFFF', 'size': 0.5, 'position': 'bottom',
                   'shadow': true, 'bold': false, 'italic': false, 'background': false, 'backgroundColor': '#80FF0000', 'typewriter': false, 'typewriterSpeed': 240}]}""");
        // Cue arguments run: start and end in ms, text, speaker, text colour, name colour, size,
        // position, shadow, bold, italic, background, background ARGB, typewriter and its speed.
        // The six-digit '#445566' background gains alpha 0x99, while '#80FF0000' keeps its own
        // alpha. Seconds become milliseconds, so 0.25 gives 250.
        Position top = Position.TOP;
        assertAll(
                () -> assertEquals(new Cue(0, 1000, "base", "Zé", 0x112233, 0x778899, 2, top, false, true, true, true, 0x99445566, true, 12), track.currentCue(500)),
                () -> assertEquals(new Cue(1000, 2000, "ana", "ANA", 0xFF0000, 0xFF0000, 2, top, false, true, true, true, 0x99445566, true, 12), track.currentCue(1500)),
                () -> assertEquals(new Cue(2000, 3000, "bea", "bea", 0x112233, 0x00FF00, 3, top, false, true, true, true, 0x99445566, true, 12), track.currentCue(2500)),
                () -> assertEquals(new Cue(3000, 4000, "caio", "Caio", 0x112233, 0x778899, 2, top, false, true, true, true, 0x99445566, true, 12), track.currentCue(3500)),
                () -> assertEquals(new Cue(4000, 5000, "cue", "Ana", 0x0000FF, 0xFFFFFF, 0.5f, Position.BOTTOM, true, false, false, false, 0x80FF0000, false, 240),
                        track.currentCue(4500)),
                // Without settings a cue takes the built-in defaults.
                () -> assertEquals(new Cue(250, 1250, "x", "", 0xFFFFFF, 0xFFFFFF, 1, Position.BOTTOM, true, false, false, false, 0x99000000, false, 30),
                        load("{'subtitles': [{'from': 0.25, 'to': 1.25, 'text': 'x'}]}").currentCue(1000)));
    }

    @Test
    void positionsTakeTheirAliasesAndTheLatestStartingCueWins() throws IOException {
        // Cue i spans i to i+1 seconds with the i-th alias and is probed at its midpoint. The
        // aliases include Portuguese words, mixed case and padding, and all of them resolve.
        List<String> aliases = List.of("top", "CIMA", " Top ", "center", "centre", "middle", "Centro", "bottom", "baixo");
        String cues = IntStream.range(0, 9).mapToObj(i -> "{'from': " + i + ", 'to': " + (i + 1) + ", 'text': 'p', 'position': '" + aliases.get(i) + "'}")
                .collect(Collectors.joining(", "));
        // Out of order on purpose: cues are sorted by start, keeping file order on equal starts.
        SubtitleTrack track = load("{'subtitles': [{'from': 21, 'to': 22, 'text': 'curta'}, {'from': 20, 'to': 30, 'text': 'longa'},"
                + " {'from': 21, 'to': 22.5, 'text': 'mesma'}, " + cues + "]}");
        assertEquals("TOP TOP TOP CENTER CENTER CENTER CENTER BOTTOM BOTTOM",
                IntStream.range(0, 9).mapToObj(i -> track.currentCue(i * 1000L + 500).position().name()).collect(Collectors.joining(" ")));
        // At 20 s only 'longa' has started. At 21.5 s 'curta', 'longa' and 'mesma' all cover the
        // time, and 'mesma' wins because it ties with 'curta' on start but comes later in the
        // file. By 22.2 s 'curta' has ended, and past 22.5 s only 'longa' is left.
        assertEquals("longa longa mesma mesma longa",
                Stream.of(20000L, 20500L, 21500L, 22200L, 22600L).map(ms -> track.currentCue(ms).text()).collect(Collectors.joining(" ")));
        // The end time is exclusive: 'longa' runs to 30 s and is gone at exactly 30000 ms.
        assertNull(track.currentCue(30000));
    }

    /**
     * One fault a line, "file => message start". "CUE x" is a cue with the fields x, "SPEAKERS x" is settings.speakers {x};
     * N129, T4097, C5000 and S257 stand for a 129-character name, a 4097-character text, 5001 cues and 257 speakers.
     */
    private static final String FAULTS = """
            [] => O ficheiro de legendas tem de começar com um objeto JSON { ... }.
            {'subtitles': [ => JSON inválido em cs6_track.json:\s
            {'subtitles': {}} => Falta o array "subtitles" no ficheiro de legendas.
            {'subtitles': [C5000]} => Demasiadas legendas (máximo 5000).
            {'subtitles': [1]} => Legenda #1 não é um objeto JSON válido.
            {'subtitles': [{'from': 0, 'to': 1, 'text': 'a'}, {'from': 0, 'to': null}]} => Legenda #2: falta "to".
            {'subtitles': [{'from': 0, 'to': 1}]} => Legenda #1: falta "text".
            {'subtitles': [{'from': 'abc', 'to': 1, 'text': 'a'}]} => Legenda #1.from tem de ser um número.
            {'subtitles': [{'from': -1, 'to': 1, 'text': 'a'}]} => Legenda #1: "from" não pode ser negativo.
            {'subtitles': [{'from': 2, 'to': 2, 'text': 'a'}]} => Legenda #1: "to" tem de ser maior do que "from".
            {'subtitles': [{'from': 1e300, 'to': 1e301, 'text': 'a'}]} => Tempo de legenda demasiado grande.
            {'subtitles': [{'from': 0, 'to': 1, 'text': 'T4097'}]} => Legenda #1: texto demasiado grande (máximo 4096 caracteres).
            CUE 'speaker': 'N129' => Legenda #1: "speaker" é demasiado grande (máximo 128 caracteres).
            CUE 'name': {} => Legenda #1: "name" tem de ser texto.
            CUE 'bold': {} => bold tem de ser true ou false.
            CUE 'color': '#FFF' => Legenda #1.color usa #RRGGBB, por exemplo #FFFFFF.
            CUE 'color': {} => Legenda #1.color tem de ser uma cor hexadecimal, por exemplo #FFFFFF.
            CUE 'backgroundColor': '#12345' => Legenda #1.backgroundColor usa #AARRGGBB ou #RRGGBB.
            CUE 'backgroundColor': '#ZZ000000' => Legenda #1.backgroundColor contém uma cor inválida: #ZZ000000
            CUE 'backgroundColor': [] => Legenda #1.backgroundColor tem de ser hexadecimal (#AARRGGBB ou #RRGGBB).
            CUE 'position': 'lado' => Legenda #1.position tem de ser top, center ou bottom.
            CUE 'typewriterSpeed': 0.5 => Legenda #1.typewriterSpeed tem de estar entre 1.0 e 240.0.
            {'settings': {'speakers': []}, 'subtitles': []} => settings.speakers tem de ser um objeto JSON.
            SPEAKERS S257 => Demasiados speakers em settings.speakers (máximo 256).
            SPEAKERS ' ': {} => settings.speakers contém um nome vazio.
            SPEAKERS 'N129': {} => Speaker demasiado grande em settings.speakers: N129
            SPEAKERS 'Ana': 1 => settings.speakers."Ana" tem de ser um objeto JSON.
            SPEAKERS 'Ana': {}, ' ANA ': {} => Speaker duplicado em settings.speakers (ignorando maiúsculas/minúsculas): ANA
            SPEAKERS 'Ana': {'size': 0.4} => settings.speakers."Ana".size tem de estar entre 0.5 e 4.0.
            """;

    @Test
    void everyFaultHasItsPortugueseMessage() throws IOException {
        // Writing 2 MiB of zero bytes plus one puts the file a single byte over the limit. Its
        // expected message shows that the size check fires before any JSON parsing.
        Files.write(PhotographyPaths.subtitles().resolve("cs6_grande.json"), new byte[2 * 1024 * 1024 + 1]);
        // These names go straight to SubtitleTrack.load, so they cover the file lookup: a blank
        // name, the wrong extension, a path leaving the folder, a missing file and the oversized
        // one.
        String[][] named = {{" ", "Nenhum ficheiro de legendas foi indicado."}, {"falas.srt", "As legendas do Photography usam ficheiros .json."},
                {"../fora.json", "Ficheiro de legendas fora da pasta photography/subtitles."}, {"cs6_nada.json", "Legendas não encontradas: cs6_nada.json"},
                {"cs6_grande.json", "Ficheiro de legendas demasiado grande (máximo 2 MB)."}};
        // Each FAULTS line becomes a full JSON input. A CUE line becomes one valid cue plus the
        // given field, a SPEAKERS line becomes a speakers object with no cues, and the
        // placeholders become long strings. C5000 expands to 5000 copies of "0, " plus a final 0,
        // which is 5001 elements. Splitting on " => " then yields the input and the expected
        // message start.
        Stream<String[]> faults = FAULTS.lines().map(line -> line
                .replaceFirst("^CUE (.*) =>", "{'subtitles': [{'from': 0, 'to': 1, 'text': 'a', $1}]} =>")
                .replaceFirst("^SPEAKERS (.*) =>", "{'settings': {'speakers': {$1}}, 'subtitles': []} =>")
                .replace("N129", "n".repeat(129)).replace("T4097", "t".repeat(4097)).replace("C5000", "0, ".repeat(5000) + "0")
                .replace("S257", IntStream.range(0, 257).mapToObj(i -> "'s" + i + "': {}").collect(Collectors.joining(", ")))
                .split(" => "));
        // assertAll runs every case and reports all failures together, not just the first.
        assertAll(Stream.concat(
                Stream.of(named).map(c -> () -> assertEquals(c[1], assertThrows(IOException.class, () -> SubtitleTrack.load(c[0])).getMessage())),
                faults.map(c -> () -> {
                    // Only the start of the message is compared, so a table line can hold just the
                    // fixed part. The invalid-JSON line keeps its trailing space through the \s
                    // escape.
                    String message = assertThrows(IOException.class, () -> load(c[0]), c[0]).getMessage();
                    assertTrue(message.startsWith(c[1]), c[1] + " <- " + message);
                })));
    }
}
