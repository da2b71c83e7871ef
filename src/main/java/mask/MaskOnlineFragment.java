/*
 * Builds the online mask grid from a local list file and opens a detail or delete page on top of
 * itself. loadList fills two parallel lists, items and zipUrls, that share indexes, and openDetail
 * reads both with the tapped position. The listener set here is handed to each page opened, so
 * those pages report additions and removals straight to the face camera.
 */
package mask;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvalia.facearlib.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the masks that the server offers, read from the list.txt that the face camera downloads
 * into the masks folder. One line a mask: name, zip URL, thumbnail URL and preview URL, separated
 * by white space. A tap opens the mask's detail page; the delete button opens the delete page.
 */
public class MaskOnlineFragment extends Fragment {

    /** Tells the face camera's mask menu about masks that were downloaded or deleted. */
    public interface MaskSelectionListener {
        // pathWithoutName is the masks folder with a trailing separator.
        void onMaskSelected(String pathWithoutName, String name, boolean added);

        // maskPath is the deleted mask's folder.
        void onMaskRemoved(String maskPath);
    }

    /**
     * Set in onCreateView before loadList, which needs it to find the list file.
     */
    Context context;
    MaskSelectionListener listener;
    MaskOnlineAdapter adapter;
    /**
     * items and zipUrls are parallel: index i of each comes from the same line of the list file.
     */
    ArrayList<MaskItem> items = new ArrayList<>();
    ArrayList<String> zipUrls = new ArrayList<>();

    public MaskOnlineFragment() {
    }

    public void setListener(MaskSelectionListener l) {
        listener = l;
    }

    /** Adds the last path segment of path (the mask's name) to names, unless it is there already. */
    public static void addUniqueName(List<String> names, String path) {
        // Example: "a/b/rabbit" gives "rabbit". A path without a slash is kept whole, since
        // lastIndexOf gives -1.
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (!names.contains(name)) {
            names.add(name);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mask_online, container, false);
        context = rootView.getContext();

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_pattern_online);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        // The list is read before the adapter is made, so the adapter starts with every entry.
        loadList();
        adapter = new MaskOnlineAdapter(context, items);
        adapter.setListener(new MaskOnlineAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                // A tap on a row that is being removed gives NO_POSITION and is ignored.
                if (pos != RecyclerView.NO_POSITION) {
                    openDetail(pos);
                }
            }
        });
        recyclerView.setAdapter(adapter);

        rootView.findViewById(R.id.button_pattern_online_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        rootView.findViewById(R.id.button_pattern_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MaskDeleteFragment fragment = new MaskDeleteFragment();
                fragment.setListener(listener);
                // The page is added in this fragment's container and put on the back stack, so
                // back returns here. Allowing state loss lets the commit run even after the state
                // has been saved.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(getId(), fragment, "MaskDeleteFragment")
                        .addToBackStack("MaskDeleteFragment").commitAllowingStateLoss();
            }
        });
        return rootView;
    }

    void loadList() {
        // Both lists are cleared first, so reading again does not duplicate entries. A missing
        // file leaves the grid empty.
        items.clear();
        zipUrls.clear();
        File file = MaskDetailFragment.getMaskFile("list.txt", context, "");
        if (file == null || !file.isFile()) {
            return;
        }
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            String line;
            while ((line = reader.readLine()) != null) {
                // Trimming first keeps leading spaces from making an empty first field. A blank
                // line splits into one field and is skipped, as is any line with fewer than four
                // fields; extra fields are ignored.
                String[] fields = line.trim().split("\\s+");
                if (fields.length < 4) {
                    continue;
                }
                // Example line "rabbit Z T P": name rabbit, zip Z, thumbnail T, preview P.
                MaskItem item = new MaskItem(fields[2], fields[0]);
                item.thumbnailUrl = fields[2];
                item.previewUrl = fields[3];
                items.add(item);
                zipUrls.add(fields[1]);
            }
            reader.close();
        } catch (IOException e) {
            // On a read error, the entries read so far stay in the lists.
            e.printStackTrace();
        }
    }

    void openDetail(int pos) {
        MaskItem item = items.get(pos);
        MaskDetailFragment fragment = new MaskDetailFragment();
        fragment.zipUrl = zipUrls.get(pos);
        fragment.name = item.name;
        fragment.imageUrl = item.thumbnailUrl;
        // The detail page gets a single preview image.
        fragment.urlList = new String[]{item.previewUrl};
        fragment.setListener(listener);
        getActivity().getSupportFragmentManager().beginTransaction()
                .add(getId(), fragment, "MaskDetailFragment")
                .addToBackStack("MaskDetailFragment").commitAllowingStateLoss();
    }
}
