/*
 * Stops adventure-mode players from taking the book off a lectern by ending the button handler
 * early. Other button ids, and any player not in adventure mode, fall through to the original
 * handler.
 */
package com.talnemex.photography.mixin;

import com.talnemex.photography.AdventureModeProtection;

import net.minecraft.class_1657;
import net.minecraft.class_3916;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_3916.class)
public abstract class LecternScreenHandlerMixin {
    @Inject(method = "onButtonClick", at = @At("HEAD"), cancellable = true)
    private void photography$preventAdventureBookRemoval(class_1657 player, int id, CallbackInfoReturnable<Boolean> cir) {
        // Button 3 takes the book off the lectern.
        if (id == 3 && AdventureModeProtection.isAdventure(player)) {
            // Setting a return value at HEAD cancels the original method, so the click counts as
            // not handled and the book stays.
            cir.setReturnValue(false);
        }
    }
}
