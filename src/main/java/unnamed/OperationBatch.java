/*
 * Callback that maps a shortcut query outcome to a value of type T, with one handler for an empty
 * outcome, one for a list of names and one for shortcut infos. getDependencies runs on a worker
 * thread and by default returns a new empty list.
 */
package unnamed;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.annotation.RestrictTo;

import java.util.ArrayList;
import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
public abstract class OperationBatch<T> {

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static class EmptyResultHandler extends OperationBatch<Void> {
        @Override
        public Void handleEmpty() {
            return null;
        }

        @Override
        public Void handleNames(List<String> list) {
            return null;
        }

        @Override
        public Void handleResults(List<ShortcutInfoCompat> list) {
            return null;
        }
    }

    @androidx.annotation.AnyThread
    public abstract T handleEmpty();

    @androidx.annotation.AnyThread
    public abstract T handleNames(List<String> list);

    @androidx.annotation.AnyThread
    public abstract T handleResults(List<ShortcutInfoCompat> list);

    @androidx.annotation.WorkerThread
    public List<ShortcutInfoCompat> getDependencies() throws Exception {
        return new ArrayList<>();
    }
}
