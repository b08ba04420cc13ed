/*
 * Shows a stream of RGB_565 video frames on a SurfaceView and plays 8000 Hz mono PCM audio,
 * serving as the ColorArray sink for a producer. When dimensionChanged reports a picture size, it
 * allocates mColors, the IntBuffer that wraps that same array and a matching bitmap, then fits a
 * target rectangle into the surface. The producer fills getColorBuffer() and calls frameReady,
 * which copies the pixels into the bitmap and draws them into mDstR, turned 90 degrees in
 * STATE_FULL. A subclass must set msvContent, mSurfaceHolder and the surface size, and
 * dimensionChanged must run before the first frameReady. Audio works the same way: the producer
 * fills the array from allocateAudioBuffer and passes the byte count to audioReady.
 */
package spider.szc;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.nio.Buffer;
import java.nio.IntBuffer;

abstract public class VideoActivity extends Activity implements ColorArray
{
    /**
     * audioReady writes to the track only while this is true.
     */
    public boolean statue = false;
    /* set mbScale to 'true' to scale the video */
    /* set mbScale to 'false' to show the video at its own size */
    boolean mbScale;
    /**
     * Counts dimension changes; from the second one on, frameReady clears the whole canvas so the
     * edges of a picture with another size are erased.
     */
    int mInvalidCnt;

    /**
     * Written by the producer: w*h/2 ints hold two RGB_565 pixels each. mBmpBuffer wraps this same
     * array, so copyPixelsFromBuffer sees what the producer wrote.
     */
    int[] mColors;
    IntBuffer mBmpBuffer;
    Bitmap mBmp;
    int mPicWidth;
    int mPicHeight;
    AudioTrack mAudioTrack;
    byte[] mPcmAudio;
    /**
     * Chooses the mirroring in frameReady: 2 flips vertically, 3 flips horizontally, any other
     * value leaves the frame as it is.
     */
    int frameway=1;

    /**
     * Target rectangle in surface pixels, set by refreshPosition and copied into mDstR.
     */
    float mTgtW;
    float mTgtH;
    float mTgtX;
    float mTgtY;
    RectF mDstR;
    Rect mSrcR;

    SurfaceView msvContent;
    SurfaceHolder mSurfaceHolder;	
    protected int mSurfaceHeight = 0;
    protected int mSurfaceWidth = 0;
    enum ScreenState
    {
        STATE_ALL,
        STATE_FULL
    }
    protected ScreenState mScreenState = ScreenState.STATE_ALL ;
    /**
     * False until a picture size arrives; until then refreshPosition does nothing, because the
     * float ratios would divide by a zero picture size.
     */
    protected boolean mIsDimensonChanged = false;
    /**
     * Reused on every rotated frame so no rectangle is allocated per frame.
     */
    private RectF mNewDst = new RectF();

        /**
         * Fits the picture by comparing aspect ratios. Example: a 640x480 picture (1.333) on a
         * 1080x1920 surface (0.5625) takes the first branch: width 1080, height 480*1080/640=810,
         * top (1920-810)/2=555.
         */
        protected void refreshPosition1()
        {
        	
        	int w = mSurfaceWidth;
        	int h = mSurfaceHeight;
     
            if (mbScale == true)            
            {
                float picRatio = mPicWidth / (1.0f * mPicHeight);
                float screenRatio = 0;
                            
                if (mScreenState == ScreenState.STATE_ALL)
                {   
                    screenRatio = w / (1.0f * h);
                }
                else
                {   
                    screenRatio = h / (1.0f * w);
                }
                
                Log.d("ewd", "picRatio="+picRatio+" screenRatio="+screenRatio);
                            
                if (picRatio > screenRatio)
                {                   
                    mTgtX = 0;
                    mTgtH = (mPicHeight * w) / (1.0f * mPicWidth);
                    mTgtW = w;
                    
                    mTgtY = (h - mTgtH) / 2;
                    Log.d("ewd", "111111111111111111111111");
                }
                else
                {
                    mTgtY = 0;
                    mTgtW = (mPicWidth * h) / (1.0f * mPicHeight);
                    mTgtH = h;
                    
                    mTgtX = (w - mTgtW) / 2;
                    Log.d("ewd", "mTgtW="+mTgtW+" mTgtH="+mTgtH+" h="+h+" w="+w);
                    Log.d("ewd", "222222222222222222222222");
                    
                }
            }
            else
            {
                // Without scaling the picture keeps its size, cut to the surface and centred:
                // 640x480 on 1080x1920 gives x 220, y 720.
                mTgtW = (w > mPicWidth) ?  mPicWidth : w;
                mTgtH =  (h > mPicHeight) ? mPicHeight : h;
                mTgtX = (w - mTgtW) / 2;
                mTgtY = (h - mTgtH) / 2;
                Log.d("ewd", "333333333333333333333333333");
            }

            if (mDstR == null)
            {
                mDstR = new RectF();
            }

            {
            	mDstR.left   = mTgtX;
            	mDstR.top    = mTgtY;
            	mDstR.right  = mTgtX + mTgtW;
            	mDstR.bottom = mTgtY + mTgtH;
            }
        }

        

