/*
 * Declares a GIF decoder contract with image size, the source buffer and its size, the frame
 * count, and a current-frame index moved by advance and rewind, plus a BitmapProvider through
 * which bitmaps and arrays are obtained and released.
 */
package app.gif;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public interface GifDecoder {

    /**
     * Supplies and takes back the bitmaps and arrays used while decoding.
     */
    public interface BitmapProvider {
        Bitmap obtain(int width, int height, Bitmap.Config config);


        void release(Bitmap bitmap);

        int[] obtainIntArray(int size);

        void releaseIntArray(int[] array);


        byte[] obtainByteArray(int size);

        void releaseByteArray(byte[] bytes);
    }

    int getWidth();

    int getHeight();

    ByteBuffer getBuffer();

    int getFrameCount();

    int getCurrentFrameIndex();

    void advance();

    void rewind();

    void setDefaultBitmapConfig(Bitmap.Config format);

    void clear();

    int getBufferSize();

    Bitmap getNextFrame();

}
