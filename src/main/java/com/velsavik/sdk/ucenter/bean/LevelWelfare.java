package com.velsavik.sdk.ucenter.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The level rewards: one row per level and the images of the reward states.
 */
public class LevelWelfare {
    private WelfareIcon icon;
    @SerializedName("level_list")
    private List<WelfareGift> levelList;

    public WelfareIcon getIcon() {
        return icon;
    }

    public List<WelfareGift> getLevelList() {
        return levelList;
    }
}
