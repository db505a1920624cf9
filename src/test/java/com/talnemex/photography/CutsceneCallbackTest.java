/*
 * Tests the lifecycle of cutscene callbacks. The onskip command runs on the first skip, and the
 * then command runs only once every listed player has finished. Failure, skipping a cutscene that
 * disallows it, /video stop, a replacing /video play or a disconnect each cancel the callbacks
 * with a chat notice to the owner. The two callbacks are told apart by the title size they echo.
 * Tests either drive commands or call finish directly and capture MinecraftServer.OUTPUT after
 * draining queued tasks. The last two tests check the freeze and invulnerability game rules.
 */
package com.talnemex.photography;

import static com.talnemex.photography.CutsceneCallbackManager.finish;
import static com.talnemex.photography.CutsceneCallbackManager.isActive;
import static com.talnemex.photography.CutsceneTestMedia.lines;
import static com.talnemex.photography.TestGame.join;
import static com.talnemex.photography.TestGame.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.class_1928;
import net.minecraft.class_2168;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CutsceneCallbackTest {
    /**
     * These are suffixes of the feedback lines printed by CutsceneTestMedia.ONSKIP and THEN, and
     * they count how often each callback ran.
     */
    private static final String ONSKIP_RAN = "size: 2.0";
    private static final String THEN_RAN = "size: 3.0";

    @BeforeAll
    static void media() {
        CutsceneTestMedia.videos();
    }

    /** What a direct call printed, with the tasks it queued run. */
    private static List<String> printed(Runnable action) {
        // Marks the end of the shared output log before the action, so only lines added by the
        // action and by the drained tasks are returned.
        int from = MinecraftServer.OUTPUT.size();
        action.run();
        TestGame.host().drain();
        return List.copyOf(MinecraftServer.OUTPUT.subList(from, MinecraftServer.OUTPUT.size()));
    }

    private static void register(String id, class_3222 owner, String onSkip, boolean allowSkip, class_3222... players) {
        // Callbacks run as the owner at operator level 4, the highest level.
        CutsceneCallbackManager.register(id, new class_2168(TestGame.host().server(), owner, 4), CutsceneTestMedia.THEN, onSkip, allowSkip, List.of(players));
    }

    @Test
    void allowedSkipRunsOnSkipThenTheThenCommand() {
        join("cs6cb");
        // esc skips the cutscene and the wait lets its callbacks run. The filter keeps only their
        // size lines in order, so onskip must come before then.
        List<String> out = run("/video play cs6.mp4 skip true onskip \"" + CutsceneTestMedia.ONSKIP + "\" then " + CutsceneTestMedia.THEN, "esc", "wait 100");
        assertNull(TestGame.host().client().field_1755);
        assertEquals(List.of(ONSKIP_RAN, THEN_RAN), out.stream().filter(line -> line.contains("size: ")).map(line -> line.substring(line.indexOf("size: "))).toList());
    }

    @Test
    void thenWaitsForEveryPlayerAndOnSkipRunsOnlyOnTheFirstSkip() {
        class_3222 b = join("cs6wb");
        class_3222 a = join("cs6wa");
        register("cs6-wait", a, CutsceneTestMedia.ONSKIP, true, a, b);
        // a skips first, so onskip runs once. then waits because b is still watching, and only a
        // leaves the active set.
        List<String> out = printed(() -> finish(a, "cs6-wait", true, true));
        assertEquals(List.of(1L, 0L), List.of(lines(out, ONSKIP_RAN), lines(out, THEN_RAN)), out.toString());
        assertEquals(List.of(false, true), List.of(isActive(a), isActive(b)));
        // A player no longer waiting changes nothing.
        assertEquals(List.of(), printed(() -> finish(a, "cs6-wait", true, true)));
        // b's skip is the last one, so then runs now. onskip does not run again, because the first
        // skip already used it.
        out = printed(() -> finish(b, "cs6-wait", true, true));
        assertEquals(List.of(0L, 1L), List.of(lines(out, ONSKIP_RAN), lines(out, THEN_RAN)), out.toString());
        assertEquals(List.of(), printed(() -> finish(b, "cs6-wait", true, false)));
    }

    @Test
    void failuresStopsNewPlaysAndLeavingCancelTheCallbacks() {
        String[][] cases = {{"failure", "cutscene interrompida ou com erro"}, {"noskip", "cutscene interrompida ou com erro"},
                {"stop", "cutscene parada por /video stop"}, {"replay", "cutscene substituída por outro /video play"}, {"leave", "jogador saiu do servidor"}};
        for (String[] c : cases) {
            class_3222 other = join("cs6x" + c[0]);
            class_3222 owner = join("cs6o" + c[0]);
            String id = "cs6-" + c[0];
            // Every case except noskip allows skipping, so in noskip the skip itself ends the
            // cutscene as an interruption and cancels the callbacks.
            register(id, owner, "", !c[0].equals("noskip"), owner, other);
            List<String> out = switch (c[0]) {
                case "failure" -> printed(() -> finish(other, id, false, true));
                case "noskip" -> printed(() -> finish(other, id, true, true));
                case "stop" -> run("/video stop " + other.name());
                case "replay" -> run("/video play cs6.mp4 " + other.name() + " skip true");
                default -> run("as " + other.name(), "leave", "as " + owner.name());
            };
            assertTrue(out.contains("[chat " + owner.name() + "] Photography: callbacks da cutscene cancelados (" + c[1] + ")."), c[0] + " -> " + out);
            // Only a replaced player is active again, in its new cutscene; the cancelled "then" never runs.
            assertEquals(c[0].equals("replay"), isActive(other), c[0]);
            // A later finish by the owner must print no then line, which shows the cancelled
            // callback is gone.
            assertEquals(0, lines(printed(() -> finish(owner, id, true, false)), THEN_RAN), c[0]);
            run("/video stop " + other.name());
        }
    }

    @Test
    void gameRulesHoldThePlayerAndRefuseDamageOnlyDuringTheCutscene() {
        join("cs6frz");
        String rules = "gamerule photographyFreezeDuringCutscenes %1$s\ngamerule photographyInvulnerableDuringCutscenes %1$s";
        try {
            // With both rules on, the move and the damage during the cutscene are refused. The
            // player stays at 0 64 0 with full health 20.
            List<String> out = run((rules.formatted(true) + "\n/video play cs6.mp4 skip true\nmove 10 70 10\nwait 100\nwhere\ndamage 5").split("\n"));
            assertTrue(out.contains("[host] cs6frz at 0.0 64.0 0.0, health 20.0") && out.contains("[host] damage 5 refused, health 20.0"), out.toString());
            out = run("/video stop", "damage 5", "move 10 70 10", "wait 100", "where");
            assertTrue(out.contains("[host] cs6frz at 10.0 70.0 10.0, health 15.0"), out.toString());
        } finally {
            // Turns both rules off again so later tests start from the defaults.
            run(rules.formatted(false).split("\n"));
        }
    }

    @Test
    void gameRulesAreOffByDefault() {
        assertFalse(new class_1928().method_8355(PhotographyGameRules.FREEZE_DURING_CUTSCENES));
        assertFalse(new class_1928().method_8355(PhotographyGameRules.INVULNERABLE_DURING_CUTSCENES));
        join("cs6free");
        List<String> out = run("/video play cs6.mp4 skip true", "move 10 70 10", "wait 100", "damage 5", "where", "/video stop");
        assertTrue(out.contains("[host] cs6free at 10.0 70.0 10.0, health 15.0"), out.toString());
    }
}
