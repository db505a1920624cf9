/*
 * Round-trips PlayVideoPayload and CutsceneFinishedPayload through their CODEC fields over a byte
 * buffer. Raw bytes written field by field with the string, boolean and int codecs show the
 * decoder's clamping. Encoding a payload and decoding it again shows the encoder's clamping.
 */
package com.talnemex.photography.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.class_9129;
import net.minecraft.class_9135;

import org.junit.jupiter.api.Test;

class CutscenePayloadCodecTest {
    @Test
    void payloadsKeepTheirWireOrderAndClampWhatTheyEncodeAndDecode() {
        // Written by hand in the wire order with values out of range: decoding clamps them too.
        class_9129 buf = new class_9129();
        class_9135.field_48554.encode(buf, "cs6.mp4");
        class_9135.field_48547.encode(buf, true);
        for (int value : new int[] {-300, 2200}) {
            class_9135.field_48550.encode(buf, value);
        }
        class_9135.field_48554.encode(buf, " falas.json ");
        class_9135.field_48554.encode(buf, " id-6 ");
        for (int value : new int[] {150, 5000}) {
            class_9135.field_48550.encode(buf, value);
        }
        // Decoding trims both strings and clamps the ints: -300 becomes 0, 150 becomes 100 and
        // 5000 becomes 4000, while 2200 passes unchanged.
        assertEquals(new PlayVideoPayload("cs6.mp4", true, 0, 2200, "falas.json", "id-6", 100, 4000),
                PlayVideoPayload.CODEC.decode(new class_9129(buf.toByteArray())));
        buf = new class_9129();
        PlayVideoPayload.CODEC.encode(buf, new PlayVideoPayload("a.mp4", false, 1100, -1, null, null, -5, 100));
        // Encoding clamps as well: -1 and -5 become 0, 100 rises to 250, and null strings come
        // back empty.
        assertEquals(new PlayVideoPayload("a.mp4", false, 1100, 0, "", "", 0, 250), PlayVideoPayload.CODEC.decode(new class_9129(buf.toByteArray())));

        // A failed run never reports a skip.
        buf = new class_9129();
        class_9135.field_48554.encode(buf, " id-6 ");
        class_9135.field_48547.encode(buf, false);
        class_9135.field_48547.encode(buf, true);
        // The raw skip flag is true, but because success is false it decodes as false.
        assertEquals(new CutsceneFinishedPayload("id-6", false, false), CutsceneFinishedPayload.CODEC.decode(new class_9129(buf.toByteArray())));
        buf = new class_9129();
        CutsceneFinishedPayload.CODEC.encode(buf, new CutsceneFinishedPayload(null, true, true));
        assertEquals(new CutsceneFinishedPayload("", true, true), CutsceneFinishedPayload.CODEC.decode(new class_9129(buf.toByteArray())));
    }
}
