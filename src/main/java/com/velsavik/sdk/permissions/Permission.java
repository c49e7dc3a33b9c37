/*
 * Holds arrays of permission names by purpose; private constructors keep both classes from being
 * instantiated.
 */
package com.velsavik.sdk.permissions;

import android.Manifest;

/**
 * Permissions the SDK asks for, by group.
 */
public final class Permission {
    private Permission() {
    }

    public static final class Group {
        public static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

        private Group() {
        }
    }
}
