package unnamed;

/**
 * A pollable source of a pending Transform, with readiness reported by isReady.
 */
public interface Pollable {
   boolean isReady();

   Transform getPendingResult();
}
