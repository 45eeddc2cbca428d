/*
 * Single-method callback that receives a non-null Context and GlideBuilder to configure.
 */
package unnamed;

import android.content.Context;
import com.bumptech.glide.GlideBuilder;

public interface InitCallback {
    void initialize(@androidx.annotation.NonNull Context context, @androidx.annotation.NonNull GlideBuilder config);
}
