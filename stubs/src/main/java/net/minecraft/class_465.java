// Stand-in for Minecraft's HandledScreen: a container screen at x, y drawing its handler's slots
// and items; a click on a slot is carried out by the server's copy of the handler.
package net.minecraft;

public abstract class class_465<T extends class_1703> extends class_437 {
    protected final T field_2797;
    protected int field_2792 = 176;
    protected int field_2779 = 166;
    protected int x;
    protected int y;

    protected class_465(T handler, class_1661 inventory, class_2561 title) {
        super(title);
        this.field_2797 = handler;
    }

    @Override
    protected void method_25426() {
        x = (field_22789 - field_2792) / 2;
        y = (field_22790 - field_2779) / 2;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_25420(context, mouseX, mouseY, delta);
        drawBackground(context, delta, mouseX, mouseY);
        super.method_25394(context, mouseX, mouseY, delta);
        for (class_1735 slot : field_2797.field_7761) {
            context.method_51427(slot.method_7677(), x + slot.field_7873, y + slot.field_7872);
        }
        context.method_51427(field_2797.method_34255(), mouseX - 8, mouseY - 8);
    }

    protected abstract void drawBackground(class_332 context, float delta, int mouseX, int mouseY);

    protected void onMouseClick(class_1735 slot, int slotId, int button, class_1713 actionType) {
        class_3222 player = field_22787.method_1562().serverPlayer();
        player.method_5682().execute(() -> {
            player.field_7512.method_7593(slotId, button, actionType, player);
            player.field_7512.method_7623();
        });
    }

    /** A click on the slot with that id, as a mouse click on it would make. */
    public void clickSlot(int slotId, int button) {
        onMouseClick(field_2797.method_7611(slotId), slotId, button, class_1713.field_7790);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        for (class_1735 slot : field_2797.field_7761) {
            int slotX = x + slot.field_7873;
            int slotY = y + slot.field_7872;
            if (mouseX >= slotX - 1 && mouseX < slotX + 17 && mouseY >= slotY - 1 && mouseY < slotY + 17) {
                onMouseClick(slot, slot.field_7874, button, class_1713.field_7790);
                return true;
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }
}
