// Stand-in for Minecraft's InventoryScreen: the player's own inventory, its background a plain
// panel with the frames of the 46 vanilla slots.
package net.minecraft;

public class class_490 extends class_465<class_1723> {
    public class_490(class_1657 player) {
        super(player.field_7498, player.method_31548(), class_2561.method_43470("Crafting"));
    }

    @Override
    protected void drawBackground(class_332 context, float delta, int mouseX, int mouseY) {
        // Minecraft draws a texture and the player model.
        context.method_25294(x, y, x + field_2792, y + field_2779, 0xFFC6C6C6);
        for (int i = 0; i < 46; i++) {
            class_1735 slot = field_2797.method_7611(i);
            int slotX = x + slot.field_7873 - 1;
            int slotY = y + slot.field_7872 - 1;
            context.method_25294(slotX, slotY, slotX + 18, slotY + 18, 0xFF8B8B8B);
            context.method_25294(slotX + 1, slotY + 1, slotX + 17, slotY + 17, 0xFF373737);
        }
    }

    @Override
    protected void onMouseClick(class_1735 slot, int slotId, int button, class_1713 actionType) {
        // Minecraft also passes the clicked slot to the recipe book.
        super.onMouseClick(slot, slotId, button, actionType);
    }
}
