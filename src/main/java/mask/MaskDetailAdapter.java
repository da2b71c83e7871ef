/*
 * Shows one row per preview URL, each loaded by Picasso with a placeholder while it downloads.
 * setUrls replaces the array and redraws all rows.
 */
package mask;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elvalia.facearlib.R;
import com.squareup.picasso.Picasso;

/** The preview images of one online mask, loaded from their URLs. */
public class MaskDetailAdapter extends RecyclerView.Adapter<MaskDetailAdapter.ImageViewHolder> {

    /**
     * May be null, which shows an empty list.
     */
    String[] urls;
    private LayoutInflater inflater;

    public MaskDetailAdapter(Context context, String[] urls) {
        inflater = LayoutInflater.from(context);
        this.urls = urls;
    }

    public void setUrls(String[] urls) {
        this.urls = urls;
        notifyDataSetChanged();
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(inflater.inflate(R.layout.mask_detail_row_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        // Rows are recycled, so every bind starts a new load into the holder's image view.
        Picasso.with(holder.image.getContext()).load(Uri.parse(urls[position]))
                .placeholder(R.drawable.pattern_place_holder).into(holder.image);
    }

    @Override
    public int getItemCount() {
        // A null array counts as empty instead of failing.
        return urls == null ? 0 : urls.length;
    }

    static class ImageViewHolder extends RecyclerView.ViewHolder {

        ImageView image;

        ImageViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.mask_detail_image_view);
        }
    }
}
