/*
 * Message carrying a single source string under the photography:item_texture_info id. Its codec is
 * built from a private write method and a private buffer constructor, which write and read that
 * one string.
 */
package com.talnemex.photography.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record ItemTextureInfoPayload(String source) implements class_8710 {
    public static final class_8710.class_9154<ItemTextureInfoPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("photography", "item_texture_info"));

    public static final class_9139<class_9129, ItemTextureInfoPayload> CODEC =
            class_9139.method_56438(ItemTextureInfoPayload::write, ItemTextureInfoPayload::new);

    private ItemTextureInfoPayload(class_9129 buf) {
        this(class_9135.field_48554.decode(buf));
    }

    /**
     * The buffer constructor delegates here, so decoded values are normalised too; a null source
     * is stored as empty.
     */
    public ItemTextureInfoPayload {
        source = source == null ? "" : source;
    }

    private void write(class_9129 buf) {
        class_9135.field_48554.encode(buf, this.source);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
