/*
 * A FrameLayout subclass offering all four standard view constructors, so it can be built in code
 * or inflated from XML with or without a default style; every constructor ends in the same init
 * step.
 */
package com.lorrivia.scene.player.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.FrameLayout;

public class PlayerView extends FrameLayout {
	private SurfaceView mSurfaceView;
	
	public PlayerView(Context context) {
		super(context);
		init();
	}
	
	public PlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}
	
	public PlayerView(Context context, AttributeSet attrs, int defStyleAttr, int
			defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}
	
	private void init() {
	
	}
}
