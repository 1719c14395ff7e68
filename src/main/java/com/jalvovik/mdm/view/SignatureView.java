/*
 * A custom view collects finger strokes into one Path, draws it live, and can render it onto a
 * white bitmap that is scaled and written as a PNG file. A static helper reads any file back as
 * Base64 text. Touch events build the path: a down event starts a subpath, while move and up
 * events append line segments and call invalidate so onDraw repaints. save sizes its bitmap from
 * the view's current width and height, so it needs a laid-out view, because Bitmap.createBitmap
 * rejects zero sizes.
 */
package com.jalvovik.mdm.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.jalvovik.mdm.activity.MdmSwipeViewScanActivity;
import com.jalvovik.mdm.activity.MdmWillCallActivity;
import com.jalvovik.mdm.util.ScalingUtilities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * This class is responsible for the signature view.
 */
public class SignatureView extends View {

    private static final String LOG = SignatureView.class.getSimpleName();
    private static final float STROKE_WIDTH = 5f;
    private static final float HALF_STROKE_WIDTH = STROKE_WIDTH / 2;
    private Paint paint;
    private Path path;
    private Bitmap mBitmap;
    private Bitmap mScaledBitmap;

    public SignatureView(Context context) {
        super(context);
        paint = new Paint();
        path = new Path();
        mBitmap = null;
        mScaledBitmap = null;
        init(null, 0);
    }

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        path = new Path();
        mBitmap = null;
        mScaledBitmap = null;
        init(attrs, 0);
    }

    public SignatureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();
        path = new Path();
        mBitmap = null;
        mScaledBitmap = null;
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {

        // Set up a default Paint object
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // The stroke is drawn 2.5 units wide, half of STROKE_WIDTH, not the full 5.
        paint.setStrokeWidth(HALF_STROKE_WIDTH);
    }

    /**
     * This method is used to draw on view in realtime.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The path is skipped in the layout editor preview.
        if (!isInEditMode()) {
            canvas.drawPath(path, paint);
        }
    }

    /**
     * This method handles the view touch events made by fingers on screen.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch on this view turns off swiping in the hosting activity when it is one of these
        // two types.
        if (getContext() instanceof MdmSwipeViewScanActivity) {
            ((MdmSwipeViewScanActivity) getContext()).setSwipeable(false);
        }
        if (getContext() instanceof MdmWillCallActivity) {
            ((MdmWillCallActivity) getContext()).setSwipeable(false);
        }
        // The superclass result is ignored; the switch below decides the return value.
        super.onTouchEvent(event);
        float eventX = event.getX();
        float eventY = event.getY();
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(eventX, eventY);
                // Returning true on down is what lets the view receive the rest of the gesture's
                // move and up events.
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // A move event can batch earlier points; replaying them oldest first before the
                // current point keeps curves smooth. With a history size of 3 there are four
                // lineTo calls.
                int N = event.getHistorySize();
                for (int i = 0; i < N; ++i) {
                    float historicalX = event.getHistoricalX(i);
                    float historicalY = event.getHistoricalY(i);
                    path.lineTo(historicalX, historicalY);
                }
                path.lineTo(eventX, eventY);
                invalidate();
                return true;
        }
        // Other actions, such as cancel, add nothing to the path and are reported as unhandled.
        Log.w(LOG, "Ignored touch event: " + event.toString());
        return false;
    }

    /**
     * This method removes the drawing from the view.
     */
    public void clearSignaturePath() {
        path.reset();
        invalidate();
    }

    /**
     * This method saves signature to a file.
     */
    public void save(String path, String filename) throws IOException {
        // With nothing drawn, the method returns normally and no file is written.
        if (this.path.isEmpty()) {
            return;
        }
        File callDirectory = new File(path);
        if (!callDirectory.exists()) {
            callDirectory.setWritable(true, false);
            callDirectory.mkdirs();
        }
        int dimension = this.getWidth();
        int dimensionHeight = this.getHeight();
        // The bitmap is created on the first save and reused afterwards, keeping the size the view
        // had then.
        if (this.mBitmap == null) {
            this.mBitmap = Bitmap.createBitmap(dimension, dimensionHeight, Bitmap.Config.RGB_565);
        }

        Canvas canvas = new Canvas(mBitmap);
        File file = new File(path + "/" + filename);
        file.setWritable(true, false);
        FileOutputStream mFileOutStream = new FileOutputStream(file);
        // The reused bitmap still holds the previous render, so it is filled white before the
        // current path is drawn over it.
        canvas.drawColor(Color.WHITE);
        canvas.drawPath(this.path, this.paint);
        mScaledBitmap = ScalingUtilities.createScaledBitmap(mBitmap, 800, 400,
                ScalingUtilities.ScalingLogic.FIT);
        // PNG is lossless, so the quality value of 50 is ignored by the compressor.
        mScaledBitmap.compress(Bitmap.CompressFormat.PNG, 50, mFileOutStream);
        mFileOutStream.flush();
        mFileOutStream.close();
    }

    /**
     * This method encodes signature to a 64 base encoded string.
     */
    public static String convertImageToBase64String(String imagePath) throws IOException {
        // A null or empty path gives an empty string instead of an exception.
        if (imagePath == null || imagePath.isEmpty()) {
            return "";
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(imagePath);
            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length = 0;
            // The file is read in 1024-byte chunks until read returns -1. A 2500-byte file takes
            // reads of 1024, 1024 and 452.
            while ((length = fis.read(buffer)) != -1) {
                byteBuffer.write(buffer, 0, length);
            }
            // DEFAULT flags insert line breaks into the output.
            return Base64.encodeToString(byteBuffer.toByteArray(), Base64.DEFAULT);
        } finally {
            if (fis != null) {
                fis.close();
            }
        }
    }

    /**
     * This method returns the path currently being drawn.
     */
    public Path getPath() {
        // The live path is returned, so changes to it appear on the next redraw.
        return path;
    }

    /**
     * This method sets the path currently being drawn.
     */
    public void setPath(Path mPath) {
        // No invalidate is called here, so the new path shows only on the next redraw.
        this.path = mPath;
    }

}
