/*
 * Builds the list of mask items from mask folders on disk and keeps that list, an adapter and an
 * online mask fragment in step. The constructor empties the shared static paths list and gives an
 * existing "MaskOnlineFragment" a selection listener. It then scans the mask directory, adding one
 * item to both items and the adapter for each entry not already listed. For folders without
 * extracted PNG frames, .dat files go to FFmpeg, and the item's preparing flag follows the
 * command's start and success. showMaskFragment adds or shows the fragment and installs the
 * listener, which turns selections and removals into adapter changes and MaskChangeListener calls.
 */
package mask;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import com.elvalia.facearlib.R;

import java.io.File;
import java.util.ArrayList;

public class MaskController {

    /**
     * Callbacks to the owner, fired from the online fragment's listener when a mask is picked or
     * removed.
     */
    public interface MaskChangeListener{
        void onMaskSelected(EffectAndFilterItemView item);
        void onMaskDeleted(EffectAndFilterItemView item);
    }
    private Activity activity;
    private MaskChangeListener listener;
    private EffectAndFilterAdapter adapter;
    private ArrayList<EffectAndFilterItemView> items;
    /**
     * Keys of masks in use, shared by all controllers and filled through
     * MaskOnlineFragment.addUniqueName.
     */
    static ArrayList<String> paths = new ArrayList < > ();
    private int itemSize;

    public MaskController(FragmentActivity activity,MaskChangeListener listener,EffectAndFilterAdapter adapter, ArrayList<EffectAndFilterItemView> items, int itemSize){
        this.listener = listener;
        // The field is static, so each new controller empties the list for every other instance
        // too.
        this.paths = new ArrayList < > ();
        // A fragment that already exists gets a listener bound to this controller; that listener
        // reads activity, adapter and itemSize only when called, after they are set below.
        MaskOnlineFragment fragment = (MaskOnlineFragment) activity.getSupportFragmentManager().findFragmentByTag("MaskOnlineFragment");
        if (fragment!=null){
            fragment.setListener(createOnlineListener());
        }
        this.activity = activity;
        this.itemSize = itemSize;
        this.items = items;
        this.adapter = adapter;


        // Must run last: loading reads items, adapter and itemSize, which are only set above.
        loadDownloadedMasks(activity.getApplicationContext());
    }

