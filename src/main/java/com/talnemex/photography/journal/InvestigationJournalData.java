/*
 * Stores an investigation journal's state in its item stack's custom data and reads it back. That
 * state is a journal id, a list of evidence entries, and lists of dismissed evidence ids and
 * dismissed names. addEvidence fingerprints a photography stack and appends an entry unless the
 * list is full, the fingerprint is already present, or the fingerprint or normalized name has been
 * dismissed. deleteEvidence removes an entry and records its id and name as dismissed, so the
 * server's periodic scan will not add it again. Every mutation edits the compound read through
 * customData and then writes it back with setCustomData; a change that is not written back is not
 * stored on the stack.
 */
package com.talnemex.photography.journal;

import com.talnemex.photography.PhotographyData;
import com.talnemex.photography.PhotographyMediaType;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2520;
import net.minecraft.class_7225;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

public final class InvestigationJournalData {
    /**
     * 270 is ten pages of EVIDENCE_PER_PAGE (27) entries each.
     */
    public static final int MAX_EVIDENCE = 270;
    public static final int EVIDENCE_PER_PAGE = 27;

    /**
     * These keys name the data saved on existing journal stacks, so renaming any of them orphans
     * stored journals.
     */
    private static final String KEY_JOURNAL_ID = "PhotographyJournalId";
    private static final String KEY_EVIDENCE = "PhotographyJournalEvidence";
    private static final String KEY_DISMISSED = "PhotographyJournalDismissed";
    private static final String KEY_DISMISSED_NAMES = "PhotographyJournalDismissedNames";
    private static final String KEY_ID = "Id";
    private static final String KEY_NAME = "Name";
    private static final String KEY_TYPE = "Type";
    private static final String KEY_SOURCE = "Source";
    private static final String KEY_HIDDEN = "Hidden";
    private static final String KEY_STACK = "Stack";

    private InvestigationJournalData() {
    }

    /**
     * The id is returned unchanged when present and non-blank; otherwise a random UUID is
     * generated and written back, so later calls on the same stack return the same id.
     */
    public static String ensureJournalId(class_1799 journal) {
        class_2487 nbt = customData(journal);
        String id = nbt.method_10558(KEY_JOURNAL_ID);
        if (!id.isBlank()) return id;

        String created = UUID.randomUUID().toString();
        nbt.method_10582(KEY_JOURNAL_ID, created);
        setCustomData(journal, nbt);
        return created;
    }

    public static String journalId(class_1799 journal) {
        return customData(journal).method_10558(KEY_JOURNAL_ID);
    }

    /**
     * A null or blank request id never matches, so a journal without an id cannot be selected by
     * an empty id.
     */
    public static boolean matchesJournalId(class_1799 journal, String id) {
        return id != null && !id.isBlank() && id.equals(journalId(journal));
    }

    /**
     * Returns true only when a new entry was stored. Non-photography media, a full list and
     * duplicates leave the stack unchanged. ensureIdIn puts the journal id into the same compound,
     * so the one write below stores both.
     */
    public static boolean addEvidence(class_1799 journal, class_1799 media, class_7225.class_7874 registries) {
        if (!PhotographyData.isPhotography(media)) return false;

        class_2487 root = customData(journal);
        ensureIdIn(root);
        // 10 = compound tag type
        class_2499 evidence = root.method_10554(KEY_EVIDENCE, 10);
        // The capacity check comes before fingerprinting, so once 270 entries exist every attempt
        // returns false cheaply.
        if (evidence.size() >= MAX_EVIDENCE) return false;

        String id = fingerprint(media);
        String evidenceName = media.method_7964().getString();
        // The name check compares normalized names, so after deleting "Torn Letter", a different
        // photo named " torn letter" is also refused.
        if (containsEvidence(evidence, id) || isDismissed(root, id) || isDismissedName(root, evidenceName)) {
            return false;
        }

        class_2487 entry = new class_2487();
        entry.method_10582(KEY_ID, id);
        entry.method_10582(KEY_NAME, evidenceName);
        entry.method_10582(KEY_TYPE, PhotographyData.getType(media).id());
        entry.method_10582(KEY_SOURCE, PhotographyData.getSource(media));
        entry.method_10556(KEY_HIDDEN, PhotographyData.isTooltipHidden(media));

        // Only a compound encoding is kept; otherwise the entry has no Stack tag, and evidence()
        // falls back to the empty stack for it.
        class_2520 encoded = media.method_46651(1).method_57358(registries);
        if (encoded instanceof class_2487 stackNbt) {
            entry.method_10566(KEY_STACK, stackNbt);
        }

        evidence.add(entry);
        // The list is put back because the getter can return a new detached list when the key was
        // absent.
        root.method_10566(KEY_EVIDENCE, evidence);
        setCustomData(journal, root);
        return true;
    }

    /**
     * The list is rebuilt without every entry whose id matches. If several entries matched, the
     * dismissed name is taken from the last one. When nothing matched, false is returned and the
     * stack is not written.
     */
    public static boolean deleteEvidence(class_1799 journal, String evidenceId) {
        if (evidenceId == null || evidenceId.isBlank()) return false;

        class_2487 root = customData(journal);
        class_2499 evidence = root.method_10554(KEY_EVIDENCE, 10);
        boolean removed = false;
        String dismissedName = "";
        class_2499 next = new class_2499();

        for (int i = 0; i < evidence.size(); i++) {
            class_2487 entry = evidence.method_10602(i);
            if (evidenceId.equals(entry.method_10558(KEY_ID))) {
                removed = true;
                dismissedName = entry.method_10558(KEY_NAME);
            } else {
                // Kept entries are copied into the new list rather than moved.
                next.add(entry.method_10553());
            }
        }

        if (!removed) return false;

        root.method_10566(KEY_EVIDENCE, next);
        addDismissed(root, evidenceId);
        addDismissedName(root, dismissedName);
        setCustomData(journal, root);
        return true;
    }

