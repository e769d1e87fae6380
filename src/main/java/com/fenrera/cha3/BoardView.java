package com.fenrera.cha3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * This class represents a {@link Game} board as a view where the players 
 * can place the stones. 
 *
 */
public class BoardView extends View {
	
	/** Variables. **/
	
	/** The game shown, or null if none. */
	private Game game = null;
	
	/** An auxiliary rectangle. */
	private Rect dirty;
	/** An auxiliary rectangle. */
	private Rect drawdst;
	/** Image indicating that a stone is here. */
	private Bitmap stone;
	/** Image indicating that this place is empty. */
	private Bitmap empty;
	/** Array of images indicating that a place could be selected. */
	private Bitmap avail[];
	/** Image indicating that this stone is selected. */ 
	private Bitmap sel;
	
	/** Number of rows. */
	private int rows;
	/** Number of columns. */
	private int columns;
	/** Horizontal offset from the left border. */
	private int offsetx;
	/** Vertical offset from the top border. */
	private int offsety;
	/** Pixel size of the stone. */
	private int stone_size;
	/** The paint used to draw the stones. */
	private Paint paint;
	/** The width of the view. **/
	private int w;
	/** The height of the view. **/
	private int h;
	
	/** Start time, used to animate the available places. */
	private double t0;

	
    public BoardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
	}

    public BoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
	}

	public BoardView(Context context) {
        super(context);
        init();
    }


	/**
	 * Initializes.
	 */
    private void init(){
    	// create the rectangles
    	dirty = new Rect();
    	// initial size, replaced in updateSizes
    	drawdst = new Rect(0,0,40,40);

        // create the images
        stone = BitmapFactory.decodeResource(getResources(), R.drawable.stone);
        avail = new Bitmap[5];
        avail[0] = BitmapFactory.decodeResource(getResources(), R.drawable.avail_0);
        avail[1] = BitmapFactory.decodeResource(getResources(), R.drawable.avail_1);
        avail[2] = BitmapFactory.decodeResource(getResources(), R.drawable.avail_2);
        avail[3] = avail[2];
        avail[4] = avail[1];
        empty = BitmapFactory.decodeResource(getResources(), R.drawable.empty);
        sel = BitmapFactory.decodeResource(getResources(), R.drawable.sel);
        
        // create the paint
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setFilterBitmap(true);
        
        t0 = System.currentTimeMillis();
    }

    /**
     * Change the {@link Game}. 
     * <p>
     * Only one game at the time can be rendered in the view, so 
     * this function can be used to redefine it.
     * 
     * @param g the {@link Game} to handle
     */
    public void setGame(Game g) {
    	this.game = g;
    	// read rows and columns sizes
    	rows = g.getSize().y;
    	columns = g.getSize().x;
    	// update sizes and repaint
    	updateSizes();
	    invalidate();
    }
    
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (game==null) {
            return;
        }
        // clear
        dirty.setEmpty();
        boolean triangle = (game.getType()==Game.BoardType.TRIANGLE);
        double t = System.currentTimeMillis()-t0;
        // for each line
        for (int y=0; y<rows; ++y) {
        	// for each column
            for (int x=0; x<columns; ++x) {
            	// position
                drawdst.offsetTo(offsetx + stone_size*x,  
                		         offsety + stone_size*y);
                if (triangle && y%2==1) {
                    drawdst.offset(stone_size/2, 0);
                }
                // select the image depending on the state
                Bitmap img;
                switch (game.getState(y, x)) {
                    case EMPTY:
                        img = empty;
                        break;
                    case STONE:
                        img = stone;
                        break;
                	case SELECTED:
                        img = sel;
                		break;
                	case AVAILABLE:
                        img = avail[((int)(t/100))%5];
                        dirty.union(drawdst);
                		break;
                	default:
                		continue;
                }
                // draw the proper image on the canvas
                canvas.drawBitmap(img, null, drawdst, paint);
            }
        }
        invalidate(dirty);
    }

    /**
     * Stores the new size of the view and updates the stone size.
     */
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        this.w = w;
        this.h = h;
        if (game!=null) {
            updateSizes();
        }
    }
    
    /**
     * Define the size of the stones.
     * <p>
     * The size depends on the number of stones in the {@link Game}, the
     * size of the stone is defined based on the width and the height of the
     * view.
     */
    private void updateSizes() {
        double realcols = columns;
        if (game.getType() == Game.BoardType.TRIANGLE) realcols += 0.5;
        // calculate the width based on the width of the screen (width of view
        // divided the number of columns
        double ratiow = w/realcols;
        // calculate the height based on the height of the screen
        double ratioh = h/rows;
        // take the smaller ratio as the size of the stone
        if (ratiow < ratioh) {
            stone_size = (int)ratiow; // int for no scaling
        } else {
            stone_size = (int)ratioh;
        }
        // update the offset to center the board
        offsetx = (int)(w-stone_size*realcols)/2;
        offsety = (h-stone_size*rows)/2;
        // update the rectangle to draw
        drawdst.set(0,0,stone_size,stone_size);
        // redraw
        invalidate();
    }
    
    /**
     * Return the point that would be selected if the
     * user clicks on the given location.
     * 
     * @param x the horizontal position 
     * @param y the vertical position
     * @return The {@link Point} of the place clicked, if it is an available
     *         position in the board; null otherwise
     */
    public Point findStone(float x, float y) {
    	if (game==null) {return null;}
    	Point p = new Point();
    	// find r
    	p.y = (int)Math.floor((y-offsety)/stone_size);
        if (game.getType()==Game.BoardType.TRIANGLE && p.y%2==1) {
    		// correct for non-aligned rows in triangular board
            // find c
            p.x = (int)Math.floor((x-offsetx)/stone_size - 0.5);
    	} else {
            // find c
            p.x = (int)Math.floor((x-offsetx)/stone_size);
        }
        if (p.x<0||p.y<0||p.x>=columns||p.y>=rows) {
        	return null;
        } else {
        	return p;
        }
    }

}
