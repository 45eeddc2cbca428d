package unnamed;

import android.widget.FrameLayout;

import androidx.annotation.RestrictTo;
import androidx.databinding.BindingMethod;
import androidx.databinding.BindingMethods;

/**
 * Binding methods for {@link android.widget.FrameLayout}.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
@BindingMethods(
        {@BindingMethod(
                type = FrameLayout.class,
                attribute = "android:foregroundTint",
                method = "setForegroundTintList")})
public class ForegroundTintBinding {}
