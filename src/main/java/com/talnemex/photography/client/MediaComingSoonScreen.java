package com.talnemex.photography.client;

import com.talnemex.photography.PhotographyMediaType;
import com.talnemex.photography.PhotographyPaths;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public final class MediaComingSoonScreen extends class_437 {
   private final PhotographyMediaType type;
   private final String source;

   public MediaComingSoonScreen(class_2561 title, PhotographyMediaType type, String source) {
      super(title.method_27661());
      this.type = type;
      this.source = source;
   }

   public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
      this.method_25420(context, mouseX, mouseY, delta);
      context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, this.field_22790 / 2 - 34, 16777215);
      // Only AUDIO is labelled as audio; every other type value, including IMAGE, is labelled as
      // video.
      context.method_27534(
         this.field_22793,
         class_2561.method_43470(this.type == PhotographyMediaType.AUDIO ? "Photography Audio" : "Photography Video"),
         this.field_22789 / 2,
         this.field_22790 / 2 - 12,
         16777215
      );
      context.method_27534(this.field_22793, class_2561.method_43470(this.source), this.field_22789 / 2, this.field_22790 / 2 + 8, 11184810);
      context.method_27534(
         this.field_22793,
         class_2561.method_43470("Player em construção nesta versão de teste."),
         this.field_22789 / 2,
         this.field_22790 / 2 + 30,
         11184810
      );
      // URL sources skip the folder line. Any other source shows PhotographyPaths.audio() for
      // AUDIO and PhotographyPaths.video() for every other type.
      if (!this.source.startsWith("http://") && !this.source.startsWith("https://")) {
         String folder = this.type == PhotographyMediaType.AUDIO ? PhotographyPaths.audio().toString() : PhotographyPaths.video().toString();
         context.method_27534(this.field_22793, class_2561.method_43470(folder), this.field_22789 / 2, this.field_22790 / 2 + 50, 7829367);
      }
   }

   /**
    * Returns false for method_25421 unconditionally.
    */
   public boolean method_25421() {
      return false;
   }
}
