/*
 * Lists downloaded mask folders and forwards taps as delete requests by index. The paths list
 * belongs to the owner; setPaths swaps it and redraws every row, and the index sent to
 * MaskDeleteListener is the position in that list. Each icon is found in its folder at bind time
 * and loaded by Picasso.
 */
package mask;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalia.facearlib.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/** The downloaded masks, by folder path: each row shows the mask's icon and name; a tap asks to delete it. */
public class MaskDeleteAdapter extends RecyclerView.Adapter<MaskDeleteAdapter.MaskViewHolder> {

    public interface MaskDeleteListener {
        void onDeleteClicked(int index);
    }

    /**
     * Folder paths of the masks. Indexes reported on delete refer to this list.
     */
    ArrayList<String> paths;
    MaskDeleteListener listener;
    private LayoutInflater inflater;

    public MaskDeleteAdapter(Context context, ArrayList<String> paths) {
        inflater = LayoutInflater.from(context);
        this.paths = paths;
    }

    public void setListener(MaskDeleteListener listener) {
        this.listener = listener;
    }

    /**
     * Call this after a deletion so that rows and indexes match the new list.
     */
    public void setPaths(ArrayList<String> paths) {
        this.paths = paths;
        notifyDataSetChanged();
    }

    @Override
    public MaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MaskViewHolder(inflater.inflate(R.layout.mask_delete_row_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(MaskViewHolder holder, int position) {
        File dir = new File(paths.get(position));
        // The row label is the folder's own name.
        holder.label.setText(dir.getName());
        // The icon is the file of the mask's folder whose name holds "icon", as in the zip.
        File[] files = dir.listFiles();
        // listFiles gives null for a folder that is gone, and then no icon is loaded.
        if (files != null) {
            for (File file : files) {
                if (file.getName().contains("icon")) {
                    Picasso.with(holder.image.getContext()).load(file)
                            .placeholder(R.drawable.pattern_place_holder).into(holder.image);
                    // Only the first matching file is loaded.
                    break;
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    class MaskViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView image;
        TextView label;

        MaskViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.mask_delete_image_view);
            label = (TextView) view.findViewById(R.id.mask_delete_text_view);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at tap time, so a row removed in the meantime reports
            // NO_POSITION and is skipped. setListener has to be called before rows can be tapped.
            int pos = getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) {
                listener.onDeleteClicked(pos);
            }
        }
    }
}
