/*
 * Two outcomes of one write: onTnefWritten with the id and the flag, or onError.
 */
package unnamed;

/**
 * Hears how writing a mail attachment to a file ended: the attachment's id and whether it was an
 * automatic download, or a failure.
 */
public interface AttachmentWriteCallback {
    void onTnefWritten(long id, boolean added);

    void onError();
}
