// Stands in for WATERMeDIA's PlayerAPI: the stand-in player needs no native VLC, so it is always ready.
package org.watermedia.api.player;

public final class PlayerAPI {
    private PlayerAPI() {
    }

    public static boolean isReady() {
        return true;
    }
}
