/*
 * Runs the photo makeup editor. It decodes the chosen image, hands it to a face-tracker fragment,
 * and draws makeup and reshaping tools onto an editable copy that MaquiagemView displays. Tool
 * taps, slider releases and picker choices record their settings as FaceRegion entries in
 * makeupItems, then queue IndexedValue steps in drawItems through addItemsBefore and addItemsFrom.
 * A main-thread runnable that reposts itself passes the queued steps to applyDrawItem one at a
 * time, gated by isReady: a step, or a later message from the tracker handler, must set isReady
 * again before the next step runs. Canvas steps draw into editBitmap, backupBitmap keeps a
 * snapshot of everything below the open tool, undo and redo move regions between makeupItems and
 * redoItems, and SaveImageTask writes overlayBitmap to a JPEG.
 */
package com.elvalia.maquiagem.layout;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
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
import com.elvalia.facearlib.FaceLib;
import com.elvalia.facearlib.gl.FaceTracker;
import com.elvalia.facearlib.masktryon.TrackerFragmentImage;
import com.elvalia.facearlib.tracker.FaceEngine;
import com.elvalia.imagesavelib.SaveImageActivity;
import com.elvalia.maquiagem.FaceLines;
import com.elvalia.maquiagem.MakeupDrawer;
import com.elvalia.maquiagem.MakeupImageUtils;
import com.elvalia.maquiagem.MakeupItemList;
import com.elvalia.maquiagem.MaquiagemJNI;
import com.elvalia.maquiagem.R;
import com.elvalia.maquiagem.model.FaceBitmap;
import com.elvalia.maquiagem.model.FaceLandmarks;
import com.elvalia.maquiagem.model.FaceRegion;
import com.elvalia.maquiagem.model.IndexedValue;
import com.elvalia.maquiagem.model.LandmarkPoint;
import com.elvalia.util.ConnectionUtils;
import mask.ImageUtils;
import org.apache.commons.math3.analysis.interpolation.SplineInterpolator;
import org.apache.commons.math3.analysis.polynomials.PolynomialSplineFunction;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MaqLayoutActivity extends AppCompatActivity {

    /**
     * Index of the face being edited. The -1001 message sets it from the tracker's faceIndex and
     * onActivityResult sets it from the face-select result. isMouthOpen, the renderer's
     * setStrength and setLandmark, and defaultAction all read it.
     */
    int defaultIndex;
    /**
     * Landmarks that every draw step reads. It stays null until a one-face detection or a
     * face-select result sets it. The -1004 message replaces it, the -1002 message moves its eye
     * points in place, and index-0 and index-1 draw steps edit it.
     */
    FaceLandmarks currentFace;
    SeekBar customSeekBar;
    SeekBar singleSeekBar;
    SeekBar multiSeekBar1;
    SeekBar multiSeekBar2;
    TextView firstLabel;
    TextView secondLabel;
    ViewFlipper viewFlipper;
    /**
     * Template most recently decoded by applyEyelashes or applyEyeliner. The left-eye block
     * decodes it and the right-eye block of the same call mirrors it, so the right eye depends on
     * the left block having run first.
     */
    Bitmap cachedBitmap;
    /**
     * Distance between landmarks 0 and 3 of the eye applyEyelashes is processing. It scales the
     * eye outline into template pixels and, inverted, scales the warped template back to face
     * size.
     */
    double eyelashEyeWidth;
    /**
     * Scratch value shared by applyEyelashes and applyEyeliner. It holds template-per-face scale
     * while the warp lines are built, then face-per-template scale while the display matrix is
     * built.
     */
    float scale;
    private TextView blushColorLabel;
    private TextView blushPatternLabel;
    private TextView eyelashColorLabel;
    private TextView eyelashPatternLabel;
    private TextView eyelineColorLabel;
    private TextView eyelinePatternLabel;
    private TextView contourColorLabel;
    private TextView contourPatternLabel;
    /**
     * Each switcher shows the colour list as child 0 and the pattern list as child 1.
     * myClickHandler flips a switcher when its colour or pattern label is tapped.
     */
    ViewSwitcher blushSwitcher;
    ViewSwitcher eyelashSwitcher;
    ViewSwitcher eyelineSwitcher;
    ViewSwitcher contourSwitcher;
    /**
     * Shown by applyFaceLift when a lift arrives while ApplyMakeupTask is still running.
     * finishApply dismisses it.
     */
    ProgressDialog progressDialog;
    ViewGroup mainLayout;
    /**
     * Draws into editBitmap. Every canvas-based draw step and the -1000 and -1007 message cases
     * write through it.
     */
    Canvas canvas;
    /**
     * Draws into backupBitmap. restoreSource and saveBackup use it.
     */
    Canvas backupCanvas;
    String imagePath;
    /**
     * Inflated on the first tap of the help button. onBackPressed checks it before anything else.
     */
    View acneHelpView;
    ColorAdapter baseColorAdapter;
    ColorAdapter eyeColorAdapter;
    ColorAdapter blushColorAdapter;
    ColorAdapter eyelineColorAdapter;
    ColorAdapter eyelashColorAdapter;
    ColorPickerAdapter eyePatternAdapter;
    ColorPickerAdapter browPatternAdapter;
    ColorPickerAdapter cheekPatternAdapter;
    ColorPickerAdapter blushPatternAdapter;
    ColorPickerAdapter contourPatternAdapter;
    ColorPickerAdapter eyelashPatternAdapter;
    /**
     * Displays the working image and holds the overlay layers (first, second and third) with the
     * matrices and paints that the eye steps set on it.
     */
    MaquiagemView maquiagemView;
    TextView progressText;
    /**
     * Unedited decode of the chosen image. restoreSource copies it onto both working bitmaps, and
     * the index-24 step that opens every replay hands it to the engine.
     */
    Bitmap sourceBitmap;
    /**
     * Working image. The canvas steps draw on it and maquiagemView shows it.
     */
    Bitmap editBitmap;
    /**
     * Snapshot written by saveBackup (index 27) and read back by restoreBackup (index 30). It lets
     * a change to the open tool replay only that tool and the ones after it.
     */
    Bitmap backupBitmap;
    /**
     * Warped copy of the source that warpPreview makes on a background thread. finishApply queues
     * it as an index-31 step and the -1008 message recycles it.
     */
    Bitmap previewBitmap;
    /**
     * Mask with editBitmap's size. applyFoundation creates it once and clears and repaints it on
     * every call.
     */
    Bitmap maskBitmap;
    /**
     * Holds the decoded beauty_lens drawable once the eye-colour tool is opened, and applyEyeColor
     * passes it to drawBilateralOverlay. The parameters of the same name in drawLipMakeup and
     * drawNoseContour hide this field.
     */
    Bitmap faceBitmap;
    /**
     * Copy of editBitmap made at start-up and given to maquiagemView. SaveImageTask compresses
     * this bitmap, not editBitmap.
     */
    Bitmap overlayBitmap;
    TrackerFragmentImage trackerFragment;
    /**
     * Main-looper handler that the tracker fragment receives at creation. handleMessage below
     * switches on the message codes.
     */
    Handler handler;

    /**
     * Tool buttons in the order highlightTab indexes them: 0 eye colour, 1 eyelash, 2 eyeliner, 3
     * lips, 4 nose, 5 contour, 6 teeth, 7 blush, 8 base, 9 skin, 10 acne, 11 slim, 12 eye bag, 13
     * enlarge, 14 brighten.
     */
    ArrayList<TextView> textViews = new ArrayList<>();
    Context context = this;
    /**
     * Set by a detection result with one or more faces. The tool buttons and the reset and
     * landmark buttons check it before doing anything.
     */
    boolean faceDetected = false;
    /**
     * Keeps a repeated multi-face detection result from opening the face-select screen a second
     * time.
     */
    boolean faceSelectStarted = false;
    /**
     * Current picker choices, where 0 means none. When a tool opens without a region, its branch
     * in myClickHandler replaces a 0 with that tool's default index.
     */
    int lipIndex = 1;
    int blushColorIndex = 1;
    int blushPattern = 2;
    int eyelashPattern = 1;
    int eyelinePattern = 1;
    int linerStyle = 1;
    int mascaraStyle = 1;

    /**
     * Holds one FaceRegion per tool plus one per acne tap, in the order they were added. Undo
     * removes from the end. getIndex gives the tool number that addRegionItems and the undo and
     * redo switches use.
     */
    MakeupItemList makeupItems = new MakeupItemList();

    /**
     * Regions removed by undo, newest at the front. Redo takes from the front, and every fresh
     * slider, picker or tool change clears the list.
     */
    List<FaceRegion> redoItems = new ArrayList<>();

    /**
     * Tool number of the open panel, -1 before any tool is opened. It selects the seekBarListener
     * case and is the split point passed to addItemsBefore and addItemsFrom.
     */
    int activeTool = -1;

    /**
     * Queue of pending draw steps. The polling runnable removes from the front and the listeners
     * append at the back. IndexedValue.getIndex chooses the step kind in applyDrawItem.
     */
    List<IndexedValue> drawItems = new ArrayList<>();

    /**
     * Gate for the polling runnable. It is cleared before each step and must be set back by the
     * step or by a handler message, otherwise the queue stays paused.
     */
    boolean isReady = true;

    /**
     * Index 27 runs saveBackup, which copies editBitmap into backupBitmap.
     */
    IndexedValue backupAction = new IndexedValue(null, 27);
    IndexedValue applyMarker = new IndexedValue(null, 28);        // pushed onto drawItems after each slider change
    /**
     * Index 26 runs restoreSource, which resets both working bitmaps to sourceBitmap.
     */
    IndexedValue clearAction = new IndexedValue(null, 26);
    /**
     * This captures defaultIndex when the field initialisers run, when it is still 0.
     * onActivityResult replaces it with the face picked on the face-select screen.
     */
    IndexedValue defaultAction = new IndexedValue(defaultIndex, 25);
    List<PointF> previousPoints = new ArrayList<>();
    List<PointF> touchPoints = new ArrayList<>();

    /**
     * Shared by the vertical single bar, the two eye-colour bars and the slim bar.
     * onProgressChanged only clamps and displays the value, and all work happens on release in
     * onStopTrackingTouch, so dragging queues no draw steps.
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // The value label is visible only while a finger is on a bar.
            progressText.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {


            progressText.setVisibility(View.INVISIBLE);
            // The case comes from activeTool, and each case also checks which bar fired. A release
            // on a bar that does not belong to the open tool therefore changes nothing.
            switch (activeTool) {

                // Slim runs 0..200 with 100 as neutral. Unlike the other cases it queues
                // addItemsBefore as well, so the backup below the slim step is rebuilt instead of
                // reused.
                case 2:
                    if (seekBar.getId() == R.id.customSeekBar) {
                        FaceRegion temp = makeupItems.findById(2);
                        if (temp == null) {
                            // A new region starts at the released value. An existing one keeps its
                            // place in makeupItems and only its count changes.
                            temp = new FaceRegion(2, progress);

                            makeupItems.addItem(temp);
                            addItemsBefore(activeTool);
                            addItemsFrom(activeTool);

                        } else {
                            temp.setCount(progress);
                            addItemsBefore(activeTool);
                            addItemsFrom(activeTool);
                        }

                        //save and apply
                        drawItems.add(applyMarker);
                        // Clearing redoItems after each committed change means redo works only
                        // straight after undo.
                        if (redoItems != null)
                            redoItems.clear();

                    }
                    break;

                // From here on the cases queue only addItemsFrom. They restore the backup saved by
                // the last addItemsBefore, usually the one queued when the tool was opened, and
                // replay the open tool and the tools sorted after it.
                case 3:

                    if (seekBar.getId() == R.id.maq_seekbar_single) {
                        FaceRegion temp = makeupItems.findById(3);
                        if (temp == null) {
                            temp = new FaceRegion(3, progress);

                            makeupItems.addItem(temp);

                            addItemsFrom(activeTool);

                        } else {
                            temp.setCount(progress);
                            addItemsFrom(activeTool);
                        }

                        //save and apply
                        drawItems.add(applyMarker);
                        if (redoItems != null)
                            redoItems.clear();

                    }
                    break;

                case 4:

                    if (seekBar.getId() == R.id.maq_seekbar_single) {
                        FaceRegion temp = makeupItems.findById(4);
                        if (temp == null) {
                            temp = new FaceRegion(4, progress);

                            makeupItems.addItem(temp);

                            addItemsFrom(activeTool);

                        } else {
                            temp.setCount(progress);

                            addItemsFrom(activeTool);
                        }

                        //save and apply
                        drawItems.add(applyMarker);
                        if (redoItems != null)
                            redoItems.clear();

                    }
                    break;

                // A blush region made from the bar gets its count from the release. Its pattern
                // and colour are set by the pickers or by the tool's branch in myClickHandler.
                case 5:

                    if (seekBar.getId() == R.id.maq_seekbar_single) {
                        FaceRegion temp = makeupItems.findById(5);
                        if (temp == null) {
                            temp = new FaceRegion(5, 50);

                            temp.setCount(progress);

                            makeupItems.addItem(temp);

                            addItemsFrom(activeTool);

                        } else {
                            temp.setCount(progress);
                            addItemsFrom(activeTool);
                        }

                        //save and apply
                        drawItems.add(applyMarker);
                        if (redoItems != null)
                            redoItems.clear();

                    }
                    break;

                case 6:

                    if (seekBar.getId() == R.id.maq_seekbar_single) {
                        FaceRegion temp = makeupItems.findById(6);
                        if (temp == null) {
                            temp = new FaceRegion(6, progress);

                            makeupItems.addItem(temp);

                            addItemsFrom(activeTool);

                        } else {
                            temp.setCount(progress);
                            addItemsFrom(activeTool);
                        }

                        //save and apply
                        drawItems.add(applyMarker);
                        if (redoItems != null)
                            redoItems.clear();

                    }
                    break;

                case 7:

                    if (seekBar.getId() == R.id.maq_seekbar_single) {
                        FaceRegion temp = makeupItems.findById(7);
                        if (temp == null) {
                            temp = new FaceRegion(7, 50);

                            temp.setCount(progress);

                            makeupItems.addItem(temp);

                            addItemsFrom(activeTool);

                        } else {
                            temp.setCount(progress);
                            addItemsFrom(activeTool);
                        }

                        //save and apply
                        drawItems.add(applyMarker);
                        if (redoItems != null)
                            redoItems.clear();

                    }
                    break;
                case 8:

                    if (seekBar.getId() == R.id.maq_seekbar_single) {
                        FaceRegion temp = makeupItems.findById(8);
                        if (temp == null) {
                            temp = new FaceRegion(8, progress);

                            makeupItems.addItem(temp);

                            addItemsFrom(activeTool);

                        } else {
                            temp.setCount(progress);
                            addItemsFrom(activeTool);
                        }

                        //save and apply
                        drawItems.add(applyMarker);
                        if (redoItems != null)
                            redoItems.clear();

                    }
                    break;

                case 9:

                    if (seekBar.getId() == R.id.maq_seekbar_single) {
                        FaceRegion temp = makeupItems.findById(9);
                        if (temp == null) {
                            temp = new FaceRegion(9, progress);

                            makeupItems.addItem(temp);

                            addItemsFrom(activeTool);

                        } else {
                            temp.setCount(progress);
                            addItemsFrom(activeTool);
                        }

                        //save and apply
                        drawItems.add(applyMarker);
                        if (redoItems != null)
                            redoItems.clear();

                    }
                    break;

                // Eye colour has two bars: multi_1 sets the count and multi_2 sets the size. A
                // region created from either bar takes a fixed value for the other one.
                case 10:
                    if (seekBar.getId() == R.id.maq_seekbar_multi_1) {
                        FaceRegion temp = makeupItems.findById(10);
                        if (temp == null) {
                            temp = new FaceRegion(10, progress, 50);

                            makeupItems.addItem(temp);

                            addItemsFrom(activeTool);

                        } else {
                            temp.setCount(progress);

                            addItemsFrom(activeTool);
                        }

                        //save and apply
                        drawItems.add(applyMarker);
                        if (redoItems != null)
                            redoItems.clear();




                    } else if (seekBar.getId() == R.id.maq_seekbar_multi_2) {
                        FaceRegion temp = makeupItems.findById(10);
                        if (temp == null) {
                            // Created from the size bar, so the count starts at 75, the same value
                            // myClickHandler uses when the eye-colour tool opens.
                            temp = new FaceRegion(10, 75, progress);

                            makeupItems.addItem(temp);

                            addItemsFrom(activeTool);

                        } else {
                            temp.setSize(progress);
                            addItemsFrom(activeTool);
                        }

                        //save and apply
                        drawItems.add(applyMarker);
                        if (redoItems != null)
                            redoItems.clear();

                    }
                    break;

                case 11:

                    if (seekBar.getId() == R.id.maq_seekbar_single) {
                        FaceRegion temp = makeupItems.findById(11);
                        if (temp == null) {
                            temp = new FaceRegion(11, progress);

                            makeupItems.addItem(temp);

                            addItemsFrom(activeTool);

                        } else {
                            // enabled is cleared because only the strength changed. applyEyeliner
                            // then keeps the warped template and matrices from its last build and
                            // rebuilds only the paint alpha.
                            temp.enabled = false;
                            temp.setCount(progress);
                            addItemsFrom(activeTool);
                        }

                        //save and apply
                        drawItems.add(applyMarker);
                        if (redoItems != null)
                            redoItems.clear();

                    }
                    break;
                case 12:

                    if (seekBar.getId() == R.id.maq_seekbar_single) {
                        FaceRegion temp = makeupItems.findById(12);
                        if (temp == null) {
                            temp = new FaceRegion(12, progress);

                            makeupItems.addItem(temp);

                            addItemsFrom(activeTool);

                        } else {
                            // Same as the eyeliner case: with enabled cleared, applyEyelashes
                            // reuses the last warped lashes and matrices and only changes the
                            // paint.
                            temp.enabled = false;
                            temp.setCount(progress);
                            addItemsFrom(activeTool);
                        }

                        //save and apply
                        drawItems.add(applyMarker);
                        if (redoItems != null)
                            redoItems.clear();

                    }
                    break;


                case 13:

                    if (seekBar.getId() == R.id.maq_seekbar_single) {
                        FaceRegion temp = makeupItems.findById(13);
                        if (temp == null) {
                            temp = new FaceRegion(13, progress);

                            makeupItems.addItem(temp);

                            addItemsFrom(activeTool);

                        } else {
                            temp.setCount(progress);

                            addItemsFrom(activeTool);
                        }

                        //save and apply
                        drawItems.add(applyMarker);
                        if (redoItems != null)
                            redoItems.clear();

                    }
                    break;

                case 14:

                    if (seekBar.getId() == R.id.maq_seekbar_single) {
                        FaceRegion temp = makeupItems.findById(14);
                        if (temp == null) {
                            temp = new FaceRegion(14, progress);

                            makeupItems.addItem(temp);

                            addItemsFrom(activeTool);

                        } else {
                            temp.setCount(progress);

                            addItemsFrom(activeTool);
                        }

                        //save and apply
                        drawItems.add(applyMarker);
                        if (redoItems != null)
                            redoItems.clear();

                    }
                    break;

                case 15:

                    if (seekBar.getId() == R.id.maq_seekbar_single) {
                        FaceRegion temp = makeupItems.findById(15);
                        if (temp == null) {
                            temp = new FaceRegion(15, progress);

                            makeupItems.addItem(temp);

                            addItemsFrom(activeTool);

                        } else {
                            temp.setCount(progress);

                            addItemsFrom(activeTool);
                        }

                        //save and apply
                        drawItems.add(applyMarker);
                        if (redoItems != null)
                            redoItems.clear();

                    }
                    break;
            }
        }

        // Last value seen by onProgressChanged, after clamping. onStopTrackingTouch reads this
        // field, not seekBar.getProgress().
        int progress;

        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            this.progress = i;


            // Bars other than slim are clamped to 0..100 and shown as the raw value.
            if (activeTool != 2) {
                if (this.progress < 0)
                    this.progress = 0;

                if (this.progress > 100)
                    this.progress = 100;
                progressText.setText(String.format("%d", this.progress));
            } else {     // the custom seek bar runs from 0 to 200 and is shown centred on zero
                if (this.progress < 0)
                    this.progress = 0;

                if (this.progress > 200)
                    this.progress = 200;
                // Example: progress 130 shows "30" and progress 40 shows "-60", so the slim bar's
                // neutral middle reads as 0.
                progressText.setText(String.format("%d", this.progress - 100));
            }
        }
    };

    /**
     * Four ints that applyFoundation passes to MaquiagemJNI.a and then to FaceLib.setPoints. The
     * native call runs only while the first two entries are 0.
     */
    int[] offsets = new int[4];
    /**
     * Per-eye placement matrices for the eyelash and eyeliner overlays. They are rebuilt only when
     * the region's enabled flag is set and are otherwise reused from the last build.
     */
    Matrix eyelashLeftMatrix = new Matrix();
    Matrix eyelashRightMatrix = new Matrix();
    Matrix eyelinerLeftMatrix = new Matrix();
    Matrix eyelinerRightMatrix = new Matrix();
    /**
     * Warped per-eye templates that go into maquiagemView. Like the matrices, they change only on
     * an enabled build.
     */
    Bitmap eyelashLeftBitmap = null;
    Bitmap eyelashRightBitmap = null;
    Bitmap eyelinerLeftBitmap = null;
    Bitmap eyelinerRightBitmap = null;
    /**
     * Template-space length that applyEyelashes and applyEyeliner set in their left-eye block. The
     * right-eye block of the same call reuses it.
     */
    double referenceLength = 0.0;
    /**
     * Scratch list reused by addItemsBefore and addItemsFrom. Both clear it and refill it with
     * makeupItems sorted by FaceRegion.orderComparator, so the replay follows that comparator, not
     * the order in which regions were added.
     */
    List<FaceRegion> sortedItems = new ArrayList<>();
    /**
     * applyFaceLift reads this to put off a lift while the warp preview is still being computed.
     */
    boolean isTracking = false;
    /**
     * Set when a lift step arrives while ApplyMakeupTask is running. finishApply's path without
     * activeOnly consumes it and queues the lift again.
     */
    boolean liftPending = false;
    /**
     * These two values are the save action codes for SaveImageTask.
     */
    int saveAndShareAction = 3;
    int saveAndCloseAction = 4;

    /**
     * Faces split out of a multi-face detection, in the tracker's order. The face-select result is
     * an index into this list.
     */
    List<FaceLandmarks> detectedFaces = new ArrayList<>();
    /**
     * contourColorAdapter is a ColorPickerAdapter, so contour colours are selected with
     * selectColor, the same as the pattern lists.
     */
    ColorPickerAdapter eyelinePatternAdapter,
            contourColorAdapter;
    ColorAdapter lipColorAdapter,
            baseColorPicker;
    int baseColorIndex = 1;
    int eyeColorIndex = 1;
    int eyelashColorIndex = 1;
    int eyelineColorIndex = 1;
    int contourPattern = 1;
    int contourColorIndex = 1;
    /**
     * mainSeekBar is maq_seekbar_single, firstSeekBar is maq_seekbar_multi_1 and
     * startPositionSeekBar is the slim bar. multiSeekBar2 above holds maq_seekbar_multi_2.
     */
    SeekBar mainSeekBar, firstSeekBar, startPositionSeekBar;
    TextView label2;

    /**
     * Connects to the media scanner when constructed, scans the file once connected and
     * disconnects when the scan completes. scanFile receives mimeType, which stays null here, and
     * with null the scanner infers the type from the file extension.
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

    /**
     * Builds the screen. If the image cannot be decoded it shows an error and finishes. Otherwise
     * it sets up the bitmaps, the draw queue, the tracker handler and fragment, the bars, the
     * buttons and every picker. Detection answers through the handler later, so the tool buttons
     * only act once a -1001 message has set faceDetected.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.content_maquiagem_layout);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // The starting intent must carry selectedImagePath. getExtras returns null for an intent
        // without extras, and this line needs a non-null bundle.
        imagePath = extras.getString("selectedImagePath");
        extras.getInt("MAX_SIZE");

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(getString(R.string.pleaseWait));

        // decodeOrientedBitmap is asked for a size limit of 1200. editBitmap and backupBitmap are
        // mutable copies, because a Canvas can only draw into a mutable bitmap.
        sourceBitmap = ImageUtils.decodeOrientedBitmap(imagePath, 1200);
        if (sourceBitmap != null) {
            editBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
            backupBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
        }
        // A failed decode leaves editBitmap null. The error toast then shows and the activity
        // finishes without building any views or handlers.
        if (editBitmap == null) {
            Toast toast = Toast.makeText(context, R.string.square_lib_load_error, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
            finish();
        } else {
            canvas = new Canvas(editBitmap);
            backupCanvas = new Canvas(backupBitmap);

            // overlayBitmap is copied from editBitmap before any makeup is drawn and handed to
            // maquiagemView together with the other two bitmaps.
            if(overlayBitmap== null) {
                overlayBitmap = editBitmap.copy(editBitmap.getConfig(), true);
            }
            maquiagemView = new MaquiagemView(context, editBitmap, sourceBitmap, overlayBitmap);
            // Each acne tap adds a new index-20 region whose mapping holds the three callback
            // values in order, and applyDrawItem later passes those values to blurRegion in the
            // same order. A tap does not clear redoItems, and undo removes the latest tap like any
            // other region.
            maquiagemView.setAcneListener(new MaquiagemView.AcneListener() {
                @Override
                public void onAcneTapped(int faceIndex, int x, int y) {
                    int[] mapping = new int[] {faceIndex, x, y};
                    FaceRegion item = new FaceRegion(20);
                    item.setMapping(mapping);
                    makeupItems.addItem(item);
                    // With activeTool 20, addItemsFrom restores the backup queued when the acne
                    // tool opened and replays every region from the first acne region onward.
                    addItemsFrom(activeTool);
                    drawItems.add(applyMarker);
                }
            });
            // processes queued draw items one at a time, rescheduling itself
            final Handler handler = new Handler();
            // The local handler is bound to the thread running onCreate, which is the main thread.
            // The queue is therefore consumed on the thread where the listeners fill it.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // isReady is cleared before the step runs, so a step that finishes later
                    // through a handler message still blocks the next step until it reports back.
                    if(isReady && drawItems != null && drawItems.size() > 0) {
                        isReady = false;
                        // remove(0) takes the oldest step, so steps run in the order they were
                        // queued.
                        IndexedValue item = drawItems.remove(0);
                        applyDrawItem(item);
                    }
                    // The runnable reposts itself every time, whether or not it found work, so the
                    // queue keeps being polled for as long as the looper runs. While there is
                    // nothing to take it polls once a frame, so the looper can go idle in between.
                    handler.postDelayed(this, isReady && drawItems.size() > 0 ? 0 : 16);
                }

            });

            // Receives the tracker fragment's results on the main thread. Cases that end a queued
            // step set isReady. -1001 is the detection result and does not touch isReady.
            this.handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        // resetFaceEffects requests a new render. If no tracker instance exists,
                        // it sets isReady itself instead.
                        case -1006: {
                            resetFaceEffects();
                            break;
                        }
                        // Replaces currentFace with freshly reported landmarks and pupils. If
                        // either array is missing the old face stays, and the queue resumes either
                        // way.
                        case -1004: {
                            Bundle bundle = msg.getData();
                            float[] facePoints = bundle.getFloatArray("landmarks");
                            float[] listPupil = bundle.getFloatArray("pupils");
                            if (facePoints != null && listPupil != null) {
                                currentFace = new FaceLandmarks(facePoints, listPupil, sourceBitmap);
                                currentFace.setMouthOpen(MakeupDrawer.isMouthOpen(defaultIndex));
                            }
                            isReady = true;
                            break;
                        }
                        // Missing landmark or pupil arrays, or a face count of 0, show the failure
                        // toast and leave faceDetected false.
                        case -1001: {
                            Bundle bundle = msg.getData();
                            float[] facePoints = bundle.getFloatArray("landmarks");
                            float[] listPupil  = bundle.getFloatArray("pupils");
                            if (facePoints == null|| listPupil== null) {
                                faceDetected = false;
                                showDetectFailed();
                                break;
                            }

                            // Bundle.getInt returns 0 for an absent key, so a bundle without
                            // faceCount is handled as no face and one without faceIndex selects
                            // face 0.
                            int count = bundle.getInt("faceCount");
                            defaultIndex = bundle.getInt("faceIndex");
                            if (count == 0) {
                                faceDetected = false;
                                showDetectFailed();
                                break;
                            } else if (count == 1) {
                                currentFace = new FaceLandmarks(facePoints, listPupil, sourceBitmap);
                                currentFace.setMouthOpen(MakeupDrawer.isMouthOpen(defaultIndex));
                                // The background warp reads sourceBitmap, so it is decoded again
                                // here if it is missing or recycled.
                                if (sourceBitmap == null || sourceBitmap.isRecycled()) {
                                    sourceBitmap = ImageUtils.decodeOrientedBitmap(imagePath, 1200);
                                }
                                new ApplyMakeupTask(sourceBitmap, false).execute();

                            } else {
                                // Several faces: each face is split out, its bounds are flattened
                                // into rectFs as left, top, right, bottom, and the user picks one
                                // on FaceSelectActivity, whose result comes back to
                                // onActivityResult under request code 20. Example: two faces give
                                // an 8-int rectFs in which face 1's left edge is rectFs[4].
                                Rect faceRect;
                                int[] rectFs = new int[count * 4];

                                // 198 landmark values and 4 pupil values per face
                                for (int i = 0; i < count; i++) {
                                    FaceLandmarks item = new FaceLandmarks(Arrays.copyOfRange(facePoints, i * 198, (i + 1) * 198), Arrays.copyOfRange(listPupil, i * 4, (i + 1) * 4), sourceBitmap);
                                    detectedFaces.add(item);
                                    faceRect = item.getBounds();
                                    rectFs[i * 4] = faceRect.left;
                                    rectFs[i * 4 + 1] = faceRect.top;
                                    rectFs[i * 4 + 2] = faceRect.right;
                                    rectFs[i * 4 + 3] = faceRect.bottom;
                                }
                                // Only the first multi-face result starts the picker; repeated
                                // results still add their faces to detectedFaces.
                                if (!faceSelectStarted) {
                                    faceSelectStarted = true;
                                    Intent intent = new Intent(context, FaceSelectActivity.class);
                                    intent.putExtra("selectedImagePath", imagePath);
                                    intent.putExtra("rectFs", rectFs);
                                    intent.putExtra("faceIndex", defaultIndex);
                                    startActivityForResult(intent, 20);
                                }
                            }
                            // Set for one face and for several. In the multi-face case currentFace
                            // is set only once onActivityResult runs.
                            faceDetected = true;
                            break;
                        }
                        // Updates the eye landmarks in place from 28 floats. Floats 0–11 are the
                        // six left-eye points, 12–13 the left pupil, 14–25 the six right-eye
                        // points (the loop over i = 7..12 reads floats i*2 and i*2+1) and 26–27
                        // the right pupil. Example: i = 9 reads floats 18 and 19 into right-eye
                        // point 2.
                        case -1002: {
                            Bundle bundle = msg.getData();
                            float[] facePoints = bundle.getFloatArray("landmarks");
                            if(facePoints != null && currentFace != null) {
                                for(int i=0; i< 6;i++) {
                                    currentFace.getLeftEyePoints().get(i).setPosition(facePoints[i*2], facePoints[i*2+1]);
                                }
                                currentFace.setLeftPupil(new PointF(facePoints[12], facePoints[13]));
                                for(int i=7; i< 13;i++) {
                                    currentFace.getRightEyePoints().get(i-7).setPosition(facePoints[i*2], facePoints[i*2+1]);
                                }
                                currentFace.setRightPupil(new PointF(facePoints[26], facePoints[27]));
                            }
                            isReady = true;
                            break;
                        }
                        // Both codes forward to FaceEngine.onTrackerEvent and leave isReady alone.
                        case -999: {
                            FaceEngine.onTrackerEvent();
                            break;
                        }
                        case -998: {
                            FaceEngine.onTrackerEvent();
                            break;
                        }
                        // -1007, the overlay-sized render, comes back the same way as -1000.
                        case -1007:
                        // A rendered frame in "data" is drawn over editBitmap at the origin. A
                        // null or recycled bitmap is skipped, but the queue still resumes.
                        case -1000: {
                            Bundle bundle = msg.getData();
                            Bitmap bitmap = bundle.getParcelable("data");
                            if (bitmap != null && !bitmap.isRecycled()) {
                                canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
                            }
                            isReady = true;
                            break;
                        }
                        // Recycles previewBitmap. finishApply checks isRecycled before queueing a
                        // preview, so a recycled one is not queued again.
                        case -1008: {
                            if (previewBitmap != null && !previewBitmap.isRecycled()) {
                                previewBitmap.recycle();
                            }
                            isReady = true;
                            break;
                        }
                        // Only releases the queue.
                        case -1005: {
                            isReady = true;
                            break;
                        }
                        // Any other code throws, so each new message code from the tracker needs
                        // its own case here.
                        default: {
                            throw new RuntimeException("BURDA - unknown message " + msg.what);
                        }
                    }
                }
            };

            // The container gets the bitmap's pixel size, and FaceTracker.imageWidth and
            // imageHeight below are set to the same two numbers.
            FrameLayout container = (FrameLayout) findViewById(R.id.maq_face_tracker_container);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(sourceBitmap.getWidth(), sourceBitmap.getHeight());
            container.setLayoutParams(params);
            //Face tracker fragment (image)
            trackerFragment = TrackerFragmentImage.newInstance(getString(R.string.key), sourceBitmap, this.handler);
            getSupportFragmentManager().beginTransaction().
                    add(R.id.maq_face_tracker_container, trackerFragment).
                    commit();
            FaceTracker.imageWidth = sourceBitmap.getWidth();
            FaceTracker.imageHeight = sourceBitmap.getHeight();

            // maquiagemView fills the space between the header and the bottom menu.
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
            // The vertical bar gets top and bottom margins of screen height / 3.5. On a display
            // 1920 pixels high that is (int) 548.57 = 548 pixels each, and the right margin comes
            // from a dimension resource.
            RelativeLayout.LayoutParams seekLayout = (RelativeLayout.LayoutParams) mainSeekBar.getLayoutParams();
            Point size = new Point();
            getWindowManager().getDefaultDisplay().getSize(size);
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
            // getTop is only meaningful after layout, so the label is positioned in a posted
            // runnable, labelMargin pixels above its bar. The second label is placed the same way
            // below.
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

            // Removes the most recently added region, puts it at the front of redoItems, resets
            // that tool's pickers and flags, and queues a full replay. Example: with regions lips
            // then blush, undo removes blush; a second undo removes lips and leaves redoItems as
            // [lips, blush], so redo restores lips first.
            findViewById(R.id.maq_button_undo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<FaceRegion> items = makeupItems.getItems();

                    if(items == null || items.size() == 0) {
                        return;
                    }
                    FaceRegion item = items.get(items.size() - 1);

                    // The switch only resets the UI: index fields and pickers go to 0, and the bar
                    // of the open tool returns to that tool's default. Regions without a case,
                    // such as slim and acne, change only the two lists.
                    switch (item.getIndex()) {
                        case 3: {
                            if (activeTool == 3) {
                                mainSeekBar.setProgress(0);
                            }
                            break;
                        }
                        case 4: {
                            baseColorIndex = 0;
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
                    if (redoItems != null) {
                        redoItems.add(0, item);
                    }
                    items.remove(item);
                    // Both halves are queued because the removed region may sort before the open
                    // tool, in which case the saved backup would still contain it.
                    addItemsBefore(activeTool);
                    addItemsFrom(activeTool);
                    drawItems.add(applyMarker);
                }
            });

            // Takes the front of redoItems, restores the saved colour (end) and pattern (start)
            // into the pickers, moves the open tool's bar to the saved count, puts the region back
            // into makeupItems and queues a full replay.
            findViewById(R.id.maq_button_redo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<FaceRegion> items = makeupItems.getItems();

                    if(redoItems == null || redoItems.size() == 0) {
                        return;
                    }
                    FaceRegion item = redoItems.get(0);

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
                    // Appended at the end, so a redone region is again the next one undo removes.
                    if (items != null) {
                        items.add(item);
                    }
                    redoItems.remove(item);

                    addItemsBefore(activeTool);
                    addItemsFrom(activeTool);
                    drawItems.add(applyMarker);
                }
            });
            // Reset needs a detected face and asks for confirmation before resetAllControls runs.
            findViewById(R.id.maq_button_reset).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(faceDetected==false){
                        showDetectFailed();
                    } else {
                        showResetDialog();
                    }

                }
            });
            // While the button is held, maquiagemView.showAlternate is on, and each change queues
            // applyMarker so the view redraws. Returning true keeps this listener receiving the
            // rest of the gesture, including ACTION_UP.
            findViewById(R.id.maq_button_compare).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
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

            // The manual landmark editor goes on the back stack, so onBackPressed pops it before
            // offering to save. The maq_landmark_apply and maq_back clicks queue a redraw and go
            // back the same way.
            final FrameLayout landmarkContainer = (FrameLayout)findViewById(R.id.maq_manual_landmark_container);
            findViewById(R.id.maq_button_landmarks).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(faceDetected==false){
                        showDetectFailed();
                    } else {
                        // The editor receives the working bitmap, the view, currentFace, the
                        // region list and the open tool.
                        ManualLandmarkFragment landMarkFragment = ManualLandmarkFragment.
                                newInstance(editBitmap, maquiagemView, currentFace, makeupItems.getItems(), activeTool);
                        FragmentManager fm = getSupportFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.replace(R.id.maq_manual_landmark_container, landMarkFragment);
                        ft.addToBackStack(null);
                        ft.commit();
                        landmarkContainer.bringToFront();
                    }
                }
            });

            // Child 9 shows first. Tools without a picker also switch the flipper to it.
            viewFlipper = (ViewFlipper) findViewById(R.id.beauty_view_flipper);
            viewFlipper.setDisplayedChild(9);
            viewFlipper.bringToFront();

            // The add order defines the positions highlightTab receives, so reordering these lines
            // means changing every highlightTab argument.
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

            // A lip colour choice is stored as the region's end. A new lip region starts at count
            // 50 and the bar is moved to match. Either way the replay starts from the saved
            // backup, and redoItems is cleared afterwards.
            lipColorAdapter = new ColorAdapter(MakeupDrawer.lipColors);
            lipColorAdapter.setSelectListener(new ColorAdapter.ColorSelectListener() {
                @Override
                public void onColorSelected(int selectedIndex) {
                    lipIndex = selectedIndex;
                    FaceRegion item = makeupItems.findById(7);
                    if (item == null) {
                        item = new FaceRegion(7, 50);
                        item.setEnd(selectedIndex);
                        // A programmatic setProgress calls onProgressChanged but not
                        // onStopTrackingTouch, so it updates the shown value without queueing a
                        // second replay.
                        mainSeekBar.setProgress(50);
                        makeupItems.addItem(item);
                        addItemsFrom(activeTool);
                    } else {
                        item.setEnd(selectedIndex);
                        addItemsFrom(activeTool);
                    }
                    drawItems.add(applyMarker);
                    if (redoItems != null) {
                        redoItems.clear();
                    }
                }
            });
            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.maq_lip_color_recycler_view);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
            ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(lipColorAdapter);
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            // Foundation colours follow the same pattern as lips: the colour goes into the end
            // field, and a new region starts at count 50.
            baseColorPicker = new ColorAdapter(MakeupDrawer.foundationColors);
            baseColorPicker.setSelectListener(new ColorAdapter.ColorSelectListener() {
                @Override
                public void onColorSelected(int selectedIndex) {
                    baseColorIndex = selectedIndex;
                    FaceRegion item = makeupItems.findById(4);
                    if (item == null) {
                        item = new FaceRegion(4, 50);
                        item.setEnd(selectedIndex);
                        mainSeekBar.setProgress(50);
                        makeupItems.addItem(item);
                        addItemsFrom(activeTool);
                    } else {
                        item.setEnd(selectedIndex);
                        addItemsFrom(activeTool);
                    }
                    drawItems.add(applyMarker);
                    if (redoItems != null) {
                        redoItems.clear();
                    }
                }
            });
            recyclerView = (RecyclerView) findViewById(R.id.maq_foundation_color_recycler_view);
            layoutManager = new LinearLayoutManager(context);
            ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(baseColorPicker);
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            // A new eye-colour region starts at count 75 and size 50, and both bars are set to
            // those values.
            eyeColorAdapter = new ColorAdapter(MakeupDrawer.eyeColors);
            eyeColorAdapter.setSelectListener(new ColorAdapter.ColorSelectListener() {
                @Override
                public void onColorSelected(int selectedIndex) {
                    eyeColorIndex = selectedIndex;
                    FaceRegion item = makeupItems.findById(10);
                    if (item == null) {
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
                    if (redoItems != null) {
                        redoItems.clear();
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

            // Keeps pattern and colour consistent: pattern 0 forces colour 0, and a real pattern
            // picked while the colour is 0 brings colour 1. A new region stores the pattern as
            // start and 1 as end.
            blushPatternAdapter = new ColorPickerAdapter(MakeupDrawer.blushDrawables, true);
            blushPatternAdapter.setOnColorSelectedListener(new ColorPickerAdapter.OnColorSelectedListener() {
                @Override
                public void onItemSelected(int selectedIndex) {
                    blushPattern = selectedIndex;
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
                        mainSeekBar.setProgress(50);
                        makeupItems.addItem(item);
                        addItemsFrom(activeTool);
                    } else {
                        item.setStart(selectedIndex);
                        item.setEnd(blushColorIndex);
                        addItemsFrom(activeTool);
                    }
                    drawItems.add(applyMarker);
                    if (redoItems != null) {
                        redoItems.clear();
                    }
                }
            });

            recyclerView = (RecyclerView) findViewById(R.id.maq_blush_pattern_recycler_view);
            RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
            animator.setChangeDuration(0L);
            layoutManager = new LinearLayoutManager(context);
            ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(blushPatternAdapter);
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            // Mirror of the pattern listener: colour 0 forces pattern 0, and a colour picked while
            // the pattern is 0 brings pattern 2, the same default myClickHandler uses for blush.
            blushColorAdapter = new ColorAdapter(MakeupDrawer.blushColors);
            blushColorAdapter.setSelectListener(new ColorAdapter.ColorSelectListener() {
                @Override
                public void onColorSelected(int selectedIndex) {
                    blushColorIndex = selectedIndex;
                    if(selectedIndex == 0) {
                        blushPattern = 0;
                    } else {
                        blushPattern = blushPattern == 0 ? 2 : blushPattern;
                    }
                    blushPatternAdapter.selectColor(blushPattern, false);
                    FaceRegion item = makeupItems.findById(5);
                    if (item == null) {
                        item = new FaceRegion(5, 50);
                        item.setEnd(selectedIndex);
                        item.setStart(2);
                        mainSeekBar.setProgress(50);
                        makeupItems.addItem(item);
                        addItemsFrom(activeTool);
                    } else {
                        item.setEnd(selectedIndex);
                        item.setStart(blushPattern);
                        addItemsFrom(activeTool);
                    }
                    drawItems.add(applyMarker);
                    if (redoItems != null) {
                        redoItems.clear();
                    }
                }
            });
            recyclerView = (RecyclerView) findViewById(R.id.maq_blush_color_recycler_view);
            animator = recyclerView.getItemAnimator();
            animator.setChangeDuration(0L);
            layoutManager = new LinearLayoutManager(context);
            ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(blushColorAdapter);
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            // Cast to StartPositionSeekBar and stored as a plain SeekBar. It shares
            // seekBarListener, whose case 2 handles its 0..200 range.
            startPositionSeekBar = (StartPositionSeekBar) findViewById(R.id.customSeekBar);
            startPositionSeekBar.setOnSeekBarChangeListener(seekBarListener);

            // This bar only sets maquiagemView's radius scale when released and queues no draw
            // steps. The local variable hides the field of the same name.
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
                    maquiagemView.setRadiusScale(radius);
                }
            });

            // The eyelash, eyeliner and contour panels start on their pattern list (child 1) with
            // the pattern label highlighted. The blush switcher keeps the child set in its layout.
            eyelashSwitcher = (ViewSwitcher) findViewById(R.id.maq_eyelash_rec_container);
            eyelashSwitcher.setDisplayedChild(1);
            eyelashColorLabel = (TextView) findViewById(R.id.maq_eyelash_color_label);
            eyelashPatternLabel = (TextView) findViewById(R.id.maq_eyelash_pattern_label);
            eyelashColorLabel.setBackgroundResource(0);
            eyelashPatternLabel.setBackgroundResource(R.drawable.beauty_color_recylcer_bg);


            // A pattern choice sets enabled, so applyEyelashes rebuilds the warped template and
            // matrices. A new region starts at count 75 with colour 1 and the bar moved to 75.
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
                        item = new FaceRegion(12, 75);
                        item.setStart(selectedIndex);
                        item.setEnd(1);
                        item.enabled = true;
                        mainSeekBar.setProgress(75);
                        makeupItems.addItem(item);
                        addItemsFrom(activeTool);
                    } else {
                        item.enabled = true;
                        item.setStart(selectedIndex);
                        item.setEnd(eyelashColorIndex);
                        addItemsFrom(activeTool);
                    }
                    drawItems.add(applyMarker);
                    if (redoItems != null) {
                        redoItems.clear();
                    }
                }
            });

            recyclerView = (RecyclerView) findViewById(R.id.maq_eyelash_pattern_recycler_view);
            animator = recyclerView.getItemAnimator();
            animator.setChangeDuration(0L);
            layoutManager = new LinearLayoutManager(context);
            ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(eyelashPatternAdapter);
            recyclerView.setItemAnimator(new DefaultItemAnimator());


            eyelashColorAdapter = new ColorAdapter(MakeupDrawer.lashAndLinerColors);
            // A colour choice clears enabled, so applyEyelashes keeps the last template and
            // matrices and only changes tint and alpha. A new region starts at count 50 with
            // pattern 1.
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
                        mainSeekBar.setProgress(50);
                        makeupItems.addItem(item);
                        addItemsFrom(activeTool);
                    } else {
                        item.enabled = false;
                        item.setEnd(selectedIndex);
                        item.setStart(eyelashPattern);
                        addItemsFrom(activeTool);
                    }
                    drawItems.add(applyMarker);
                    if (redoItems != null) {
                        redoItems.clear();
                    }
                }
            });
            recyclerView = (RecyclerView) findViewById(R.id.maq_eyelash_color_recycler_view);
            animator = recyclerView.getItemAnimator();
            animator.setChangeDuration(0L);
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

            // Same rules as the eyelash pattern: choosing a pattern sets enabled so applyEyeliner
            // rebuilds the template, and a new region starts at count 75 with colour 1.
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
                        mainSeekBar.setProgress(75);
                        makeupItems.addItem(item);
                        addItemsFrom(activeTool);
                    } else {
                        item.enabled = true;
                        item.setStart(selectedIndex);
                        item.setEnd(eyelineColorIndex);
                        addItemsFrom(activeTool);
                    }
                    drawItems.add(applyMarker);
                    if (redoItems != null) {
                        redoItems.clear();
                    }
                }
            });
            recyclerView = (RecyclerView) findViewById(R.id.maq_eyeline_pattern_recycler_view);
            animator = recyclerView.getItemAnimator();
            animator.setChangeDuration(0L);
            layoutManager = new LinearLayoutManager(context);
            ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(eyelinePatternAdapter);
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            // Same rules as the eyelash colour: enabled is cleared so only the eyeliner paint is
            // rebuilt, and a new region starts at count 50 with pattern 1.
            eyelineColorAdapter = new ColorAdapter(MakeupDrawer.lashAndLinerColors);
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
                        mainSeekBar.setProgress(50);
                        makeupItems.addItem(item);
                        addItemsFrom(activeTool);
                    } else {
                        item.enabled = false;
                        item.setEnd(selectedIndex);
                        item.setStart(eyelinePattern);
                        addItemsFrom(activeTool);
                    }
                    drawItems.add(applyMarker);
                    if (redoItems != null) {
                        redoItems.clear();
                    }
                }
            });
            recyclerView = (RecyclerView) findViewById(R.id.maq_eyeline_color_recycler_view);
            animator = recyclerView.getItemAnimator();
            animator.setChangeDuration(0L);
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

            // Contour pattern and colour both go through ColorPickerAdapter.selectColor. A new
            // region starts at count 75 with colour 1.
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
                        mainSeekBar.setProgress(75);
                        makeupItems.addItem(item);
                        addItemsFrom(activeTool);
                    } else {
                        item.setStart(selectedIndex);
                        item.setEnd(contourColorIndex);
                        addItemsFrom(activeTool);
                    }
                    drawItems.add(applyMarker);
                    if (redoItems != null) {
                        redoItems.clear();
                    }
                }
            });
            recyclerView = (RecyclerView) findViewById(R.id.maq_contour_pattern_recycler_view);
            animator = recyclerView.getItemAnimator();
            animator.setChangeDuration(0L);
            layoutManager = new LinearLayoutManager(context);
            ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(contourPatternAdapter);
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            // The contour colour list shows icon drawables. The selected index becomes the
            // region's end, which applyContourAndHighlight uses to pick a row of
            // highlightColorPairs.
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
                        mainSeekBar.setProgress(50);
                        makeupItems.addItem(item);
                        addItemsFrom(activeTool);
                    } else {
                        item.setEnd(selectedIndex);
                        item.setStart(contourPattern);
                        addItemsFrom(activeTool);
                    }
                    drawItems.add(applyMarker);
                    if (redoItems != null) {
                        redoItems.clear();
                    }
                }
            });
            recyclerView = (RecyclerView) findViewById(R.id.maq_contour_color_recycler_view);
            animator = recyclerView.getItemAnimator();
            animator.setChangeDuration(0L);
            layoutManager = new LinearLayoutManager(context);
            ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(contourColorAdapter);
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            RelativeLayout menuContainer = (RelativeLayout)findViewById(R.id.maq_menu_container);
            menuContainer.bringToFront();

            // No tab is highlighted until a tool is opened.
            highlightTab(-1);
        }
    }

    Bitmap compareFaceBitmap;

    /**
     * super.onDestroy runs first, then each bitmap listed here is recycled if it exists.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sourceBitmap != null) {
            sourceBitmap.recycle();
        }
        if (editBitmap != null) {
            editBitmap.recycle();
        }
        if (backupBitmap != null) {
            backupBitmap.recycle();
        }
        if (compareFaceBitmap != null) {
            compareFaceBitmap.recycle();
        }
        if (previewBitmap != null) {
            previewBitmap.recycle();
        }
        if (faceBitmap != null) {
            faceBitmap.recycle();
        }
        if (overlayBitmap != null) {
            overlayBitmap.recycle();
        }
    }

    /**
     * Needs startPositionSeekBar and every adapter set up before it runs; only maquiagemView may be null.
     */
    private void resetAllControls() {
        if (maquiagemView != null) {
            maquiagemView.showFirstLayer = false;
            maquiagemView.showThirdLayer = false;
            maquiagemView.showSecondLayer = false;
        }
        // 100 is the neutral middle of the 0..200 slim bar, which the value label shows as 0.
        startPositionSeekBar.setProgress(100);
        lipIndex = 0;
        // Each index is paired with one adapter, and myClickHandler uses the same pairing, for
        // example eyelashColorIndex with eyelashColorAdapter and contourPattern with contourPatternAdapter. Change both
        // places together.
        lipColorAdapter.selectItem(lipIndex, false);
        baseColorIndex = 0;
        baseColorPicker.selectItem(baseColorIndex, false);
        eyeColorIndex = 0;
        eyeColorAdapter.selectItem(eyeColorIndex, false);
        blushColorIndex = 0;
        blushColorAdapter.selectItem(blushColorIndex, false);
        blushPattern = 0;
        blushPatternAdapter.selectColor(blushPattern, false);
        eyelashColorIndex = 0;
        eyelashColorAdapter.selectItem(eyelashColorIndex, false);
        eyelashPattern = 0;
        eyelashPatternAdapter.selectColor(eyelashPattern, false);
        eyelineColorIndex = 0;
        eyelineColorAdapter.selectItem(eyelineColorIndex, false);
        eyelinePattern = 0;
        eyelinePatternAdapter.selectColor(eyelinePattern, false);
        contourColorIndex = 0;
        contourColorAdapter.selectColor(contourColorIndex, false);
        contourPattern = 0;
        contourPatternAdapter.selectColor(contourPattern, false);
        makeupItems.getItems().clear();
        if (redoItems != null) {
            redoItems.clear();
        }
        // With makeupItems empty, the queued replay draws only the source, so the image returns to
        // its unedited state and the backup becomes that clean image.
        drawItems.add(clearAction);
        drawItems.add(new IndexedValue(sourceBitmap, 24));
        drawItems.add(defaultAction);
        drawItems.add(backupAction);
        drawItems.add(applyMarker);
    }

    /**
     * Blurs a square with side 2 × radius cut from editBitmap and draws it back at the same place.
     * Example: centre (100, 80) and radius 20 take the 40×40 square whose top-left corner is (80,
     * 60), while centre (10, 80) with radius 20 reaches past the left edge and is skipped. radius
     * must be positive, because createBitmap rejects a zero-size square.
     */
    private void blurRegion(int centerX, int centerY, int radius) {
        // Regions that reach past the bitmap edges are skipped
        if (centerX - radius < 0 || centerX + radius > editBitmap.getWidth() ||
                centerY - radius < 0 || centerY + radius > editBitmap.getHeight()) {
            isReady = true;
            return;
        }
        
        // Extract region
        Bitmap region = Bitmap.createBitmap(editBitmap, centerX - radius, centerY - radius, radius * 2, radius * 2);
        
        // Apply blur to region
        MaquiagemJNI.blur(region, radius, 3);
        
        // Apply blurred region back to canvas
        canvas.drawBitmap(region, centerX - radius, centerY - radius, null);
        
        isReady = true;
    }

    /**
     * Back first hides the acne help, then pops a back-stack fragment such as the landmark editor,
     * and only with an empty stack offers to save.
     */
    @Override
    public void onBackPressed() {
        if (acneHelpView != null && acneHelpView.getVisibility() == View.VISIBLE) {
            acneHelpView.setVisibility(View.GONE);
            return;
        }
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            showSaveDialog();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Handles the FaceSelectActivity result (request 20). OK uses the returned index and cancel
     * keeps defaultIndex. An index outside detectedFaces clears faceDetected and stops. Both paths
     * then rebuild defaultAction for the chosen face and start the warp preview.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 20) {
            if (resultCode == RESULT_OK) {
                // result falls back to defaultIndex when the extra is missing. Example: with 3
                // faces, index 2 passes the check because 3 >= 3, and index 3 fails it.
                int index = data.getIntExtra("result", defaultIndex);
                if (detectedFaces == null || detectedFaces.size() >= index + 1) {
                    currentFace = detectedFaces.get(index);
                    defaultIndex = index;
                } else {
                    faceDetected = false;
                    return;
                }
            }
            if (resultCode == RESULT_CANCELED) {
                if (detectedFaces == null || detectedFaces.size() >= defaultIndex + 1) {
                    currentFace = detectedFaces.get(defaultIndex);
                } else {
                    faceDetected = false;
                    return;
                }
            }
            // From here on the face that was picked is the one the tracker is asked about.
            defaultAction = new IndexedValue(defaultIndex, 25);
            currentFace.setMouthOpen(MakeupDrawer.isMouthOpen(defaultIndex));
            if (sourceBitmap == null || sourceBitmap.isRecycled()) {
                sourceBitmap = ImageUtils.decodeOrientedBitmap(imagePath, 1200);
            }
            new ApplyMakeupTask(sourceBitmap, false).execute();
        }
    }

    /**
     * Removes the tint from every tool button and greys its text, then tints the top compound
     * drawable and the text of the button at position id in textViews. -1 leaves every button
     * grey. getCompoundDrawables()[1] is the top drawable, which each button needs.
     */
    void highlightTab(int id) {
        for (int i = 0; i < textViews.size(); i++) {
            textViews.get(i).getCompoundDrawables()[1].setColorFilter(null);
            textViews.get(i).setTextColor(Color.GRAY);
        }
        if (id >= 0) {
            textViews.get(id).getCompoundDrawables()[1].setColorFilter(0xFFF23B77, PorterDuff.Mode.SRC_ATOP);
            textViews.get(id).setTextColor(0xFFF23B77);
        }
    }

    /**
     * Single onClick handler for the layout's buttons, chosen by view id. The tool branches share
     * one pattern with small variations: check faceDetected, return if the tool is already open
     * where that is checked, show its panel and tab, create its region with defaults if absent,
     * queue addItemsBefore, set the bars, queue addItemsFrom and applyMarker, and clear redoItems.
     * Opening a tool therefore rebuilds the backup just below it.
     */
    public void myClickHandler(View view) {
        int id = view.getId();
        // Spot mode is switched off for every click; the acne branch switches it back on.
        maquiagemView.isSpotsReady = false;
        firstLabel.setVisibility(View.INVISIBLE);
        label2.setVisibility(View.INVISIBLE);
        if (id == R.id.beauty_button_eyecolor) {
            if (!faceDetected) {
                showDetectFailed();
                return;
            }
            if (activeTool == 10) {
                return;
            }
            viewFlipper.setDisplayedChild(0);
            viewFlipper.setVisibility(View.VISIBLE);
            highlightTab(0);
            activeTool = 10;
            // The lens drawable is decoded once as a mutable bitmap and kept until it is recycled.
            // applyEyeColor draws it over both eyes.
            if (faceBitmap == null || faceBitmap.isRecycled()) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inMutable = true;
                faceBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.beauty_lens, opts);
            }
            FaceRegion makeupItem = makeupItems.findById(activeTool);
            if (makeupItem == null) {
                // A new region gets count 75, size 50, and colour 1 when no colour was chosen yet.
                makeupItem = new FaceRegion(activeTool, 75, 50);
                eyeColorIndex = eyeColorIndex != 0 ? eyeColorIndex : 1;
                makeupItem.setEnd(eyeColorIndex);
                makeupItems.addItem(makeupItem);
            }
            // In every tool addItemsBefore runs before addItemsFrom, and applyMarker is appended
            // after both, before redoItems is cleared.
            addItemsBefore(activeTool);
            firstSeekBar.setVisibility(View.VISIBLE);
            firstSeekBar.setProgress(makeupItem.getCount());
            multiSeekBar2.setVisibility(View.VISIBLE);
            multiSeekBar2.setProgress(makeupItem.getSize());
            firstLabel.setVisibility(View.VISIBLE);
            label2.setVisibility(View.VISIBLE);
            mainSeekBar.setVisibility(View.GONE);
            eyeColorAdapter.selectItem(eyeColorIndex, false);
            addItemsFrom(activeTool);
            drawItems.add(applyMarker);
            if (redoItems != null)
                redoItems.clear();
        } else if (id == R.id.beauty_button_lips) {
            if (!faceDetected) {
                showDetectFailed();
                return;
            }

            // Lips tests the opposite way and does nothing when the tool is already open.
            if (activeTool != 7) {
                viewFlipper.setDisplayedChild(1);
                viewFlipper.setVisibility(View.VISIBLE);
                highlightTab(3);
                activeTool = 7;
                FaceRegion make = makeupItems.findById(activeTool);
                if (make == null) {
                    make = new FaceRegion(activeTool, 50);
                    lipIndex = lipIndex != 0 ? lipIndex : 1;
                    make.setEnd(lipIndex);
                    makeupItems.addItem(make);
                }
                addItemsBefore(activeTool);
                mainSeekBar.setVisibility(View.VISIBLE);
                mainSeekBar.setProgress(make.getCount());
                firstSeekBar.setVisibility(View.GONE);
                multiSeekBar2.setVisibility(View.GONE);
                lipColorAdapter.selectItem(lipIndex, false);
                addItemsFrom(activeTool);
                drawItems.add(applyMarker);
                if (redoItems != null)
                    redoItems.clear();
            }

        } else if (id == R.id.beauty_button_teeth) {
            if (!faceDetected) {
                showDetectFailed();
                return;
            }
            if (activeTool == 6) {
                return;
            }
            // Teeth has no picker: the flipper goes to child 9 and is hidden.
            viewFlipper.setDisplayedChild(9);
            viewFlipper.setVisibility(View.INVISIBLE);
            highlightTab(6);
            activeTool = 6;
            FaceRegion makeupItem = makeupItems.findById(activeTool);
            if (makeupItem == null) {
                makeupItem = new FaceRegion(activeTool, 75);
                makeupItems.addItem(makeupItem);
            }
            mainSeekBar.setVisibility(View.VISIBLE);
            mainSeekBar.setProgress(makeupItem.getCount());
            firstSeekBar.setVisibility(View.GONE);
            multiSeekBar2.setVisibility(View.GONE);
            addItemsBefore(activeTool);
            addItemsFrom(activeTool);
            drawItems.add(applyMarker);
            if (redoItems != null)
                redoItems.clear();
        } else if (id == R.id.beauty_button_blush) {
            // Blush defaults are colour 1 and pattern 2, applied only to indexes still at 0, and
            // both pickers are moved to them.
            if (!faceDetected) {
                showDetectFailed();
                return;
            }
            if (activeTool == 5) {
                return;
            }
            viewFlipper.setDisplayedChild(3);
            viewFlipper.setVisibility(View.VISIBLE);
            highlightTab(7);
            activeTool = 5;
            FaceRegion makeupItem = makeupItems.findById(activeTool);
            if (makeupItem == null) {
                makeupItem = new FaceRegion(activeTool, 50);
                blushColorIndex = blushColorIndex != 0 ? blushColorIndex : 1;
                blushPattern = blushPattern == 0 ? 2 : blushPattern;
                makeupItem.setEnd(blushColorIndex);
                makeupItem.setStart(blushPattern);
                makeupItems.addItem(makeupItem);
            }
            addItemsBefore(activeTool);
            mainSeekBar.setVisibility(View.VISIBLE);
            mainSeekBar.setProgress(makeupItem.getCount());
            firstSeekBar.setVisibility(View.GONE);
            multiSeekBar2.setVisibility(View.GONE);
            blushPatternAdapter.selectColor(blushPattern, false);
            blushColorAdapter.selectItem(blushColorIndex, false);
            addItemsFrom(activeTool);
            drawItems.add(applyMarker);
            if (redoItems != null)
                redoItems.clear();
        } else if (id == R.id.beauty_button_base) {
            // Foundation uses colour 1 when none was chosen and starts its strength at 50.
            if (!faceDetected) {
                showDetectFailed();
                return;
            }
            if (activeTool == 4) {
                return;
            }

            viewFlipper.setDisplayedChild(2);
            viewFlipper.setVisibility(View.VISIBLE);
            highlightTab(8);
            activeTool = 4;
            FaceRegion makeupItem = makeupItems.findById(activeTool);
            if (makeupItem == null) {

                makeupItem = new FaceRegion(activeTool, 50);
                baseColorIndex = baseColorIndex != 0 ? baseColorIndex : 1;
                makeupItem.setEnd(baseColorIndex);
                makeupItems.addItem(makeupItem);
            }
            addItemsBefore(activeTool);
            mainSeekBar.setVisibility(View.VISIBLE);
            mainSeekBar.setProgress(makeupItem.getCount());
            firstSeekBar.setVisibility(View.GONE);
            multiSeekBar2.setVisibility(View.GONE);
            baseColorPicker.selectItem(baseColorIndex, false);
            addItemsFrom(activeTool);
            drawItems.add(applyMarker);
            if (redoItems != null)
                redoItems.clear();
        } else if (id == R.id.beauty_button_skin) {
            // Skin has no picker and starts at 50. Its region goes through the renderer via
            // applyIntensity, not the canvas.
            if (!faceDetected) {
                showDetectFailed();
                return;
            }
            if (activeTool == 13) {
                return;
            }
            highlightTab(9);
            viewFlipper.setDisplayedChild(9);
            activeTool = 13;
            FaceRegion makeupItem = makeupItems.findById(activeTool);
            if (makeupItem == null) {
                makeupItem = new FaceRegion(activeTool, 50);
                makeupItems.addItem(makeupItem);
            }
            addItemsBefore(activeTool);
            mainSeekBar.setVisibility(View.VISIBLE);
            mainSeekBar.setProgress(makeupItem.getCount());
            firstSeekBar.setVisibility(View.GONE);
            multiSeekBar2.setVisibility(View.GONE);
            addItemsFrom(activeTool);
            drawItems.add(applyMarker);
            if (redoItems != null)
                redoItems.clear();
        } else if (id == R.id.beauty_button_acne) {
            // Acne needs a detected face like the other tools.
            if (!faceDetected) {
                showDetectFailed();
                return;
            }
            // Set before the already-open check, so it is restored even when acne is re-tapped.
            // Acne appends backupAction instead of applyMarker and leaves makeupItems and
            // redoItems as they are.
            maquiagemView.isSpotsReady = true;
            if (activeTool == 20) {
                return;
            }
            // The acne panel hides all three bars. Taps on the image, not bar releases, create
            // acne regions through the listener set in onCreate.
            highlightTab(10);
            viewFlipper.setDisplayedChild(7);
            viewFlipper.setVisibility(View.VISIBLE);
            firstSeekBar.setVisibility(View.INVISIBLE);
            multiSeekBar2.setVisibility(View.INVISIBLE);
            mainSeekBar.setVisibility(View.GONE);
            activeTool = 20;
            drawItems.add(backupAction);
        } else if (id == R.id.beauty_button_slim) {
            if (!faceDetected) {
                showDetectFailed();
                return;
            }
            // Slim shows its own 0..200 bar and hides the others.
            if (activeTool == 2) {
                return;
            }
            highlightTab(11);
            viewFlipper.setDisplayedChild(4);
            viewFlipper.setVisibility(View.VISIBLE);
            activeTool = 2;
            startPositionSeekBar.setVisibility(View.VISIBLE);
            mainSeekBar.setVisibility(View.GONE);
            firstSeekBar.setVisibility(View.GONE);
            multiSeekBar2.setVisibility(View.GONE);
            // With no region yet, only the bar is set to neutral 100 and the marker is queued. The
            // region appears on the first release, in case 2 of seekBarListener.
            FaceRegion makeupItem = makeupItems.findById(activeTool);
            if (makeupItem == null) {
                startPositionSeekBar.setProgress(100);
            } else {
                startPositionSeekBar.setProgress(makeupItem.getCount());
                addItemsBefore(activeTool);
                addItemsFrom(activeTool);
            }
            drawItems.add(applyMarker);
            if (redoItems != null)
                redoItems.clear();
        } else if (id == R.id.beauty_button_eye_bag) {
            // Eye bag, brighten and nose have no check for an already open tool, so tapping one
            // again queues the same replay again.
            if (!faceDetected) {
                showDetectFailed();
                return;
            }
            // Eye bag has no picker and starts at 75.
            highlightTab(12);
            viewFlipper.setDisplayedChild(9);
            activeTool = 3;
            FaceRegion makeupItem = makeupItems.findById(activeTool);
            if (makeupItem == null) {
                makeupItem = new FaceRegion(activeTool, 75);
                makeupItems.addItem(makeupItem);
            }
            addItemsBefore(activeTool);
            mainSeekBar.setVisibility(View.VISIBLE);
            mainSeekBar.setProgress(makeupItem.getCount());
            firstSeekBar.setVisibility(View.GONE);
            multiSeekBar2.setVisibility(View.GONE);
            addItemsFrom(activeTool);
            drawItems.add(applyMarker);
            if (redoItems != null)
                redoItems.clear();
        } else if (id == R.id.beauty_button_enlarge) {
            if (!faceDetected) {
                showDetectFailed();
                return;
            }
            if (activeTool == 8) {
                return;
            }
            highlightTab(13);
            viewFlipper.setDisplayedChild(9);
            activeTool = 8;
            FaceRegion makeupItem = makeupItems.findById(activeTool);
            if (makeupItem == null) {
                makeupItem = new FaceRegion(activeTool, 75);
                makeupItems.addItem(makeupItem);
            }
            addItemsBefore(activeTool);
            mainSeekBar.setVisibility(View.VISIBLE);
            mainSeekBar.setProgress(makeupItem.getCount());
            firstSeekBar.setVisibility(View.GONE);
            multiSeekBar2.setVisibility(View.GONE);
            addItemsFrom(activeTool);
            drawItems.add(applyMarker);
            if (redoItems != null)
                redoItems.clear();
        } else if (id == R.id.beauty_button_brighten) {
            if (!faceDetected) {
                showDetectFailed();
                return;
            }
            highlightTab(14);
            viewFlipper.setDisplayedChild(9);
            activeTool = 9;
            FaceRegion makeupItem = makeupItems.findById(activeTool);
            if (makeupItem == null) {
                makeupItem = new FaceRegion(activeTool, 50);
                makeupItems.addItem(makeupItem);
            }
            addItemsBefore(activeTool);
            mainSeekBar.setVisibility(View.VISIBLE);
            mainSeekBar.setProgress(makeupItem.getCount());
            firstSeekBar.setVisibility(View.GONE);
            multiSeekBar2.setVisibility(View.GONE);
            addItemsFrom(activeTool);
            drawItems.add(applyMarker);
            if (redoItems != null)
                redoItems.clear();
        } else if (id == R.id.beauty_button_nose) {
            // Nose contour has no picker and starts at 50; its tab is position 4 in textViews.
            if (!faceDetected) {
                showDetectFailed();
                return;
            }
            highlightTab(4);
            viewFlipper.setDisplayedChild(9);
            activeTool = 15;
            FaceRegion makeupItem = makeupItems.findById(activeTool);
            if (makeupItem == null) {
                makeupItem = new FaceRegion(activeTool, 50);
                makeupItems.addItem(makeupItem);
            }
            addItemsBefore(activeTool);
            mainSeekBar.setVisibility(View.VISIBLE);
            mainSeekBar.setProgress(makeupItem.getCount());
            firstSeekBar.setVisibility(View.GONE);
            multiSeekBar2.setVisibility(View.GONE);
            addItemsFrom(activeTool);
            drawItems.add(applyMarker);
            if (redoItems != null)
                redoItems.clear();
        } else if (id == R.id.beauty_button_contour) {
            if (!faceDetected) {
                showDetectFailed();
                return;
            }
            // Contour returns early when already open, like most of the tools with pickers.
            if (activeTool == 14) {
                return;
            }
            viewFlipper.setDisplayedChild(8);
            viewFlipper.setVisibility(View.VISIBLE);
            highlightTab(5);
            activeTool = 14;
            FaceRegion makeupItem = makeupItems.findById(activeTool);
            if (makeupItem == null) {
                makeupItem = new FaceRegion(activeTool, 50);
                // Contour stores contourColorIndex as the end value and contourPattern as the start value,
                // both falling back to 1.
                contourColorIndex = contourColorIndex == 0 ? 1 : contourColorIndex;
                contourPattern = contourPattern != 0 ? contourPattern : 1;
                makeupItem.setEnd(contourColorIndex);
                makeupItem.setStart(contourPattern);
                makeupItems.addItem(makeupItem);
            }
            addItemsBefore(activeTool);
            mainSeekBar.setVisibility(View.VISIBLE);
            mainSeekBar.setProgress(makeupItem.getCount());
            firstSeekBar.setVisibility(View.GONE);
            multiSeekBar2.setVisibility(View.GONE);
            contourPatternAdapter.selectColor(contourPattern, false);
            contourColorAdapter.selectColor(contourColorIndex, false);
            addItemsFrom(activeTool);
            drawItems.add(applyMarker);
            if (redoItems != null)
                redoItems.clear();
        } else if (id == R.id.beauty_button_eyelash) {
            if (!faceDetected) {
                showDetectFailed();
                return;
            }
            if (activeTool == 12) {
                return;
            }
            viewFlipper.setDisplayedChild(5);
            viewFlipper.setVisibility(View.VISIBLE);
            highlightTab(1);
            activeTool = 12;
            FaceRegion make = makeupItems.findById(activeTool);
            // A new eyelash region starts enabled, so its first draw builds the warped template.
            if (make == null) {
                make = new FaceRegion(activeTool, 50);
                eyelashColorIndex = eyelashColorIndex == 0 ? 1 : eyelashColorIndex;
                eyelashPattern = eyelashPattern == 0 ? 1 : eyelashPattern;
                make.setEnd(eyelashColorIndex);
                make.setStart(eyelashPattern);
                make.enabled = true;
                makeupItems.addItem(make);
            }
            addItemsBefore(activeTool);
            mainSeekBar.setVisibility(View.VISIBLE);
            mainSeekBar.setProgress(make.getCount());
            firstSeekBar.setVisibility(View.GONE);
            multiSeekBar2.setVisibility(View.GONE);
            eyelashPatternAdapter.selectColor(eyelashPattern, false);
            eyelashColorAdapter.selectItem(eyelashColorIndex, false);
            addItemsFrom(activeTool);
            drawItems.add(applyMarker);
            if (redoItems != null)
                redoItems.clear();
        } else if (id == R.id.beauty_button_eyeline) {
            if (!faceDetected) {
                showDetectFailed();
                return;
            }
            if (activeTool == 11) {
                return;
            }
            viewFlipper.setDisplayedChild(6);
            viewFlipper.setVisibility(View.VISIBLE);
            highlightTab(2);
            activeTool = 11;
            FaceRegion makeupItem = makeupItems.findById(activeTool);
            if (makeupItem == null) {
                // A new eyeliner region also starts enabled so its first draw builds the template,
                // with colour 1 and pattern 1 when none were chosen.
                makeupItem = new FaceRegion(activeTool, 50);

                eyelineColorIndex = eyelineColorIndex == 0 ? 1 : eyelineColorIndex;
                eyelinePattern = eyelinePattern == 0 ? 1 : eyelinePattern;
                makeupItem.setEnd(eyelineColorIndex);
                makeupItem.setStart(eyelinePattern);
                makeupItem.enabled = true;
                makeupItems.addItem(makeupItem);
            }
            addItemsBefore(activeTool);
            mainSeekBar.setVisibility(View.VISIBLE);
            mainSeekBar.setProgress(makeupItem.getCount());
            firstSeekBar.setVisibility(View.GONE);
            multiSeekBar2.setVisibility(View.GONE);
            eyelinePatternAdapter.selectColor(eyelinePattern, false);
            eyelineColorAdapter.selectItem(eyelineColorIndex, false);
            addItemsFrom(activeTool);
            drawItems.add(applyMarker);
            if (redoItems != null)
                redoItems.clear();
        } else if (id == R.id.maq_blush_color_label) {
            // Each label pair switches its ViewSwitcher: the colour label shows child 0 and the
            // pattern label child 1, and the tapped label gets the panel background.
            blushSwitcher.setDisplayedChild(0);
            blushColorLabel.setBackgroundResource(R.color.beauty_color_recylcer_bg);
            blushPatternLabel.setBackgroundResource(0);
        } else if (id == R.id.maq_blush_pattern_label) {
            blushSwitcher.setDisplayedChild(1);
            blushColorLabel.setBackgroundResource(0);
            blushPatternLabel.setBackgroundResource(R.color.beauty_color_recylcer_bg);
        } else if (id == R.id.maq_eyelash_color_label) {
            eyelashSwitcher.setDisplayedChild(0);
            eyelashColorLabel.setBackgroundResource(R.color.beauty_color_recylcer_bg);
            eyelashPatternLabel.setBackgroundResource(0);
        } else if (id == R.id.maq_eyelash_pattern_label) {
            eyelashSwitcher.setDisplayedChild(1);
            eyelashColorLabel.setBackgroundResource(0);
            eyelashPatternLabel.setBackgroundResource(R.color.beauty_color_recylcer_bg);
        } else if (id == R.id.maq_eyeline_color_label) {
            eyelineSwitcher.setDisplayedChild(0);
            eyelineColorLabel.setBackgroundResource(R.color.beauty_color_recylcer_bg);
            eyelinePatternLabel.setBackgroundResource(0);
        } else if (id == R.id.maq_eyeline_pattern_label) {
            eyelineSwitcher.setDisplayedChild(1);
            eyelineColorLabel.setBackgroundResource(0);
            eyelinePatternLabel.setBackgroundResource(R.color.beauty_color_recylcer_bg);
        } else if (id == R.id.maq_contour_color_label) {
            contourSwitcher.setDisplayedChild(0);
            contourColorLabel.setBackgroundResource(R.color.beauty_color_recylcer_bg);
            contourPatternLabel.setBackgroundResource(0);
        } else if (id == R.id.maq_contour_pattern_label) {
            contourSwitcher.setDisplayedChild(1);
            contourColorLabel.setBackgroundResource(0);
            contourPatternLabel.setBackgroundResource(R.color.beauty_color_recylcer_bg);
        } else if (id == R.id.maq_help) {
            // The help view is inflated once, attached to mainLayout if it has no parent, and
            // shown. onBackPressed or a tap on beauty_acne_help_layout hides it.
            if (mainLayout == null) {
                mainLayout = (ViewGroup) findViewById(R.id.maq_main_layout);
            }
            if (acneHelpView == null) {
                acneHelpView = getLayoutInflater().inflate(R.layout.maq_acne_help, mainLayout, false);
            }
            if (acneHelpView.getParent() == null) {
                mainLayout.addView(acneHelpView);
            }
            if (acneHelpView.getVisibility() != View.VISIBLE) {
                acneHelpView.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.beauty_acne_help_layout) {
            if (acneHelpView != null && acneHelpView.getVisibility() == View.VISIBLE) {
                acneHelpView.setVisibility(View.GONE);
            }
        } else if (id == R.id.maq_button_save_image) {
            // Save and share: the flipper returns to child 9 and SaveImageTask runs with
            // saveAndShareAction.
            viewFlipper.setDisplayedChild(9);
            SaveImageTask saveImageTask = new SaveImageTask();
            saveImageTask.execute(saveAndShareAction);
        } else if (id == R.id.maq_landmark_apply) {
            // Leaving the landmark editor queues a redraw and goes back through onBackPressed.
            // With no fragment on the stack, the same call opens the save dialog instead.
            drawItems.add(applyMarker);
            onBackPressed();
        }
        else if (id == R.id.maq_back){
            drawItems.add(applyMarker);
            onBackPressed();
        }
        else {
            // Any other id returns the flipper to child 9 and makes it visible.
            viewFlipper.setDisplayedChild(9);
            viewFlipper.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Centred short toast, shown when a tool is used before a face is detected.
     */
    private void showDetectFailed() {
        final Toast detectToast = Toast.makeText(context, getString(R.string.detectFailed), Toast.LENGTH_SHORT);
        detectToast.setGravity(Gravity.CENTER, detectToast.getXOffset() / 2, detectToast.getYOffset() / 2);
        detectToast.show();
    }

    /**
     * Thin wrappers around FaceEngine: index-24 steps set the source, index-31 steps the result,
     * and applyFoundation the mask. None of them sets isReady.
     */
    private void setEngineSource(Bitmap bitmap) {
        FaceEngine.setSourceBitmap(bitmap);
    }

    private void setEngineResult(Bitmap bitmap) {
        FaceEngine.setResultBitmap(bitmap);
    }

    private void setEngineMask(Bitmap bitmap) {
        FaceEngine.setMaskBitmap(bitmap);
    }

    /**
     * The bitmap is drawn as the base and the blush goes over both cheeks. isReady is set once both are
     * drawn.
     */
    public void drawBlush(FaceLandmarks face, Bitmap bitmap, FaceRegion maquiagem) {
        canvas.drawBitmap(bitmap, 0, 0, null);
        // drawShadow draws one cheek with the region's settings; left then right onto the same
        // canvas.
        MakeupDrawer.drawShadow(face, bitmap, face.getLeftCheekPoints(), maquiagem, canvas);
        MakeupDrawer.drawShadow(face, bitmap, face.getRightCheekPoints(), maquiagem, canvas);
        isReady = true;
    }

    /**
     * Tints the lips. It fills the outer lip outline with the chosen colour and a soft edge, cuts
     * the inner mouth out when the mouth is open, blends the fill with the original lip pixels
     * through applyHueSaturation, and draws the patch over the base at the region's strength. The
     * outlines come from currentFace; dotList is used only for the padding.
     */
    public void drawLipMakeup(List<LandmarkPoint> dotList, Bitmap faceBitmap, FaceRegion lipMakeup,
                              boolean mouthOpen) {

        Path lipMakeup1 = new Path();
        // Outer outline: point 48, then 49 to 59, closed back to 48.
        lipMakeup1.moveTo(currentFace.getPoints().get(48).getPosition().x, currentFace.getPoints().get(48).getPosition().y);

        for (LandmarkPoint p : currentFace.getPoints().subList(48 + 1, 60)) {
            lipMakeup1.lineTo(p.getPosition().x, p.getPosition().y);
        }

        lipMakeup1.lineTo(currentFace.getPoints().get(48).getPosition().x, currentFace.getPoints().get(48).getPosition().y);

        // Inner outline: point 48, then 60–62, 54, 63–65, and back to 48.
        Path lipMakeup2 = new Path();
        lipMakeup2.moveTo(currentFace.getPoints().get(48).getPosition().x, currentFace.getPoints().get(48).getPosition().y);
        for (LandmarkPoint p : currentFace.getPoints().subList(60, 63)) {
            lipMakeup2.lineTo(p.getPosition().x, p.getPosition().y);
        }

        lipMakeup2.lineTo(currentFace.getPoints().get(54).getPosition().x, currentFace.getPoints().get(54).getPosition().y);
        for (LandmarkPoint p : currentFace.getPoints().subList(63, 66)) {
            lipMakeup2.lineTo(p.getPosition().x, p.getPosition().y);
        }

        lipMakeup2.lineTo(currentFace.getPoints().get(48).getPosition().x, currentFace.getPoints().get(48).getPosition().y);

        // padding is a third of the vertical gap between lip points 3 and 13, cast to int before
        // the division. Example: y values 300 and 331.5 give (int) 31.5 = 31, then 31 / 3 = 10. It
        // sets both the bounds margin and the blur radii.
        int padding = (int) (dotList.get(13).getPosition().y - dotList.get(3).getPosition().y) / 3;

        // Bounds of the outer outline widened by padding and clipped to the bitmap. Both paths are
        // shifted so they draw into a bitmap of exactly that size.
        Rect lipMakeupRegion = MakeupImageUtils.computeClippedBounds(lipMakeup1, faceBitmap, padding);

        lipMakeup1.offset(-lipMakeupRegion.left, -lipMakeupRegion.top);
        lipMakeup2.offset(-lipMakeupRegion.left, -lipMakeupRegion.top);

        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.FILL_AND_STROKE);
        // BlurMaskFilter needs a radius above zero, so the fill blur is added only for padding ≥ 1
        // and the eraser's half-radius blur only for padding ≥ 2.
        if (padding >= 1) {
            BlurMaskFilter filter = new BlurMaskFilter(padding, BlurMaskFilter.Blur.NORMAL);
            p.setMaskFilter(filter);
        }

        // The colour is lipColors at the region's end index, which must lie inside that array.
        p.setColor(MakeupDrawer.lipColors[lipMakeup.getEnd()]);
        final CornerPathEffect cornerPathEffect = new CornerPathEffect(50f);
        p.setPathEffect(cornerPathEffect);

        Paint p2 = new Paint(Paint.ANTI_ALIAS_FLAG);

        p2.setColor(Color.TRANSPARENT);
        p2.setStyle(Paint.Style.FILL_AND_STROKE);
        p2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        if (padding >= 2) {
            BlurMaskFilter filter2 = new BlurMaskFilter(padding / 2, BlurMaskFilter.Blur.NORMAL);
            p2.setMaskFilter(filter2);
        }
        final CornerPathEffect cornerPathEffect2 = new CornerPathEffect(50);
        p2.setPathEffect(cornerPathEffect2);

        // An empty region draws nothing but still releases the queue.
        if ((lipMakeupRegion.width() * lipMakeupRegion.height()) <= 0) {
            isReady = true;
            return;
        } else {
            int[] pixels = new int[lipMakeupRegion.width() * lipMakeupRegion.height()];

            // pixels receives the original lip area, and colors below receives the painted fill.
            // applyHueSaturation writes the blend into colors.
            faceBitmap.getPixels(pixels, 0, lipMakeupRegion.width(), lipMakeupRegion.left, lipMakeupRegion.top,
                    lipMakeupRegion.width(), lipMakeupRegion.height());

            Bitmap temp = Bitmap.createBitmap(lipMakeupRegion.width(), lipMakeupRegion.height(), Bitmap.Config.ARGB_8888);

            if (temp == null || temp.isRecycled()) {
                isReady = true;
                return;
            }
            Canvas tempCanvas = new Canvas(temp);
            Paint tempPaint = new Paint();

            tempCanvas.drawPath(lipMakeup1, p);

            // With the mouth open, the second path is erased from the fill with CLEAR and a softer
            // blur. Only the band between the two outlines is left.
            if (mouthOpen) {
                tempCanvas.drawPath(lipMakeup2, p2);
            }

            int[] colors = new int[lipMakeupRegion.width() * lipMakeupRegion.height()];

             temp.getPixels(colors, 0, lipMakeupRegion.width(), 0, 0, lipMakeupRegion.width(), lipMakeupRegion.height());

            MakeupImageUtils.applyHueSaturation(pixels, colors);

            temp.setPixels(colors, 0, lipMakeupRegion.width(), 0, 0, lipMakeupRegion.width(), lipMakeupRegion.height());

            // The arithmetic is integer before the float conversion: count 50 gives 12750 / 100 =
            // 127.
            int alphaCurrent = lipMakeup.getCount();
            float newAlpha = (alphaCurrent * 255) / 100;
            tempPaint.setAlpha((int) (newAlpha));

            // The base is drawn first, then the tinted patch at the region's offset.
            canvas.drawBitmap(faceBitmap, 0, 0, null);
            canvas.drawBitmap(temp, lipMakeupRegion.left, lipMakeupRegion.top, tempPaint);

            isReady = true;
            return;
        }
    }

    /**
     * Builds the foundation mask. The face outline is filled white at the strength's alpha with a
     * soft edge, both eyes and the lips are erased, and the mask, colour and offsets go to FaceLib
     * and the engine. isReady is not set here, so the queue resumes only when a handler message
     * sets it.
     */
    private void applyFoundation(FaceLandmarks face, FaceRegion maquiagem) {
        Path faceContour = new Path();
        // Outline path through all contour points, closed on the first one.
        List<LandmarkPoint> faceContourDots = face.getContourPoints();
        faceContour.moveTo(faceContourDots.get(0).getPosition().x, faceContourDots.get(0).getPosition().y);
        LandmarkPoint faceContourFirstPoint = faceContourDots.remove(0);
        for (LandmarkPoint p : faceContourDots) {
            faceContour.lineTo(p.getPosition().x, p.getPosition().y);
        }
        faceContour.lineTo(faceContourFirstPoint.getPosition().x, faceContourFirstPoint.getPosition().y);

        //left eye

        Path leftEyePath = new Path();
        // Eye outline: a cubic spline through points 0, 1, 2 and 3 traced left to right one pixel
        // at a time, then one through 0, 5, 4 and 3 traced back. SplineInterpolator needs at least
        // three points with strictly increasing x, so the x values must grow along each run or
        // interpolate throws.
        List<LandmarkPoint> leftEyeDots = face.getLeftEyePoints();
        int leftEyeEyeWidth = (int) (leftEyeDots.get(3).getPosition().x - leftEyeDots.get(0).getPosition().x);
        leftEyePath.moveTo(leftEyeDots.get(0).getPosition().x, leftEyeDots.get(0).getPosition().y);

        double[] toUpperXLeftEye = new double[]{leftEyeDots.get(0).getPosition().x, leftEyeDots.get(1).getPosition().x, leftEyeDots.get(2).getPosition().x,
                leftEyeDots.get(3).getPosition().x};
        double[] toUpperYLeftEye = new double[]{leftEyeDots.get(0).getPosition().y, leftEyeDots.get(1).getPosition().y, leftEyeDots.get(2).getPosition().y,
                leftEyeDots.get(3).getPosition().y};
        SplineInterpolator toUpperLeftEye = new SplineInterpolator();
        PolynomialSplineFunction functionToUpperLeftEye = toUpperLeftEye.interpolate(toUpperXLeftEye, toUpperYLeftEye);

        // f starts at point 0's x and steps by 1 while below point 3's x, which keeps it inside
        // the spline's range. A 40-pixel-wide eye adds about 40 segments each way.
        for (float f = leftEyeDots.get(0).getPosition().x; f < leftEyeDots.get(3).getPosition().x; f++) {

            leftEyePath.lineTo(f, (float) functionToUpperLeftEye.value(f));
        }

        double[] toLowerXLeftEye = new double[]{leftEyeDots.get(0).getPosition().x, leftEyeDots.get(5).getPosition().x, leftEyeDots.get(4).getPosition().x,
                leftEyeDots.get(3).getPosition().x};
        double[] toLowerYLeftEye = new double[]{leftEyeDots.get(0).getPosition().y, leftEyeDots.get(5).getPosition().y, leftEyeDots.get(4).getPosition().y,
                leftEyeDots.get(3).getPosition().y};

        SplineInterpolator toLowerLeftEye = new SplineInterpolator();

        PolynomialSplineFunction functionLowerLeftEye = toLowerLeftEye.interpolate(toLowerXLeftEye, toLowerYLeftEye);
        for (float f = leftEyeDots.get(3).getPosition().x; f > leftEyeDots.get(0).getPosition().x; f--) {

            leftEyePath.lineTo(f, (float) functionLowerLeftEye.value(f));

        }



        //right eye

        Path rightEyePath = new Path();
        // The right eye is built the same way from its own six points.
        List<LandmarkPoint> rightEyeDot = face.getRightEyePoints();
        int rightEyeEyeWidth = (int) (rightEyeDot.get(3).getPosition().x - rightEyeDot.get(0).getPosition().x);
        rightEyePath.moveTo(rightEyeDot.get(0).getPosition().x, rightEyeDot.get(0).getPosition().y);

        double[] toUpperXRightEye = new double[]{ rightEyeDot.get(0).getPosition().x, rightEyeDot.get(1).getPosition().x, rightEyeDot.get(2).getPosition().x,
                rightEyeDot.get(3).getPosition().x};
        double[] toUpperYRightEye = new double[]{ rightEyeDot.get(0).getPosition().y, rightEyeDot.get(1).getPosition().y, rightEyeDot.get(2).getPosition().y,
                rightEyeDot.get(3).getPosition().y};

        SplineInterpolator toUpperRightEye = new SplineInterpolator();

        PolynomialSplineFunction functionToUpperRightEye = toUpperRightEye.interpolate(toUpperXRightEye, toUpperYRightEye);
        for (float f = rightEyeDot.get(0).getPosition().x; f < rightEyeDot.get(3).getPosition().x; f++) {

            rightEyePath.lineTo(f, (float) functionToUpperRightEye.value(f));

        }


        double[] toLowerXRightEye = new double[]{ rightEyeDot.get(0).getPosition().x, rightEyeDot.get(5).getPosition().x,
                rightEyeDot.get(4).getPosition().x,
                rightEyeDot.get(3).getPosition().x};
        double[] toLowerYRightEye = new double[]{ rightEyeDot.get(0).getPosition().y, rightEyeDot.get(5).getPosition().y,
                rightEyeDot.get(4).getPosition().y,
                rightEyeDot.get(3).getPosition().y};

        SplineInterpolator toLowerRightEye = new SplineInterpolator();
        PolynomialSplineFunction functionLowerRightEye = toLowerRightEye.interpolate(toLowerXRightEye, toLowerYRightEye);
        for (float f = rightEyeDot.get(3).getPosition().x; f > rightEyeDot.get(0).getPosition().x; f--) {

            rightEyePath.lineTo(f, (float) functionLowerRightEye.value(f));

        }


        //lips

        Path upperLipPath = new Path();
        // Lips: a spline through lip points 0–6 for the upper edge and one through 0, 11, 10, 9,
        // 8, 7 and 6 for the lower edge, joined into the single closed path upperLipPath.
        List<LandmarkPoint> lipDots = face.getLipPoints();

        upperLipPath.moveTo(lipDots.get(0).getPosition().x, lipDots.get(0).getPosition().y);

        double[] toUpperXLip = new double[]{lipDots.get(0).getPosition().x, lipDots.get(1).getPosition().x, lipDots.get(2).getPosition().x, lipDots
                .get(3)
                .getPosition()
                .x,
                lipDots.get(4).getPosition().x, lipDots.get(5).getPosition().x, lipDots.get(6).getPosition().x};
        double[] toUpperYLip = new double[]{lipDots.get(0).getPosition().y, lipDots.get(1).getPosition().y, lipDots.get(2).getPosition().y, lipDots
                .get(3)
                .getPosition()

                .y,
                lipDots.get(4).getPosition().y, lipDots.get(5).getPosition().y, lipDots.get(6).getPosition().y};
        SplineInterpolator toUpperLip = new SplineInterpolator();

        PolynomialSplineFunction functionToUpperLip = toUpperLip.interpolate(toUpperXLip, toUpperYLip);
        for (float f = lipDots.get(0).getPosition().x; f < lipDots.get(6).getPosition().x; f++) {
            upperLipPath.lineTo(f, (float) functionToUpperLip.value(f));
        }


        double[] toLowerXLip = new double[]{lipDots.get(0).getPosition().x, lipDots.get(11).getPosition().x, lipDots.get(10).getPosition().x,
                lipDots.get(9).getPosition().x,
                lipDots.get(8).getPosition().x,
                lipDots.get(7).getPosition().x,
                lipDots.get(6).getPosition().x};
        double[] toLowerYLip = new double[]{lipDots.get(0).getPosition().y, lipDots.get(11).getPosition().y, lipDots.get(10).getPosition().y,
                lipDots.get(9).getPosition().y,
                lipDots.get(8).getPosition().y,
                lipDots.get(7).getPosition().y,
                lipDots.get(6).getPosition().y};
        SplineInterpolator toLowerLip = new SplineInterpolator();
        PolynomialSplineFunction functionLowerLip = toLowerLip.interpolate(toLowerXLip, toLowerYLip);
        for (float f = lipDots.get(6).getPosition().x; f > lipDots.get(0).getPosition().x; f--) {

            upperLipPath.lineTo(f, (float) functionLowerLip.value(f));

        }


        // The eraser clears with a fixed 5-pixel blur, so the eyes and lips are cut out with soft
        // edges.
        Paint eraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        eraserPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        BlurMaskFilter blurMaskFilter = new BlurMaskFilter(5.0F, BlurMaskFilter.Blur.NORMAL);
        eraserPaint.setMaskFilter(blurMaskFilter);

        Paint leftEyePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        leftEyePaint.setStyle(Paint.Style.FILL_AND_STROKE);

        // Blur and corner radius scale with the left eye's width. Example: a width of 40 gives
        // blur 10 and corner radius 30, and a width under 4 gives blur 0, so no filter is added.
        // The alpha is count × 2.55, so count 50 gives (int) 127.5 = 127.
        int blurRadius = leftEyeEyeWidth / 4;
        if (blurRadius > 0) {
            BlurMaskFilter blur = new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL);
            leftEyePaint.setMaskFilter(blur);
        }
        leftEyePaint.setColor(Color.WHITE);
        leftEyePaint.setAlpha((int) (maquiagem.getCount() * 2.55F));
        CornerPathEffect effect = new CornerPathEffect(leftEyeEyeWidth * 0.75f);
        leftEyePaint.setPathEffect(effect);

        // The mask has editBitmap's size, is created once, and is cleared to transparent below
        // before each use.
        if (maskBitmap == null || maskBitmap.isRecycled()) {
            maskBitmap = Bitmap.createBitmap(editBitmap.getWidth(), editBitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);
        }

        Canvas forEyeMakeUp = new Canvas(maskBitmap);
        forEyeMakeUp.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // When the colour entry is 0 nothing is painted and the mask stays fully transparent.
        if (MakeupDrawer.foundationColors[maquiagem.getEnd()] != 0) {
            forEyeMakeUp.drawPath(faceContour, leftEyePaint);
            forEyeMakeUp.drawPath(leftEyePath, eraserPaint);
            forEyeMakeUp.drawPath(rightEyePath, eraserPaint);
            forEyeMakeUp.drawPath(upperLipPath, eraserPaint);
        }

        if (offsets != null && offsets[0] == 0 && offsets[1] == 0) {

            MaquiagemJNI.a(editBitmap, maskBitmap, offsets);
        }
        // FaceLib receives the colour value at the region's end index as its mode and the offsets
        // as points, then the mask goes to the engine.
        FaceLib.setMode(MakeupDrawer.foundationColors[maquiagem.getEnd()]);
        FaceLib.setPoints(offsets);

        setEngineMask(maskBitmap);
    }

    /**
     * Linear interpolation: fraction is the part of the way from first to second, where 0 gives first
     * and 1 gives second. First (10, 20), second (30, 60) and 0.5 give (20, 40).
     */
    private PointF pointBetween(LandmarkPoint first, LandmarkPoint second, float fraction) {
        return new PointF(first.getPosition().x + (((second.getPosition().x -
                first.getPosition().x) * (fraction))), first.getPosition().y + (((second.getPosition().y -
                first.getPosition().y) * (fraction))));
    }

    /**
     * Shades both sides of the nose and brightens the area between the brows. Each area is a
     * polygon built from landmarks and points partway between them. The two sides go through
     * drawAdjustedGlow with strength -20 and alpha equal to the count, and the middle goes through
     * drawSoftGlow with strength 10 and alpha count / 10.
     */
    private void drawNoseContour(FaceLandmarks face, Bitmap faceBitmap, FaceRegion noseMakeup) {

        LandmarkPoint leftBrowInnerEnd = face.getPoints().get(21);
        LandmarkPoint noseBridgeTop = face.getPoints().get(27);
        LandmarkPoint noseBottom = face.getPoints().get(33);
        LandmarkPoint leftNostril = face.getPoints().get(31);
        LandmarkPoint leftEyeInnerCorner = face.getPoints().get(39);
        //sol dots
        LandmarkPoint leftEyeHorizontalRight = face.getPoints().get(40);
        LandmarkPoint rightBrowInnerEnd = face.getPoints().get(22);
        LandmarkPoint rightNostril = face.getPoints().get(35);
        LandmarkPoint rightEyeInnerCorner = face.getPoints().get(42);
        //sağ dots

        Path nosePath = new Path();

        nosePath.moveTo(leftBrowInnerEnd.getPosition().x, leftBrowInnerEnd.getPosition().y);

        // Left side: point 21, 60% of the way towards 27, halfway from 39 to 33, 65% from 39 to
        // 31, halfway from 39 to 27, and back to 21.
        PointF bezierStart = pointBetween(leftBrowInnerEnd, noseBridgeTop, (0.6f));
        nosePath.lineTo(bezierStart.x, bezierStart.y);

        PointF bezierTop1 = pointBetween(leftEyeInnerCorner, noseBottom, (0.5f));
        nosePath.lineTo(bezierTop1.x, bezierTop1.y);

        PointF bezierTop2 = pointBetween(leftEyeInnerCorner, leftNostril, (0.65f));
        nosePath.lineTo(bezierTop2.x, bezierTop2.y);

        PointF bezierStart2 = pointBetween(leftEyeInnerCorner, noseBridgeTop, (0.5f));
        nosePath.lineTo(bezierStart2.x, bezierStart2.y);


        nosePath.lineTo(leftBrowInnerEnd.getPosition().x, leftBrowInnerEnd.getPosition().y);


        Paint noseMakeupPaint = new Paint();
        noseMakeupPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        if (face.getPoints() == null || face.getPoints().size() == 0) {
            return;
        }

        // padding is a quarter of the x distance from point 31 to point 33. Example: x 180 and 212
        // give 32 / 4 = 8.
        int width = (int) (noseBottom.getPosition().x - leftNostril.getPosition().x);
        int padding = width / 4;

        Rect noseRegion = MakeupImageUtils.computeClippedBounds(nosePath, faceBitmap, padding);

        noseMakeupPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        Paint mPaint2 = new Paint();
        mPaint2.setColor(Color.WHITE);
        mPaint2.setStyle(Paint.Style.FILL_AND_STROKE);

        mPaint2.setAntiAlias(true);
        nosePath.offset(-noseRegion.left, -noseRegion.top);

        Paint mBitmapPaint = new Paint();
        mBitmapPaint.setFilterBitmap(true);
        int strength = -20;

        int alpha = noseMakeup.getCount();
        MakeupImageUtils.drawAdjustedGlow(canvas, faceBitmap, nosePath, noseRegion, mPaint2, noseMakeupPaint,
                mBitmapPaint, alpha, strength, padding);

        //right side=======================

        Path nosePath2 = new Path();
        // Right side mirrors the left with points 22, 35 and 42 in place of 21, 31 and 39.
        nosePath2.moveTo(rightBrowInnerEnd.getPosition().x, rightBrowInnerEnd.getPosition().y);

        PointF bezierEnd = pointBetween(rightBrowInnerEnd, noseBridgeTop, (0.6f));
        nosePath2.lineTo(bezierEnd.x, bezierEnd.y);

        PointF bezierTop3 = pointBetween(rightEyeInnerCorner, noseBottom, (0.5f));
        nosePath2.lineTo(bezierTop3.x, bezierTop3.y);

        PointF bezierBottom4 = pointBetween(rightEyeInnerCorner, rightNostril, (0.65f));
        nosePath2.lineTo(bezierBottom4.x, bezierBottom4.y);

        PointF bezierTop4 = pointBetween(rightEyeInnerCorner, noseBridgeTop, (0.5f));
        nosePath2.lineTo(bezierTop4.x, bezierTop4.y);

        nosePath2.lineTo(rightBrowInnerEnd.getPosition().x, rightBrowInnerEnd.getPosition().y);

        Paint noseMakeupPaint2 = new Paint();
        noseMakeupPaint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        if (face.getPoints() == null || face.getPoints().size() == 0) {
            return;
        }
        // The right padding uses the distance from point 33 to point 35.
        int width2 = (int) (rightNostril.getPosition().x - noseBottom.getPosition().x);
        int padding2 = width2 / 4;
        Rect noseRegion2 = MakeupImageUtils.computeClippedBounds(nosePath2, faceBitmap, padding2);
        noseMakeupPaint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        Paint mPaint5 = new Paint();
        mPaint5.setColor(Color.WHITE);
        mPaint5.setStyle(Paint.Style.FILL_AND_STROKE);

        mPaint5.setAntiAlias(true);
        nosePath2.offset(-noseRegion2.left, -noseRegion2.top);

        Paint mBitmapPaint2 = new Paint();
        mBitmapPaint2.setFilterBitmap(true);
        int strength2 = -20;

        int alpha2 = noseMakeup.getCount();
        MakeupImageUtils.drawAdjustedGlow(canvas, faceBitmap, nosePath2, noseRegion2, mPaint5, noseMakeupPaint2,
                mBitmapPaint2, alpha2, strength2, padding2);


        //between eyebrow
        Path nosePath3 = new Path();
        // Middle area: the points 60% of the way from each brow end towards 27, and 60% from each
        // inner eye corner towards 33.
        PointF bezierStart3 = pointBetween(leftBrowInnerEnd, noseBridgeTop, (0.6f));
        nosePath3.moveTo(bezierStart3.x, bezierStart3.y);

        PointF bezierTop5 = pointBetween(leftEyeInnerCorner, noseBottom, (0.6f));
        nosePath3.lineTo(bezierTop5.x, bezierTop5.y);

        PointF bezierStart5 = pointBetween(rightEyeInnerCorner, noseBottom, (0.6f));
        nosePath3.lineTo(bezierStart5.x, bezierStart5.y);

        PointF bezierStart6 = pointBetween(rightBrowInnerEnd, noseBridgeTop, (0.6f));
        nosePath3.lineTo(bezierStart6.x, bezierStart6.y);

        PointF bezierStart7 = pointBetween(leftBrowInnerEnd, noseBridgeTop, (0.6f));
        nosePath3.lineTo(bezierStart7.x, bezierStart7.y);

        Paint noseMakeupPaint3 = new Paint();
        noseMakeupPaint3.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        if (face.getPoints() == null || face.getPoints().size() == 0) {
            return;
        }

        int width3 = (int) (noseBottom.getPosition().x - leftNostril.getPosition().x);
        int padding3 = width3 / 4;

        Rect noseRegion3 = MakeupImageUtils.computeClippedBounds(nosePath3, faceBitmap, padding3);

        noseMakeupPaint3.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        Paint mPaint3 = new Paint();
        mPaint3.setColor(Color.WHITE);
        mPaint3.setStyle(Paint.Style.FILL_AND_STROKE);

        mPaint3.setAntiAlias(true);
        nosePath3.offset(-noseRegion3.left, -noseRegion3.top);

        Paint mBitmapPaint3 = new Paint();
        mBitmapPaint3.setFilterBitmap(true);
        int strength3 = 10;
        // Integer division: count 50 gives alpha 5 and count 9 gives 0.
        int alpha3 = noseMakeup.getCount() / 10;
        MakeupImageUtils.drawSoftGlow(canvas, faceBitmap, nosePath3, noseRegion3, mPaint3, noseMakeupPaint3,
                mBitmapPaint3, alpha3, strength3, padding3);

        // The queue is released only here, after all three areas are drawn.
        isReady = true;


    }



    /**
     * Only releases the queue unless both the pattern (start) and the colour (end) are non-zero.
     * Otherwise it places the contour<start> drawable on a black full-size bitmap, darkens the
     * working image through it with the contour colour, then does the same with highlight<start>
     * and the highlight colour. The local editBitmap hides the field; this.editBitmap is the
     * working image.
     */
    private void applyContourAndHighlight(final FaceLandmarks faceLandmarks, Bitmap bitmap, FaceRegion faceRegion) {
        if (faceRegion.getEnd() != 0 && faceRegion.getStart() != 0) {
            Bitmap contourBitmap;

            Bitmap editBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas2 = new Canvas(editBitmap);
            canvas2.drawColor(Color.BLACK);
            // Templates are found by name, so pattern n needs drawables named contour<n> and
            // highlight<n>.
            contourBitmap = BitmapFactory.decodeResource(getResources(),
                       getResources().getIdentifier("contour" + faceRegion.getStart(), "drawable", getPackageName()));

            if (contourBitmap == null || contourBitmap.isRecycled() || editBitmap == null || editBitmap.isRecycled() || sourceBitmap == null || sourceBitmap.isRecycled())   {
                isReady = true;
                return;
            }
            Matrix matrix = new Matrix();

            // Scale the template to the distance between the outer jaw points and centre it on point 28
            float x1 = faceLandmarks.getPoints().get(0).getPosition().x,
                    y1 = faceLandmarks.getPoints().get(0).getPosition().y,
                    x2 = faceLandmarks.getPoints().get(16).getPosition().x,
                    y2 = faceLandmarks.getPoints().get(16).getPosition().y;
            // Example: jaw points (100, 300) and (400, 300) are 300 apart, so a 600-pixel-wide
            // template gives ratio 0.5 for width and 0.6 for height.
            float distance = (float) Math.sqrt(Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2));
            float ratio = distance / contourBitmap.getWidth();

            float ratioX = ratio, ratioY = ratio * 1.2f;
            float matrixCenterS[] = {faceLandmarks.getPoints().get(28).getPosition().x,
                    faceLandmarks.getPoints().get(28).getPosition().y};
            matrix.preScale(ratioX, ratioY);
            // After scaling, the translation puts the template's centre on point 28.
            matrix.postTranslate(matrixCenterS[0] - ratioX * contourBitmap.getWidth() / 2, matrixCenterS[1] - ratioY * contourBitmap.getHeight() / 2);
            // The template is rotated about point 28 by angleBetween of the two jaw points less 90
            // degrees.
            matrix.postRotate(angleBetween(faceLandmarks.getPoints().get(0).getPosition(), faceLandmarks.getPoints().get(16).getPosition()) - 90, matrixCenterS[0], matrixCenterS[1]);
            // With level jaw points angleBetween gives 90, so the rotation is 0; a tilted face
            // rotates the template by the tilt of its jaw line.
            canvas2.drawBitmap(contourBitmap, matrix, null);

            int[] lightPixels = new int[sourceBitmap.getWidth() * sourceBitmap.getHeight()];
            int[] editLightPixels = new int[sourceBitmap.getWidth() * sourceBitmap.getHeight()];

            // Both arrays cover the whole image: the working pixels and the template mask.
            this.editBitmap.getPixels(lightPixels, 0, this.editBitmap.getWidth(), 0, 0,
                    this.editBitmap.getWidth(), this.editBitmap.getHeight());

            editBitmap.getPixels(editLightPixels, 0, this.editBitmap.getWidth(), 0, 0,
                    this.editBitmap.getWidth(), this.editBitmap.getHeight());

            // alpha = count / 150, so count 75 gives 0.5 and the top value 100 gives about 0.67.
            float alpha = faceRegion.getCount() / 150f;

            // Column 1 of highlightColorPairs[end] is the contour colour, and column 0 is the
            // highlight colour.
            MakeupImageUtils.multiplyByColor(lightPixels, editLightPixels,
                    MakeupDrawer.highlightColorPairs[faceRegion.getEnd()][1], alpha);
            editBitmap.setPixels(lightPixels, 0, editBitmap.getWidth(), 0, 0,
                    editBitmap.getWidth(), editBitmap.getHeight());

            canvas.drawBitmap(editBitmap, 0, 0, null);

            // Second pass: the highlight template with the same transform
            canvas2.drawColor(Color.BLACK);
            // The same canvas and matrix are reused, so the highlight template lines up with the
            // contour template.
            contourBitmap = BitmapFactory.decodeResource(getResources(),
                    getResources().getIdentifier("highlight" + faceRegion.getStart(), "drawable", getPackageName()));

            canvas2.drawBitmap(contourBitmap, matrix, null);

            editBitmap.getPixels(editLightPixels, 0, this.editBitmap.getWidth(), 0, 0,
                    this.editBitmap.getWidth(), this.editBitmap.getHeight());

            this.editBitmap.getPixels(lightPixels, 0, this.editBitmap.getWidth(), 0, 0,
                    this.editBitmap.getWidth(), this.editBitmap.getHeight());

            MakeupImageUtils.overlayByColor(lightPixels, editLightPixels,
                    MakeupDrawer.highlightColorPairs[faceRegion.getEnd()][0], alpha);
            editBitmap.setPixels(lightPixels, 0, editBitmap.getWidth(), 0, 0,
                    editBitmap.getWidth(), editBitmap.getHeight());
            canvas.drawBitmap(editBitmap, 0, 0, null);
            editBitmap.recycle();
            contourBitmap.recycle();

            isReady = true;
        } else
            isReady = true;

    }

    /**
     * Builds a blurred mask from the lower curve of the lip points, multiply-blends the original
     * pixels inside it, and draws the patch over the base. The count is used directly as a 0–255
     * paint alpha, so count 100 gives about 39% opacity.
     */
    private void whitenTeeth(FaceLandmarks faceLandmarks, Bitmap bitmap, int alpha) {
        Paint lipMask, lipPaint;
        lipMask = new Paint(Paint.ANTI_ALIAS_FLAG);
        lipMask.setColor(Color.WHITE);
        lipMask.setStyle(Paint.Style.FILL_AND_STROKE);
        BlurMaskFilter filter = new BlurMaskFilter(5, BlurMaskFilter.Blur.NORMAL);
        lipMask.setMaskFilter(filter);
        Path lipPoint = MakeupImageUtils.buildLowerCurve(faceLandmarks.getLipPoints());
        // The bounds get a 5-pixel margin to match the 5-pixel blur on the mask.
        Rect bounds  = MakeupImageUtils.computeClippedBounds(lipPoint,bitmap, 5);

        lipPoint.offset(-bounds.left,-bounds.top);


        Bitmap bm = Bitmap.createBitmap(bounds.width(),bounds.height(), Bitmap.Config.ARGB_8888);

        if(bm == null || bm.isRecycled())   {
            isReady = true;
            return;
        }
        Canvas c = new Canvas(bm);
        c.drawPath(lipPoint, lipMask);
        lipPaint = new Paint();
        int[] lightPixels = new int[bounds.width()*bounds.height()];
        bitmap.getPixels(lightPixels, 0, bounds.width(), bounds.left, bounds.top, bounds.width(), bounds.height());
        int[] editLightPixels = new int[bounds.width()*bounds.height()];
        bm.getPixels(editLightPixels, 0, bounds.width(), 0, 0, bounds.width(), bounds.height());

        // multiplyBlend reads the original pixels and writes into the mask array, which then
        // becomes the patch.
        MakeupImageUtils.multiplyBlend(lightPixels, editLightPixels);
        bm.setPixels(editLightPixels, 0, bounds.width(), 0, 0, bounds.width(), bounds.height());
        lipPaint.setAlpha(alpha);
        if (bm != null && !bm.isRecycled()){
            canvas.drawBitmap(bitmap, 0, 0, null);
            canvas.drawBitmap(bm, bounds.left, bounds.top, lipPaint);
        }

        isReady = true;


    }

    /**
     * Redraws the base, then draws drawHighlight over the left eye's points and then the right
     * eye's.
     */
    private void brightenEyes(FaceLandmarks faceLandmarks, Bitmap bitmap, FaceRegion faceRegion) {
        canvas.drawBitmap(bitmap, 0, 0, null);
        MakeupDrawer.drawHighlight(faceLandmarks.getLeftEyePoints(), bitmap, faceRegion, canvas);
        MakeupDrawer.drawHighlight(faceLandmarks.getRightEyePoints(), bitmap, faceRegion, canvas);
        isReady = true;
    }

    /**
     * Colour index 0 turns the first overlay layer off and draws nothing. Otherwise the lens
     * bitmap is placed over both eyes by drawBilateralOverlay, and its return value is stored as
     * the face's scale.
     */
    public void applyEyeColor(FaceLandmarks faceLandmarks, Bitmap srcBitmap, FaceRegion region) {
        if (region.getEnd() == 0) {
            maquiagemView.showFirstLayer = false;
            isReady = true;
            return;
        }
        canvas.drawBitmap(srcBitmap, 0, 0, null);
        faceLandmarks.setScale(MakeupDrawer.drawBilateralOverlay(faceBitmap, faceLandmarks.getLeftEyePoints(), faceLandmarks.getLeftPupil(),
                faceLandmarks.getRightEyePoints(), faceLandmarks.getRightPupil(),
                srcBitmap, region, maquiagemView));
        isReady = true;
    }

    /**
     * Covers the area below each eye. The last argument is true for the left-eye points and false
     * for the right.
     */
    private void removeEyeBags(FaceLandmarks faceLandmarks, Bitmap bitmap, int alpha) {
        canvas.drawBitmap(bitmap, 0, 0, null);

        MakeupDrawer.drawEyeBagCover(bitmap, faceLandmarks.getLeftEyePoints(), alpha, canvas, true);
        MakeupDrawer.drawEyeBagCover(bitmap, faceLandmarks.getRightEyePoints(), alpha, canvas, false);

        isReady = true;
    }

    /**
     * Runs on ApplyMakeupTask's background thread. It builds the base and target line sets from
     * the face, copies srcBitmap into a new previewBitmap and warps that copy in place. A null or
     * recycled source leaves previewBitmap unchanged.
     */
    private void warpPreview(FaceLandmarks faceLandmarks, Bitmap srcBitmap) {
        FaceLines faceLines = new FaceLines();

        buildFaceLines(faceLandmarks, faceLines);
        buildLineSegments(faceLines, faceLandmarks);

        if (srcBitmap != null && !srcBitmap.isRecycled()) {
            previewBitmap = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(previewBitmap);
            c.drawBitmap(srcBitmap, 0, 0, null);

            if(faceLines.getBaseLines() != null && faceLines.getTargetLines() != null && previewBitmap != null){
                faceLines.warp(previewBitmap,previewBitmap.getWidth(),previewBitmap.getHeight());
            }
        }
    }

    /**
     * value is count − 100, so it lies in −100..100 and FaceLib gets value / 100; count 130 gives
     * 0.3. While ApplyMakeupTask runs the lift is put off: the dialog shows, liftPending is set
     * and the queue is released, and finishApply queues the lift again. Otherwise isReady is left
     * for a handler message.
     */
    private void applyFaceLift(final float value) {
        if (isTracking && progressDialog != null) {
            progressDialog.show();
            liftPending = true;
            isReady = true;
        } else {
            FaceLib.setLiftAmount(value / 100);
            FaceLib.setShapeAmount(0f);
            FaceLib.setEffectMode(0);
            FaceLib.setOriginal(false);
            if(FaceTracker.instance != null && FaceTracker.instance.getRenderer() != null)  {
                FaceEngine.refresh();
                FaceTracker.instance.getRenderer().requestRender();
            }
        }
    }


    /**
     * Fills the base lines first, then an empty 13-slot target array that buildLineSegments fills
     * afterwards.
     */
    private void buildFaceLines(FaceLandmarks faceLandmarks, FaceLines faceLines) {
        initBaseLines(faceLines, faceLandmarks);
        initTargetLines(faceLines, faceLandmarks);
    }

    /**
     * Builds 13 segments in a fixed order that the target set follows slot by slot: three along
     * the nose contour points, 36→48, three along the cheek contour points, 45→54, 17→26, and the
     * four image edges. Empty nose or cheek lists leave the base lines unset.
     */
    private void initBaseLines(FaceLines faceLines, FaceLandmarks faceLandmarks) {
        List<LandmarkPoint> noseConturPoints = faceLandmarks.getNosePoints();
        List<LandmarkPoint> cheekConturPoints = faceLandmarks.getCheekPoints();

        if (noseConturPoints == null || noseConturPoints.size() == 0 || cheekConturPoints == null || cheekConturPoints.size() == 0) {
            return;
        }

        faceLines.setBaseLines(new FaceLines.LineSegment[]{
                new FaceLines.LineSegment(noseConturPoints.get(0).getPosition().x, noseConturPoints.get(0).getPosition().y,
                        noseConturPoints.get(1).getPosition().x, noseConturPoints.get(1).getPosition().y),

                new FaceLines.LineSegment(noseConturPoints.get(1).getPosition().x, noseConturPoints.get(1).getPosition().y,
                        noseConturPoints.get(2).getPosition().x, noseConturPoints.get(2).getPosition().y),

                new FaceLines.LineSegment(noseConturPoints.get(2).getPosition().x, noseConturPoints.get(2).getPosition().y,
                        noseConturPoints.get(3).getPosition().x, noseConturPoints.get(3).getPosition().y),

                new FaceLines.LineSegment(faceLandmarks.getPoints().get(36).getPosition().x, faceLandmarks.getPoints().get(36).getPosition().y,
                        faceLandmarks.getPoints().get(48).getPosition().x, faceLandmarks.getPoints().get(48).getPosition().y),

                new FaceLines.LineSegment(cheekConturPoints.get(0).getPosition().x, cheekConturPoints.get(0).getPosition().y,
                        cheekConturPoints.get(1).getPosition().x, cheekConturPoints.get(1).getPosition().y),

                new FaceLines.LineSegment(cheekConturPoints.get(1).getPosition().x, cheekConturPoints.get(1).getPosition().y,
                        cheekConturPoints.get(2).getPosition().x, cheekConturPoints.get(2).getPosition().y),

                new FaceLines.LineSegment(cheekConturPoints.get(2).getPosition().x, cheekConturPoints.get(2).getPosition().y,
                        cheekConturPoints.get(3).getPosition().x, cheekConturPoints.get(3).getPosition().y),

                new FaceLines.LineSegment(faceLandmarks.getPoints().get(45).getPosition().x, faceLandmarks.getPoints().get(45).getPosition().y,
                        faceLandmarks.getPoints().get(54).getPosition().x, faceLandmarks.getPoints().get(54).getPosition().y),
                new FaceLines.LineSegment(faceLandmarks.getPoints().get(17).getPosition().x, faceLandmarks.getPoints().get(17).getPosition().y,
                        faceLandmarks.getPoints().get(26).getPosition().x, faceLandmarks.getPoints().get(26).getPosition().y),
                new FaceLines.LineSegment(0, 0, sourceBitmap.getWidth(), 0),
                new FaceLines.LineSegment(sourceBitmap.getWidth(), 0, sourceBitmap.getWidth(), sourceBitmap.getHeight()),
                new FaceLines.LineSegment(sourceBitmap.getWidth(), sourceBitmap.getHeight(), 0, sourceBitmap.getHeight()),
                new FaceLines.LineSegment(0, sourceBitmap.getHeight(), 0, 0)
        });
    }

    private void initTargetLines(FaceLines faceLines, FaceLandmarks faceLandmarks) {
        List<LandmarkPoint> noseConturPoints = faceLandmarks.getNosePoints();
        List<LandmarkPoint> cheekConturPoints = faceLandmarks.getCheekPoints();

        if (noseConturPoints == null || noseConturPoints.size() == 0 || cheekConturPoints == null || cheekConturPoints.size() == 0) {
            return;
        }

        // The slots stay null here; buildLineSegments fills all 13.
        FaceLines.LineSegment[] intersectionLines = new FaceLines.LineSegment[13];

        faceLines.setTargetLines(intersectionLines);
    }

    /**
     * Sets each target segment to a copy of its base segment, except that the inner nose and cheek
     * points are pulled a tenth of the way towards other landmarks: nose points 1, 2 and 3 towards
     * 31, 58 and 57, and cheek points 1, 2 and 3 towards 35, 56 and 57. Only the nose and cheek
     * lines move, and the image edges stay fixed.
     */
    public void buildLineSegments(FaceLines faceLines, FaceLandmarks faceLandmarks) {

        List<LandmarkPoint> noseConturPoints = faceLandmarks.getNosePoints();
        List<LandmarkPoint> cheekConturPoints = faceLandmarks.getCheekPoints();
        if (noseConturPoints == null || noseConturPoints.size() == 0 || cheekConturPoints == null || cheekConturPoints.size() == 0) {
            return;
        }
        PointF p1 = interpolatePoint(faceLandmarks, noseConturPoints, 31, 1);
        FaceLines.LineSegment nose1 = new FaceLines.LineSegment(noseConturPoints.get(0).getPosition().x, noseConturPoints.get(0).getPosition().y,
                p1.x, p1.y);

        PointF p2 = interpolatePoint(faceLandmarks, noseConturPoints, 58, 2);
        FaceLines.LineSegment nose2 = new FaceLines.LineSegment(p1.x, p1.y,
                p2.x, p2.y);

        PointF p3 = interpolatePoint(faceLandmarks, noseConturPoints, 57, 3);
        FaceLines.LineSegment nose3 = new FaceLines.LineSegment(p2.x, p2.y,
                p3.x, p3.y);


        PointF cheekPoint1 = interpolatePoint(faceLandmarks, cheekConturPoints, 35, 1);
        FaceLines.LineSegment cheek1 = new FaceLines.LineSegment(cheekConturPoints.get(0).getPosition().x, cheekConturPoints.get(0).getPosition().y,
                cheekPoint1.x, cheekPoint1.y);

        PointF cheekPoint2 = interpolatePoint(faceLandmarks, cheekConturPoints, 56, 2);
        FaceLines.LineSegment cheek2 = new FaceLines.LineSegment(cheekPoint1.x, cheekPoint1.y,
                cheekPoint2.x, cheekPoint2.y);

        PointF cheekPoint3 = interpolatePoint(faceLandmarks, cheekConturPoints, 57, 3);
        FaceLines.LineSegment cheek3 = new FaceLines.LineSegment(cheekPoint2.x, cheekPoint2.y,
                cheekPoint3.x, cheekPoint3.y);


        if (faceLines == null) {
            faceLines = new FaceLines();
            initBaseLines(faceLines, faceLandmarks);
            initTargetLines(faceLines, faceLandmarks);
        } else {
            if (faceLines.getTargetLines()[0] == null || faceLines.getBaseLines()[0] == null) {
                initBaseLines(faceLines, faceLandmarks);
                initTargetLines(faceLines, faceLandmarks);
            }
        }
        faceLines.getTargetLines()[0] = nose1;
        faceLines.getTargetLines()[1] = nose2;
        faceLines.getTargetLines()[2] = nose3;
        faceLines.getTargetLines()[3] = new FaceLines.LineSegment(faceLandmarks.getPoints().get(36).getPosition().x, faceLandmarks.getPoints().get(36).getPosition().y,
                faceLandmarks.getPoints().get(48).getPosition().x, faceLandmarks.getPoints().get(48).getPosition().y);

        faceLines.getTargetLines()[4] = cheek1;
        faceLines.getTargetLines()[5] = cheek2;
        faceLines.getTargetLines()[6] = cheek3;


        faceLines.getTargetLines()[7] = new FaceLines.LineSegment(faceLandmarks.getPoints().get(45).getPosition().x, faceLandmarks.getPoints().get(45).getPosition().y,
                faceLandmarks.getPoints().get(54).getPosition().x, faceLandmarks.getPoints().get(54).getPosition().y);
        faceLines.getTargetLines()[8] = new FaceLines.LineSegment(faceLandmarks.getPoints().get(17).getPosition().x, faceLandmarks.getPoints().get(17).getPosition().y,
                faceLandmarks.getPoints().get(26).getPosition().x, faceLandmarks.getPoints().get(26).getPosition().y);
        faceLines.getTargetLines()[9] = new FaceLines.LineSegment(0, 0, sourceBitmap.getWidth(), 0);
        faceLines.getTargetLines()[10] = new FaceLines.LineSegment(sourceBitmap.getWidth(), 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
        faceLines.getTargetLines()[11] = new FaceLines.LineSegment(sourceBitmap.getWidth(), sourceBitmap.getHeight(), 0, sourceBitmap.getHeight());
        faceLines.getTargetLines()[12] = new FaceLines.LineSegment(0, sourceBitmap.getHeight(), 0, 0);
    }


    // Moves the contour point a tenth of the way towards the given landmark
    private PointF interpolatePoint(FaceLandmarks faceLandmarks, List<LandmarkPoint> points, int landmarkIndex, int pointIndex) {
        // Example: contour point (100, 200) and landmark (150, 260) give (105, 206).
        float dx = faceLandmarks.getPoints().get(landmarkIndex).getPosition().x - points.get(pointIndex).getPosition().x;
        float dy = faceLandmarks.getPoints().get(landmarkIndex).getPosition().y - points.get(pointIndex).getPosition().y;
        return new PointF(points.get(pointIndex).getPosition().x + dx / 10, points.get(pointIndex).getPosition().y + dy / 10);
    }

    /**
     * Maps the 0..100 count onto −1..1 around 50: 75 gives 0.5 and 0 gives −1. The lift is zeroed
     * so only the shape changes, and isReady is left for a handler message.
     */
    private void applyFaceShape(int value) {
        FaceLib.setShapeAmount((value - 50f) / 50);
        FaceLib.setEffectMode(0);
        FaceLib.setLiftAmount(0f);
        FaceLib.setOriginal(false);
        FaceEngine.refresh();
        if(FaceTracker.instance != null)  {
            FaceTracker.instance.getRenderer().requestRender();
        }
    }

    /**
     * The face mask is in the renderer: the effects are drawn again with it, and the frame comes
     * back under -1000.
     */
    private void resetFaceEffects() {
        FaceEngine.refresh();
        if (FaceTracker.instance != null) {
            FaceTracker.instance.getRenderer().requestRender();
        } else {
            isReady = true;
        }
    }

    /**
     * Zeroes shape and lift, switches to the original image and requests a render.
     */
    private void resetFaceShape() {
        FaceLib.setShapeAmount(0f);
        FaceLib.setEffectMode(0);
        FaceLib.setLiftAmount(0f);
        FaceLib.setOriginal(true);
        FaceEngine.refresh();
        if(FaceTracker.instance != null)  {
            FaceTracker.instance.getRenderer().requestRender();
        }
    }


    /**
     * Example: 60 falls in 50..74 and gives level 3, 100 gives 5, and anything below 0 or above
     * 100 gives 0.
     */
    private void applyIntensity(int val) {
        final int intensityLevel;

        // map 0..100 onto the levels 0..5
        if (val >= 0 && val < 10) {
            intensityLevel = 0;
        } else if (val >= 10 && val < 25) {
            intensityLevel = 1;
        } else if (val >= 25 && val < 50) {
            intensityLevel = 2;
        } else if (val >= 50 && val < 75) {
            intensityLevel = 3;
        } else if (val >= 75 && val < 90) {
            intensityLevel = 4;
        } else if (val >= 90 && val < 101) {
            intensityLevel = 5;
        } else {
            intensityLevel = 0;
        }

        // The offsets are zeroed and auto-adjust is turned off before the level is set, and
        // reloadFilter, not requestRender, applies the change.
        FaceLib.setOffsetX(0.0f);
        FaceLib.setOffsetY(0.0f);

        FaceLib.setAutoAdjust(false);
        FaceLib.setIntensityLevel(intensityLevel);


        FaceEngine.refresh();
        // now reload current filter
        if (FaceTracker.instance != null) {
            FaceTracker.instance.getRenderer().reloadFilter();
        }

    }


    /**
     * Builds the eyelash overlay for both eyes. With enabled set, the template for the pattern
     * (start) is warped to each eye's upper outline and a matrix places it on the face. Without
     * it, the last bitmaps and matrices are reused and only the paint changes. The result goes
     * into maquiagemView's second layer.
     */
    private void applyEyelashes(FaceLandmarks lm, Bitmap currentImage, FaceRegion faceRegion) {


        // nothing selected: hide the overlay
        if (faceRegion.getStart() == 0){
            maquiagemView.showSecondLayer = false;
            isReady = true;
            return;
        }
        if (faceRegion.enabled){

            // make it empty
            eyelashLeftMatrix = new Matrix();

            // The eye outline comes from the left eye's six points, and its bounds are taken with
            // no margin.
            List<LandmarkPoint> mPoints = lm.getLeftEyePoints();

            Path eyeOutline = MakeupImageUtils.buildUpperCurve((mPoints));
            Rect boundsFull = MakeupImageUtils.computeClippedBounds(eyeOutline,currentImage, 0);

            // distance between the first and the fourth landmark
            eyelashEyeWidth = Math.sqrt(Math.pow(mPoints.get(0).getPosition().x - mPoints.get(3).getPosition().x,2) + Math.pow(mPoints.get(0).getPosition().y - mPoints.get(3).getPosition().y, 2));

            //set scale
            referenceLength = Math.sqrt(Math.pow(156,2) + Math.pow(20,2));
            // This maps landmark space into template pixels. referenceLength = sqrt(156² + 20²) ≈
            // 157.3, so an eyelashEyeWidth of 314.6 gives a scale of about 0.5. If landmarks 0 and 3
            // coincide, eyelashEyeWidth is 0 and the float division yields Infinity instead of throwing.
            scale =  (float) referenceLength / (float)eyelashEyeWidth;

            Matrix scaleMT = new Matrix();
            // The outline is scaled about its own centre to template scale, so its bounds can be
            // compared with template pixels.
            scaleMT.setScale(scale,scale,boundsFull.centerX(),boundsFull.centerY());
            eyeOutline.transform(scaleMT);
            Rect boundsFullScaled = MakeupImageUtils.computeClippedBounds(eyeOutline,currentImage, 0);

            // shift by the template's anchor point
            boundsFullScaled.left -=79;
            boundsFullScaled.top -=107;

            float[] points1 = {79,107};
            float[] points2 = new float[2];
            float[] points3 = new float[2];
            float[] points4 = new float[2];
            float[] points5 = new float[2];
            float[] points6 = new float[2];
            float[] points7 = new float[2];
            float[] points8 = new float[2];

            // Decoded from eyelashDrawables[start]. The left eye warps a mutable copy, and the
            // right-eye block mirrors this same decode.
            cachedBitmap = BitmapFactory.decodeResource(context.getResources(), MakeupDrawer.eyelashDrawables[faceRegion.getStart()]);
            eyelashLeftBitmap = cachedBitmap.copy(cachedBitmap.getConfig(), true);

            // Each eye point is mapped with scaleMT, shifted by the anchored bounds and clamped at
            // 0, and the points are joined into six inner edges 0→1→2→3→4→5→0. outer gets the six
            // fixed template edges in the same order.
            points2[0] = mPoints.get(0).getPosition().x;
            points2[1] = mPoints.get(0).getPosition().y;

            scaleMT.mapPoints(points2);
            points3[0] = mPoints.get(1).getPosition().x;
            points3[1] = mPoints.get(1).getPosition().y;
            scaleMT.mapPoints(points3);
            points2[0] = points2[0] - boundsFullScaled.left < 0 ? 0 : points2[0] - boundsFullScaled.left;
            points2[1] = points2[1] - boundsFullScaled.top < 0 ? 0 : points2[1] - boundsFullScaled.top;
            points3[0] = points3[0] - boundsFullScaled.left < 0 ? 0 : points3[0] - boundsFullScaled.left;
            points3[1] = points3[1] - boundsFullScaled.top < 0 ? 0 : points3[1] - boundsFullScaled.top;
            FaceLines faceLines = new FaceLines();
            FaceLines.LineSegment[] inner = new FaceLines.LineSegment[6];
            FaceLines.LineSegment[] outer = new FaceLines.LineSegment[6];
            inner[0] = new FaceLines.LineSegment(points2[0],points2[1], points3[0], points3[1]);


            points2[0] = mPoints.get(2).getPosition().x;
            points2[1] = mPoints.get(2).getPosition().y;
            scaleMT.mapPoints(points2);
            points2[0] = points2[0] - boundsFullScaled.left < 0 ? 0 : points2[0] - boundsFullScaled.left;
            points2[1] = points2[1] - boundsFullScaled.top < 0 ? 0 : points2[1] - boundsFullScaled.top;

            points4[0] = 115; // Reference key point for bitmap (outer lines)
            points4[1] = 83;
            outer[0] = new FaceLines.LineSegment(points1[0],points1[1], points4[0],points4[1]);

            inner[1] = new FaceLines.LineSegment(points3[0], points3[1], points2[0], points2[1]);



            points3[0] = mPoints.get(3).getPosition().x;
            points3[1] = mPoints.get(3).getPosition().y;
            scaleMT.mapPoints(points3);
            points3[0] = points3[0] - boundsFullScaled.left < 0 ? 0 : points3[0] - boundsFullScaled.left;
            points3[1] = points3[1] - boundsFullScaled.top < 0 ? 0 : points3[1] - boundsFullScaled.top;

            points5[0] = 179;
            points5[1] = 87;
            outer[1] = new FaceLines.LineSegment(points4[0], points4[1], points5[0], points5[1]);


            inner[2] = new FaceLines.LineSegment(points2[0], points2[1], points3[0], points3[1]);

            points6[0] = 235;
            points6[1] = 127;

            outer[2] = new FaceLines.LineSegment(points5[0], points5[1], points6[0], points6[1]);

            points2[0] = mPoints.get(4).getPosition().x;
            points2[1] = mPoints.get(4).getPosition().y;
            scaleMT.mapPoints(points2);
            points2[0] = points2[0] - boundsFullScaled.left < 0 ? 0 : points2[0] - boundsFullScaled.left;
            points2[1] = points2[1] - boundsFullScaled.top < 0 ? 0 : points2[1] - boundsFullScaled.top;

            inner[3] = new FaceLines.LineSegment(points3[0], points3[1], points2[0], points2[1]);

            points7[0] = 173;
            points7[1] = 137;

            outer[3] = new FaceLines.LineSegment(points6[0], points6[1], points7[0], points7[1]);



            points3[0] = mPoints.get(5).getPosition().x;
            points3[1] = mPoints.get(5).getPosition().y;

            scaleMT.mapPoints(points3);
            points3[0] = points3[0] - boundsFullScaled.left < 0 ? 0 : points3[0] - boundsFullScaled.left;
            points3[1] = points3[1] - boundsFullScaled.top < 0 ? 0 : points3[1] - boundsFullScaled.top;

            inner[4] = new FaceLines.LineSegment(points2[0], points2[1], points3[0], points3[1]);


            points8[0] = 126;
            points8[1] = 137;

            outer[4] = new FaceLines.LineSegment(points7[0], points7[1], points8[0], points8[1]);


            points2[0] = mPoints.get(0).getPosition().x;
            points2[1] = mPoints.get(0).getPosition().y;

            scaleMT.mapPoints(points2);
            points2[0] = points2[0] - boundsFullScaled.left < 0 ? 0 : points2[0] - boundsFullScaled.left;
            points2[1] = points2[1] - boundsFullScaled.top < 0 ? 0 : points2[1] - boundsFullScaled.top;


            inner[5] = new FaceLines.LineSegment(points3[0], points3[1], points2[0], points2[1]);

            outer[5] = new FaceLines.LineSegment(points8[0], points8[1], points1[0], points1[1]);

            faceLines.setInnerLines(inner);
            faceLines.setOuterLines(outer);



            if (faceLines.getOuterLines() == null || faceLines.getInnerLines() == null){
                return;
            }

            // warp reshapes eyelashLeftBitmap in place from the inner and outer edges.
            faceLines.warp(eyelashLeftBitmap, eyelashLeftBitmap.getWidth(), eyelashLeftBitmap.getHeight());

            if (eyelashLeftBitmap == null || eyelashLeftBitmap.isRecycled()) {
                isReady = true;
                return;
            }

            // This is the inverse of the earlier scale, so the warped template is drawn back at
            // face size. For example, eyelashEyeWidth 314.6 gives about 2.0.
            scale = (float) eyelashEyeWidth / (float) referenceLength;

            // With a uniform scale s, mapRadius returns the radius × s, so the anchor offset
            // becomes (79s, 107s). Example: s = 2 gives 158 and 214, and the translation puts that
            // anchor at the outline bounds' top-left corner.
            eyelashLeftMatrix.preScale(scale, scale);

            float x = eyelashLeftMatrix.mapRadius(79);
            float y = eyelashLeftMatrix.mapRadius(107);

            eyelashLeftMatrix.postTranslate(boundsFull.left - x, boundsFull.top - y);

        }

        Paint overlayColor = new Paint();

        // Alpha count × 2.55 and a SRC_ATOP tint of lashAndLinerColors[end] recolour the template.
        // end must lie inside that array.
        overlayColor.setAlpha((int) (faceRegion.getCount() * 2.55f));
        overlayColor.setColorFilter(new PorterDuffColorFilter(
                MakeupDrawer.lashAndLinerColors[faceRegion.getEnd()],
                PorterDuff.Mode.SRC_ATOP));

        // now set all the data
        maquiagemView.secondLeftMatrix = eyelashLeftMatrix;
        maquiagemView.showSecondLayer = true;
        maquiagemView.secondImageLeft = eyelashLeftBitmap;
        maquiagemView.secondPaint = overlayColor;



        // rebuild the mirrored overlay for the other side
        if (faceRegion.enabled){

            // make it empty
            eyelashRightMatrix = new Matrix();

            // Right eye: the template is mirrored and the eye points are read in the order 3, 2,
            // 1, 0, 5, 4, so the inner outline starts at the mirrored corner.
            List<LandmarkPoint> mPoints = lm.getRightEyePoints();

            Path eyeOutline = MakeupImageUtils.buildUpperCurve((mPoints));
            Rect boundsFull = MakeupImageUtils.computeClippedBounds(eyeOutline,currentImage, 0);

            // distance between the first and the fourth landmark
            eyelashEyeWidth = Math.sqrt(Math.pow(mPoints.get(0).getPosition().x - mPoints.get(3).getPosition().x,2) + Math.pow(mPoints.get(0).getPosition().y - mPoints.get(3).getPosition().y, 2));

            //set scale

            scale =  (float) referenceLength / (float)eyelashEyeWidth;

            // referenceLength is not computed again here; the value the left block set is used.
            Matrix scaleMT = new Matrix();
            scaleMT.setScale(scale,scale,boundsFull.centerX(),boundsFull.centerY());
            eyeOutline.transform(scaleMT);
            Rect boundsFullScaled = MakeupImageUtils.computeClippedBounds(eyeOutline,currentImage, 0);

            // shift by the template's anchor point
            boundsFullScaled.left -=79;
            boundsFullScaled.top -=107;


            Matrix scaleXOnly = new Matrix();
            // preScale(−1, 1, 150, 100) maps x to 300 − x, so the anchor (79, 107) becomes (221,
            // 107). Every outer template point below goes through the same mapping.
            scaleXOnly.preScale(-1,1, 150, 100);

            float[] points1 = {79,107};
            scaleXOnly.mapPoints(points1);
            final Bitmap mirroredBitmap = Bitmap.createBitmap(cachedBitmap, 0, 0, cachedBitmap.getWidth(), cachedBitmap.getHeight(), scaleXOnly, true);

            float[] points2 = new float[2];
            float[] points3 = new float[2];
            float[] points4 = new float[2];
            float[] points5 = new float[2];
            float[] points6 = new float[2];
            float[] points7 = new float[2];
            float[] points8 = new float[2];

            // eyelashRightBitmap is the same object as mirroredBitmap, so the warp below also changes what
            // eyelashRightBitmap shows.
            eyelashRightBitmap = mirroredBitmap;

            // The point order follows the mirrored template: 3 first, then 2.
            points2[0] = mPoints.get(3).getPosition().x;
            points2[1] = mPoints.get(3).getPosition().y;

            scaleMT.mapPoints(points2);
            points3[0] = mPoints.get(2).getPosition().x;
            points3[1] = mPoints.get(2).getPosition().y;
            scaleMT.mapPoints(points3);
            points2[0] = points2[0] - boundsFullScaled.left < 0 ? 0 : points2[0] - boundsFullScaled.left;
            points2[1] = points2[1] - boundsFullScaled.top < 0 ? 0 : points2[1] - boundsFullScaled.top;
            points3[0] = points3[0] - boundsFullScaled.left < 0 ? 0 : points3[0] - boundsFullScaled.left;
            points3[1] = points3[1] - boundsFullScaled.top < 0 ? 0 : points3[1] - boundsFullScaled.top;
            FaceLines faceLines = new FaceLines();
            FaceLines.LineSegment[] inner = new FaceLines.LineSegment[6];
            FaceLines.LineSegment[] outer = new FaceLines.LineSegment[6];
            inner[0] = new FaceLines.LineSegment(points2[0],points2[1], points3[0], points3[1]);


            points2[0] = mPoints.get(1).getPosition().x;
            points2[1] = mPoints.get(1).getPosition().y;
            scaleMT.mapPoints(points2);
            points2[0] = points2[0] - boundsFullScaled.left < 0 ? 0 : points2[0] - boundsFullScaled.left;
            points2[1] = points2[1] - boundsFullScaled.top < 0 ? 0 : points2[1] - boundsFullScaled.top;

            points4[0] = 115;
            points4[1] = 83;
            scaleXOnly.mapPoints(points4);
            outer[0] = new FaceLines.LineSegment(points1[0],points1[1], points4[0],points4[1]);


            inner[1] = new FaceLines.LineSegment(points3[0], points3[1], points2[0], points2[1]);



            points3[0] = mPoints.get(0).getPosition().x;
            points3[1] = mPoints.get(0).getPosition().y;
            scaleMT.mapPoints(points3);
            points3[0] = points3[0] - boundsFullScaled.left < 0 ? 0 : points3[0] - boundsFullScaled.left;
            points3[1] = points3[1] - boundsFullScaled.top < 0 ? 0 : points3[1] - boundsFullScaled.top;

            points5[0] = 179;
            points5[1] = 87;
            scaleXOnly.mapPoints(points5);
            outer[1] = new FaceLines.LineSegment(points4[0], points4[1], points5[0], points5[1]);


            inner[2] = new FaceLines.LineSegment(points2[0], points2[1], points3[0], points3[1]);

            points6[0] = 235;
            points6[1] = 127;
            scaleXOnly.mapPoints(points6);

            outer[2] = new FaceLines.LineSegment(points5[0], points5[1], points6[0], points6[1]);

            points2[0] = mPoints.get(5).getPosition().x;
            points2[1] = mPoints.get(5).getPosition().y;
            scaleMT.mapPoints(points2);
            points2[0] = points2[0] - boundsFullScaled.left < 0 ? 0 : points2[0] - boundsFullScaled.left;
            points2[1] = points2[1] - boundsFullScaled.top < 0 ? 0 : points2[1] - boundsFullScaled.top;

            inner[3] = new FaceLines.LineSegment(points3[0], points3[1], points2[0], points2[1]);

            points7[0] = 173;
            points7[1] = 137;
            scaleXOnly.mapPoints(points7);

            outer[3] = new FaceLines.LineSegment(points6[0], points6[1], points7[0], points7[1]);



            points3[0] = mPoints.get(4).getPosition().x;
            points3[1] = mPoints.get(4).getPosition().y;

            scaleMT.mapPoints(points3);
            points3[0] = points3[0] - boundsFullScaled.left < 0 ? 0 : points3[0] - boundsFullScaled.left;
            points3[1] = points3[1] - boundsFullScaled.top < 0 ? 0 : points3[1] - boundsFullScaled.top;

            inner[4] = new FaceLines.LineSegment(points2[0], points2[1], points3[0], points3[1]);


            points8[0] = 126;
            points8[1] = 137;
            scaleXOnly.mapPoints(points8);

            outer[4] = new FaceLines.LineSegment(points7[0], points7[1], points8[0], points8[1]);


            points2[0] = mPoints.get(3).getPosition().x;
            points2[1] = mPoints.get(3).getPosition().y;

            scaleMT.mapPoints(points2);
            points2[0] = points2[0] - boundsFullScaled.left < 0 ? 0 : points2[0] - boundsFullScaled.left;
            points2[1] = points2[1] - boundsFullScaled.top < 0 ? 0 : points2[1] - boundsFullScaled.top;


            inner[5] = new FaceLines.LineSegment(points3[0], points3[1], points2[0], points2[1]);

            outer[5] = new FaceLines.LineSegment(points8[0], points8[1], points1[0], points1[1]);

            faceLines.setInnerLines(inner);
            faceLines.setOuterLines(outer);


            if (faceLines.getOuterLines() == null || faceLines.getInnerLines() == null){
                isReady = true;
                return;
            }

            // The warp runs on mirroredBitmap, which eyelashRightBitmap refers to.
            faceLines.warp(mirroredBitmap, mirroredBitmap.getWidth(), mirroredBitmap.getHeight());

            if (eyelashRightBitmap == null || eyelashRightBitmap.isRecycled()) {
                isReady = true;
                return;
            }

            scale = (float) eyelashEyeWidth / (float) referenceLength;

            eyelashRightMatrix.preScale(scale, scale);

            float x = eyelashRightMatrix.mapRadius(79);
            float y = eyelashRightMatrix.mapRadius(107);

            eyelashRightMatrix.postTranslate(boundsFull.left - x, boundsFull.top - y);

        }


        // now set all the data
        maquiagemView.secondRightMatrix = eyelashRightMatrix;
        maquiagemView.showSecondLayer = true;
        maquiagemView.secondImageRight = eyelashRightBitmap;
        maquiagemView.secondPaint = overlayColor;
        isReady = true;
    }


    double eyeWidth;


    /**
     * Same flow as applyEyelashes for the third overlay layer, using eyelinerDrawables and
     * fillMask instead of warp. Start 0 turns the layer off and only releases the queue.
     */
    private void applyEyeliner(FaceLandmarks face, Bitmap bitmap, FaceRegion region)
    {
        if(region.getStart() == 0)
        {
            maquiagemView.showThirdLayer = false;

            isReady = true;
        }
        else
        {
            if(region.enabled)
            {
                // The left-eye block runs only when enabled is set; otherwise the matrix and
                // bitmap from the last build are kept.
                eyelinerLeftMatrix = new Matrix();

                List<LandmarkPoint> cPoints = face.getLeftEyePoints();

                Path path = MakeupImageUtils.buildUpperCurve(cPoints);

                Rect eyeRect = MakeupImageUtils.computeClippedBounds(path, bitmap, 0);

                eyeWidth = Math.sqrt(Math.pow(cPoints.get(0).getPosition().x - cPoints.get(3).getPosition().x, 2) + Math.pow(cPoints.get(0).getPosition().y - cPoints.get(3).getPosition().y, 2));

                // The same template length as the eyelash build, sqrt(156² + 20²) ≈ 157.3, so an
                // eye 78.7 pixels wide gives a scale of about 2.0 here.
                referenceLength = Math.sqrt(Math.pow(156, 2) + Math.pow(20, 2));

                scale = (float) referenceLength / (float) eyeWidth;

                Matrix matrix = new Matrix();

                matrix.setScale(scale, scale, eyeRect.centerX(), eyeRect.centerY());

                path.transform(matrix);

                // bounds of the scaled contour, shifted by the template anchor
                Rect scaledRect = MakeupImageUtils.computeClippedBounds(path, bitmap, 0);

                scaledRect.left -= 79;
                scaledRect.top -= 107;

                float[] marker = {79f, 107f};

                cachedBitmap = BitmapFactory.decodeResource(context.getResources(), MakeupDrawer.eyelinerDrawables[region.getStart()]);

                eyelinerLeftBitmap = cachedBitmap.copy(cachedBitmap.getConfig(), true);

                float[] f1 = {
                        cPoints.get(0).getPosition().x,
                        cPoints.get(0).getPosition().y};
                matrix.mapPoints(f1);

                float[] f2 = {
                        cPoints.get(1).getPosition().x,
                        cPoints.get(1).getPosition().y};
                matrix.mapPoints(f2);

                f1[0] = (f1[0] - scaledRect.left) < 0 ? 0 : f1[0] - scaledRect.left;
                f1[1] = (f1[1] - scaledRect.top) < 0 ? 0 : f1[1] - scaledRect.top;

                f2[0] = (f2[0] - scaledRect.left) < 0 ? 0 : f2[0] - scaledRect.left;
                f2[1] = (f2[1] - scaledRect.top) < 0 ? 0 : f2[1] - scaledRect.top;

                // lines1 holds the six eye edges in template space and lines2 the six fixed
                // template edges. fillMask receives them as left and right lines.
                FaceLines faceLines = new FaceLines();

                FaceLines.LineSegment[] lines1 = new FaceLines.LineSegment[6];
                FaceLines.LineSegment[] lines2 = new FaceLines.LineSegment[6];

                lines1[0] = new FaceLines.LineSegment(f1[0], f1[1], f2[0], f2[1]);
                f1[0] = cPoints.get(2).getPosition().x;
                f1[1] = cPoints.get(2).getPosition().y;
                matrix.mapPoints(f1);
                f1[0] = (f1[0] - scaledRect.left) < 0 ? 0 : f1[0] - scaledRect.left;
                f1[1] = (f1[1] - scaledRect.top) < 0 ? 0 : f1[1] - scaledRect.top;

                float[] f3 = {115f, 83f};

                lines2[0] = new FaceLines.LineSegment(marker[0], marker[1], f3[0], f3[1]);

                lines1[1] = new FaceLines.LineSegment(f2[0], f2[1], f1[0], f1[1]);
                f2[0] = cPoints.get(3).getPosition().x;
                f2[1] = cPoints.get(3).getPosition().y;
                matrix.mapPoints(f2);
                f2[0] = (f2[0] - scaledRect.left) < 0 ? 0 : f2[0] - scaledRect.left;
                f2[1] = (f2[1] - scaledRect.top) < 0 ? 0 : f2[1] - scaledRect.top;

                float[] f4 = {179f, 87f};

                lines2[1] = new FaceLines.LineSegment(f3[0], f3[1], f4[0], f4[1]);

                lines1[2] = new FaceLines.LineSegment(f1[0], f1[1], f2[0], f2[1]);

                float[] f5 = {235f, 127f};

                lines2[2] = new FaceLines.LineSegment(f4[0], f4[1], f5[0], f5[1]);

                f1[0] = cPoints.get(4).getPosition().x;
                f1[1] = cPoints.get(4).getPosition().y;
                matrix.mapPoints(f1);
                f1[0] = (f1[0] - scaledRect.left) < 0 ? 0 : f1[0] - scaledRect.left;
                f1[1] = (f1[1] - scaledRect.top) < 0 ? 0 : f1[1] - scaledRect.top;

                lines1[3] = new FaceLines.LineSegment(f2[0], f2[1], f1[0], f1[1]);

                float[] f6 = {173f, 137f};

                lines2[3] = new FaceLines.LineSegment(f5[0], f5[1], f6[0], f6[1]);

                f2[0] = cPoints.get(5).getPosition().x;
                f2[1] = cPoints.get(5).getPosition().y;
                matrix.mapPoints(f2);
                f2[0] = (f2[0] - scaledRect.left) < 0 ? 0 : f2[0] - scaledRect.left;
                f2[1] = (f2[1] - scaledRect.top) < 0 ? 0 : f2[1] - scaledRect.top;

                lines1[4] = new FaceLines.LineSegment(f1[0], f1[1], f2[0], f2[1]);

                float[] f7 = {126f, 137f};

                lines2[4] = new FaceLines.LineSegment(f6[0], f6[1], f7[0], f7[1]);

                f1[0] = cPoints.get(0).getPosition().x;
                f1[1] = cPoints.get(0).getPosition().y;
                matrix.mapPoints(f1);
                f1[0] = (f1[0] - scaledRect.left) < 0 ? 0 : f1[0] - scaledRect.left;
                f1[1] = (f1[1] - scaledRect.top) < 0 ? 0 : f1[1] - scaledRect.top;

                lines1[5] = new FaceLines.LineSegment(f2[0], f2[1], f1[0], f1[1]);

                float[] f8 = {79f, 107f};

                lines2[5] = new FaceLines.LineSegment(f7[0], f7[1], f8[0], f8[1]);

                faceLines.setLeftLines(lines1);
                faceLines.setRightLines(lines2);

                if(faceLines.getRightLines() == null || faceLines.getLeftLines() == null)
                {
                    return;
                }

                // fillMask works on eyelinerLeftBitmap in place.
                faceLines.fillMask(eyelinerLeftBitmap, eyelinerLeftBitmap.getWidth(), eyelinerLeftBitmap.getHeight());

                if (eyelinerLeftBitmap == null || eyelinerLeftBitmap.isRecycled())
                {
                    isReady = true;

                    return;
                }

                scale = (float) eyeWidth / (float) referenceLength;
                eyelinerLeftMatrix.preScale(scale, scale);

                float x = eyelinerLeftMatrix.mapRadius(79f);
                float y = eyelinerLeftMatrix.mapRadius(107f);

                eyelinerLeftMatrix.postTranslate(eyeRect.left - x, eyeRect.top - y);
            }

            // One paint serves both eyes: alpha count × 2.55 and a SRC_ATOP tint of
            // lashAndLinerColors[end].
            Paint paint1 = new Paint();
            paint1.setAlpha((int) (region.getCount() * 2.55f));
            paint1.setColorFilter(new PorterDuffColorFilter(MakeupDrawer.lashAndLinerColors[region.getEnd()], PorterDuff.Mode.SRC_ATOP));

            maquiagemView.thirdLeftMatrix = eyelinerLeftMatrix;
            maquiagemView.showThirdLayer = true;
            maquiagemView.thirdImageLeft = eyelinerLeftBitmap;
            maquiagemView.thirdPaint = paint1;

            // The right-eye block also runs only with enabled set, after the left block has set
            // referenceLength and cachedBitmap.
            if(region.enabled)
            {
                eyelinerRightMatrix = new Matrix();

                List<LandmarkPoint> cPoints = face.getRightEyePoints();

                Path path = MakeupImageUtils.buildUpperCurve(cPoints);

                Rect eyeRect = MakeupImageUtils.computeClippedBounds(path, bitmap, 0);

                eyeWidth = Math.sqrt(Math.pow(cPoints.get(0).getPosition().x - cPoints.get(3).getPosition().x, 2) + Math.pow(cPoints.get(0).getPosition().y - cPoints.get(3).getPosition().y, 2));

                // Uses referenceLength from the left block, so with a right eye twice as wide the
                // scale here is half the left one.
                scale = (float) referenceLength / (float) eyeWidth;

                Matrix matrix = new Matrix();

                matrix.setScale(scale, scale, eyeRect.centerX(), eyeRect.centerY());

                path.transform(matrix);

                Rect scaledRect = MakeupImageUtils.computeClippedBounds(path, bitmap, 0);

                scaledRect.left -= 79;
                scaledRect.top -= 107;

                // mirrors the template horizontally for the other eye
                Matrix transform = new Matrix();

                // Mirrors about x = 150, mapping x to 300 − x. The anchor and every template point
                // below are mapped the same way.
                transform.preScale(-1, 1, 150, 100);
                float[] marker = {79f, 107f};
                transform.mapPoints(marker);

                eyelinerRightBitmap = Bitmap.createBitmap(cachedBitmap, 0, 0, cachedBitmap.getWidth(), cachedBitmap.getHeight(), transform, true);

                float[] f1 = new float[2];
                float[] f2 = new float[2];

                // Right-eye points are read in the order 3, 2, 1, 0, 5, 4.
                f1[0] = cPoints.get(3).getPosition().x;
                f1[1] = cPoints.get(3).getPosition().y;
                matrix.mapPoints(f1);

                f2[0] = cPoints.get(2).getPosition().x;
                f2[1] = cPoints.get(2).getPosition().y;
                matrix.mapPoints(f2);

                f1[0] = (f1[0] - scaledRect.left) < 0 ? 0 : f1[0] - scaledRect.left;
                f1[1] = (f1[1] - scaledRect.top) < 0 ? 0 : f1[1] - scaledRect.top;

                f2[0] = (f2[0] - scaledRect.left) < 0 ? 0 : f2[0] - scaledRect.left;
                f2[1] = (f2[1] - scaledRect.top) < 0 ? 0 : f2[1] - scaledRect.top;

                FaceLines faceLines = new FaceLines();

                FaceLines.LineSegment[] lines1 = new FaceLines.LineSegment[6];
                FaceLines.LineSegment[] lines2 = new FaceLines.LineSegment[6];

                lines1[0] = new FaceLines.LineSegment(f1[0], f1[1], f2[0], f2[1]);

                f1[0] = cPoints.get(1).getPosition().x;
                f1[1] = cPoints.get(1).getPosition().y;
                matrix.mapPoints(f1);
                f1[0] = (f1[0] - scaledRect.left) < 0 ? 0 : f1[0] - scaledRect.left;
                f1[1] = (f1[1] - scaledRect.top) < 0 ? 0 : f1[1] - scaledRect.top;

                float[] f3 = {115f, 83f};
                transform.mapPoints(f3);

                lines2[0] = new FaceLines.LineSegment(marker[0], marker[1], f3[0], f3[1]);

                lines1[1] = new FaceLines.LineSegment(f2[0], f2[1], f1[0], f1[1]);

                f2[0] = cPoints.get(0).getPosition().x;
                f2[1] = cPoints.get(0).getPosition().y;
                matrix.mapPoints(f2);
                f2[0] = (f2[0] - scaledRect.left) < 0 ? 0 : f2[0] - scaledRect.left;
                f2[1] = (f2[1] - scaledRect.top) < 0 ? 0 : f2[1] - scaledRect.top;

                float[] f4 = {179f, 87f};
                transform.mapPoints(f4);

                lines2[1] = new FaceLines.LineSegment(f3[0], f3[1], f4[0], f4[1]);

                lines1[2] = new FaceLines.LineSegment(f1[0], f1[1], f2[0], f2[1]);

                float[] f5 = {235f, 127f};
                transform.mapPoints(f5);

                lines2[2] = new FaceLines.LineSegment(f4[0], f4[1], f5[0], f5[1]);

                f1[0] = cPoints.get(5).getPosition().x;
                f1[1] = cPoints.get(5).getPosition().y;
                matrix.mapPoints(f1);
                f1[0] = (f1[0] - scaledRect.left) < 0 ? 0 : f1[0] - scaledRect.left;
                f1[1] = (f1[1] - scaledRect.top) < 0 ? 0 : f1[1] - scaledRect.top;

                lines1[3] = new FaceLines.LineSegment(f2[0], f2[1], f1[0], f1[1]);

                float[] f6 = {173f, 137f};
                transform.mapPoints(f6);

                lines2[3] = new FaceLines.LineSegment(f5[0], f5[1], f6[0], f6[1]);

                f2[0] = cPoints.get(4).getPosition().x;
                f2[1] = cPoints.get(4).getPosition().y;
                matrix.mapPoints(f2);
                f2[0] = (f2[0] - scaledRect.left) < 0 ? 0 : f2[0] - scaledRect.left;
                f2[1] = (f2[1] - scaledRect.top) < 0 ? 0 : f2[1] - scaledRect.top;

                lines1[4] = new FaceLines.LineSegment(f1[0], f1[1], f2[0], f2[1]);

                float[] f7 = {126f, 137f};
                transform.mapPoints(f7);

                lines2[4] = new FaceLines.LineSegment(f6[0], f6[1], f7[0], f7[1]);

                f1[0] = cPoints.get(3).getPosition().x;
                f1[1] = cPoints.get(3).getPosition().y;
                matrix.mapPoints(f1);
                f1[0] = (f1[0] - scaledRect.left) < 0 ? 0 : f1[0] - scaledRect.left;
                f1[1] = (f1[1] - scaledRect.top) < 0 ? 0 : f1[1] - scaledRect.top;

                lines1[5] = new FaceLines.LineSegment(f2[0], f2[1], f1[0], f1[1]);

                float[] f8 = {79f, 107f};
                transform.mapPoints(f8);

                lines2[5] = new FaceLines.LineSegment(f7[0], f7[1], f8[0], f8[1]);

                faceLines.setLeftLines(lines1);
                faceLines.setRightLines(lines2);

                if(faceLines.getRightLines() == null || faceLines.getLeftLines() == null)
                {
                    isReady = true;

                    return;
                }

                faceLines.fillMask(eyelinerRightBitmap, eyelinerRightBitmap.getWidth(), eyelinerRightBitmap.getHeight());

                if (eyelinerRightBitmap == null || eyelinerRightBitmap.isRecycled())
                {
                    isReady = true;

                    return;
                }

                scale = (float) eyeWidth / (float) referenceLength;
                eyelinerRightMatrix.preScale(scale, scale);

                float x = eyelinerRightMatrix.mapRadius(79f);
                float y = eyelinerRightMatrix.mapRadius(107f);

                eyelinerRightMatrix.postTranslate(eyeRect.left - x, eyeRect.top - y);
            }

            maquiagemView.thirdRightMatrix = eyelinerRightMatrix;
            maquiagemView.showThirdLayer = true;
            maquiagemView.thirdImageRight = eyelinerRightBitmap;
            maquiagemView.thirdPaint = paint1;

            isReady = true;
        }
    }


    /**
     * Appends to drawItems without clearing it. The order is clear action, source bitmap, default
     * action, the sorted regions before the one whose index matches, then backupAction. If no region
     * matches, every region is added before the marker.
     */
    public void addItemsBefore(int index)
    {
        // ordered items
        List<FaceRegion> items = makeupItems.getItems();

        // The sort result depends only on FaceRegion.orderComparator, so the order in which
        // regions were added does not change the replay.
        sortedItems.clear();
        sortedItems.addAll(items);
        Collections.sort(sortedItems, FaceRegion.orderComparator);

        // The eye-colour overlay layer is hidden at the start of every rebuild.
        maquiagemView.showFirstLayer = false;
        drawItems.add(clearAction);
        drawItems.add(new IndexedValue(sourceBitmap, 24));
        drawItems.add(defaultAction);
        for (FaceRegion item : sortedItems)
        {
            // The loop stops at the first region with the given index; that region and those
            // sorted after it are left for addItemsFrom.
            if (item.getIndex() == index)
                break;

            addRegionItems(item);
        }
        drawItems.add(backupAction);
    }

    /**
     * Queues restoreBackup (index 30), then every sorted region from the first one whose index
     * matches onward. With no match, only the restore is queued. Example: for a sorted list [4, 7,
     * 5] and index 7, this queues 30, then 7 and 5, while addItemsBefore(7) queued 4 before the
     * backup.
     */
    public void addItemsFrom(int index)
    {
        List<FaceRegion> items = makeupItems.getItems();

        sortedItems.clear();
        sortedItems.addAll(items);
        Collections.sort(sortedItems, FaceRegion.orderComparator);

        // Index 30 restores the snapshot, so the regions that follow draw on top of what was there
        // before the open tool.
        drawItems.add(new IndexedValue(null, 30));

        boolean writing = false;
        for (FaceRegion item : sortedItems)
        {
            if (item.getIndex() == index)
                writing = true;
            else if (!writing)
                continue;

            addRegionItems(item);
        }
    }

    /**
     * Together the two calls replay every region exactly once. The region at index and those after
     * it come after backupAction and the 30 marker.
     */
    public void refreshItems(int index)
    {
        addItemsBefore(index);
        addItemsFrom(index);
    }




    // Queues the drawing steps needed to replay one makeup region
    private void addRegionItems(FaceRegion region) {
        // Regions 4, 2, 8 and 13 first queue an index-24 step carrying editBitmap, so setEngineSource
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
            // Region 8 also queues an index-29 step carrying its count, which applyDrawItem turns
            // into a renderer strength for defaultIndex.
            drawItems.add(new IndexedValue(editBitmap, (24)));
            drawItems.add(new IndexedValue(new FaceBitmap(null, region), (8)));
            drawItems.add(new IndexedValue(region.getCount(), (29)));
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
        // Each branch casts the payload to the type its producer queued: FaceBitmap for tool
        // steps, Bitmap for 24 and 31, Integer for 25 and 29, FaceRegion for 0 and 1, and nothing
        // for 26, 27, 28 and 30. A null value or an index without a branch does nothing and leaves
        // isReady cleared.
        if (value != null) {
            if (value.getIndex() == 7) {
                FaceBitmap item = (FaceBitmap) value.getValue();
                drawLipMakeup(currentFace.getLipPoints(), item.getBitmap(), item.getFace(),
                        currentFace.isMouthOpen());
            } else if (value.getIndex() == 4) {
                FaceBitmap item = (FaceBitmap) value.getValue();
                applyFoundation(currentFace, item.getFace());
            } else if (value.getIndex() == 5) {
                FaceBitmap item = (FaceBitmap) value.getValue();
                drawBlush(currentFace, item.getBitmap(), item.getFace());
            } else if (value.getIndex() == 6) {
                FaceBitmap item = (FaceBitmap) value.getValue();
                whitenTeeth(currentFace, item.getBitmap(), item.getFace().getCount());
            } else if (value.getIndex() == 10) {
                FaceBitmap item = (FaceBitmap) value.getValue();
                applyEyeColor(currentFace, item.getBitmap(), item.getFace());
            } else if (value.getIndex() == 3) {
                FaceBitmap item = (FaceBitmap) value.getValue();
                removeEyeBags(currentFace, item.getBitmap(), item.getFace().getCount());
            } else if (value.getIndex() == 12) {
                FaceBitmap item = (FaceBitmap) value.getValue();
                applyEyelashes(currentFace, item.getBitmap(), item.getFace());
            } else if (value.getIndex() == 11) {
                FaceBitmap item = (FaceBitmap) value.getValue();
                applyEyeliner(currentFace, item.getBitmap(), item.getFace());
            } else if (value.getIndex() == 14) {
                FaceBitmap item = (FaceBitmap) value.getValue();
                applyContourAndHighlight(currentFace, item.getBitmap(), item.getFace());
            } else if (value.getIndex() == 20) {
                // The three mapping values go to blurRegion in stored order.
                FaceBitmap item = (FaceBitmap) value.getValue();

                int[] vals = item.getFace().getMapping();
                blurRegion(vals[0], vals[1], vals[2]);
            } else if (value.getIndex() == 9) {
                FaceBitmap item = (FaceBitmap) value.getValue();
                brightenEyes(currentFace, item.getBitmap(), item.getFace());
            } else if (value.getIndex() == 15) {
                FaceBitmap item = (FaceBitmap) value.getValue();
                drawNoseContour(currentFace, item.getBitmap(), item.getFace());
            } else if (value.getIndex() == 8) {
                FaceBitmap item = (FaceBitmap) value.getValue();
                applyFaceShape(item.getFace().getCount());
            } else if (value.getIndex() == 13) {
                FaceBitmap item = (FaceBitmap) value.getValue();
                applyIntensity(item.getFace().getCount());
            } else if (value.getIndex() == 2) {
                FaceBitmap item = (FaceBitmap) value.getValue();
                // The slim count is offset by 100, so the neutral bar position gives a lift of 0.
                applyFaceLift(item.getFace().getCount() - 100.0f);
            } else if (value.getIndex() == 24) {
                setEngineSource((Bitmap) value.getValue());
            } else if (value.getIndex() == 31) {
                setEngineResult((Bitmap) value.getValue());
            } else if (value.getIndex() == 25) {
                FaceEngine.selectFace((Integer) value.getValue());
            } else if (value.getIndex() == 29) {
                // Example: count 75 gives strength 0.5 and count 50 gives 0.
                float val = (((Integer) value.getValue()) - 50.0f) / 50.0f;
                if (FaceTracker.instance != null) {
                    FaceTracker.instance.getRenderer().setStrength(defaultIndex, val);
                }
            } else if (value.getIndex() == 26) {
                restoreSource();
            } else if (value.getIndex() == 27) {
                saveBackup();
            } else if (value.getIndex() == 30) {
                restoreBackup();
            } else if (value.getIndex() == 28) {
                maquiagemView.invalidate();
                isReady = true;
            } else if (value.getIndex() == 0) {
                FaceRegion region = (FaceRegion) value.getValue();

                // Slots below 79 replace a landmark in the face's point list, and 79 and 80 are
                // the left and right pupils. The renderer receives the same slot and position, and
                // isReady is not set here.
                if (region.getSlot() < 79) {
                    currentFace.getPoints().set(region.getSlot(), region.getOwner());
                } else if (region.getSlot() == 79) {
                    currentFace.setLeftPupil(new PointF(region.getOwner().getPosition().x,
                            region.getOwner().getPosition().y));
                } else if (region.getSlot() == 80) {
                    currentFace.setRightPupil(
                            new PointF(region.getOwner().getPosition().x,
                                    region.getOwner().getPosition().y));
                }

                if (FaceTracker.instance != null) {
                    FaceTracker.instance.getRenderer().setLandmark(defaultIndex, region.getSlot(),
                            region.getOwner().getPosition());
                }
            } else if (value.getIndex() == 1) {
                FaceRegion region = (FaceRegion) value.getValue();
                // Index 1 only updates the mouth-open flag, which drawLipMakeup reads.
                currentFace.setMouthOpen(region.isVisible());
                isReady = true;
            }
        }
    }

    /**
     * Both the visible image and the backup go back to the unedited source.
     */
    private void restoreSource() {
        canvas.drawBitmap(sourceBitmap, 0, 0, null);
        backupCanvas.drawBitmap(sourceBitmap, 0, 0, null);
        isReady = true;
    }

    /**
     * Snapshots the current image; restoreBackup is what reads it back.
     */
    private void saveBackup() {
        backupCanvas.drawBitmap(editBitmap, 0, 0, null);
        isReady = true;
    }

    /**
     * Overwrites the working image with the last snapshot, discarding anything drawn since.
     */
    private void restoreBackup() {
        canvas.drawBitmap(backupBitmap, 0, 0, null);
        isReady = true;
    }

    /**
     * Opens SaveImageActivity for the saved file with sharing settings from string resources and
     * the ad flags, under request code 1747. A null path opens nothing.
     */
    void openSaveScreen(String savedPath) {
        Intent saveScreenIntent = new Intent(context, SaveImageActivity.class);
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
            // Both puts of show_inter_ad compute "not ad-free and showInterstitialAds", and the
            // later put is the one sent.
            saveScreenIntent.putExtra("show_inter_ad",
                    !ConnectionUtils.isAdFree(context)
                            && context.getResources().getBoolean(R.bool.showInterstitialAds));
            saveScreenIntent
                    .putExtra(
                            "show_inter_ad",
                            ConnectionUtils.isAdFree(context)
                                    || !context.getResources().getBoolean(R.bool.showInterstitialAds) ? false : true);
            startActivityForResult(saveScreenIntent, 1747);
        }
    }


    /**
     * Only the positive button acts. The message is a literal string, not a resource.
     */
    private void showResetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure you want to reset?")
                .setCancelable(true)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resetAllControls();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {

                    }
                });

        builder.create().show();
    }

    /**
     * Three outcomes: yes saves and then closes, no (the neutral button) closes without saving,
     * and cancel keeps editing.
     */
    private void showSaveDialog() {

        AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
        builder2.setMessage(getString(R.string.saveAlert))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        // "Yes" saves and then closes the editor, because it passes saveAndCloseAction
                        // as the action.
                        new SaveImageTask().execute(saveAndCloseAction);

                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setNeutralButton(getString(R.string.no), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // finish() closes the editor and the unsaved edits are lost.
                        finish();
                    }
                });
        builder2.create().show();
    }

    // Angle of the line p1 -> p2 in degrees, turned by a quarter and kept in [0, 360)
    private float angleBetween(PointF p1, PointF p2) {
        // Example: (0, 0)→(10, 0) gives 0 + 90 = 90 and (0, 0)→(0, −10) gives −90 + 90 = 0, while
        // (0, 0)→(−10, −1) gives about −174.3 + 90 = −84.3, shifted to 275.7. atan2 stays within
        // ±180, so a single +360 is enough.
        double quadrant = 1;
        double deltaY = p2.y - p1.y;
        double deltaX = p2.x - p1.x;

        double result = Math.toDegrees(Math.atan2(deltaY, deltaX)
                + (quadrant * Math.PI / 2));

        return (float) ((result < 0) ? result + 360d : result);
    }

    //region Asynch Task
    private class ApplyMakeupTask extends AsyncTask {
        /**
         * Computes the warp preview off the main thread and queues it when done. The raw AsyncTask
         * type makes doInBackground and onPostExecute pass Object, which they forward to the typed
         * helpers.
         */
        Bitmap bitmap;
        boolean activeOnly;

        ApplyMakeupTask(Bitmap source, boolean activeItemOnly) {
            bitmap = source;
            activeOnly = activeItemOnly;
        }

        @Override
        protected void onPreExecute() {
            // isTracking stays true for as long as warpPreview runs off the main thread.
            isTracking = true;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs on the background thread; it touches only the bitmap and currentFace passed
            // through warpPreview.
            return applyMakeup();
        }

        protected Void applyMakeup(Void... params) {
            // warpPreview stores its result in the previewBitmap field, so the task returns
            // nothing.
            warpPreview(currentFace, bitmap);

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            finishApply((Void) result);
        }

        /**
         * Runs on the main thread after the warp. It clears isTracking, closes any lift dialog,
         * and queues the preview as an index-31 step.
         */
        protected void finishApply(Void result) {
            isTracking = false;

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // With activeOnly, the preview is queued exactly at the active tool's position: steps
            // before it, then the preview, then the tool and the steps after it. liftPending is left
            // untouched on this path.
            if (activeOnly) {
                addItemsBefore(activeTool);

                if (previewBitmap != null && !previewBitmap.isRecycled()) {
                    drawItems.add(new IndexedValue(previewBitmap, 31));
                }

                addItemsFrom(activeTool);
            } else {

                if (previewBitmap != null && !previewBitmap.isRecycled()) {
                    drawItems.add(new IndexedValue(previewBitmap, 31));
                }

                // liftPending is consumed once: region 2 is replayed with this bitmap, then the marker
                // closes the batch.
                if (liftPending) {
                    liftPending = false;
                    drawItems.add(new IndexedValue(new FaceBitmap(bitmap, makeupItems.findById(2)), (2)));
                    drawItems.add(applyMarker);
                }
            }
        }
    }

    /**
     * Shows its own progress dialog, writes overlayBitmap to a JPEG in the background, then acts
     * on the action code on the main thread. params[0] must be an Integer.
     */
    private class SaveImageTask extends AsyncTask<Object, Object, Object> {
        ProgressDialog progressDialog;
        int action = 0;
        String savedPath = null;

        @Override
        protected void onPreExecute() {
            // This dialog is the task's own field, separate from the activity's progressDialog.
            progressDialog = new ProgressDialog(
                    context);
            progressDialog.setMessage(getString(R.string.save_image_lib_saving_message));
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            if (params != null) {
                // The action is read on the background thread and used in onPostExecute, which
                // runs after doInBackground returns.
                action = (Integer) params[0];
            }
            savedPath = saveImage();
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // cancel is wrapped so an error while closing the dialog does not stop the save result
            // from being handled.
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The action code decides the ending: saveAndCloseAction (4) shows a toast and closes the
            // editor, and saveAndShareAction (3) opens the share screen. Any other value, including the
            // default 0 when no params are passed, does only the media scan. A failed save does
            // none of these.
            if (savedPath == null) {
                return;
            }
            if (action == saveAndCloseAction) {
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

                finish();

            } else if (action == saveAndShareAction) {
                openSaveScreen(savedPath);

            }

            new MediaScanClient(
                    getApplicationContext(),
                    new File(
                            savedPath),
                    null);

        }

        /**
         * The path is the external storage root, then the directory string, then the current time
         * in milliseconds and ".jpg". No separator is inserted, so the directory string must start
         * and end with one. mkdirs creates the folder when needed.
         */
        private String saveImage() {

            String timestamp = String.valueOf(System.currentTimeMillis());
            String fileName = Environment.getExternalStorageDirectory()
                    .toString() + getString(R.string.directory) + timestamp + ".jpg";
            File file = new File(fileName);
            file.getParentFile().mkdirs();
            // try-with-resources closes the stream on every path. compress returning false is
            // handled as a failed save, and the JPEG quality is 90.
            try (FileOutputStream out = new FileOutputStream(fileName)) {

                if (!overlayBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                    return null;
                }
                out.flush();

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            // A failed write returns null: nothing is announced, opened or scanned.
            return fileName;
        }
    }

    /**
     * Same connect, scan and disconnect sequence as MediaScannerClient. The mimeType argument is
     * not stored, so scanFile receives null and the type is inferred from the extension.
     */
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
            mediaScanner.scanFile(filePath, scanMimeType);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            mediaScanner.disconnect();
        }
    }

    //endregion
}
