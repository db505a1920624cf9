/*
 * Client entrypoint that connects server payloads and player interactions to the Photography
 * screens. It registers seven global payload receivers that open, stop or reload video, title,
 * journal and texture state. It also clears the custom item texture cache on disconnect and draws
 * the title overlay from the HUD callback. The item, block and entity use hooks all go through
 * openIfPhotography, so using a photography stack with any of them opens its viewer.
 */
package com.talnemex.photography.client;

import com.talnemex.photography.PhotographyData;
import com.talnemex.photography.PhotographyMediaType;
import com.talnemex.photography.PhotographyPaths;
import com.talnemex.photography.network.ItemTextureInfoPayload;
import com.talnemex.photography.network.OpenJournalPayload;
import com.talnemex.photography.network.PlayVideoPayload;
import com.talnemex.photography.network.ReloadPhotographyPayload;
import com.talnemex.photography.network.ShowTitlePayload;
import com.talnemex.photography.network.StopTitlePayload;
import com.talnemex.photography.network.StopVideoPayload;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public final class PhotographyClient implements ClientModInitializer {
   /**
    * Networking receivers are registered before the event hooks. The three use hooks act only when
    * world.field_9236 is set and openIfPhotography reports the stack as handled.
    */
   public void onInitializeClient() {
      registerCutsceneNetworking();
      ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> CustomItemTextureManager.clear());
      HudRenderCallback.EVENT.register((context, tickCounter) -> TitleOverlayManager.render(context));
      UseItemCallback.EVENT.register((player, world, hand) -> {
         class_1799 stack = player.method_5998(hand);
         // A handled use returns class_1271.method_29237(stack, true); every other case returns
         // method_22430(stack) with the stack unchanged.
         if (world.field_9236 && openIfPhotography(stack)) {
            return class_1271.method_29237(stack, true);
         }

         return class_1271.method_22430(stack);
      });
      UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
         class_1799 stack = player.method_5998(hand);
         // The block and entity hooks mirror the item hook, returning class_1269.field_5812 when
         // handled and field_5811 otherwise.
         if (world.field_9236 && openIfPhotography(stack)) {
            return class_1269.field_5812;
         }

         return class_1269.field_5811;
      });
      UseEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
         class_1799 stack = player.method_5998(hand);
         if (world.field_9236 && openIfPhotography(stack)) {
            return class_1269.field_5812;
         }

         return class_1269.field_5811;
      });
   }

   private static void registerCutsceneNetworking() {
      ClientPlayNetworking.registerGlobalReceiver(
         PlayVideoPayload.ID,
         (PlayVideoPayload payload, ClientPlayNetworking.Context context) -> {
            class_310 client = context.client();
            // Every play request replaces the current screen with a new cutscene screen built from
            // all of the payload's fields.
            client.method_1507(
               new CutsceneVideoScreen(
                  payload.source(),
                  payload.allowSkip(),
                  payload.fadeInMillis(),
                  payload.fadeOutMillis(),
                  payload.subtitleSource(),
                  payload.callbackId(),
                  payload.volumePercent(),
                  payload.speed()
               )
            );
         }
      );
      ClientPlayNetworking.registerGlobalReceiver(
         StopVideoPayload.ID,
         (StopVideoPayload payload, ClientPlayNetworking.Context context) -> {
            class_310 client = context.client();
            // Clears the screen only when a cutscene is showing, so a stop request never closes
            // any other screen.
            if (client.field_1755 instanceof CutsceneVideoScreen) {
               client.method_1507(null);
            }
         }
      );
      ClientPlayNetworking.registerGlobalReceiver(
         ShowTitlePayload.ID,
         (ShowTitlePayload payload, ClientPlayNetworking.Context context) -> TitleOverlayManager.show(payload)
      );
      ClientPlayNetworking.registerGlobalReceiver(
         StopTitlePayload.ID,
         (StopTitlePayload payload, ClientPlayNetworking.Context context) -> TitleOverlayManager.clear()
      );
      ClientPlayNetworking.registerGlobalReceiver(
         OpenJournalPayload.ID,
         (OpenJournalPayload payload, ClientPlayNetworking.Context context) -> {
            class_310 client = context.client();
            // Builds a new journal screen from the payload each time, so the evidence list
            // reflects the data just received.
            client.method_1507(new InvestigationJournalScreen(payload.journalId(), payload.journalData()));
         }
      );
      ClientPlayNetworking.registerGlobalReceiver(
         ItemTextureInfoPayload.ID,
         (ItemTextureInfoPayload payload, ClientPlayNetworking.Context context) -> CustomItemTextureManager.showInfo(payload.source())
      );
      ClientPlayNetworking.registerGlobalReceiver(
         ReloadPhotographyPayload.ID,
         (ReloadPhotographyPayload payload, ClientPlayNetworking.Context context) -> {
            class_310 client = context.client();
            // Reload order: the directories are ensured and the texture cache is cleared first. A
            // showing cutscene then reloads in place, while an open image, audio or video viewer
            // is closed; any other screen is left as it is.
            PhotographyPaths.ensureDirectories();
            CustomItemTextureManager.clear();
            if (client.field_1755 instanceof CutsceneVideoScreen cutscene) {
               cutscene.reloadPhotographyFiles();
            } else if (client.field_1755 instanceof PhotographyScreen
               || client.field_1755 instanceof AudioPlayerScreen
               || client.field_1755 instanceof VideoPlayerScreen) {
               client.method_1507(null);
            }

            // The chat notice is sent only when a local player exists.
            if (client.field_1724 != null) {
               client.field_1724
                  .method_7353(
                     class_2561.method_43470(
                        "Photography: ficheiros recarregados. Media e item textures locais serão lidos novamente do disco."
                     ),
                     false
                  );
            }
         }
      );
   }

   /**
    * Returns false only for non-photography stacks, and true for every photography stack. When one
    * of the four viewer screens is already open, no new screen is opened, but the use is still
    * reported as handled. A type outside the three cases also opens nothing and still returns
    * true.
    */
   private static boolean openIfPhotography(class_1799 stack) {
      if (!PhotographyData.isPhotography(stack)) {
         return false;
      } else {
         class_310 client = class_310.method_1551();
         if (!(client.field_1755 instanceof PhotographyScreen)
            && !(client.field_1755 instanceof AudioPlayerScreen)
            && !(client.field_1755 instanceof MediaComingSoonScreen)
            && !(client.field_1755 instanceof VideoPlayerScreen)) {
            PhotographyMediaType type = PhotographyData.getType(stack);
            String source = PhotographyData.getSource(stack);
            switch (type) {
               case IMAGE:
                  // Each viewer is titled with the stack's own method_7964 text and reads the
                  // source stored on the stack.
                  client.method_1507(new PhotographyScreen(stack.method_7964(), source));
                  break;
               case AUDIO:
                  client.method_1507(new AudioPlayerScreen(stack.method_7964(), source));
                  break;
               case VIDEO:
                  client.method_1507(new VideoPlayerScreen(stack.method_7964(), source));
            }

            return true;
         } else {
            return true;
         }
      }
   }
}
