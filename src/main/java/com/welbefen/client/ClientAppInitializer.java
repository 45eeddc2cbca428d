/*
 * Registers the client's callbacks with the MXKit singleton. startInBackground builds an instance
 * that holds the application context and calls initAll on a new thread. initAll first runs the
 * hidden-API reflection step, then installs listeners for delayed data init, account conflicts,
 * forced exit, master clear, chat notifications, UI and view switching, activity lifecycle, push
 * clicks, location and screen-lock state. Most listeners respond by starting ClientTabActivity
 * with an action or extras that tell it what to do. The screen-lock listener also replays
 * app-to-app share requests whose payload is kept in App2AppDataStore.
 */
package com.welbefen.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.welbefen.client.core.ClientCoreManager;
import com.welbefen.client.location.callBack.ClientLocationProvider;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.ChatMessage;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXApiCallback;
import com.welbefen.kit.internal.screenlock.PasswordEntryHelper;
import com.welbefen.kit.ui.chat.PushNotificationClickListener;
import com.welbefen.kit.utils.logutils.MXLog;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.App2AppDataStore;
import unnamed.AppUtils;
import unnamed.AccountStore;
import unnamed.ChatNotificationSettings;
import unnamed.NotificationHelper;

public class ClientAppInitializer {
    private Context context;

    /**
     * Leaves context null, so the listeners installed by initAll would have no context for
     * getContext() or context.startActivity; startInBackground uses the Context constructor
     * instead.
     */
    public ClientAppInitializer() {
    }

