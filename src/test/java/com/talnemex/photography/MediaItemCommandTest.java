package com.talnemex.photography;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

import org.junit.jupiter.api.Test;

class MediaItemCommandTest {
    @Test
    void imageCommandTurnsTheHeldPaperIntoAnImageItem() {
        TestGame.join("ana");
        List<String> out = TestGame.run(
                "give minecraft:paper",
                "/photography image \"Foto do Caso\" item \"provas/cena.png\" ocultar false");

        class_1799 stack = TestGame.host().player("ana").method_6047();
        List<class_2561> lore = stack.method_57825(class_9334.field_49632, class_9290.field_49340).comp_2400();
        assertEquals("Foto do Caso", stack.method_7964().getString());
        assertEquals("Photography \u2022 Image", lore.getLast().getString());
        assertTrue(PhotographyData.isPhotography(stack));
        assertEquals(PhotographyMediaType.IMAGE, PhotographyData.getType(stack));
        assertEquals("provas/cena.png", PhotographyData.getSource(stack));
        assertTrue(out.contains("[chat ana] Photography image aplicado a Foto do Caso | tooltip: visível"), out.toString());
    }

    @Test
    void climbingSourceLeavesTheStackAsItWas() {
        TestGame.join("bruno");
        List<String> out = TestGame.run(
                "give minecraft:paper",
                "/photography image \"Foto do Caso\" item \"../fora.png\" ocultar false");

        class_1799 stack = TestGame.host().player("bruno").method_6047();
        assertEquals("Paper", stack.method_7964().getString());
        assertFalse(PhotographyData.isPhotography(stack));
        assertTrue(stack.components().isEmpty());
        assertTrue(out.contains("[error bruno] " + PhotographyData.validateSource(PhotographyMediaType.IMAGE, "../fora.png")), out.toString());
    }
}
