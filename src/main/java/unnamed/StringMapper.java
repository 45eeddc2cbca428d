/*
 * A string-mapping hook; create() always returns a private implementation that hands back its
 * input unchanged.
 */
package unnamed;

import androidx.annotation.NonNull;

public abstract class StringMapper {

    @NonNull
    public static StringMapper create() {
        return new IdentityMapper();
    }

    @NonNull
    public abstract String map(@NonNull String str);

    private static class IdentityMapper extends StringMapper {
        @Override
        @NonNull
        public String map(@NonNull String value) {
            return value;
        }
    }
}
