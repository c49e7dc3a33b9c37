/*
 * Stand-in for Unity's player (com.unity3d.player, shipped with the Unity engine, on no registry): the host
 * that hands Android's answers to the game's C# objects. There is no game here: each message is printed as
 * the game would receive it. Only the members the project's code calls.
 */
package com.unity3d.player;

public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        System.out.println("UnitySendMessage " + gameObject + "." + methodName + ": " + message);
    }
}
