package com.dy.dysdklib.permission;

import java.util.List;

/**
 * Result of one permission request, with the granted and denied permissions reported through
 * separate methods.
 */
public interface PermissionCallback {
  /**
   * 申请的权限有通过的
   *
   * @param permissions 本次申请权限通过的列表
   * @param all 是否全部权限都通过
   */
  void onPermissionsGranted(List<String> permissions, boolean all);

  /**
   * 申请的权限被拒绝
   *
   * @param permissions 本次申请权限拒绝的列表
   * @param never 本次申请的权限中是否有永久拒绝的
   */
  void onPermissionsDenied(List<String> permissions, boolean never);
}
