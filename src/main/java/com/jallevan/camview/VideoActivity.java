/*
 * Base activity that draws video frames onto a SurfaceView. dimensionChanged, given the frame
 * size, allocates an int pixel array, an IntBuffer over it and an ARGB_8888 bitmap. getColorBuffer
 * hands out that array, and frameReady copies it into the bitmap and draws it. refreshPosition
 * turns the picture size and mSurfaceWidth and mSurfaceHeight, which subclasses set, into the
 * destination rectangle mDstR. mScreenState set to STATE_FULL draws the picture turned a quarter
 * turn, and frameway selects a flip.
 */
package com.jallevan.camview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.nio.IntBuffer;

public abstract class VideoActivity extends Activity implements ColorArray {
	SurfaceView msvContent;

	SurfaceHolder mSurfaceHolder;

	IntBuffer mBmpBuffer;

	int mPicWidth;

	int mPicHeight;

	float mTgtW;

	float mTgtH;

	float mTgtX;

	float mTgtY;

	int[] mColors;

	RectF mDstR;

	Bitmap mBmp;

	/**
	 * 1 draws frames as they are, 2 flips them top to bottom, 3 flips them left to right (see
	 * rotate); any other value draws them as is.
	 */
	int frameway = 1;

	boolean mbScale;
	/**
	 * Counts dimensionChanged calls; once it is above 1, frameReady blanks the whole canvas so
	 * leftovers from an earlier layout disappear.
	 */
	int mInvalidCnt;

	Rect mSrcR;
	protected int mSurfaceHeight = 0;
	protected int mSurfaceWidth = 0;
	protected ScreenState mScreenState = ScreenState.STATE_ALL;
	/**
	 * Set by dimensionChanged; refreshPosition and refreshPosition1 return without changes until
	 * it is true.
	 */
	protected boolean mIsDimensonChanged = false;
	/**
	 * Reused for every full-screen frame so no rectangle is allocated per draw.
	 */
	private RectF mNewDst = new RectF();

	enum ScreenState {
		STATE_ALL, STATE_FULL,
	}

	/**
	 * Letterboxes by comparing aspect ratios; in STATE_FULL the screen ratio is inverted to h/w.
	 * Example: surface 1280x720, picture 640x480: picRatio 1.33 is not above 1.78, so the height
	 * fills: mTgtW = 640*720/480 = 960 and mTgtX = 160.
	 */
	protected void refreshPosition1() {
		if (mIsDimensonChanged == false)
			return;
		int w = mSurfaceWidth;
		int h = mSurfaceHeight;
		if (mbScale) {
			float picRatio = mPicWidth / (mPicHeight * 1.0f);
			float screenRatio;
			if (mScreenState == ScreenState.STATE_ALL) {
				screenRatio = w / (h * 1.0f);
			} else {
				screenRatio = h / (w * 1.0f);
			}
			Log.d("ewd", "picRatio=" + picRatio + " screenRatio=" + screenRatio);
			if (picRatio > screenRatio) {
				// 图片的宽要拉伸到满屏，高度按图片比例计算
				mTgtX = 0;
				mTgtH = (mPicHeight * w) / (mPicWidth * 1.0f);
				mTgtW = w;
				mTgtY = (h - mTgtH) / 2;
				Log.d("ewd", "111111111111111111111111");
			} else {
				// 图片的高要拉伸到满屏,宽度按图片比例计算
				mTgtY = 0;
				mTgtW = (mPicWidth * h) / (mPicHeight * 1.0f);
				mTgtH = h;
				mTgtX = (w - mTgtW) / 2;
				Log.d("ewd", "mTgtW=" + mTgtW + " mTgtH=" + mTgtH
						+ " h=" + h + " w=" + w);
				Log.d("ewd", "222222222222222222222222");
			}
		} else {
			// Without scaling the picture keeps its size, cropped to the surface and centred:
			// 640x480 on 1280x720 gives a 640x480 rectangle at (320, 120).
			mTgtW = (w > mPicWidth) ? mPicWidth : w;
			mTgtH = (h > mPicHeight) ? mPicHeight : h;
			mTgtX = (w - mTgtW) / 2;
			mTgtY = (h - mTgtH) / 2;
			Log.d("ewd", "333333333333333333333333333");
		}

		if(mDstR == null){
			mDstR = new RectF();
		}

		mDstR.left = mTgtX;
		mDstR.top = mTgtY;
		mDstR.right = mTgtX + mTgtW;
		mDstR.bottom = mTgtY + mTgtH;
	}

