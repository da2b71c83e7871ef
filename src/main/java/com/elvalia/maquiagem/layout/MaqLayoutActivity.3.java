package com.elvalia.maquiagem.layout;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import com.elvalia.maquiagem.AppResourceIds;
import com.elvalia.maquiagem.MakeupDrawer;
import com.elvalia.maquiagem.MakeupItemList;
import com.elvalia.maquiagem.MaquiagemJNI;
import com.elvalia.maquiagem.model.FaceLandmarks;
import com.elvalia.maquiagem.model.FaceRegion;
import com.elvalia.maquiagem.model.IndexedValue;
import mask.ImageUtils;
import java.util.ArrayList;
import java.util.List;

public class MaqLayoutActivity extends AppCompatActivity {

    Context context = this;
    int defaultIndex;

    TextView label2;
    TextView firstLabel;
    SeekBar firstSeekBar;
    SeekBar multiSeekBar2;
    SeekBar mainSeekBar;
    SeekBar seekBarMulti2;
    ViewFlipper viewFlipper;
    private TextView blushColorLabel, blushPatternLabel, eyelashColorLabel, eyelashPatternLabel;
    private TextView eyelineColorLabel, eyelinePatternLabel, contourColorLabel, contourPatternLabel;

    ViewSwitcher blushSwitcher;
    ViewSwitcher eyelashSwitcher;
    ViewSwitcher eyelineSwitcher;
    ViewSwitcher contourSwitcher;
    ArrayList<TextView> textViews = new ArrayList<>();
    boolean faceDetected = false;
    ViewGroup mainLayout;
    FaceLandmarks currentFace;
    List<FaceLandmarks> appliedMakeups = new ArrayList<>();
    /**
     * Field defaults start at 1 (blushPattern at 2), the same values the tool handlers fall back
     * to when an index is 0.
     */
    int lipIndex = 1;

    int baseIntensity = 1;
    int browStyle = 1;
    int blushColorIndex = 1;
    int blushPattern = 2;
    int eyelashPattern = 1;
    int blushStyle = 1;
    int eyelinePattern = 1;
    int contourStyle = 1;
    int brushStyle = 1;
    int blendStyle = 1;
    View acneHelpView;
    MakeupItemList makeupItems = new MakeupItemList();
    List<FaceRegion> pendingChanges = new ArrayList<>();
    ColorAdapter baseColorPicker;
    ColorAdapter eyeColorAdapter;
    ColorAdapter blushColorAdapter;
    ColorAdapter eyelineColorAdapter;
    ColorAdapter leftEyePoints;
    ColorAdapter eyelashColorAdapter;
    ColorPickerAdapter eyelashPatternAdapter;
    ColorPickerAdapter blushPatternAdapter;
    ColorPickerAdapter eyeTask;
    ColorPickerAdapter cheekTask;
    ColorPickerAdapter browTask;
    Bitmap sourceBitmap;
    Bitmap editBitmap;
    Bitmap backupBitmap;
    int activeTool = -1;
    List<IndexedValue> drawItems = new ArrayList<>();
    boolean isReady = true;
    MaquiagemView maquiagemView;
    Canvas canvas;
    /**
     * These marker instances are shared, and each click appends the same object again, so
     * drawItems can hold one instance many times.
     */
    IndexedValue acneMarker = new IndexedValue(null, 27);
    IndexedValue applyMarker = new IndexedValue(null, 28);

    IndexedValue clearAction = new IndexedValue(null, 26);
    /**
     * Built during field initialization, so it boxes whatever defaultIndex holds at that moment.
     * That is 0, because defaultIndex has no initializer. Later changes to defaultIndex do not
     * reach this marker.
     */
    IndexedValue defaultAction = new IndexedValue(defaultIndex, 25);

    Bitmap previewBitmap;

    Bitmap faceBitmap;
    Bitmap overlayBitmap;

    Bitmap compareFaceBitmap;
    String imagePath;

