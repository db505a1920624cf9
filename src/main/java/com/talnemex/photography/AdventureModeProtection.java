/*
 * For a player treated as being in adventure mode who uses or attacks an entity whose registered
 * type id is camerapture:picture_frame, both callbacks return the same alternative result. Every
 * other interaction gets the default result. isAdventure is public, so other code can reuse the
 * same mode test.
 */
package com.talnemex.photography;

import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class AdventureModeProtection {
    /**
     * Compared by equality with each entity type's registry id, so only this exact namespace and
     * path match.
     */
    private static final class_2960 CAMERAPTURE_PICTURE_FRAME_ID = class_2960.method_60655("camerapture", "picture_frame");

    private AdventureModeProtection() {
    }

    /**
     * Each call adds a new pair of listeners to the two events. Nothing guards against adding them
     * more than once.
     */
    public static void registerHooks() {
        UseEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            if (isAdventure(player) && isCamerapturePictureFrame(entity)) {
                return class_1269.field_5814;
            }

            return class_1269.field_5811;
        });

        AttackEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            if (isAdventure(player) && isCamerapturePictureFrame(entity)) {
                return class_1269.field_5814;
            }

            return class_1269.field_5811;
        });
    }

    // A player who may not modify the world and is not a spectator is treated as being in adventure mode.
    public static boolean isAdventure(class_1657 player) {
        return !player.method_31549().field_7476 && !player.method_7325();
    }

    private static boolean isCamerapturePictureFrame(class_1297 entity) {
        // Resolves the entity's type to its registry id rather than testing its Java class, so
        // this needs no compile-time dependency on the frame's own classes.
        return CAMERAPTURE_PICTURE_FRAME_ID.equals(class_7923.field_41177.method_10221(entity.method_5864()));
    }
}
