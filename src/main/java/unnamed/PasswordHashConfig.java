/*
 * Adds a digest name to McElieceParameters. Each constructor passes its integer arguments to the
 * superclass constructor with the same number of integers and stores the name, which defaults to
 * "SHA-256".
 */
package unnamed;

import org.bouncycastle.pqc.crypto.mceliece.McElieceParameters;

public class PasswordHashConfig
        extends McElieceParameters
{
    private final String digestName;

    public PasswordHashConfig()
    {
        // Defaults are 11 and 50 with SHA-256, passed through the two-int constructor that takes a
        // name.
        this(11, 50, "SHA-256");
    }

    public PasswordHashConfig(int memUseCost)
    {
        // With one int, only memUseCost goes to the superclass.
        this(memUseCost, "SHA-256");
    }

    public PasswordHashConfig(int memUseCost, int parallelizationCost)
    {
        this(memUseCost, parallelizationCost, "SHA-256");
    }

    public PasswordHashConfig(int memUseCost, int parallelizationCost, int iterationCost)
    {
        // All three ints go to the superclass constructor that takes three ints.
        this(memUseCost, parallelizationCost, iterationCost, "SHA-256");
    }

    public PasswordHashConfig(int memUseCost, int parallelizationCost, int iterationCost, String digestName)
    {
        super(memUseCost, parallelizationCost, iterationCost);
        this.digestName = digestName;
    }

    public PasswordHashConfig(int memUseCost, int parallelizationCost, String digestName)
    {
        super(memUseCost, parallelizationCost);
        this.digestName = digestName;
    }

    public PasswordHashConfig(int memUseCost, String digestName)
    {
        super(memUseCost);
        this.digestName = digestName;
    }

    public PasswordHashConfig(String digestName)
    {
        // Same 11 and 50 defaults as the no-argument constructor, with the caller's digest name.
        this(11, 50, digestName);
    }

    public String getDigestName()
    {
        return this.digestName;
    }
}
