/*
 * Contract for processing a source array into a target, feeding data, and reporting a size.
 */
package unnamed;

public interface ByteProcessor {
  int process(byte[] source, byte[] target, boolean flag);

  void update(byte[] data);

  int getSize();
}
