/*
 * Shows a TextView's text in upper case, using the locale read from the given context's
 * configuration when the transformation is built; a later locale change is not picked up.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import androidx.annotation.RestrictTo;

import java.util.Locale;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class AllCapsTransformation implements TransformationMethod {

	private Locale locale;

	public AllCapsTransformation(Context context) {
		locale = context.getResources().getConfiguration().locale;
	}

	@Override
	public CharSequence getTransformation(CharSequence charSequence, View view) {
		// Converting to String drops any spans, so styled text comes back plain; null input is
		// passed through as null.
		return charSequence != null ? ((charSequence.toString().toUpperCase(locale))) : null;
	}

	/**
	 * Has no effect on focus changes.
	 */
	@Override
	public void onFocusChanged(View view, CharSequence charSequence, boolean b, int i, Rect rect) {

	}
}
