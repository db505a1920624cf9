package com.talnemex.photography.client.media;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1044;
import net.minecraft.class_3300;

/** Wraps a GL texture id that is owned by external native code. */
@Environment(EnvType.CLIENT)
public final class ExternalGlTexture extends class_1044 {
    /**
     * Only records the id; no GL texture is created here.
     */
    public ExternalGlTexture(int externalGlId) {
        field_5204 = externalGlId;
    }

    public void setExternalGlId(int externalGlId) {
        field_5204 = externalGlId;
    }

    @Override
    public void method_4625(class_3300 manager) {
        // The texture is managed externally; nothing to load here.
    }

    @Override
    public void close() {
        // Only forgets the id, and deleting the texture is left to its native owner.
        field_5204 = 0;
    }
}
