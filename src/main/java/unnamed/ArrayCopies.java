/*
 * Static helpers that make null-preserving copies of arrays: each returns null for null input and
 * otherwise a fresh outer array. Byte arrays are copied down to the bytes. Vectors get new Vector
 * instances that hold the same element references. Arrays of BDSState, GMSSRootCalc, GMSSRootSig
 * and Treehash copy only references, so the copy and the source share those objects.
 */
package unnamed;

import org.bouncycastle.pqc.crypto.gmss.GMSSRootCalc;
import org.bouncycastle.pqc.crypto.gmss.GMSSRootSig;
import org.bouncycastle.pqc.crypto.gmss.Treehash;
import org.bouncycastle.util.Arrays;

import java.util.Enumeration;
import java.util.Vector;

class ArrayCopies {
    /**
     * Builds a new Vector per slot and appends the same elements in enumeration order. A null slot
     * inside vs throws NullPointerException when elements() is called.
     */
    static Vector[] copyVectors(Vector[] vs) {
        if (vs != null) {
            Vector[] _vs = new Vector[vs.length];
            for (int i = 0; i != _vs.length; ++i) {
                _vs[i] = new Vector();
                Enumeration e = vs[i].elements();
                while (e.hasMoreElements()) {
                    _vs[i].addElement(e.nextElement());
                }
            }
            return _vs;
        }
        return null;
    }

    static BDSState[] copyArray(BDSState[] as) {
        if (as != null) {
            BDSState[] _as = new BDSState[as.length];
            // Shallow copy: the new array points at the same BDSState objects as the source.
            System.arraycopy(as, 0, _as, 0, as.length);
            return _as;
        }
        return null;
    }

    static GMSSRootCalc[] copyArray(GMSSRootCalc[] as) {
        if (as != null) {
            GMSSRootCalc[] _as = new GMSSRootCalc[as.length];
            System.arraycopy(as, 0, _as, 0, as.length);
            return _as;
        }
        return null;
    }

    static GMSSRootSig[] copyArray(GMSSRootSig[] as) {
        if (as != null) {
            GMSSRootSig[] _as = new GMSSRootSig[as.length];
            System.arraycopy(as, 0, _as, 0, as.length);
            return _as;
        }
        return null;
    }

    static Treehash[] copyArray(Treehash[] as) {
        if (as != null) {
            Treehash[] _as = new Treehash[as.length];
            System.arraycopy(as, 0, _as, 0, as.length);
            return _as;
        }
        return null;
    }

    static byte[][] copyBytes2D(byte[][] bs) {
        if (bs != null) {
            byte[][] _bs = new byte[bs.length][];
            for (int i = 0; i != _bs.length; ++i) {
                // Arrays.clone returns null for a null row, so null rows stay null and every other
                // row gets its own byte copy.
                _bs[i] = Arrays.clone(bs[i]);
            }
            return _bs;
        }
        return null;
    }

    static Vector[][] copyVectors2D(Vector[][] vs) {
        if (vs != null) {
            Vector[][] _vs = new Vector[vs.length][];
            for (int i = 0; i != _vs.length; ++i) {
                // A null inner array gives a null row, because copyVectors passes null through.
                _vs[i] = copyVectors(vs[i]);
            }
            return _vs;
        }
        return null;
    }

    static Treehash[][] copyArray2D(Treehash[][] as) {
        if (as != null) {
            Treehash[][] _as = new Treehash[as.length][];
            for (int i = 0; i != _as.length; ++i) {
                // Each row is a new array, but the Treehash objects in it are shared with the
                // source.
                _as[i] = copyArray(as[i]);
            }
            return _as;
        }
        return null;
    }

    static byte[][][] copyBytes3D(byte[][][] bs) {
        if (bs != null) {
            byte[][][] _bs = new byte[bs.length][][];
            for (int i = 0; i != _bs.length; ++i) {
                // Each level hands the work down one level, so the copy reaches the bytes. For
                // example, a 2 by 3 input with non-null rows yields two new middle arrays and six
                // new byte arrays.
                _bs[i] = copyBytes2D(bs[i]);
            }
            return _bs;
        }
        return null;
    }
}
