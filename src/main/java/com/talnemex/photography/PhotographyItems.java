/*
 * Holds the investigation journal item and its id. register adds the item to the item registry
 * under photography:investigation_journal and appends it to one creative tab's entries.
 * isInvestigationJournal compares a stack's item against that single instance.
 */
package com.talnemex.photography;

import com.talnemex.photography.journal.InvestigationJournalItem;

import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7706;
import net.minecraft.class_7923;

public final class PhotographyItems {
    public static final class_2960 INVESTIGATION_JOURNAL_ID = class_2960.method_60655("photography", "investigation_journal");

    /**
     * Created when the class loads, before register runs, and this same instance is the one
     * registered and the one stacks are compared against.
     */
    public static final class_1792 INVESTIGATION_JOURNAL = new InvestigationJournalItem(new class_1792.class_1793());

    private PhotographyItems() {
    }

    public static void register() {
        class_2378.method_10230(class_7923.field_41178, INVESTIGATION_JOURNAL_ID, INVESTIGATION_JOURNAL);

        ItemGroupEvents.modifyEntriesEvent(class_7706.field_40197).register(entries -> {
            entries.method_45421(INVESTIGATION_JOURNAL);
        });
    }

    public static boolean isInvestigationJournal(class_1799 stack) {
        return stack != null && !stack.method_7960() && stack.method_31574(INVESTIGATION_JOURNAL);
    }
}
