package com.velsavik.sdk.base.plugin;

import android.content.Context;

import androidx.annotation.NonNull;

import com.velsavik.sdk.Logger;
import com.velsavik.sdk.common.utils.Clazz;

/**
 * Base of the five plugins: a plugin is enabled when the class of its module (clazzName) is on the
 * class path; each hook runs its work through enableDoing, which skips it otherwise.
 */
public abstract class PluginBase implements PluginFunction {
    private Boolean enabled;

    public PluginBase(Context context) {
    }

    interface EnableDoing {
        void doing();
    }

    void enableDoing(Context context, EnableDoing doing) {
        if (enable(context)) {
            doing.doing();
        } else {
            Logger.print("PluginBase", clazzName() + " is not enabled");
        }
    }

    public boolean enable(@NonNull Context context) {
        if (enabled == null) {
            enabled = Clazz.isDependency(clazzName());
        }
        return enabled;
    }

    abstract String clazzName();
}
