/*
 * Lets the user correct face landmarks by hand. It hosts a ManualLandmarkView over the shared
 * editor image and a small preview image with guide points. Each dragged point and each flip of
 * the mouth switch is written into the shared edit list, after which the activity is asked to
 * refresh the current layer. While a landmark is held, the preview zooms around the matching guide
 * point, and on release it animates back to its fitted position. newInstance must fill the static
 * fields before onCreateView reads them, and the preview is fitted only after layout, in a posted
 * runnable.
 */
package com.elvalia.maquiagem.layout;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elvalia.maquiagem.R;
import com.elvalia.maquiagem.model.FaceLandmarks;
import com.elvalia.maquiagem.model.FaceRegion;
import com.elvalia.maquiagem.model.LandmarkPoint;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ManualLandmarkFragment extends Fragment {
    /**
     * These static fields are set by newInstance and read in onCreateView, so newInstance must run
     * first. All instances share them, and they keep the last values passed until the fragment is
     * closed for good (onDestroy outside a configuration change).
     */
    static List<FaceRegion> landmarkEdits;
    static FaceLandmarks faceModel;
    static Bitmap sourceBitmap;
    static int editLayer;
    static MaquiagemView maquiagemView;
    /**
     * Built in onCreateView; its selectedIndex decides which guide point the preview highlights
     * and zooms around.
     */
    ManualLandmarkView landmarkView;

    /**
     * Maps the preview image into the preview view. fitImageToView resets it, both animations
     * rewrite it, and it is pushed to previewView with setImageMatrix.
     */
    Matrix imageMatrix = new Matrix();
    /**
     * Set on press, so a release only animates the preview back after a press has started a zoom.
     */
    boolean isPressed = false;
    float[] matrixValues = new float[9];
    Matrix tempMatrix = new Matrix();
    float[] touchPoint = new float[2];
    /**
     * Scale at which the whole preview image fits its view; a factor of 1 or less is applied only
     * while the zoom stays above it.
     */
    float fitScale = 1.0f;
    PointF selectedPoint;
    float imageWidth;
    float imageHeight;
    /**
     * Image bounds in view coordinates at the moment of release; the return animation moves from
     * here to fittedRect.
     */
    RectF startRect = new RectF();
    RectF imageBounds = new RectF();
    RectF targetRect = new RectF();
    RectF fittedRect = new RectF();
    /**
     * Frame counter for animateMatrix; 20 frames posted 15 ms apart give an animation of about 300
     * ms.
     */
    int animStep = 0;
    int animSteps = 20;
    int animDelay = 15;
    ImageViewLandmark previewView;
    // Reference landmark positions drawn as guides on the preview image
    PointF[] landmarkPoints = {
            new PointF(312.01135f, 572.35535f),
            new PointF(315.4124f, 659.6604f),
            new PointF(327.19333f, 718.07404f),
            new PointF(346.33728f, 802.99475f),
            new PointF(383.1526f, 892.3331f),
            new PointF(426.34924f, 954.18286f),
            new PointF(481.81763f, 996.8887f),
            new PointF(538.75867f, 1036.1583f),
            new PointF(605.4883f, 1046.341f),
            new PointF(677.1842f, 1040.0853f),
            new PointF(745.4153f, 996.77936f),
            new PointF(795.4841f, 938.3658f),
            new PointF(846.53467f, 876.51605f),
            new PointF(874.0234f, 802.8852f),
            new PointF(891.6947f, 726.8002f),
            new PointF(909.85693f, 651.2063f),
            new PointF(918.2017f, 572.17615f),
            new PointF(348.97253f, 499.97626f),
            new PointF(386.34338f, 472.51782f),
            new PointF(435.67773f, 466.73944f),
            new PointF(484.75995f, 473.92633f),
            new PointF(533.18506f, 491.6124f),
            new PointF(688.4967f, 489.86127f),
            new PointF(737.59174f, 472.95856f),
            new PointF(787.7213f, 465.54022f),
            new PointF(837.26514f, 473.9277f),
            new PointF(873.67194f, 504.3003f),
            new PointF(610.23505f, 565.4019f),
            new PointF(610.7151f, 616.26434f),
            new PointF(611.4498f, 666.5372f),
            new PointF(613.0748f, 714.7013f),
            new PointF(560.06055f, 759.37476f),
            new PointF(585.52f, 766.6233f),
            new PointF(611.95935f, 770.0812f),
            new PointF(638.25146f, 766.02454f),
            new PointF(663.91693f, 758.6013f),
            new PointF(412.61072f, 574.1399f),
            new PointF(454.8256f, 550.0873f),
            new PointF(488.69568f, 550.0873f),
            new PointF(532.3832f, 583.95734f),
            new PointF(490.16827f, 597.7017f),
            new PointF(446.97168f, 598.1926f),
            new PointF(692.4071f, 579.04865f),
            new PointF(732.1676f, 549.1055f),
            new PointF(772.9099f, 550.5781f),
            new PointF(811.0348f, 570.49646f),
            new PointF(771.9281f, 598.6835f),
            new PointF(734.1311f, 599.6652f),
            new PointF(497.41782f, 847.5549f),
            new PointF(536.63635f, 833.10583f),
            new PointF(571.65283f, 825.18896f),
            new PointF(611.12195f, 828.7257f),
            new PointF(653.1374f, 825.4655f),
            new PointF(684.9596f, 836.85535f),
            new PointF(725.18994f, 850.49927f),
            new PointF(692.3257f, 889.78107f),
            new PointF(651.62683f, 911.7416f),
            new PointF(610.54834f, 917.22455f),
            new PointF(569.64404f, 910.9861f),
            new PointF(529.00433f, 887.3527f),
            new PointF(570.14465f, 852.2058f),
            new PointF(611.6128f, 854.51715f),
            new PointF(653.9579f, 854.6939f),
            new PointF(654.2923f, 867.8229f),
            new PointF(611.0395f, 868.7977f),
            new PointF(568.3524f, 864.91077f),
            new PointF(331.64618f, 430.00284f),
            new PointF(350.29926f, 376.00705f),
            new PointF(380.24237f, 325.44736f),
            new PointF(439.14688f, 276.85114f),
            new PointF(520.11145f, 238.04163f),
            new PointF(610.77f, 222.49963f),
            new PointF(690.782f, 234.7714f),
            new PointF(774.7208f, 259.31494f),
            new PointF(841.47925f, 311.8381f),
            new PointF(875.8402f, 371.23346f),
            new PointF(897.4386f, 429.6471f),
            new PointF(312.5022f, 496.2704f),
            new PointF(912.8022f, 491.18246f),
            new PointF(471.32803f, 567.66174f),
            new PointF(750.70245f, 568.77856f)
    };
    /**
     * Guide points drawn by the preview, looked up by the landmark view's selectedIndex, so guide
     * i is used for landmark i. The table above has 81 entries, indices 0 to 80.
     */
    List<PointF> featureGuides = new ArrayList<>();
    /**
     * Applied once per animation frame on the current scale, so 20 frames compound to about 5.66
     * times the scale at press.
     */
    float zoomInFactor = 1.0905077f;
    float zoomOutFactor = 0.91700405f;
    /**
     * Kept so the next animation can remove this one's queued frames before it starts.
     */
    Runnable pendingAnimation;
    TextView mouthLabel;

    /**
     * Passes the image, editor view, model, edit list and layer through static fields rather than
     * fragment arguments; the returned fragment carries no arguments of its own.
     */
    public static ManualLandmarkFragment newInstance(Bitmap image, MaquiagemView view, FaceLandmarks landmarks, List<FaceRegion> edits, int layer) {
        sourceBitmap = image;
        faceModel = landmarks;
        landmarkEdits = edits;
        editLayer = layer;
        maquiagemView = view;
        ManualLandmarkFragment fragment = new ManualLandmarkFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        if (faceModel == null) {
            // Recreated by the system in a new process, where newInstance never ran: there is no
            // face to edit, so the landmark screen takes itself off the back stack.
            getFragmentManager().popBackStack();
            return null;
        }
        View root = inflater.inflate(R.layout.activity_manuel_landmark, container, false);
        FrameLayout landmarkContainer = (FrameLayout) root.findViewById(R.id.landmark_view_container);
        // Runs on every onCreateView and appends to the same list without clearing it first.
        for (int i = 0; i < this.landmarkPoints.length; i++) {
            this.featureGuides.add(this.landmarkPoints[i]);
        }
        // The landmark view draws through maquiagemView and edits the points held by faceModel;
        // the listener below routes press and release to the preview animation and changes to the
        // edit list.
        this.landmarkView = new ManualLandmarkView(getActivity(), sourceBitmap, faceModel, maquiagemView);
        this.landmarkView.setLandmarkListener(new ManualLandmarkView.LandmarkListener() {
            @Override
            public void onLandmarkPressed(float x, float y) {
                ManualLandmarkFragment.this.onLandmarkPressed(x, y);
            }

            @Override
            public void onLandmarkChanged(LandmarkPoint point, int index) {
                // Looks for an earlier kind-0 edit whose owner has the same landmark index and
                // swaps in the new point. Only if none exists is one appended, so dragging
                // landmark 12 twice leaves a single entry for 12 from this path.
                boolean found = false;
                Iterator<FaceRegion> it = ManualLandmarkFragment.landmarkEdits.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    FaceRegion existing = it.next();
                    if (existing.getIndex() == 0 && existing.getOwner().getIndex() == index) {
                        existing.setOwner(point);
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    FaceRegion newRegion = new FaceRegion(0, point, index);
                    ManualLandmarkFragment.landmarkEdits.add(newRegion);
                }
                ((MaqLayoutActivity) ManualLandmarkFragment.this.getActivity()).refreshItems(ManualLandmarkFragment.editLayer);
                ManualLandmarkFragment.this.landmarkView.invalidate();
            }

            @Override
            public void onLandmarkReleased(float x, float y) {
                ManualLandmarkFragment.this.onLandmarkReleased(x, y);
            }
        });
        landmarkContainer.addView(this.landmarkView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        this.mouthLabel = (TextView) root.findViewById(R.id.maq_switch_mouth_label);
        // The label and the switch both start from the model's mouth state.
        updateMouthLabel(faceModel.isMouthOpen());
        this.previewView = (ImageViewLandmark) root.findViewById(R.id.maq_landmark_preview);
        this.previewView.setFeatureGuideList(this.featureGuides);
        // Posted so it runs after the preview has been laid out; before that getWidth and
        // getHeight are 0 and the fit scale would be 0.
        this.previewView.post(new Runnable() {
            @Override
            public void run() {
                ManualLandmarkFragment.this.fitImageToView();
                ManualLandmarkFragment.this.previewView.setImageMatrix(ManualLandmarkFragment.this.imageMatrix);
            }
        });
        SwitchCompat mouthSwitch = (SwitchCompat) root.findViewById(R.id.maq_switch_mouth);
        // Set before the listener is attached at the end of this method, so the initial state does
        // not add a mouth edit.
        mouthSwitch.setChecked(faceModel.isMouthOpen());
        final SwitchCompat.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ManualLandmarkFragment.this.updateMouthLabel(isChecked);
                // A single kind-1 edit holds the mouth state. The first toggle appends it and
                // later toggles only update its visibility.
                boolean found = false;
                Iterator<FaceRegion> it = ManualLandmarkFragment.landmarkEdits.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    FaceRegion mark = it.next();
                    if (mark.getIndex() == 1) {
                        mark.setVisible(isChecked);
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    FaceRegion newMark = new FaceRegion(1, isChecked);
                    ManualLandmarkFragment.landmarkEdits.add(newMark);
                }
                ((MaqLayoutActivity) ManualLandmarkFragment.this.getActivity()).refreshItems(ManualLandmarkFragment.editLayer);
                ManualLandmarkFragment.this.landmarkView.invalidate();
            }
        };
        mouthSwitch.setOnCheckedChangeListener(listener);
        return root;
    }

    /**
     * Does nothing when no landmark is selected. Otherwise the selected guide point is mapped
     * through the preview's current matrix into view coordinates, and the preview is scaled around
     * that spot so the guide stays fixed on screen while it zooms.
     */
    void scaleAroundSelected(float scale, float x, float y) {
        if (this.landmarkView.selectedIndex >= 0) {
            this.selectedPoint = this.featureGuides.get(this.landmarkView.selectedIndex);
            this.touchPoint[0] = this.selectedPoint.x;
            this.touchPoint[1] = this.selectedPoint.y;
            this.previewView.getImageMatrix().mapPoints(this.touchPoint);
            this.imageMatrix.postScale(scale, scale, this.touchPoint[0], this.touchPoint[1]);
            this.previewView.setImageMatrix(this.imageMatrix);
        }
    }

    /**
     * Highlights the guide that matches the pressed landmark, then starts the per-frame zoom
     * around it.
     */
    void onLandmarkPressed(float pressedx, float pressedy) {
        this.previewView.setSelectedIndex(this.landmarkView.selectedIndex);
        animateMatrix(this.zoomInFactor, pressedx, pressedy, true);
        this.isPressed = true;
    }

    /**
     * The highlight is cleared first. On a release that follows a press, the image's current
     * on-screen bounds are captured as the start of the return animation.
     */
    void onLandmarkReleased(float pressedx, float pressedy) {
        this.previewView.setSelectedIndex(-1);
        if (this.isPressed) {
            this.startRect.set(0.0f, 0.0f, this.imageWidth, this.imageHeight);
            this.imageMatrix.mapRect(this.startRect);
            animateMatrix(this.zoomOutFactor, pressedx, pressedy, false);
        }
        this.isPressed = false;
    }

    /**
     * Fits the preview image inside its view, keeping its aspect ratio, and centres it. For a
     * 1000x800 view and a 2000x1000 image, scale is min(0.5, 0.8) = 0.5, the image shows at
     * 1000x500, dx = 0, dy = 150, and fittedRect becomes (0, 150, 1000, 650). Needs a drawable set
     * on the preview and a laid-out view.
     */
    private void fitImageToView() {
        Drawable drawable = this.previewView.getDrawable();
        float viewWidth = this.previewView.getWidth();
        float viewHeight = this.previewView.getHeight();
        this.imageWidth = drawable.getIntrinsicWidth();
        this.imageHeight = drawable.getIntrinsicHeight();
        this.imageBounds.set(0.0f, 0.0f, this.imageWidth, this.imageHeight);
        float scale = Math.min(viewWidth / this.imageWidth, viewHeight / this.imageHeight);
        this.fitScale = scale;
        this.imageMatrix.reset();
        this.imageMatrix.postScale(scale, scale);
        float dx = (viewWidth - (this.imageWidth * scale)) / 2.0f;
        float dy = (viewHeight - (scale * this.imageHeight)) / 2.0f;
        this.imageMatrix.postTranslate(dx, dy);
        this.fittedRect.set(0.0f, 0.0f, this.imageWidth, this.imageHeight);
        this.imageMatrix.mapRect(this.fittedRect);
    }

    /**
     * Animates the preview: zooms around the selected landmark, or moves the image back
     * from startRect to the fitted position.
     */
    public void animateMatrix(final float scale, final float pressedx, final float pressedy, final boolean zoomToSelection) {
        // Resetting the counter and removing the old runnable stops two animations from stepping
        // the shared matrix at once.
        this.animStep = 0;
        if (this.pendingAnimation != null) {
            this.previewView.removeCallbacks(this.pendingAnimation);
        }
        this.pendingAnimation = new Runnable() {
            @Override
            public void run() {
                // shouldRerun is worked out before the frame is drawn, so exactly animSteps frames
                // run.
                ManualLandmarkFragment.this.animStep++;
                boolean shouldRerun = ManualLandmarkFragment.this.animStep < ManualLandmarkFragment.this.animSteps;
                if (zoomToSelection) {
                    ManualLandmarkFragment.this.imageMatrix.getValues(ManualLandmarkFragment.this.matrixValues);
                    boolean zoomIn = scale > 1.0f;
                    // MSCALE_X is the x scale. Zooming in is always applied. A factor of 1
                    // or less is applied only while the result stays above fitScale.
                    if (zoomIn || ManualLandmarkFragment.this.matrixValues[Matrix.MSCALE_X] * scale > ManualLandmarkFragment.this.fitScale) {
                        ManualLandmarkFragment.this.scaleAroundSelected(scale, pressedx, pressedy);
                    }
                } else {
                    // Linear interpolation of each edge: at frame k the edge is start - k * (start
                    // - fitted) / 20. For a start left of -500 and a fitted left of 0, frame 10
                    // gives -250, and frame 20 lands exactly on the fitted edge.
                    float left = ManualLandmarkFragment.this.startRect.left - ((ManualLandmarkFragment.this.animStep * (ManualLandmarkFragment.this.startRect.left - ManualLandmarkFragment.this.fittedRect.left)) / ManualLandmarkFragment.this.animSteps);
                    float top = ManualLandmarkFragment.this.startRect.top - ((ManualLandmarkFragment.this.animStep * (ManualLandmarkFragment.this.startRect.top - ManualLandmarkFragment.this.fittedRect.top)) / ManualLandmarkFragment.this.animSteps);
                    float right = ManualLandmarkFragment.this.startRect.right - ((ManualLandmarkFragment.this.animStep * (ManualLandmarkFragment.this.startRect.right - ManualLandmarkFragment.this.fittedRect.right)) / ManualLandmarkFragment.this.animSteps);
                    float bottom = ManualLandmarkFragment.this.startRect.bottom - ((ManualLandmarkFragment.this.animStep * (ManualLandmarkFragment.this.startRect.bottom - ManualLandmarkFragment.this.fittedRect.bottom)) / ManualLandmarkFragment.this.animSteps);
                    ManualLandmarkFragment.this.targetRect.set(left, top, right, bottom);
                    // setRectToRect with FILL maps the full image bounds onto the interpolated
                    // rectangle, so the image's scale and offset come from the rectangle alone.
                    ManualLandmarkFragment.this.imageMatrix.reset();
                    ManualLandmarkFragment.this.imageMatrix.setRectToRect(ManualLandmarkFragment.this.imageBounds, ManualLandmarkFragment.this.targetRect, Matrix.ScaleToFit.FILL);
                    ManualLandmarkFragment.this.previewView.setImageMatrix(ManualLandmarkFragment.this.imageMatrix);
                }
                if (shouldRerun) {
                    // Each frame queues the next one on the preview's message queue until the
                    // counter reaches animSteps.
                    ManualLandmarkFragment.this.previewView.postDelayed(this, ManualLandmarkFragment.this.animDelay);
                }
                ManualLandmarkFragment.this.previewView.postInvalidate();
            }
        };
        this.previewView.post(this.pendingAnimation);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets the editor's view and image go once the screen is closed; a screen recreated for
        // a configuration change still needs them.
        if (!getActivity().isChangingConfigurations()) {
            landmarkEdits = null;
            faceModel = null;
            sourceBitmap = null;
            maquiagemView = null;
        }
    }

    /**
     * Uses getString, so it may only be called while the fragment is attached.
     */
    void updateMouthLabel(boolean isOpen) {
        String label = isOpen ? getString(R.string.mouth_open) : getString(R.string.mouth_closed);
        this.mouthLabel.setText(label);
    }
}