    /**
     * Walks the entries of the mask root folder, skips ones already in items or with unwanted
     * extensions, and adds the rest to items and the adapter. Folders that still need frames are
     * sent to FFmpeg for conversion.
     */
    private void loadDownloadedMasks(Context context) {
        // File.listFiles returns null when the path is not a readable directory, which the check
        // below treats like an empty folder.
        File[] dirs = MaskDetailFragment.getMaskDir(context, "").listFiles();
        if (dirs != null && dirs.length > 0) { // some directories available
            // Each new item is inserted at index 8, so later entries push earlier ones down: after
            // A then B, B sits at 8 and A at 9.
            MaskDetailFragment.sortByLastModified(dirs);
            for (int i = 0; i < dirs.length; i++) {
                boolean alreadyListed = false;
                // Only items from index 3 on are compared; an entry "cat", "cat.png" or "cat.jpg"
                // matches an item labelled "cat".
                for (int j = 3; j < items.size(); j++) {
                    if (dirs[i].getName().equals(items.get(j).getLabel())
                            ||dirs[i].getName().equals(items.get(j).getLabel()+".png")
                            ||dirs[i].getName().equals(items.get(j).getLabel()+".jpg")) {
                        alreadyListed = true;
                        break;
                    }
                }
                // The test is on the whole absolute path, so a parent folder whose name holds
                // ".zip" also causes a skip.
                if (alreadyListed || dirs[i].getAbsolutePath().contains(".obj") ||  dirs[i].getAbsolutePath().contains(".txt") || dirs[i].getAbsolutePath().contains(".zip")) {
                   continue;
                }
                // The key is the full path; a label is set only for directories, below.
                EffectAndFilterItemView itemView = new EffectAndFilterItemView(context, this.itemSize);
                itemView.itemKey = dirs[i].getAbsolutePath();
                if (dirs[i].isDirectory()){
                    // The label is the last path segment, e.g. "/data/masks/cat" gives "cat".
                    itemView.setLabel(dirs[i].getAbsolutePath().substring(dirs[i].getAbsolutePath().lastIndexOf("/") + 1, dirs[i].getAbsolutePath().length()));

                    File[] videos = dirs[i].listFiles();
                    // Folders with two or fewer entries are dropped, and the item built for them
                    // is never added.
                    if (videos.length<=2){continue;}

                    //check preparing
                    for (int j=0;j<videos.length;j++){
                        // Any name containing "png" but not "_icon" counts as an extracted frame
                        // and clears preparing, so the conversion below runs only if the flag is
                        // still set after this loop.
                        if (videos[j].getName().contains("png") && !videos[j].getName().contains("_icon")){
                            itemView.preparing = false;
                            break;}
                        }

                    if (itemView.preparing){
                    //if is video convert to png
                    for (int j=0;j<videos.length;j++){
                        if (videos[j].getAbsolutePath().endsWith(".dat")){
                            String videoSrc = videos[j].getAbsolutePath();
                            // Cuts the four characters of ".dat": "/m/cat/anim.dat" becomes
                            // "/m/cat/anim", and FFmpeg writes frames as "/m/cat/anim1.png",
                            // "/m/cat/anim2.png", and so on.
                            String path = videoSrc.substring(0,videoSrc.length()-4);
                            convertVideo(videos[j].getAbsolutePath(),path+"%d.png",itemView.getLabel(),context);
                        }
                    }
                    }
                }
                // Every item that reaches here is marked selected and has its key recorded in
                // paths.
                itemView.selected = true;
                MaskOnlineFragment.addUniqueName(MaskController.paths, itemView.itemKey);
                // Needs items to hold at least 8 elements, or List.add throws
                // IndexOutOfBoundsException.
                items.add(8,itemView);
                adapter.addItem(itemView);
            }
        }
    }
    /**
     * Starts an asynchronous FFmpeg run and finds the affected item by label when callbacks
     * arrive, so with duplicate labels only the first match is updated.
     */
    private void convertVideo(final String source, final String path, final String label, final Context context){
        FFmpeg ffmpeg = FFmpeg.getInstance(context);
        try {
            // Options placed before -i apply to the input: a 30 fps frame rate and the VP9
            // decoder; the %d output pattern makes FFmpeg write one PNG per frame.
            String[] cmd = {"-r","30","-c:v","libvpx-vp9","-i" ,source, path};

            ffmpeg.execute(cmd, new ExecuteBinaryResponseHandler() {

                @Override
                public void onSuccess(String s) {
                    // Success clears preparing on the first item whose label matches.
                    for (EffectAndFilterItemView item:items
                         ) {
                        if (item.getLabel().equals(label)){
                            item.preparing = false;
                            break;
                        }
                    }
                }

                @Override
                public void onProgress(String s) {
                    System.out.println(s);
                }

                @Override
                public void onFailure(String s) {
                    System.out.println(s);
                }
                @Override
                public void onStart() {
                    // Sets preparing on the matching item when the run begins, so it reads as busy
                    // until onSuccess.
                    for (EffectAndFilterItemView item:items
                            ) {
                        if (item.getLabel().equals(label)){
                            item.preparing = true;
                            break;
                        }
                    }
                }

                @Override
                public void onFinish() {

                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // a command is already running: try again 100 ms later, until it has finished
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    convertVideo(source, path, label, context);
                }
            }, 100);
        }
    }
    /**
     * Show mask online fragment.
     * @param activity   FragmentActivity
     */
    public void showMaskFragment(FragmentActivity activity) {
        // bring masks to front
        activity.findViewById(R.id.pattern_fragment_container).bringToFront();
        // Whether the fragment is new or found by tag, the same steps follow: add it to the
        // container and back stack if it is not added, otherwise show it.
        FragmentManager fm = activity.getSupportFragmentManager();
        MaskOnlineFragment mof = (MaskOnlineFragment) fm.findFragmentByTag("MaskOnlineFragment");
        if (mof == null) { // fragment not created yet

            FragmentTransaction ft = fm.beginTransaction();
            mof = new MaskOnlineFragment();
            if (!mof.isAdded()) { // register MaskOnlineFragment
                ft.add(R.id.pattern_fragment_container, mof, "MaskOnlineFragment");
                // add fragment to back stack
                ft.addToBackStack("MaskOnlineFragment");
                // commitAllowingStateLoss commits even after the activity saved its state, at the
                // cost that the change can be lost on restore.
                ft.commitAllowingStateLoss();
            } else { // if MaskOnlineFragment is already added, make it visible
                // show MaskOnlineFragment
                ft.show(mof).commitAllowingStateLoss();
            }
        } else {
            // show MaskOnlineFragment, if it is not added
            FragmentTransaction ft = fm.beginTransaction();
            if (!mof.isAdded()) {
                // add fragment to back stack
                ft.addToBackStack("MaskOnlineFragment");
                ft.add(R.id.pattern_fragment_container, mof, "MaskOnlineFragment");
                ft.commitAllowingStateLoss();
            } else { // if MaskOnlineFragment is already added, make it visible
                // show MaskOnlineFragment
                ft.show(mof).commitAllowingStateLoss();
            }
        }
        // Runs on every call, so a found fragment drops any listener it had for one bound to this
        // controller.
        mof.setListener(createOnlineListener());
    }

