package unnamed;

/**
 * The listener of ImageCompressor.listener(...), the same as CompressListener.
 */
public interface ImageCompressListener extends CompressListener {
}
