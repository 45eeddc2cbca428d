package unnamed;

import androidx.annotation.RestrictTo;

/** Marker interface without members. */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
interface LibraryGroupMarker {
}
