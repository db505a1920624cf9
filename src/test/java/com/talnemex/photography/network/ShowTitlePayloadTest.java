/*
 * Writes raw values for ShowTitlePayload's ten fields and decodes them through its CODEC to check
 * the clamping on read.
 */
package com.talnemex.photography.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.class_9129;
import net.minecraft.class_9135;

import org.junit.jupiter.api.Test;

class ShowTitlePayloadTest {
    @Test
    void codecClampsWhatItReads() {
        // Raw wire values out of range: title group, then subtitle group, source first in each.
        class_9129 buf = new class_9129();
        for (Object value : new Object[] {"  Olá  ", -5, -1, 0, 50, "   ", -3, -2, -7, 20000}) {
            if (value instanceof String text) {
                class_9135.field_48554.encode(buf, text);
            } else {
                class_9135.field_48550.encode(buf, (Integer) value);
            }
        }
        ShowTitlePayload read = ShowTitlePayload.CODEC.decode(new class_9129(buf.toByteArray()));
        // Strings are trimmed. In each group the first two ints floor at 0 and the third at 1. The
        // fourth is held between 100 and 10000, and the size getters return it divided by 1000, so
        // 100 gives 0.1 and 10000 gives 10.0.
        assertEquals(new ShowTitlePayload("Olá", 0, 0, 1, 100, "", 0, 0, 1, 10000), read);
        assertEquals(0.1f, read.titleSize());
        assertEquals(10.0f, read.subtitleSize());
    }
}
