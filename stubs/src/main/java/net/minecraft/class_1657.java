// Stand-in for Minecraft's PlayerEntity: inventory, screen handlers, abilities and game mode,
// messages, item drops, and the saved data the mod's mixin extends.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public abstract class class_1657 extends class_1309 {
    private final class_1661 inventory = new class_1661(this);
    public final class_1723 field_7498;
    public class_1703 field_7512;
    private final class_1656 abilities = new class_1656();
    private class_1934 gameMode = class_1934.field_9215;

    protected class_1657(class_1937 world) {
        super(class_1299.field_6097, world);
        this.field_7498 = new class_1723(inventory, !world.field_9236, this);
        this.field_7512 = field_7498;
    }

    public abstract String name();

    public class_1661 method_31548() {
        return inventory;
    }

    public class_1799 method_5998(class_1268 hand) {
        return hand == class_1268.field_5808 ? inventory.method_7391() : inventory.method_5438(40);
    }

    public class_1799 method_6047() {
        return method_5998(class_1268.field_5808);
    }

    public class_1656 method_31549() {
        return abilities;
    }

    public class_1934 gameMode() {
        return gameMode;
    }

    public void setGameMode(class_1934 mode) {
        gameMode = mode;
        mode.method_8382(abilities);
    }

    public boolean method_7325() {
        return gameMode == class_1934.field_9219;
    }

    /** A chat line, or an action-bar line when overlay is set, printed under the player's name. */
    public void method_7353(class_2561 message, boolean overlay) {
        MinecraftServer.print("[" + (overlay ? "bar " : "chat ") + name() + "] " + message.getString());
    }

    /**
     * Empty body: no sound is played, whereas Minecraft plays the sound at the player.
     */
    public void method_17356(class_3414 sound, class_3419 category, float volume, float pitch) {
    }

    /** Drops the stack as an item entity at the player's feet. */
    public class_1542 method_7329(class_1799 stack, boolean throwRandomly, boolean retainOwnership) {
        if (stack.method_7960()) {
            return null;
        }
        // Spawned at the feet with both flags ignored, whereas Minecraft throws the item from
        // below eye height.
        class_1542 entity = new class_1542(world, method_23317(), method_23318(), method_23321(), stack);
        world.spawn(entity);
        return entity;
    }

    @Override
    protected void writeCustomDataToNbt(class_2487 nbt) {
        class_2499 items = new class_2499();
        for (int slot = 0; slot < inventory.method_5439(); slot++) {
            class_1799 stack = inventory.method_5438(slot);
            if (!stack.method_7960()) {
                class_2487 entry = (class_2487) stack.method_57375(method_56673());
                entry.method_10569("Slot", slot);
                items.add(entry);
            }
        }
        nbt.method_10566("Inventory", items);
        nbt.method_10569("SelectedItemSlot", inventory.field_7545);
        nbt.method_10582("playerGameType", gameMode.method_8381());
        // Saved as a double tag here, whereas Minecraft saves Health as a float.
        nbt.method_10566("Health", class_2489.method_23241(method_6032()));
    }

    @Override
    protected void readCustomDataFromNbt(class_2487 nbt) {
        class_2499 items = nbt.method_10554("Inventory", 10);
        for (int i = 0; i < items.size(); i++) {
            class_2487 entry = items.method_10602(i);
            class_1799.method_57360(method_56673(), entry).ifPresent(stack -> inventory.method_5447(entry.method_10550("Slot"), stack));
        }
        inventory.field_7545 = nbt.method_10550("SelectedItemSlot");
        setGameMode(class_1934.method_8378(nbt.method_10558("playerGameType")));
        method_6033((float) nbt.method_10574("Health"));
    }

    @Override
    protected void dropInventory() {
        // Items with Curse of Vanishing are not destroyed first, unlike Minecraft when
        // keepInventory is off.
        if (!world.method_8450().method_8355(class_1928.field_19389)) {
            inventory.method_7388();
        }
    }
}
