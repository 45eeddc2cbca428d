/*
 * Glide target for the large avatar: when its drawable is ready it replaces the small avatar in
 * the activity's preview and hides the progress bar, reaching both through loader, listener and
 * activity.
 */
package com.welbefen.kit.internal.contact;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

class LargeAvatarTarget extends SimpleTarget<Drawable>{

    final LargeAvatarLoader loader;
    LargeAvatarTarget(LargeAvatarLoader loader){
        this.loader=loader;
    }
    @Override
    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
        loader.listener.activity.previewImage.setImageDrawable(resource);
        loader.listener.activity.progressBar.setVisibility(View.GONE);
    }
}
