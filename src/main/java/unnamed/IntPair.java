/*
 * Mutable holder for two public int values, both zero until assigned.
 */
package unnamed;

public class IntPair {
    public int first;
    public int second;
}
