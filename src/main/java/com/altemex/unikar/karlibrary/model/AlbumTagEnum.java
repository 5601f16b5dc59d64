/*
 * Three fixed tag list kinds, each paired with the lowercase text that requests and the cache use.
 */
package com.altemex.unikar.karlibrary.model;

/**
 * The kinds of story tag lists (/content/queryTagList type); the name is also the cache's type.
 */
public enum AlbumTagEnum {
    BANNER("banner"), CATEGORY("category"), SUBCATEGORY("subcategory");

    private final String name;

    AlbumTagEnum(String name) {
        this.name = name;
    }

    /**
     * Returns "banner" for BANNER, while the built-in name() returns "BANNER"; use getName for
     * requests and cache keys.
     */
    public String getName() {
        return name;
    }
}
