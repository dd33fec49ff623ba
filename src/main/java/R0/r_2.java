package R0;

import K0.b_2;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Renamed buffered stream with mark/reset whose buffer is borrowed from a byte-array pool. The
 * buffer grows (again from the pool) while a mark is held, up to the mark's read limit, and goes
 * back to the pool on close.
 */
public class r_2 extends FilterInputStream {
    private static final int INITIAL_SIZE = 64 * 1024;

    private final b_2 pool;
    private byte[] buf;
    /** Number of valid bytes in buf. */
    private int count;
    /** Next byte to read from buf. */
    private int pos;
    /** Position of the mark in buf, or -1 when there is none. */
    private int markPos = -1;
    private int markLimit;

    public r_2(InputStream in, b_2 pool) {
        super(in);
        this.pool = pool;
        this.buf = pool.a(INITIAL_SIZE);
    }

    private byte[] getBuf() throws IOException {
        if (buf == null) {
            throw new IOException("Stream closed");
        }
        return buf;
    }

    /**
     * Reads more bytes into the buffer, keeping the bytes from the mark on while the mark is
     * valid.
     */
    private void fill() throws IOException {
        byte[] buffer = getBuf();
        if (markPos < 0) {
            pos = 0;
        } else if (pos >= buffer.length) {
            if (markPos > 0) {
                // Drop the bytes before the mark to make room.
                int kept = pos - markPos;
                System.arraycopy(buffer, markPos, buffer, 0, kept);
                pos = kept;
                markPos = 0;
            } else if (buffer.length >= markLimit) {
                // The read limit is passed: the mark is no longer kept.
                markPos = -1;
                pos = 0;
            } else {
                int size = Math.min(Math.max(pos * 2, INITIAL_SIZE), markLimit);
                byte[] bigger = pool.a(size);
                System.arraycopy(buffer, 0, bigger, 0, pos);
                pool.b(buffer);
                buf = bigger;
                buffer = bigger;
            }
        }
        count = pos;
        int n = in.read(buffer, pos, buffer.length - pos);
        if (n > 0) {
            count = pos + n;
        }
    }

    @Override
    public int read() throws IOException {
        if (pos >= count) {
            fill();
            if (pos >= count) {
                return -1;
            }
        }
        return getBuf()[pos++] & 0xff;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        byte[] buffer = getBuf();
        if (len == 0) {
            return 0;
        }
        int avail = count - pos;
        if (avail <= 0) {
            // Without a mark, a large read need not pass through the buffer.
            if (markPos < 0 && len >= buffer.length) {
                return in.read(b, off, len);
            }
            fill();
            avail = count - pos;
            if (avail <= 0) {
                return -1;
            }
        }
        int n = Math.min(avail, len);
        System.arraycopy(buf, pos, b, off, n);
        pos += n;
        return n;
    }

    @Override
    public long skip(long n) throws IOException {
        getBuf();
        if (n <= 0) {
            return 0;
        }
        long avail = count - pos;
        if (avail <= 0) {
            if (markPos < 0) {
                return in.skip(n);
            }
            fill();
            avail = count - pos;
            if (avail <= 0) {
                return 0;
            }
        }
        long skipped = Math.min(avail, n);
        pos += (int) skipped;
        return skipped;
    }

    @Override
    public int available() throws IOException {
        getBuf();
        int buffered = count - pos;
        int rest = in.available();
        return buffered > Integer.MAX_VALUE - rest ? Integer.MAX_VALUE : buffered + rest;
    }

    @Override
    public void mark(int readlimit) {
        markLimit = readlimit;
        markPos = pos;
    }

    @Override
    public void reset() throws IOException {
        getBuf();
        if (markPos < 0) {
            throw new IOException("Mark has been invalidated");
        }
        pos = markPos;
    }

    @Override
    public boolean markSupported() {
        return true;
    }

    @Override
    public void close() throws IOException {
        if (buf != null) {
            pool.b(buf);
            buf = null;
        }
        in.close();
    }
}
