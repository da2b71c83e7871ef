package com.elvalia.maquiagem.layout;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.elvalia.facearlib.gl.FaceTracker;
import com.elvalia.facearlib.tracker.FaceEngine;
import com.elvalia.imagesavelib.SaveImageActivity;
import com.elvalia.maquiagem.MakeupItemList;
import com.elvalia.maquiagem.R;
import com.elvalia.maquiagem.model.FaceBitmap;
import com.elvalia.maquiagem.model.FaceLandmarks;
import com.elvalia.maquiagem.model.FaceRegion;
import com.elvalia.maquiagem.model.IndexedValue;
import com.elvalia.util.ConnectionUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class MaqLayoutActivity extends AppCompatActivity {

    //region Widgets
    Context context = this;

    MakeupItemList makeupItems = new MakeupItemList();

    List<IndexedValue> drawItems = new ArrayList<>();
    /**
     * A single shared end-of-batch marker. Replaying index 28 redraws the view and sets isReady,
     * so it is appended after the steps it closes.
     */
    IndexedValue applyMarker = new IndexedValue(null, 28);

    ArrayList<TextView> textViews = new ArrayList<>();
    //endregion

    //region Custom Layout
    ViewFlipper viewFlipper;

    ColorAdapter baseColorPicker;
    ColorAdapter eyeColorAdapter;
    ColorAdapter eyelashAdapter;

    ColorPickerAdapter eyelashPatternAdapter;
    ColorPickerAdapter cheekTask;
    //endregion

    //region Drawing
    Bitmap sourceBitmap;
    Bitmap editBitmap;
    Bitmap backupBitmap;
    Bitmap overlayBitmap;
    Bitmap previewBitmap;

    Canvas canvas;
    Canvas backupCanvas;
    int defaultIndex;
    boolean isSaved = false;
    /**
     * These two values double as save action codes for SaveImageTask.
     */
    int minFaceCount = 3;
    int maxFaceCount = 4;

    /**
     * -1 means no tool is selected.
     */
    int activeTool = -1;
    //endregion

    //region Face Tracker
    ProgressDialog progressDialog;
    FaceLandmarks currentFace;
    MaquiagemView maquiagemView;
    boolean isTracking = false;
    //endregion

    boolean isReady = true;

    // Queues the drawing steps needed to replay one makeup region
    private void addRegionItems(FaceRegion region) {
        // Regions 4, 2, 8 and 13 first queue an index-24 step carrying editBitmap, so faceStepOne
        // runs before that region's own step. Region indexes not listed here queue nothing.
        if (region.getIndex() == 7) {
            drawItems.add(new IndexedValue(new FaceBitmap(editBitmap, region), (7)));
        } else if (region.getIndex() == 4) {
            drawItems.add(new IndexedValue(editBitmap, (24)));
            drawItems.add(new IndexedValue(new FaceBitmap(editBitmap, region), (4)));
        } else if (region.getIndex() == 5) {
            drawItems.add(new IndexedValue(new FaceBitmap(editBitmap, region), (5)));
        } else if (region.getIndex() == 6) {
            drawItems.add(new IndexedValue(new FaceBitmap(editBitmap, region), (6)));
        } else if (region.getIndex() == 2) {
            drawItems.add(new IndexedValue(editBitmap, (24)));
            drawItems.add(new IndexedValue(new FaceBitmap(editBitmap, region), (2)));
        } else if (region.getIndex() == 10) {
            drawItems.add(new IndexedValue(new FaceBitmap(editBitmap, region), (10)));
        } else if (region.getIndex() == 3) {
            drawItems.add(new IndexedValue(new FaceBitmap(editBitmap, region), (3)));
        } else if (region.getIndex() == 12) {
            drawItems.add(new IndexedValue(new FaceBitmap(editBitmap, region), (12)));
        } else if (region.getIndex() == 11) {
            drawItems.add(new IndexedValue(new FaceBitmap(editBitmap, region), (11)));
        } else if (region.getIndex() == 14) {
            drawItems.add(new IndexedValue(new FaceBitmap(editBitmap, region), (14)));
        } else if (region.getIndex() == 20) {
            drawItems.add(new IndexedValue(new FaceBitmap(editBitmap, region), (20)));
        } else if (region.getIndex() == 9) {
            drawItems.add(new IndexedValue(new FaceBitmap(editBitmap, region), (9)));
        } else if (region.getIndex() == 15) {
            drawItems.add(new IndexedValue(new FaceBitmap(editBitmap, region), (15)));
        } else if (region.getIndex() == 8) {
            drawItems.add(new IndexedValue(editBitmap, (24)));
            // The bitmap can be null because replaying index 8 or 13 reads only the region's
            // count. Region 8 also queues its count under 29, which becomes a renderer strength.
            drawItems.add(new IndexedValue(new FaceBitmap(null, region), (8)));
            drawItems.add(new IndexedValue((Integer) region.getCount(), (29)));
        } else if (region.getIndex() == 13) {
            drawItems.add(new IndexedValue(editBitmap, (24)));
            drawItems.add(new IndexedValue(new FaceBitmap(null, region), (13)));
        } else if (region.getIndex() == 0) {
            drawItems.add(new IndexedValue(region, (0)));
        } else if (region.getIndex() == 1) {
            drawItems.add(new IndexedValue(region, (1)));
        }
    }

    // Replays one queued drawing step; the index selects the kind of step
    private void applyDrawItem(IndexedValue value) {
        // A null step is skipped and an unknown index does nothing. A value whose type does not
        // match its index throws ClassCastException.
        if (value != null) {
            if (value.getIndex() == 7) {
                FaceBitmap item = (FaceBitmap) value.getValue();
                drawLayers(currentFace.getOutlinePoints(), item.getBitmap(), item.getFace(),
                        currentFace.isOutlineEnabled());
            } else if (value.getIndex() == 4) {
                FaceBitmap item = (FaceBitmap) value.getValue();
                drawFaceContours(currentFace, item.getFace());
            } else if (value.getIndex() == 5) {
                FaceBitmap item = (FaceBitmap) value.getValue();
                applyContourMask(currentFace, item.getBitmap(), item.getFace());
            } else if (value.getIndex() == 6) {
                FaceBitmap item = (FaceBitmap) value.getValue();
                applyBlurredMask(currentFace, item.getBitmap(), item.getFace().getCount());
            } else if (value.getIndex() == 10) {
                FaceBitmap item = (FaceBitmap) value.getValue();
                applyFaceMakeup(currentFace, item.getBitmap(), item.getFace());
            } else if (value.getIndex() == 3) {
                FaceBitmap item = (FaceBitmap) value.getValue();
                applyBrowMakeup(currentFace, item.getBitmap(), item.getFace().getCount());
            } else if (value.getIndex() == 12) {
                FaceBitmap item = (FaceBitmap) value.getValue();
                applyMakeupLayout(currentFace, item.getBitmap(), item.getFace());
            } else if (value.getIndex() == 11) {
                FaceBitmap item = (FaceBitmap) value.getValue();
                applyLayout(currentFace, item.getBitmap(), item.getFace());
            } else if (value.getIndex() == 14) {
                FaceBitmap item = (FaceBitmap) value.getValue();
                applyContourAndHighlight(currentFace, item.getBitmap(), item.getFace());
            } else if (value.getIndex() == 20) {
                FaceBitmap item = (FaceBitmap) value.getValue();

                // The mapping must hold at least three values, or this throws
                // ArrayIndexOutOfBoundsException.
                int[] vals = item.getFace().getMapping();
                blurRegion(vals[0], vals[1], vals[2]);
            } else if (value.getIndex() == 9) {
                FaceBitmap item = (FaceBitmap) value.getValue();
                applyEyeMakeup(currentFace, item.getBitmap(), item.getFace());
            } else if (value.getIndex() == 15) {
                FaceBitmap item = (FaceBitmap) value.getValue();
                drawCheekMakeup(currentFace, item.getBitmap(), item.getFace());
            } else if (value.getIndex() == 8) {
                FaceBitmap item = (FaceBitmap) value.getValue();
                setFaceStrength(item.getFace().getCount());
            } else if (value.getIndex() == 13) {
                FaceBitmap item = (FaceBitmap) value.getValue();
                applyIntensity(item.getFace().getCount());
            } else if (value.getIndex() == 2) {
                FaceBitmap item = (FaceBitmap) value.getValue();
                // Intensity is stored offset by 100, so a count of 150 becomes 50 and a count of
                // 60 becomes -40.
                setIntensity(item.getFace().getCount() - 100.0f);
            } else if (value.getIndex() == 24) {
                faceStepOne((Bitmap) value.getValue());
            } else if (value.getIndex() == 31) {
                faceStepTwo((Bitmap) value.getValue());
            } else if (value.getIndex() == 25) {
                FaceEngine.setLevel((Integer) value.getValue());
            } else if (value.getIndex() == 29) {
                // Maps a 0..100 slider count onto -1..1 around a midpoint of 50. For example 0
                // gives -1, 50 gives 0, 75 gives 0.5 and 100 gives 1.
                float val = (((Integer) value.getValue()) - 50.0f) / 50.0f;
                if (FaceTracker.instance != null) {
                    FaceTracker.instance.getRenderer().setStrength(defaultIndex, val);
                }
            } else if (value.getIndex() == 26) {
                restoreSource();
            } else if (value.getIndex() == 27) {
                restoreEdit();
            } else if (value.getIndex() == 30) {
                restoreBackup();
            } else if (value.getIndex() == 28) {
                maquiagemView.invalidate();
                isReady = true;
            } else if (value.getIndex() == 0) {
                FaceRegion region = (FaceRegion) value.getValue();

                // Slots 0..78 are ordinary landmark points, 79 is the left pupil and 80 is the
                // right pupil. A slot above 80 changes no local point but is still sent to the
                // renderer.
                if (region.getSlot() < 79) {
                    currentFace.getPoints().set(region.getSlot(), region.getOwner());
                } else if (region.getSlot() == 79) {
                    // The pupil gets its own PointF built from the owner's coordinates, not the
                    // owner's position object.
                    currentFace.setLeftPupil(new PointF(region.getOwner().getPosition().x,
                            region.getOwner().getPosition().y));
                } else if (region.getSlot() == 80) {
                    currentFace.setRightPupil(
                            new PointF(region.getOwner().getPosition().x,
                                    region.getOwner().getPosition().y));
                }

                // The local landmarks update even when no tracker instance exists; only the
                // renderer copy is skipped.
                if (FaceTracker.instance != null) {
                    FaceTracker.instance.getRenderer().setLandmark(defaultIndex, region.getSlot(),
                            region.getOwner().getPosition());
                }
            } else if (value.getIndex() == 1) {
                FaceRegion region = (FaceRegion) value.getValue();
                currentFace.setSelected(region.isVisible());
                isReady = true;
            }
        }
    }

    private void restoreSource() {
        // Copies at the origin without scaling, so a bitmap of a different size only covers the
        // top-left area.
        canvas.drawBitmap(sourceBitmap, 0, 0, null);
        // Both canvases get the source, so a later restoreBackup also returns to the untouched
        // image.
        backupCanvas.drawBitmap(sourceBitmap, 0, 0, null);
        isReady = true;
    }

    private void restoreEdit() {
        // Only the backup canvas is refreshed here; the visible canvas keeps its current content.
        backupCanvas.drawBitmap(editBitmap, 0, 0, null);
        isReady = true;
    }

    private void restoreBackup() {
        canvas.drawBitmap(backupBitmap, 0, 0, null);
        isReady = true;
    }

    void openSaveScreen(String savedPath) {
        Intent saveScreenIntent = new Intent(context, SaveImageActivity.class);
        // With a null path no screen is started.
        if (savedPath != null) {
            saveScreenIntent.putExtra("imagePath", savedPath);
            saveScreenIntent.putExtra("urlFacebookLike",
                    getString(R.string.facebook_like_url));
            saveScreenIntent.putExtra("proVersionUrl", "");
            saveScreenIntent.putExtra("folder",
                    getString(R.string.directory));
            saveScreenIntent.putExtra("twitter_message",
                    getString(R.string.hashtag_twitter) + " ");
            saveScreenIntent.putExtra("should_show_ads",
                    !ConnectionUtils.isAdFree(context));
            saveScreenIntent.putExtra("show_inter_ad",
                    !ConnectionUtils.isAdFree(context)
                            && context.getResources().getBoolean(R.bool.showInterstitialAds));
            saveScreenIntent
                    .putExtra(
                            "show_inter_ad",
                            ConnectionUtils.isAdFree(context)
                                    || !context.getResources().getBoolean(R.bool.showInterstitialAds) ? false : true);
            // The result comes back with request code 1747.
            startActivityForResult(saveScreenIntent, 1747);
        }
    }


    private void showResetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.b("Are you sure you want to reset?")
                .a(true)
                .a(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resetAllControls();
                    }
                })
                .b(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {

                    }
                });

        builder.b().show();
    }

    private void showSaveDialog() {

        AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
        builder2.b(getString(R.string.saveAlert))
                .a(true)
                .a(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        // "Yes" saves and then closes the editor, because it passes maxFaceCount
                        // as the action.
                        new SaveImageTask().execute(maxFaceCount);

                    }
                })
                .b(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .c(getString(R.string.no), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // "No" leaves without saving anything.
                        finish();
                    }
                });
        builder2.b().show();
    }

    // Angle of the line p1 -> p2 in degrees, turned by a quarter and kept in [0, 360)
    private float angleBetween(PointF p1, PointF p2) {
        double quadrant = 1;
        double deltaY = p2.y - p1.y;
        double deltaX = p2.x - p1.x;

        // atan2 gives (-180, 180] degrees, and the quarter turn shifts that to (-90, 270]. For
        // example p1 (0,0) and p2 (1,0) gives 90, while p2 (0,-1) gives 0.
        double result = Math.toDegrees(Math.atan2(deltaY, deltaX)
                + (quadrant * Math.PI / 2));

        // Negative results wrap around, for example -45 becomes 315.
        return (float) ((result < 0) ? result + 360d : result);
    }

    //region Asynch Task
    private class ApplyMakeupTask extends AsyncTask {
        Bitmap bitmap;
        boolean activeOnly;

        ApplyMakeupTask(Bitmap source, boolean activeItemOnly) {
            bitmap = source;
            activeOnly = activeItemOnly;
        }

        @Override
        protected void onPreExecute() {
            // isTracking stays true for as long as warpFace runs off the main thread.
            isTracking = true;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return applyMakeup((Void[]) params);
        }

        protected Void applyMakeup(Void... params) {
            warpFace(currentFace, bitmap);

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            finishApply((Void) result);
        }

        protected void finishApply(Void result) {
            isTracking = false;

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // With activeOnly, the preview is queued exactly at the active tool's position: steps
            // before it, then the preview, then the tool and the steps after it. isSaved is left
            // untouched on this path.
            if (activeOnly) {
                addItemsBefore(activeTool);

                // A recycled bitmap cannot be drawn, so the preview step is queued only while
                // previewBitmap is still usable.
                if (previewBitmap != null && !previewBitmap.isRecycled()) {
                    drawItems.add(new IndexedValue(previewBitmap, 31));
                }

                addItemsFrom(activeTool);
            } else {

                if (previewBitmap != null && !previewBitmap.isRecycled()) {
                    drawItems.add(new IndexedValue(previewBitmap, 31));
                }

                // isSaved is consumed once: region 2 is replayed with this bitmap, then the marker
                // closes the batch.
                if (isSaved) {
                    isSaved = false;
                    drawItems.add(new IndexedValue(new FaceBitmap(bitmap, makeupItems.findById(2)), (2)));
                    drawItems.add(applyMarker);
                }
            }
        }
    }

    private class SaveImageTask extends AsyncTask<Object, Object, Object> {
        ProgressDialog progressDialog;
        int action = 0;
        String savedPath = null;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(
                    context);
            progressDialog.setMessage(getString(R.string.save_image_lib_saving_message));
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            if (params != null) {
                action = (Integer) params[0];
            }
            savedPath = saveImage();
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    // Dismissing a dialog whose window is already gone can throw; catching it here
                    // lets the rest of the completion still run.
                    progressDialog.cancel();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The action code decides the ending: maxFaceCount (4) shows a toast and closes the
            // editor, and minFaceCount (3) opens the share screen. Any other value, including the
            // default 0 when no params are passed, does only the media scan.
            if (action == maxFaceCount) {
                super.onPostExecute(result);
                Toast toast = Toast.makeText(
                        context,
                        String.format(
                                getString(R.string.save_image_lib_image_saved_message),
                                getString(R.string.directory)),
                        Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER,
                        toast.getXOffset() / 2,
                        toast.getYOffset() / 2);
                toast.show();

                new MediaScanClient(
                        getApplicationContext(),
                        new File(
                                savedPath),
                        null);

                // The scan client is given the application context, so its connection does not
                // depend on this activity, which is finishing.
                finish();

            } else if (action == minFaceCount) {
                openSaveScreen(savedPath);

            }

            new MediaScanClient(
                    getApplicationContext(),
                    new File(
                            savedPath),
                    null);

        }

        private String saveImage() {

            // Millisecond timestamps keep file names distinct unless two saves start in the same
            // millisecond.
            String timestamp = String.valueOf(System.currentTimeMillis());
            // No separator is added, so R.string.directory must begin and end with '/' to form a
            // folder path.
            String fileName = Environment.getExternalStorageDirectory()
                    .toString() + getString(R.string.directory) + timestamp + ".jpg";
            File file = new File(fileName);
            // mkdirs creates any missing folders and leaves existing ones as they are.
            file.getParentFile().mkdirs();
            try {
                FileOutputStream out = new FileOutputStream(fileName);

                // JPEG has no alpha channel and uses quality 90 of 100, so any transparent pixels
                // in overlayBitmap are flattened.
                overlayBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
                out.close();

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The path is returned even when writing failed, and callers use it unchecked.
            return fileName;
        }
    }

    final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
        private MediaScannerConnection mediaScanner;
        private String filePath;
        private String scanMimeType;

        public MediaScanClient(Context context, File file, String mimeType) {
            this.filePath = file.getAbsolutePath();
            this.mediaScanner = new MediaScannerConnection(context, this);

            mediaScanner.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            // scanMimeType is never assigned, so it stays null and the scanner infers the type
            // from the ".jpg" extension.
            mediaScanner.scanFile(filePath, scanMimeType);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            // Each client scans one file and then releases its connection.
            mediaScanner.disconnect();
        }
    }

    //endregion
}
