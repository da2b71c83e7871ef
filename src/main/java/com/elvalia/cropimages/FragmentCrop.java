/*
 * Runs a crop screen. It builds a CropView from the bitmap given through setBitmap, centres it in
 * the layout container, and routes eleven mode buttons plus OK, apply and cancel through one click
 * listener. A mode button sets the CropView's mode and highlights itself. OK and apply read the
 * four edge positions from the CropView and hand them to the CropCallback, and cancel calls
 * onCancel. setCallback must be called before the first click, because the handlers call the
 * callback without a null check.
 */
package com.elvalia.cropimages;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import gov.galtaria.makefiltre.R;

public class FragmentCrop extends Fragment
{
	/**
	 * Rebuilt on every onStart; the click handlers read it to set the mode and read the crop
	 * edges.
	 */
	CropView cropView;
	String imageUri;
	String imagePath;
	Button[] modeButtons;
	Context context;
	Activity activity;	
	Bitmap bitmap;
	
	/**
	 * One listener for all fourteen buttons, which dispatches on the view id in myClickHandler.
	 */
	View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			myClickHandler(v);
		}
	};
	
	/**
	 * Set in onStart; handleApply and handleCancel do nothing until then, so no click reaches the
	 * callback before the CropView exists.
	 */
	boolean ready = false;
	CropCallback callback;

	public void setCallback(CropCallback callback)
	{
		this.callback = callback;
	}	
	
	/**
	 * Receives either the crop edges, in the order left, top, right, bottom, taken from the
	 * CropView getters, or a cancel.
	 */
	public interface CropCallback
	{
		public void onApply(int leftPos, int topPos, int rightPos, int bottomPos);
		public void onCancel();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The fragment object and its fields survive activity recreation, so bitmap and callback
		// are still set when onStart runs again.
		setRetainInstance(true);
		View v = inflater.inflate(R.layout.fragment_crop, container, false);

		return v;
	}

	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);
	    // Both fields hold the attached activity, which later becomes the CropView's context.
	    context = getActivity();
	    this.activity = getActivity();
	}	
	
	@Override
    public void onActivityCreated(Bundle savedinstance) 
	{
        super.onActivityCreated(savedinstance);      
    }

	public void setBitmap(Bitmap bitmap)
	{
		this.bitmap = bitmap;
	}
	
	@Override
    public void onStart()
	{
        super.onStart();
        
  		// Both paths are cleared, so the CropView is always constructed with a null path and the
  		// bitmap field.
  		imagePath = null;
  		imageUri = null;
  		ready = true;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
  		// Built from the display size in pixels and the bitmap set earlier, starting in mode 0. A
  		// restart keeps the view hierarchy, so the CropView of the earlier start is taken out first.
  		if (cropView != null && cropView.getParent() != null)
  			((ViewGroup)cropView.getParent()).removeView(cropView);
  		cropView = new CropView(context, imagePath, screenWidth, screenHeight, bitmap, 1);
        RelativeLayout parentView = (RelativeLayout)getView().findViewById(R.id.crop_view_container);
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp2.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        lp2.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        parentView.addView(cropView, lp2);
        
        // Array index i is layout button i+1 and also CropView mode i; highlightButton and
        // myClickHandler depend on this mapping.
        modeButtons = new Button[11];
  		modeButtons[0] = (Button)getView().findViewById(R.id.button1);
  		modeButtons[1] = (Button)getView().findViewById(R.id.button2);
  		modeButtons[2] = (Button)getView().findViewById(R.id.button3);
  		modeButtons[3] = (Button)getView().findViewById(R.id.button4);
  		modeButtons[4] = (Button)getView().findViewById(R.id.button5);
  		modeButtons[5] = (Button)getView().findViewById(R.id.button6);
  		modeButtons[6] = (Button)getView().findViewById(R.id.button7);
  		modeButtons[7] = (Button)getView().findViewById(R.id.button8);
  		modeButtons[8] = (Button)getView().findViewById(R.id.button9);
  		modeButtons[9] = (Button)getView().findViewById(R.id.button10);
  		modeButtons[10] = (Button)getView().findViewById(R.id.button11);
  		for (int i = 0; i < modeButtons.length; i++)
  		{
  			modeButtons[i].setOnClickListener(clickListener);
  		}
  		Button okButton = (Button)getView().findViewById(R.id.button_ok);
  		okButton.setOnClickListener(clickListener);
  		View applyButton = getView().findViewById(R.id.button_apply_action);
  		applyButton.setOnClickListener(clickListener);
  		View cancelButton = getView().findViewById(R.id.button_cancel_action);
  		cancelButton.setOnClickListener(clickListener);
  		// Matches the mode set on the next line, so the highlighted button and the CropView mode
  		// agree from the start.
  		highlightButton(0);
  		cropView.setMode(0);
	}

	/**
	 * Unlike handleCancel, this calls onCancel without checking ready.
	 */
	public void cancel()
	{
		this.callback.onCancel();
	}
	
	/**
	 * Resets all eleven buttons to the plain border with black text, then gives higIndex the
	 * selected border and white text. higIndex must be 0 to 10.
	 */
	void highlightButton(int higIndex)
	{
		for (int i = 0; i < modeButtons.length; i++)
		{
			modeButtons[i].setBackgroundResource(R.drawable.crop_border);
			modeButtons[i].setTextColor(Color.BLACK);
		}
		modeButtons[higIndex].setBackgroundResource(R.drawable.crop_border_selected);
		modeButtons[higIndex].setTextColor(Color.WHITE);
	}
	
	/**
	 * Each mode button sets the mode equal to its array index and moves the highlight. OK and
	 * apply share one path, cancel takes another, and any other id is ignored.
	 */
	public void myClickHandler(View v)
	{
		int viewId = v.getId();
		
		if (viewId == R.id.button1)
		{
			cropView.setMode(0);
			highlightButton(0);
		}
		else if (viewId == R.id.button2)
		{
			cropView.setMode(1);
			highlightButton(1);
		}
		else if (viewId == R.id.button3)
		{
			cropView.setMode(2);
			highlightButton(2);
		}
		else if (viewId == R.id.button4)
		{
			cropView.setMode(3);
			highlightButton(3);
		}
		else if (viewId == R.id.button5)
		{
			cropView.setMode(4);
			highlightButton(4);
		}
		else if (viewId == R.id.button6)
		{
			cropView.setMode(5);
			highlightButton(5);
		}
		else if (viewId == R.id.button7)
		{
			cropView.setMode(6);
			highlightButton(6);
		}
		else if (viewId == R.id.button8)
		{
			cropView.setMode(7);
			highlightButton(7);
		}
		else if (viewId == R.id.button9)
		{
			cropView.setMode(8);
			highlightButton(8);
		}
		else if (viewId == R.id.button10)
		{
			cropView.setMode(9);
			highlightButton(9);
		}
		else if (viewId == R.id.button11)
		{
			cropView.setMode(10);
			highlightButton(10);
		}
		else if (viewId == R.id.button_ok || viewId == R.id.button_apply_action)
		{
			handleApply();
		}
		else if (viewId == R.id.button_cancel_action)
		{
			handleCancel();
		}
	}

    private void handleCancel()
    {
		if (ready)
			callback.onCancel();
    }

    /**
     * Reads the edges at the moment of the click; a null callback here throws a
     * NullPointerException.
     */
    private void handleApply()
    {
		if (ready)
		{
			int leftPos = cropView.getLeftPos();
			int topPos = cropView.getTopPos();
			int rightPos = cropView.getRightPos();
			int bottomPos = cropView.getBottomPos();
			
			callback.onApply(leftPos, topPos, rightPos, bottomPos);
		}
    }
}
