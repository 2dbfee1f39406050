/*
 * Supplies map tiles from a delegate provider up to a zoom limit. Above that limit it builds each
 * tile by cropping and enlarging the matching part of a lower-zoom tile. The limit starts at 8 and
 * follows each value emitted by the map fragment's zoomSubject. It is kept volatile so a value set
 * on one thread is seen by tile requests on another. getTile always returns a 256x256 PNG, which
 * is fully transparent when no source tile exists.
 */
package com.jaldavia.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.ByteArrayOutputStream;

import logging.Logger;

import app.map.BaseMapFragment;

/**
 * Draws tiles beyond the maximum zoom level by scaling up a quarter of the tile one level below.
 */
public class ZoomOverlayTileProvider implements TileProvider {
    private TileProvider delegate;
    private Paint paint = new Paint();
    private volatile int maxZoom = 8;
    /**
     * Holds the zoom subscription so finalize can cancel it.
     */
    private rx.subscriptions.CompositeSubscription disposables = new rx.subscriptions.CompositeSubscription();


    public ZoomOverlayTileProvider(TileProvider delegate, BaseMapFragment mapFragment) {
        this.delegate = delegate;
        disposables.add(mapFragment.zoomSubject.subscribe(new rx.functions.Action1<Integer>(){
            @Override
            public void call(Integer zoom) {
                setMaxZoom(zoom);
            }
        }));
    }

    /**
     * PNG is lossless, so the quality of 100 has no effect. Closing a ByteArrayOutputStream does
     * nothing, so the catch only logs.
     */
    private static byte[] toPng(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();
        try {
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return byteArray;
    }


    /**
     * Draws the source bitmap at the origin and recycles it at once; with no source the canvas
     * stays transparent.
     */
    private void drawTile(Canvas canvas, int zoom, int x, int y)
    {
        Bitmap bmp = loadTile(x, y, zoom);
        if (bmp != null) {
            canvas.drawBitmap(bmp, 0, 0, paint);
            bmp.recycle();
        }
    }

    /**
     * Steps down one zoom level per call until it reaches maxZoom, then decodes the delegate's
     * tile. Each step crops a 128x128 quarter and scales it to 256x256, which assumes the source
     * tiles are 256x256. With maxZoom 8, tile (5, 6) at zoom 9 comes from (2, 3) at zoom 8 and
     * takes its top-right quarter. Two steps enlarge a 64-pixel region fourfold.
     */
    private Bitmap loadTile(int x, int y, int zoom) {
        Bitmap bmp;
        if (zoom <= maxZoom)
        {
            Tile tile = delegate.getTile(x, y, zoom);
            // Both null and NO_TILE mean no image, and every level above then returns null too.
            if (tile == null || tile == TileProvider.NO_TILE)
            {
                return null;
            }
            bmp = BitmapFactory.decodeByteArray(tile.data, 0, tile.data.length);
        }
        else
        {
            boolean isLeft = (x % 2 == 0);
            boolean isTop = (y % 2 == 0);
            bmp = loadTile(x / 2, y / 2, zoom - 1);
            if (bmp == null)
            {
                return null;
            }
            // Even x means the left half and even y the top half: 1 is top-left, 2 top-right, 3
            // bottom-left, 4 bottom-right.
            byte quadrant = isLeft && isTop ? (byte)1 : !isLeft && isTop ? (byte)2 : isLeft ? (byte)3 : (byte)4;
            switch (quadrant)
            {
                case 1:
                    bmp = Bitmap.createBitmap(bmp, 0, 0, 128, 128);
                    break;
                case 2:
                    bmp = Bitmap.createBitmap(bmp, 128, 0, 128, 128);
                    break;
                case 3:
                    bmp = Bitmap.createBitmap(bmp, 0, 128, 128, 128);
                    break;
                case 4:
                    bmp = Bitmap.createBitmap(bmp, 128, 128, 128, 128);
                    break;
            }
            // Filtering is off, so enlarged pixels stay sharp blocks.
            bmp = Bitmap.createScaledBitmap(bmp, 256, 256, false);
        }
        return bmp;
    }

    @Override
    public Tile getTile(int x, int y, int zoom) {
        Bitmap bmp = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(bmp);
        drawTile(canvas, zoom, x, y);
        byte[] tile = toPng(bmp);
        // The Tile keeps only the PNG bytes, so the bitmap can be recycled right away.
        bmp.recycle();
        return new Tile(256, 256, tile);
    }

    public void setMaxZoom(int maxZoom) {
        Logger.d("setting max zoom until overzooming to %d", maxZoom);
        this.maxZoom = maxZoom;
    }

    @Override
    protected void finalize() throws Throwable {
        // Zoom values keep arriving until the provider is garbage-collected.
        disposables.unsubscribe();
        super.finalize();
    }
}
