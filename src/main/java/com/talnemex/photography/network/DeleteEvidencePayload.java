/*
 * Message naming a journal and an evidence entry to delete, sent under the
 * photography:delete_evidence id. Its codec writes the journal id and then the evidence id as
 * strings, and rebuilds the record from them in that order.
 */
package com.talnemex.photography.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record DeleteEvidencePayload(String journalId, String evidenceId) implements class_8710 {
    public static final class_8710.class_9154<DeleteEvidencePayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("photography", "delete_evidence"));

    public static final class_9139<class_9129, DeleteEvidencePayload> CODEC =
            class_9139.method_56435(
                    class_9135.field_48554,
                    DeleteEvidencePayload::journalId,
                    class_9135.field_48554,
                    DeleteEvidencePayload::evidenceId,
                    DeleteEvidencePayload::new
            );

    /**
     * Nulls become empty strings so the string codec always has a value to write; other values are
     * kept as given, without trimming.
     */
    public DeleteEvidencePayload {
        journalId = journalId == null ? "" : journalId;
        evidenceId = evidenceId == null ? "" : evidenceId;
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
