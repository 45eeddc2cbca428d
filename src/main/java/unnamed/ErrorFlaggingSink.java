/*
 * Wraps an okio Sink so that the first IOException from write, flush or close is passed to
 * onWriteError instead of being thrown. After that, every call returns without reaching the
 * delegate.
 */
package unnamed;

import java.io.IOException;

import okio.Buffer;
import okio.ForwardingSink;
import okio.Sink;

class ErrorFlaggingSink extends ForwardingSink {
   private boolean hasError;

   ErrorFlaggingSink(Sink delegate) {
      super(delegate);
   }

   @Override
   public void write(Buffer source, long byteCount) throws IOException {
      if (hasError) {
         // Skipping consumes the bytes from the source buffer, as a successful write would.
         source.skip(byteCount);
         return;
      }

      try {
         super.write(source, byteCount);
      } catch (IOException e) {
         hasError = true;
         onWriteError(e);
      }
   }

   @Override
   public void flush() throws IOException {
      if (hasError) {
         return;
      }
      try {
         super.flush();
      } catch (IOException e) {
         hasError = true;
         onWriteError(e);
      }
   }

   @Override
   public void close() throws IOException {
      if (hasError) {
         return;
      }
      try {
         super.close();
      } catch (IOException e) {
         hasError = true;
         onWriteError(e);
      }
   }

   /**
    * Hook for subclasses, called at most once, on the first failure; empty by default.
    */
   protected void onWriteError(IOException e) {
   }
}
