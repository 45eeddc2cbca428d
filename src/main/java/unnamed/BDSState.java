/*
 * Computes a root digest from a seed by running chainCount hash chains of chainLength steps each,
 * storing each chain end in treeBuffer, and hashing that buffer once every chain is done. The work
 * happens in updateLeaf, a step-by-step state machine driven by leafIndex and chainStep.
 * copyAndAdvance runs it on a copy, so the original stays unchanged. getState and getIndices
 * export the buffers and counters, and the third constructor rebuilds an instance from exactly
 * those two arrays.
 */
package unnamed;

import org.bouncycastle.pqc.crypto.gmss.util.GMSSRandom;

public class BDSState
{
    /**
     * Chain length exponent: chainLength is 1 << logW, so logW 4 gives 16 steps.
     */
    private int logW;
    // number of hashes for the chaining
    private int chainCount;
    // number of steps we traverse through in the chain
    private int chainLength;

    // the seed
    private byte[] seed;
    // the hash function
    private org.bouncycastle.crypto.Digest digest;
    private GMSSRandom hashChain;
    // digest length
    private int digestLength;
    byte[] currentNode;
    // index of the chain currently being computed
    private int leafIndex;
    // current node in chain segment
    private int chainStep;
    // the chain end values
    private byte[] treeBuffer;
    // the root
    private byte[] root;
    /**
     * upper bound for the number of steps of one update.
     */
    private int traversalCount;

    /**
     * Creates a new, empty instance with the given digest.
     *
     * @param w the base-2 logarithm of the chain length
     * @param K the divisor for the total number of steps
     */
    BDSState(org.bouncycastle.crypto.Digest _digest, int w, int K)
    {
        this.logW = w;
        digest = _digest;
        hashChain = new GMSSRandom(digest);
        digestLength = digest.getDigestSize();
        // For a 32-byte digest and logW 4: ceil(256/4) = 64, then ceilLog2((64 << 4) + 1) =
        // ceilLog2(1025) = 11, and ceil(11/4) = 3 more, giving 67 chains.
        chainCount = (int)Math.ceil((digestLength * 8) / (double)logW);
        chainCount += (int)Math.ceil(ceilLog2((chainCount << logW) + 1) / (double)logW);
        chainLength = 1 << logW;
        // One full updateLeaf run from a fresh state takes chainLength steps per chain plus one
        // for the root: with 67 chains of 16, (15 * 67 + 1 + 67) = 1073. Dividing by K and
        // rounding up gives 537 for K = 2.
        traversalCount = (int)Math.ceil((double)((chainLength - 1) * chainCount + 1 + chainCount) / K);

        seed = new byte[digestLength];
        root = new byte[digestLength];
        currentNode = new byte[digestLength];
        // One digest-length slot per chain; slot i holds the end of chain i + 1.
        treeBuffer = new byte[digestLength * chainCount];
    }

    public BDSState(org.bouncycastle.crypto.Digest _digest, int w, int K, byte[] seed)
    {

        logW = w;
        digest = _digest;
        hashChain = new GMSSRandom(digest);
        digestLength = digest.getDigestSize();
        chainCount = (int)Math.ceil((digestLength * 8) / (double)logW);
        chainCount += (int)Math.ceil((double)ceilLog2((chainCount << logW) + 1) / (double)logW);
        chainLength = 1 << logW;
        traversalCount = (int)Math.ceil((double)((chainLength - 1) * chainCount + 1 + chainCount) / K);

        this.seed = new byte[digestLength];
        root = new byte[digestLength];
        currentNode = new byte[digestLength];
        treeBuffer = new byte[digestLength * chainCount];
        this.initSeed(seed);
    }

    /**
     * Restores from getState() and getIndices() output. chainCount and chainLength are recomputed
     * from logW and the digest size, and the four arrays are adopted as given, not copied.
     */
    public BDSState(org.bouncycastle.crypto.Digest _digest,byte[][] state, int[] counters)
    {
        leafIndex = counters[0];
        chainStep = counters[1];
        traversalCount = counters[2];
        logW = counters[3];

        this.digest = _digest;
        hashChain = new GMSSRandom(digest);
        digestLength = digest.getDigestSize();
        chainCount = (int)Math.ceil(((double)digestLength * 8) / logW);
        chainCount += (int)Math.ceil((double)ceilLog2((chainCount << logW) + 1) / logW);

        chainLength = 1 << logW;

        currentNode = state[0];
        seed = state[1];
        treeBuffer = state[2];
        root = state[3];
    }

