/*
 * Gives each player an extra one-slot inventory for a journal, created the first time it is asked
 * for, and keeps it across saves and deaths. After the normal player data is written, the slot's
 * stack goes into the player's NBT under its own key, encoded with the player's registry lookup.
 * After normal loading it is read back the same way. On death the journal drops after the rest of
 * the inventory unless keepInventory is on. Other code reaches the slot through the
 * JournalSlotAccess interface.
 */
package com.talnemex.photography.mixin;

import com.talnemex.photography.journal.JournalSlotAccess;

import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1928;
import net.minecraft.class_2487;
import net.minecraft.class_2520;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1657.class)
public abstract class PlayerEntityMixin implements JournalSlotAccess {
    /**
     * Created lazily in the getter rather than in a constructor, so it can still be null here;
     * always go through photography$getJournalInventory.
     */
    @Unique
    private class_1277 photography$journalInventory;

    @Unique
    private static final String PHOTOGRAPHY_JOURNAL_SLOT_NBT = "PhotographyJournalSlot";

    @Override
    public class_1277 photography$getJournalInventory() {
        if (this.photography$journalInventory == null) {
            this.photography$journalInventory = new class_1277(1);
        }

        return this.photography$journalInventory;
    }

    @Inject(method = "writeCustomDataToNbt", at = @At("TAIL"))
    private void photography$writeJournalSlot(class_2487 nbt, CallbackInfo ci) {
        class_1657 self = (class_1657) (Object) this;
        class_1799 stack = this.photography$getJournalInventory().method_5438(0);

        if (!stack.method_7960()) {
            nbt.method_10566(
                    PHOTOGRAPHY_JOURNAL_SLOT_NBT,
                    stack.method_57375(self.method_56673())
            );
        } else {
            // An empty slot writes no entry, and any entry already under the key is removed.
            nbt.method_10551(PHOTOGRAPHY_JOURNAL_SLOT_NBT);
        }
    }

    @Inject(method = "readCustomDataFromNbt", at = @At("TAIL"))
    private void photography$readJournalSlot(class_2487 nbt, CallbackInfo ci) {
        if (!nbt.method_10545(PHOTOGRAPHY_JOURNAL_SLOT_NBT)) {
            // A missing key means an empty slot, so the slot is cleared rather than left holding
            // what it had.
            this.photography$getJournalInventory().method_5447(0, class_1799.field_8037);
            return;
        }

        class_1657 self = (class_1657) (Object) this;

        class_2520 encoded = nbt.method_10580(PHOTOGRAPHY_JOURNAL_SLOT_NBT);

        // An entry that fails to decode gives an empty stack, so the player still loads without
        // the journal.
        class_1799 stack = class_1799.method_57360(
                self.method_56673(),
                encoded
        ).orElse(class_1799.field_8037);

        this.photography$getJournalInventory().method_5447(0, stack);
    }

    @Inject(method = "dropInventory", at = @At("TAIL"))
    private void photography$dropJournalWithInventory(CallbackInfo ci) {
        class_1657 self = (class_1657) (Object) this;

        // Runs after the normal inventory drop; an empty slot drops nothing, and with keepInventory
        // the journal stays in its slot like the rest of the inventory.
        if (self.method_37908().method_8450().method_8355(class_1928.field_19389)) return;
        // The stack is taken out of the slot, so the slot is empty once it has dropped.
        class_1799 journal = this.photography$getJournalInventory().method_5441(0);

        if (!journal.method_7960()) {
            // Dropped with the same flags in every case, so it scatters like any other dropped
            // item.
            self.method_7329(journal, true, false);
        }
    }
}
