/*
 * Mutable record of title, subtitle, URL and image URL strings plus an item list, tied to an
 * ItemInfoContainer; every field starts empty rather than null.
 */
package com.stream.murotal.alquran;

import java.util.ArrayList;
import java.util.List;

final class ItemInfo {

	final ItemInfoContainer owner; 
    String titleText;
    String subtitleText;
    String urlText;
    String imageUrl;
    List items;

    private ItemInfo(final ItemInfoContainer owner) { 
        this.owner = owner;
        titleText = "";
        subtitleText = "";
        urlText = "";
        imageUrl = "";
        items = new ArrayList();
    }

    ItemInfo(final ItemInfoContainer owner, final byte b) {
        this(owner);
    }
}
