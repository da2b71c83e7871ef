package com.elvalia.maquiagem.layout;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;
import com.elvalia.facearlib.masktryon.TrackerFragmentImage;
import com.elvalia.maquiagem.AppResourceIds;
import com.elvalia.maquiagem.MakeupItemList;
import com.elvalia.maquiagem.model.FaceLandmarks;
import com.elvalia.maquiagem.model.FaceRegion;
import com.elvalia.maquiagem.model.IndexedValue;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity state for the makeup editor. Each slider commit updates one FaceRegion in makeupItems
 * and queues applyMarker on drawItems so the change gets drawn.
 */
public class MaqLayoutActivity extends AppCompatActivity {

    int defaultIndex;
    FaceLandmarks currentFace;
    SeekBar customSeekBar;
    SeekBar singleSeekBar;
    SeekBar multiSeekBar1;
    SeekBar multiSeekBar2;
    TextView firstLabel;
    TextView secondLabel;
    ViewFlipper viewFlipper;
    Bitmap cachedBitmap;
    double faceWidth;
    float scale;
    private TextView blushColorLabel;
    private TextView blushPatternLabel;
    private TextView eyelashColorLabel;
    private TextView eyelashPatternLabel;
    private TextView eyelineColorLabel;
    private TextView eyelinePatternLabel;
    private TextView contourColorLabel;
    private TextView contourPatternLabel;
    ViewSwitcher blushSwitcher;
    ViewSwitcher eyelashSwitcher;
    ViewSwitcher eyelineSwitcher;
    ViewSwitcher contourSwitcher;
    ProgressDialog progressDialog;
    ViewGroup mainLayout;
    Canvas canvas;
    Canvas backupCanvas;
    String imagePath;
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
    MaquiagemView maquiagemView;
    TextView progressText;
    Bitmap sourceBitmap;
    Bitmap editBitmap;
    Bitmap backupBitmap;
    Bitmap previewBitmap;
    Bitmap maskBitmap;
    Bitmap faceBitmap;
    Bitmap overlayBitmap;
    TrackerFragmentImage trackerFragment;
    Handler handler;

    ArrayList<TextView> textViews = new ArrayList<>();
    /**
     * The activity is its own Context, so this stays valid only as long as the activity does.
     */
    Context context = this;
    boolean faceDetected = false;
    boolean faceSelectStarted = false;
    int lipIndex = 1;
    int baseIntensity = 1;
    int browStyle = 1;
    int blushColorIndex = 1;
    int blushPattern = 2;
    int eyelashPattern = 1;
    int blushStyle = 1;
    int eyelinePattern = 1;
    int contourStyle = 1;
    int linerStyle = 1;
    int mascaraStyle = 1;
    int brushStyle = 1;
    int blendStyle = 1;

    List<FaceLandmarks> appliedMakeups = new ArrayList<>();

    MakeupItemList makeupItems = new MakeupItemList();

    List<FaceRegion> pendingChanges = new ArrayList<>();

    /**
     * -1 matches no case in the slider switch, so a slider released before a tool is chosen
     * changes nothing.
     */
    int activeTool = -1;

    List<IndexedValue> drawItems = new ArrayList<>();

    boolean isReady = true;

    IndexedValue acneMarker = new IndexedValue(null, 27);
    /**
     * The same instance is added on every commit, so drawItems can hold it many times in a row.
     */
    IndexedValue applyMarker = new IndexedValue(null, 28);        // pushed onto drawItems after each slider change
    IndexedValue clearAction = new IndexedValue(null, 26);
    /**
     * This captures defaultIndex when the field initialisers run, when it is still 0. Assigning
     * defaultIndex later does not change this action.
     */
    IndexedValue defaultAction = new IndexedValue(defaultIndex, 25);
    List<PointF> previousPoints = new ArrayList<>();
    List<PointF> touchPoints = new ArrayList<>();

