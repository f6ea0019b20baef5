package sharedata.mobiletransfer.copyfile.accesspoint;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;

/**
 * Access point connection state. This app starts no access point service of its own, so an
 * instance never runs and there is nothing to stop or release.
 */
public class ConnectPointManager {

    /**
     * The first IPv4 address, other than loopback, found on this device's network interfaces.
     *
     * @throws UnknownHostException when the interfaces cannot be read or none has such an address
     */
    public static String getLocalIpAddress() throws UnknownHostException {
        try {
            // Interfaces are walked in the order the system lists them, so with several networks
            // the first match in that order wins.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // IPv6 addresses are skipped even when they are the only ones.
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // Only the message is carried over; the SocketException is not attached as the cause.
            throw new UnknownHostException(e.getMessage());
        }
        throw new UnknownHostException("no IPv4 address");
    }

    public boolean isRunning() {
        return false;
    }

    public void stop() {
    }

    public void release(Context context) {
    }
}
