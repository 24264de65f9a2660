/*
 * LinearLayout that acts as its own pressed-state button: a touch down tints it with translucent
 * black, and up or cancel clears the tint. Up also calls performClick, so any click listener runs.
 * Both constructors install the same listener.
 */
package oms.mmc.xiuxingzhe.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class PressLinearLayout extends LinearLayout {
	public PressLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(touchListener);
    }

	public PressLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnTouchListener(touchListener);
    }
	
	/**
	 * Field initialisers run right after the super constructor call, so this listener already
	 * exists when the constructors pass it to setOnTouchListener.
	 */
	public View.OnTouchListener touchListener =
            new View.OnTouchListener() {    
		  public final float[] colorMatrix = {
			        1,0,0,0,-50,
			        0,1,0,0,-50,
			        0,0,1,0,-50,
			        0,0,0,1,0};    
                @Override
                public boolean onTouch(View v, MotionEvent event) {    
                        if(event.getAction()== MotionEvent.ACTION_DOWN ) {    
                                // 0x40000000 is black at alpha 64 of 255, about a quarter opacity.
                                v.setBackgroundColor(0x40000000);                                        
                        }    
                        else if(event.getAction()== MotionEvent.ACTION_UP ) {    
                                v.setBackgroundColor(Color.TRANSPARENT);
                                // Runs on any ACTION_UP that reaches this listener, including one
                                // after the finger has slid off the view.
                                onPressReleased();
                        }    
                        else if(event.getAction()== MotionEvent.ACTION_CANCEL) {    
                                v.setBackgroundColor(Color.TRANSPARENT);
                        }    
                        // Returning true keeps the event from the view's own touch handling, which
                        // would click a second time on release.
                        return true;    
                }    
        };

        private void onPressReleased() {
                performClick();
        }

}
