// Stand-in for the video SDK's event-bus observer interface (unnamed.MessageObserver, not in the first commit): the message codes it wants and its handler.
package unnamed;

import android.os.Message;

public interface MessageObserver {
    Integer[] getInterest();

    void handleMsg(Message msg);
}