	protected void refreshPosition() {
		Log.d("ewd", "refreshPosition");
		if (mIsDimensonChanged == false)
			return;
		int w = mSurfaceWidth;
		int h = mSurfaceHeight;

		if (mbScale) {
			float xRatio;
			float yRatio;
			// In STATE_FULL the picture is drawn turned a quarter turn, so its height is fitted
			// against the surface width and its width against the surface height.
			if (mScreenState == ScreenState.STATE_FULL) {
				// 全屏状态
				// 对高宽进行交换
				xRatio = w / (mPicHeight * 1.0f);
				yRatio = h / (mPicWidth * 1.0f);
				// The smaller factor wins so the whole picture fits. Example: surface 1280x720,
				// picture 640x480: xRatio = 1280/480 = 2.67, yRatio = 720/640 = 1.125, so the
				// height fills: mTgtW = 480*1.125 = 540 and mTgtX = (1280-540)/2 = 370.
				if (xRatio < yRatio) {
					Log.d("ewd", "all");
					// 把大图全部显示出来
					mTgtX = 0;
					mTgtW = w;
					mTgtH = mPicWidth * xRatio;
					mTgtY = (h - mTgtH) / 2;
				} else {
					// 把小图放大充满矩形区域
					mTgtY = 0;
					mTgtH = h;
					mTgtW = mPicHeight * yRatio;
					mTgtX = (w - mTgtW) / 2;
				}
			} else {
				xRatio = w / (mPicWidth * 1.0f);
				yRatio = h / (mPicHeight * 1.0f);

				// Example: surface 1280x720, picture 640x480: xRatio 2 and yRatio 1.5, so the
				// height fills: mTgtW = 640*1.5 = 960 and mTgtX = 160.
				if (xRatio < yRatio) {
					// 把大图全部显示出来
					mTgtX = 0;
					mTgtW = w;
					mTgtH = mPicHeight * xRatio;
					mTgtY = (h - mTgtH) / 2;
				} else {
					// 把小图放大充满矩形区域
					mTgtY = 0;
					mTgtH = h;
					mTgtW = mPicWidth * yRatio;
					mTgtX = (w - mTgtW) / 2;
				}
			}

			Log.d("ewd", "xRatio=" + xRatio + " yRatio=" + yRatio + " w=" + w
					+ " h=" + h);
			Log.d("ewd", "mTgtX=" + mTgtX + " mTgtY=" + mTgtY + " mTgtW="
					+ mTgtW + " mTgtH=" + mTgtH);
		} else {
			mTgtW = (w > mPicWidth) ? mPicWidth : w;
			mTgtH = (h > mPicHeight) ? mPicHeight : h;
			mTgtX = (w - mTgtW) / 2;
			mTgtY = (h - mTgtH) / 2;
			Log.d("ewd", "333333333333333333333333333");
		}

		// mDstR is created here and read by frameReady, so drawing needs a dimensionChanged call
		// first.
		if (mDstR == null) {
			mDstR = new RectF();
		}

		mDstR.left = mTgtX;
		mDstR.top = mTgtY;
		mDstR.right = mTgtX + mTgtW;
		mDstR.bottom = mTgtY + mTgtH;
	}

	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);

		mbScale = true;
		mInvalidCnt = 0;
		MyApplication.getInstance().addActivity(this);
	}

	@Override
	public boolean dimensionChanged(int width, int height) {
		Log.d("ewd", "dimensionChanged: " + width + " * " + height);
		mPicWidth = width;
		mPicHeight = height;
		mBmp = null;
		mColors = null;
		// One ARGB int per picture pixel, matching the bitmap, so copyPixelsFromBuffer fills it
		// exactly.
		mColors = new int[width * height];
		mBmpBuffer = IntBuffer.wrap(mColors);
		mBmp = Bitmap.createBitmap(mPicWidth, mPicHeight,
				Bitmap.Config.ARGB_8888);
		mInvalidCnt++;
		// 重置参数
		mIsDimensonChanged = true;
		// Recomputes mDstR for the new picture size using the current surface size.
		refreshPosition();
		return mColors != null;
	}

	@Override
	public int[] getColorBuffer() {
		Log.d("ewd", "getColorBuffer()");
		return mColors;
	}

	@Override
	public void frameReady() {
		Canvas canvas = mSurfaceHolder.lockCanvas();
		if (canvas != null) {
			// This fill comes before clipping, so it covers the whole surface and not only the
			// picture area.
			if (mInvalidCnt > 1) {
				canvas.drawRGB(0, 0, 0);
			}

			// copyPixelsFromBuffer starts at the buffer's position and advances it, so without the
			// rewind the next frame would start at the end.
			mBmpBuffer.rewind();
			mBmp.copyPixelsFromBuffer(mBmpBuffer);

			// Clipping to mDstR keeps the black fill and the bitmap inside the picture area.
			canvas.clipRect(mDstR.left,mDstR.top,mDstR.right,mDstR.bottom);
			canvas.drawRGB(0, 0, 0);

			switch (frameway) {
			case 1:
				break;
			case 2:
				// rotate returns a flipped copy of the same size and recycles the old bitmap; mBmp
				// keeps the copy, which receives the next frame's pixels.
				mBmp = rotate(mBmp, 90);
				break;
			case 3:
				mBmp = rotate(mBmp, 180);
				break;
			default:
				break;
			}
			
			// 增加全屏显示处理
			if (mScreenState == ScreenState.STATE_FULL) {
				canvas.save();
				canvas.rotate(90);
				// After canvas.rotate(90), a point (x, y) lands on the screen at (-y, x), so this
				// rectangle maps back onto mDstR. Example: mDstR (370, 0, 910, 720) becomes (0,
				// -910, 720, -370), which is 720 along the picture's width.
				mNewDst.set(mDstR.top, -mDstR.right, mDstR.bottom, -mDstR.left);
				canvas.drawBitmap(mBmp, null, mNewDst, null);
				canvas.restore();
			} else {
				canvas.drawBitmap(mBmp, null, mDstR, null);
			}
			
			mSurfaceHolder.unlockCanvasAndPost(canvas);
		}
	}

	/**
	 * 旋转视频
	 * @param src 位图
	 * @param degrees 旋转的角度
	 * @return
	 */
	public Bitmap rotateDegrees(Bitmap src, int degrees) {

		// 如果没有视频就返回 null
		if (null == src) {
			return null;
		}

		// 不旋转直接返回原图
		if (degrees == 0) {
			// Only a non-zero angle makes a new bitmap, and then src is recycled, so callers must
			// keep only the returned bitmap.
			return src;
		}

		////////////////////// 开始旋转视频 ////////////////////
		Bitmap bitmap = null;

		// 定义一个矩阵
		Matrix m = new Matrix();
		// 设置矩阵旋转的角度
		m.setRotate(degrees);
		// 利用工厂类生成一个位图(需要参数为 原位图,起始x坐标,起始y坐标,宽度,
		// 高度,矩阵对象,boolean类型值为真)
		bitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(),
						m, true);
		// 回收以前的位图资源
		src.recycle();

		// 返回旋转的位图
		return bitmap;
	}

	/**
	 * 翻转图片：90 为上下翻转，180 为左右翻转
	 * @param bitmap 原图片
	 * @param degrees 角度
	 */
	public static Bitmap rotate(Bitmap bitmap, int degrees) {
	       // Any other non-zero angle gets an identity matrix and so a plain copy.
	       if ((degrees != 0) && (bitmap != null)) {
	           Matrix bitmapMatrix = new Matrix();
	       	if (degrees == 90) {
	       	    bitmapMatrix.setScale(1, -1);
	       	} else if (degrees == 180) {
	       	    bitmapMatrix.setScale(-1, 1);
	       	}

	           // If the copy cannot be allocated, the OutOfMemoryError is swallowed and the
	           // unflipped bitmap is returned.
	           try {
	               Bitmap tempBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
	                       bitmap.getHeight(), bitmapMatrix,true);
	               // createBitmap can return the same object, so recycling only a different source
	               // keeps the returned bitmap usable.
	               if (bitmap != tempBitmap) {
	                   bitmap.recycle();
	                   bitmap = tempBitmap;
	               }
	           } catch (OutOfMemoryError e) {
	           }
	       }
	       else {
	           bitmap = null;
	       }

	       return bitmap;
	   }
}