    /**
     * Recycles every bitmap this activity holds. The fields keep pointing at the recycled bitmaps,
     * so code that can run later has to check isRecycled(), as onActivityResult does for
     * sourceBitmap.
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
     * Needs seekBarMulti2 and every adapter set up before it runs; only maquiagemView may be null.
     */
    private void resetAllControls() {
        if (maquiagemView != null) {
            maquiagemView.showFirstLayer = false;
            maquiagemView.showThirdLayer = false;
            maquiagemView.showSecondLayer = false;
        }
        // 100 is also the value the slim tool shows when it has no stored item.
        seekBarMulti2.setProgress(100);
        // The indices go to 0, not to their field defaults. Each tool handler turns a 0 back into
        // its default (1, or 2 for blushPattern) when it creates a new FaceRegion, so a 0 set here
        // is not written into a new item.
        lipIndex = 0;
        // Each index is paired with one adapter, and myClickHandler uses the same pairing, for
        // example blushStyle with eyelashColorAdapter and blendStyle with browTask. Change both
        // places together.
        leftEyePoints.selectItem(lipIndex, false);
        baseIntensity = 0;
        baseColorPicker.selectItem(baseIntensity, false);
        browStyle = 0;
        eyeColorAdapter.selectItem(browStyle, false);
        blushColorIndex = 0;
        blushColorAdapter.selectItem(blushColorIndex, false);
        blushPattern = 0;
        blushPatternAdapter.selectColor(blushPattern, false);
        blushStyle = 0;
        eyelashColorAdapter.selectItem(blushStyle, false);
        eyelashPattern = 0;
        eyelashPatternAdapter.selectColor(eyelashPattern, false);
        contourStyle = 0;
        eyelineColorAdapter.selectItem(contourStyle, false);
        eyelinePattern = 0;
        eyeTask.selectColor(eyelinePattern, false);
        brushStyle = 0;
        cheekTask.selectColor(brushStyle, false);
        blendStyle = 0;
        browTask.selectColor(blendStyle, false);
        // With the list empty, the next tap on any tool creates a new FaceRegion with its starting
        // values instead of finding the old one.
        makeupItems.getItems().clear();
        if (pendingChanges != null) {
            pendingChanges.clear();
        }
        // drawItems is only appended to here, never cleared. These five entries go in this fixed
        // order after the makeup list is emptied, and the second wraps the current sourceBitmap.
        drawItems.add(clearAction);
        drawItems.add(new IndexedValue(sourceBitmap, 24));
        drawItems.add(defaultAction);
        drawItems.add(acneMarker);
        drawItems.add(applyMarker);
    }

