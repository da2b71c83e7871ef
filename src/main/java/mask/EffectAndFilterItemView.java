/*
 * A list item view that inflates a layout holding a circular icon, a text line and a progress bar.
 * The list sets the item's size, which is applied to both the icon and the progress bar. The
 * constructor binds the children before any setter can run. The label is kept apart from the shown
 * text.
 */
package mask;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvalia.facearlib.R;
import com.elvalia.facearlib.utils.CircleImageView;

public class EffectAndFilterItemView extends LinearLayout {

    public boolean selected = false;
    public boolean preparing = true;
    public int iconResId;
    public String itemKey;
    public ProgressBar progressBar;
    private CircleImageView iconView;
    private TextView textView;
    private String label;
    private int itemSize;

    public EffectAndFilterItemView(Context context, int itemSize) {
        super(context);
        this.itemSize = itemSize;
        initView(context);
    }

    private void initView(Context context) {
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Passing true attaches the inflated children to this view, so the returned root is this
        // view and the lookups below search it.
        View rootView = layoutInflater.inflate(R.layout.effect_and_filter_item_view, this, true);

        iconView = (CircleImageView) rootView.findViewById(R.id.item_icon);
        textView = (TextView) rootView.findViewById(R.id.item_text);
        progressBar = (ProgressBar) rootView.findViewById(R.id.item_progress);

        // This runs after the children are bound, because setItemSize replaces their layout
        // params.
        setItemSize(itemSize);
    }

    /**
     * The list that shows the item gives it its size.
     */
    public void setItemSize(int itemSize) {
        this.itemSize = itemSize;
        // The icon and the progress bar get the same square, so an itemSize of 120 makes both 120
        // by 120 pixels.
        iconView.setLayoutParams(new FrameLayout.LayoutParams(itemSize, itemSize));

        progressBar.setLayoutParams(new FrameLayout.LayoutParams(itemSize, itemSize));
    }

    public void setItemIcon(int resId) {
        iconView.setImageResource(resId);
    }

    public void setItemIconBitmap(Bitmap bitmap) {
        iconView.setImageBitmap(bitmap);
    }

    public void setItemText(String text) {
        textView.setText(text);
    }

    public String getLabel() {
        // Never returns null: an unset or null label reads as an empty string.
        return label == null ? "" : label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
