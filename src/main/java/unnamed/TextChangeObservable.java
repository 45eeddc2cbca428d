/*
 * Both factories create an Observable whose subscribe adds one TextWatcher per subscriber through
 * watch. watch forwards afterTextChanged to the given Emit and removes the watcher when the
 * emitter is cancelled. Each subscription therefore has its own watcher and its own removal.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Cancellable;

/**
 * The text of a text view as a stream: textChanges gives the current text and then each new text,
 * from gives an event after each change. Disposing removes the watcher.
 */
public class TextChangeObservable {

    public static Observable<CharSequence> textChanges(final TextView view) {
        return Observable.create(new ObservableOnSubscribe<CharSequence>() {
            @Override
            public void subscribe(final ObservableEmitter<CharSequence> emitter) {
                // Only textChanges emits the text already present when subscribing, so a
                // subscriber gets a value at once even before any edit.
                emitter.onNext(view.getText());
                watch(view, emitter, new Emit() {
                    @Override
                    public void changed(Editable editable) {
                        emitter.onNext(editable);
                    }
                });
            }
        });
    }

    public static Observable<TextChangeEvent> from(final TextView view) {
        return Observable.create(new ObservableOnSubscribe<TextChangeEvent>() {
            @Override
            public void subscribe(final ObservableEmitter<TextChangeEvent> emitter) {
                // No initial event here; the first emission comes with the first change.
                watch(view, emitter, new Emit() {
                    @Override
                    public void changed(Editable editable) {
                        emitter.onNext(new TextChangeEvent(view, editable));
                    }
                });
            }
        });
    }

    /**
     * Lets watch forward changes without knowing which type the stream emits.
     */
    private interface Emit {
        void changed(Editable editable);
    }

    private static void watch(final TextView view, ObservableEmitter<?> emitter, final Emit emit) {
        final TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only afterTextChanged emits, once per edit, with the text after the change; the
                // other two callbacks do nothing.
                emit.changed(s);
            }
        };
        view.addTextChangedListener(watcher);
        // On dispose the watcher is removed, so the view stops calling into a finished stream.
        emitter.setCancellable(new Cancellable() {
            @Override
            public void cancel() {
                view.removeTextChangedListener(watcher);
            }
        });
    }
}
