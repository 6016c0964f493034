package com.tellador.util;

import com.hypixel.hytale.server.core.Message;

import java.awt.Color;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Turns text with "&" colour and style codes into a Message. A code is written straight before
 * the text it styles, e.g. "&whiteSelection:" or "&l&goldRegion bypass &greenenabled&gold.".
 */
public final class MessageFormatter {

    private static final Map<String, Color> COLORS = new LinkedHashMap<>();
    private static final String BOLD = "l";
    private static final String RESET = "r";

    static {
        COLORS.put("black", new Color(0x000000));
        COLORS.put("dark_blue", new Color(0x0000AA));
        COLORS.put("dark_green", new Color(0x00AA00));
        COLORS.put("dark_aqua", new Color(0x00AAAA));
        COLORS.put("dark_red", new Color(0xAA0000));
        COLORS.put("dark_purple", new Color(0xAA00AA));
        COLORS.put("gold", new Color(0xFFAA00));
        COLORS.put("gray", new Color(0xAAAAAA));
        COLORS.put("dark_gray", new Color(0x555555));
        COLORS.put("blue", new Color(0x5555FF));
        COLORS.put("green", new Color(0x55FF55));
        COLORS.put("aqua", new Color(0x55FFFF));
        COLORS.put("red", new Color(0xFF5555));
        COLORS.put("light_purple", new Color(0xFF55FF));
        COLORS.put("yellow", new Color(0xFFFF55));
        COLORS.put("white", new Color(0xFFFFFF));
    }

    private MessageFormatter() {}

    /**
     * Parses text into a message. A colour keeps bold as it is; "&r" resets both. An "&" that
     * starts no known code stays in the text.
     */
    public static Message parse(String text) {
        Message message = Message.raw("");
        StringBuilder segment = new StringBuilder();
        Color color = null;
        boolean bold = false;
        int i = 0;
        while (i < text.length()) {
            String code = text.charAt(i) == '&' ? codeAt(text, i + 1) : null;
            if (code == null) {
                segment.append(text.charAt(i++));
                continue;
            }
            flush(message, segment, color, bold);
            if (code.equals(BOLD)) {
                bold = true;
            } else if (code.equals(RESET)) {
                color = null;
                bold = false;
            } else {
                color = COLORS.get(code);
            }
            i += 1 + code.length();
        }
        flush(message, segment, color, bold);
        return message;
    }

    /**
     * The longest code the text holds at this index, so "&light_purple" is not read as "&l".
     */
    private static String codeAt(String text, int index) {
        String found = null;
        for (String code : COLORS.keySet()) {
            if (text.startsWith(code, index) && (found == null || code.length() > found.length())) {
                found = code;
            }
        }
        if (found == null && (text.startsWith(BOLD, index) || text.startsWith(RESET, index))) {
            found = text.substring(index, index + 1);
        }
        return found;
    }

    private static void flush(Message message, StringBuilder segment, Color color, boolean bold) {
        if (segment.length() == 0) {
            return;
        }
        Message part = Message.raw(segment.toString());
        if (color != null) {
            part.color(color);
        }
        if (bold) {
            part.bold(true);
        }
        message.insert(part);
        segment.setLength(0);
    }
}
