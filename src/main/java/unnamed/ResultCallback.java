/*
 * Listener that stores the parsed result on the owning request before notifying one waiter on its
 * lock, so the woken thread sees the result; notify requires the lock to be held.
 */
package unnamed;

class ResultCallback implements ResultListener {
    final SyncRequest owner;

    ResultCallback(SyncRequest request) {
        this.owner = request;
    }

    @Override
    public void onResult(String str) {
        this.owner.result = SyncRequest.parseResult(str);
        synchronized (this.owner.lock) {
            try {
                this.owner.lock.notify();
            } catch (Exception e) {
                Logs.error(e);
            }
        }
    }
}
