// Stand-in for the Hytale server API (the real server is not available here): shows a title on a player's screen.
package com.hypixel.hytale.server.core.util;

import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.universe.PlayerRef;

public final class EventTitleUtil {

    private EventTitleUtil() {
    }

    public static void showEventTitleToPlayer(PlayerRef playerRef, Message title, Message subtitle, boolean major,
            String icon, float duration, float fadeIn, float fadeOut) {
        playerRef.getPacketHandler().write("title: " + title + " | " + subtitle);
    }
}
