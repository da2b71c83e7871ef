/*
 * Fills a RecyclerView with square image tiles from an array of drawable ids and highlights the
 * selected tile with a background color. Clicks come back through this adapter as the click
 * listener of every tile, so the adapter needs the RecyclerView stored on attach to map a tile to
 * its position. The listener receives either the position or that tile's resource id, depending on
 * a flag fixed at construction.
 */
package com.elvalia.instasquare.lib;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import gov.galtaria.makefiltre.R;

public class SquareAdapter extends BaseRecyclerAdapter
    implements View.OnClickListener {

  private static final String TAG = SquareAdapter.class.getSimpleName();
  RecyclerView recyclerView;

  View selectedView;
  /**
   * Starts at 0, so the first tile is highlighted before any click.
   */
  int selectedPosition;
  /**
   * Also makes each tile's image center-cropped when true, besides choosing what the listener
   * receives.
   */
  boolean selectByResource = false;
  boolean keepSelection = true;
  public int[] imageResources;
  OnSquareSelectListener listener;
  int normalColor;
  int selectedColor;

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindSquareViewHolder((SquareViewHolder) holder, position);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createSquareViewHolder(parent, viewType);
  }

  public SquareAdapter(int[] resourceIds, OnSquareSelectListener listener,
      int normalColor, int selectedColor, boolean selectByResourceFlag, boolean keepSelection) {
    this.imageResources = resourceIds;
    this.listener = listener;
    this.normalColor = normalColor;
    this.selectedColor = selectedColor;
    this.selectByResource = selectByResourceFlag;
    this.keepSelection = keepSelection;
  }

  public SquareViewHolder createSquareViewHolder(ViewGroup parent, int viewType) {
    View view =
        LayoutInflater.from(parent.getContext())
            .inflate(R.layout.square_recycler_view_item,
                null);
    SquareViewHolder viewHolder = new SquareViewHolder(view, selectByResource);
    view.setOnClickListener(this);
    return viewHolder;
  }

  public void bindSquareViewHolder(SquareViewHolder viewHolder, int position) {
    // Binding recolors every tile from selectedPosition, which also fixes tiles that were off
    // screen when the selection changed.
    viewHolder.setImageResId(imageResources[position]);

    if (selectedPosition == position) {
      viewHolder.itemView.setBackgroundColor(selectedColor);
    } else {
      viewHolder.itemView.setBackgroundColor(normalColor);
    }
  }

  @Override
  public void onAttachedToRecyclerView(RecyclerView recyclerView) {
    // onClick reads this field, so clicks before attachment would fail.
    this.recyclerView = recyclerView;
  }

  @Override
  public void onClick(View v) {
    // A view not found as a child gives a negative position, and the click is ignored.
    final int pos = recyclerView.getChildPosition(v);
    if (pos >= 0) {
      // The previous tile may be scrolled away and give no holder; it is then recolored when it is
      // bound again.
      RecyclerView.ViewHolder prevVH = recyclerView.findViewHolderForPosition(selectedPosition);
      if (prevVH != null) {
        View prevIV = prevVH.itemView;
        if (prevIV != null) {
          prevIV.setBackgroundColor(normalColor);
        }
      }

      if (selectedView != null) {

      }

      if (selectByResource) {
        listener.onItemSelected(imageResources[pos]);
      } else {
        listener.onItemSelected(pos);
      }

      // Without keepSelection the old highlight is still cleared above, but selectedPosition keeps
      // its old value, so rebinding that tile highlights it again.
      if (keepSelection) {
        selectedPosition = pos;
        v.setBackgroundColor(selectedColor);
        selectedView = v;
      }
    }
  }

  @Override
  public int getItemCount() {
    return imageResources.length;
  }

  public static class SquareViewHolder extends RecyclerView.ViewHolder {

    private static final String TAG = SquareViewHolder.class.getSimpleName();
    private int imageResId;
    public ImageView imageView;

    /**
     * The id is applied at once, so each bind replaces the image shown by a recycled holder.
     */
    public void setImageResId(int id) {
      this.imageResId = id;
      imageView.setImageResource(imageResId);
    }

    public SquareViewHolder(View itemView, boolean centerCrop) {
      super(itemView);
      imageView = (ImageView)itemView.findViewById(R.id.image_view_square_icon);
      if (centerCrop) {
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
      }
    }
  }

  public interface OnSquareSelectListener {
    void onItemSelected(int position);
  }
}
