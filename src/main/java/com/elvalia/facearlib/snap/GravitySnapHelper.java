/*
 * Decides where a RecyclerView using a LinearLayoutManager or GridLayoutManager comes to rest, so
 * that an item lines up with the start, end, top or bottom edge, and reports the position it
 * settles on. findSnapView picks the item and raises snapPending. calculateDistance gives the
 * scroll needed to bring that item to the edge. The scroll listener reports the first or last
 * completely visible position when scrolling goes idle while snapPending is still raised.
 * attachToRecyclerView sets isRtl and the listener; in right-to-left layouts start and end
 * distances swap.
 */
package com.elvalia.facearlib.snap;

import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

class GravitySnapHelper
{
  private int gravity;
  private boolean snapAtEdge;
  private SnapHelperWrapper.OnSnapPositionListener snapListener;
  private OrientationHelper horizontalHelper, verticalHelper;
  /**
   * Read from the context's layout direction only for START or END gravity on API 17 and later;
   * otherwise it stays false, so vertical snapping ignores direction.
   */
  private boolean isRtl = false;
  /**
   * Raised by findSnapView when it returns a view, and cleared when scrolling settles or after the
   * idle report; the listener is told only while it is raised.
   */
  private boolean snapPending = false;

  public GravitySnapHelper(int gravity, boolean snapAtEdge, SnapHelperWrapper.OnSnapPositionListener snapListener)
  {
    if ((gravity != Gravity.START) && (gravity != Gravity.END) && (gravity != Gravity.BOTTOM) && (gravity != Gravity.TOP)) {
      throw new IllegalArgumentException("Invalid gravity value. Use START | END | BOTTOM | TOP constants");
    }
    this.snapAtEdge = snapAtEdge;
    this.gravity = gravity;
    this.snapListener = snapListener;
  }

