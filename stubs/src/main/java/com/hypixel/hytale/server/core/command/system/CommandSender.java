// Stand-in for the Hytale server API (the real server is not available here): whoever types a command.
package com.hypixel.hytale.server.core.command.system;

import com.hypixel.hytale.server.core.Message;

public interface CommandSender {

    void sendMessage(Message message);
}