    public ClientAppInitializer(Context context) {
        // Keeps the application context, not the caller's, because the listeners outlive any one
        // activity. Each start made through this context therefore sets FLAG_ACTIVITY_NEW_TASK,
        // which Android requires when a non-activity context starts an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * This is the only step initAll runs before registering listeners.
     */
    private void prepareReflectionBypass() {
        disableHiddenApiWarning();
    }

    /**
     * Used by onUserConflict to close the screen-lock password activity before ClientTabActivity
     * receives the finish action.
     */
    private void finishAuthActivity() {
        PasswordEntryHelper.getInstance().finishAppAuthActivity(context);
    }

    private Context getContext() {
        return context;
    }

    /**
     * 通过反射将 ActivityThread.mHiddenApiWarningShown 置为 true, 以屏蔽隐藏API警告.
     */
    private void disableHiddenApiWarning() {
        try {
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");

            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The two reflection steps use separate try blocks, so if the first lookup throws, the
        // ActivityThread step still runs.
        try {
            // Gets the current ActivityThread by invoking its static currentActivityThread with a
            // null receiver, then sets that instance's mHiddenApiWarningShown field to true. Any
            // reflection failure is printed and initialization carries on.
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);

            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Installs the handler MXKit calls on screen-lock events. onReset logs the user out and sends
     * ClientTabActivity the finish action. onStartMainView either replays a pending app-to-app
     * request or opens the tab screen.
     */
    private void initScreenLockListener() {
        MXLog.log("mxdebug", "[AppInitService][initScreenLockStatusChangeListener]");
        MXKit.getInstance().setScreenLockSrarusChagneListener(new MXKit.MXScreenLockStatusChangeListener() {

            @Override
            public void onReset(final Activity activity, boolean isUserForceExit) {

                // Only a forced exit clears the stored account. In both cases the login state is
                // reset after logout.
                if (isUserForceExit) {
                    AccountStore.clearUserAccount(activity);
                }
                // Resetting state, starting the finish intent and finishing the locked activity
                // all happen only inside the logout callback, after MXKit reports the logout.
                MXKit.getInstance().logout(activity, new MXKit.MXKitLogoutListener() {
                    @Override
                    public void onLogout() {
                        AppApplication.resetLoginState(activity);
                        Intent intent = new Intent(activity, ClientTabActivity.class);
                        intent.setAction("finish");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

                        // Copies the app2app flag and type from the locked activity's intent, so
                        // ClientTabActivity still sees any pending request. The defaults false and
                        // -1 mean there is no request.
                        intent.putExtra("start_type_app2app", activity.getIntent().getBooleanExtra("start_type_app2app", false));
                        intent.putExtra("app2app_data_type", activity.getIntent().getIntExtra("app2app_data_type", -1));
                        // CLEAR_TOP removes activities above an existing ClientTabActivity.
                        // NEW_TASK is needed because the application context starts it.
                        context.startActivity(intent);
                        activity.finish();
                    }
                });

            }

            @Override
            public boolean onStartMainView(final Activity activity, boolean showUnReadMsg, boolean isNewMsgAction, int chat_id, String app_id) {

                // Obtain app to app related data as well
                boolean isApp2App = activity.getIntent().getBooleanExtra("start_type_app2app", false);
                int app2appDataType = activity.getIntent().getIntExtra("app2app_data_type", -1);
                MXLog.log("mxdebug", "[AppInitService][initScreenLockStatusChangeListener][onStartMainView] isApp2App:{}, app2appType: {}", isApp2App, app2appDataType);
                Intent intent;
                // A request counts only when the flag is true and a type is present; -1 is the
                // value used when the extra is missing. Each type code picks the MXAPI share call
                // and the type the stored payload is cast to. For example, type 1 casts it to Uri
                // for shareImageToChat and type 2 to List<Uri>, and a payload of another type
                // throws ClassCastException. A code with no case, such as 11, calls nothing but
                // still finishes the activity.
                if (isApp2App && app2appDataType != -1) {
                    switch (app2appDataType) {
                        case 0:
                            MXAPI.getInstance(activity).shareTextToChat(activity, (String) App2AppDataStore.getInstance().getData());
                            break;
                        case 1:
                            MXAPI.getInstance(activity).shareImageToChat(activity, (Uri) App2AppDataStore.getInstance().getData());
                            break;
                        case 2:
                            MXAPI.getInstance(activity).shareImagesToChat(activity, (List<Uri>) App2AppDataStore.getInstance().getData());
                            break;
                        case 3:
                            MXAPI.getInstance(activity).shareToMail(activity, (Uri) App2AppDataStore.getInstance().getData());
                            break;
                        case 4:
                            MXAPI.getInstance(activity).shareTextToCircle(activity, (String) App2AppDataStore.getInstance().getData());
                            break;
                        case 5:
                            MXAPI.getInstance(activity).shareImageToCircle(activity, (Uri) App2AppDataStore.getInstance().getData());
                            break;
                        case 6:
                            MXAPI.getInstance(activity).shareImagesToCircle(activity, (List<Uri>) App2AppDataStore.getInstance().getData());
                            break;
                        case 7:
                            // Type 7 opens a chat with the given contact ids. It is the only type
                            // whose activity is not finished right after the switch: the callback
                            // finishes it once the chat call succeeds or fails.
                            final String[] contacts = (String[]) App2AppDataStore.getInstance().getData();
                            MXAPI.getInstance(activity).chat(contacts, new MXApiCallback() {
                                @Override
                                public void onLoading() {

                                }

                                @Override
                                public void onSuccess() {
                                    activity.finish();
                                }

                                @Override
                                public void onFail(MXError mxError) {
                                    // The toast uses the application context because the activity
                                    // is finished right after it.
                                    AppUtils.showToastMessage(getContext(), mxError.getMessage(), Toast.LENGTH_SHORT);
                                    activity.finish();
                                }
                            });
                            break;
                        case 8:
                            // Type 8 calls no MXAPI method. It passes the sheet URL to
                            // ClientTabActivity as the app2app_tab_sheet extra.
                            String sheetURL = (String) App2AppDataStore.getInstance().getData();
                            intent = new Intent(activity, ClientTabActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("app2app_tab_sheet", sheetURL);
                            context.startActivity(intent);
                            break;
                        case 9:
                            MXAPI.getInstance(activity).shareFileToChat(activity, (String) App2AppDataStore.getInstance().getData());
                            break;
                        case 10:
                            MXAPI.getInstance(activity).shareFileToCircle(activity, (String) App2AppDataStore.getInstance().getData());
                            break;
                        case 12:
                            MXAPI.getInstance(activity).shareFilesToChat(activity, (List<Uri>) App2AppDataStore.getInstance().getData());
                            break;
                        case 13:
                            MXAPI.getInstance(activity).shareFilesToCircle(activity, (List<Uri>) App2AppDataStore.getInstance().getData());
                            break;
                    }

                    if (app2appDataType != 7) {
                        activity.finish();
                    }
                } else {
                    // No pending app2app request: opens the tab screen with the unread flag,
                    // chat-list flag, chat id and app id that MXKit supplied, then closes the
                    // locked activity.
                    intent = new Intent(activity, ClientTabActivity.class);
                    intent.putExtra("com.welbefen.client.unread.info", showUnReadMsg);
                    intent.putExtra("show_chat_list", isNewMsgAction);
                    intent.putExtra("auto_chat_id", chat_id);
                    intent.putExtra("auto_open_app", app_id);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    activity.finish();
                }
                // Every path returns false, including type 7, whose activity is still open while
                // the chat call runs.
                return false;
            }
        });
    }

    /**
     * Runs on the thread started by startInBackground: the reflection step first, then every
     * listener registration.
     */
    private void initAll() {
        prepareReflectionBypass();
        initListeners();
    }

    /**
     * 初始化监听
     */
    private void initListeners() {
        MXLog.log("mxdebug", "[AppInitService][setAction]");
        // Put client related listeners here
        // Set the delay data init listener
        MXKit.getInstance().setAppDataDelayInitListener(() -> AppApplication.getInstance().initDelayedData());

        // Set the conflict listener
        MXKit.getInstance().setConflictListener(new MXKit.MXKitUserConflictListener() {
            @Override
            public void onUserChangePassword(MXError error) {
                // On a password change, only the error message and the finish action reach
                // ClientTabActivity. Unlike onUserConflict, nothing is saved and the auth activity
                // is not closed.
                Intent intent = new Intent(getContext(), ClientTabActivity.class);
                intent.putExtra("error_message", error.getMessage());
                intent.setAction("finish");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getContext().startActivity(intent);
            }

            @Override
            public void onUserConflict(MXError error) {
                // Saves the conflict message in ClientCoreManager and closes the password entry
                // activity, then passes the same message to ClientTabActivity.
                ClientCoreManager.getInstance().saveConflictMessage(error.getMessage());
                finishAuthActivity();
                Intent intent = new Intent(getContext(), ClientTabActivity.class);
                intent.putExtra("error_message", error.getMessage());
                intent.setAction("finish");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getContext().startActivity(intent);
            }
        });


        // Set the force exit listener
        MXKit.getInstance().setForceExitListener(new MXKit.MXKitForceExitListener() {
            @Override
            public void onForceExit() {
                // The force_quit_app extra travels with the finish action, so ClientTabActivity
                // can tell a forced quit apart from the other finish requests.
                Intent intent = new Intent(getContext(), ClientTabActivity.class);
                intent.putExtra("force_quit_app", true);
                intent.setAction("finish");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        });

        // Set the master clear listener
        MXKit.getInstance().setMasterClearListener(new MXKit.MXKitMasterClearListener() {
            @Override
            public void onKitMasterClear() {
                // The toast is posted to the main looper so it shows on the UI thread whichever
                // thread calls this. The data wipe and restart below do not wait for the toast.
                if (context != null) {
                    Handler h = new Handler(context.getMainLooper());
                    h.post(new Runnable() {
                        public void run() {
                            AppUtils.showToast(getContext(), R.string.master_clear_alert, Toast.LENGTH_SHORT);
                        }
                    });
                }
                // All stored account data is cleared before ClientTabActivity receives the
                // master_clear action.
                AccountStore.clearAllData(getContext());
                Intent intent = new Intent(getContext(), ClientTabActivity.class);
                intent.setAction("master_clear");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getContext().startActivity(intent);
            }
        });

        MXKit.getInstance().setupNotification(new MXKit.MXChatNotificationListener() {
            @Override
            public void dismissNotification(Context context, int notifyId) {
                // When the settings allow notifications for notifyId, every notification is
                // cancelled, not just that id's.
                boolean shouldShowNotification = ChatNotificationSettings.getInstance().shouldShow(notifyId);
                if (shouldShowNotification) {
                    NotificationHelper.cancelAllNotifications(context);
                }
            }

            @Override
            public void onChatNotify(Context context, ChatMessage message, boolean notify) {
                // The third argument is false here and true in onMessageRevoked. The notify flag
                // is passed through unchanged.
                NotificationHelper.notifyMessage(context, message, false, notify);
            }

            @Override
            public void onMessageRevoked(Context context, ChatMessage message) {
                // A revoke notice is posted only when the settings allow notifications for the
                // message's chat id, and it is always posted with notify set to true.
                boolean shouldShowNotification = ChatNotificationSettings.getInstance().shouldShow(message.getChatID());
                if (shouldShowNotification) {
                    NotificationHelper.notifyMessage(context, message, true, true);
                }
            }


        });

        MXKit.getInstance().setMXUIListener(new MXKit.MXUIListener() {
            @Override
            public void reLaunchApp(Context context) {
                // CLEAR_TASK together with NEW_TASK replaces the whole task with a new
                // ClientTabActivity.
                Intent keepAppIntent = new Intent(context, ClientTabActivity.class);
                keepAppIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(keepAppIntent);
            }

            @Override
            public void switchToMainScreen(Context context) {
                // Only CLEAR_TOP is set, so the context passed in must be able to start an
                // activity without NEW_TASK, such as an activity context.
                Intent intent = new Intent(context, ClientTabActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        });
        MXKit.getInstance().setViewSwitchListener(new MXUIEngine.ViewSwitchListener() {
            @Override
            public void switchToCircle(Context context, int groupId) {
                if (MXKit.getInstance().isReactWindowShow()) {
                    //If react window is show, we should do nothing.
                    return;
                }
                // Brings the tab screen forward with the group id extra, clearing anything above
                // it.
                Intent intent = new Intent(context, ClientTabActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("group_id", groupId);
                context.startActivity(intent);
            }
        });


        // Resume and pause are reported to MobclickAgent, a configuration change sets the app
        // center flag, and activity starts and finishes get slide animations. The remaining hooks
        // are empty.
        MXKit.getInstance().setLifecycleCallbacks(new MXKit.MXKitLifecycleCallbacks() {
            @Override
            public void onActivityCreate(Activity activity, Bundle saveInstanceState) {

            }

            @Override
            public void onActivityConfigurationChanged(Configuration configuration) {
                // Sets the same flag that RootActivity.onConfigurationChanged sets.
                MXUIEngine.getInstance().getAppCenterManager().setNeedConfigurationChanged(true);
            }

            @Override
            public void onActivityStart(Activity activity) {

            }

            @Override
            public void onActivityResume(Activity activity) {
                MobclickAgent.onResume(activity);
                // A new count-events listener replaces the previous one on every resume. It
                // forwards click and duration events to MobclickAgent using whatever context it
                // receives.
                MXKit.getInstance().setCountEventsListener(new MXKit.MXKitCountEventsListener() {
                    @Override
                    public void getClickNumber(Context context, String event, HashMap map) {
                        // A null or empty map sends only the event name.
                        if (map != null && map.size() > 0) {
                            MobclickAgent.onEvent(context, event, map);
                        } else {
                            MobclickAgent.onEvent(context, event);
                        }
                    }

                    @Override
                    public void getSendDuration(Context context, String event, Map<String, String> map, int duration) {
                        // duration is sent as the event's numeric value, along with the map.
                        MobclickAgent.onEventValue(context, event, map, duration);
                    }
                });
            }

            @Override
            public void onActivityPause(Activity activity) {
                MobclickAgent.onPause(activity);
            }

            @Override
            public void onActivityStop(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroy(Activity activity) {

            }

            @Override
            public void onStartActivity(Activity activity) {
                // The forward slide runs on the parent activity when this one is embedded in a
                // parent, otherwise on the activity itself. RootActivity.startActivity makes the
                // same choice.
                if (activity != null) {
                    if (activity.getParent() != null) {
                        activity.getParent().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    } else {
                        activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    }
                }
            }

            @Override
            public void onStartActivityForResult(Activity activity) {
                // Uses the same transition choice as onStartActivity.
                if (activity != null) {
                    if (activity.getParent() != null) {
                        activity.getParent().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    } else {
                        activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    }
                }
            }

            @Override
            public void onActivityFinish(Activity activity) {
                // Finishing uses the reverse slide pair, the same one
                // RootActivity.finishWithSlideOut uses.
                if (activity != null) {
                    activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                }
            }
        });


        MXKit.getInstance().setCustomPushNotificationClickListener(new PushNotificationClickListener());

        // MXKit's location requests go to a ClientLocationProvider built on the stored application
        // context.
        MXKit.getInstance().setLocationProvider(new ClientLocationProvider(getContext()));

        // The screen-lock handler is registered last, after every other listener.
        initScreenLockListener();

    }


    /**
     * Returns at once; registration finishes on a separate thread at an unknown time. Each call
     * creates a new instance and registers every listener again.
     */
    public static void startInBackground(Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                new ClientAppInitializer(context).initAll();
            }
        }).start();
    }

}
