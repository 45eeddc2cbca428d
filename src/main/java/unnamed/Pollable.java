/*
 * Pairs a readiness check with fetching a pending ECPointMap result.
 */
package unnamed;

import org.bouncycastle.math.ec.ECPointMap;

public interface Pollable {
   boolean isReady();

   ECPointMap getPendingResult();
}
