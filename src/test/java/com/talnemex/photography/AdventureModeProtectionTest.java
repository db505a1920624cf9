/*
 * Checks through scripted game runs that a player in adventure mode cannot use or attack the
 * picture frame entity, open the sign editor or take the lectern book. In each case the same
 * action first succeeds in the default mode. Each test joins its own player name, drives the game
 * through TestGame commands and compares the printed lines.
 */
package com.talnemex.photography;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class AdventureModeProtectionTest {
    @Test
    void adventurePlayerCanNeitherUseNorAttackThePictureFrame() {
        TestGame.join("amp_frame");
        // Run before the mode switch, this baseline shows the frame can be used, so the later FAIL
        // lines come from adventure mode.
        List<String> survival = TestGame.run("useentity camerapture:picture_frame");
        // The final pig use shows that other entities still respond in adventure; only the frame
        // is blocked.
        List<String> adventure = TestGame.run(
                "gamemode adventure",
                "useentity camerapture:picture_frame",
                "attack camerapture:picture_frame",
                "useentity minecraft:pig");

        assertTrue(survival.contains("[host] useentity client: PASS, server: PASS"), survival.toString());
        assertEquals(List.of(
                "[host] amp_frame is in adventure",
                "[host] useentity client: FAIL, server: FAIL",
                "[host] attack client: FAIL, server: FAIL",
                "[host] useentity client: PASS, server: PASS"), adventure);
    }

    @Test
    void adventurePlayerCannotOpenTheSignEditor() {
        TestGame.join("amp_sign");
        List<String> out = TestGame.run("sign", "gamemode adventure", "sign");

        assertEquals(List.of(
                "[host] sign editor opened",
                "[host] amp_sign is in adventure",
                "[host] sign editor not opened"), out);
    }

    @Test
    void adventurePlayerCannotTakeTheLecternBook() {
        TestGame.join("amp_lectern");
        // Button 3 takes the book before the switch. In adventure, button 1 still reports true,
        // button 3 is refused, and the book stays on the lectern.
        List<String> out = TestGame.run("lectern 3", "gamemode adventure", "lectern 1", "lectern 3");

        assertEquals(List.of(
                "[host] lectern button 3: true, book taken",
                "[host] amp_lectern is in adventure",
                "[host] lectern button 1: true, book still on the lectern",
                "[host] lectern button 3: false, book still on the lectern"), out);
    }

    // Only adventure counts: survival and creative may build, a spectator is left alone.
    @ParameterizedTest
    @CsvSource({"survival, false", "creative, false", "adventure, true", "spectator, false"})
    void isAdventureOnlyForTheAdventureGameMode(String mode, boolean adventure) {
        String name = "ampm_" + mode;
        TestGame.join(name);
        TestGame.run("gamemode " + mode);

        // isAdventure is read right after the mode command, so only the adventure row expects
        // true.
        assertEquals(adventure, AdventureModeProtection.isAdventure(TestGame.host().player(name)));
    }
}
