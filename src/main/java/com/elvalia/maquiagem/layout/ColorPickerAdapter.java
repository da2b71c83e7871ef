/*
 * Feeds a RecyclerView one row per entry of an array of drawable ids, where row 0 is a "none" item
 * that shows its own image instead of a color, and tracks one selected row through border
 * drawables. A tap reaches onClick, which restyles the old and new row views directly through
 * updateSelection and also requests a rebind of both rows. onBindViewHolder draws the same borders
 * from selectedPosition, so both paths give the same look. selectColor selects a position from
 * code by the same two paths. The RecyclerView reference comes only from onAttachedToRecyclerView,
 * so selection calls need the adapter attached first.
 */
package com.elvalia.maquiagem.layout;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elvalia.maquiagem.R;

/**
 * The inflate-params lint warning is silenced because onCreateViewHolder inflates rows with a null
 * parent, so the item root's layout_ attributes are not applied.
 */
@SuppressLint("InflateParams")
public class ColorPickerAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private RecyclerView recyclerView;
    /**
     * -1 means nothing is selected yet; setSelectedPosition and onClick notify the old row only
     * when it is 0 or more.
     */
    private int selectedPosition = -1;
    /**
     * Drawable resource ids, one per row, and getItemCount is its length; an entry of -1 leaves
     * that row's image as it was (see showImage).
     */
    private int[] colors;
    /**
     * Called by setSelectedPosition whenever its notify flag is true, which every tap sets.
     */
    private OnColorSelectedListener listener;
    /**
     * Kept from the constructor, where it picks the rectangular border pair.
     */
    private boolean useRectBorder = false;

    /**
     * Unselected and selected borders for color images; the constructor replaces both with the
     * rectangular variants when asked.
     */
    private int borderResId = R.drawable.maq_recycler_item_border;
    private int selectedBorderResId = R.drawable.maq_recycler_item_border_selected;
    /**
     * Last row view tapped, set only by updateSelection; selectColor clears its border but does
     * not replace it.
     */
    private View selectedView;

    static class ColorViewHolder extends RecyclerView.ViewHolder {
        ImageView noneImageView;
        ImageView colorImageView;

        /**
         * A value of -1 skips setImageResource, so a recycled view keeps the image it last showed.
         */
        void showImage(int id) {
            if (id != -1) {
                colorImageView.setImageResource(id);
            }
        }

        ColorViewHolder(View view) {
            super(view);

            noneImageView = (ImageView) view.findViewById(R.id.maq_recycler_none_image_view);
            colorImageView = (ImageView) view.findViewById(R.id.maq_recycler_image_view);
        }
    }

    /**
     * Receives the adapter position of each new selection, 0 being the none row.
     */
    public interface OnColorSelectedListener {
        void onItemSelected(int position);
    }

    public ColorPickerAdapter(int[] colors, boolean useRectBorder) {
        this.colors = colors;
        this.useRectBorder = useRectBorder;
        if (useRectBorder) {
            borderResId = R.drawable.maq_recycler_item_border_rect;
            selectedBorderResId = R.drawable.maq_recycler_item_border_selected_rect;
        }
    }

    public void setOnColorSelectedListener(OnColorSelectedListener l) {
        listener = l;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    /**
     * Requests a rebind of the old row (if any) and the new one, so onBindViewHolder redraws both
     * from the new value. Example: selected 2, called with 4, so rows 2 and 4 are rebound,
     * selectedPosition becomes 4, and with notify true the listener gets 4.
     */
    public void setSelectedPosition(int position, boolean notify) {
        if (selectedPosition >= 0) {
            notifyItemChanged(selectedPosition);
        }
        this.selectedPosition = position;
        notifyItemChanged(selectedPosition);
        if (notify) {
            listener.onItemSelected(selectedPosition);
        }
    }

    /**
     * Restyles the previously clicked view and the row at this position at once, then records the
     * selection. The adapter must already be attached to its RecyclerView.
     */
    public void selectColor(int position, boolean notify) {
        if (position == 0) {
            if (selectedView != null) {
                View viewNoneImage = selectedView.findViewById(R.id.maq_recycler_none_image_view);
                viewNoneImage.setBackgroundResource(0);
            }
            // The row is looked up by its adapter position; a row off screen has no view.
            View childView = recyclerView.getLayoutManager().findViewByPosition(position);
            if (childView != null) {
                View viewNoneImage = childView.findViewById(R.id.maq_recycle_color_picker);
                if (viewNoneImage != null) {
                    viewNoneImage.setBackgroundResource(R.drawable.maq_recycler_item_none_selected_border);
                }
            }
        } else {
            if (selectedView != null) {
                View viewNoneImage = selectedView.findViewById(R.id.maq_recycler_image_view);
                viewNoneImage.setBackgroundResource(borderResId);
            }
            View childView = recyclerView.getLayoutManager().findViewByPosition(position);
            if (childView != null) {
                View viewNoneImage = childView.findViewById(R.id.maq_recycler_image_view);
                if (viewNoneImage != null) {
                    viewNoneImage.setBackgroundResource(selectedBorderResId);
                }
            }
        }

        // Records the position and requests rebinds, which draw the same borders when the rows are
        // bound again.
        setSelectedPosition(position, notify);
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.maq_image_view_item, null);
        ColorViewHolder cvh = new ColorViewHolder(view);

        // One adapter listens for every row; onClick recovers the row from the view's position.
        view.setOnClickListener(this);

        return cvh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ColorViewHolder colorViewHolder = (ColorViewHolder) holder;

        // This tests the selected position, not this row's, so every row's none image gets the
        // highlight while row 0 is selected; on other rows that image is invisible.
        if (selectedPosition == 0) {
            colorViewHolder.noneImageView.setBackgroundResource(R.drawable.maq_recycler_item_none_selected_border);
        } else {
            colorViewHolder.noneImageView.setBackgroundResource(0);
        }

        // Row 0 is the none entry: it shows the none image and hides the color image, using
        // INVISIBLE so the row keeps its size.
        if (position == 0) {
            colorViewHolder.colorImageView.setVisibility(View.INVISIBLE);
            colorViewHolder.noneImageView.setVisibility(View.VISIBLE);
        } else {
            colorViewHolder.colorImageView.setVisibility(View.VISIBLE);
            colorViewHolder.noneImageView.setVisibility(View.INVISIBLE);
        }

        colorViewHolder.showImage(colors[position]);

        // The none row also gets this border choice even though its color image is hidden.
        if (selectedPosition == position) {
            colorViewHolder.colorImageView.setBackgroundResource(selectedBorderResId);
        } else {
            colorViewHolder.colorImageView.setBackgroundResource(borderResId);
        }
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // The only place recyclerView is set; selectColor and onClick depend on it.
        this.recyclerView = recyclerView;
    }

    @Override
    public void onClick(View v) {
        // Example: row 3 selected, row 5 tapped. Row 3 is notified here, updateSelection resets
        // its border, records 5 and calls the listener, and row 5 is notified last. Each row is
        // asked to rebind twice, which only repeats the same binding.
        int oldSelectedPosition = selectedPosition;
        // Adapter position of the tapped view, found through the stored RecyclerView.
        int newSelectedPosition = recyclerView.getChildPosition(v);

        if (oldSelectedPosition >= 0) {
            notifyItemChanged(oldSelectedPosition);
        }

        updateSelection(v, newSelectedPosition);
        notifyItemChanged(newSelectedPosition);
    }

    private void updateSelection(View view, int newSelectedPosition) {
        // selectedPosition still holds the old selection here, because setSelectedPosition runs
        // below. A row scrolled off screen has no holder and is restyled by its rebind instead.
        RecyclerView.ViewHolder oldViewHolder =
                recyclerView.findViewHolderForPosition(selectedPosition);

        Log.e("MaqAdapter", "oldViewHolder==null " + (oldViewHolder != null));
        if (oldViewHolder != null) {
            // Expects the item layout's root to be a RelativeLayout.
            RelativeLayout layout = (RelativeLayout) oldViewHolder.itemView;
            if (layout != null) {
                if (selectedPosition == 0) {
                    View viewNoneImage = layout.findViewById(R.id.maq_recycler_none_image_view);
                    viewNoneImage.setBackgroundResource(0);
                }
                View viewPicture = layout.findViewById(R.id.maq_recycler_image_view);
                viewPicture.setBackgroundResource(borderResId);
            }
        }

        // Records the new position, requests rebinds and, since notify is true, tells the
        // listener.
        setSelectedPosition(newSelectedPosition, true);
        if (newSelectedPosition == 0) {
            View viewNoneImage = view.findViewById(R.id.maq_recycler_none_image_view);
            viewNoneImage.setBackgroundResource(R.drawable.maq_recycler_item_none_selected_border);
        }
        View viewPicture = view.findViewById(R.id.maq_recycler_image_view);
        viewPicture.setBackgroundResource(selectedBorderResId);

        // Kept so selectColor can clear this view's border later.
        selectedView = view;
    }
}
