/*
 * Holds six fully qualified module class names as string constants; with SOURCE retention the
 * annotation is dropped at compile time, while code such as PluginFirebase reads the constants
 * directly.
 */
package com.velsavik.sdk.base.plugin;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@interface PluginName {

    String ADMOB = "com.velsavik.sdk.admob.GoatAdmob";
    String ADJUST = "com.velsavik.sdk.adjust.GoatAdjust";
    String FACEBOOK = "com.velsavik.sdk.facebook.GoatFacebook";
    String FIREBASE = "com.velsavik.sdk.firebase.GoatFirebase";
    String PLAY_GAMES = "com.velsavik.sdk.playgames.GoatPlayGames";
    String APPSFLYER = "com.velsavik.sdk.appsflyer.GoatAppsFlyer";
}
