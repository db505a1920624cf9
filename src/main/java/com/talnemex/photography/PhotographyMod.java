/*
 * Sets up the mod when it starts: it registers items, makes sure the media folders exist, and
 * registers network payloads, game-rule hooks, commands, adventure-mode protection and journal
 * hooks, then adds three use callbacks. All three callbacks run the same test on the stack in the
 * hand being used, so using a photography stack on an item, a block or an entity is handled the
 * same way.
 */
package com.talnemex.photography;

import com.talnemex.photography.journal.InvestigationJournalManager;
import com.talnemex.photography.network.PhotographyNetworking;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1799;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PhotographyMod implements ModInitializer {
    public static final String MOD_ID = "photography";
    /**
     * Shared logger named after MOD_ID; PhotographyPaths also reports its folder and file failures
     * through it.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        PhotographyItems.register();
        PhotographyPaths.ensureDirectories();
        PhotographyNetworking.registerPayloads();
        PhotographyGameRules.registerHooks();
        PhotographyCommands.register();
        AdventureModeProtection.registerHooks();
        InvestigationJournalManager.registerHooks();

        UseItemCallback.EVENT.register((player, level, hand) -> {
            class_1799 stack = player.method_5998(hand);
            // The special result applies only when level.field_9236 is false and
            // PhotographyData.isPhotography accepts the stack; in every other case method_22430 is
            // returned with the same stack.
            if (!level.field_9236 && PhotographyData.isPhotography(stack)) {
                return class_1271.method_29237(stack, false);
            }
            return class_1271.method_22430(stack);
        });

        UseBlockCallback.EVENT.register((player, level, hand, hitResult) -> {
            class_1799 stack = player.method_5998(hand);
            // Same test as the item callback: it gives field_5812 when the test holds and
            // field_5811 otherwise.
            return !level.field_9236 && PhotographyData.isPhotography(stack)
                    ? class_1269.field_5812
                    : class_1269.field_5811;
        });

        UseEntityCallback.EVENT.register((player, level, hand, entity, hitResult) -> {
            class_1799 stack = player.method_5998(hand);
            return !level.field_9236 && PhotographyData.isPhotography(stack)
                    ? class_1269.field_5812
                    : class_1269.field_5811;
        });
    }
}
