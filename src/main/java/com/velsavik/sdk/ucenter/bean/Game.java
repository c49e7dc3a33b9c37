/*
 * Holds one game entry as Gson fills it from the server's JSON, with read-only getters.
 */
package com.velsavik.sdk.ucenter.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A game of the Goat family as the games tab lists it; appId is its package name.
 */
public class Game {
    /**
     * Read from the JSON key app_id.
     */
    @SerializedName("app_id")
    private String appId;
    private String name;
    private String icon;
    /**
     * Read from the JSON key bind.
     */
    private boolean bind;
    /**
     * Starts as an empty list, so a response without this key leaves it empty; an explicit JSON
     * null still replaces it with null.
     */
    @SerializedName("game_images")
    private List<String> gameImages = new ArrayList<>();
    /**
     * Same default as gameImages: empty when the key is missing.
     */
    @SerializedName("to_earn")
    private List<Integer> toEarn = new ArrayList<>();
    private String introduction;

    public String getAppId() {
        return appId;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public boolean isBind() {
        return bind;
    }

    public List<String> getGameImages() {
        return gameImages;
    }

    public List<Integer> getToEarn() {
        return toEarn;
    }

    public String getIntroduction() {
        return introduction;
    }
}
