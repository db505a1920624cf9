// Stand-in for Minecraft's ScreenHandler: slots, the cursor stack, plain clicks and the sync of
// slot contents to the owner's client.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_1703 {
    public final List<class_1735> field_7761 = new ArrayList<>();
    private class_1799 cursor = class_1799.field_8037;
    /** The server player whose client mirrors these slots; set by the player that owns it. */
    public class_3222 syncTarget;

    protected class_1703(class_3917<?> type, int syncId) {
    }

    protected class_1735 method_7621(class_1735 slot) {
        slot.field_7874 = field_7761.size();
        field_7761.add(slot);
        return slot;
    }

    public class_1735 method_7611(int index) {
        return field_7761.get(index);
    }

    public class_1799 method_34255() {
        return cursor;
    }

    public boolean onButtonClick(class_1657 player, int id) {
        return false;
    }

    /**
     * A left click takes the whole stack or places the cursor (merging or swapping), a right click
     * takes half or places one; the slot's canInsert, canTakeItems and max count hold.
     */
    public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) {
        if (slotIndex < 0 || slotIndex >= field_7761.size()) {
            return;
        }
        class_1735 slot = field_7761.get(slotIndex);
        class_1799 inSlot = slot.method_7677();
        if (cursor.method_7960()) {
            if (inSlot.method_7960() || !slot.method_7674(player)) {
                return;
            }
            int taken = button == 0 ? inSlot.method_7947() : (inSlot.method_7947() + 1) / 2;
            cursor = inSlot.method_46651(taken);
            int left = inSlot.method_7947() - taken;
            slot.method_48931(left > 0 ? inSlot.method_46651(left) : class_1799.field_8037);
        } else if (slot.method_7680(cursor)) {
            int wanted = button == 0 ? cursor.method_7947() : 1;
            if (inSlot.method_7960()) {
                int placed = Math.min(wanted, slot.method_7676(cursor));
                slot.method_48931(cursor.method_46651(placed));
                shrinkCursor(placed);
            } else if (class_1799.method_31577(inSlot, cursor)) {
                int placed = Math.min(wanted, slot.method_7676(cursor) - inSlot.method_7947());
                if (placed > 0) {
                    slot.method_48931(inSlot.method_46651(inSlot.method_7947() + placed));
                    shrinkCursor(placed);
                }
            } else if (slot.method_7674(player) && cursor.method_7947() <= slot.method_7676(cursor)) {
                slot.method_48931(cursor);
                cursor = inSlot;
            }
        }
    }

    private void shrinkCursor(int amount) {
        int left = cursor.method_7947() - amount;
        cursor = left > 0 ? cursor.method_46651(left) : class_1799.field_8037;
    }

    /** Copies every slot and the cursor to the same handler of the owner's client. */
    public void method_7623() {
        if (syncTarget == null || syncTarget.field_13987.client() == null || syncTarget.field_13987.client().field_1724 == null) {
            return;
        }
        class_1703 mirror = syncTarget.field_13987.client().field_1724.field_7498;
        for (int i = 0; i < field_7761.size() && i < mirror.field_7761.size(); i++) {
            mirror.field_7761.get(i).method_48931(field_7761.get(i).method_7677().method_7972());
        }
        mirror.cursor = cursor.method_7972();
    }
}
