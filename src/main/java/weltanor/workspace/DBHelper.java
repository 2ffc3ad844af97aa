/*
 * Keeps a reading bookmark in a one-table SQLite database, bookmark.db, whose table holds an id
 * and a page number. getBookmarkPage reads the page and seeds the row at page 1 on first use.
 * NextPageNumber and PrePageNumber read the page through getBookmarkPage, step it forward with
 * wrap-around or back with a floor of 1, and write it back. Every method works on the database the
 * caller passes in.
 */
package weltanor.workspace;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "bookmark.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * Last page of the book: NextPageNumber turns 194 into 1 instead of 195.
     */
    private int maxPageNumber=194;
    private Context m_context;
    
    private DBHelper source;
    private SQLiteDatabase db;
    
    public DBHelper(Context context) {
    	super(context, DATABASE_NAME, null, DATABASE_VERSION);
    	m_context = context;
        }
    
    /**
     * Seeds the bookmark row with id 26 at page 1, and getBookmarkPage runs it only when the table
     * is empty.
     */
    private static final String Init_SQL = "insert into bookmark( id,pagenumber) values("+26+","+1+");"; 
    public int getMaxPage(){
    	return maxPageNumber;
    }
    
    public void UpdateFirsPage(SQLiteDatabase db){
    	ContentValues values = new ContentValues();
    	values.put("pagenumber", 1);
    	// With no where clause, every row in the table is set to page 1.
    	if(db.update("bookmark",values, null, null)> 0){
    	}
    }
    
    
    /**
     * 从数据库中获取当前的书签页码，第一次打开时插入初始记录并返回1
     */
    public int getBookmarkPage(SQLiteDatabase db){
    	Cursor cursor = db.rawQuery("select * from bookmark", null); 
    	cursor.moveToFirst();
    	int i;
   		if(cursor.getCount()==0){
   			db.execSQL(Init_SQL);
   			i = 1;
   		}else{
   			// Column 1 is pagenumber, because select * returns id and then pagenumber in table
   			// order, and only the first row is read.
   			i = cursor.getInt(1);
   		}
   		cursor.close();
    	return i;
    }
    
    /**
     * 获取当前页码的下一页页码，即书签页码
     */
    public void NextPageNumber(SQLiteDatabase db) { 
    	
     	int i = getBookmarkPage(db);
     	if(i==maxPageNumber){
     		i=1;
     	}else{
     		i++;
     	}
    	
    	ContentValues values = new ContentValues();
    	values.put("pagenumber", i);
    	if(db.update("bookmark",values, null, null)> 0){
    	}
    }
    
    /**
     * 获取当前页码的上一页页码，即书签页码
     */
    public void PrePageNumber(SQLiteDatabase db) { 
    	
     	int i = getBookmarkPage(db);
     	// Page 1 stays 1, so the stored page never drops below the first page.
     	if(i==1){
     		i=1;
     	}else{
     		i--;
     	}
    	
    	ContentValues values = new ContentValues();
    	values.put("pagenumber", i);
    	if(db.update("bookmark",values, null, null)> 0){
    	}
    }
    
    private static final String BookMark_Drop_DLL = "drop table if exists bookmark;"; 
    private static final String BookMark_Create_DLL = 
    	"create table bookmark(" + 
    	" id integer primary key," +
    	"pagenumber integer);"; 


    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(BookMark_Create_DLL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping the table discards the saved page, and the next getBookmarkPage reseeds it at
        // page 1.
        db.execSQL(BookMark_Drop_DLL);
        db.execSQL(BookMark_Create_DLL);
    }

}
