/*
 * A background thread reads packets from the shared input stream. Each packet is a short cookie
 * and an int length, then a payload that is decoded when non-empty and passed to PacketHandler.
 * Cookie 66 is read in 1 KB chunks so that download progress can be shown. Read errors end the
 * connection or flag a reconnect, and the loop sleeps 200 ms each pass until running is cleared.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

public final class PacketReader implements Runnable
{
    public static volatile boolean running = true;

    public static DataInputStream input;

    public PacketReader() {
        new Thread(this).start();
    }

    private static void readPacket() throws IOException {
        short cookie = input.readShort();
        System.out.println("<< " + cookie);
        int size = input.readInt();
        if( size < 0 ) {
            throw new IOException( "Invalid packet size: " + size );
        }
        byte[] encoded = new byte[size];
        // The size is at least 1 KB so the progress total never shows 0. For example, 2500 bytes
        // gives 2, and the progress shows 1/2 and then 2/2.
        int sizeKB = (size/1024 == 0) ? 1 : size/1024;

        if( cookie == 66 ) {
            int bytesRead = 0;
            while( bytesRead < size ) {
                int chunk = 1024;
                if( size - bytesRead < 1024 ) {
                    chunk = size - bytesRead;
                }
                // A negative return from read means the stream ended partway through the payload,
                // and this is reported as EOF.
                int n = input.read( encoded, bytesRead, chunk );
                if( n < 0 ) {
                    throw new EOFException();
                }
                bytesRead += n;
                if( ( ( MenuView.busy ) ) ) {
                    MenuView.progressText = bytesRead / 1024
                        + "/" + sizeKB + Localization.translate( "kb" );
                    MenuView.needsRepaint = true;
                }
            }
        } else {
            input.readFully(encoded);
        }

        byte[] decoded = encoded;
        if( size > 0 ) {
            decoded = PayloadDecoder.decode(encoded);
        }
        PacketHandler.dispatchCommand(cookie, decoded);
    }

    public static void closeInput() {
        if( input != null ) {
            try {
                input.close();
                input = null;
            }
            catch( IOException ex ) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * No read is attempted while input is null or a reconnect is in progress.
     */
    public final void run() {
        while( running ) {
            if( ( ( input != null ) && !ServerConnection.reconnecting ) ) {
                // The failure count is recorded before the read. A reconnect is flagged only if no
                // other connection attempt was counted while the read was failing.
                int failures = Settings.failedConnects;
                try {
                    readPacket();
                }
                catch( EOFException ex ) {
                    ServerConnection.connected = false;
                    closeInput();
                }
                catch( Exception ex ) {
                    ex.printStackTrace();
                    synchronized( ServerConnection.lock ) {
                        if( failures == Settings.failedConnects) {
                            ServerConnection.reconnecting = true;
                            ServerConnection.connected = false;
                        }
                    }
                }
            }
            try {
                Thread.sleep( 200L );
            }
            catch( InterruptedException ex ) {
                ex.printStackTrace();
            }
        }
        closeInput();
    }

}
