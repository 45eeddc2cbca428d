/*
 * Runnable that starts the large avatar load with the small load's shared request builder and
 * options, sending the result to a LargeAvatarTarget instead of the view.
 */
package com.welbefen.kit.internal.contact;

import com.welbefen.kit.internal.core.imageloader.listener.LoggerRequestListener;

class LargeAvatarLoader implements Runnable {
    final SmallAvatarLoadListener listener;

    LargeAvatarLoader(SmallAvatarLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.requestBuilder.load(listener.activity.largeAvatarUrl).listener( new LoggerRequestListener<>("LargeAvatar") ).into(new LargeAvatarTarget(this));
    }
}
