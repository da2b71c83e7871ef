/*
 * Decodes the photo once, then redraws the preview square whenever the pattern or the turn angle
 * changes. Touch events go to a RotationDetector, whose callback updates rotation, and pattern
 * picks replace patternBitmap; both paths end in updateSquare, which renders at previewSize.
 * Saving renders the same picture again at the photo's longest side and hands it to
 * PhotoUtility.saveImage. Two horizontal lists drive the choice of pattern: one for the rows of
 * PatternTable, one for the patterns of the chosen row.
 */
package com.elvalia.instasquare.lib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.elvalia.photolib.PhotoUtility;
import gov.galtaria.makefiltre.R;

import mask.ImageUtils;

/**
 * The square editor: the photo ("selectedImagePath", at most "MAX_SIZE" pixels) fitted in a
 * square over a background from PatternTable, turned with two fingers, saved as a square image.
 */
public class SquareActivity extends AppCompatActivity
    implements RotationDetector.OnRotationListener {

  static final int NORMAL_COLOR = 0xFF303030;
  static final int SELECTED_COLOR = 0xFFFFC107;

  Bitmap photo;
  Bitmap patternBitmap;
  /**
   * Degrees, clockwise on screen.
   */
  float rotation;
  /**
   * The rotation when the current two-finger gesture began; onRotation applies the detector's turn
   * to it, so turns build up across gestures.
   */
  float gestureStartRotation;
  int previewSize;
  ImageView squareView;
  RecyclerView patternRecyclerView;
  RotationDetector rotationDetector;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_square);

    int maxSize = getIntent().getIntExtra("MAX_SIZE", 1024);
    String path = getIntent().getStringExtra("selectedImagePath");
    photo = ImageUtils.decodeOrientedBitmap(path, maxSize);
    if (photo == null) {
      Toast.makeText(this, "The photo could not be opened", Toast.LENGTH_SHORT).show();
      finish();
      return;
    }
    // The preview is rendered at no more than 720 pixels a side, so each rotation event redraws a
    // smaller bitmap than the saved one. For example, MAX_SIZE 1024 gives 720 and MAX_SIZE 600
    // gives 600.
    previewSize = Math.min(maxSize, 720);

    squareView = (ImageView) findViewById(R.id.square_view);
    rotationDetector = new RotationDetector(this);
    squareView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // A new second finger starts a new turn from the current angle.
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
          gestureStartRotation = rotation;
        }
        // The detector's return value tells the view whether the event was consumed.
        return rotationDetector.onTouchEvent(event);
      }
    });

    // The first list shows one icon per row of PatternTable, the second the patterns of the
    // picked row.
    int[] groupIcons = new int[PatternTable.patternIds.length];
    for (int i = 0; i < groupIcons.length; i++) {
      // The first pattern of each row doubles as that row's icon.
      groupIcons[i] = PatternTable.patternIds[i][0];
    }
    RecyclerView groupRecyclerView = (RecyclerView) findViewById(R.id.square_pattern_groups);
    groupRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
    groupRecyclerView.setAdapter(new SquareAdapter(groupIcons, new SquareAdapter.OnSquareSelectListener() {
      @Override
      public void onItemSelected(int position) {
        // In the group list, the callback's value is used as a row index into PatternTable.
        showPatternRow(position);
      }
    }, NORMAL_COLOR, SELECTED_COLOR, false, true));

    patternRecyclerView = (RecyclerView) findViewById(R.id.square_patterns);
    patternRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
    // These two calls come after squareView is found, because setPattern redraws at once; they
    // also load patternBitmap before any render can run.
    showPatternRow(0);
    setPattern(PatternTable.patternIds[0][0]);

    findViewById(R.id.square_save).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Saved at the photo's own longest side.
        String savedPath = PhotoUtility.saveImage(SquareActivity.this,
            renderSquare(Math.max(photo.getWidth(), photo.getHeight())), "square_");
        Toast.makeText(SquareActivity.this,
            savedPath == null ? "The image could not be saved" : "Saved to " + savedPath, Toast.LENGTH_LONG).show();
      }
    });
  }

  void showPatternRow(int row) {
    patternRecyclerView.setAdapter(new SquareAdapter(PatternTable.patternIds[row],
        new SquareAdapter.OnSquareSelectListener() {
          @Override
          public void onItemSelected(int resourceId) {
            // In the pattern list, the callback's value is passed on as a drawable resource id.
            setPattern(resourceId);
          }
        }, NORMAL_COLOR, SELECTED_COLOR, true, true));
  }

  void setPattern(int resourceId) {
    patternBitmap = BitmapFactory.decodeResource(getResources(), resourceId);
    updateSquare();
  }

  @Override
  public void onRotation(RotationDetector detector) {
    // The detector gives the start angle minus the current one, so a clockwise turn is negative.
    rotation = gestureStartRotation - detector.getRotation();
    updateSquare();
  }

  void updateSquare() {
    squareView.setImageBitmap(renderSquare(previewSize));
  }

  /**
   * The pattern tiled over a size x size square, and the photo fitted inside it, turned by
   * rotation about the centre.
   */
  Bitmap renderSquare(int size) {
    Bitmap square = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(square);
    Paint background = new Paint();
    background.setShader(new BitmapShader(patternBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
    canvas.drawRect(0, 0, size, size, background);

    // Example: a 1600x1200 photo in a 720 square gets scale 0.45 and is drawn 720x540, centred,
    // with 90-pixel bands of pattern above and below. When the photo is turned, corners that leave
    // the square are cut off.
    float scale = (float) size / Math.max(photo.getWidth(), photo.getHeight());
    // Order matters: the canvas moves to the centre, turns, then scales, and the photo is drawn
    // centred on the origin. The turn is therefore about the square's centre, not the photo's
    // corner.
    canvas.translate(size / 2f, size / 2f);
    canvas.rotate(rotation);
    canvas.scale(scale, scale);
    canvas.drawBitmap(photo, -photo.getWidth() / 2f, -photo.getHeight() / 2f, new Paint(Paint.FILTER_BITMAP_FLAG));
    return square;
  }
}