    /**
     * Checks the delete, detail and online fragments in that order and removes only the first one
     * that is visible. Returns true if one was removed, so a caller can tell whether anything was
     * closed.
     */
    public static boolean removeTopMaskFragment(FragmentActivity activity) {
        boolean removedFragment = false;
        FragmentManager fm = activity.getSupportFragmentManager();

        MaskOnlineFragment mof = (MaskOnlineFragment) fm.findFragmentByTag("MaskOnlineFragment");
        MaskDetailFragment mdf = (MaskDetailFragment) fm.findFragmentByTag("MaskDetailFragment");
        MaskDeleteFragment mdeF = (MaskDeleteFragment) fm.findFragmentByTag("MaskDeleteFragment");

        // check from top of stack
        if (mdeF != null && mdeF.isVisible()) { // remove MaskDeleteFragment
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(mdeF);
            ft.commitAllowingStateLoss();
            removedFragment = true;
        } else if (mdf != null && mdf.isVisible()) { // remove MaskDetailFragment
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(mdf);
            ft.commitAllowingStateLoss();
            removedFragment = true;
        } else if (mof != null && mof.isVisible()) { // remove MaskOnlineFragment
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(mof);
            ft.commitAllowingStateLoss();
            removedFragment = true;
        }

        return removedFragment;
    }


    /**
     * Items built here carry only key, label and selection, and are passed on to adapter and
     * listener.
     */
    private MaskOnlineFragment.MaskSelectionListener createOnlineListener() {
        // Turns the fragment's path-based callbacks into item objects for the adapter and the
        // MaskChangeListener.
        return new MaskOnlineFragment.MaskSelectionListener() {
            @Override
            public void onMaskSelected(String pathWithoutName, String name,boolean added) {
                // With no adapter nothing happens, not even the listener call.
                if(adapter != null) {
                    EffectAndFilterItemView item = new EffectAndFilterItemView(activity.getApplicationContext(), itemSize);
                    // No separator is added, so "/m/" and "cat" give "/m/cat" only if the path
                    // already ends with one.
                    item.itemKey = pathWithoutName +  name;
                    item.setLabel(name);
                    item.selected = true;
                    if (added)
                        adapter.addItem(item);
                    // selected was set just above, so only added decides whether the key goes into
                    // paths.
                    if (item.selected) {
                        if(added) {
                            MaskOnlineFragment.addUniqueName(MaskController.paths,item.itemKey);
                        }
                    }
                    // The listener is told even when added is false; adapter and paths change
                    // only when added.
                    listener.onMaskSelected(item);

                }
            }

            @Override
            public void onMaskRemoved(String maskPath) {
                // A fresh item with the removed key and the last path segment as label is passed
                // on; it is not the instance held in items.
                EffectAndFilterItemView item = new EffectAndFilterItemView(activity.getApplicationContext(), itemSize);
                item.itemKey = maskPath;
                item.setLabel(maskPath.substring(maskPath.lastIndexOf("/") + 1, maskPath.length()));
                item.selected = true;
                adapter.removeItem(item);
                listener.onMaskDeleted(item);
            }
        };
    }
}
