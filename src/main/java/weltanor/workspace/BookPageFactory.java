/*
 * Splits a book resource into pages and draws one page at a time over a stretched background,
 * wrapping each text line inside fixed margins. openbook must run before onDraw or the page-turn
 * methods, since they all index m_pages.
 */
package weltanor.workspace;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.IOException;
import java.io.InputStream;

/**
 * Draws the pages of the book, book.txt beside this class: UTF-8 text in which a form feed ends
 * each page.
 */
public class BookPageFactory {
    private int mWidth;
    private int mHeight;
    private int m_fontSize;
    private int marginWidth = 15;
    private Bitmap m_book_bg;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String[] m_pages;
    private int m_page;
    private boolean m_isfirstPage, m_islastPage;

    /** A fontSize of 0 takes the default size, 24. */
    public BookPageFactory(int w, int h, int fontSize) {
        mWidth = w;
        mHeight = h;
        // Any size below 1 falls back to 24, not only 0, and the paint takes the size once, here.
        m_fontSize = fontSize > 0 ? fontSize : 24;
        mPaint.setTextSize(m_fontSize);
    }

    public void setBgBitmap(Bitmap bg) {
        m_book_bg = bg;
    }

    public void openbook() throws IOException {
        try (InputStream in = getClass().getResourceAsStream("book.txt")) {
            // String.split drops trailing empty strings, so a form feed after the last page adds
            // no empty page.
            m_pages = new String(in.readAllBytes(), "UTF-8").split("\f");
        }
    }

    /** page counts from 1. */
    public void goToBookMark(int page) {
        m_page = page - 1;
    }

    public void onDraw(Canvas c) throws IOException {
        c.drawBitmap(m_book_bg, null, new Rect(0, 0, mWidth, mHeight), null);
        int y = marginWidth;
        for (String line : m_pages[m_page].split("\n")) {
            // Each pass draws as much of the line as fits within the margins.
            do {
                int n = mPaint.breakText(line, true, mWidth - 2 * marginWidth, null);
                // drawText puts y on the baseline, so y grows before each row; with the default
                // size the first baseline sits at 15 + 24 = 39.
                y += m_fontSize;
                c.drawText(line, 0, n, marginWidth, y, mPaint);
                line = line.substring(n);
            } while (line.length() > 0);
        }
    }

    public void nextPage() throws IOException {
        // The flag comes from the index before the move, so it is true only when this call found
        // no later page and stayed; with 194 pages a call from index 192 moves to 193 and leaves
        // it false.
        m_islastPage = m_page >= m_pages.length - 1;
        if (!m_islastPage) {
            m_page++;
        }
    }

    public void prePage() throws IOException {
        // As in nextPage, true only when the call started at index 0 and stayed there.
        m_isfirstPage = m_page <= 0;
        if (!m_isfirstPage) {
            m_page--;
        }
    }

    public boolean isfirstPage() {
        return m_isfirstPage;
    }

    public boolean islastPage() {
        return m_islastPage;
    }
}
