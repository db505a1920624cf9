/*
 * Declares two boolean game rules, both off by default, and connects the cutscene state to server
 * events. Each server tick ends with CutsceneCallbackManager.tickFreeze. Damage to a player is
 * refused only while that player is active in a cutscene and the invulnerability rule is on in the
 * player's current world. registerHooks is guarded so repeated calls add no second listeners.
 */
package com.talnemex.photography;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.gamerule.v1.GameRuleFactory;
import net.fabricmc.fabric.api.gamerule.v1.GameRuleRegistry;
import net.minecraft.class_1928;
import net.minecraft.class_3222;

public final class PhotographyGameRules {
    public static final class_1928.class_4313<class_1928.class_4310> FREEZE_DURING_CUTSCENES = GameRuleRegistry.register(
            "photographyFreezeDuringCutscenes",
            class_1928.class_5198.field_24094,
            GameRuleFactory.createBooleanRule(false)
    );

    public static final class_1928.class_4313<class_1928.class_4310> INVULNERABLE_DURING_CUTSCENES = GameRuleRegistry.register(
            "photographyInvulnerableDuringCutscenes",
            class_1928.class_5198.field_24094,
            GameRuleFactory.createBooleanRule(false)
    );

    /**
     * Static flag that limits registerHooks to running its body once per class load.
     */
    private static boolean hooksRegistered;

    private PhotographyGameRules() {
    }

    public static void registerHooks() {
        if (hooksRegistered) {
            return;
        }

        hooksRegistered = true;
        ServerTickEvents.END_SERVER_TICK.register(CutsceneCallbackManager::tickFreeze);
        // Non-player entities and players outside a cutscene are always allowed to take damage;
        // only the rule value decides for active players.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> {
            if (entity instanceof class_3222 player) {
                if (!CutsceneCallbackManager.isActive(player)) {
                    return true;
                }

                return !player.method_51469().method_8450().method_8355(INVULNERABLE_DURING_CUTSCENES);
            }

            return true;
        });
    }
}
