/*
 * Tests HeaderParserUtils with three fake parsers tried in list order. CONSUMER reads four bytes
 * and never knows the answer. SIGNATURE compares the first eight bytes with PNG's. FIXED always
 * answers JPEG. The results show that the first answer that is not unknown wins. They also show
 * that each parser starts again from the beginning of the stream, because SIGNATURE only matches
 * if CONSUMER's four bytes are rewound first. Streams without mark support must be wrapped to
 * allow that rewind.
 */
package com.bumptech.glide.load;

import static org.junit.Assert.assertEquals;

import com.bumptech.glide.load.ImageHeaderParser.ImageType;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HeaderParserUtilsTest {
    /**
     * SIGNATURE compares against Arrays.copyOf(PNG, 8). The two extra bytes leave room past the
     * eight it reads.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 0, 0};
    private static final byte[] OTHER = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};

    /**
     * Orientation -1 is an answer of unknown, given after skipping four bytes from a stream.
     */
    private static final ImageHeaderParser CONSUMER = parser(null, -1, 4); // reads, knows nothing
    /**
     * Orientation -2 makes getOrientation return the next byte it reads.
     */
    private static final ImageHeaderParser SIGNATURE = parser(ImageType.PNG, -2, 0);
    private static final ImageHeaderParser FIXED = parser(ImageType.JPEG, 3, 0); // always answers
    private static final List<ImageHeaderParser> PARSERS = Arrays.asList(CONSUMER, SIGNATURE, FIXED);

    @Test
    public void streamFirstKnownAnswerWinsAndEachParserSeesTheStart() throws IOException {
        ArrayPool pool = new LruArrayPool();
        assertEquals(ImageType.PNG, HeaderParserUtils.getType(PARSERS, new ByteArrayInputStream(PNG), pool));
        // For OTHER, CONSUMER answers unknown and SIGNATURE finds no match, so FIXED's JPEG is
        // returned.
        assertEquals(ImageType.JPEG, HeaderParserUtils.getType(PARSERS, new ByteArrayInputStream(OTHER), pool));
        // CONSUMER skips four bytes and answers -1. SIGNATURE then reads the first byte, 0x89,
        // which is only possible after a rewind; without one it would read the fifth byte.
        assertEquals(0x89, HeaderParserUtils.getOrientation(PARSERS, new ByteArrayInputStream(PNG), pool));
        // With only a parser that knows nothing, the result is -1.
        assertEquals(-1, HeaderParserUtils.getOrientation(Collections.singletonList(CONSUMER),
                new ByteArrayInputStream(PNG), pool));
    }

    @Test
    public void streamWithoutMarkSupportIsWrappedSoItCanBeRewound() throws IOException {
        ArrayPool pool = new LruArrayPool();
        // noMark streams pass only if HeaderParserUtils wraps them in a stream it can reset.
        assertEquals(ImageType.PNG, HeaderParserUtils.getType(PARSERS, noMark(PNG), pool));
        assertEquals(0x89, HeaderParserUtils.getOrientation(PARSERS, noMark(PNG), pool));
    }

    @Test
    public void byteBufferFirstKnownAnswerWins() throws IOException {
        assertEquals(ImageType.PNG, HeaderParserUtils.getType(PARSERS, ByteBuffer.wrap(PNG)));
        assertEquals(ImageType.JPEG, HeaderParserUtils.getType(PARSERS, ByteBuffer.wrap(OTHER)));
        // The ByteBuffer path ignores skip, and CONSUMER's null type still answers UNKNOWN.
        assertEquals(ImageType.UNKNOWN,
                HeaderParserUtils.getType(Collections.singletonList(CONSUMER), ByteBuffer.wrap(PNG)));
    }

    @Test
    public void nullInputsAnswerUnknown() throws IOException {
        // The cast picks the InputStream overload for a null argument.
        assertEquals(ImageType.UNKNOWN, HeaderParserUtils.getType(PARSERS, (InputStream) null, new LruArrayPool()));
        assertEquals(-1, HeaderParserUtils.getOrientation(PARSERS, null, new LruArrayPool()));
        assertEquals(ImageType.UNKNOWN, HeaderParserUtils.getType(PARSERS, (ByteBuffer) null));
    }

    /** A stream over bytes with no mark/reset of its own. */
    private static InputStream noMark(byte[] bytes) {
        ByteArrayInputStream in = new ByteArrayInputStream(bytes);
        // Only read() is overridden, so markSupported keeps InputStream's default of false.
        return new InputStream() {
            @Override
            public int read() {
                return in.read();
            }
        };
    }

    /**
     * A fake parser. type null: never known; PNG: checks the signature (orientation -2: the first
     * byte); other types: always that type. skip: bytes read from a stream before answering.
     */
    private static ImageHeaderParser parser(ImageType type, int orientation, int skip) {
        return new ImageHeaderParser() {
            @Override
            public ImageType getType(ByteBuffer buffer) {
                byte[] head = new byte[8];
                // duplicate() reads the eight bytes without moving the caller's buffer position.
                buffer.duplicate().get(head);
                return answer(head);
            }

            @Override
            public int getOrientation(InputStream is, ArrayPool pool) throws IOException {
                // readNBytes needs Java 11. It reads up to skip bytes and stops early at end of
                // stream.
                is.readNBytes(skip);
                return orientation == -2 ? is.read() : orientation;
            }

            @Override
            public int getOrientation(ByteBuffer buffer, ArrayPool pool) {
                // Buffers never give an orientation here.
                return UNKNOWN_ORIENTATION;
            }

            @Override
            public ImageType getType(InputStream is) throws IOException {
                is.readNBytes(skip);
                // Near the end of the stream fewer than eight bytes come back, so the signature
                // comparison fails.
                return answer(is.readNBytes(8));
            }

            private ImageType answer(byte[] head) {
                if (type == ImageType.PNG) {
                    return Arrays.equals(head, Arrays.copyOf(PNG, 8)) ? type : ImageType.UNKNOWN;
                }
                return type == null ? ImageType.UNKNOWN : type;
            }
        };
    }
}
