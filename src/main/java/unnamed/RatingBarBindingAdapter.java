/*
 * Data binding adapters that make android:rating on a RatingBar two-way. One sets the rating from
 * the model, and the other installs a listener that reports user changes back through the
 * inverse-binding callback.
 */
package unnamed;

import android.widget.RatingBar;

import androidx.annotation.RestrictTo;
import androidx.databinding.BindingAdapter;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.InverseBindingMethod;
import androidx.databinding.InverseBindingMethods;

@InverseBindingMethods({
        @InverseBindingMethod(attribute = "android:rating", type = RatingBar.class)
})
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class RatingBarBindingAdapter {

    @BindingAdapter("android:rating")
    public static void setRating(RatingBar view, float rating) {
        // Skipping an equal value avoids firing the change listener again and looping through the
        // inverse binding.
        if (view.getRating() != rating) {
            view.setRating(rating);
        }
    }


    @BindingAdapter(value = {"android:onRatingChanged", "android:ratingAttrChanged"}, requireAll = false)
    public static void setRatingChangeListeners(RatingBar view, final RatingBar.OnRatingBarChangeListener changeListener,
                                                final InverseBindingListener callback) {
        // Without an inverse callback, the user listener, possibly null, is installed directly.
        if (callback == null) {
            view.setOnRatingBarChangeListener(changeListener);
        } else {
            view.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    if (changeListener != null) {
                        // The user listener runs before onChange, so it sees the change first.
                        changeListener.onRatingChanged(ratingBar, rating, fromUser);
                    }
                    callback.onChange();
                }
            });
        }
    }
}
