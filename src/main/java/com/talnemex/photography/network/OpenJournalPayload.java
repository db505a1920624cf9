/*
 * Message carrying a journal id and its data as an NBT compound, sent under the
 * photography:open_journal id. The private write method and the buffer constructor must stay in
 * step: the id string goes first and the compound second.
 */
package com.talnemex.photography.network;

import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record OpenJournalPayload(String journalId, class_2487 journalData) implements class_8710 {
    public static final class_8710.class_9154<OpenJournalPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("photography", "open_journal"));

    public static final class_9139<class_9129, OpenJournalPayload> CODEC =
            class_9139.method_56438(OpenJournalPayload::write, OpenJournalPayload::new);

    private OpenJournalPayload(class_9129 buf) {
        this(class_9135.field_48554.decode(buf), readNbt(buf));
    }

    public OpenJournalPayload {
        journalId = journalId == null ? "" : journalId;
        // The compound is copied on construction, so later changes to the caller's compound don't
        // alter the payload; null becomes an empty compound.
        journalData = journalData == null ? new class_2487() : journalData.method_10553();
    }

    private void write(class_9129 buf) {
        class_9135.field_48554.encode(buf, this.journalId);
        buf.method_10794(this.journalData);
    }

    private static class_2487 readNbt(class_9129 buf) {
        // An absent compound on the wire reads as null and is replaced with an empty one.
        class_2487 nbt = buf.method_10798();
        return nbt == null ? new class_2487() : nbt;
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