        /**
         * Letterboxes the picture: the smaller of the two axis scales wins, so all of the picture
         * fits. surfaceChanged and dimensionChanged both call this, so whichever comes last sets
         * the final rectangle. Example in STATE_ALL: 640x480 on 1080x1920 gives xRatio 1.6875 and
         * yRatio 4, so the width fills, the height is 810 and the top is 555.
         */
        protected void refreshPosition()
        {
        	Log.d("ewd","refreshPosition");
        	
        	if(!mIsDimensonChanged){
        		Log.d("ewd","值："+ (!mIsDimensonChanged));
        	}else{
        		int w = mSurfaceWidth;
        		int h = mSurfaceHeight;

        		if (mbScale == true)
        		{
        			float xRatio = 0;
        			float yRatio = 0;
        			if (mScreenState == ScreenState.STATE_FULL)
        			{   
        				// picture is drawn rotated by 90 degrees, so width and height swap
        				xRatio = w / (1.0f * mPicHeight);
        				yRatio = h / (1.0f * mPicWidth);  
        				// Example: on 1080x1920, xRatio=1080/480=2.25 and yRatio=1920/640=3, so
        				// width 1080, height 640*2.25=1440, top 240. The rectangle is in unrotated
        				// surface coordinates; frameReady maps it for the rotated canvas.
        				if (xRatio < yRatio)
        				{       
        					Log.d("ewd","all");
        					mTgtX = 0;
        					mTgtW = w;                
        					mTgtH = mPicWidth * xRatio;
        					mTgtY = (h - mTgtH) / 2;
        				}
        				else
        				{  
        					Log.d("ewd","xiao.....");
        					mTgtY = 0;
        					mTgtH = h;                  
        					mTgtW = mPicHeight * yRatio;
        					mTgtX = (w - mTgtW) / 2;
        				}
        			}
        			else
        			{     
        				xRatio = w / (1.0f * mPicWidth);
        				yRatio = h / (1.0f * mPicHeight);
        				if (xRatio < yRatio)
        				{                   
        					mTgtX = 0;
        					mTgtW = w;                    
        					mTgtH = (mPicHeight * xRatio);
        					mTgtY = (h - mTgtH) / 2;
        				}
        				else
        				{                   
        					mTgtY = 0;
        					mTgtH = h;                    
        					mTgtW = (mPicWidth * yRatio);
        					mTgtX = (w - mTgtW) / 2;
        				}
        			}
        			 Log.d("ewd","xRatio="+xRatio+" yRatio="+yRatio+" w="+w+" h="+h);
                     Log.d("ewd","mTgtX="+mTgtX+" mTgtY="+mTgtY+" mTgtW="+mTgtW+" mTgtH="+mTgtH);
        		}
        		else
        		{       
        			mTgtW = (w > mPicWidth) ?  mPicWidth : w;
        			mTgtH =  (h > mPicHeight) ? mPicHeight : h;
        			mTgtX = (w - mTgtW) / 2;
        			mTgtY = (h - mTgtH) / 2;
        			Log.d("ewd", "333333333333333333333333333");
        		}

        		// Created on first use; frameReady reads it without a check, so no frame may come
        		// before a picture size.
        		if (mDstR == null)
        		{
        			mDstR = new RectF();
        		}

        		{
        			mDstR.left   = mTgtX;
        			mDstR.top    = mTgtY;
        			mDstR.right  = mTgtX + mTgtW;
        			mDstR.bottom = mTgtY + mTgtH; 	
        		}
        	}
        }



    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // Scaling is on by default.
        mbScale = true;
        mInvalidCnt = 0;
    } 

    /**
     * Replaces the buffers and bitmap on every size change. Example: 640x480 gives 153600 ints,
     * which is 640*480*2 bytes. It always returns true, since a new array is never null.
     */
    @Override
    public boolean dimensionChanged(int w, int h)
    {
        Log.d("ewd", "dimensionChanged: " + w + " * " + h);
        mPicWidth = w;
        mPicHeight = h;
	mBmp = null;
	mColors = null;
	
		// RGB_565 pixels take two bytes, so half as many ints hold a frame
		mColors = new int[w * h / 2];
        mBmpBuffer = IntBuffer.wrap(mColors);
		mBmp = Bitmap.createBitmap(mPicWidth, mPicHeight, Bitmap.Config.RGB_565);
        mInvalidCnt++;
		mIsDimensonChanged = true;
		// If the surface size is still zero here, the later surfaceChanged computes the rectangle
		// again.
		refreshPosition();
		

        return mColors != null;
    }

    @Override
    public int[] getColorBuffer()
    {
        // Null before the first size and again after a subclass drops mColors.
        Log.d("ewd", "getColorBuffer()........mColors:"+mColors);
        return mColors;
    }

    @Override
    public void frameReady()
    {
        // lockCanvas gives null while the surface is not ready; the frame is then skipped.
        Canvas c = mSurfaceHolder.lockCanvas();
        if (c != null)
        {
            if (mInvalidCnt > 1)
                c.drawRGB(0, 0, 0);
		((Buffer) mBmpBuffer).rewind();
            	mBmp.copyPixelsFromBuffer(mBmpBuffer);
                // After the clip, the black fill covers only the picture area.
                c.clipRect(mDstR.left, mDstR.top, mDstR.right, mDstR.bottom);
            	c.drawRGB(0, 0, 0);
            	// Mirroring replaces mBmp with a new bitmap of the same size, which the next frame
            	// copies into.
            	switch(frameway)
        		{
        		case 2:
        			mBmp = rotate(mBmp,90);
        			break;
        		case 3:
        			mBmp = rotate(mBmp,180);
        			break;
        		default:
        			break;
        		}

            	if(mScreenState == ScreenState.STATE_FULL) 
            	{			
            		c.save();
            		c.rotate(90);
            		// After rotate(90), a canvas point (x, y) lands on the screen at (-y, x). So
            		// (top, -right, bottom, -left) puts the picture back inside mDstR. Example:
            		// (0,240,1080,1680) becomes (240,-1080,1680,0).
            		mNewDst.set(mDstR.top, -mDstR.right, mDstR.bottom, -mDstR.left);        
            		c.drawBitmap(mBmp, null, mNewDst, null);
            		c.restore();
            	}
            	else 
            	{
            		c.drawBitmap(mBmp, null, mDstR, null);
            	}            	
            	mSurfaceHolder.unlockCanvasAndPost(c);

        }
    }

        // rotate the bitmap
         public Bitmap rotateDegrees(Bitmap bm, int orientationDegree) {
              // Gives back the input for null or 0 degrees. Otherwise it returns a rotated copy
              // and recycles the input, so the caller must no longer use bm.
              if (bm == null || orientationDegree == 0) {
                   return bm;
              }
              Matrix m = new Matrix();
              m.setRotate(orientationDegree);
              Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth()
                        , bm.getHeight(), m, true);
              bm.recycle();
              return resizedBitmap;
         }
         
         // mirrors the bitmap: 90 flips vertically, 180 flips horizontally
         public static Bitmap rotate(Bitmap bm, int orientationDegree) {
             // Gives back null, not the input, for 0 degrees. Angles other than 90 and 180 copy
             // the bitmap with an identity matrix.
             if (orientationDegree == 0 || null == bm) {
                 return null;
             }

             Matrix m = new Matrix();
             if(orientationDegree == 90)
            	 m.setScale(1f, -1f);
            if(orientationDegree == 180)
            	 m.setScale(-1f, 1f);

             Bitmap canvasBitmap;
			try {
				canvasBitmap = Bitmap.createBitmap(bm,0,0,bm.getWidth(), bm.getHeight(), m,true);
				
	             // createBitmap may return the source itself, which then must not be recycled.
	             if (bm != canvasBitmap) {
	                 bm.recycle();
	             }
	             bm = canvasBitmap;
			} catch (OutOfMemoryError e) {
			}

             // After an OutOfMemoryError the input bitmap comes back unchanged.
             return bm;
         }

    @Override
    public byte[] allocateAudioBuffer()
    {
        // At 8000 Hz mono 16-bit, audio runs at 16000 bytes per second, so the buffer holds one
        // second. Each call creates a new track and releases the one before.
        if (mAudioTrack != null)
            mAudioTrack.release();
        // The last argument is the streaming mode, so audioReady can feed data as it arrives.
        mAudioTrack = new AudioTrack(
	        AudioManager.STREAM_MUSIC,
	        8000, // sampling frequency
	        AudioFormat.CHANNEL_OUT_MONO,
	        AudioFormat.ENCODING_PCM_16BIT,
	        16000, // buffer size
        	1 // streaming mode
	    ); 
        // Same size as the track buffer, so one full buffer fits.
        mPcmAudio = new byte[16000];
        mAudioTrack.play();
        Log.i("ewd", "allocateAudioBuffer...................");
        return mPcmAudio;
    }

    @Override
    public void audioReady(int nSize)
    {
        if(statue){
        // Writes the first nSize bytes the producer put into mPcmAudio; nSize must not exceed
        // 16000. A negative result is only logged.
        int err = mAudioTrack.write(mPcmAudio, 0, nSize);
        Log.i("ewd", "audioReady...................");
        if (err < 0)
            Log.i("audioReady", "AudioTrack::write: " + err);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Returning true consumes every key, including Back, so keys never close the screen;
        // LiveVideoActivity1 leaves through its own button.
        return true;
    }
}
