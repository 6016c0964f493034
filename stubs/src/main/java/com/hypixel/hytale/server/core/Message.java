// Stand-in for the Hytale server API (the real server is not available here): a chat text with its colour and boldness, printed with both visible.
package com.hypixel.hytale.server.core;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class Message {

    private final String text;
    private Color color;
    private boolean bold;
    private final List<Message> children = new ArrayList<>();

    private Message(String text) {
        this.text = text;
    }

    public static Message raw(String text) {
        return new Message(text);
    }

    public Message color(Color color) {
        this.color = color;
        return this;
    }

    public Message bold(boolean bold) {
        this.bold = bold;
        return this;
    }

    /** Appends a child message, printed after this one's own text. */
    public Message insert(Message child) {
        children.add(child);
        return this;
    }

    /** Plain text as is; styled text as [#RRGGBB bold]text[/]. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (color == null && !bold) {
            sb.append(text);
        } else {
            String style = color == null ? "" : String.format("#%06X", color.getRGB() & 0xFFFFFF);
            if (bold) {
                style = style.isEmpty() ? "bold" : style + " bold";
            }
            sb.append('[').append(style).append(']').append(text).append("[/]");
        }
        children.forEach(sb::append);
        return sb.toString();
    }
}
