/*
 * Shows the evidence entries held in a journal's data as a 9-by-3 paged grid inside a drawn panel.
 * A left click opens an entry's viewer, and a right click opens a nested confirmation screen that
 * sends a delete request. The constructor keeps the received compound, and init rebuilds the
 * evidence list from it by attaching it to a journal item stack, then adds the page buttons, whose
 * enabled state follows the current page. Render and click handling compute the same panel and
 * grid origins from the screen size, so in both, slot i on the current page maps to list index
 * page * 27 + i. The confirmation screen keeps this instance as its parent and reopens it on
 * Cancel or close.
 */
package com.talnemex.photography.client;

import com.talnemex.photography.PhotographyData;
import com.talnemex.photography.PhotographyItems;
import com.talnemex.photography.journal.InvestigationJournalData;
import com.talnemex.photography.network.DeleteEvidencePayload;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

@Environment(EnvType.CLIENT)
public final class InvestigationJournalScreen extends class_437 {
   /**
    * Grid geometry: 9 columns by 3 rows of 18-pixel cells. The grid drawing, hover checks and
    * click checks all derive slot positions from these values.
    */
   private static final int COLS = 9;
   private static final int ROWS = 3;
   private static final int CELL = 18;
   /**
    * PAGE_SIZE is COLS * ROWS (9 * 3 = 27) and GRID_W is COLS * CELL (9 * 18 = 162).
    */
   private static final int PAGE_SIZE = 27;
   /**
    * The panel is centered, so its top-left corner is ((width - 230) / 2, (height - 178) / 2); on
    * a 480 by 270 screen that is (125, 46).
    */
   private static final int PANEL_W = 230;
   private static final int PANEL_H = 178;
   private static final int GRID_W = 162;
   /**
    * Shared with the nested confirmation screen, which draws its text in the same two colors.
    */
   private static final int TEXT_DARK = -12566464;
   private static final int TEXT_MUTED = -11184811;
   /**
    * Never null, because a null id becomes an empty string; it is passed unchanged to the
    * confirmation screen and into the delete payload.
    */
   private final String journalId;
   /**
    * Never null, because a null argument is replaced by a new empty compound; rebuildEvidence
    * reads it on each init.
    */
   private final class_2487 journalData;
   /**
    * Starts as an empty list, so render and click handling see zero entries until init fills it.
    */
   private List<InvestigationJournalData.Evidence> evidence = List.of();
   /**
    * Zero-based page index, which changePage and rebuildEvidence keep within [0, pageCount() - 1].
    */
   private int page;
   /**
    * Both buttons are null until init runs, which is why updateButtons and render check for null
    * first.
    */
   private class_4185 previousButton;
   private class_4185 nextButton;

   public InvestigationJournalScreen(String journalId, class_2487 journalData) {
      super(class_2561.method_43470("Investigation Journal"));
      this.journalId = journalId == null ? "" : journalId;
      this.journalData = journalData == null ? new class_2487() : journalData.method_10553();
   }

   /**
    * Evidence is rebuilt before the buttons are added, so pageCount() and the clamped page already
    * reflect the current data when updateButtons sets their enabled state. The next button sits at
    * x + 200, so its 30-pixel width ends 16 pixels from the panel's right edge, mirroring the
    * previous button's 16-pixel left margin.
    */
   protected void method_25426() {
      this.rebuildEvidence();
      int x = (this.field_22789 - PANEL_W) / 2;
      int y = (this.field_22790 - PANEL_H) / 2;
      this.previousButton = this.method_37063(
         class_4185.method_46430(class_2561.method_43470("<"), button -> this.changePage(-1)).method_46434(x + 16, y + 110, 30, 20).method_46431()
      );
      this.nextButton = this.method_37063(
         class_4185.method_46430(class_2561.method_43470(">"), button -> this.changePage(1)).method_46434(x + PANEL_W - 46, y + 110, 30, 20).method_46431()
      );
      this.updateButtons();
   }

