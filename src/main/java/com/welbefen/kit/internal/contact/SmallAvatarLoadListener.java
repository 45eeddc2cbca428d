/*
 * Logging request listener for the small-avatar load. Once the small image is ready, it returns
 * the parent's result unchanged and posts a LargeAvatarLoader to the activity's main looper. It
 * keeps the activity and the shared request builder for that loader. It overrides nothing for
 * failures, so a failed small load starts no large load from here.
 */
package com.welbefen.kit.internal.contact;

import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.target.Target;
import com.welbefen.kit.internal.core.imageloader.listener.LoggerRequestListener;

class SmallAvatarLoadListener extends LoggerRequestListener<Drawable> {

    final LargeAvatarActivity activity;
    final RequestBuilder requestBuilder;
    SmallAvatarLoadListener(LargeAvatarActivity activity, String loggerTag, RequestBuilder requestBuilder){
        super(loggerTag);
        this.activity=activity;
        this.requestBuilder=requestBuilder;

    }
    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        boolean result =  super.onResourceReady(resource, model, target, dataSource, isFirstResource);
        Handler handler = new Handler(activity.getMainLooper());
        handler.post(new LargeAvatarLoader(this));
        return result;
    }
}
