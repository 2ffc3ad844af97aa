/*
 * Runs the activity under Robolectric with native graphics and checks page turns pixel for pixel.
 * Each test seeds the bookmark through DBHelper, launches, drives the PageWidget with made-up
 * touches, and compares the window's drawing with a page drawn by a lone BookPageFactory. The
 * stored bookmark is then read back. store must come before launch, since a launch opens at the
 * stored page.
 */
package weltanor.workspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Launches the app as Android would; running this class alone starts the book. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SHBook26ActivityTest {
    SHBook26Activity activity;
    PageWidget widget;
    int w, h;
    DBHelper source;
    SQLiteDatabase db;

    @Before
    public void openDatabase() {
        // This runs before each test, so db is open for store and stored.
        source = new DBHelper(RuntimeEnvironment.getApplication());
        db = source.getWritableDatabase();
    }

    void launch() {
        activity = Robolectric.buildActivity(SHBook26Activity.class).setup().get();
        // The content view's first child is taken as the widget; any other view there fails the
        // cast.
        widget = (PageWidget) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Taking the size from the activity's bitmap keeps both bitmaps the same size, which
        // sameAs needs.
        w = activity.mCurPageBitmap.getWidth();
        h = activity.mCurPageBitmap.getHeight();
    }

    void store(int page) {
        source.getBookmarkPage(db);
        // With no where clause, every bookmark row gets the page.
        db.execSQL("update bookmark set pagenumber = ?", new Object[] {page});
    }

    int stored() {
        return source.getBookmarkPage(db);
    }

    void touch(int action, float x, float y) {
        // Down and event times and meta state are all 0; dispatchTouchEvent takes the view's
        // normal touch path.
        widget.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    void idle() {
        // Moves the paused main looper's clock on a second and runs what falls due, long enough
        // for a release animation to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    void tap(float x) {
        // The x alone picks the side: near the right edge the right corner turns forward, near the
        // left edge the left corner turns back.
        touch(MotionEvent.ACTION_DOWN, x, h / 2);
        touch(MotionEvent.ACTION_UP, x, h / 2);
        idle();
    }

    /** Compares what the window draws with a page that a BookPageFactory draws alone. */
    void assertShows(int page) throws Exception {
        Bitmap shown = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        activity.getWindow().getDecorView().draw(new Canvas(shown));
        // Font size 0 takes the default, 24.
        BookPageFactory f = new BookPageFactory(w, h, 0);
        f.setBgBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.bg));
        f.openbook();
        f.goToBookMark(page);
        Bitmap expected = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        f.onDraw(new Canvas(expected));
        assertTrue("page " + page, shown.sameAs(expected));
    }

    @Test
    public void opensAtBookmark() throws Exception {
        launch();
        assertShows(1);
        // A fresh database opens at page 1 and stores it.
        assertEquals(1, stored());
        store(57);
        launch();
        assertShows(57);
        Cursor[] read = new Cursor[1];
        // Flags 0 open the file read-write; the factory keeps the cursor that getBookmarkPage's
        // query builds, so its closed state can be checked after the call.
        SQLiteDatabase reader = SQLiteDatabase.openDatabase(db.getPath(),
                (d, driver, table, query) -> read[0] = new SQLiteCursor(driver, table, query), 0);
        source.getBookmarkPage(reader);
        reader.close();
        assertTrue("cursor closed", read[0].isClosed());
    }

    @Test
    public void startsOverAfterLastPage() throws Exception {
        // A bookmark on the last page, 194, opens at page 1 instead.
        store(194);
        launch();
        assertShows(1);
        assertEquals(1, stored());
        tap(w - 10);
        assertEquals(2, stored());
    }

    @Test
    public void rightHalfTurnsToNextPageAndLastPageStays() throws Exception {
        store(193);
        launch();
        tap(w - 10);
        assertShows(194);
        assertEquals(194, stored());
        // This tap finds no later page: the view keeps 194 while the bookmark goes back to 1.
        tap(w - 10);
        assertShows(194);
        assertEquals(1, stored());
    }

    @Test
    public void leftHalfTurnsBackAndFirstPageStays() throws Exception {
        store(2);
        launch();
        // x = 10 is in the left half, so corner 0 turns back.
        tap(10);
        assertShows(1);
        assertEquals(1, stored());
        tap(10);
        assertShows(1);
        assertEquals(1, stored());
    }

    @Test
    public void curlFollowsFingerFinishesAloneAndStopsOnNewTouch() throws Exception {
        store(3);
        launch();
        touch(MotionEvent.ACTION_DOWN, 10, 10); // the top left corner turns back to page 2
        touch(MotionEvent.ACTION_MOVE, 100, 0); // the fold stands left of the page number
        assertShows(3);
        touch(MotionEvent.ACTION_MOVE, w - 1, 0); // and now right of it
        assertShows(2);
        // The release carries the left corner on toward 2W, so after idling the fold has left the
        // page and page 2 fills it.
        touch(MotionEvent.ACTION_UP, 100, 0);
        idle();
        assertShows(2);
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        // No idle here, so this second turn's animation is still pending when the next touch
        // lands.
        touch(MotionEvent.ACTION_UP, 100, 0);
        // Held at the bottom right corner, a turn to page 2 that the running one must not carry on.
        touch(MotionEvent.ACTION_DOWN, w - 10, h - 10);
        // The clock now runs; page 1 must still show, so the earlier animation did not move the
        // touch point off the held corner.
        idle();
        assertShows(1);
    }

    @Test
    public void upgradeDropsBookmarkAndSeedsPageOne() throws Exception {
        store(5);
        // Called straight on the open database: the stored 5 does not survive, launch shows page
        // 1, and the next turn stores 2.
        source.onUpgrade(db, 1, 2);
        launch();
        assertShows(1);
        tap(w - 10);
        assertEquals(2, stored());
    }
}
