package com.fenrera.cha3;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * An adaptor to manage the games and scores.
 *
 */
public class DatabaseAdapter {

	/** Variables. */

	/** The helper of the {@link DatabaseHelper}. */
	private DatabaseHelper helper;
	/** The {@link SQLiteDatabase}. */
	private SQLiteDatabase db;
	
	/** Constants. */
	
    private static final String DATABASE_NAME = "ccc.db";
    
	public static final String FIGURES = "figures";
    public static final String figure_id = "_id";
    public static final String figure_name = "name";
    public static final String figure_type = "type";
    public static final String figure_cols = "cols";
    public static final String figure_rows = "rows";
    public static final String figure_board = "board";

    public static final String figure_name_standard = "completo";
    public static final String figure_name_french = "frances";
    public static final String figure_name_triangular = "triangular";
    public static final String figure_name_free = "donut";
    
    public static final String figure_standard = "xx111xxxx111xx111111111101111111111xx111xxxx111xx";
    public static final String figure_french = "xx111xxx11111x111111111101111111111x11111xxx111xx";
    public static final String figure_triangular = "xxx1xxxxx11xxxxx111xxx1111xxx11011x111111x1111111";
    public static final String figure_free = "111111111111111100011110x011110001111111111111111";
    
    public static final String SCORES = "scores";
    public static final String scores_id = "_id";
    public static final String scores_player = "player";
    public static final String scores_figure = "figure";
    public static final String scores_duration = "duration";
    public static final String scores_stonesleft = "stonesleft";
    public static final String scores_date = "date";
		
    private static final int DATABASE_VERSION = 12;  

    /**
     * This inner class manages the database.
     *
     */
    private static class DatabaseHelper extends SQLiteOpenHelper  {
                    
