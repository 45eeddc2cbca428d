package unnamed;

/**
 * The chunk uploader FileUploader uses for large files when no chunking is forced: the same tus
 * upload, which falls back to a plain upload where the server has no tus.
 */
public class TusChunkUploader extends ChunkUploader {
}