  public void attachToRecyclerView(RecyclerView recyclerView)
  {
    if (recyclerView != null)
    {
      // SnapHelper's own attach throws if the view already has a fling listener, so the existing
      // one is cleared first.
      recyclerView.setOnFlingListener(null);
      if (((this.gravity == Gravity.START) || (this.gravity == Gravity.END)) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)) {
        this.isRtl = recyclerView.getContext().getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
      }
      if (this.snapListener != null) {
        recyclerView.addOnScrollListener(this.scrollListener);
      }
    }
  }

  public int[] calculateDistance(RecyclerView.LayoutManager layoutManager, View targetView)
  {
    // Index 0 holds the horizontal scroll in pixels and index 1 the vertical; an axis the layout
    // manager cannot scroll stays 0.
    int[] distances = new int[2];
    if (layoutManager.canScrollHorizontally())
    {
      if (this.gravity == Gravity.START) {
        distances[0] = distanceToStart(targetView, getHorizontalHelper(layoutManager), false);
      } else {
        distances[0] = distanceToEnd(targetView, getHorizontalHelper(layoutManager), false);
      }
    }
    else
    {
      distances[0] = 0;
    }
    if (layoutManager.canScrollVertically())
    {
      if (this.gravity == Gravity.TOP) {
        distances[1] = distanceToStart(targetView, getVerticalHelper(layoutManager), false);
      } else {
        distances[1] = distanceToEnd(targetView, getVerticalHelper(layoutManager), false);
      }
    }
    else
    {
      distances[1] = 0;
    }
    return distances;
  }

  public View findSnapView(RecyclerView.LayoutManager layoutManager)
  {
    View snapView;
    if ((layoutManager instanceof LinearLayoutManager)) {
      switch (this.gravity)
      {
      case Gravity.TOP:
        snapView = findStartSnapView(layoutManager, getVerticalHelper(layoutManager));
        break;
      case Gravity.BOTTOM:
        snapView = findEndSnapView(layoutManager, getVerticalHelper(layoutManager));
        break;
      case Gravity.START:
        snapView = findStartSnapView(layoutManager, getHorizontalHelper(layoutManager));
        break;
      case Gravity.END:
        snapView = findEndSnapView(layoutManager, getHorizontalHelper(layoutManager));
        break;
      default:
        snapView = null;
        break;
      }
    } else {
      snapView = null;
    }
    this.snapPending = snapView != null;
    return snapView;
  }

  /**
   * A positive result means the target's decorated start lies past the padded start edge: a start
   * of 120 with padding 16 gives 104 pixels to scroll. In RTL the end distance is used instead,
   * and passing true makes that call compute directly rather than swap back again.
   */
  private int distanceToStart(View targetView, OrientationHelper helper, boolean ignoreRtl)
  {
    return (this.isRtl) && (!ignoreRtl) ? distanceToEnd(targetView, helper, true) : helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
  }

  /**
   * Mirror of distanceToStart: a view whose decorated end is 700 in a list whose padded end is 680
   * needs 20 pixels. RTL swaps to the start distance.
   */
  private int distanceToEnd(View targetView, OrientationHelper helper, boolean ignoreRtl)
  {
    return (this.isRtl) && (!ignoreRtl) ? distanceToStart(targetView, helper, true) : helper.getDecoratedEnd(targetView) - helper.getEndAfterPadding();
  }

  /**
   * Keeps the first visible item if more than half of it still shows, otherwise takes the item one
   * step later, so the list moves forward rather than back.
   */
  private View findStartSnapView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper)
  {
    View snapView;
    if ((layoutManager instanceof LinearLayoutManager))
    {
      int firstPosition = ((LinearLayoutManager)layoutManager).findFirstVisibleItemPosition();
      // a grid moves on by a whole row of spans
      int step = layoutManager instanceof GridLayoutManager ? ((GridLayoutManager)layoutManager).getSpanCount() : 1;
      if (firstPosition == -1)
      {
        snapView = null;
      }
      else
      {
        View child = layoutManager.findViewByPosition(firstPosition);
        // In LTR the fraction is the child's decorated end over its size, measured from coordinate
        // 0: a 200-pixel item ending at 130 gives 0.65 and is chosen, while one ending at 80 gives
        // 0.4 and the next item is chosen. The RTL form measures from the list's end edge.
        float visibleFraction = this.isRtl
            ? (float) (helper.getEnd() - helper.getDecoratedStart(child)) / helper.getDecoratedMeasurement(child)
            : (float) helper.getDecoratedEnd(child) / helper.getDecoratedMeasurement(child);
        boolean atEnd = ((LinearLayoutManager)layoutManager).findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1;
        if ((visibleFraction > 0.5F) && (!atEnd)) {
          snapView = child;
        } else if ((this.snapAtEdge) && (atEnd)) {
          snapView = child;
        } else if (atEnd) {
          snapView = null;
        } else {
          // For a grid, step is the span count, so the view one row later is taken;
          // findViewByPosition returns null if that position has no laid-out view, and then no
          // snap happens.
          snapView = layoutManager.findViewByPosition(firstPosition + step);
        }
      }
    }
    else
    {
      snapView = null;
    }
    return snapView;
  }

  private View findEndSnapView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper)
  {
    View snapView;
    if ((layoutManager instanceof LinearLayoutManager))
    {
      int lastPosition = ((LinearLayoutManager)layoutManager).findLastVisibleItemPosition();
      // a grid moves on by a whole row of spans
      int step = layoutManager instanceof GridLayoutManager ? ((GridLayoutManager)layoutManager).getSpanCount() : 1;
      if (lastPosition == -1)
      {
        snapView = null;
      }
      else
      {
        View child = layoutManager.findViewByPosition(lastPosition);
        float visibleFraction = this.isRtl
            ? (float) helper.getDecoratedEnd(child) / helper.getDecoratedMeasurement(child)
            : (float) (helper.getEnd() - helper.getDecoratedStart(child)) / helper.getDecoratedMeasurement(child);
        boolean atStart = ((LinearLayoutManager)layoutManager).findFirstCompletelyVisibleItemPosition() == 0;
        if ((visibleFraction > 0.5F) && (!atStart)) {
          snapView = child;
        } else if ((this.snapAtEdge) && (atStart)) {
          snapView = child;
        } else if (atStart) {
          snapView = null;
        } else {
          snapView = layoutManager.findViewByPosition(lastPosition - step);
        }
      }
    }
    else
    {
      snapView = null;
    }
    return snapView;
  }

  /**
   * First completely visible position for START and TOP, last for END and BOTTOM; -1 when the
   * layout manager is not linear or no item is fully visible.
   */
  int getSnapPosition(RecyclerView recyclerView)
  {
    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
    if ((layoutManager instanceof LinearLayoutManager))
    {
      if ((this.gravity == Gravity.START) || (this.gravity == Gravity.TOP)) {
        return ((LinearLayoutManager)layoutManager).findFirstCompletelyVisibleItemPosition();
      }
      if ((this.gravity == Gravity.END) || (this.gravity == Gravity.BOTTOM)) {
        return ((LinearLayoutManager)layoutManager).findLastCompletelyVisibleItemPosition();
      }
    }
    return -1;
  }

  private OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager)
  {
    if (this.verticalHelper == null) {
      this.verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
    }
    return this.verticalHelper;
  }

  private OrientationHelper getHorizontalHelper(RecyclerView.LayoutManager layoutManager)
  {
    if (this.horizontalHelper == null) {
      this.horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
    }
    return this.horizontalHelper;
  }

  /**
   * A settling scroll clears snapPending, so a report happens only when a view was found and the
   * list then reaches idle with no settle in between; clearing after each report means one idle
   * state reports once.
   */
  private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener()
  {
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState)
    {
      super.onScrollStateChanged(recyclerView, newState);
      if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
        GravitySnapHelper.this.snapPending = false;
      }
      if ((newState == RecyclerView.SCROLL_STATE_IDLE) && (GravitySnapHelper.this.snapPending) && (GravitySnapHelper.this.snapListener != null))
      {
        int position = GravitySnapHelper.this.getSnapPosition(recyclerView);
        if (position != -1) {
          GravitySnapHelper.this.snapListener.onSnapPosition(position);
        }
        GravitySnapHelper.this.snapPending = false;
      }
    }
  };
}
