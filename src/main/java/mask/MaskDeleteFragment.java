/*
 * Shows the downloaded masks in a four-column grid and deletes the one the user confirms. The
 * shared MaskController.paths list is the source. loadPaths turns each entry into a full path
 * under the masks directory, and the adapter shows that list. A delete tap opens a yes/cancel
 * dialog. On yes, the folder is removed from disk, then from the shared list; the grid is rebuilt
 * and the listener is told. The shared list is saved to and restored from instance state so it
 * survives recreation.
 */
package mask;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvalia.facearlib.R;

import java.io.File;
import java.util.ArrayList;

public class MaskDeleteFragment extends Fragment {

    Context context;
    /**
     * Told through onMaskRemoved after each confirmed, successful delete.
     */
    MaskOnlineFragment.MaskSelectionListener listener;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private MaskDeleteAdapter adapter;
    /**
     * Rebuilt from MaskController.paths in the same order, so index i here matches index i in the
     * shared list.
     */
    private ArrayList<String> pathList = new ArrayList<>();

    public MaskDeleteFragment() {
    }

    public void setListener(MaskOnlineFragment.MaskSelectionListener l) {
        listener = l;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mask_delete, container, false);
        context = rootView.getContext();

        recyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(context, 4);
        recyclerView.setLayoutManager(layoutManager);
        // Paths are loaded before the adapter is built, so the grid starts with the current list.
        loadPaths();
        adapter = new MaskDeleteAdapter(context, pathList);
        adapter.setListener(new MaskDeleteAdapter.MaskDeleteListener() {
            @Override
            public void onDeleteClicked(final int index) {
                // Takes the path at the tapped position from the adapter's list. The same index
                // later removes the entry from the shared list.
                String path = adapter.paths.get(index);
                confirmDelete(path, index);
            }
        });
        recyclerView.setAdapter(adapter);

        rootView.findViewById(R.id.button_pattern_online_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes this screen by asking MaskController to drop the top mask fragment.
                MaskController.removeTopMaskFragment(getActivity());
            }
        });
        return rootView;
    }

    void loadPaths() {
        pathList.clear();
        if (MaskController.paths != null && MaskController.paths.size() > 0) {
            for (int i = 0; i < MaskController.paths.size(); i++) {
                // Each entry is appended to the masks directory after a "/", so an entry "cat"
                // becomes that directory followed by "/cat".
                pathList.add(MaskDetailFragment.getMaskDir(getActivity(), "") + "/" + MaskController.paths.get(i));
            }
        }
    }

    private void confirmDelete(final String path, final int index) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage("Would you like to delete mask?")
                .setCancelable(true)
                .setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        File file = new File(path);
                        if (file.exists()) {
                            // Nothing changes unless the folder exists and the delete reports
                            // success; otherwise the list and grid stay as they were.
                            boolean isDeleted = deleteRecursively(file);
                            if (isDeleted) {
                                // The shared list changes first, then the local list is rebuilt
                                // from it and handed to the adapter, so both keep the same order.
                                MaskController.paths.remove(index);
                                loadPaths();
                                adapter.setPaths(pathList);
                                listener.onMaskRemoved(path);
                            }
                        }
                    }
                })
                .setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Children are deleted depth-first before the folder itself, since File.delete removes only an
     * empty directory. Only the top-level delete's result is returned, so a child that stayed
     * behind shows up as false for its folder.
     */
    public static boolean deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursively(child);
            }
        }
        return fileOrDirectory.delete();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // On recreation the shared list is restored from the "sdList" key written in
            // onSaveInstanceState.
            MaskController.paths = savedInstanceState.getStringArrayList("sdList");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("sdList", MaskController.paths);
    }
}
