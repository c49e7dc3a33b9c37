/*
 * Stand-in for Unity's player (com.unity3d.player, which no registry serves). The game's C# side is not here:
 * UnitySendMessage prints each message the game would receive and records it in `messages`, in order, as
 * "GameObject.method(message)". The player view itself shows nothing.
 */
package com.unity3d.player;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    /** Every message the game received, oldest first. */
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        String line = gameObject + "." + methodName + "(" + message + ")";
        System.out.println("Unity <- " + line);
        messages.add(line);
    }
}
