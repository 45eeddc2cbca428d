package unnamed;

/**
 * Applies ECPoint.transform with the fixed delegate to each point.
 */
public class DelegatingTransformer implements Transform {
    protected final FieldElement delegate;

    public DelegatingTransformer(FieldElement delegate) {
        this.delegate = delegate;
    }

    @Override
    public ECPoint apply(ECPoint in) {
        return in.transform(delegate);
    }
}
