// Stand-in for Minecraft's LecternScreenHandler: a book on a lectern; buttons 1 and 2 turn its
// pages and button 3 takes it.
package net.minecraft;

public class class_3916 extends class_1703 {
    private final class_1263 lectern;
    private int page;

    public class_3916(int syncId, class_1263 lectern) {
        super(null, syncId);
        this.lectern = lectern;
    }

    @Override
    public boolean onButtonClick(class_1657 player, int id) {
        switch (id) {
            case 1 -> page = Math.max(0, page - 1);
            case 2 -> page++;
            case 3 -> {
                class_1799 book = lectern.method_5441(0);
                if (book.method_7960()) {
                    return false;
                }
                if (!player.method_31548().method_7394(book)) {
                    player.method_7329(book, false, false);
                }
            }
            // Ids from 100 up are refused here; Minecraft opens page id minus 100 for them.
            default -> {
                return false;
            }
        }
        return true;
    }
}
