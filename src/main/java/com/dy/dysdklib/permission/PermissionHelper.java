/*
 * Static checks behind runtime permission requests: which listed permissions still need asking,
 * whether any are permanently denied, how a grant result splits into granted and denied lists, and
 * whether each permission is declared in the manifest. Install-packages and overlay permissions
 * are tested through their own settings checks rather than checkSelfPermission. The answer-calls
 * and phone-number permissions are skipped below Android 8.0. Version gates come first in each
 * check, so newer APIs are only reached on devices that have them.
 */
package com.dy.dysdklib.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class PermissionHelper {
  static boolean isRuntimePermissionSupported() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
  }
  /**
   * 当前版本是否为 Android 8.0 及以上
   */
  static boolean isAtLeastO() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
  }
  /**
   * 获取 Manifest 文件中注册的权限，获取失败时返回 null
   */
  static List<String> getManifestPermissions(Context context) {
    PackageManager packageManager = context.getPackageManager();
    try {
      // requestedPermissions is null when the manifest declares none; Arrays.asList then throws,
      // and the catch turns that into a null return.
      return Arrays.asList(packageManager.getPackageInfo(context.getPackageName(),
          PackageManager.GET_PERMISSIONS).requestedPermissions);
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * 是否有安装权限（适配 Android 8.0）
   */
  @TargetApi(Build.VERSION_CODES.O)
  static boolean canInstallPackages(Context context) {
    // The short-circuit keeps canRequestPackageInstalls, an API 26 call, from running below
    // Android 8.0, where the answer is always true.
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.O || context.getPackageManager().canRequestPackageInstalls();
  }

  /**
   * 是否有悬浮窗权限（适配6.0）
   */
  @TargetApi(Build.VERSION_CODES.M)
  static boolean canDrawOverlays(Context context) {
    // Below Android 6.0 this returns true without calling Settings.canDrawOverlays.
    return !isRuntimePermissionSupported() || Settings.canDrawOverlays(context);
  }
  /**
   * 获取尚未授予的权限
   */
  @TargetApi(Build.VERSION_CODES.M)
  static ArrayList<String> getPermissionsToRequest(Context context, List<String> permissions) {
    if (!PermissionHelper.isRuntimePermissionSupported()) {
      // Below Android 6.0 the result is null, the same value returned when nothing needs
      // requesting, so callers must read null as nothing to ask for.
      return null;
    }
    // Created lazily on the first missing permission. Example: [CAMERA, SYSTEM_ALERT_WINDOW] with
    // camera granted and overlay not allowed gives [SYSTEM_ALERT_WINDOW].
    ArrayList<String> newPermissions = null;
    for (String permission : permissions) {
      // 判断当前权限是否已经授予过
      if (permission.equals("android.permission.REQUEST_INSTALL_PACKAGES")) {
        // 安装权限适配
        if (!PermissionHelper.canInstallPackages(context)) {
          if (newPermissions == null) {
            newPermissions = new ArrayList<>();
          }
          newPermissions.add(permission);
        }
      }
      else if (permission.equals("android.permission.SYSTEM_ALERT_WINDOW")) {
        // 悬浮窗权限适配
        if (!PermissionHelper.canDrawOverlays(context)) {
          if (newPermissions == null) {
            newPermissions = new ArrayList<>();
          }
          newPermissions.add(permission);
        }
      }
      else if ((permission.equals("android.permission.ANSWER_PHONE_CALLS") ||
          permission.equals("android.permission.READ_PHONE_NUMBERS")) && !PermissionHelper.isAtLeastO()) {
        // 当前版本低于 Android 8.0 时忽略接听电话权限和读取手机号码权限
        continue;
      } else if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
        if (newPermissions == null) {
          newPermissions = new ArrayList<>();
        }
        newPermissions.add(permission);
      }
    }
    return newPermissions;
  }
  /**
   * 是否有未被永久拒绝的权限
   */
  @TargetApi(Build.VERSION_CODES.M)
  static boolean hasRequestablePermission(Activity activity, List<String> permissions) {
    // Returns true at the first permission that is not permanently denied; an empty list gives
    // false.
    for (String permission : permissions) {
      if (!PermissionHelper.isPermanentlyDenied(activity, permission)) {
        return true;
      }
    }
    return false;
  }

  /**
   * 是否有永远被拒绝的权限
   */
  @TargetApi(Build.VERSION_CODES.M)
  static boolean hasPermanentlyDeniedPermission(Activity activity, List<String> permissions) {
    // Returns true at the first permanently denied permission; an empty list gives false.
    for (String permission : permissions) {
      if (PermissionHelper.isPermanentlyDenied(activity, permission)) {
        return true;
      }
    }
    return false;
  }


  /**
   * 某个权限是否被永久拒绝
   */
  @TargetApi(Build.VERSION_CODES.M)
  static boolean isPermanentlyDenied(Activity activity, String permission) {
    // Install-packages and overlay permissions are never counted as permanently denied.
    if (permission.equals("android.permission.REQUEST_INSTALL_PACKAGES") ||
        permission.equals("android.permission.SYSTEM_ALERT_WINDOW")) {
      return false;
    } else if ((permission.equals("android.permission.ANSWER_PHONE_CALLS") ||
        permission.equals("android.permission.READ_PHONE_NUMBERS")) && !PermissionHelper.isAtLeastO()) {
      return false;
    }
    // A permission counts as permanently denied only on Android 6.0 and up, when it is denied and
    // the system would not show a rationale for it.
    return PermissionHelper.isRuntimePermissionSupported() &&
        activity.checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED &&
        !activity.shouldShowRequestPermissionRationale(permission);
  }

  /**
   * 获取请求失败的权限组
   */
  static List<String> getDeniedPermissions(String[] permissions, int[] grantResults) {
    List<String> deniedPermissions = new ArrayList<>();

    // Walks grantResults and reads permissions at the same index, so the two arrays must be
    // parallel; an empty grantResults gives an empty list.
    for (int i = 0; i < grantResults.length; i++) {
      if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
        deniedPermissions.add(permissions[i]);
      }
    }
    return deniedPermissions;
  }

  /**
   * 获取请求成功的权限组
   */
  static List<String> getGrantedPermissions(String[] permissions, int[] grantResults) {
    List<String> grantedPermissions = new ArrayList<>();

    // Since each result is either granted or denied, this list and the denied list together cover
    // every index.
    for (int i = 0; i < grantResults.length; i++) {
      if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
        grantedPermissions.add(permissions[i]);
      }
    }
    return grantedPermissions;
  }

  /**
   * 空实现，不做任何校验
   */
  static void verifyPermissionsPlaceholder(Context context, List<String> permissions) {
  }

  /**
   * 判断权限是否在 androidManifest 文件中注册了
   */
  static void ensurePermissionsRegistered(Activity activity, List<String> permissions) {
    List<String> manifestPermissions = PermissionHelper.getManifestPermissions(activity);
    // A missing or empty manifest list throws with a null permission, which gives the "none
    // registered" message.
    if (manifestPermissions == null || manifestPermissions.size() == 0) {
      throw new UnregisteredPermissionException(null);
    }

    // Stops at the first permission absent from the manifest and names it in the exception.
    for (String permission : permissions) {
      if (!manifestPermissions.contains(permission)) {
        throw new UnregisteredPermissionException(permission);
      }
    }
  }
}
