package com.valneria.app.utils.io;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Iterates over the lines in an InputStream.
 */
class LineReader implements Closeable {
    /**
     * Bytes are decoded with the one charset the constructor accepts; that charset must split
     * lines on the single byte '\n'.
     */
    private final InputStream in;
    /**
     * Buffered data is stored here.
     */
    private byte[] buf;
    /**
     * Next byte to be read from {@code buf}.
     */
    private int pos;
    /**
     * End of data in {@code buf}.
     */
    private int limit;

    final Charset charset;

    public LineReader(InputStream in, int capacity, Charset charset) {
        if (in == null || charset == null) {
            throw new NullPointerException();
        }
        if (capacity < 0) {
            throw new IllegalArgumentException("capacity <= 0");
        }
        // Only US-ASCII is accepted.
        if (!(charset.equals(StandardCharsets.US_ASCII))) {
            throw new IllegalArgumentException("Unsupported encoding");
        }

        this.in = in;
        this.charset = charset;
        this.buf = new byte[capacity];
    }

    public LineReader(InputStream in, Charset charset) {
        this(in, 8192, charset);
    }

    private void fill() throws IOException {
        int result = in.read(buf, 0, buf.length);
        if (result == -1) {
            throw new EOFException();
        }
        pos = 0;
        limit = result;
    }

    /**
     * Reads the next line. A line ends with {@code "\n"} or {@code "\r\n"},
     * this end of line marker is not included in the result.
     * @return the next line from the input.
     * @throws IOException for underlying {@code InputStream} errors.
     */
    public String readLine() throws IOException {
        // Locks on the stream, so readLine and close on the same reader never interleave. close
        // sets buf to null, and later reads fail.
        synchronized (in) {
            if (buf == null) {
                throw new IOException("LineReader is closed");
            }

            // The buffer is used up. fill throws EOFException at end of stream, so callers never
            // get null here.
            if (pos >= limit) {
                fill();
            }
            // find the position where the next '\n' stands
            for (int end = pos; end != limit; end ++) {
                if (buf[end] == '\n') {
                    int len = end;
                    // check if there's \r before \n. if it is, use \r as the end position
                    if (end != pos && buf[end - 1] == '\r') {
                        len = end - 1;
                    }
                    // Example: buf "ab\r\n", pos 0, end 3, len 2 gives "ab", and pos becomes 4.
                    String res = new String(buf, pos, len - pos, charset.name());
                    pos = end + 1;
                    return res;
                }
            }

            // line does not fit in buf, use ByteArrayOutputStream
            ByteArrayOutputStream out = new ByteArrayOutputStream(limit - pos + 80) {
                @Override
                public String toString() {
                    // Here buf and count belong to the ByteArrayOutputStream. A '\r' at the end of
                    // one chunk followed by '\n' at the start of the next is still dropped.
                    int length = (count > 0 && buf[count - 1] == '\r') ? (count - 1) : count;
                    try {
                        return new String(buf, 0, length, charset.name());
                    } catch (UnsupportedEncodingException e) {
                        throw new AssertionError(e);
                    }
                }
            };
            while (true) {
                // The whole unread chunk is copied first, because fill overwrites buf from index
                // 0.
                out.write(buf, pos, limit - pos);
                // loop and fill data until found '\n'
                limit = -1;
                fill();
                for (int end = pos; end != limit; end ++) {
                    if (buf[end] == '\n') {
                        // Skips a zero-length write when '\n' is the first byte of the refilled
                        // chunk.
                        if (end != pos) {
                            out.write(buf, pos, end - pos);
                        }
                        end ++;
                        pos = end;
                        return out.toString();
                    }
                }
            }
        }

    }

    @Override
    public void close() throws IOException {
        synchronized (in) {
            if (buf != null) {
                buf = null;
                in.close();
            }
        }
    }
}
