/*
 * Wraps a view's clicks in an RxJava Observable: each subscription installs a click listener that
 * emits the clicked view, and the emitter's cancellable clears the view's listener when the
 * subscription is disposed.
 */
package unnamed;

import android.view.View;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Cancellable;

/**
 * The clicks on a view as a stream; disposing removes the click listener.
 */
public class ViewClickObservable {

    public static Observable<Object> clicks(final View view) {
        return Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(final ObservableEmitter<Object> emitter) {
                // setOnClickListener replaces any listener the view already had, so a later
                // subscription takes the clicks away from an earlier one.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        emitter.onNext(v);
                    }
                });
                emitter.setCancellable(new Cancellable() {
                    @Override
                    public void cancel() {
                        view.setOnClickListener(null);
                    }
                });
            }
        });
    }
}
