/*
 * Copies an input stream to an output stream in 4096-byte chunks until the end of input, then
 * closes both streams.
 */
package com.cyvelor.photovault.tasks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {
    static public void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[4096];
        int len = in.read(buf);
        while (len > 0) {
            out.write(buf, 0, len);
            len = in.read(buf);
        }
        in.close();
        out.close();
    }
}
