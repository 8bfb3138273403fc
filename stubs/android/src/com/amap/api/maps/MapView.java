package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

/**
 * Plain stand-in for AMap's map view, whose renderer runs on native libraries: a grey view that
 * draws no map, only its markers (a dot and the title) around the camera's centre, and turns a
 * tap into a position for the map's click listener. The life-cycle calls have nothing to do.
 */
public class MapView extends View {
    private final AMap map = new AMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /** Degrees of latitude or longitude one pixel spans at the camera's zoom. */
    private double degreesPerPixel() {
        // This is linear in latitude, unlike AMap's Mercator map, so points far from the centre
        // land off.
        return 360 / (256 * Math.pow(2, map.getCameraPosition().zoom));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.LTGRAY);
        CameraPosition camera = map.getCameraPosition();
        paint.setTextSize(14 * getResources().getDisplayMetrics().density);
        for (Marker marker : map.markers) {
            float x = (float) (getWidth() / 2 + (marker.getPosition().longitude - camera.target.longitude) / degreesPerPixel());
            float y = (float) (getHeight() / 2 - (marker.getPosition().latitude - camera.target.latitude) / degreesPerPixel());
            paint.setColor(Color.RED);
            canvas.drawCircle(x, y, 6 * getResources().getDisplayMetrics().density, paint);
            paint.setColor(Color.BLACK);
            if (marker.getTitle() != null) {
                canvas.drawText(marker.getTitle(), x + 10 * getResources().getDisplayMetrics().density, y, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every lift of the finger is a click, with no drag test; AMap's view also pans and zooms,
        // and this one never moves.
        if (event.getAction() == MotionEvent.ACTION_UP && map.clickListener != null) {
            LatLng target = map.getCameraPosition().target;
            map.clickListener.onMapClick(new LatLng(
                    target.latitude - (event.getY() - getHeight() / 2f) * degreesPerPixel(),
                    target.longitude + (event.getX() - getWidth() / 2f) * degreesPerPixel()));
        }
        return true;
    }
}
