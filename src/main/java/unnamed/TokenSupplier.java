package unnamed;

public interface TokenSupplier {

    /**
     * The token string comes back inside a Task. What isForceRefresh changes is up to each
     * implementation.
     */
    Task<String> fetchToken(boolean isForceRefresh);
}
