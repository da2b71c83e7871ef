/*
 * Lets the user pick one face among several found in a photo and returns the choice to the caller.
 * onCreate decodes the photo, rebuilds the face rectangles from a flat int array in the intent,
 * and adds a FaceSelectView to the layout. faceSelectClickHandler, called with the clicked view,
 * finishes either with a cancel or with the view's selected index.
 */
package com.elvalia.maquiagem.layout;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.elvalia.maquiagem.R;
import mask.ImageUtils;

public class FaceSelectActivity extends AppCompatActivity {

    FaceSelectView faceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_select);
        ViewGroup window = (ViewGroup) findViewById(R.id.face_select_layout);
        Bundle extras = getIntent().getExtras();
        Bitmap img = ImageUtils.decodeOrientedBitmap(extras.getString("selectedImagePath"), 1200);
        // The rectangles arrive as one flat int array, four values per rectangle, in left, top,
        // right, bottom order. Eight ints give two rectangles, and any values past the last
        // multiple of four are dropped by the integer division.
        int[] intRects = extras.getIntArray("rectFs");
        RectF[] rects = new RectF[intRects.length / 4];
        for (int i = 0; i < rects.length; i++) {
            rects[i] = new RectF(intRects[i * 4], intRects[i * 4 + 1], intRects[i * 4 + 2], intRects[i * 4 + 3]);
        }
        // The starting selection comes from the intent, and FaceSelectView draws that index in
        // green.
        int initialIndex = extras.getInt("faceIndex");
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // The view fills the space between the views with ids maq_select_face_text and
        // maq_select_face_footer.
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.maq_select_face_footer);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.maq_select_face_text);
        faceView = new FaceSelectView(this, img, rects, initialIndex);
        window.addView(faceView, layoutParams);
    }

    /**
     * Any clicked view other than the cancel button reaches the code below and returns the current
     * selection.
     */
    public void faceSelectClickHandler(View view) {
        int id = view.getId();
        if (id == R.id.maq_cancel_face_selection) {
            // Cancel keeps no choice: the editor goes on with the face the tracker picked.
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        } else if (id == R.id.maq_accept_face_selection) {
        }
        // Accept returns RESULT_OK with the current index under "result".
        Intent returnIntent = new Intent();
        returnIntent.putExtra("result", faceView.getSelectedFaceIndex());
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }
}
