package com.dorvodex.voicerecorder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class VisualizerView extends View {
    private byte[] waveform;
    private float[] points;
    private Rect bounds = new Rect();
    private Paint paint = new Paint();

    public VisualizerView(Context context) {
        super(context);
        initPaint();
    }

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public VisualizerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        this.waveform = null;
        paint.setStrokeWidth(1f);
        paint.setAntiAlias(true);
        paint.setColor(Color.rgb(4, 143, 159));
    }

    public void setWaveform(byte[] waveform) {
        this.waveform = waveform;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.waveform != null) {
            // Each sample pair is one line of four floats. The buffer is made again whenever the
            // waveform's length changes, so no earlier frame's lines stay in it.
            if (this.points == null || this.points.length != this.waveform.length * 4) {
                this.points = new float[this.waveform.length * 4];
            }
            this.bounds.set(0, 0, this.getWidth(), this.getHeight());
            for (int i = 0; i < this.waveform.length - 1; i++) {
                // x spreads the samples across the width with integer division. With width 300 and
                // 101 samples, i = 50 gives x = 150.
                this.points[i * 4] = this.bounds.width() * i / (this.waveform.length - 1);
                // Adding 128 and casting back to byte turns 128 into 0, which is drawn at
                // mid-height. With height 200, a byte of -1 becomes 127, and 127 * 100 / 128 = 99
                // gives y = 199.
                this.points[i * 4 + 1] = (this.bounds.height() / 2)
                        + ((((byte) (this.waveform[i] + 128)) * (this.bounds.height() / 2)) / 128);
                this.points[i * 4 + 2] = this.bounds.width() * (i + 1) / (this.waveform.length - 1);
                this.points[i * 4 + 3] = (this.bounds.height() / 2)
                        + ((((byte) (this.waveform[i + 1] + 128)) * (this.bounds.height() / 2)) / 128);
            }
            // Only the first length - 1 lines are filled. The last four floats keep their zeros and
            // are still passed to drawLines.
            canvas.drawLines(this.points, this.paint);
        }
    }

}
