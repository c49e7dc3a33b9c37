package com.dalrevex.sdk.bean;

/**
 * One consent setting (its type and the text of its switch).
 */
public class UnionContentSettingItemInfo {
    public String type;
    public String itemTitle;
    public String itemDesc;
    public String itemButton;

    public String getType() {
        return type;
    }

    public String getItemButton() {
        return itemButton;
    }
}
