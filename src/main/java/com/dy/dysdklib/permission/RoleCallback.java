/*
 * On a successful role report, it tells the game callback first, then saves the role level for the
 * user id and records the role id. A failure passes the reply text to the callback's ErrorMsg.
 */
package com.dy.dysdklib.permission;

import com.dy.dysdklib.api.HttpCallback;
import com.dy.dysdklib.bean.MVPPlayerBean;
import com.dy.dysdklib.db.User;
import com.dy.dysdklib.helper.GameRoleCallBack;

class RoleCallback implements HttpCallback {
  final SdkRequestManager outer;
  final GameRoleCallBack  callBack;
  final MVPPlayerBean playerBean;final User user;
  RoleCallback(SdkRequestManager outer, GameRoleCallBack callBack, MVPPlayerBean playerBean, User user){
    this.outer = outer;
    this.callBack = callBack;
    this.playerBean = playerBean;
    this.user = user;
  }
  @Override
  public void onSuccess(int code, String resultDesc) {
    // Success is reported before the level and role id are stored, so a throw in either store
    // comes after the callback has already fired.
    callBack.Success(code);
    UserLevelManager.getInstance().saveLevel(playerBean.getRolelv(), user.getId());
    RoleDataManager.getInstance().setRoleId(playerBean.getRoleid());

  }

  @Override
  public void onFailure(int code, String resultDesc) {
    callBack.ErrorMsg(resultDesc);

  }
}
