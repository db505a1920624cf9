// Stand-in for Minecraft's MinecraftClient: the open screen, the client player and world, textures,
// its queued tasks, ticks and an off-screen frame (world, hotbar, HUD
// callback, screen) in an 854x480 window at GUI scale 2.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;

public class class_310 extends class_1255 {
    public static final int WINDOW_WIDTH = 854;
    public static final int WINDOW_HEIGHT = 480;

    private static volatile class_310 current;
    /** The client the host's thread is acting as; other threads (the mod's loaders) see current. */
    private static final ThreadLocal<class_310> ACTING = new ThreadLocal<>();

    public class_437 field_1755;
    public class_746 field_1724;
    public class_638 field_1687;
    public final class_327 field_1772 = new class_327();
    private final class_1060 textureManager = new class_1060();
    private final class_918 itemRenderer = new class_918();
    private final class_634 connection;
    public double mouseX;
    public double mouseY;
    /** The text drawn in the last frame, one entry a string, for whoever drives the host to read. */
    public final List<String> drawnText = new ArrayList<>();

    public class_310(class_634 connection) {
        this.connection = connection;
    }

    /** The client being handled by the host. */
    public static class_310 method_1551() {
        class_310 acting = ACTING.get();
        return acting != null ? acting : current;
    }

    /** The current player's client, as the host chooses it. */
    public static void setCurrent(class_310 client) {
        current = client;
        ACTING.set(client);
    }

    public class_1060 method_1531() {
        return textureManager;
    }

    public class_918 method_1480() {
        return itemRenderer;
    }

    public class_634 method_1562() {
        return connection;
    }

    public void method_1507(class_437 screen) {
        class_437 old = field_1755;
        if (old != null) {
            old.method_25432();
        }
        field_1755 = screen;
        if (screen != null) {
            screen.method_25423(this, WINDOW_WIDTH / class_332.GUI_SCALE, WINDOW_HEIGHT / class_332.GUI_SCALE);
        }
    }

    /** Queued tasks run as this client. */
    @Override
    protected void beforeTask() {
        ACTING.set(this);
    }

    public void tick() {
        ACTING.set(this);
        if (field_1755 != null) {
            field_1755.method_25393();
        }
    }

    public BufferedImage render() {
        ACTING.set(this);
        drawnText.clear();
        BufferedImage frame = new BufferedImage(WINDOW_WIDTH, WINDOW_HEIGHT, BufferedImage.TYPE_INT_ARGB);
        class_332 context = new class_332(this, frame);
        RenderSystem.setDrawTarget(context);
        int width = context.method_51421();
        int height = context.method_51443();
        context.method_25294(0, 0, width, height, 0xFF78A7FF);
        context.method_25294(0, height / 2, width, height, 0xFF5D8A3A);
        if (field_1724 != null) {
            int left = width / 2 - 91;
            int top = height - 22;
            context.method_25294(left, top, left + 182, top + 22, 0xC0202020);
            int selected = field_1724.method_31548().field_7545;
            context.method_25294(left + selected * 20, top, left + selected * 20 + 22, top + 22, 0xFFFFFFFF);
            context.method_25294(left + selected * 20 + 1, top + 1, left + selected * 20 + 21, top + 21, 0xFF202020);
            for (int slot = 0; slot < 9; slot++) {
                context.method_51427(field_1724.method_31548().method_5438(slot), left + 3 + slot * 20, top + 3);
            }
        }
        HudRenderCallback.EVENT.invoker().onHudRender(context, ignoreFreeze -> 1.0f);
        if (field_1755 != null) {
            field_1755.method_25394(context, (int) mouseX, (int) mouseY, 1.0f);
        }
        RenderSystem.setDrawTarget(null);
        return frame;
    }
}
