// Stand-in for Minecraft's BufferRenderer: draws built quads with the bound shader texture, which
// here is a video player's plain frame.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;

import org.watermedia.api.player.videolan.VideoPlayer;

public final class class_286 {
    private class_286() {
    }

    public static void method_43433(class_9801 buffer) {
        class_332 target = RenderSystem.drawTarget();
        java.awt.image.BufferedImage frame = VideoPlayer.frame(RenderSystem.getShaderTexture(0));
        if (target != null && frame != null) {
            for (int i = 0; i + 4 <= buffer.vertices().size(); i += 4) {
                target.drawQuads(buffer.vertices().subList(i, i + 4), frame, false);
            }
        }
    }
}
