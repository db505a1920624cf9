/*
 * Gives access to a player's separate journal inventory; journal code uses only slot 0.
 */
package com.talnemex.photography.journal;

import net.minecraft.class_1277;

public interface JournalSlotAccess {
    class_1277 photography$getJournalInventory();
}
