/*
 * Empty request sent under the photography:request_journal id. The unit codec writes nothing and
 * decodes to the shared INSTANCE, so receivers get the same object each time.
 */
package com.talnemex.photography.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record RequestJournalPayload() implements class_8710 {
    public static final RequestJournalPayload INSTANCE = new RequestJournalPayload();

    public static final class_8710.class_9154<RequestJournalPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("photography", "request_journal"));

    /**
     * INSTANCE must be declared above CODEC so static initialisation hands the codec a non-null
     * value.
     */
    public static final class_9139<class_9129, RequestJournalPayload> CODEC =
            class_9139.method_56431(INSTANCE);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
