package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import io.reactivex.Observer;

final class TextViewBeforeChangeObservable extends SeededObservable<BeforeTextChangeEvent> {
  private final TextView view;

  TextViewBeforeChangeObservable(TextView view) {
    this.view = view;
  }

  @Override protected void subscribeListener(Observer<? super BeforeTextChangeEvent> observer) {
    TextWatcherDisposable watcher = new TextWatcherDisposable(view, observer);
    // onSubscribe runs before the watcher is registered, so the observer can dispose before any
    // event arrives.
    observer.onSubscribe(watcher);
    view.addTextChangedListener(watcher);
  }

  @Override protected BeforeTextChangeEvent getInitialValue() {
    TextView v = view;
    // Seed value for new subscribers: the current text with start, count and after all zero, since
    // no edit has happened yet.
    return BeforeTextChangeEvent.create(v, v.getText(), 0, 0, 0);
  }

  static final class TextWatcherDisposable extends UiThreadDisposable implements TextWatcher {
    private final TextView view;
    private final Observer<? super BeforeTextChangeEvent> observer;

    TextWatcherDisposable(TextView view, Observer<? super BeforeTextChangeEvent> observer) {
      this.view = view;
      this.observer = observer;
    }

    @Override protected void onDispose() {
      view.removeTextChangedListener(this);
    }

    @Override public void beforeTextChanged(CharSequence text, int start, int count,
        int after) {
      // Callbacks can still come in after disposal until removal runs, so they are dropped here.
      if (!isDisposed()) {
        observer.onNext(BeforeTextChangeEvent.create(view, text, start, count, after));
      }
    }

    @Override public void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    @Override public void afterTextChanged(Editable s) {
    }
  }
}
