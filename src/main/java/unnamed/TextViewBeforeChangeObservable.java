/*
 * Observable of before-text-change events for a TextView. Each subscriber gets a watcher that acts
 * as its disposable and is registered after onSubscribe. The watcher emits one event per
 * beforeTextChanged call until it is disposed, and disposal unregisters it. Subscribers first
 * receive an initial event built from the current text.
 */
package unnamed;

import com.jakewharton.rxbinding2.InitialValueObservable;
import com.jakewharton.rxbinding2.widget.TextViewBeforeTextChangeEvent;
import io.reactivex.android.MainThreadDisposable;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import io.reactivex.Observer;

final class TextViewBeforeChangeObservable extends InitialValueObservable<TextViewBeforeTextChangeEvent> {
  private final TextView view;

  TextViewBeforeChangeObservable(TextView view) {
    this.view = view;
  }

  @Override protected void subscribeListener(Observer<? super TextViewBeforeTextChangeEvent> observer) {
    TextWatcherDisposable watcher = new TextWatcherDisposable(view, observer);
    // onSubscribe comes first so the observer holds the disposable before any event can arrive.
    observer.onSubscribe(watcher);
    view.addTextChangedListener(watcher);
  }

  @Override protected TextViewBeforeTextChangeEvent getInitialValue() {
    TextView v = view;
    // Start, count and after are all zero because no change has happened yet.
    return TextViewBeforeTextChangeEvent.create(v, v.getText(), 0, 0, 0);
  }

  static final class TextWatcherDisposable extends MainThreadDisposable implements TextWatcher {
    private final TextView view;
    private final Observer<? super TextViewBeforeTextChangeEvent> observer;

    TextWatcherDisposable(TextView view, Observer<? super TextViewBeforeTextChangeEvent> observer) {
      this.view = view;
      this.observer = observer;
    }

    /**
     * MainThreadDisposable calls this on the main thread even when disposal happens on another
     * thread.
     */
    @Override protected void onDispose() {
      view.removeTextChangedListener(this);
    }

    @Override public void beforeTextChanged(CharSequence text, int start, int count,
        int after) {
      // Drops events that arrive after disposal but before the watcher has been removed.
      if (!isDisposed()) {
        observer.onNext(TextViewBeforeTextChangeEvent.create(view, text, start, count, after));
      }
    }

    @Override public void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    @Override public void afterTextChanged(Editable s) {
    }
  }
}
