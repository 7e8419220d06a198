/*
 * Draws a watch-time bar that is full at 5200 seconds, with a figure moving along it, an end
 * figure whose bubble text changes with each quarter of progress, and the elapsed hours and
 * minutes. setWatchProgress stores the seconds and invalidates, so onDraw recomputes everything
 * from that one value. Each draw also leaves x and start_x in the public fields.
 */
package com.lanbezo.yogadaren;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

public class CanvasView extends View {

	private long mWatchProgress;
	public int x=0;
	public int start_x=0;
	/**
	 * invalidate only schedules onDraw, so several calls in a row lead to one redraw with the
	 * latest value.
	 */
	public void setWatchProgress(long time) {
		mWatchProgress = time;
		invalidate();
	}
	
	public Paint mPaintSchedule;
	public Paint mPaintTime;
	public Paint mPaintTextBubble;
	public String mtime;
	
	private void init() {
		mPaintSchedule = new Paint();
    mPaintTime = new Paint();
    mPaintTextBubble = new Paint();
	}


	public CanvasView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public CanvasView(Context context) {
		super(context);
		init();
	}


	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		int y=getHeight();
		
	   	mPaintSchedule.setARGB(255, 255, 152, 155);
	  	mPaintSchedule.setAlpha(255);
	  	mPaintSchedule.setAntiAlias(true);

	    mPaintTime.setARGB(0x63,0xFF,0xFF,0xFF);
	    mPaintTime.setAlpha(255);
	    mPaintTime.setTextSize((int)getResources().getDimension(R.dimen.canvasTextSize));
	    
		mPaintTextBubble.setARGB(0x63,0xF0,0x51,0x5C);
	    mPaintTextBubble.setAlpha(255);
	    mPaintTextBubble.setTextSize((int)getResources().getDimension(R.dimen.canvasTextSize));

		Resources res = getResources();
		BitmapDrawable drawableProgressBkg= (BitmapDrawable)res.getDrawable(R.drawable.progressbkg);
		Bitmap progressBkg = drawableProgressBkg.getBitmap();
		

		BitmapDrawable drawableProgress= (BitmapDrawable)res.getDrawable(R.drawable.progress);
		Bitmap progress = drawableProgress.getBitmap();

		BitmapDrawable drawableFloor= (BitmapDrawable)res.getDrawable(R.drawable.floor);
		Bitmap floor = drawableFloor.getBitmap();
	    
		//观看 5200 秒时进度条为满
		double xs = mWatchProgress/5200.0;
    /*=====================show time===================*/
	    int h = (int)(mWatchProgress / 3600);
	    // For example, 3725 s gives h = 1 and m = 125 / 60 = 2.
	    int m = (int)((mWatchProgress % 3600) / 60);
	    mtime = "  "+h +"小时"+m+"分";
         // The background is centred, so start_x is its left edge and max_x its right edge. With a
         // 1000-pixel view, a 600-pixel background and xs 0.5, start_x = 200, x = 500 and max_x =
         // 800.
         x =(int)(progressBkg.getWidth()*xs)+(((getWidth()-progressBkg.getWidth())/2));
         start_x=(((getWidth()-progressBkg.getWidth())/2));
         int max_x=getWidth()-(((getWidth()-progressBkg.getWidth())/2));
         if(x>max_x)
        	 x=max_x;
         BitmapDrawable drawableEndLogo= (BitmapDrawable)res.getDrawable(R.drawable.b5);
         Bitmap endLogo = drawableEndLogo.getBitmap();
         
		 canvas.drawBitmap(progressBkg,(getWidth()-progressBkg.getWidth())/2,y/3,mPaintSchedule);

	     canvas.save();
	      
         BitmapDrawable drawableProgressLogo= (BitmapDrawable)res.getDrawable(R.drawable.b1);
         Bitmap progressLogo = drawableProgressLogo.getBitmap();
	     // The full progress bitmap is drawn over the background but clipped at x, so the filled
	     // length follows progress. save and restore keep the clip from cutting the later
	     // drawings.
	     canvas.clipRect(0, 0, x, getHeight());
		 canvas.drawBitmap(progress,(getWidth()-progressBkg.getWidth())/2,y/3,mPaintSchedule);
		 canvas.restore();
		 
		 canvas.drawBitmap(floor,(getWidth()-floor.getWidth())/2,y/3+progressBkg.getHeight(),mPaintSchedule);
		 BitmapDrawable drawableEndBubble= (BitmapDrawable)res.getDrawable(R.drawable.bubble);
         Bitmap endBubble = drawableEndBubble.getBitmap();
		 canvas.drawBitmap(endBubble,endLogo.getWidth()+max_x,0,mPaintSchedule);

