/*
 * Callbacks through which a producer delivers frame sizes, pixel frames and PCM audio.
 */
package spider.szc;

interface ColorArray
{
    void onProgress(int progress, int frame);
    boolean dimensionChanged(int w, int h);
    int[] getColorBuffer();
    void frameReady();

    byte[] allocateAudioBuffer();
    void audioReady(int nSize);
}
