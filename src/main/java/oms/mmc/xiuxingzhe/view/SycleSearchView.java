/*
 * Moves a bitmap back and forth along a curve on a background thread and redraws it at each new
 * position. start spawns a thread running run, which every 100 ms steps x by step between 0 and
 * width, flips reverse at each end, derives y in updatePosition and calls postInvalidate so onDraw
 * paints the bitmap with its top-left at (x, y). stop clears running and interrupts the sleep so
 * the loop exits. Nothing is drawn until setImgRes has decoded a bitmap.
 */
package oms.mmc.xiuxingzhe.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class SycleSearchView extends View implements Runnable{
	private Context context;
	private Thread thread=null;
	private int width=200;
	private int height=200;
	private Bitmap bitmap=null;
	private int x=0;
	private int  y=0;
	private int step=15; //画笔每次移动的距离
	private boolean reverse;//反转
	private boolean running=true;  //推动运行的线程
	private int imageRes;
	private int imageWidth;
	private int imageHeight;//画笔图片的宽高

	public SycleSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
	}

	public SycleSearchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
	}
	private void updatePosition(int tx){
		x=tx;
		// With width and height both 200 the point lies on a circle of radius 100 centred in the
		// view: tx 40 gives sqrt(10000 - 60*60) = 80, so y = 20, or 180 once flipped to height - y
		// when reverse is false; tx 0 gives y 100 either way.
		y=height/2-(int)Math.sqrt(height*height/4-(height/2-tx)*(width/2-tx));
		if(!reverse){
			y=height-y;
		}
		
		
	}
	public void start() {
		running=true;
		thread=new Thread(this);
		thread.start();
	}
	public void setSize(int width2,int height2){
		this.width=width2;
		this.height=height2;
	}
	public void stop() {
		running=false;
		if(thread!=null){
			thread.interrupt();
		}
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(bitmap==null){
			return;
		}
		canvas.drawBitmap(bitmap, x, y, null);
		
	}
	@Override
	public void run() {
		while(running){
			// 计算位置，并且force a redraw
            if (reverse) {
                // Hitting an end flips direction and steps back, keeping x inside (0, width): with
                // width 200 and step 15 it rises 15, 30 ... 195, then turns to 180.
                if (x + step < width) {
                	x = x + step;
                } else {
                    reverse = !reverse;
                    x= x - step;
                }
            } else {
                if (x - step > 0) {
                	x = x - step;
                } else {
                    reverse = !reverse;
                    x = x + step;
                }
            }

            updatePosition(x);

            // 通知修改界面
            postInvalidate();

            try {
                Thread.sleep(100);

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
		}
		
	}

	public void setImgRes(int imagerRes ) {
		this.imageRes=imagerRes;
		bitmap=BitmapFactory.decodeResource(context.getResources(),imageRes);
		imageWidth = bitmap.getWidth();
		imageHeight = bitmap.getHeight();
		
	}

}
