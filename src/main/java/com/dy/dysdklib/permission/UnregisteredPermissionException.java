/*
 * Unchecked error that names the permission missing from the manifest, or says none are registered
 * when given null.
 */
package com.dy.dysdklib.permission;

final class UnregisteredPermissionException extends RuntimeException {
  UnregisteredPermissionException(String permission) {
    super(permission == null
        ? "No permissions are registered in the manifest file"
        : permission + ": Permissions are not registered in the manifest file");
  }
}
