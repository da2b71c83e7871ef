/*
 * Shows an array of colours as a RecyclerView list in which position 0 is a "none" entry showing
 * an image instead of a colour circle, and marks the selected row with a border drawable. A tap
 * runs onClick, which refreshes the old row and calls updateSelection. updateSelection clears and
 * sets borders directly on the on-screen views, then records the position through
 * setSelectedPosition, which tells the listener. selectItem does the same for a position chosen in
 * code. onBindViewHolder sets the borders again from selectedPosition. The RecyclerView from
 * onAttachedToRecyclerView must be present before any click or selectItem call.
 */
package com.elvalia.maquiagem.layout;

import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elvalia.maquiagem.R;

public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> implements View.OnClickListener {

    private ColorSelectListener selectListener;
    private int[] colors;
    private View selectedView;

    public interface ColorSelectListener {
        void onColorSelected(int color);
    }

    static class ColorViewHolder extends RecyclerView.ViewHolder {
        ColorCircle colorCircle;

        ImageView noneImageView;
        ImageView imageView;

        /**
         * Recolours the circle's paint and redraws it at once.
         */
        public void setColor(int color) {
            colorCircle.fillPaint.setColor(color);
            colorCircle.invalidate();
        }

        ColorViewHolder(View v) {
            super(v);

            colorCircle = (ColorCircle) v.findViewById(R.id.maq_recycle_color_picker);
            noneImageView = (ImageView) v.findViewById(R.id.maq_recycler_none_image_view);
            imageView = (ImageView) v.findViewById(R.id.maq_recycler_image_view);


            // Gives the circle a paint when the view has none yet, so setColor can use it.
            if (colorCircle.fillPaint == null) {
                colorCircle.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }
        }
    }

    public ColorAdapter(int colors[]) {
        this.colors = colors;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        // One click listener, the adapter itself, serves every row; onClick finds the position
        // from the tapped view.
        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.maq_color_view_item, null);

        ColorViewHolder vh = new ColorViewHolder(itemView);
        itemView.setOnClickListener(this);
        return vh;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setSelectListener(ColorSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * -1 means nothing is selected.
     */
    int selectedPosition = -1;

    /**
     * Rebinds the previously selected row and the new one so both borders refresh. With notify
     * true the listener is called without a null check, and it is given the position rather than
     * the colour value.
     */
    public void setSelectedPosition(int selectedPosition, boolean notify) {
        if (this.selectedPosition >= 0) {
            notifyItemChanged(this.selectedPosition);
        }
        this.selectedPosition = selectedPosition;
        notifyItemChanged(this.selectedPosition);
        if (notify) {
            selectListener.onColorSelected(this.selectedPosition);
        }
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ColorViewHolder holder, int position) {
        // The none image's border depends only on whether position 0 is selected; rows other than
        // 0 keep that image hidden.
        if (selectedPosition == 0) {
            holder.noneImageView.setBackgroundResource(R.drawable.maq_recycler_item_none_selected_border);
        } else {
            holder.noneImageView.setBackgroundResource(0);
        }
        if (position == 0) {
            holder.colorCircle.setVisibility(View.INVISIBLE);
            holder.noneImageView.setVisibility(View.VISIBLE);
        } else {
            holder.colorCircle.setVisibility(View.VISIBLE);
            holder.noneImageView.setVisibility(View.INVISIBLE);
        }
        // Row 0 also receives colors[0], though its circle is hidden.
        holder.setColor(colors[position]);
        if (selectedPosition == position) {
            holder.colorCircle.setBackgroundResource(R.drawable.maq_recycler_item_none_selected_border);
        } else {
            holder.colorCircle.setBackgroundResource(0);
        }
    }

    RecyclerView recyclerView;

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onClick(View view) {
        // The position is read before updateSelection replaces selectedPosition.
        int itemPosition = recyclerView.getChildPosition(view);
        if (selectedPosition >= 0)
            notifyItemChanged(this.selectedPosition);
        updateSelection(view, itemPosition);
        // Redraw the new selection
        notifyItemChanged(itemPosition);
    }

    private void updateSelection(View selectedView, int position) {
        // This is null when the old row is off screen; that row is restyled when it is next bound.
        RecyclerView.ViewHolder oldViewHolder =
                recyclerView.findViewHolderForPosition(selectedPosition);
        Log.e("MaqAdapter", "oldViewHolder==null " + (oldViewHolder == null));
        if (oldViewHolder != null) {
            RelativeLayout oldView = (RelativeLayout) oldViewHolder.itemView;
            if (oldView != null) {
                if (selectedPosition == 0) {
                    oldView.findViewById(R.id.maq_recycler_none_image_view).setBackgroundResource(0);
                }
                oldView.findViewById(R.id.maq_recycle_color_picker).setBackgroundResource(0);
            }
        }
        // Runs after the old row is cleared, because it overwrites selectedPosition, which the
        // lookup above relies on.
        setSelectedPosition(position, true);
        if (position == 0) {
            selectedView.findViewById(R.id.maq_recycler_none_image_view).setBackgroundResource(R.drawable.maq_recycler_item_none_selected_border);
        }
        selectedView.findViewById(R.id.maq_recycle_color_picker).setBackgroundResource(R.drawable.maq_recycler_item_none_selected_border);

        // Kept so selectItem can clear this row's border later.
        this.selectedView = selectedView;
    }

    public void selectItem(int position, boolean notify) {
        // For position 0 only the none image's border is cleared on the old view, and the circle
        // border is still set on the new row; setSelectedPosition then rebinds both rows.
        if (position == 0) {
            if (selectedView != null) {
                selectedView.findViewById(R.id.maq_recycler_none_image_view).setBackgroundResource(0);
            }
            // The row is looked up by its adapter position; a row off screen has no view and is
            // styled when it is bound.
            View newSelected = recyclerView.getLayoutManager().findViewByPosition(position);
            if (newSelected != null) {
                newSelected.findViewById(R.id.maq_recycle_color_picker).setBackgroundResource(R.drawable.maq_recycler_item_none_selected_border);
            }
        } else {
            if (selectedView != null) {
                selectedView.findViewById(R.id.maq_recycle_color_picker).setBackgroundResource(0);
            }
            View newSelected = recyclerView.getLayoutManager().findViewByPosition(position);
            if (newSelected != null) {
                newSelected.findViewById(R.id.maq_recycle_color_picker).setBackgroundResource(R.drawable.maq_recycler_item_none_selected_border);
            }
        }
        setSelectedPosition(position, notify);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return colors.length;
    }
}
