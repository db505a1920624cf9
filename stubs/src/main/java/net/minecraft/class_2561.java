// Stand-in for Minecraft's Text: a literal with a style and appended siblings.
package net.minecraft;

import com.mojang.brigadier.Message;

import java.util.List;

public interface class_2561 extends Message {
    static class_5250 method_43470(String text) {
        return new class_5250(text);
    }

    String content();

    class_2583 style();

    List<class_2561> siblings();

    class_5250 method_27661();

    @Override
    default String getString() {
        StringBuilder builder = new StringBuilder(content());
        for (class_2561 sibling : siblings()) {
            builder.append(sibling.getString());
        }
        return builder.toString();
    }
}
