/*
 * Stops the sign edit screen from opening for a player in adventure mode, as
 * AdventureModeProtection.isAdventure decides, and lets every other player reach the normal
 * method.
 */
package com.talnemex.photography.mixin;

import com.talnemex.photography.AdventureModeProtection;

import net.minecraft.class_1657;
import net.minecraft.class_2478;
import net.minecraft.class_2625;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_2478.class)
public abstract class AbstractSignBlockMixin {
    @Inject(method = "openEditScreen", at = @At("HEAD"), cancellable = true)
    private void photography$preventAdventureSignEditing(class_1657 player, class_2625 blockEntity, boolean front, CallbackInfo ci) {
        if (AdventureModeProtection.isAdventure(player)) {
            // Cancelling at HEAD skips the whole original method, so no edit screen opens for
            // either side of the sign.
            ci.cancel();
        }
    }
}
