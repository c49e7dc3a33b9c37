/*
 * Wraps the server's games array; null when the key is missing.
 */
package com.velsavik.sdk.ucenter.bean;

import java.util.List;

public class GameList {
    public List<Game> games;
}