    /**
     * Blurs the square of side 2 * radius centred on (centerX, centerY) and draws it back at the
     * same place. For centre (100, 80) and radius 20 the square spans x 80 to 120 and y 60 to 100,
     * a 40 by 40 bitmap. A square that ends exactly on an edge still passes, since centerX +
     * radius may equal the width. radius must be at least 1, because Bitmap.createBitmap rejects a
     * zero width or height.
     */
    private void blurRegion(int centerX, int centerY, int radius) {
        // Regions that reach past the bitmap edges are skipped
        if (centerX - radius < 0 || centerX + radius > editBitmap.getWidth() ||
                centerY - radius < 0 || centerY + radius > editBitmap.getHeight()) {
            // A skipped region still sets isReady, the same as the blurred path.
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
     * Back first closes the acne help overlay and stops there. Only when the overlay is hidden
     * does back pop a fragment, and with an empty back stack it closes the editor.
     */
    @Override
    public void onBackPressed() {
        if (acneHelpView != null && acneHelpView.getVisibility() == View.VISIBLE) {
            acneHelpView.setVisibility(View.GONE);
            return;
        }
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            closeEditor();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Only request code 20 is handled. On RESULT_OK the "result" extra picks the face, falling
     * back to defaultIndex when the extra is absent. On RESULT_CANCELED defaultIndex is used. Any
     * other result code keeps the current face.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 20) {
            if (resultCode == RESULT_OK) {
                int defValue = defaultIndex;
                int index = data.getIntExtra("result", defValue);
                // size >= index + 1 means index < size. With two faces, index 1 is accepted, while
                // index 2 clears faceDetected and returns without applying makeup.
                if (appliedMakeups == null || appliedMakeups.size() >= index + 1) {
                    currentFace = appliedMakeups.get(index);
                } else {
                    faceDetected = false;
                    return;
                }
            }
            if (resultCode == RESULT_CANCELED) {
                if (appliedMakeups == null || appliedMakeups.size() >= defaultIndex + 1) {
                    currentFace = appliedMakeups.get(defaultIndex);
                } else {
                    faceDetected = false;
                    return;
                }
            }
            currentFace.setSelected(MakeupDrawer.isEyeOpen(defaultIndex));
            // Decoded again when missing or recycled, so ApplyMakeupTask is never handed a
            // recycled source.
            if (sourceBitmap == null || sourceBitmap.isRecycled()) {
                sourceBitmap = ImageUtils.decodeOrientedBitmap(imagePath, 1200);
            }
            new ApplyMakeupTask(sourceBitmap, false).execute();
        }
    }

    /**
     * Resets every tab to grey, then tints tab id; a negative id leaves all tabs plain. Index 1 of
     * getCompoundDrawables() is the top drawable, so every tab needs one. The handlers pass ids up
     * to 14, so textViews must hold at least 15 tabs.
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
     * Shared handler for the tool buttons, the colour and pattern labels, help, save, apply and
     * back. activeTool holds the id of the open tool and is also the id used to look up its
     * FaceRegion; -1 means no tool is open.
     */
    public void myClickHandler(View view) {
        int id = view.getId();
        // Cleared on every click, including the label, help and save buttons. Only the acne button
        // sets it back, and it does so before its already-open check, so re-tapping acne also
        // restores it.
        maquiagemView.isSpotsReady = false;
        firstLabel.setVisibility(View.INVISIBLE);
        label2.setVisibility(View.INVISIBLE);
        if (id == AppResourceIds.id.beauty_button_eyecolor) {
            if (!faceDetected) {
                showDetectFailed();
                return;
            }
            // Re-tapping the open tool returns here, so its seek bars and selections are not set
            // again. Eye bag, brighten and nose have no such check and rerun their whole setup on
            // every tap.
            if (activeTool == 10) {
                return;
            }
            viewFlipper.setDisplayedChild(0);
            viewFlipper.setVisibility(View.VISIBLE);
            highlightTab(0);
            activeTool = 10;
            // Decoded mutable so it can be changed in place. It is loaded once and decoded again
            // only after being recycled.
            if (faceBitmap == null || faceBitmap.isRecycled()) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inMutable = true;
                faceBitmap = BitmapFactory.decodeResource(context.getResources(), AppResourceIds.drawable.beauty_lens, opts);
            }
            FaceRegion makeupItem = makeupItems.findById(activeTool);
            if (makeupItem == null) {
                makeupItem = new FaceRegion(activeTool, 75, 50);
                // A 0 left by resetAllControls is replaced by 1 before it is stored. The fallback
                // only applies to a new item; an existing item keeps its stored values.
                browStyle = browStyle != 0 ? browStyle : 1;
                makeupItem.setEnd(browStyle);
                makeupItems.addItem(makeupItem);
            }
            // In every tool addItemsBefore runs before addItemsFrom, and applyMarker is appended
            // after both, before pendingChanges is cleared.
            addItemsBefore(activeTool);
            firstSeekBar.setVisibility(View.VISIBLE);
            firstSeekBar.setProgress(makeupItem.getCount());
            multiSeekBar2.setVisibility(View.VISIBLE);
            multiSeekBar2.setProgress(makeupItem.getSize());
            firstLabel.setVisibility(View.VISIBLE);
            label2.setVisibility(View.VISIBLE);
            mainSeekBar.setVisibility(View.GONE);
            eyeColorAdapter.selectItem(browStyle, false);
            addItemsFrom(activeTool);
            drawItems.add(applyMarker);
            if (pendingChanges != null)
                pendingChanges.clear();
        } else if (id == AppResourceIds.id.beauty_button_lips) {
            if (!faceDetected) {
                showDetectFailed();
                return;
            }

            // Lips wraps its setup in a check instead of returning early, so a re-tap does
            // nothing, the same as in the other tools.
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
                leftEyePoints.selectItem(lipIndex, false);
                addItemsFrom(activeTool);
                drawItems.add(applyMarker);
                if (pendingChanges != null)
                    pendingChanges.clear();
            }

        } else if (id == AppResourceIds.id.beauty_button_teeth) {
            if (!faceDetected) {
                showDetectFailed();
                return;
            }
            if (activeTool == 6) {
                return;
            }
            // Child 9 is shared by every tool without a panel of its own, by save and by the
            // fallback branch. Teeth also hides the flipper, while skin, eye bag, enlarge,
            // brighten and nose keep whatever visibility it had.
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
            if (pendingChanges != null)
                pendingChanges.clear();
        } else if (id == AppResourceIds.id.beauty_button_blush) {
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
                // The blush pattern falls back to 2, matching its field default, while the colour
                // falls back to 1.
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
            if (pendingChanges != null)
                pendingChanges.clear();
        } else if (id == AppResourceIds.id.beauty_button_base) {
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
                baseIntensity = baseIntensity != 0 ? baseIntensity : 1;
                makeupItem.setEnd(baseIntensity);
                makeupItems.addItem(makeupItem);
            }
            addItemsBefore(activeTool);
            mainSeekBar.setVisibility(View.VISIBLE);
            mainSeekBar.setProgress(makeupItem.getCount());
            firstSeekBar.setVisibility(View.GONE);
            multiSeekBar2.setVisibility(View.GONE);
            baseColorPicker.selectItem(baseIntensity, false);
            addItemsFrom(activeTool);
            drawItems.add(applyMarker);
            if (pendingChanges != null)
                pendingChanges.clear();
        } else if (id == AppResourceIds.id.beauty_button_skin) {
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
            if (pendingChanges != null)
                pendingChanges.clear();
        } else if (id == AppResourceIds.id.beauty_button_acne) {
            if (!faceDetected) {
                showDetectFailed();
                return;
            }
            // Set before the already-open check, so it is restored even when acne is re-tapped.
            // Acne appends acneMarker instead of applyMarker and leaves makeupItems and
            // pendingChanges as they are.
            maquiagemView.isSpotsReady = true;
            if (activeTool == 20) {
                return;
            }
            highlightTab(10);
            viewFlipper.setDisplayedChild(7);
            viewFlipper.setVisibility(View.VISIBLE);
            firstSeekBar.setVisibility(View.INVISIBLE);
            multiSeekBar2.setVisibility(View.INVISIBLE);
            mainSeekBar.setVisibility(View.GONE);
            activeTool = 20;
            drawItems.add(acneMarker);
        } else if (id == AppResourceIds.id.beauty_button_slim) {
            if (!faceDetected) {
                showDetectFailed();
                return;
            }
            if (activeTool == 2) {
                return;
            }
            highlightTab(11);
            viewFlipper.setDisplayedChild(4);
            viewFlipper.setVisibility(View.VISIBLE);
            activeTool = 2;
            seekBarMulti2.setVisibility(View.VISIBLE);
            mainSeekBar.setVisibility(View.GONE);
            firstSeekBar.setVisibility(View.GONE);
            multiSeekBar2.setVisibility(View.GONE);
            // No slim item is created here. Without one the bar starts at 100 and addItemsBefore
            // and addItemsFrom are skipped, while applyMarker is still appended.
            FaceRegion makeupItem = makeupItems.findById(activeTool);
            if (makeupItem == null) {
                seekBarMulti2.setProgress(100);
            } else {
                seekBarMulti2.setProgress(makeupItem.getCount());
                addItemsBefore(activeTool);
                addItemsFrom(activeTool);
            }
            drawItems.add(applyMarker);
            if (pendingChanges != null)
                pendingChanges.clear();
        } else if (id == AppResourceIds.id.beauty_button_eye_bag) {
            if (!faceDetected) {
                showDetectFailed();
                return;
            }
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
            if (pendingChanges != null)
                pendingChanges.clear();
        } else if (id == AppResourceIds.id.beauty_button_enlarge) {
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
            if (pendingChanges != null)
                pendingChanges.clear();
        } else if (id == AppResourceIds.id.beauty_button_brighten) {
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
            if (pendingChanges != null)
                pendingChanges.clear();
        } else if (id == AppResourceIds.id.beauty_button_nose) {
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
            if (pendingChanges != null)
                pendingChanges.clear();
        } else if (id == AppResourceIds.id.beauty_button_contour) {
            if (!faceDetected) {
                showDetectFailed();
                return;
            }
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
                // Contour stores brushStyle as the end value and blendStyle as the start value,
                // both falling back to 1.
                brushStyle = brushStyle == 0 ? 1 : brushStyle;
                blendStyle = blendStyle != 0 ? blendStyle : 1;
                makeupItem.setEnd(brushStyle);
                makeupItem.setStart(blendStyle);
                makeupItems.addItem(makeupItem);
            }
            addItemsBefore(activeTool);
            mainSeekBar.setVisibility(View.VISIBLE);
            mainSeekBar.setProgress(makeupItem.getCount());
            firstSeekBar.setVisibility(View.GONE);
            multiSeekBar2.setVisibility(View.GONE);
            browTask.selectColor(blendStyle, false);
            cheekTask.selectColor(brushStyle, false);
            addItemsFrom(activeTool);
            drawItems.add(applyMarker);
            if (pendingChanges != null)
                pendingChanges.clear();
        } else if (id == AppResourceIds.id.beauty_button_eyelash) {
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
            if (make == null) {
                make = new FaceRegion(activeTool, 50);
                blushStyle = blushStyle == 0 ? 1 : blushStyle;
                eyelashPattern = eyelashPattern == 0 ? 1 : eyelashPattern;
                make.setEnd(blushStyle);
                make.setStart(eyelashPattern);
                // Only eyelash and eyeline set enabled on a new item.
                make.enabled = true;
                makeupItems.addItem(make);
            }
            addItemsBefore(activeTool);
            mainSeekBar.setVisibility(View.VISIBLE);
            mainSeekBar.setProgress(make.getCount());
            firstSeekBar.setVisibility(View.GONE);
            multiSeekBar2.setVisibility(View.GONE);
            eyelashPatternAdapter.selectColor(eyelashPattern, false);
            eyelashColorAdapter.selectItem(blushStyle, false);
            addItemsFrom(activeTool);
            drawItems.add(applyMarker);
            if (pendingChanges != null)
                pendingChanges.clear();
        } else if (id == AppResourceIds.id.beauty_button_eyeline) {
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
                makeupItem = new FaceRegion(activeTool, 50);

                contourStyle = contourStyle == 0 ? 1 : contourStyle;
                eyelinePattern = eyelinePattern == 0 ? 1 : eyelinePattern;
                makeupItem.setEnd(contourStyle);
                makeupItem.setStart(eyelinePattern);
                makeupItem.enabled = true;
                makeupItems.addItem(makeupItem);
            }
            addItemsBefore(activeTool);
            mainSeekBar.setVisibility(View.VISIBLE);
            mainSeekBar.setProgress(makeupItem.getCount());
            firstSeekBar.setVisibility(View.GONE);
            multiSeekBar2.setVisibility(View.GONE);
            eyeTask.selectColor(eyelinePattern, false);
            eyelineColorAdapter.selectItem(contourStyle, false);
            addItemsFrom(activeTool);
            drawItems.add(applyMarker);
            if (pendingChanges != null)
                pendingChanges.clear();
        } else if (id == AppResourceIds.id.maq_blush_color_label) {
            // The colour label shows child 0 and the pattern label child 1. Exactly one label of
            // each pair keeps the highlight background, and resource 0 removes the other's.
            blushSwitcher.setDisplayedChild(0);
            blushColorLabel.setBackgroundResource(AppResourceIds.color.beauty_color_recylcer_bg);
            blushPatternLabel.setBackgroundResource(0);
        } else if (id == AppResourceIds.id.maq_blush_pattern_label) {
            blushSwitcher.setDisplayedChild(1);
            blushColorLabel.setBackgroundResource(0);
            blushPatternLabel.setBackgroundResource(AppResourceIds.color.beauty_color_recylcer_bg);
        } else if (id == AppResourceIds.id.maq_eyelash_color_label) {
            eyelashSwitcher.setDisplayedChild(0);
            eyelashColorLabel.setBackgroundResource(AppResourceIds.color.beauty_color_recylcer_bg);
            eyelashPatternLabel.setBackgroundResource(0);
        } else if (id == AppResourceIds.id.maq_eyelash_pattern_label) {
            eyelashSwitcher.setDisplayedChild(1);
            eyelashColorLabel.setBackgroundResource(0);
            eyelashPatternLabel.setBackgroundResource(AppResourceIds.color.beauty_color_recylcer_bg);
        } else if (id == AppResourceIds.id.maq_eyeline_color_label) {
            eyelineSwitcher.setDisplayedChild(0);
            eyelineColorLabel.setBackgroundResource(AppResourceIds.color.beauty_color_recylcer_bg);
            eyelinePatternLabel.setBackgroundResource(0);
        } else if (id == AppResourceIds.id.maq_eyeline_pattern_label) {
            eyelineSwitcher.setDisplayedChild(1);
            eyelineColorLabel.setBackgroundResource(0);
            eyelinePatternLabel.setBackgroundResource(AppResourceIds.color.beauty_color_recylcer_bg);
        } else if (id == AppResourceIds.id.maq_contour_color_label) {
            contourSwitcher.setDisplayedChild(0);
            contourColorLabel.setBackgroundResource(AppResourceIds.color.beauty_color_recylcer_bg);
            contourPatternLabel.setBackgroundResource(0);
        } else if (id == AppResourceIds.id.maq_contour_pattern_label) {
            contourSwitcher.setDisplayedChild(1);
            contourColorLabel.setBackgroundResource(0);
            contourPatternLabel.setBackgroundResource(AppResourceIds.color.beauty_color_recylcer_bg);
        } else if (id == AppResourceIds.id.maq_help) {
            if (mainLayout == null) {
                mainLayout = (ViewGroup) findViewById(AppResourceIds.id.maq_main_layout);
            }
            if (acneHelpView == null) {
                // Inflated against mainLayout for its layout parameters but not attached. It is
                // added only when it has no parent, since adding a view that already has one
                // throws.
                acneHelpView = getLayoutInflater().inflate(AppResourceIds.layout.maq_acne_help, mainLayout, false);
            }
            if (acneHelpView.getParent() == null) {
                mainLayout.addView(acneHelpView);
            }
            if (acneHelpView.getVisibility() != View.VISIBLE) {
                acneHelpView.setVisibility(View.VISIBLE);
            }
        } else if (id == AppResourceIds.id.beauty_acne_help_layout) {
            if (acneHelpView != null && acneHelpView.getVisibility() == View.VISIBLE) {
                acneHelpView.setVisibility(View.GONE);
            }
        } else if (id == AppResourceIds.id.maq_button_save_image) {
            viewFlipper.setDisplayedChild(9);
            SaveImageTask saveImageTask = new SaveImageTask();
            saveImageTask.execute(3);
        } else if (id == AppResourceIds.id.maq_landmark_apply) {
            // Goes through onBackPressed so an open help overlay is closed first; otherwise a
            // fragment is popped or the editor closed.
            drawItems.add(applyMarker);
            onBackPressed();
        }
        else if (id == AppResourceIds.id.maq_back){
            drawItems.add(applyMarker);
            onBackPressed();
        }
        else {
            // Any other clicked id shows child 9.
            viewFlipper.setDisplayedChild(9);
            viewFlipper.setVisibility(View.VISIBLE);
        }
    }

}