        /**
         * Constructor.
         * 
         * @param c the context of the application
         */
        public DatabaseHelper(Context c) {
            super(c, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Creates the database and its default entries.
         */
        @Override  
        public void onCreate(SQLiteDatabase db) {
            createTables(db);
        }
        
        /**
         * When upgrading, all the tables are deleted and created again.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + FIGURES);
            db.execSQL("DROP TABLE IF EXISTS " + SCORES);
            createTables(db);
        }

        /**
         * Creates the tables used by the application. 
         * 
         * @param db the database where to create the tables
         */
        private void createTables(SQLiteDatabase db) {
            final String createFigures = 
                "CREATE TABLE "+FIGURES+" ("+figure_id+" INTEGER PRIMARY KEY AUTOINCREMENT, " +
                figure_name+" TEXT NOT NULL, " + figure_type +" TEXT NOT NULL, " + 
                figure_cols + " INT NOT NULL, " + figure_rows + " INT NOT NULL, " +
                figure_board+" TEXT NOT NULL );";
            final String createScores = 
                "CREATE TABLE "+SCORES+" ("+scores_id+" INTEGER PRIMARY KEY AUTOINCREMENT, " +
                scores_player+" TEXT NOT NULL, " + scores_figure + " TEXT NOT NULL, " +
                scores_duration + " TEXT NOT NULL, " + scores_stonesleft + " TEXT NOT NULL, " +
                scores_date + " TEXT NOT NULL );";
            
            ContentValues defFigures = new ContentValues();
            try {
                db.execSQL(createFigures);
                db.execSQL(createScores);
                // add default (board named "standard"): "completo"
                defFigures.put(figure_name, figure_name_standard);
                defFigures.put(figure_type, Game.BoardType.ENGLISH.name());
                defFigures.put(figure_cols, 7);
                defFigures.put(figure_rows, 7);
                defFigures.put(figure_board, figure_standard);
                db.insert(FIGURES, null, defFigures);
                // add default (board named "french"): "frances"
                defFigures.put(figure_name, figure_name_french);
                defFigures.put(figure_type, Game.BoardType.FRENCH.name());
                defFigures.put(figure_cols, 7);
                defFigures.put(figure_rows, 7);
                defFigures.put(figure_board, figure_french);
                db.insert(FIGURES, null, defFigures);
                // add default (board named "triangular"): "triangular"
                defFigures.put(figure_name, figure_name_triangular);
                defFigures.put(figure_type, Game.BoardType.TRIANGLE.name());
                defFigures.put(figure_cols, 7);
                defFigures.put(figure_rows, 7);
                defFigures.put(figure_board, figure_triangular);
                db.insert(FIGURES, null, defFigures);
                // add default (board named "free"): "donut"
                defFigures.put(figure_name, figure_name_free);
                defFigures.put(figure_type, Game.BoardType.FREE.name());
                defFigures.put(figure_cols, 7);
                defFigures.put(figure_rows, 7);
                defFigures.put(figure_board, figure_free);
                db.insert(FIGURES, null, defFigures);
            } catch(SQLException e) {
                e.printStackTrace();
            }
            
        }
                
    }
    
    // implementation of the database
    
    public DatabaseAdapter(Context context) {
        helper = new DatabaseHelper(context);
    }
    
    public DatabaseAdapter open() throws SQLException {
        db = helper.getWritableDatabase();
        return this;
    }
    
    public void close() {
    	helper.close();
    }
	
    // figures
    
    public Game loadGame(String name) {
        Cursor c = db.query(FIGURES, new String[] { figure_type, figure_cols, figure_rows, figure_board }, figure_name + " = ?", new String[] { String.valueOf(name) }, null, null, null);
        if (c.moveToFirst()) {
            Game g = new Game(name, Game.BoardType.valueOf(c.getString(0)), c.getInt(1), c.getInt(2), c.getString(3));
            c.close();
            return g;
        }
        c.close();
        // not found
        return null;
    }
    
    /**
     * Returns the list of the names of the figures of the selected <code>type</code> in the Database.
     * 
     * @param type the type of the figure
     * @return the list of figures in the database
     */
    public ArrayList<String> getFigures(Game.BoardType type) {
        Cursor c = db.query(FIGURES, new String[] { figure_name }, figure_type + " = '" + type.name() + "'", null, null, null, figure_name);
        ArrayList<String> ret = new ArrayList<String>();
        if (c.moveToFirst())
            do {
                ret.add(c.getString(0));
            } while (c.moveToNext());
        c.close();
        return ret;
    }

    public void addOrUpdateFigure(Game g) {
    	ContentValues values = new ContentValues();
    	values.put(figure_name, g.getFigureName());
    	values.put(figure_type, g.getType().name());
    	values.put(figure_cols, g.getSize().x);
    	values.put(figure_rows, g.getSize().y);
    	values.put(figure_board, g.getBoardAsString());
    	
    	String[] nameArgs = new String[] { String.valueOf(g.getFigureName()) };
    	Cursor c = db.query(FIGURES, new String[] {figure_id}, figure_name + " = ?", nameArgs, null, null, null);
        if (c.moveToFirst()) {
            db.update(FIGURES, values, figure_name + " = ?", nameArgs);
        } else {
            db.insert(FIGURES, null, values);
        }
        c.close();
    }
    
    // scores
    
    public void saveScore(String playername, Game g) {
        ContentValues values = new ContentValues();
        values.put(scores_player, playername);
        values.put(scores_figure, g.getFigureName());
        values.put(scores_duration, g.getEllapsedTime()/1000);
        values.put(scores_stonesleft, g.getStonesLeft());
        values.put(scores_date, 
                   new SimpleDateFormat("yyyy-MM-dd",Locale.US)
            .format(new Date()));
        db.insert(SCORES, null, values);
    }
    
    /**
     * Returns a cursor with the stored scores.
     * 
     * @param figure the name of the figure of interest (or null or empty for all)
     * @return cursor with the scores with name, figure name, duration, number of stones left and date
     */
    public Cursor fetchScores(String figure) {
        if (figure!=null && figure.length()>0) {
	    	return db.query(SCORES, new String[] { scores_date, scores_duration, scores_figure, scores_id, scores_player, scores_stonesleft },
	                scores_figure + " = ?", new String[] { figure }, null, null, "CAST("+scores_stonesleft+" AS INTEGER), CAST("+scores_duration+" AS INTEGER)");
        } else {
        	// stones left and duration are stored as text: cast them so they sort numerically
            return db.query(SCORES, new String[] { scores_date, scores_duration, scores_figure, scores_id, scores_player, scores_stonesleft },
            		null, null, null, null, "CAST("+scores_stonesleft+" AS INTEGER), CAST("+scores_duration+" AS INTEGER)");
        }
    }
    
}
