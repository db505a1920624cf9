/*
 * Runs /video play and /video stop through TestGame and checks the chat lines they print together
 * with the screen the host client ends up showing. Play tests expect a CutsceneVideoScreen on the
 * host client and read its private fields and its VideoPlayerSession with MediaFixtures.field, so
 * each option is traced from the command into the client. Tests that start a cutscene stop it,
 * mostly in a finally block, so the next test begins with no cutscene open.
 */
package com.talnemex.photography;

import static com.talnemex.photography.TestGame.join;
import static com.talnemex.photography.TestGame.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnemex.photography.client.CutsceneVideoScreen;
import com.talnemex.photography.client.media.VideoPlayerSession;

import java.util.List;

import net.minecraft.class_3222;
import net.minecraft.class_437;
import net.minecraft.class_490;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class VideoCommandTest {
    @BeforeAll
    static void media() {
        CutsceneTestMedia.videos();
    }

    /**
     * The client field asserted as a CutsceneVideoScreen while a cutscene plays and as null after
     * refusals or a stop.
     */
    private static class_437 screen() {
        return TestGame.host().client().field_1755;
    }

    @Test
    void playSendsTheCutsceneToEveryModdedTarget() {
        join("cs6nomod", "nomod");
        join("cs6play");
        List<class_3222> online = TestGame.host().server().method_3760().method_14571();
        // Counted here from field_13987.client() so the expected counts stay right however many
        // players earlier tests left online.
        long modded = online.stream().filter(player -> player.field_13987.client() != null).count();
        try {
            List<String> out = run("/video play cs6.mp4 @a skip true volume 50 speed 1.5 fadein 0.5 fadeout 0.5");
            // The player without the mod appears only in the 'sem Photography' count, total online
            // minus modded.
            assertTrue(out.contains("[chat cs6play] Vídeo 'cs6.mp4' iniciado para " + modded + " jogador(es) | skip: true | source: LOCAL"
                    + " | volume: 50% | speed: 1.5x | fadein: 0.5s | fadeout: 0.5s | sem Photography: " + (online.size() - modded)), out.toString());
            assertInstanceOf(CutsceneVideoScreen.class, screen());
        } finally {
            run("/video stop @a");
        }
    }

    @Test
    void everyPlayBranchSendsTheValuesItsArgumentsName() {
        join("cs6tree");
        // The command's tail, then what the client's screen received: volume speed fadein fadeout subtitles skip.
        String[][] cases = {
                {"cs6tree skip true", "80 1.0 0 0  true"},
                {"skip false volume 30", "30 1.0 0 0  false"},
                {"cs6tree skip true volume 30 speed 2", "30 2.0 0 0  true"},
                {"cs6tree skip true speed 0.5", "80 0.5 0 0  true"},
                {"skip true speed 0.5 volume 20 fadeout 0.25 then say b c", "20 0.5 0 250  true"},
                {"cs6tree skip true fadein 1.5 onskip \"say a\"", "80 1.0 1500 0  true"},
                {"cs6tree skip false fadein 1.5 fadeout 0.25", "80 1.0 1500 250  false"},
                {"cs6tree skip true subtitles a.json", "80 1.0 0 0 a.json true"},
                {"cs6tree skip true subtitles a.json fadein 1.5", "80 1.0 1500 0 a.json true"},
                {"skip true subtitles a.json fadein 1.5 fadeout 0.25 then say b c", "80 1.0 1500 250 a.json true"},
                {"cs6tree skip true volume 30 speed 2 subtitles a.json fadeout 0.25 onskip \"say a\" then say b c", "30 2.0 0 250 a.json true"}};
        // Tails starting with cs6tree name the target and the others use the current player;
        // omitted options fall back to volume 80 and speed 1.0, fades given in seconds read back
        // in ms (1.5 → 1500, 0.25 → 250), and a double space in a row is an empty subtitle source.
        try {
            for (String[] c : cases) {
                List<String> out = run("/video play cs6.mp4 " + c[0]);
                // Falls back to the whole output so a missing feedback line shows what was printed
                // instead.
                String feedback = out.stream().filter(line -> line.contains("iniciado para 1 jogador(es)")).findFirst().orElse(out.toString());
                // onskip and then appear in the feedback exactly when the tail has them, with then
                // as the last segment.
                assertEquals(c[0].contains("onskip"), feedback.contains(" | onskip: say a"), c[0] + " -> " + feedback);
                assertEquals(c[0].contains("then"), feedback.endsWith(" | then: say b c"), c[0] + " -> " + feedback);
                CutsceneVideoScreen screen = assertInstanceOf(CutsceneVideoScreen.class, screen());
                VideoPlayerSession session = MediaFixtures.<VideoPlayerSession>field(screen, "session");
                // Volume is read back as a fraction, so 0.3 rounds to 30.
                assertEquals(c[1], Math.round(session.volume() * 100) + " " + session.speed() + " " + MediaFixtures.field(screen, "fadeInMillis") + " "
                        + MediaFixtures.field(screen, "fadeOutMillis") + " " + MediaFixtures.field(screen, "subtitleSource") + " " + MediaFixtures.field(screen, "allowSkip"), c[0]);
            }
        } finally {
            run("/video stop");
        }
    }

    @Test
    void playChecksRunInOrderAndTheFirstFailureIsReported() {
        join("cs6ordnm", "nomod");
        join("cs6order");
        String me = "[error cs6order] ";
        // 8193 is one past the 8192 limit named in the messages.
        String tooLong = "x".repeat(8193);
        // Each row breaks several rules at once and must print only the first failing check,
        // walking the order: target, subtitle extension and path, onskip and then lengths, onskip
        // without skip, source (its message taken from PhotographyData.validateSource), then
        // capable players.
        String[][] cases = {
                {"console video play cs6.mp4 skip true subtitles x.txt",
                        "[console] Num command block/console especifica o alvo: /video play <ficheiro> <jogador> skip <true|false>."},
                {"/video play cs6.mp4 cs6ninguem skip true subtitles x.txt", me + "Não foi possível resolver os jogadores alvo."},
                {"/video play cs6.mp4 skip false subtitles x.txt onskip a", me + "O ficheiro de legendas tem de terminar em .json."},
                {"/video play cs6.mp4 skip false subtitles \"x/../y.json\" onskip a", me + "Usa um ficheiro relativo dentro de mods/photography/subtitles/."},
                {"/video play cs6.mp4 skip false onskip " + tooLong + " then " + tooLong,
                        me + "O comando depois de onskip é demasiado grande (máximo 8192 caracteres)."},
                {"/video play cs6.mp4 skip false onskip a then " + tooLong, me + "O comando depois de then é demasiado grande (máximo 8192 caracteres)."},
                {"/video play filme.avi skip false onskip a", me + "onskip só faz sentido quando skip está true."},
                {"/video play filme.avi cs6ordnm skip true", me + PhotographyData.validateSource(PhotographyMediaType.VIDEO, "filme.avi")},
                {"/video play cs6.mp4 cs6ordnm skip true", me + "Nenhum jogador selecionado consegue receber cutscenes do Photography."}};
        for (String[] c : cases) {
            // Exactly that one line is printed and no screen is opened.
            assertEquals(List.of(c[1]), run(c[0]), c[0]);
            assertNull(screen(), c[0]);
        }
    }

    @Test
    void twitchChannelGetsTheLiveAndSpeedNotes() {
        join("cs6live");
        try {
            // A twitch channel URL is treated as live, so the feedback is followed by a note on
            // ending it with /video stop and a note that speed is ignored.
            assertEquals(List.of("[chat cs6live] Vídeo 'https://twitch.tv/canal' iniciado para 1 jogador(es) | skip: false | source: ONLINE"
                            + " | volume: 80% | speed: 2.0x | fadein: 0.0s | fadeout: 0.0s",
                    "[chat cs6live] Photography: esta source parece ser uma LIVE. Com skip false, usa /video stop <jogador> para terminar a cutscene.",
                    "[chat cs6live] Photography: speed é ignorado em LIVE streams."), run("/video play \"https://twitch.tv/canal\" skip false speed 2"));
            // A /videos/ path counts as recorded, so only the feedback line prints.
            assertEquals(1, run("/video play \"https://twitch.tv/videos/1\" skip false speed 2").size(), "a recorded video gets no notes");
        } finally {
            run("/video stop");
        }
    }

    @Test
    void stopClosesOnlyTheCutsceneAndCancelsItsCallbacks() {
        join("cs6stop");
        // Registers a then callback that the stop below must cancel.
        run("/video play cs6.mp4 skip false then say fim");
        // Stopping reports the cancelled callbacks before the stop count.
        assertEquals(List.of("[chat cs6stop] Photography: callbacks da cutscene cancelados (cutscene parada por /video stop).",
                "[chat cs6stop] Cutscene parada para 1 jogador(es)"), run("/video stop"));
        assertNull(screen());
        // From the console, stop needs a named target.
        assertEquals(List.of("[console] Num command block/console usa /video stop <jogador>."), run("console video stop"));
        // Opens a screen that is not a cutscene; the targeted console stop below must leave it
        // open, so stop closes only cutscenes.
        run("inventory");
        try {
            // Still reports 1 player although no cutscene is open at this point.
            assertEquals(List.of("[console] Cutscene parada para 1 jogador(es)"), run("console video stop cs6stop"));
            assertInstanceOf(class_490.class, screen());
        } finally {
            TestGame.host().client().method_1507(null);
        }
    }
}
