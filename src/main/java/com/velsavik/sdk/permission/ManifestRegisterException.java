/*
 * Unchecked error for a permission missing from the manifest. A null permission gives the message
 * that none are registered.
 */
package com.velsavik.sdk.permission;

final class ManifestRegisterException extends RuntimeException {

    ManifestRegisterException(String permission) {
        super(permission == null
                ? "No permissions are registered in the manifest file"
                : permission + ": Permissions are not registered in the manifest file");
    }
}