    /**
     * One listener object serves every seek bar it is attached to. The progress field is shared
     * among them.
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // The value label shows only while a finger is on the bar and is hidden again on
            // release.
            progressText.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {


            progressText.setVisibility(View.INVISIBLE);
            // The change is committed only on release, not while dragging, so each drag adds at
            // most one applyMarker.
            switch (activeTool) {

                case 2:
                    // Each tool reacts only to its own bar's id. A release from any other bar
                    // falls through to break without changes.
                    if (seekBar.getId() == AppResourceIds.Ids.customSeekBar) {
                        FaceRegion temp = makeupItems.findById(2);
                        if (temp == null) {
                            // The first commit for a region creates and registers it. Later
                            // commits update the same object found by id, so no duplicates are
                            // added.
                            temp = new FaceRegion(2, progress);

                            makeupItems.addItem(temp);
                            // Only tool 2 also calls addItemsBefore, and it does so before
                            // addItemsFrom, on both the create and update paths.
                            addItemsBefore(activeTool);
                            addItemsFrom(activeTool);

                        } else {
                            temp.setCount(progress);
                            addItemsBefore(activeTool);
                            addItemsFrom(activeTool);
                        }

                        //save and apply
                        drawItems.add(applyMarker);
                        // Pending changes are dropped once the value is committed. The null check
                        // allows the list to be absent.
                        if (pendingChanges != null)
                            pendingChanges.clear();

                    }
                    break;

                case 3:

                    if (seekBar.getId() == AppResourceIds.Ids.maq_seekbar_single) {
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
                        if (pendingChanges != null)
                            pendingChanges.clear();

                    }
                    break;

                case 4:

                    if (seekBar.getId() == AppResourceIds.Ids.maq_seekbar_single) {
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
                        if (pendingChanges != null)
                            pendingChanges.clear();

                    }
                    break;

                case 5:

                    if (seekBar.getId() == AppResourceIds.Ids.maq_seekbar_single) {
                        FaceRegion temp = makeupItems.findById(5);
                        if (temp == null) {
                            // The 50 passed here is overwritten straight away by setCount, so the
                            // stored count ends up as the slider value.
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
                        if (pendingChanges != null)
                            pendingChanges.clear();

                    }
                    break;

                case 6:

                    if (seekBar.getId() == AppResourceIds.Ids.maq_seekbar_single) {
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
                        if (pendingChanges != null)
                            pendingChanges.clear();

                    }
                    break;

                case 7:

                    if (seekBar.getId() == AppResourceIds.Ids.maq_seekbar_single) {
                        FaceRegion temp = makeupItems.findById(7);
                        if (temp == null) {
                            // As with tool 5, the constructor value is replaced by
                            // setCount(progress) before the region is added.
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
                        if (pendingChanges != null)
                            pendingChanges.clear();

                    }
                    break;
                case 8:

                    if (seekBar.getId() == AppResourceIds.Ids.maq_seekbar_single) {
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
                        if (pendingChanges != null)
                            pendingChanges.clear();

                    }
                    break;

                case 9:

                    if (seekBar.getId() == AppResourceIds.Ids.maq_seekbar_single) {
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
                        if (pendingChanges != null)
                            pendingChanges.clear();

                    }
                    break;

                case 10:
                    // Tool 10 uses two bars on one region. The first bar sets the count and the
                    // second sets the size.
                    if (seekBar.getId() == AppResourceIds.Ids.maq_seekbar_multi_1) {
                        FaceRegion temp = makeupItems.findById(10);
                        if (temp == null) {
                            // When the first bar creates the region, the other value is seeded
                            // with a fixed 50.
                            temp = new FaceRegion(10, progress, 50);

                            makeupItems.addItem(temp);

                            addItemsFrom(activeTool);

                        } else {
                            temp.setCount(progress);

                            addItemsFrom(activeTool);
                        }

                        //save and apply
                        drawItems.add(applyMarker);
                        if (pendingChanges != null)
                            pendingChanges.clear();




                    } else if (seekBar.getId() == AppResourceIds.Ids.maq_seekbar_multi_2) {
                        FaceRegion temp = makeupItems.findById(10);
                        if (temp == null) {
                            // When the second bar creates the region, the other value is seeded
                            // with a fixed 75.
                            temp = new FaceRegion(10, 75, progress);

                            makeupItems.addItem(temp);

                            addItemsFrom(activeTool);

                        } else {
                            temp.setSize(progress);
                            addItemsFrom(activeTool);
                        }

                        //save and apply
                        drawItems.add(applyMarker);
                        if (pendingChanges != null)
                            pendingChanges.clear();

                    }
                    break;

                case 11:

                    if (seekBar.getId() == AppResourceIds.Ids.maq_seekbar_single) {
                        FaceRegion temp = makeupItems.findById(11);
                        if (temp == null) {
                            temp = new FaceRegion(11, progress);

                            makeupItems.addItem(temp);

                            addItemsFrom(activeTool);

                        } else {
                            // For an existing region in tools 11 and 12, enabled is set to false
                            // before the new count is stored.
                            temp.enabled = false;
                            temp.setCount(progress);
                            addItemsFrom(activeTool);
                        }

                        //save and apply
                        drawItems.add(applyMarker);
                        if (pendingChanges != null)
                            pendingChanges.clear();

                    }
                    break;
                case 12:

                    if (seekBar.getId() == AppResourceIds.Ids.maq_seekbar_single) {
                        FaceRegion temp = makeupItems.findById(12);
                        if (temp == null) {
                            temp = new FaceRegion(12, progress);

                            makeupItems.addItem(temp);

                            addItemsFrom(activeTool);

                        } else {
                            temp.enabled = false;
                            temp.setCount(progress);
                            addItemsFrom(activeTool);
                        }

                        //save and apply
                        drawItems.add(applyMarker);
                        if (pendingChanges != null)
                            pendingChanges.clear();

                    }
                    break;


                case 13:

                    if (seekBar.getId() == AppResourceIds.Ids.maq_seekbar_single) {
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
                        if (pendingChanges != null)
                            pendingChanges.clear();

                    }
                    break;

                case 14:

                    if (seekBar.getId() == AppResourceIds.Ids.maq_seekbar_single) {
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
                        if (pendingChanges != null)
                            pendingChanges.clear();

                    }
                    break;

                case 15:

                    if (seekBar.getId() == AppResourceIds.Ids.maq_seekbar_single) {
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
                        if (pendingChanges != null)
                            pendingChanges.clear();

                    }
                    break;
            }
        }

        // This holds the last value reported to this listener by any bar, clamped below. It starts
        // at 0. A release with no prior change event commits whatever value is left here.
        int progress;

        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            this.progress = i;


            // Every tool except 2 is held to 0..100 and shown as is.
            if (activeTool != 2) {
                if (this.progress < 0)
                    this.progress = 0;

                if (this.progress > 100)
                    this.progress = 100;
                // String.format uses the default locale, so the digits follow the device's locale.
                progressText.setText(String.format("%d", this.progress));
            } else {     // the custom seek bar runs from 0 to 200 and is shown centred on zero
                if (this.progress < 0)
                    this.progress = 0;

                if (this.progress > 200)
                    this.progress = 200;
                progressText.setText(String.format("%d", this.progress - 100));
            }
        }
    };

    int[] offsets = new int[4];
    Matrix imageMatrix = new Matrix();
    Matrix rightMatrix = new Matrix();
    Matrix leftMatrix = new Matrix();
    Matrix rightMatrix2 = new Matrix();
    Bitmap faceMaskBitmap = null;
    Bitmap lipBitmap = null;
    Bitmap eyeBitmap = null;
    Bitmap browBitmap = null;
    double referenceLength = 0.0;
    List<FaceRegion> historyList = new ArrayList<>();
    boolean isTracking = false;
    boolean isSaved = false;
    /**
     * These two fields are set here and not read in this class.
     */
    int minFaceCount = 3;
    int maxFaceCount = 4;
}
