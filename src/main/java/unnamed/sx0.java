package unnamed;

/**
 * Adds no members; it only joins rx0 and vg2 into one type.
 */
public interface sx0<T> extends rx0<T>, vg2 {


}
