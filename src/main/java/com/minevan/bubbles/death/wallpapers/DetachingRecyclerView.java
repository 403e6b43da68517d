/*
 * RecyclerView whose only added behavior is clearing its adapter when it is detached from the
 * window; the three constructors pass their arguments straight to the superclass.
 */
package com.minevan.bubbles.death.wallpapers;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {
  public DetachingRecyclerView(Context context) {
    super(context);
  }

  public DetachingRecyclerView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public void onDetachedFromWindow() {
    // The base detach logic runs first, then swapAdapter's true flag removes and recycles the
    // views still attached.
    super.onDetachedFromWindow();
    // Drop the adapter once the view leaves the window.
    swapAdapter(null, true);
  }
}
