/*
 * Checks how MessageFormatter.parse turns & codes into styled spans of text.
 */
package com.tellador.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MessageFormatterTest {

    @Test
    void codesStyleTheTextAfterThemAndUnknownOnesStay() {
        // &l stays on through later colour codes, and &r returns to plain text. A lone & and an
        // unknown code such as &zz stay as written.
        assertEquals("[#FFAA00 bold]Region bypass [/][#55FF55 bold]enabled[/][#FFAA00 bold].[/]",
                MessageFormatter.parse("&l&goldRegion bypass &greenenabled&gold.").toString());
        assertEquals("[#FF55FF]pink [/]plain & [#FF5555]red&zz[/]",
                MessageFormatter.parse("&light_purplepink &rplain & &redred&zz").toString());
    }
}
