package com.bumptech.glide.load;

import K0.b_2;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Reads the type and orientation of an image from its first bytes. Implementations are handed in
 * by the caller of HeaderParserUtils.
 */
public interface ImageHeaderParser {

    /**
     * The image kinds a parser can recognise; UNKNOWN when none matches.
     */
    enum ImageType {
        GIF,
        JPEG,
        RAW,
        PNG_A,
        PNG,
        WEBP_A,
        WEBP,
        ANIMATED_WEBP,
        AVIF,
        UNKNOWN
    }

    /**
     * The type of the image in the buffer.
     */
    ImageType a(ByteBuffer buffer) throws IOException;

    /**
     * The EXIF orientation of the image in the stream, or -1 when it has none. Scratch arrays may
     * be borrowed from byteArrayPool.
     */
    int b(InputStream is, b_2 byteArrayPool) throws IOException;

    /**
     * The type of the image in the stream.
     */
    ImageType c(InputStream is) throws IOException;
}