   /**
    * With no world loaded (field_1687 null) the list is emptied; otherwise the world's
    * method_30349 value is handed to the evidence reader together with the wrapper stack.
    */
   private void rebuildEvidence() {
      class_310 client = class_310.method_1551();
      if (client.field_1687 == null) {
         this.evidence = List.of();
      } else {
         // Wrap the received journal data in a stack so the evidence reader can parse it
         class_1799 fakeJournal = new class_1799(PhotographyItems.INVESTIGATION_JOURNAL);
         class_9279.method_57453(class_9334.field_49628, fakeJournal, this.journalData.method_10553());
         this.evidence = InvestigationJournalData.evidence(fakeJournal, client.field_1687.method_30349());
         // Clamps a page left over from an earlier init: with 30 entries there are 2 pages and the
         // maximum page is 1, so a stored page of 3 becomes 1.
         int maxPage = Math.max(0, this.pageCount() - 1);
         this.page = Math.min(this.page, maxPage);
      }
   }

   private int pageCount() {
      // Ceiling division that never returns less than 1: 0 entries give 1 page, 27 give 1, and 28
      // give (28 + 26) / 27 = 2.
      return Math.max(1, (this.evidence.size() + PAGE_SIZE - 1) / PAGE_SIZE);
   }

   private void changePage(int delta) {
      // Clamps rather than wraps around: delta -1 on page 0 stays on page 0.
      this.page = Math.max(0, Math.min(this.pageCount() - 1, this.page + delta));
      this.updateButtons();
   }

   /**
    * Previous is enabled only past the first page, and next only when another page follows; on
    * page 0 of 2, previous is off and next is on.
    */
   private void updateButtons() {
      if (this.previousButton != null) {
         this.previousButton.field_22763 = this.page > 0;
      }

      if (this.nextButton != null) {
         this.nextButton.field_22763 = this.page + 1 < this.pageCount();
      }
   }

   /**
    * The page buttons are drawn explicitly here. The hovered entry is only recorded during the
    * grid pass, and its tooltip is drawn last so it covers the buttons and the text.
    */
   public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
      this.method_25420(context, mouseX, mouseY, delta);
      int x = (this.field_22789 - PANEL_W) / 2;
      int y = (this.field_22790 - PANEL_H) / 2;
      drawChestPanel(context, x, y, PANEL_W, PANEL_H);
      drawSeparator(context, x + 8, x + PANEL_W - 8, y + 94);
      String titleString = this.fitText("Investigation Journal", 152);
      context.method_51433(this.field_22793, titleString, x + 12, y + 10, TEXT_DARK, false);
      // MAX_EVIDENCE (270, ten pages of 27) appears only as text. Nothing in this screen caps the
      // list to it.
      String count = this.evidence.size() + "/" + InvestigationJournalData.MAX_EVIDENCE;
      // Right-aligns the count: its x is the panel's right edge, minus a 12-pixel margin, minus
      // the text width.
      context.method_51433(this.field_22793, count, x + PANEL_W - 12 - this.field_22793.method_1727(count), y + 10, TEXT_DARK, false);
      // Centers the 162-pixel grid in the 230-pixel panel, giving an offset of (230 - 162) / 2 =
      // 34.
      int gridX = x + (PANEL_W - GRID_W) / 2;
      int gridY = y + 34;
      InvestigationJournalData.Evidence hovered = null;

      // Slot i sits at column i % 9 and row i / 9; i = 10 is column 1, row 1, at (gridX + 18,
      // gridY + 18). On page 1 that slot shows list index 27 + 10 = 37. Slots past the end of the
      // list are drawn empty.
      for (int i = 0; i < PAGE_SIZE; i++) {
         int col = i % COLS;
         int row = i / COLS;
         int sx = gridX + col * CELL;
         int sy = gridY + row * CELL;
         this.drawSlot(context, sx, sy, mouseX, mouseY);
         int index = this.page * PAGE_SIZE + i;
         if (index < this.evidence.size()) {
            InvestigationJournalData.Evidence entry = this.evidence.get(index);
            class_1799 stack = displayStack(entry);
            // The item is drawn one pixel inside the 18-pixel cell frame.
            context.method_51427(stack, sx + 1, sy + 1);
            if (inside(mouseX, mouseY, sx, sy, CELL, CELL)) {
               hovered = entry;
            }
         }
      }

