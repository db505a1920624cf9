/*
 * Adds the journal slot to the player's own inventory screen handler after the normal slots are
 * built. The slot is backed by the one-slot inventory from JournalSlotAccess. It takes only
 * investigation journals and holds at most one item. In adventure mode it neither accepts nor
 * gives up items. An owner that does not implement the interface gets no extra slot.
 */
package com.talnemex.photography.mixin;

import com.talnemex.photography.AdventureModeProtection;
import com.talnemex.photography.PhotographyItems;
import com.talnemex.photography.journal.JournalSlotAccess;

import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1723;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_3917;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1723.class)
public abstract class PlayerScreenHandlerMixin extends class_1703 {
    protected PlayerScreenHandlerMixin(class_3917<?> type, int syncId) {
        super(type, syncId);
    }

    @Inject(method = "<init>", at = @At("TAIL"))
    private void photography$addJournalSlot(class_1661 inventory, boolean onServer, class_1657 owner, CallbackInfo ci) {
        if (owner instanceof JournalSlotAccess access) {
            // Index 0 of the journal inventory, placed at x 152, y 62 on the screen. It is added
            // at the end of the constructor, so its slot index comes after all the normal slots.
            this.method_7621(new class_1735(access.photography$getJournalInventory(), 0, 152, 62) {
                @Override
                public boolean method_7680(class_1799 stack) {
                    return PhotographyItems.isInvestigationJournal(stack) && !AdventureModeProtection.isAdventure(owner);
                }

                // Removal is checked against the clicking player, while insertion is checked
                // against the owner captured when the handler was built.
                @Override
                public boolean method_7674(class_1657 player) {
                    return !AdventureModeProtection.isAdventure(player);
                }

                @Override
                public int method_7675() {
                    return 1;
                }
            });
        }
    }
}
