/*
 * Gives a layered drawable a gray multiply filter that follows its view's state: darker gray while
 * pressed, and a lighter gray whenever the enabled state is absent.
 */
package com.dravador.tridoku;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

// Class for the variation of tintColor for clicked button
public class PressTintDrawable extends LayerDrawable {
    private int tintColor;
    private boolean tintEnabled = false; 
    
    public PressTintDrawable(Drawable[] layers) {
        super(layers);
    }
    
    @Override
    protected boolean onStateChange(int[] states) {
        // Each state change starts from no filter, so nothing from an earlier state lingers; later
        // setColorFilter calls replace earlier ones, so a pressed but disabled view gets the
        // lighter gray.
        super.setColorFilter(null);
        
        if (tintEnabled) {
        	super.setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);
        }
        
        boolean enabled = false;
        for (int state : states) {
            if (state == android.R.attr.state_pressed) {
            	super.setColorFilter(Color.argb(255, 180, 180, 180), PorterDuff.Mode.MULTIPLY);
            }
            else if (state == android.R.attr.state_enabled) {
                enabled = true;
            }
        }
        if (!enabled) {
        	super.setColorFilter(Color.argb(255, 220, 220, 220), PorterDuff.Mode.MULTIPLY);
        }
        
        return super.onStateChange(states);
    }

    @Override
    public boolean isStateful() {
        // Returning true makes the framework deliver state changes to onStateChange.
        return true;
    }
}
