/*
 * Shows MaskItems as rows with an image, a progress circle and a label. Each bind gives the row's
 * progress and label views to the item at that position and takes them from any item that held
 * them before. Code that updates an item's progress therefore reaches only a visible row. Images
 * load through Picasso with a placeholder, and a row click reports its adapter position to
 * OnItemClickListener.
 */
package mask;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import at.grabner.circleprogress.CircleProgressView;

import com.elvalia.facearlib.R;

import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.List;

public class MaskOnlineAdapter extends RecyclerView.Adapter<MaskOnlineAdapter.MaskViewHolder> {

    /**
     * The constructor assigns the caller's list itself, so outside changes to it show here.
     */
    List<MaskItem> items = Collections.emptyList();
    OnItemClickListener listener;
    private LayoutInflater inflater;

    public MaskOnlineAdapter(Context context, List<MaskItem> items) {
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setItems(List<MaskItem> items) {
        this.items = items;
        // new Handler() binds to the calling thread's Looper, so setItems must run on a thread
        // that has one; the refresh happens after this call returns.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public MaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.mask_online_row_layout, parent, false);
        return new MaskViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MaskViewHolder holder, int position) {
        MaskItem item = items.get(position);
        // The item keeps this holder's views. A recycled holder takes its views back from the
        // item it showed before, so only the item it binds now holds them.
        for (MaskItem other : items) {
            // Views are compared by reference, and every bind scans the whole list.
            if (other.progressView == holder.progress) {
                other.setProgressView(null);
                other.setLabelView(null);
            }
        }
        items.get(position).setProgressView(holder.progress);
        items.get(position).setLabelView(holder.label);

        Uri uri = Uri.parse(item.url);
        Picasso.with(holder.image.getContext()).load(uri).placeholder(R.drawable.pattern_place_holder).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int pos);
    }

    class MaskViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView image;
        CircleProgressView progress;
        TextView label;

        public MaskViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.pattern_online_image_view);
            progress = (CircleProgressView) view.findViewById(R.id.circle_progressbar);
            label = (TextView) view.findViewById(R.id.download_button_item);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a removal is pending;
            // it is passed on unchanged.
            int pos = getAdapterPosition();
            // A click before setListener has been called throws a NullPointerException.
            listener.onItemClick(pos);
        }
    }
}
