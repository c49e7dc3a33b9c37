package com.velsavik.sdk.ucenter.ui.fgts.profile;

import com.velsavik.sdk.ucenter.ui.fgts.SetUserInfoFgt;

/**
 * The profile's entry to change the nickname: the same page as after registration.
 */
public class ChangeInfoFgt extends SetUserInfoFgt {
}
