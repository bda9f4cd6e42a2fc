/*
 * On a successful level report, it updates the stored level of the role, saves it for the user id,
 * then tells the game callback. A failure passes the reply text to ErrorMsg.
 */
package com.dy.dysdklib.permission;

import com.dy.dysdklib.api.HttpCallback;
import com.dy.dysdklib.bean.MVPPlayerBean;
import com.dy.dysdklib.db.User;
import com.dy.dysdklib.helper.GameRoleCallBack;

class RoleLevelCallback implements HttpCallback {
  final SdkRequestManager outer;
  final int roleId;final MVPPlayerBean playerBean;final User user;
  final GameRoleCallBack callBack;
  RoleLevelCallback(SdkRequestManager outer, int roleId, MVPPlayerBean playerBean, User user,GameRoleCallBack callBack){
    this.outer = outer;
    this.roleId = roleId;
    this.playerBean = playerBean;
    this.user = user;
    this.callBack = callBack;
  }
  @Override
  public void onSuccess(int code, String resultDesc) {
    // getRolelv must hold a decimal integer such as "35"; otherwise parseInt throws before either
    // store or the callback runs.
    RoleDataManager.getInstance().updateRoleLevel(roleId, Integer.parseInt(playerBean.getRolelv()));
    UserLevelManager.getInstance().saveLevel(playerBean.getRolelv(), user.getId());
    callBack.Success(code);

  }

  @Override
  public void onFailure(int code, String resultDesc) {
    callBack.ErrorMsg(resultDesc)  ;
  }
}