      // Shown as one-based: internal page 0 of 2 reads "Page 1 / 2".
      String pageLabel = "Page " + (this.page + 1) + " / " + this.pageCount();
      // Centered on the screen's center, which is also the panel's horizontal center because the
      // panel itself is centered.
      this.drawCenteredPanelText(context, pageLabel, this.field_22789 / 2, y + 116, TEXT_DARK);
      this.drawCenteredPanelText(context, "Left click: Open evidence", this.field_22789 / 2, y + 145, TEXT_MUTED);
      this.drawCenteredPanelText(context, "Right click: Delete evidence", this.field_22789 / 2, y + 158, TEXT_MUTED);
      if (this.previousButton != null) {
         this.previousButton.method_25394(context, mouseX, mouseY, delta);
      }

      if (this.nextButton != null) {
         this.nextButton.method_25394(context, mouseX, mouseY, delta);
      }

      if (hovered != null) {
         class_1799 stack = displayStack(hovered);
         context.method_51446(this.field_22793, stack, mouseX, mouseY);
      }
   }

   /**
    * Fills the outer rectangle and then an inner rectangle inset by 2 pixels. One-pixel lines are
    * then drawn along the inner top and left, then the inner bottom and right, and later fills
    * overlap earlier ones at the corners. It is static so the confirmation screen can reuse it.
    */
   private static void drawChestPanel(class_332 context, int x, int y, int w, int h) {
      context.method_25294(x, y, x + w, y + h, -13158601);
      context.method_25294(x + 2, y + 2, x + w - 2, y + h - 2, -3750202);
      context.method_25294(x + 2, y + 2, x + w - 2, y + 3, -1);
      context.method_25294(x + 2, y + 2, x + 3, y + h - 2, -1);
      context.method_25294(x + 2, y + h - 3, x + w - 2, y + h - 2, -11184811);
      context.method_25294(x + w - 3, y + 2, x + w - 2, y + h - 2, -11184811);
   }

   /**
    * Two one-pixel rows spanning x1 up to, but not including, x2.
    */
   private static void drawSeparator(class_332 context, int x1, int x2, int y) {
      context.method_25294(x1, y, x2, y + 1, -7631989);
      context.method_25294(x1, y + 1, x2, y + 2, -1);
   }

   private void drawCenteredPanelText(class_332 context, String value, int centerX, int y, int color) {
      // Integer halving rounds toward the left; text 51 pixels wide starts 25 pixels left of
      // centerX.
      int textX = centerX - this.field_22793.method_1727(value) / 2;
      context.method_51433(this.field_22793, value, textX, y, color, false);
   }

   /**
    * Fills the 18-pixel frame, then the interior with a color that changes while the mouse is
    * inside the cell, then one-pixel lines on the top and left and on the bottom and right.
    */
   private void drawSlot(class_332 context, int x, int y, int mouseX, int mouseY) {
      boolean hover = inside(mouseX, mouseY, x, y, CELL, CELL);
      context.method_25294(x, y, x + CELL, y + CELL, -13158601);
      context.method_25294(x + 1, y + 1, x + CELL - 1, y + CELL - 1, hover ? -4671304 : -7631989);
      context.method_25294(x + 1, y + 1, x + CELL - 1, y + 2, -11184811);
      context.method_25294(x + 1, y + 1, x + 2, y + CELL - 1, -11184811);
      context.method_25294(x + 2, y + CELL - 2, x + CELL - 1, y + CELL - 1, -1);
      context.method_25294(x + CELL - 2, y + 2, x + CELL - 1, y + CELL - 1, -1);
   }

   /**
    * Uses the same geometry as render. A click on an empty slot of the current page is consumed.
    * On a filled slot, button 0 opens the entry and button 1 asks for deletion. Any other button
    * finds no other matching cell, because cells do not overlap, and falls through to super along
    * with clicks outside the grid.
    */
   public boolean method_25402(double mouseX, double mouseY, int button) {
      int x = (this.field_22789 - PANEL_W) / 2;
      int y = (this.field_22790 - PANEL_H) / 2;
      int gridX = x + (PANEL_W - GRID_W) / 2;
      int gridY = y + 34;

      for (int i = 0; i < PAGE_SIZE; i++) {
         int sx = gridX + i % COLS * CELL;
         int sy = gridY + i / COLS * CELL;
         if (inside(mouseX, mouseY, sx, sy, CELL, CELL)) {
            int index = this.page * PAGE_SIZE + i;
            if (index >= this.evidence.size()) {
               return true;
            }

            InvestigationJournalData.Evidence entry = this.evidence.get(index);
            if (button == 0) {
               this.openEvidence(entry);
               return true;
            }

            if (button == 1) {
               // Passes this instance as the parent, so returning to it keeps the current page and
               // the loaded list.
               class_310.method_1551().method_1507(new InvestigationJournalScreen.ConfirmDeleteEvidenceScreen(this, this.journalId, entry));
               return true;
            }
         }
      }

      return super.method_25402(mouseX, mouseY, button);
   }

   /**
    * A blank name is shown as "Evidence". Each of the three types opens its own viewer with the
    * entry's source, and a type outside these cases opens nothing.
    */
   private void openEvidence(InvestigationJournalData.Evidence entry) {
      class_310 client = class_310.method_1551();
      class_2561 name = class_2561.method_43470(entry.name().isBlank() ? "Evidence" : entry.name());
      switch (entry.type()) {
         case IMAGE:
            client.method_1507(new PhotographyScreen(name, entry.source()));
            break;
         case AUDIO:
            client.method_1507(new AudioPlayerScreen(name, entry.source()));
            break;
         case VIDEO:
            client.method_1507(new VideoPlayerScreen(name, entry.source()));
      }
   }

   /**
    * Uses the entry's own stack when it is present and not empty (method_7960). Otherwise it
    * builds a new class_1802.field_8407 stack and tags it through PhotographyData.apply. The
    * fallback is rebuilt on every call, once per slot each frame and again for the tooltip.
    */
   private static class_1799 displayStack(InvestigationJournalData.Evidence entry) {
      if (entry.stack() != null && !entry.stack().method_7960()) {
         return entry.stack();
      } else {
         class_1799 fallback = new class_1799(class_1802.field_8407);
         PhotographyData.apply(
            fallback,
            entry.type(),
            entry.name().isBlank() ? "Evidence" : entry.name(),
            entry.source(),
            entry.hidden()
         );
         return fallback;
      }
   }

   /**
    * Returns the text unchanged if it fits. Otherwise it drops one trailing character at a time
    * until the clipped text plus "..." fits or nothing is left; if "..." is 9 pixels wide and
    * maxWidth is 152, characters are removed until the rest is at most 143 pixels. Null input
    * yields "".
    */
   private String fitText(String value, int maxWidth) {
      if (value == null) {
         return "";
      } else if (this.field_22793.method_1727(value) <= maxWidth) {
         return value;
      } else {
         String suffix = "...";
         int suffixWidth = this.field_22793.method_1727(suffix);

         String clipped;
         for (clipped = value; !clipped.isEmpty() && this.field_22793.method_1727(clipped) + suffixWidth > maxWidth; clipped = clipped.substring(0, clipped.length() - 1)) {
         }

         return clipped + suffix;
      }
   }

   private static boolean inside(double mx, double my, int x, int y, int w, int h) {
      // Half-open bounds: a cell at x = 100 with width 18 matches mouse x from 100 up to, but not
      // including, 118, so two adjacent cells never both match.
      return mx >= x && mx < x + w && my >= y && my < y + h;
   }

   /**
    * Confirmation step for deleting a single entry. It holds the parent screen, the journal id and
    * the chosen entry, and its only network action is the delete payload.
    */
   @Environment(EnvType.CLIENT)
   private static final class ConfirmDeleteEvidenceScreen extends class_437 {
      private static final int BOX_W = 300;
      private static final int BOX_H = 136;
      private static final int BUTTON_W = 96;
      private static final int BUTTON_H = 20;
      private final InvestigationJournalScreen parent;
      private final String journalId;
      private final InvestigationJournalData.Evidence evidence;
      private class_4185 deleteButton;
      private class_4185 cancelButton;

      private ConfirmDeleteEvidenceScreen(InvestigationJournalScreen parent, String journalId, InvestigationJournalData.Evidence evidence) {
         super(class_2561.method_43470("Delete this evidence?"));
         this.parent = parent;
         this.journalId = journalId;
         this.evidence = evidence;
      }

      /**
       * Two 96-pixel buttons with an 8-pixel gap span 200 pixels, so they start at width / 2 -
       * 100, with Cancel 104 pixels further right; buttonY is boxY + 104. Delete sends the journal
       * id and the entry id through ClientPlayNetworking.
       */
      protected void method_25426() {
         int boxX = (this.field_22789 - BOX_W) / 2;
         int boxY = (this.field_22790 - BOX_H) / 2;
         int buttonY = boxY + BOX_H - 32;
         int gap = 8;
         int totalW = BUTTON_W * 2 + gap;
         int startX = this.field_22789 / 2 - totalW / 2;
         this.deleteButton = this.method_37063(
            class_4185.method_46430(class_2561.method_43470("Delete"), button -> ClientPlayNetworking.send(new DeleteEvidencePayload(this.journalId, this.evidence.id())))
               .method_46434(startX, buttonY, BUTTON_W, BUTTON_H)
               .method_46431()
         );
         this.cancelButton = this.method_37063(
            class_4185.method_46430(class_2561.method_43470("Cancel"), button -> class_310.method_1551().method_1507(this.parent))
               .method_46434(startX + BUTTON_W + gap, buttonY, BUTTON_W, BUTTON_H)
               .method_46431()
         );
      }

      /**
       * The quoted name is fitted to 264 pixels, leaving 18 pixels on each side of the 300-pixel
       * box. A blank name is shown as "Evidence", as in the parent screen.
       */
      public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
         this.method_25420(context, mouseX, mouseY, delta);
         int boxX = (this.field_22789 - BOX_W) / 2;
         int boxY = (this.field_22790 - BOX_H) / 2;
         InvestigationJournalScreen.drawChestPanel(context, boxX, boxY, BOX_W, BOX_H);
         this.drawCenteredText(context, this.field_22785.getString(), this.field_22789 / 2, boxY + 14, TEXT_DARK);
         String evidenceName = this.evidence.name().isBlank() ? "Evidence" : this.evidence.name();
         String shownName = fitTextStatic(this.field_22793, "\"" + evidenceName + "\"", 264);
         this.drawCenteredText(context, shownName, this.field_22789 / 2, boxY + 34, TEXT_DARK);
         this.drawCenteredText(context, "All Photography evidence with this name", this.field_22789 / 2, boxY + 56, TEXT_MUTED);
         this.drawCenteredText(context, "will stay blocked in this journal.", this.field_22789 / 2, boxY + 69, TEXT_MUTED);
         InvestigationJournalScreen.drawSeparator(context, boxX + 8, boxX + BOX_W - 8, boxY + 91);
         if (this.deleteButton != null) {
            this.deleteButton.method_25394(context, mouseX, mouseY, delta);
         }

         if (this.cancelButton != null) {
            this.cancelButton.method_25394(context, mouseX, mouseY, delta);
         }
      }

      private void drawCenteredText(class_332 context, String value, int centerX, int y, int color) {
         int textX = centerX - this.field_22793.method_1727(value) / 2;
         context.method_51433(this.field_22793, value, textX, y, color, false);
      }

      /**
       * Same clipping loop as fitText, but static, so it takes the text renderer as a parameter.
       */
      private static String fitTextStatic(class_327 renderer, String value, int maxWidth) {
         if (value == null) {
            return "";
         } else if (renderer.method_1727(value) <= maxWidth) {
            return value;
         } else {
            String suffix = "...";
            int suffixWidth = renderer.method_1727(suffix);

            String clipped;
            for (clipped = value; !clipped.isEmpty() && renderer.method_1727(clipped) + suffixWidth > maxWidth; clipped = clipped.substring(0, clipped.length() - 1)) {
            }

            return clipped + suffix;
         }
      }

      /**
       * Overrides method_25419 so that this path reopens the same parent journal screen instead of
       * leaving no screen.
       */
      public void method_25419() {
         class_310.method_1551().method_1507(this.parent);
      }
   }
}
