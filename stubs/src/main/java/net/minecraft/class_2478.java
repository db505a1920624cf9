// Stand-in for Minecraft's AbstractSignBlock: opening a sign's edit screen for a player.
package net.minecraft;

public class class_2478 {
    public void openEditScreen(class_1657 player, class_2625 blockEntity, boolean front) {
        blockEntity.editor = player.method_5667();
    }
}
