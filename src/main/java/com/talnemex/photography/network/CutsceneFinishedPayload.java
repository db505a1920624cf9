/*
 * Network message that reports how a cutscene ended, sent under the photography:cutscene_finished
 * id. A three-field codec writes the callback id string and then the two flags, in declaration
 * order, and rebuilds the record from them.
 */
package com.talnemex.photography.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record CutsceneFinishedPayload(
        String callbackId,
        boolean success,
        boolean skipped
) implements class_8710 {
    public static final class_8710.class_9154<CutsceneFinishedPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("photography", "cutscene_finished"));

    public static final class_9139<class_9129, CutsceneFinishedPayload> CODEC =
            class_9139.method_56436(
                    class_9135.field_48554,
                    CutsceneFinishedPayload::callbackId,
                    class_9135.field_48547,
                    CutsceneFinishedPayload::success,
                    class_9135.field_48547,
                    CutsceneFinishedPayload::skipped,
                    CutsceneFinishedPayload::new
            );

    public CutsceneFinishedPayload {
        // A null id becomes empty and any other is trimmed, so "  intro " arrives as "intro".
        callbackId = callbackId == null ? "" : callbackId.trim();

        // A failed cutscene is never reported as skipped: success false with skipped true is
        // stored with both false.
        if (!success) {
            skipped = false;
        }
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
