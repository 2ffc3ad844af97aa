/*
 * Draws a page turn: the current bitmap fills the view, and the next bitmap is clipped to the side
 * of the fold nearer the chosen corner. Touches move mTouch at once; a release starts the
 * Scroller, and computeScroll copies its position into mTouch and redraws until it ends. Width,
 * height and corner must be set before touches arrive, as the fold math reads them.
 */
package weltanor.workspace;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

/**
 * Turns a page: the corner nearest the touch follows the finger, and the fold is the line halfway
 * between that corner and the finger. The side of the fold nearer the corner shows the next page.
 */
public class PageWidget extends View {
    private int mWidth;
    private int mHeight;
    private int mCornerX;
    private int mCornerY;
    private PointF mTouch = new PointF();
    private Path mPath = new Path();
    private Bitmap mCurPageBitmap, mNextPageBitmap;
    private Scroller mScroller;

    public PageWidget(Context context) {
        super(context);
        mScroller = new Scroller(context);
    }

    public void setWidth(int w) {
        mWidth = w;
    }

    public void setHeight(int h) {
        mHeight = h;
    }

    public void setBitmaps(Bitmap cur, Bitmap next) {
        mCurPageBitmap = cur;
        mNextPageBitmap = next;
        invalidate();
    }

    /** Picks the page corner nearest the touch. */
    public void calcCornerXY(float x, float y) {
        // With a width of 480, x = 240 picks corner 0 and x = 241 picks corner 480.
        mCornerX = x <= mWidth / 2 ? 0 : mWidth;
        mCornerY = y <= mHeight / 2 ? 0 : mHeight;
    }

    /** A corner on the left edge turns back a page. */
    public boolean DragToRight() {
        return mCornerX == 0;
    }

    public boolean doTouchEvent(MotionEvent e) {
        mTouch.set(e.getX(), e.getY());
        if (e.getAction() == MotionEvent.ACTION_UP) {
            // Carries the corner on to its mirror image over the opposite edge, where the next
            // page fills the whole page.
            int dx = (int) (2 * (mWidth - mCornerX) - mCornerX - mTouch.x);
            mScroller.startScroll((int) mTouch.x, (int) mTouch.y, dx, (int) (mCornerY - mTouch.y));
        }
        invalidate();
        return true;
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            mTouch.set(mScroller.getCurrX(), mScroller.getCurrY());
            // Each redraw calls computeScroll again, so frames keep coming until
            // computeScrollOffset reports the end.
            postInvalidate();
        }
    }

    public void abortAnimation() {
        // The touch point stays wherever the scroller last put it.
        mScroller.forceFinished(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(mCurPageBitmap, 0, 0, null);
        float dx = mCornerX - mTouch.x;
        float dy = mCornerY - mTouch.y;
        float len = (float) Math.hypot(dx, dy);
        // A touch exactly on the corner leaves no direction to fold along, so only the current
        // page is drawn.
        if (len == 0) {
            return;
        }
        // A rectangle wider and deeper than the page, on the corner's side of the fold.
        float l = 2 * (mWidth + mHeight) / len;
        // The fold passes through this midpoint of corner and touch.
        float mx = (mCornerX + mTouch.x) / 2;
        float my = (mCornerY + mTouch.y) / 2;
        mPath.reset();
        // The first two points lie on the fold, either side of the midpoint along (-dy, dx); the
        // last two add (dx, dy)·l to them, reaching toward the corner, and l makes each offset 2(W
        // + H) long.
        mPath.moveTo(mx - dy * l, my + dx * l);
        mPath.lineTo(mx + dy * l, my - dx * l);
        mPath.lineTo(mx + (dx + dy) * l, my + (dy - dx) * l);
        mPath.lineTo(mx + (dx - dy) * l, my + (dx + dy) * l);
        mPath.close();
        // Save and restore keep the clip from lasting past this draw.
        canvas.save();
        canvas.clipPath(mPath);
        canvas.drawBitmap(mNextPageBitmap, 0, 0, null);
        canvas.restore();
    }
}
