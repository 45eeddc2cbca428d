/*
 * Looks up a named entry by string and lists every entry.
 */
package unnamed;

import java.util.List;

public interface EntryProvider {
    NamedEntry findByName(String s);

    List<EntryItem> getAll();
}
