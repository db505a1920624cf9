/*
 * Adds a journal slot to the player inventory screen and lets the player open an equipped journal
 * from it. After the screen draws its background, the mixin draws an extra bevelled 18×18 slot
 * frame at a fixed offset from the screen's x and y. While handler slot 46 is empty, it also shows
 * a grey "J" placeholder in the frame. A click on slot 46 with mouse button 1 while it holds an
 * investigation journal sends a RequestJournalPayload to the server and cancels the normal click
 * handling. The screen's coordinates come from casting this mixin to HandledScreenAccessor.
 */
package com.talnemex.photography.client.mixin;

import com.talnemex.photography.PhotographyItems;
import com.talnemex.photography.network.RequestJournalPayload;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_490;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_490.class)
public abstract class InventoryScreenMixin {
    @Inject(method = "drawBackground", at = @At("TAIL"))
    private void photography$drawJournalSlot(class_332 context, float delta, int mouseX, int mouseY, CallbackInfo ci) {
        // The cast only works because the accessor mixin is also applied to this screen at
        // runtime.
        HandledScreenAccessor handledScreen = (HandledScreenAccessor) this;
        int x = handledScreen.photography$getX();
        int y = handledScreen.photography$getY();
        // The fixed offsets place the frame relative to the screen origin; with x = 100 and y = 40
        // the frame spans 251..269 horizontally and 101..119 vertically.
        int slotX = x + 151;
        int slotY = y + 61;
        // The fills are layered: an outer grey square, a dark interior, one-pixel darker top and
        // left edges, then white bottom and right edges, which gives a sunken look; all colours
        // are fully opaque ARGB.
        context.method_25294(slotX, slotY, slotX + 18, slotY + 18, 0xFF8B8B8B);
        context.method_25294(slotX + 1, slotY + 1, slotX + 17, slotY + 17, 0xFF373737);
        context.method_25294(slotX + 1, slotY + 1, slotX + 17, slotY + 2, 0xFF202020);
        context.method_25294(slotX + 1, slotY + 1, slotX + 2, slotY + 17, 0xFF202020);
        context.method_25294(slotX + 2, slotY + 16, slotX + 17, slotY + 17, 0xFFFFFFFF);
        context.method_25294(slotX + 16, slotY + 2, slotX + 17, slotY + 17, 0xFFFFFFFF);
        // Slot 46 is the journal slot added to the player screen handler
        if (class_310.method_1551().field_1724 != null
                && class_310.method_1551().field_1724.field_7498.method_7611(46).method_7677().method_7960()) {
            // An x of slotX + 9 is the middle of the 18-pixel frame, so the "J" sits horizontally
            // centred.
            context.method_27534(class_310.method_1551().field_1772, class_2561.method_43470("J"), slotX + 9, slotY + 5, 0xFF777777);
        }
    }

    @Inject(method = "onMouseClick", at = @At("HEAD"), cancellable = true)
    private void photography$openEquippedJournal(class_1735 slot, int slotId, int button, class_1713 actionType, CallbackInfo ci) {
        // The journal check runs last, so null slots and other slots or buttons fall through to
        // vanilla click handling untouched.
        if (slotId == 46
                && button == 1
                && slot != null
                && PhotographyItems.isInvestigationJournal(slot.method_7677())) {
            ClientPlayNetworking.send(RequestJournalPayload.INSTANCE);
            // Cancelling at HEAD stops the vanilla click, so the journal stays in its slot instead
            // of being picked up.
            ci.cancel();
        }
    }
}
