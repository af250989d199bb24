/*
 * Draws a page turn in which the moving page is a strip ending at an edge `left`, laid over the
 * page beneath, with a 30-pixel shadow fading to the right of that edge. onDraw works out the edge
 * from the touch start downX and the current offsetX. startAnimation gives the scroller the
 * distance from offsetX to a finished or cancelled turn.
 */
package com.tormelin.ereader.readerengine.animation;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * 带阴影效果的翻页动效
 */
public class ShadowPageAnimation extends BasePageAnimation {

	public Rect leftRc = new Rect(0, 0, pageWidth, pageHeight); // 绘制时的源区域
	public Rect rightRc = new Rect(0, 0, pageWidth, pageHeight); // 绘制时的目标区域

	public GradientDrawable shadow; // 所要绘制的阴影

	public ShadowPageAnimation(int width, int height, View view,
			PageAnimation.PageAnimationListener listener) {
		super(width, height, view, listener);
		int[] color = new int[] { 0x66000000, 0x00000000 };
		// The shadow goes from semi-transparent black at the edge to fully transparent, so it
		// fades away from the moving page.
		shadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, color);
		shadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);
	}

	/**
	 * @param left 阴影的左边位置
	 * @param cv 画布
	 */
	public final void drawShadow(int left, Canvas cv) {
		int swidth = 30; // 默认的阴影宽度
		swidth = left + swidth;
		shadow.setBounds(left, 0, swidth, screenHeight);
		shadow.draw(cv);
	}

	@Override
	public void onDraw(Canvas cv) {
		int left = 0; 

		if (direction == PageAnimation.Direction.NEXT) {
			// 下一页
			left = (int) (pageWidth - downX + offsetX);

			// The clamp keeps the strip no wider than the page when the finger has moved right of
			// where it went down.
			if (left > pageWidth) {
				left = (int) pageWidth;
			}

			// Only leftRc.left and rightRc.right change, so the rightmost `left` pixels of the
			// page are copied to x 0..left; e.g. pageWidth 1080, downX 900 and offsetX 600 give
			// left 780, copying x 300..1080 to 0..780, with the shadow at 780..810.
			leftRc.left = (int) (pageWidth - left);
			rightRc.right = (int) left;

			// 先画下一页
			cv.drawBitmap(pageBitmaps.get(2), 0, 0, null);
			// 再画当前页的剩余部分
			cv.drawBitmap(pageBitmaps.get(1), leftRc, rightRc, null);
			drawShadow(left, cv);
		} else {
			// 上一页
			left = (int) (offsetX - downX);

			if (left > pageWidth) {
				left = (int) pageWidth;
			}

			leftRc.left = (int) (pageWidth - left);
			rightRc.right = (int) left;

			// 第一页画为当前页面
			cv.drawBitmap(pageBitmaps.get(1), 0, 0, null);
			// 第二页画为上一页
			cv.drawBitmap(pageBitmaps.get(0), leftRc, rightRc, null);
			// 阴影
			drawShadow(left, cv);
		}
	}

	@Override
	public void startAnimation() {
        int dx;

        if (direction == PageAnimation.Direction.NEXT) {
                if (isCancelled) {
                        int start = (int) (pageWidth - downX + offsetX);
                        if (start > pageWidth) {
                                start = pageWidth;
                        }
                        // A cancelled turn moves by the gap back to a full-width strip, which puts
                        // the current page back in place.
                        dx = pageWidth - start;
                }
                else{
                        // A completed turn moves by minus the strip width, so the edge ends at 0.
                        dx = (int) -(offsetX + (pageWidth - downX));
                }
        } else {
                if (isCancelled) {
                        dx = (int) -(offsetX - downX);
                }
                else{
                        dx = (int) (pageWidth - (offsetX - downX));
                }
        }
        // 速度由实际的Move距离来决定
        int duration = Math.abs(dx) * 300 / pageWidth;
        // The duration grows with distance: a full page width takes 300 ms.
        scroller.startScroll((int) offsetX, 0, dx, 0, duration);
        super.startAnimation();
	}
}
