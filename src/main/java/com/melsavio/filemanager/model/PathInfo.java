/*
 * Data record describing a location. Both constructors strip surrounding quotes from the name,
 * icon name, summary and description, but keep identifier exactly as given. tag, extra, enabled
 * and removable keep their defaults unless callers set them directly.
 */
package com.melsavio.filemanager.model;

import android.text.TextUtils;

public class PathInfo {
    public String name;
    public String identifier;
    public String iconName;
    public String summary;
    public String description;
    public boolean hidden;
    public boolean locked;
    public String tag;
    public String extra;
    public boolean enabled = true;
    public boolean removable;

    public PathInfo(String name, String identifier, String iconName,
                    String summary, String description, boolean hidden, boolean locked) {
        this.name = stripQuotes(name);
        this.iconName = stripQuotes(iconName);
        this.summary = stripQuotes(summary);
        this.description = stripQuotes(description);
        this.identifier = identifier;
        this.hidden = hidden;
        this.locked = locked;
    }

    public PathInfo(String name, String identifier,
                    String iconName, String summary, String description, boolean hidden) {

        this.name = stripQuotes(name);
        this.iconName = stripQuotes(iconName);
        this.summary = stripQuotes(summary);
        this.description = stripQuotes(description);
        this.identifier = identifier;
        this.hidden = hidden;
        // The shorter constructor always produces an unlocked entry.
        this.locked = false;
    }

    /**
     * Removes at most one leading and one trailing double quote. For example, Music wrapped in
     * quote marks becomes Music, and a lone quote becomes an empty string. Null or empty input is
     * returned unchanged.
     */
    private String stripQuotes(String str) {
        if (!TextUtils.isEmpty(str)) {
            if (str.startsWith("\""))
                str = str.substring(1);

            if (str.endsWith("\""))
                str = str.substring(0, str.length() - 1);
        }
        return str;
    }
}
