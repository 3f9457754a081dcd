/*
 * Activity that shows a live camera preview in a SurfaceView and saves one captured photo. The
 * camera is opened when the surface is created and released when it is destroyed. A tap on the
 * capture button takes a picture; the JPEG callback scales it to the preview surface's size,
 * rotates it 90 degrees and saves it to JigsawKingActivity.g_strImgTmp. On success it starts
 * CameraPicView, which forwards its result; otherwise, or on back or when the camera cannot be
 * opened, it finishes with RESULT_CANCELED.
 */
package com.evvolia.jigsawking;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;

import java.io.IOException;

public class CameraCapture  extends Activity implements SurfaceHolder.Callback, View.OnClickListener {
	SurfaceView m_Surface = null;
	SurfaceHolder m_Holder = null;
	Camera m_camera = null;
	ImageButton		IB_Camera = null;
	/**
	 * Preview surface size taken in surfaceCreated; used as the target size of the captured
	 * bitmap.
	 */
	int		height;
    int		width;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture);
          
        m_Surface = (SurfaceView)findViewById(R.id.CameraView);
        m_Holder = m_Surface.getHolder();
        m_Holder.addCallback(this);
          
        IB_Camera = (ImageButton)findViewById(R.id.CameraCap);
        IB_Camera.setOnClickListener(this);
    }
    
   Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
    @Override
    public void onShutter() {
      }
    };
    Camera.PictureCallback rawCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
        }
     };
    /**
     * Up to three decode-scale-rotate-save passes, each decoding at a lower resolution after a
     * failure.
     */
    Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        int    count = 0;
        Bitmap pickedImage = null,scaledImage = null;
        boolean    bSave = false;
        BitmapFactory.Options o = new BitmapFactory.Options();
        Matrix matrix = new Matrix(); 
        // Up to three attempts, decoding with a larger sample size after each failure
        do {
        		pickedImage = null;
        		scaledImage = null;
        		try {
        			if (count == 0)
        				pickedImage = BitmapFactory.decodeByteArray(data,0,data.length);
        			else {
        				// Attempt 1 decodes with inSampleSize 2 and attempt 2 with 4, cutting
        				// pixel memory to a quarter and a sixteenth of the full decode.
        				o.inSampleSize = count*2;
        				pickedImage = BitmapFactory.decodeByteArray(data,0,data.length,o);
        			}
	            	// setScale replaces the whole matrix, so the rotation does not pile up over
	            	// retries.
	            	matrix.setScale(1, 1);
	    	        matrix.postRotate(90);
	            	// Example: a 1080x1920 surface scales the photo to 1080x1920, and the
	            	// 90-degree rotation then produces a 1920x1080 bitmap.
	            	scaledImage = Bitmap.createScaledBitmap(pickedImage, width, height, true);
	            	pickedImage.recycle();
	            	pickedImage = null;
	            	pickedImage = Bitmap.createBitmap(scaledImage, 0, 0, scaledImage.getWidth(), scaledImage.getHeight(), matrix, true);	
	            	scaledImage.recycle();
	            	scaledImage = null;
	            	bSave = JigsawKingActivity.saveBitmap(pickedImage, JigsawKingActivity.g_strImgTmp);
	            	pickedImage.recycle();
	            	pickedImage = null;
	            	if (bSave)
	            		break;
        		} catch (java.lang.OutOfMemoryError e) {
        			if(pickedImage != null)
        				pickedImage.recycle();
        			if(scaledImage != null)
        				scaledImage.recycle();
        			pickedImage = null;
        			scaledImage = null;
        		}
        		catch (Exception e) {
        			if(pickedImage != null)
        				pickedImage.recycle();
        			if(scaledImage != null)
        				scaledImage.recycle();
        			pickedImage = null;
        			scaledImage = null;
        		}
        		count++;
        } while (count < 3);
      
       
            
        if (bSave) {
            Intent i = new Intent(getBaseContext(), CameraPicView.class);
            // CameraPicView's result goes straight to whoever started this activity, since this
            // one finishes at once.
            i.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(i);
            finish();
        }
        else {
        	setResult(RESULT_CANCELED);
        	finish();
        }
    }
  };
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Restarts the preview for the new surface format or size, if the camera opened.
		if (m_camera != null) m_camera.startPreview();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		width = m_Surface.getWidth();
		height = m_Surface.getHeight();
		try {
			// Camera.open throws a RuntimeException when the camera is unavailable; like a
			// preview-display IOException, it ends the activity as cancelled.
			m_camera = Camera.open();

            m_camera.setPreviewDisplay(holder);
		} catch (IOException | RuntimeException e) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
        // Frees the camera as soon as the surface goes away, so other apps can open it.
        if (m_camera != null) {
     		m_camera.stopPreview();
     		m_camera.release();
     		m_camera = null;
     	}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.CameraCap) {
			try {
				// Exceptions are ignored, e.g. when the camera never opened; the tap then does
				// nothing.
				m_camera.takePicture(shutterCallback,rawCallback,jpegCallback);
			} catch (Exception e){
				
			}
		}
	}

	@Override
	public void onBackPressed() {
        // Going back counts as a cancelled capture for the caller.
        setResult(RESULT_CANCELED);
        finish();
	}
}
