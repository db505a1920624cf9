/*
 * Message with no fields, sent under the photography:stop_video id. Its codec writes no bytes and
 * always decodes to the shared INSTANCE.
 */
package com.talnemex.photography.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record StopVideoPayload() implements class_8710 {
    public static final StopVideoPayload INSTANCE = new StopVideoPayload();

    public static final class_8710.class_9154<StopVideoPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("photography", "stop_video"));

    /**
     * INSTANCE must be declared above CODEC so the codec captures a non-null value during static
     * initialisation.
     */
    public static final class_9139<class_9129, StopVideoPayload> CODEC =
            class_9139.method_56431(INSTANCE);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