    /**
     * Creates a copy of the given instance.
     *
     * @param state the instance to copy
     */
    private BDSState(BDSState state)
    {

        // Only the byte arrays are cloned; the digest and hashChain objects are shared with the
        // source.
        this.digest = state.digest;
        digestLength = state.digestLength;
        chainCount = state.chainCount;
        hashChain = state.hashChain;

        root = org.bouncycastle.util.Arrays.clone(state.root);
        treeBuffer = org.bouncycastle.util.Arrays.clone(state.treeBuffer);
        leafIndex = state.leafIndex;
        chainStep = state.chainStep;
        chainLength = state.chainLength;

        logW = state.logW;
        traversalCount = state.traversalCount;

        seed = org.bouncycastle.util.Arrays.clone(state.seed);
        currentNode = org.bouncycastle.util.Arrays.clone(state.currentNode);
    }

    /**
     * Returns the smallest k &gt;= 1 with 2^k &gt;= x.
     *
     * @param x the value
     * @return the smallest k &gt;= 1 with 2^k &gt;= x
     */
    private int ceilLog2(int x)
    {
        // Starts at k = 1, so any x <= 2 returns 1; x = 5 doubles power through 4 and 8 and
        // returns 3.
        int result = 1;
        int power = 2;
        while (power < x)
        {
            power <<= 1;
            result++;
        }
        return result;
    }

    private void updateLeaf()
    {
        byte[] newLeafSeed = new byte[digest.getDigestSize()];

        for (int i = 0; i < traversalCount + 10000; i++)
        {
            // All chains are complete, so the root is the digest of every chain end; a state
            // already at this point just recomputes the root.
            if (leafIndex == chainCount && chainStep == chainLength - 1)
            {
                digest.update(treeBuffer, 0, treeBuffer.length);
                root = new byte[digest.getDigestSize()];
                digest.doFinal(root, 0);
                return;
            }
            else if (leafIndex == 0 || chainStep == chainLength - 1)
            {
                // Starts the next chain; this branch is also taken on the very first step, when
                // leafIndex is 0. In GMSSRandom, nextSeed also advances seed in place, so each
                // chain starts from a different value.
                leafIndex += 1;
                chainStep = 0;
                currentNode = hashChain.nextSeed(seed);
            }
            else
            {
                // After the first hash, currentNode and newLeafSeed are the same array, so update
                // must consume it before doFinal writes the result into it.
                digest.update(currentNode, 0, currentNode.length);
                currentNode = newLeafSeed;
                digest.doFinal(currentNode, 0);
                chainStep += 1;
                // After chainLength - 1 hashes the chain end is stored, and the next iteration
                // takes the new-chain branch.
                if (chainStep == chainLength - 1)
                {
                    // Store leaf int treeBuffer
                    System.arraycopy(currentNode, 0, treeBuffer, (leafIndex - 1) * digestLength, digestLength);
                }
            }
        }

        throw new IllegalStateException("unable to updateLeaf in steps: " + traversalCount + " " + leafIndex + " " + chainStep);
    }

    public byte[] getRoot()
    {
        // Returns a clone, so callers cannot alter the stored root.
        return org.bouncycastle.util.Arrays.clone(root);
    }

    public byte[][] getState()
    {
        byte[][] state = new byte[4][];
        state[0] = new byte[digestLength];
        state[1] = new byte[digestLength];
        state[2] = new byte[chainCount * digestLength];
        state[3] = new byte[digestLength];

        // These rows are this object's own buffers, not copies, so writing to them changes this
        // state.
        state[0] = currentNode;
        state[1] = seed;
        state[2] = treeBuffer;
        state[3] = root;
        return state;

    }

    public int[] getIndices()
    {
        // The restoring constructor reads leafIndex, chainStep, traversalCount and logW from
        // positions 0 to 3 in this order.
        return new int[]{leafIndex, chainStep, traversalCount, logW};
    }

    void initSeed(byte[] seed)
    {
        this.leafIndex = 0;
        this.chainStep = 0;
        // copy the seed into a zero-padded buffer
        byte[] paddedSeed = new byte[digestLength];
        // Copies exactly digestLength bytes: a shorter seed makes arraycopy throw
        // IndexOutOfBoundsException, and any extra bytes are ignored.
        System.arraycopy(seed, 0, paddedSeed, 0, this.seed.length);
        this.seed = hashChain.nextSeed(paddedSeed);
    }

    BDSState copyAndAdvance()
    {
        // The copy runs until its root is computed; this instance's counters and arrays are left
        // as they were.
        BDSState r = new BDSState(this);
        r.updateLeaf();
        return r;
    }


    @Override
    public String toString()
    {
        String ret = "";
        for (int n : getIndices())
        {
            ret += n + " ";
        }
        ret += " " + digestLength + " " + chainCount + " " + chainLength + " ";
        byte[][] state = getState();
        for (int n = 0; n < 4; n++)
        {
            ret += (state[n] != null) ? new String(org.bouncycastle.util.encoders.Hex.encode(state[n])) + " " : "null ";
        }
        return ret;
    }
}
