/*
 * Shows the book full screen as a page-turning view and keeps the reading position in the SQLite
 * bookmark. onCreate reads the saved page through DBHelper, creates two screen-sized bitmaps, and
 * has BookPageFactory open the book at that page and draw it into the current-page bitmap. Each
 * touch-down redraws the current page, moves the factory one page back or forward depending on
 * drag direction, and stores the new page number. It then draws the target page into the second
 * bitmap for PageWidget to animate. The database stays open for the activity's lifetime and is
 * closed in onDestroy.
 */
package weltanor.workspace;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.IOException;

public class SHBook26Activity extends Activity {
	
    Bitmap mCurPageBitmap,mNextPageBitmap;
    Canvas mCurPageCanvas,mNextPageCanvas;
    BookPageFactory pagefactory;
    private int x_fontSize = 0;
	private PageWidget mPageWidget;
	private boolean status;
	private DBHelper source;
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
    	
    	source = new DBHelper(this);
    	
    	
        final SQLiteDatabase db = source.getWritableDatabase();
        int i = source.getBookmarkPage(db);
        
        // A bookmark on the last page restarts the book, so a stored 194 both opens page 1 now and
        // is written back as 1.
        if(i==source.getMaxPage()){
        	i=1;
        	source.UpdateFirsPage(db);
        }
        super.onCreate(savedInstanceState);
        
        // The no-title feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        getWindow().setFlags(
        		/* 设置屏幕全屏显示 */
        		WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN
        		);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int m_width = dm.widthPixels;
        int m_height = dm.heightPixels;
        mPageWidget = new PageWidget(this);
        mPageWidget.setWidth(m_width);
        mPageWidget.setHeight(m_height);
        setContentView(mPageWidget);
        
        // Both bitmaps match the full display so either page can fill the screen.
        mCurPageBitmap = Bitmap.createBitmap(m_width, m_height, Bitmap.Config.ARGB_8888);
        mNextPageBitmap = Bitmap.createBitmap(m_width, m_height, Bitmap.Config.ARGB_8888);

        mCurPageCanvas = new Canvas(mCurPageBitmap);
        mNextPageCanvas = new Canvas(mNextPageBitmap);
        pagefactory = new BookPageFactory(m_width, m_height,x_fontSize);
        pagefactory.setBgBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.bg));
 
        try {
			pagefactory.openbook();
			pagefactory.goToBookMark(i);
			pagefactory.onDraw(mCurPageCanvas);
        } catch (IOException e1) {
			e1.printStackTrace();
        } 
   
            // Until the first touch, the same bitmap serves as both the current and the next page.
            mPageWidget.setBitmaps(mCurPageBitmap, mCurPageBitmap);
 
       
        mPageWidget.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
                if (v == mPageWidget) {
                    if (e.getAction() == MotionEvent.ACTION_DOWN) {
                        mPageWidget.abortAnimation();
                        mPageWidget.calcCornerXY(e.getX(), e.getY());
                        
                        try {
                			// The current bitmap is redrawn before the factory moves, so it shows
                			// the page being left.
                			pagefactory.onDraw(mCurPageCanvas);
                        } catch (IOException e1) {
                			e1.printStackTrace();
                        } 
                       
                        if (mPageWidget.DragToRight()) {
                        	try {
        						pagefactory.prePage();
        						// The stored page changes on touch-down, before any animation, and
        						// if prePage throws, this update is skipped.
        						source.PrePageNumber(db);
        						
                            } catch (IOException e1) {
        						e1.printStackTrace();
                        	} 
							
                            // At the first page, returning false skips drawing the next page and
                            // doTouchEvent, so no turn is animated.
                            if (pagefactory.isfirstPage())
                            	return false;
                            else
                            try {
        						pagefactory.onDraw(mNextPageCanvas);
        					} catch (IOException e1) {
        						e1.printStackTrace();
        					} 
                        }              
                        else {
                        	try {
	        						pagefactory.nextPage();
	        						source.NextPageNumber(db);
	        						
	        					} catch (IOException e1) {
	        						e1.printStackTrace();
	        					} 
                        	    // At the last page the event likewise stops here, without a turn.
                        	    if (pagefactory.islastPage())
                                	return false;
                                else
							try {
								pagefactory.onDraw(mNextPageCanvas);
							} catch (IOException e1) {
								e1.printStackTrace();
							} 
                            
                        }
                        mPageWidget.setBitmaps(mCurPageBitmap, mNextPageBitmap);
                    }
              
                    // Move and release events also reach doTouchEvent, but only touch-down changes
                    // pages.
                    return mPageWidget.doTouchEvent(e);
                }
                
                return false;
			}
        	
        });
    }

    @Override
    protected void onDestroy() {
        // Closes the database that onCreate opened and the touch listener kept using.
        source.close();
        super.onDestroy();
    }
}
