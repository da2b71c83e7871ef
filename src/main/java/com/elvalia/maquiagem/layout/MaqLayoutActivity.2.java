package com.elvalia.maquiagem.layout;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import com.elvalia.facearlib.gl.FaceTracker;
import com.elvalia.facearlib.masktryon.TrackerFragmentImage;
import com.elvalia.facearlib.tracker.FaceEngine;
import com.elvalia.maquiagem.MakeupDrawer;
import com.elvalia.maquiagem.MakeupItemList;
import com.elvalia.maquiagem.R;
import com.elvalia.maquiagem.model.FaceLandmarks;
import com.elvalia.maquiagem.model.FaceRegion;
import com.elvalia.maquiagem.model.IndexedValue;
import com.elvalia.maquiagem.model.LandmarkPoint;
import mask.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MaqLayoutActivity extends AppCompatActivity {

    List<FaceLandmarks> detectedFaces = new ArrayList<>();
    TrackerFragmentImage trackerFragment;
    ColorPickerAdapter eyelashPatternAdapter,
            eyelinePatternAdapter,
            blushPatternAdapter,
            contourPatternAdapter,
            contourColorAdapter;
    ColorAdapter lipColorAdapter,
            baseColorPicker,
            eyeColorAdapter,
            blushColorAdapter,
            eyelashColorAdapter,
            eyelineColorAdapter;
    /**
     * Selection indexes use 0 for "none". These starting values match the fallback used when a
     * non-zero pattern or color is chosen while its partner is 0.
     */
    int lipIndex = 1;
    int baseColorIndex = 1;
    int eyeColorIndex = 1;
    int blushColorIndex = 1;
    int blushPattern = 2;
    int eyelashPattern = 1;
    int eyelashColorIndex = 1;
    int eyelinePattern = 1;
    int eyelineColorIndex = 1;
    int contourPattern = 1;
    int contourColorIndex = 1;
    boolean faceDetected = false;
    private TextView blushColorLabel,
            blushPatternLabel,
            eyelashColorLabel,
            eyelashPatternLabel,
            eyelineColorLabel,
            eyelinePatternLabel,
            contourColorLabel,
            contourPatternLabel;
    int defaultIndex;
    boolean faceSelectStarted = false;
    FaceLandmarks currentFace;
    MakeupItemList makeupItems = new MakeupItemList();
    Context context = this;
    MaquiagemView maquiagemView;
    // items removed by undo, available for redo
    List<FaceRegion> pendingChanges = new ArrayList<>();
    SeekBar mainSeekBar, firstSeekBar, multiSeekBar2, startPositionSeekBar;
    TextView progressText, firstLabel, label2;
    /**
     * -1 means no tool is selected, which matches highlightTab(-1) at the end of onCreate.
     */
    int activeTool = -1;
    ArrayList<TextView> textViews = new ArrayList<>();
    ViewSwitcher blushSwitcher, eyelashSwitcher, eyelineSwitcher, contourSwitcher;
    ViewFlipper viewFlipper;
    String imagePath;
    Bitmap sourceBitmap, editBitmap, backupBitmap, previewBitmap, faceBitmap, overlayBitmap;
    Canvas canvas, backupCanvas;
    ProgressDialog progressDialog;
    ViewGroup mainLayout;
    Handler handler;
    List<IndexedValue> drawItems = new ArrayList<>();
    boolean isReady = true;
    IndexedValue applyMarker = new IndexedValue(null, 28);

    /**
     * Scanning cannot start until onMediaScannerConnected. The connection is released only in
     * onScanCompleted.
     */
    final class MediaScannerClient implements MediaScannerConnection.MediaScannerConnectionClient {
        private String mimeType;
        private String path;
        private MediaScannerConnection connection;

        public MediaScannerClient(Context context, File file, String s) {
            path = file.getAbsolutePath();
            connection = new MediaScannerConnection(context, this);
            connection.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            connection.scanFile(path, mimeType);
        }

        @Override
        public void onScanCompleted(String s, Uri uri) {
            connection.disconnect();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.content_maquiagem_layout);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        imagePath = extras.getString("selectedImagePath");
        extras.getInt("MAX_SIZE");

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(getString(R.string.pleaseWait));

        sourceBitmap = ImageUtils.decodeOrientedBitmap(imagePath, 1200);
        if (sourceBitmap != null) {
            // Separate mutable copies are kept: editBitmap is drawn into by canvas and
            // backupBitmap by backupCanvas, while sourceBitmap stays the reference the landmarks
            // are built against.
            editBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
            backupBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
        }
        // finish() does not end onCreate, so the whole UI setup sits in the else branch and is
        // skipped when decoding fails.
        if (editBitmap == null) {
            Toast toast = Toast.makeText(context, R.string.square_lib_load_error, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
            finish();
        } else {
            canvas = new Canvas(editBitmap);
            backupCanvas = new Canvas(backupBitmap);

            if(overlayBitmap== null) {
                overlayBitmap = editBitmap.copy(editBitmap.getConfig(), true);
            }
            maquiagemView = new MaquiagemView(context, editBitmap, sourceBitmap, overlayBitmap);
            maquiagemView.setAcneListener(new MaquiagemView.AcneListener() {
                @Override
                public void onAcneTapped(int faceIndex, int x, int y) {
                    // Every tap adds a new item instead of reusing one by id, so each acne spot is
                    // a separate entry that undo removes individually.
                    int[] mapping = new int[] {faceIndex, x, y};
                    FaceRegion item = new FaceRegion(20);
                    item.setMapping(mapping);
                    makeupItems.addItem(item);
                    addItemsFrom(activeTool);
                    drawItems.add(applyMarker);
                }
            });
            // processes queued draw items one at a time, rescheduling itself
            final Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The gate admits one queued item at a time. isReady becomes true again only
                    // in the handler cases -1004, -1002, -1000, -1008 and -1005, so the remaining
                    // items wait until one of those messages arrives.
                    if(isReady && drawItems != null && drawItems.size() > 0) {
                        isReady = false;
                        // Items are taken from the front, so they are handled in the order they
                        // were queued. Every edit path queues its items first and applyMarker
                        // last.
                        IndexedValue item = drawItems.remove(0);
                        processDrawItem(item);
                    }
                    // The runnable reposts itself every time, whether or not it found work, so the
                    // queue keeps being polled for as long as the looper runs.
                    handler.post(this);
                }

            });

            this.handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case -1006: {
                            resetFaceEffects();
                            break;
                        }
                        case -1004: {
                            Bundle bundle = msg.getData();
                            float[] facePoints = bundle.getFloatArray("landmarks");
                            float[] listPupil = bundle.getFloatArray("pupils");
                            if (facePoints != null && listPupil != null) {
                                // Unlike -1001, this case only rebuilds currentFace. It starts no
                                // makeup task and launches no face chooser.
                                currentFace = new FaceLandmarks(facePoints, listPupil, sourceBitmap);
                                currentFace.setSelected(MakeupDrawer.isEyeOpen(defaultIndex));
                            }
                            isReady = true;
                            break;
                        }
                        case -1001: {
                            Bundle bundle = msg.getData();
                            float[] facePoints = bundle.getFloatArray("landmarks");
                            float[] listPupil  = bundle.getFloatArray("pupils");
                            if (facePoints == null|| listPupil== null) {
                                faceDetected = false;
                                break;
                            }

                            int count = bundle.getInt("faceCount");
                            defaultIndex = bundle.getInt("faceIndex");
                            if (count == 0) {
                                faceDetected = false;
                            } else if (count == 1) {
                                currentFace = new FaceLandmarks(facePoints, listPupil, sourceBitmap);
                                currentFace.setSelected(MakeupDrawer.isEyeOpen(defaultIndex));
                                // The bitmap is decoded again with the same arguments as in
                                // onCreate, so the task runs on an image of the same size the
                                // landmarks were computed on.
                                if (sourceBitmap == null || sourceBitmap.isRecycled()) {
                                    sourceBitmap = ImageUtils.decodeOrientedBitmap(imagePath, 1200);
                                }
                                new ApplyMakeupTask(sourceBitmap, false).execute();

                            } else {
                                Rect faceRect;
                                int[] rectFs = new int[count * 4];

                                // 198 landmark values and 4 pupil values per face
                                for (int i = 0; i < count; i++) {
                                    // For face i, landmarks come from [i*198, (i+1)*198) and
                                    // pupils from [i*4, (i+1)*4). For example, face 2 uses
                                    // facePoints 396-593 and listPupil 8-11.
                                    FaceLandmarks item = new FaceLandmarks(Arrays.copyOfRange(facePoints, i * 198, (i + 1) * 198), Arrays.copyOfRange(listPupil, i * 4, (i + 1) * 4), sourceBitmap);
                                    detectedFaces.add(item);
                                    faceRect = item.getBounds();
                                    // Each face takes four ints in the order left, top, right,
                                    // bottom. Face 1, for example, occupies rectFs[4..7].
                                    rectFs[i * 4] = faceRect.left;
                                    rectFs[i * 4 + 1] = faceRect.top;
                                    rectFs[i * 4 + 2] = faceRect.right;
                                    rectFs[i * 4 + 3] = faceRect.bottom;
                                }
                                // This guard opens the face chooser at most once, even if another
                                // -1001 message arrives. Request code 20 identifies its result.
                                if (!faceSelectStarted) {
                                    faceSelectStarted = true;
                                    Intent intent = new Intent(context, FaceSelectActivity.class);
                                    intent.putExtra("selectedImagePath", imagePath);
                                    intent.putExtra("rectFs", rectFs);
                                    intent.putExtra("faceIndex", defaultIndex);
                                    startActivityForResult(intent, 20);
                                }
                            }
                            faceDetected = true;
                            break;
                        }
                        case -1002: {
                            Bundle bundle = msg.getData();
                            float[] facePoints = bundle.getFloatArray("landmarks");
                            if(facePoints != null && currentFace != null) {
                                // The landmark array is laid out as six left-eye x,y pairs at
                                // 0-11, the left pupil at 12-13, six right-eye pairs at 14-25 and
                                // the right pupil at 26-27. It needs at least 28 floats.
                                for(int i=0; i< 6;i++) {
                                    ((LandmarkPoint) currentFace.getLeftEyePoints().get(i)).setPosition(facePoints[i*2], facePoints[i*2+1]);
                                }
                                currentFace.setLeftPupil(new PointF(facePoints[12], facePoints[13]));
                                // i runs from 7 to 12, so the reads skip the left pupil pair. For
                                // example, right-eye point 0 comes from facePoints[14] and
                                // facePoints[15].
                                for(int i=7; i< 13;i++) {
                                    ((LandmarkPoint) currentFace.getRightEyePoints().get(i-7)).setPosition(facePoints[i*2], facePoints[i*2+1]);
                                }
                                currentFace.setRightPupil(new PointF(facePoints[26], facePoints[27]));
                            }
                            isReady = true;
                            break;
                        }
                        case -999: {
                            // Codes -999 and -998 are both forwarded to
                            // FaceEngine.onTrackerEvent() in the same way.
                            FaceEngine.onTrackerEvent();
                            break;
                        }
                        case -998: {
                            FaceEngine.onTrackerEvent();
                            break;
                        }
                        case -1000: {
                            Bundle bundle = msg.getData();
                            Bitmap bitmap = bundle.getParcelable("data");
                            if (bitmap != null && !bitmap.isRecycled()) {
                                // canvas wraps editBitmap, so the result is painted over
                                // editBitmap starting at its top-left corner.
                                canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
                            }
                            isReady = true;
                            break;
                        }
                        case -1008: {
                            if (previewBitmap != null && !previewBitmap.isRecycled()) {
                                // previewBitmap is recycled but the field keeps the reference. Any
                                // later use must check isRecycled(), not just null.
                                previewBitmap.recycle();
                            }
                            isReady = true;
                            break;
                        }
                        case -1005: {
                            isReady = true;
                            break;
                        }
                        default: {
                            // Every message code the tracker can send needs a case above. Any
                            // other code throws on the main thread.
                            throw new RuntimeException("BURDA - unknown message " + msg.what);
                        }
                    }
                }
            };

            FrameLayout container = (FrameLayout) findViewById(R.id.maq_face_tracker_container);
            // The tracker container is sized to the bitmap's pixel size, and FaceTracker is given
            // the same width and height below.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(sourceBitmap.getWidth(), sourceBitmap.getHeight());
            container.setLayoutParams(params);
            //Face tracker fragment (image)
            trackerFragment = TrackerFragmentImage.newInstance(getString(R.string.key), sourceBitmap, this.handler);
            getSupportFragmentManager().beginTransaction().
                    add(R.id.maq_face_tracker_container, trackerFragment).
                    commit();
            FaceTracker.imageWidth = sourceBitmap.getWidth();
            FaceTracker.imageHeight = sourceBitmap.getHeight();

            mainLayout = (ViewGroup) findViewById(R.id.maq_main_layout);
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.ABOVE, R.id.maq_bottom_menu);
            params.addRule(RelativeLayout.BELOW, R.id.maq_header);
            mainLayout.addView(maquiagemView, params);

            ViewGroup seekbarContainer = (ViewGroup) findViewById(R.id.seekbar_container);
            seekbarContainer.bringToFront();

            mainSeekBar = (SeekBar) findViewById(R.id.maq_seekbar_single);
            mainSeekBar.bringToFront();
            mainSeekBar.setOnSeekBarChangeListener(seekBarListener);
            RelativeLayout.LayoutParams seekLayout = (RelativeLayout.LayoutParams) mainSeekBar.getLayoutParams();
            Point size = new Point();
            getWindowManager().getDefaultDisplay().getSize(size);
            // The slider is inset by the same amount at top and bottom. For example, a 1920 px
            // display gives 1920 / 3.5 = 548 px on each side.
            int margin = (int) (size.y / 3.5f);
            seekLayout.setMargins(0, margin, (int) getResources().getDimension(R.dimen.maq_vertical_seekbar_margin), margin);
            mainSeekBar.setLayoutParams(seekLayout);

            firstSeekBar = (SeekBar) findViewById(R.id.maq_seekbar_multi_1);
            firstSeekBar.setVisibility(View.INVISIBLE);
            firstSeekBar.bringToFront();
            firstSeekBar.setOnSeekBarChangeListener(seekBarListener);

            firstLabel = (TextView) findViewById(R.id.maq_seekbar_label_1);
            firstLabel.setVisibility(View.INVISIBLE);

            final int labelMargin = (int) getResources().getDimension(R.dimen.maq_vertical_seekbar_label_margin);
            // The label is positioned after layout, because getTop() is still 0 during onCreate.
            firstSeekBar.post(new Runnable() {
                @Override
                public void run() {
                    firstLabel.setY(firstSeekBar.getTop() - labelMargin);
                }
            });


            label2 = (TextView) findViewById(R.id.maq_seekbar_label_2);
            label2.setVisibility(View.INVISIBLE);

            multiSeekBar2 = (SeekBar) findViewById(R.id.maq_seekbar_multi_2);
            multiSeekBar2.setVisibility(View.INVISIBLE);
            multiSeekBar2.bringToFront();
            multiSeekBar2.setOnSeekBarChangeListener(seekBarListener);
            multiSeekBar2.post(new Runnable() {
                @Override
                public void run() {
                    label2.setY(multiSeekBar2.getTop() - labelMargin);
                }
            });

            progressText = (TextView) findViewById(R.id.maq_text_view_seekbar_value);
            progressText.bringToFront();

            findViewById(R.id.maq_button_undo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<FaceRegion> items = makeupItems.getItems();

                    if(items == null || items.size() == 0) {
                        return;
                    }
                    // Undo always removes the last item in makeupItems, whichever tool is active.
                    FaceRegion item = items.get(items.size() - 1);

                    switch (item.getIndex()) {
                        case 3: {
                            // The slider is reset only when the undone item's tool is the one on
                            // screen. Tools 3, 6, 9 and 15 return to 0 and the others to 50.
                            if (activeTool == 3) {
                                mainSeekBar.setProgress(0);
                            }
                            break;
                        }
                        case 4: {
                            baseColorIndex = 0;
                            // Index 0 is the "none" entry. Undo resets both the field and the
                            // picker to it without notifying the listener.
                            baseColorPicker.selectItem(0, false);
                            if (activeTool == 4) {
                                mainSeekBar.setProgress(50);
                            }
                            break;
                        }
                        case 5: {
                            blushColorIndex = 0;
                            blushPattern = 0;
                            blushColorAdapter.selectItem(0, false);
                            blushPatternAdapter.selectColor(0, false);
                            if (activeTool == 5) {
                                mainSeekBar.setProgress(50);
                            }
                            break;
                        }
                        case 6: {
                            if (activeTool == 6) {
                                mainSeekBar.setProgress(0);
                            }
                            break;
                        }
                        case 7: {
                            lipIndex = 0;
                            lipColorAdapter.selectItem(0, false);
                            if (activeTool == 7) {
                                mainSeekBar.setProgress(50);
                            }
                            break;
                        }
                        case 8: {
                            if (activeTool == 8) {
                                mainSeekBar.setProgress(50);
                            }
                            break;
                        }
                        case 9: {
                            if (activeTool == 9) {
                                mainSeekBar.setProgress(0);
                            }
                            break;
                        }
                        case 10: {
                            eyeColorIndex = 0;
                            maquiagemView.showFirstLayer = false;
                            eyeColorAdapter.selectItem(0, false);
                            if (activeTool == 10) {
                                // Tool 10 is driven by firstSeekBar, not mainSeekBar, because its
                                // item carries two values. See FaceRegion(10, 75, 50) below.
                                firstSeekBar.setProgress(50);
                            }
                            break;
                        }
                        case 11: {
                            eyelineColorIndex = 0;
                            eyelinePattern = 0;
                            maquiagemView.showThirdLayer = false;
                            eyelineColorAdapter.selectItem(0, false);
                            eyelinePatternAdapter.selectColor(0, false);
                            if (activeTool == 11) {
                                mainSeekBar.setProgress(50);
                            }
                            break;
                        }
                        case 12: {
                            eyelashColorIndex = 0;
                            eyelashPattern = 0;
                            maquiagemView.showSecondLayer = false;
                            eyelashColorAdapter.selectItem(0, false);
                            eyelashPatternAdapter.selectColor(0, false);
                            if (activeTool == 12) {
                                mainSeekBar.setProgress(50);
                            }
                            break;
                        }
                        case 13: {
                            if (activeTool == 13) {
                                mainSeekBar.setProgress(50);
                            }
                            break;
                        }
                        case 14: {
                            contourColorIndex = 0;
                            contourPattern = 0;
                            // contourColorAdapter is a ColorPickerAdapter, unlike the other color
                            // pickers, so it uses selectColor rather than selectItem.
                            contourColorAdapter.selectColor(0, false);
                            contourPatternAdapter.selectColor(0, false);
                            if (activeTool == 14) {
                                mainSeekBar.setProgress(50);
                            }
                            break;
                        }
                        case 15: {
                            if (activeTool == 15) {
                                mainSeekBar.setProgress(0);
                            }
                            break;
                        }
                    }
                    if (pendingChanges != null) {
                        // The undone item goes to the front, so redo restores the most recently
                        // undone item first.
                        pendingChanges.add(0, item);
                    }
                    items.remove(item);
                    // After any change to the item list, the queue is rebuilt around the active
                    // tool and closed with applyMarker.
                    addItemsBefore(activeTool);
                    addItemsFrom(activeTool);
                    drawItems.add(applyMarker);
                }
            });

            findViewById(R.id.maq_button_redo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<FaceRegion> items = makeupItems.getItems();

                    if(pendingChanges == null || pendingChanges.size() == 0) {
                        return;
                    }
                    // Redo reads back what the pickers stored: getEnd() is the color index,
                    // getStart() the pattern index and getCount() the slider value.
                    FaceRegion item = pendingChanges.get(0);

                    switch (item.getIndex()) {
                        case 3: {
                            if (activeTool == 3) {
                                mainSeekBar.setProgress(item.getCount());
                            }
                            break;
                        }
                        case 4: {
                            baseColorIndex = item.getEnd();
                            baseColorPicker.selectItem(baseColorIndex, false);
                            if (activeTool == 4) {
                                mainSeekBar.setProgress(item.getCount());
                            }
                            break;
                        }
                        case 5: {
                            blushColorIndex = item.getEnd();
                            blushPattern = item.getStart();
                            blushColorAdapter.selectItem(blushColorIndex, false);
                            blushPatternAdapter.selectColor(blushPattern, false);
                            if (activeTool == 5) {
                                mainSeekBar.setProgress(item.getCount());
                            }
                            break;
                        }
                        case 6: {
                            if (activeTool == 6) {
                                mainSeekBar.setProgress(item.getCount());
                            }
                            break;
                        }
                        case 7: {
                            lipIndex = item.getEnd();
                            lipColorAdapter.selectItem(lipIndex, false);
                            if (activeTool == 7) {
                                mainSeekBar.setProgress(item.getCount());
                            }
                            break;
                        }
                        case 8: {
                            if (activeTool == 8) {
                                mainSeekBar.setProgress(item.getCount());
                            }
                            break;
                        }
                        case 9: {
                            if (activeTool == 9) {
                                mainSeekBar.setProgress(item.getCount());
                            }
                            break;
                        }
                        case 10: {
                            eyeColorIndex = item.getEnd();
                            maquiagemView.showFirstLayer = true;
                            eyeColorAdapter.selectItem(eyeColorIndex, false);
                            if (activeTool == 10) {
                                firstSeekBar.setProgress(item.getCount());
                            }
                            break;
                        }
                        case 11: {
                            eyelineColorIndex = item.getEnd();
                            eyelinePattern = item.getStart();
                            maquiagemView.showThirdLayer = true;
                            eyelineColorAdapter.selectItem(eyelineColorIndex, false);
                            eyelinePatternAdapter.selectColor(eyelinePattern, false);
                            if(activeTool == 11) {
                                mainSeekBar.setProgress(item.getCount());
                            }
                            break;
                        }
                        case 12: {
                            eyelashColorIndex = item.getEnd();
                            eyelashPattern = item.getStart();
                            maquiagemView.showSecondLayer = true;
                            eyelashColorAdapter.selectItem(eyelashColorIndex, false);
                            eyelashPatternAdapter.selectColor(eyelashPattern, false);
                            if(activeTool == 12) {
                                mainSeekBar.setProgress(item.getCount());
                            }
                            break;
                        }
                        case 13: {
                            if(activeTool == 13) {
                                mainSeekBar.setProgress(item.getCount());
                            }
                            break;
                        }
                        case 14: {
                            contourColorIndex = item.getEnd();
                            contourPattern = item.getStart();
                            contourColorAdapter.selectColor(contourColorIndex, false);
                            contourPatternAdapter.selectColor(contourPattern, false);
                            if(activeTool == 14) {
                                mainSeekBar.setProgress(item.getCount());
                            }
                            break;
                        }
                        case 15: {
                            if(activeTool == 15) {
                                mainSeekBar.setProgress(item.getCount());
                            }
                            break;
                        }
                    }
                    // The restored item is appended at the end, so a later undo removes it first
                    // again.
                    if (items != null) {
                        items.add(item);
                    }
                    pendingChanges.remove(item);

                    addItemsBefore(activeTool);
                    addItemsFrom(activeTool);
                    drawItems.add(applyMarker);
                }
            });
            findViewById(R.id.maq_button_reset).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reset and manual landmarks both require a detected face, and otherwise only
                    // show the failure message.
                    if(faceDetected==false){
                        showDetectFailed();
                    } else {
                        resetMakeup();
                    }

                }
            });
            findViewById(R.id.maq_button_compare).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true consumes the touch, so ACTION_UP is delivered here as well.
                    // The original image shows only while the button is held.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        v.setPressed(true);
                        maquiagemView.showAlternate = true;
                        drawItems.add(applyMarker);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        v.setPressed(false);
                        maquiagemView.showAlternate = false;
                        drawItems.add(applyMarker);
                    }
                    return true;
                }
            });

            final FrameLayout landmarkContainer = (FrameLayout)findViewById(R.id.maq_manual_landmark_container);
            findViewById(R.id.maq_button_landmarks).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(faceDetected==false){
                        showDetectFailed();
                    } else {
                        ManualLandmarkFragment landMarkFragment = ManualLandmarkFragment.
                                newInstance(editBitmap, maquiagemView, currentFace, makeupItems.getItems(), activeTool);
                        FragmentManager fm = getSupportFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.replace(R.id.maq_manual_landmark_container, landMarkFragment);
                        // The back stack entry lets the back key remove the landmark editor.
                        // bringToFront keeps its container above the editing view.
                        ft.addToBackStack(null);
                        ft.commit();
                        landmarkContainer.bringToFront();
                    }
                }
            });

            viewFlipper = (ViewFlipper) findViewById(R.id.beauty_view_flipper);
            viewFlipper.setDisplayedChild(9);
            viewFlipper.bringToFront();

            textViews.add((TextView) findViewById(R.id.beauty_button_eyecolor));
            textViews.add((TextView) findViewById(R.id.beauty_button_eyelash));
            textViews.add((TextView) findViewById(R.id.beauty_button_eyeline));
            textViews.add((TextView) findViewById(R.id.beauty_button_lips));
            textViews.add((TextView) findViewById(R.id.beauty_button_nose));
            textViews.add((TextView) findViewById(R.id.beauty_button_contour));
            textViews.add((TextView) findViewById(R.id.beauty_button_teeth));
            textViews.add((TextView) findViewById(R.id.beauty_button_blush));
            textViews.add((TextView) findViewById(R.id.beauty_button_base));
            textViews.add((TextView) findViewById(R.id.beauty_button_skin));
            textViews.add((TextView) findViewById(R.id.beauty_button_acne));
            textViews.add((TextView) findViewById(R.id.beauty_button_slim));
            textViews.add((TextView) findViewById(R.id.beauty_button_eye_bag));
            textViews.add((TextView) findViewById(R.id.beauty_button_enlarge));
            textViews.add((TextView) findViewById(R.id.beauty_button_brighten));

            lipColorAdapter = new ColorAdapter(MakeupDrawer.lipColors);
            lipColorAdapter.setSelectListener(new ColorAdapter.ColorSelectListener() {
                @Override
                public void onColorSelected(int selectedIndex) {
                    lipIndex = selectedIndex;
                    // Each tool keeps at most one item, found by its id. The first selection
                    // creates it with a default strength of 50 and later selections update only
                    // its color.
                    FaceRegion item = makeupItems.findById(7);
                    if (item == null) {
                        item = new FaceRegion(7, 50);
                        item.setEnd(selectedIndex);
                        firstSeekBar.setProgress(50);
                        makeupItems.addItem(item);
                        addItemsFrom(activeTool);
                    } else {
                        item.setEnd(selectedIndex);
                        addItemsFrom(activeTool);
                    }
                    drawItems.add(applyMarker);
                    // Any new edit clears the redo list, so redo works only until the next change.
                    if (pendingChanges != null) {
                        pendingChanges.clear();
                    }
                }
            });
            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.maq_lip_color_recycler_view);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
            ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(lipColorAdapter);
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            baseColorPicker = new ColorAdapter(MakeupDrawer.blushColors);
            baseColorPicker.setSelectListener(new ColorAdapter.ColorSelectListener() {
                @Override
                public void onColorSelected(int selectedIndex) {
                    baseColorIndex = selectedIndex;
                    FaceRegion item = makeupItems.findById(4);
                    if (item == null) {
                        item = new FaceRegion(4, 50);
                        item.setEnd(selectedIndex);
                        firstSeekBar.setProgress(50);
                        makeupItems.addItem(item);
                        addItemsFrom(activeTool);
                    } else {
                        item.setEnd(selectedIndex);
                        addItemsFrom(activeTool);
                    }
                    drawItems.add(applyMarker);
                    if (pendingChanges != null) {
                        pendingChanges.clear();
                    }
                }
            });
            recyclerView = (RecyclerView) findViewById(R.id.maq_foundation_color_recycler_view);
            layoutManager = new LinearLayoutManager(context);
            ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(baseColorPicker);
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            eyeColorAdapter = new ColorAdapter(MakeupDrawer.contourColors);
            eyeColorAdapter.setSelectListener(new ColorAdapter.ColorSelectListener() {
                @Override
                public void onColorSelected(int selectedIndex) {
                    eyeColorIndex = selectedIndex;
                    FaceRegion item = makeupItems.findById(10);
                    if (item == null) {
                        // Eye color is created with two values, 75 and 50. These match the
                        // defaults set on the two sliders.
                        item = new FaceRegion(10, 75, 50);
                        item.setEnd(selectedIndex);
                        firstSeekBar.setProgress(75);
                        multiSeekBar2.setProgress(50);
                        makeupItems.addItem(item);
                        addItemsFrom(activeTool);
                    } else {
                        item.setEnd(selectedIndex);
                        addItemsFrom(activeTool);
                    }
                    drawItems.add(applyMarker);
                    if (pendingChanges != null) {
                        pendingChanges.clear();
                    }

                }
            });
            recyclerView = (RecyclerView) findViewById(R.id.maq_eye_color_recycler_view);
            layoutManager = new LinearLayoutManager(context);
            ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(eyeColorAdapter);
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            blushSwitcher = (ViewSwitcher) findViewById(R.id.maq_blush_rec_container);
            blushColorLabel = (TextView) findViewById(R.id.maq_blush_color_label);
            blushPatternLabel = (TextView) findViewById(R.id.maq_blush_pattern_label);

            blushPatternAdapter = new ColorPickerAdapter(MakeupDrawer.blushDrawables, true);
            blushPatternAdapter.setOnColorSelectedListener(new ColorPickerAdapter.OnColorSelectedListener() {
                @Override
                public void onItemSelected(int selectedIndex) {
                    blushPattern = selectedIndex;
                    // Pattern and color are kept both zero or both non-zero. Pattern 0 clears the
                    // color, and any other pattern moves a color of 0 up to 1.
                    if(selectedIndex == 0) {
                        blushColorIndex = 0;
                    } else {
                        blushColorIndex = blushColorIndex == 0 ? 1 : blushColorIndex;
                    }
                    blushColorAdapter.selectItem(blushColorIndex, false);
                    FaceRegion item = makeupItems.findById(5);
                    if (item == null) {
                        item = new FaceRegion(5, 50);
                        item.setStart(selectedIndex);
                        item.setEnd(1);
                        firstSeekBar.setProgress(50);
                        makeupItems.addItem(item);
                        addItemsFrom(activeTool);
                    } else {
                        item.setStart(selectedIndex);
                        item.setEnd(blushColorIndex);
                        addItemsFrom(activeTool);
                    }
                    drawItems.add(applyMarker);
                    if (pendingChanges != null) {
                        pendingChanges.clear();
                    }
                }
            });

            recyclerView = (RecyclerView) findViewById(R.id.maq_blush_pattern_recycler_view);
            RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
            animator.a(0L);
            layoutManager = new LinearLayoutManager(context);
            ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(blushPatternAdapter);
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            blushColorAdapter = new ColorAdapter(MakeupDrawer.lipstickColors);
            blushColorAdapter.setSelectListener(new ColorAdapter.ColorSelectListener() {
                @Override
                public void onColorSelected(int selectedIndex) {
                    blushColorIndex = selectedIndex;
                    if(selectedIndex == 0) {
                        blushPattern = 0;
                    } else {
                        // Choosing a color while no blush pattern is set falls back to pattern 2,
                        // which is also blushPattern's initial value.
                        blushPattern = blushPattern == 0 ? 2 : blushPattern;
                    }
                    blushPatternAdapter.selectColor(blushPattern, false);
                    FaceRegion item = makeupItems.findById(5);
                    if (item == null) {
                        item = new FaceRegion(5, 50);
                        item.setEnd(selectedIndex);
                        item.setStart(2);
                        firstSeekBar.setProgress(50);
                        makeupItems.addItem(item);
                        addItemsFrom(activeTool);
                    } else {
                        item.setEnd(selectedIndex);
                        item.setStart(blushPattern);
                        addItemsFrom(activeTool);
                    }
                    drawItems.add(applyMarker);
                    if (pendingChanges != null) {
                        pendingChanges.clear();
                    }
                }
            });
            recyclerView = (RecyclerView) findViewById(R.id.maq_blush_color_recycler_view);
            animator = recyclerView.getItemAnimator();
            animator.a(0L);
            layoutManager = new LinearLayoutManager(context);
            ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(blushColorAdapter);
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            startPositionSeekBar = (StartPositionSeekBar) findViewById(R.id.customSeekBar);
            startPositionSeekBar.setOnSeekBarChangeListener(seekBarListener);

            SeekBar customSeekBar = (SeekBar) findViewById(R.id.maq_custom_seekbar);
            customSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                int radius;

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    radius = progress;
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // The radius is applied only when the drag ends, not on every progress step.
                    maquiagemView.setRadiusScale(radius);
                }
            });

            eyelashSwitcher = (ViewSwitcher) findViewById(R.id.maq_eyelash_rec_container);
            eyelashSwitcher.setDisplayedChild(1);
            eyelashColorLabel = (TextView) findViewById(R.id.maq_eyelash_color_label);
            eyelashPatternLabel = (TextView) findViewById(R.id.maq_eyelash_pattern_label);
            eyelashColorLabel.setBackgroundResource(0);
            eyelashPatternLabel.setBackgroundResource(R.drawable.beauty_color_recylcer_bg);


            eyelashPatternAdapter = new ColorPickerAdapter(MakeupDrawer.iconEyelashDrawables, false);
            eyelashPatternAdapter.setOnColorSelectedListener(new ColorPickerAdapter.OnColorSelectedListener() {
                @Override
                public void onItemSelected(int selectedIndex) {
                    eyelashPattern = selectedIndex;
                    if(selectedIndex == 0) {
                        eyelashColorIndex = 0;
                    } else {
                        eyelashColorIndex = eyelashColorIndex == 0 ? 1 : eyelashColorIndex;
                    }
                    eyelashColorAdapter.selectItem(eyelashColorIndex, false);
                    FaceRegion item = makeupItems.findById(12);
                    if (item == null) {
                        // An item created from the pattern picker starts at 75, while one created
                        // from the color picker starts at 50.
                        item = new FaceRegion(12, 75);
                        item.setStart(selectedIndex);
                        item.setEnd(1);
                        // enabled is true when the pattern picker made the last change and false
                        // when the color picker did. The eyeline listeners follow the same rule.
                        item.enabled = true;
                        firstSeekBar.setProgress(75);
                        makeupItems.addItem(item);
                        addItemsFrom(activeTool);
                    } else {
                        item.enabled = true;
                        item.setStart(selectedIndex);
                        item.setEnd(eyelashColorIndex);
                        addItemsFrom(activeTool);
                    }
                    drawItems.add(applyMarker);
                    if (pendingChanges != null) {
                        pendingChanges.clear();
                    }
                }
            });

            recyclerView = (RecyclerView) findViewById(R.id.maq_eyelash_pattern_recycler_view);
            animator = recyclerView.getItemAnimator();
            animator.a(0L);
            layoutManager = new LinearLayoutManager(context);
            ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(eyelashPatternAdapter);
            recyclerView.setItemAnimator(new DefaultItemAnimator());


            eyelashColorAdapter = new ColorAdapter(MakeupDrawer.eyeshadowColors);
            eyelashColorAdapter.setSelectListener(new ColorAdapter.ColorSelectListener() {
                @Override
                public void onColorSelected(int selectedIndex) {
                    eyelashColorIndex = selectedIndex;
                    if(selectedIndex == 0) {
                        eyelashPattern = 0;
                    } else {
                        eyelashPattern = eyelashPattern == 0 ? 1 : eyelashPattern;
                    }
                    eyelashPatternAdapter.selectColor(eyelashPattern, false);
                    FaceRegion item = makeupItems.findById(12);
                    if (item == null) {
                        item = new FaceRegion(12, 50);
                        item.setEnd(selectedIndex);
                        item.setStart(1);
                        item.enabled = false;
                        firstSeekBar.setProgress(50);
                        makeupItems.addItem(item);
                        addItemsFrom(activeTool);
                    } else {
                        item.enabled = false;
                        item.setEnd(selectedIndex);
                        item.setStart(eyelashPattern);
                        addItemsFrom(activeTool);
                    }
                    drawItems.add(applyMarker);
                    if (pendingChanges != null) {
                        pendingChanges.clear();
                    }
                }
            });
            recyclerView = (RecyclerView) findViewById(R.id.maq_eyelash_color_recycler_view);
            animator = recyclerView.getItemAnimator();
            animator.a(0L);
            layoutManager = new LinearLayoutManager(context);
            ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(eyelashColorAdapter);
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            eyelineSwitcher = (ViewSwitcher) findViewById(R.id.maq_eyeline_rec_container);
            eyelineSwitcher.setDisplayedChild(1);
            eyelineColorLabel = (TextView) findViewById(R.id.maq_eyeline_color_label);
            eyelinePatternLabel = (TextView) findViewById(R.id.maq_eyeline_pattern_label);

            eyelineColorLabel.setBackgroundResource(0);
            eyelinePatternLabel.setBackgroundResource(R.drawable.beauty_color_recylcer_bg);

            eyelinePatternAdapter = new ColorPickerAdapter(MakeupDrawer.iconEyelinerDrawables, false);
            eyelinePatternAdapter.setOnColorSelectedListener(new ColorPickerAdapter.OnColorSelectedListener() {
                @Override
                public void onItemSelected(int selectedIndex) {
                    eyelinePattern = selectedIndex;
                    if(selectedIndex == 0) {
                        eyelineColorIndex = 0;
                    } else {
                        eyelineColorIndex = eyelineColorIndex == 0 ? 1 : eyelineColorIndex;
                    }
                    eyelineColorAdapter.selectItem(eyelineColorIndex, false);
                    FaceRegion item = makeupItems.findById(11);
                    if (item == null) {
                        item = new FaceRegion(11, 75);
                        item.enabled = true;
                        item.setStart(selectedIndex);
                        item.setEnd(1);
                        firstSeekBar.setProgress(75);
                        makeupItems.addItem(item);
                        addItemsFrom(activeTool);
                    } else {
                        item.enabled = true;
                        item.setStart(selectedIndex);
                        item.setEnd(eyelineColorIndex);
                        addItemsFrom(activeTool);
                    }
                    drawItems.add(applyMarker);
                    if (pendingChanges != null) {
                        pendingChanges.clear();
                    }
                }
            });
            recyclerView = (RecyclerView) findViewById(R.id.maq_eyeline_pattern_recycler_view);
            animator = recyclerView.getItemAnimator();
            animator.a(0L);
            layoutManager = new LinearLayoutManager(context);
            ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(eyelinePatternAdapter);
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            eyelineColorAdapter = new ColorAdapter(MakeupDrawer.eyeshadowColors);
            eyelineColorAdapter.setSelectListener(new ColorAdapter.ColorSelectListener() {
                @Override
                public void onColorSelected(int selectedIndex) {
                    eyelineColorIndex = selectedIndex;
                    if(selectedIndex == 0) {
                        eyelinePattern = 0;
                    } else {
                        eyelinePattern = eyelinePattern == 0 ? 1 : eyelinePattern;
                    }
                    eyelinePatternAdapter.selectColor(eyelinePattern, false);
                    FaceRegion item = makeupItems.findById(11);
                    if(item == null) {
                        item = new FaceRegion(11, 50);
                        item.setEnd(selectedIndex);
                        item.setStart(1);
                        item.enabled = false;
                        firstSeekBar.setProgress(50);
                        makeupItems.addItem(item);
                        addItemsFrom(activeTool);
                    } else {
                        item.enabled = false;
                        item.setEnd(selectedIndex);
                        item.setStart(eyelinePattern);
                        addItemsFrom(activeTool);
                    }
                    drawItems.add(applyMarker);
                    if (pendingChanges != null) {
                        pendingChanges.clear();
                    }
                }
            });
            recyclerView = (RecyclerView) findViewById(R.id.maq_eyeline_color_recycler_view);
            animator = recyclerView.getItemAnimator();
            animator.a(0L);
            layoutManager = new LinearLayoutManager(context);
            ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(eyelineColorAdapter);
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            contourSwitcher = (ViewSwitcher) findViewById(R.id.maq_contour_rec_container);
            contourSwitcher.setDisplayedChild(1);
            contourColorLabel = (TextView) findViewById(R.id.maq_contour_color_label);
            contourPatternLabel = (TextView) findViewById(R.id.maq_contour_pattern_label);

            contourColorLabel.setBackgroundResource(0);
            contourPatternLabel.setBackgroundResource(R.drawable.beauty_color_recylcer_bg);

            contourPatternAdapter = new ColorPickerAdapter(MakeupDrawer.contourDrawables, false);
            contourPatternAdapter.setOnColorSelectedListener(new ColorPickerAdapter.OnColorSelectedListener() {
                @Override
                public void onItemSelected(int selectedIndex) {
                    contourPattern = selectedIndex;
                    if(selectedIndex == 0) {
                        contourColorIndex = 0;
                    } else {
                        contourColorIndex = contourColorIndex == 0 ? 1 : contourColorIndex;
                    }
                    contourColorAdapter.selectColor(contourColorIndex, false);
                    FaceRegion item = makeupItems.findById(14);
                    if (item == null) {
                        item = new FaceRegion(14, 75);
                        item.setStart(selectedIndex);
                        item.setEnd(1);
                        firstSeekBar.setProgress(75);
                        makeupItems.addItem(item);
                        addItemsFrom(activeTool);
                    } else {
                        item.setStart(selectedIndex);
                        item.setEnd(contourColorIndex);
                        addItemsFrom(activeTool);
                    }
                    drawItems.add(applyMarker);
                    if (pendingChanges != null) {
                        pendingChanges.clear();
                    }
                }
            });
            recyclerView = (RecyclerView) findViewById(R.id.maq_contour_pattern_recycler_view);
            animator = recyclerView.getItemAnimator();
            animator.a(0L);
            layoutManager = new LinearLayoutManager(context);
            ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(contourPatternAdapter);
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            contourColorAdapter = new ColorPickerAdapter(MakeupDrawer.iconContourDrawables, true);
            contourColorAdapter.setOnColorSelectedListener(new ColorPickerAdapter.OnColorSelectedListener() {
                @Override
                public void onItemSelected(int selectedIndex) {
                    contourColorIndex = selectedIndex;
                    if(selectedIndex == 0) {
                        contourPattern = 0;
                    } else {
                        contourPattern = contourPattern == 0 ? 1 : contourPattern;
                    }
                    contourPatternAdapter.selectColor(contourPattern, false);
                    FaceRegion item = makeupItems.findById(14);
                    if (item == null) {
                        item = new FaceRegion(14, 50);
                        item.setEnd(selectedIndex);
                        item.setStart(1);
                        firstSeekBar.setProgress(50);
                        makeupItems.addItem(item);
                        addItemsFrom(activeTool);
                    } else {
                        item.setEnd(selectedIndex);
                        item.setStart(contourPattern);
                        addItemsFrom(activeTool);
                    }
                    drawItems.add(applyMarker);
                    if (pendingChanges != null) {
                        pendingChanges.clear();
                    }
                }
            });
            recyclerView = (RecyclerView) findViewById(R.id.maq_contour_color_recycler_view);
            animator = recyclerView.getItemAnimator();
            animator.a(0L);
            layoutManager = new LinearLayoutManager(context);
            ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(contourColorAdapter);
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            RelativeLayout menuContainer = (RelativeLayout)findViewById(R.id.maq_menu_container);
            menuContainer.bringToFront();

            highlightTab(-1);
        }
    }

}