	 // The span max_x - start_x is split into quarters by integer division. With the 600-pixel
	 // span above, x - start_x = 300 equals 600 / 2, so the third branch (b3) is taken.
	 if((x-start_x)<((max_x-start_x)/4))
	  {
         res = getResources();
         drawableProgressLogo= (BitmapDrawable)res.getDrawable(R.drawable.b1);
         progressLogo = drawableProgressLogo.getBitmap();
         int bitmapwidth=progressLogo.getWidth();
		 canvas.drawBitmap(progressLogo, x-bitmapwidth*3/5, 0,mPaintSchedule);
		 canvas.drawBitmap(endLogo,max_x,0,mPaintSchedule);
         drawMultiline(canvas, " 坚持住哦！\n 加油！", endLogo.getWidth()+max_x+endBubble.getWidth()*10/27, y*27/100, mPaintTextBubble);
	  }
	 else if((x-start_x)>=((max_x-start_x)/4)&&(x-start_x)<((max_x-start_x)/2))
	  {
         res = getResources();
         drawableProgressLogo= (BitmapDrawable)res.getDrawable(R.drawable.b2);
         progressLogo = drawableProgressLogo.getBitmap();
         int bitmapwidth=progressLogo.getWidth();
		 canvas.drawBitmap(progressLogo, x-bitmapwidth*3/5, 0,mPaintSchedule);
		 canvas.drawBitmap(endLogo,max_x,0,mPaintSchedule);		  
		 drawMultiline(canvas, " 不错！\n 别放弃哦！", endLogo.getWidth()+max_x+endBubble.getWidth()*10/27, y*27/100, mPaintTextBubble);
	  }
	 else if((x-start_x)>=((max_x-start_x)/2)&&(x-start_x)<((max_x-start_x)*3/4))
	  {
         res = getResources();
         drawableProgressLogo= (BitmapDrawable)res.getDrawable(R.drawable.b3);
         progressLogo = drawableProgressLogo.getBitmap();
         int bitmapwidth=progressLogo.getWidth();
		 canvas.drawBitmap(progressLogo, x-bitmapwidth*3/5, 0,mPaintSchedule);
		 canvas.drawBitmap(endLogo,max_x,0,mPaintSchedule);		  
		 drawMultiline(canvas, " 很好!\n 真有毅力", endLogo.getWidth()+max_x+endBubble.getWidth()*10/27, y*27/100, mPaintTextBubble);
	  }
	 else if((x-start_x)>=((max_x-start_x)*3/4)&&(x-start_x)<(max_x-start_x))
	  {
         res = getResources();
         drawableProgressLogo= (BitmapDrawable)res.getDrawable(R.drawable.b4);
         progressLogo = drawableProgressLogo.getBitmap();
         int bitmapwidth=progressLogo.getWidth();		  
		 canvas.drawBitmap(progressLogo, x-bitmapwidth*3/5, 0,mPaintSchedule);
		 canvas.drawBitmap(endLogo,max_x,0,mPaintSchedule);		
		 drawMultiline(canvas, " 真棒!\n 好样的!", endLogo.getWidth()+max_x+endBubble.getWidth()*10/27, y*27/100, mPaintTextBubble);
	  }
	  else
	  {
         drawableProgressLogo= (BitmapDrawable)res.getDrawable(R.drawable.b6);
         endLogo = drawableProgressLogo.getBitmap();
		 canvas.drawBitmap(endLogo,max_x,0,mPaintSchedule);		
		 drawMultiline(canvas, " 成功派!\n 偶像耶！", endLogo.getWidth()+max_x+endBubble.getWidth()*10/27, y*27/100, mPaintTextBubble);

        
	  }
   
		 drawableProgressLogo= (BitmapDrawable)res.getDrawable(R.drawable.b2);
         progressLogo = drawableProgressLogo.getBitmap();
         int bitmapwidth=progressLogo.getWidth();
    	 // The time label is left out once the bar is full. Otherwise it is placed from x using
    	 // the width of b2.
    	 if((x-start_x)<(max_x-start_x))
    	 canvas.drawText(mtime, x-bitmapwidth/7 , y/6, mPaintTime);
	    }
	/**
	 * drawText does not break lines, so each line is drawn on its own. y then moves down by the
	 * paint's line height, which is -ascent plus descent.
	 */
	public void drawMultiline(Canvas c, String text, int x, int y, Paint paint) {

			for (String i : text.split("\n")) {
				c.drawText(i, x, y, paint);
				y += -paint.ascent() + paint.descent();
			}
			}
}
