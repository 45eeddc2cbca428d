package unnamed;

import java.net.DatagramPacket;

/**
 * Callback for datagrams passing through, in both the outgoing and incoming direction.
 */
public interface DatagramListener {

    /**
     * @param packet the packet
     */
    void onPacketSent(DatagramPacket packet);

    /**
     * @param packet the packet
     */
    void onPacketReceived(DatagramPacket packet);
}
