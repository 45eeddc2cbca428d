/*
 * A process-wide singleton that, while enabled, turns raw sensor angles into requested screen
 * orientations for the activity last passed to enable. When the system auto-rotate setting is off
 * it forces portrait. Otherwise it maps the angle into one of four 90-degree sectors, using a
 * tablet map that is a quarter turn off the phone map. It requests a new orientation only when the
 * mapped value differs from the stored one, which getOrientation and isLandscape report.
 */
package com.welbefen.kit.internal.im.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.provider.Settings;
import android.view.OrientationEventListener;

public class OrientationManager {

    private static OrientationManager instance = new OrientationManager();
    /**
     * The initial 0 equals ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, so isLandscape reports true
     * until the first mapped change.
     */
    private int orientation = 0;
    private OrientationEventListener orientationListener;
    private Activity activity;

    public static OrientationManager getInstance(){
        return instance;
    }

    private void initOrientationListener(){
        // The listener is built once; its callback reads the activity field each time, so a later
        // enable with another activity redirects it.
        orientationListener = new OrientationEventListener(activity) {

            @Override
            public void onOrientationChanged(int newOrientation) {
                int value= android.provider.Settings.System.getInt(activity.getContentResolver(),Settings.System.ACCELEROMETER_ROTATION, 0);
                if (value == 0) {
                    // auto-rotation is off: stay in portrait
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }else{
                    if (newOrientation == ORIENTATION_UNKNOWN) {
                        return;
                    }
                    int tempOrientation = 0;
                    if(isTablet(activity)){
                        tempOrientation =  mapOrientationTablet(newOrientation);
                    }else{
                        tempOrientation =  mapOrientationPhone(newOrientation);
                    }
                    // Repeated angles inside the same sector cause no new request.
                    if(tempOrientation == orientation)
                        return ;
                    orientation = tempOrientation;
                    activity.setRequestedOrientation(orientation);
                }
            }


        };
    }

    /**
     * True for large and xlarge screen layouts.
     */
    public static boolean isTablet(Context context){
        boolean tablet = (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        return tablet;
    }

    public int getOrientation(){
        return orientation;
    }

    public boolean isLandscape(){
        if(orientation ==   ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
             || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
            return true;
        else
            return false;
    }

    /**
     * The first call also creates the listener with this activity as its context; later calls only
     * swap the target activity and re-enable.
     */
    public void enable(Activity act) {
        this.activity = act;
        if(orientationListener == null)
            initOrientationListener();
        orientationListener.enable();
    }

    public void disable(){
        if(orientationListener != null)
            orientationListener.disable();
    }

    /**
     * Sector edges 45 and 315 fall in the first and last sectors; e.g. 30 maps to landscape, 100
     * to portrait, 200 to reverse landscape and 270 to reverse portrait.
     */
    private int mapOrientationTablet(int newOrientation){
        int tempOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        if((newOrientation >= 0 && newOrientation <= 45) || newOrientation > 315){
            tempOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }else if(newOrientation > 45 && newOrientation <= 135){
            tempOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }else if(newOrientation > 135 && newOrientation <= 225){
            tempOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        }else if(newOrientation > 225 && newOrientation <= 315){
            tempOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
        }

        return tempOrientation;
    }

    /**
     * Same sectors as the tablet map, shifted a quarter turn: 30 maps to portrait, 100 to reverse
     * landscape, 200 to reverse portrait and 270 to landscape.
     */
    private int mapOrientationPhone(int newOrientation){
        int tempOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        if((newOrientation >= 0 && newOrientation <= 45) || newOrientation > 315){
            tempOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }else if(newOrientation > 45 && newOrientation <= 135){
            tempOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        }else if(newOrientation > 135 && newOrientation <= 225){
            tempOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
        }else if(newOrientation > 225 && newOrientation <= 315){
            tempOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }

        return tempOrientation;
    }
}
