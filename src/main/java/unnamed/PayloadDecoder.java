/*
 * Inflates one zlib-compressed byte array in a single call, gathering 1 KB chunks until the stream
 * reports its end. Corrupt or cut-off input is raised as IOException.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Server payloads arrive zlib-compressed; PacketReader inflates each one before dispatch.
 */
public final class PayloadDecoder {
    public static byte[] decode(byte[] data) throws IOException {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                // Zero output while more input or a dictionary is needed means the data stopped
                // before its end. Without this check the loop would spin forever.
                if (n == 0 && !inflater.finished() && (inflater.needsInput() || inflater.needsDictionary()))
                    throw new IOException("truncated zlib payload");
                out.write(buffer, 0, n);
            }
        } catch (DataFormatException e) {
            throw new IOException("bad zlib payload: " + e.getMessage());
        } finally {
            // Runs on every exit, including the throws, and frees the inflater's native state.
            inflater.end();
        }
        return out.toByteArray();
    }
}
