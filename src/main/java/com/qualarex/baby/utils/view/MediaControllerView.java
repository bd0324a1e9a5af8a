package com.qualarex.baby.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;

/**
 * MediaController for the video player that tracks its own showing state
 * and shows or hides its parent view along with itself.
 */
public class MediaControllerView extends MediaController {
    private boolean _isShowing = false;

    public MediaControllerView(Context context) {
        super(context);
    }

    public MediaControllerView(Context context, boolean useFastForward) {
        super(context, useFastForward);
    }

    public MediaControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Reports this class's own flag, set only by show and hide here.
     */
    @Override
    public boolean isShowing() {
        return _isShowing;
    }

    @Override
    public void show() {
        // The parent must be a ViewGroup. Its visibility follows the controller, so the container
        // appears and disappears with it.
        super.show();
        _isShowing = true;
        ((ViewGroup)getParent()).setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        // Hiding also sets the parent to GONE, so the container takes no layout space while the
        // controls are hidden.
        super.hide();
        _isShowing = false;
        ((ViewGroup)getParent()).setVisibility(View.GONE);
    }
}
