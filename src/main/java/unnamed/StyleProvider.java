/*
 * Adds access to a Polynomial to an extension field type.
 */
package unnamed;

import org.bouncycastle.math.field.ExtensionField;
import org.bouncycastle.math.field.Polynomial;

public interface StyleProvider extends ExtensionField {
    Polynomial getStyle();
}
