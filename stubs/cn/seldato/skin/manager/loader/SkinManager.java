// Stand-in for the vendored skin loader (cn.seldato.skin, missing from the first commit): loads a skin package and serves its drawables in place of the app's.
package cn.seldato.skin.manager.loader;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.welbefen.kit.ContextProvider;

import cn.seldato.skin.manager.listener.ILoaderListener;

/**
 * A skin is an APK-format package whose drawables carry the app's resource names; while one is
 * loaded, getDrawable returns the skin's drawable of the same name when it has one.
 */
public class SkinManager {
    private static final String TAG = "SkinLoader";
    private static final SkinManager INSTANCE = new SkinManager();

    private Resources skinResources;
    private String skinPackageName;

    public static SkinManager getInstance() {
        return INSTANCE;
    }

    /** Loads the skin package at this path on a worker thread; the result is reported on the main thread. */
    public void load(final String skinPath, final ILoaderListener listener) {
        if (listener != null) {
            listener.onStart();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Resources resources = null;
                String packageName = null;
                try {
                    Context context = ContextProvider.getContext();
                    PackageInfo info = context.getPackageManager().getPackageArchiveInfo(skinPath, 0);
                    if (info != null) {
                        AssetManager assets = AssetManager.class.newInstance();
                        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, skinPath);
                        Resources base = context.getResources();
                        resources = new Resources(assets, base.getDisplayMetrics(), base.getConfiguration());
                        packageName = info.packageName;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "cannot load skin " + skinPath, e);
                }
                final Resources loaded = resources;
                final String loadedPackage = packageName;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (loaded != null) {
                            skinResources = loaded;
                            skinPackageName = loadedPackage;
                        }
                        if (listener != null) {
                            if (loaded != null) {
                                listener.onSuccess();
                            } else {
                                listener.onFailed();
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /** Drops the loaded skin; the app's own resources are used again. */
    public void restoreDefaultTheme() {
        skinResources = null;
        skinPackageName = null;
    }

    /** The skin's drawable named like this app drawable, or the app's own when no skin has it. */
    public Drawable getDrawable(int resId) {
        Context context = ContextProvider.getContext();
        Resources appResources = context.getResources();
        Resources skin = skinResources;
        if (skin != null) {
            int skinId = skin.getIdentifier(appResources.getResourceEntryName(resId), "drawable", skinPackageName);
            if (skinId != 0) {
                return skin.getDrawable(skinId, null);
            }
        }
        return appResources.getDrawable(resId, context.getTheme());
    }
}
