package app.network;

/**
 * An address that a request may go to, with its port (-1 for the scheme's own).
 */
public class HostAddress {
    public final String address;
    public final int port;

    public HostAddress(String address, int port) {
        this.address = address;
        this.port = port;
    }

    @Override
    public String toString() {
        return port == -1 ? address : address + ":" + port;
    }
}
