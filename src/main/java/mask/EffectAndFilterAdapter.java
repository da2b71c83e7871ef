/*
 * Binds a list of ready-made item views into fixed-width frames of a RecyclerView and reports taps
 * by position. The list is the owner's own object: the owner changes it and calls addItem or
 * removeItem, which repaint through refresh. Each bind moves the item view into its holder's frame
 * and, when it first arrives there, sets its size and icon.
 */
package mask;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.File;
import java.util.List;

/**
 * Shows the style items in a row, each sized to the adapter's item size. The items are views made
 * by their owner, one per entry, so each position has its own view type and holder. An item that is still being prepared (preparing, with
 * a label) shows its progress bar. A click reports the position.
 */
public class EffectAndFilterAdapter extends RecyclerView.Adapter<EffectAndFilterAdapter.ItemHolder> {

    public interface EffectSelectListener {
        void onEffectSelected(int position);
    }

    /**
     * The owner's list, not a copy. Positions in it are the positions the listener gets.
     */
    private final List<EffectAndFilterItemView> items;
    private final int itemSize;
    private EffectSelectListener selectionListener;
    /**
     * A main-thread handler, so refresh can be called from any thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public EffectAndFilterAdapter(List<EffectAndFilterItemView> items, int itemSize) {
        this.items = items;
        this.itemSize = itemSize;
    }

    public void setSelectionListener(EffectSelectListener listener) {
        this.selectionListener = listener;
    }

    /** The item is already in the shared list, or is put there right after; shows it. */
    public void addItem(EffectAndFilterItemView item) {
        refresh();
    }

    /** Removes the items with the same key (or, without keys, the same label). */
    public void removeItem(EffectAndFilterItemView item) {
        // Walks backwards so a removal does not shift an index still to be visited. Every match is
        // removed, not just the first.
        for (int i = items.size() - 1; i >= 0; i--) {
            EffectAndFilterItemView existing = items.get(i);
            // A keyed item matches only the same key. An item without a key matches only other
            // keyless items with an equal label.
            boolean same = item.itemKey != null ? item.itemKey.equals(existing.itemKey)
                    : existing.itemKey == null && item.getLabel().equals(existing.getLabel());
            if (same) {
                items.remove(i);
            }
        }
        refresh();
    }

    private void refresh() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // notifyDataSetChanged runs on the main thread, and posting it also puts it after
                // the caller's current work.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position gives each position its own holder pool, so one item's frame
        // is never rebound to another item's view.
        return position;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout frame = new FrameLayout(parent.getContext());
        // The width is the fixed item size, and the height follows the item view.
        frame.setLayoutParams(new RecyclerView.LayoutParams(itemSize, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ItemHolder(frame);
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, int position) {
        EffectAndFilterItemView item = items.get(position);
        // A view can have only one parent. The item therefore leaves its old parent first, and the
        // frame drops whatever it held.
        if (item.getParent() != holder.frame) {
            if (item.getParent() instanceof ViewGroup) {
                ((ViewGroup) item.getParent()).removeView(item);
            }
            holder.frame.removeAllViews();
            holder.frame.addView(item);
            // An item keeps its size and icon while it stays in this frame, so they are set when
            // it comes in, not on every refresh.
            item.setItemSize(itemSize);
            if (item.iconResId != 0) {
                item.setItemIcon(item.iconResId);
            } else if (item.itemKey != null) {
                // Without a resource icon, itemKey is read as a folder path, and the first file
                // whose name holds "_icon" is decoded. A missing folder gives null and no icon.
                File[] files = new File(item.itemKey).listFiles();
                if (files != null) {
                    for (File file : files) {
                        if (file.getName().contains("_icon")) {
                            item.setItemIconBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
                            break;
                        }
                    }
                }
            }
        }
        // The bar shows only while the item is preparing and its label is not empty. Every bind
        // sets it, so it follows the latest state.
        item.progressBar.setVisibility(item.preparing && !item.getLabel().equals("") ? View.VISIBLE : View.GONE);
        holder.frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, not bind time, so changes since the bind do
                // not send a stale index. A holder being removed gives NO_POSITION and is ignored.
                int adapterPosition = holder.getAdapterPosition();
                if (selectionListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                    selectionListener.onEffectSelected(adapterPosition);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final FrameLayout frame;

        ItemHolder(FrameLayout frame) {
            super(frame);
            this.frame = frame;
        }
    }
}
