/*
 * Task whose a() runs the tracker's processBindStats and whose b() returns a fixed label; the int
 * goes unchanged to the superclass.
 */
package unnamed;

import com.xiaomi.push.service.XMPushService;

class BindStatsTask extends XMPushService.h {
    final BindStatsTracker owner;

    BindStatsTask(BindStatsTracker tracker, int i) {
        super(i);
        this.owner = tracker;
    }

    @Override
    public void a() {
        this.owner.processBindStats();
    }

    @Override
    public String b() {
        return "Handling bind stats";
    }
}
