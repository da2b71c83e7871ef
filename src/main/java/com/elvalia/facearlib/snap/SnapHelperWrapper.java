/*
 * A LinearSnapHelper whose choice of snap view and snap distance come from a GravitySnapHelper
 * built from the same gravity, edge flag and listener, so items align to an edge rather than the
 * centre. Attaching also sets up that helper's direction check and position listener.
 */
package com.elvalia.facearlib.snap;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.LinearSnapHelper;
import android.view.View;

public class SnapHelperWrapper extends LinearSnapHelper
{
  private GravitySnapHelper gravitySnapHelper;

  public SnapHelperWrapper(int gravity, boolean snapAtEdge, OnSnapPositionListener snapListener)
  {
    this.gravitySnapHelper = new GravitySnapHelper(gravity, snapAtEdge, snapListener);
  }

  @Override
  public void attachToRecyclerView(RecyclerView recyclerView)
  {
    // The helper clears the fling listener and registers its scroll listener before super.attachToRecyclerView runs.
    this.gravitySnapHelper.attachToRecyclerView(recyclerView);
    super.attachToRecyclerView(recyclerView);
  }

  @Override
  public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView)
  {
    return this.gravitySnapHelper.calculateDistance(layoutManager, targetView);
  }

  @Override
  public View findSnapView(RecyclerView.LayoutManager layoutManager)
  {
    return this.gravitySnapHelper.findSnapView(layoutManager);
  }

  /**
   * Called on reaching the idle scroll state with the adapter position left at the gravity edge; a
   * -1 position is never passed.
   */
  public interface OnSnapPositionListener
  {
    void onSnapPosition(int position);
  }
}
