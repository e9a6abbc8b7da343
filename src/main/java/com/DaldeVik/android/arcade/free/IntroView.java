package com.DaldeVik.android.arcade.free;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.Timer;

/**
 * Shows the intro screen bitmap.
 */
public class IntroView extends View {
        
        private Resources resources;
        
        /** The activity controlling the view. */
        public ZvVIntro intro; 
        
        /** The screen dimensions the intro bitmap is scaled to. */
        public int screenWidth = 800, screenHeight = 480;
        
        public IntroView(Context context, AttributeSet attrs, int defStyle) {
                super(context, attrs, defStyle);
        }

        public IntroView(Context context, AttributeSet attrs) {
                super(context, attrs);
        }

        /** The static bitmap for intro screen. */
        private Bitmap introBitmap;        

        /** Runs the splash task once; the task cancels it, which ends its thread. */
        Timer timer;

        /**
         * Must run before the first draw, since onDraw draws introBitmap unconditionally.
         */
        public final void startIntro()
        {       
            resources = getContext().getResources();
            
            introBitmap = BitmapFactory.decodeResource(resources, R.raw.introscreen);
            // The bitmap is stretched to 800x480 regardless of its own aspect ratio.
            introBitmap = Bitmap.createScaledBitmap(introBitmap, screenWidth, screenHeight, false);
            
            timer = new Timer();
            // The splash task fires once after 2000 ms on the Timer's own thread, not the UI
            // thread.
            timer.schedule(new SplashTimerTask(this), 2000);
        }
        
        /**
         * Draws the intro bitmap.
         * @param canvas The canvas into which to draw itself
         */
        @Override
        public void onDraw(Canvas canvas) {    
            canvas.drawBitmap(introBitmap, 0, 0, null);
        };
}
