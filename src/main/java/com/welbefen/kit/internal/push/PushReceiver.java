/*
 * Receives a broadcast, confirms that the databases exist and that a user token is stored, then
 * asks PushToolService to start its task with the type broadcast_launch_task. The incoming action
 * is only logged, so every broadcast delivered here goes through the same checks.
 */
package com.welbefen.kit.internal.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.PushToolService;
import com.welbefen.kit.utils.logutils.MXLog;

/**
 * 收到广播后唤起推送任务。
 */
public class PushReceiver extends BroadcastReceiver {
  private String TAG = "PushReceiver";
  public static final String WAKEUP_ALARM_ACTION = "com.welbefen.kit.push.service.weakup.alarm";

  /**
   * A user counts as present whenever MXPreferenceEngine returns any non-null token, whatever that
   * token contains.
   */
  private boolean hasCurrentUser( Context pContext ) {
    com.welbefen.kit.internal.common.bean.UserToken userToken = MXPreferenceEngine.getInstance( pContext ).getUserToken();
    return ( userToken != null );
  }

  @Override
  public void onReceive( final Context pContext, Intent intent ) {
    String action = intent.getAction();
    MXLog.log( "mxalive", "[" + TAG + "] [onReceive]  action {}", action );
    MXLog.log( "mxmqttprocess", "[" + TAG + "] [onReceive]  action {}", action );

    // Both checks return early without starting anything, so a broadcast that arrives before
    // database setup or login is dropped.
    if( !KitCommonUtils.hasAllDatabases() ) {
      MXLog.log( "mxmqttprocess", "[" + TAG + "] [onReceive]  dbReday is false" );
      return;
    }
    if( !hasCurrentUser( pContext ) ) {
      MXLog.log( "mxalive", "[" + TAG + "]CurrentUser not Exist!" );
      return;
    }

    MXLog.log( "mxmqttprocess", "[" + TAG + "] [onReceive] MXMQTTStartHelper start" );
    PushToolService.sendStartTaskByType( pContext, "broadcast_launch_task" );
    MXLog.log( "mxmqttprocess", "[" + TAG + "] [onReceive]  end" );
  }
}