    /**
     * Entries are decoded in stored order; an entry missing a compound Stack tag gets the empty
     * stack. The result is wrapped by List.copyOf, so callers cannot modify it.
     */
    public static List<Evidence> evidence(class_1799 journal, class_7225.class_7874 registries) {
        class_2499 list = customData(journal).method_10554(KEY_EVIDENCE, 10);
        ArrayList<Evidence> result = new ArrayList<>(list.size());

        for (int i = 0; i < list.size(); i++) {
            class_2487 entry = list.method_10602(i);
            String id = entry.method_10558(KEY_ID);
            String name = entry.method_10558(KEY_NAME);
            PhotographyMediaType type = PhotographyMediaType.fromId(entry.method_10558(KEY_TYPE));
            String source = entry.method_10558(KEY_SOURCE);
            boolean hidden = entry.method_10577(KEY_HIDDEN);
            class_1799 stack = class_1799.field_8037;

            if (entry.method_10573(KEY_STACK, 10)) {
                stack = class_1799.method_57359(registries, entry.method_10562(KEY_STACK));
            }

            result.add(new Evidence(id, name, type, source, hidden, stack));
        }

        return List.copyOf(result);
    }

    /**
     * Returns the whole custom-data compound, including dismissed lists, which the manager sends
     * to the client in OpenJournalPayload.
     */
    public static class_2487 snapshot(class_1799 journal) {
        return customData(journal);
    }

    /**
     * The type id, source and display name are joined with NUL separators so that "ab"+"c" and
     * "a"+"bc" hash differently. SHA-256 then gives 64 hex characters. If the digest is
     * unavailable, the hex of String.hashCode is used instead. Two photos sharing type, source and
     * name count as the same evidence.
     */
    public static String fingerprint(class_1799 media) {
        String raw = PhotographyData.getType(media).id() + "\0"
                + PhotographyData.getSource(media) + "\0"
                + media.method_7964().getString();
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return HexFormat.of().formatHex(digest.digest(raw.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception ignored) {
            return Integer.toHexString(raw.hashCode());
        }
    }

    /**
     * Same rule as ensureJournalId, but only edits the compound and leaves writing it back to the
     * caller.
     */
    private static void ensureIdIn(class_2487 root) {
        if (root.method_10558(KEY_JOURNAL_ID).isBlank()) {
            root.method_10582(KEY_JOURNAL_ID, UUID.randomUUID().toString());
        }
    }

    private static boolean containsEvidence(class_2499 evidence, String id) {
        for (int i = 0; i < evidence.size(); i++) {
            if (id.equals(evidence.method_10602(i).method_10558(KEY_ID))) return true;
        }
        return false;
    }

    private static boolean isDismissed(class_2487 root, String id) {
        // 8 = string tag type
        class_2499 dismissed = root.method_10554(KEY_DISMISSED, 8);
        for (int i = 0; i < dismissed.size(); i++) {
            if (id.equals(dismissed.method_10608(i))) return true;
        }
        return false;
    }

    /**
     * Duplicates are ignored. The list is capped at 1024 by dropping the oldest entry at index 0
     * first, so the 1025th dismissal forgets the first one, and that evidence can be collected
     * again.
     */
    private static void addDismissed(class_2487 root, String id) {
        class_2499 dismissed = root.method_10554(KEY_DISMISSED, 8);
        for (int i = 0; i < dismissed.size(); i++) {
            if (id.equals(dismissed.method_10608(i))) return;
        }
        if (dismissed.size() >= 1024) {
            dismissed.method_10536(0);
        }
        dismissed.add(class_2519.method_23256(id));
        root.method_10566(KEY_DISMISSED, dismissed);
    }

    /**
     * A blank normalized name never counts as dismissed, so unnamed media are not blocked by each
     * other.
     */
    private static boolean isDismissedName(class_2487 root, String name) {
        String normalized = normalizeName(name);
        if (normalized.isBlank()) return false;

        class_2499 dismissed = root.method_10554(KEY_DISMISSED_NAMES, 8);
        for (int i = 0; i < dismissed.size(); i++) {
            if (normalized.equals(dismissed.method_10608(i))) return true;
        }
        return false;
    }

    private static void addDismissedName(class_2487 root, String name) {
        String normalized = normalizeName(name);
        if (normalized.isBlank()) return;

        class_2499 dismissed = root.method_10554(KEY_DISMISSED_NAMES, 8);
        for (int i = 0; i < dismissed.size(); i++) {
            if (normalized.equals(dismissed.method_10608(i))) return;
        }
        if (dismissed.size() >= 1024) {
            dismissed.method_10536(0);
        }
        dismissed.add(class_2519.method_23256(normalized));
        root.method_10566(KEY_DISMISSED_NAMES, dismissed);
    }

    /**
     * Null becomes empty; otherwise the name is trimmed and lowercased with the root locale, e.g.
     * " Bloody Knife " becomes "bloody knife".
     */
    private static String normalizeName(String name) {
        return name == null ? "" : name.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * When the stack has no custom data component, the component default is read instead.
     */
    private static class_2487 customData(class_1799 stack) {
        return stack.method_57825(class_9334.field_49628, class_9279.field_49302).method_57461();
    }

    private static void setCustomData(class_1799 stack, class_2487 nbt) {
        class_9279.method_57453(class_9334.field_49628, stack, nbt);
    }

    /**
     * One decoded journal entry; stack is the empty stack when no encoded stack was stored.
     */
    public record Evidence(String id, String name, PhotographyMediaType type, String source, boolean hidden, class_1799 stack) {
    }
}
