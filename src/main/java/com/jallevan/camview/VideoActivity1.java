/*
 * A simpler form of VideoActivity's frame drawing. dimensionChanged allocates the pixel array,
 * buffer and bitmap and also computes an integer destination rectangle from the SurfaceView's
 * current bounds. frameReady copies the array into the bitmap and draws it inside that rectangle,
 * with no full-screen turn and no flipping.
 */
package com.jallevan.camview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.nio.IntBuffer;

public abstract class VideoActivity1  extends Activity implements ColorArray{
    SurfaceView msvContent;

    SurfaceHolder mSurfaceHolder;
    
    IntBuffer mBmpBuffer;
    
    int mPicWidth;
    
    int mPicHeight;
    
    /**
     * The target values are ints, so proportional sizes are truncated.
     */
    int mTgtW; 
    
    int mTgtH; 
    
    int mTgtX;
    
    int mTgtY;
    
    int[] mColors;
    
    RectF mDstR;
    
    Bitmap mBmp;
    
    int frameway = 1;
	
	boolean mbScale;
	int mInvalidCnt;
    
	Rect mSrcR;

	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		
		mbScale = true;
		mInvalidCnt = 0;
		MyApplication.getInstance().addActivity(this);
    }
	
	@Override
	public boolean dimensionChanged(
			int width, int height) {
		Log.i("info", "dimensionChanged: " + width + " * " + height);
		mPicWidth = width;
		mPicHeight = height;
		// Reads the view's laid-out bounds, so the view must already be laid out for the size to
		// mean anything.
		int w = msvContent.getRight() - msvContent.getLeft();
		int h = msvContent.getBottom() - msvContent.getTop();
		if (mbScale) {
			// Example: 1280x720 view, 640x480 picture: 1.33 is not above 1.78, so the height
			// fills: mTgtW = 640*720/480 = 960 and mTgtX = (1280-960)/2 = 160.
			if ( mPicWidth / (mPicHeight * 1.0f) > w / (h * 1.0f) ) 
			{
				//根据宽度计算
				mTgtX = 0;
				mTgtW = w;
				mTgtH = (mPicHeight*w)/mPicWidth;
				mTgtY = (h - mTgtH) / 2;
			} 
			else {
				//根据高度计算
				mTgtY = 0;
				mTgtH = h;
				mTgtW = (mPicWidth*h)/mPicHeight;
				mTgtX = (w - mTgtW) / 2;
			}
		} 
		else {
			mTgtW = (w > mPicWidth) ? mPicWidth : w;
			mTgtH = (h > mPicHeight) ? mPicHeight : h;
			mTgtX = (w - mTgtW) / 2;
			mTgtY = (h - mTgtH) / 2;
		}
		// mSrcR and mDstR are created together, so checking one covers both.
		if (this.mSrcR == null) {
			this.mSrcR = new Rect();
			mDstR = new RectF();
		}
		
		//创建bitmap及传递数组及buffer
		mBmp = null;
		mColors = null;
		mBmp = Bitmap.createBitmap(mPicWidth, mPicHeight, Bitmap.Config.ARGB_8888);
		mColors = new int[width*height];
		mBmpBuffer = IntBuffer.wrap(mColors);
		
		mSrcR.top = mSrcR.left = 0;
		mSrcR.right = mPicWidth;
		mSrcR.bottom = mPicHeight;
		
		mDstR.left = mTgtX;
		mDstR.top = mTgtY;
		mDstR.right = mTgtX + mTgtW;
		mDstR.bottom = mTgtY + mTgtH;
		
		mInvalidCnt ++;
		
		return mColors != null;
	}

	@Override
	public int[] getColorBuffer() {
		return mColors;
	}
	
	@Override
	public void frameReady(){
		Canvas canvas = mSurfaceHolder.lockCanvas();
		if(canvas != null){
			if(mInvalidCnt > 1){
				canvas.drawRGB(0, 0, 0);
			}
			// Resets the buffer position so each frame is copied from the start of the array.
			mBmpBuffer.rewind();
			mBmp.copyPixelsFromBuffer(mBmpBuffer);

			// The mDstR edges come from ints, so the casts lose nothing.
			Rect mClipRect=new Rect();
			mClipRect.left=(int)mDstR.left;
			mClipRect.right=(int)mDstR.right;
			mClipRect.top=(int)mDstR.top;
			mClipRect.bottom=(int)mDstR.bottom;
			canvas.clipRect(mClipRect);
			canvas.drawRGB(0, 0, 0);

			canvas.drawBitmap(mBmp, null, mDstR, null);
			
			mSurfaceHolder.unlockCanvasAndPost(canvas);
		}
	} 
}
