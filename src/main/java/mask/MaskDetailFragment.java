/*
 * Shows one mask's preview image, name and a four-column grid of its urls, and downloads and
 * installs the mask archive. zipUrl, name, imageUrl and urlList are read when the view is built,
 * and they are saved and restored across recreation. A tap on the download button fetches the
 * archive into the masks directory while showing progress. The archive is then unzipped beside
 * itself, and the listener is told about the new mask when an icon entry was found. needsDownload
 * then flips, so the next tap on the same button pops back out of the browsing screens. The static
 * helpers build the masks directory, name files inside it and sort files newest first.
 */
package mask;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvalia.facearlib.R;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import cz.msebera.android.httpclient.Header;

public class MaskDetailFragment extends Fragment {

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    Context context;
    MaskDetailAdapter adapter;
    MaskOnlineFragment.MaskSelectionListener listener;
    String
            zipUrl,
            name = "",
            imageUrl;
    String[] urlList;

    ProgressBar progressBar;
    TextView downloadText;
    /**
     * True until an archive has been fetched. It decides whether the download button downloads or
     * leaves the screen, and a failed download sets it back to true.
     */
    boolean needsDownload = true;

    View downloadButton;
    View progressContainer;

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.button_pattern_download) {
                if (needsDownload) {
                    // An empty dirName puts the archive directly in the masks directory.
                    downloadMask(context, zipUrl, "");
                } else {
                    popBackStackEntries();
                }
            } else if (id == R.id.button_pattern_detail_back) {
                getActivity().onBackPressed();
            }
        }
    };

    public MaskDetailFragment() {
    }

    public void setListener(MaskOnlineFragment.MaskSelectionListener l) {
        listener = l;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mask_detail, container, false);
        context = rootView.getContext();

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_pattern_detail);
        recyclerView.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(context, 4);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MaskDetailAdapter(context, urlList);
        recyclerView.setAdapter(adapter);

        // When imageUrl is null, the preview image and the name are left as the layout defines
        // them.
        if (imageUrl != null) {
            ImageView imageView = (ImageView) rootView.findViewById(R.id.image_view_pattern_detail);
            Uri uri = Uri.parse(imageUrl);
            Picasso.with(context).load(uri).into(imageView);
            TextView nameView = (TextView) rootView.findViewById(R.id.text_view_name_pattern_detail);
            nameView.setText(name);
        }

        downloadText = (TextView) rootView.findViewById(R.id.text_view_pattern_download);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar_pattern_download);
        downloadButton = rootView.findViewById(R.id.button_pattern_download);
        downloadButton.setOnClickListener(clickListener);
        progressContainer = rootView.findViewById(R.id.pattern_detail_progress_container);
        rootView.findViewById(R.id.button_pattern_detail_back).setOnClickListener(clickListener);

        return rootView;
    }

    // Pops at most two back stack entries.
    void popBackStackEntries() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        // Pending transactions run first so the count includes queued entries. With three entries
        // n is 2; with one entry n is 1.
        fm.executePendingTransactions();

        final int backStackEntryCount = fm.getBackStackEntryCount();
        if (backStackEntryCount > 0) {
            final int count = 2;
            final int n = (backStackEntryCount > count) ? count : backStackEntryCount;
            for (int i = 0; i < n; i++) {
                fm.popBackStack();

            }
        }
    }

    public void downloadMask(Context context, String urlString, String dirName) {
        // The button gives way to the progress view. Only the success or failure callback below
        // swaps them back.
        downloadButton.setVisibility(View.INVISIBLE);
        progressContainer.setVisibility(View.VISIBLE);

        if (context != null) {
            // The file name is everything after the last '/', so a url ending in /masks/cat.zip
            // gives cat.zip.
            final String fileName = urlString.substring(urlString.lastIndexOf('/') + 1, urlString.length());
            final File file = getMaskFile(fileName, context, dirName);
            if (file != null) {
                File dir = file.getParentFile();
                // The request is sent only when the parent is a real directory. getMaskDir tries
                // to create it, but that can fail.
                if (dir.isDirectory()) {

                    // The handler streams the response body into file and reports progress and the
                    // result on the callbacks below.
                    MaskHttpClient.get(urlString, null, new FileAsyncHttpResponseHandler(file) {
                        @Override
                        public void onProgress(long bytesWritten, long totalSize) {
                            if (totalSize > 0) {
                                // Multiplying by 100f before dividing keeps the fraction: 512 of
                                // 2048 bytes gives 25 and the text "25%". An unknown size of zero
                                // or less leaves the bar unchanged.
                                int progress = (int) (bytesWritten * 100f / totalSize);
                                progressBar.setProgress(progress);
                                downloadText.setText(progress + "%");
                            }
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, File file) {
                            String filePath = file.getAbsolutePath();
                            // rootPath keeps the trailing separator, because unzip appends file
                            // and entry names to it directly; ".../masks_v3/cat.zip" gives
                            // ".../masks_v3/".
                            String rootPath = filePath.substring(0, filePath.lastIndexOf(File.separator) + 1);

                            String iconPath = unzip(rootPath, fileName);
                            // "cat.zip" gives "cat". A name with more dots keeps only the part
                            // before the first dot.
                            String name = fileName.split("\\.")[0];
                            // The listener hears of the mask only when unzip found an icon entry.
                            // It receives the folder holding the archive, not the icon path.
                            if (iconPath != null && listener != null) {
                                listener.onMaskSelected(rootPath, name, true);
                            }
                            downloadButton.setBackgroundResource(R.drawable.selector_pattern_downloaded);
                            downloadButton.setVisibility(View.VISIBLE);
                            progressContainer.setVisibility(View.INVISIBLE);
                            needsDownload = false;
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                            downloadButton.setVisibility(View.VISIBLE);
                            progressContainer.setVisibility(View.INVISIBLE);
                            // A failed fetch restores the button and keeps the next tap a
                            // download.
                            needsDownload = true;
                        }
                    });
                }
            }
        }
    }

    // Extracts the archive into its own folder and returns the path of the icon entry, or null.
    private String unzip(String rootPath, String fileName) {
        String iconPath = null;
        ZipInputStream zip = null;
        FileOutputStream fileoutputstream = null;
        try {
            FileInputStream fileInputStream = new FileInputStream(rootPath + fileName);
            zip = new ZipInputStream(new BufferedInputStream(fileInputStream));
            ZipEntry zipEntry;
            byte[] buffer = new byte[1024];
            File rootDir = new File(rootPath);
            while ((zipEntry = zip.getNextEntry()) != null) {
                String entryName = zipEntry.getName();
                // Entries whose resolved path falls outside rootDir are skipped entirely: they are
                // neither written nor taken as the icon.
                if (!isInsideDir(rootDir, new File(rootPath + entryName))) {
                    continue;
                }
                // Any entry whose name contains "icon" counts, including those in subfolders. When
                // several match, the last one in the archive wins.
                if (entryName.contains("icon")) {
                    iconPath = rootPath + entryName;
                }
                if (zipEntry.isDirectory()) {
                    File folder = new File(rootPath + entryName);
                    folder.mkdirs();
                } else {
                    // The stream is reopened for each file entry and closed after its copy. The
                    // catch block closes one that an error left open.
                    fileoutputstream = new FileOutputStream(rootPath + entryName);
                    int count;
                    // Copies the current entry until the zip stream reports its end, at most 1024
                    // bytes per read.
                    while ((count = zip.read(buffer)) != -1) {
                        fileoutputstream.write(buffer, 0, count);
                    }
                    fileoutputstream.close();
                    zip.closeEntry();
                }
            }
            zip.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Any read or write error yields null even if an icon was already seen, so the
            // listener is not called.
            iconPath = null;
            // The streams that the failure left open are closed.
            try {
                if (fileoutputstream != null) fileoutputstream.close();
                if (zip != null) zip.close();
            } catch (IOException ignored) {
            }
        }
        return iconPath;
    }

    private static boolean isInsideDir(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // The separator is appended so that a sibling like ".../masks_v3x" does not count as
        // inside ".../masks_v3". Canonical paths resolve ".." first.
        return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
    }

    public static File getMaskFile(String fileName, Context context, String dirName) {
        File file = null;
        if (context != null) {
            File directory = getMaskDir(context, dirName);
            if (directory != null) {
                // Null only when context is null, since getMaskDir then returns null.
                file = new File(directory, fileName);
            }
        }
        return file;
    }

    public static File getMaskDir(Context context, String dirName) {
        File directory = null;
        if (context != null) {
            // The path joins the external storage root, the app's directory string resource,
            // "masks_v3", a separator and dirName. An empty dirName leaves it ending in the
            // separator.
            directory = new File(Environment.getExternalStorageDirectory().toString() +
                    context.getString(R.string.directory) +
                    "masks_v3" + File.separator + dirName);
            if (!directory.exists()) {
                // mkdir creates only the last folder, so it works only when the folders above
                // already exist. downloadMask checks isDirectory afterwards.
                directory.mkdir();
            }
        }
        return directory;
    }

    // Sorts newest first.
    public static void sortByLastModified(File[] files) {
        Arrays.sort(files, new Comparator<File>() {
            public int compare(File o1, File o2) {

                // Comparing the times directly instead of subtracting them avoids overflow. The
                // older file gets 1 so it sorts later, and equal times keep their input order
                // because Arrays.sort on objects is stable.
                if (o1.lastModified() < o2.lastModified()) {
                    return 1;
                } else if (o1.lastModified() > o2.lastModified()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            zipUrl = savedInstanceState.getString("zipUrl");
            name = savedInstanceState.getString("name");
            urlList = savedInstanceState.getStringArray("urlList");
            imageUrl = savedInstanceState.getString("imageUrl");

            // adapter is normally still null here because onCreateView builds it; onCreateView
            // then passes the restored urlList to the new adapter.
            if (adapter != null && urlList != null) {
                adapter.setUrls(urlList);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys match those read back in onCreate.
        outState.putString("zipUrl", zipUrl);
        outState.putString("name", name);
        outState.putStringArray("urlList", urlList);
        outState.putString("imageUrl", imageUrl);
    }
}
