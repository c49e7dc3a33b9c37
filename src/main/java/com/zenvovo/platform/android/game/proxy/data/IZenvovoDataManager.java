/*
 * Passes one typed report, with its named string values, to the channel.
 */
package com.zenvovo.platform.android.game.proxy.data;

import android.app.Activity;

public interface IZenvovoDataManager {
    void setDatas(Activity activity, ZenvovoDataTypes datatype, ParamsContainer data);
}
