/*
 * Plays the looping ring sound for an incoming call while the service is started, and stops and
 * frees the player when the service is destroyed, as happens when XyCallReceiver calls
 * stopService.
 */
package com.welbefen.kit.meetkit;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.welbefen.kit.R;

public class WaitingBellService extends Service {

  private MediaPlayer mediaPlayer;

  @Override
  public void onDestroy() {
    if(mediaPlayer != null){
      mediaPlayer.setLooping(false);
      mediaPlayer.stop();
      mediaPlayer.release();
      mediaPlayer = null;
    }
    super.onDestroy();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    try{
      // A repeated start command frees the old player first, so only one ring plays at a time.
      if(mediaPlayer != null){
        mediaPlayer.release();
        mediaPlayer = null;
      }
      mediaPlayer = MediaPlayer.create(this, R.raw.mx_video_ring);
      mediaPlayer.setLooping(true);
      mediaPlayer.start();
    }catch (Exception e){
      e.printStackTrace();
    }
    return START_NOT_STICKY;
  }

  @Override
  public boolean onUnbind(Intent intent) {
    return super.onUnbind(intent);
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
