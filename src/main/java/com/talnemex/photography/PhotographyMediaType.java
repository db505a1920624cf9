/*
 * Lists the three media kinds with the lowercase ids stored in item NBT. fromId maps ids back
 * case-insensitively and falls back to IMAGE.
 */
package com.talnemex.photography;

public enum PhotographyMediaType {
    IMAGE("image"),
    AUDIO("audio"),
    VIDEO("video");

    private final String id;

    PhotographyMediaType(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    /**
     * Null or unknown ids, such as "gif", yield IMAGE rather than an error.
     */
    public static PhotographyMediaType fromId(String raw) {
        if (raw == null) {
            return IMAGE;
        }

        for (PhotographyMediaType type : values()) {
            if (type.id.equalsIgnoreCase(raw)) {
                return type;
            }
        }

        return IMAGE;
    }
}
