/*
 * Wraps a 256px tile source so that each tile is served as one 512x512 PNG built from the four
 * child tiles at the next zoom level. Results are stored in the app's files directory, named by
 * cache key, zoom, x and y. getTile reads the stored file when there is one; otherwise it draws
 * the tile through drawSubTiles and writes it. When building or file access fails, it returns the
 * wrapped provider's own tile.
 */
package app.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

// Serves 512px tiles stitched from four tiles of the next zoom level, cached as PNG files.
public class CachingTileProvider implements TileProvider {

	private final Context context;

	private TileProvider baseProvider;

	private final String cacheKey;

	private Paint paint = new Paint();

	public CachingTileProvider(Context context, TileProvider baseProvider, String cacheKey) {
		this.context = context;
		this.baseProvider = baseProvider;
		this.cacheKey = cacheKey;
	}

	/**
	 * PNG is lossless, so the quality value of 100 has no effect.
	 */
	private static byte[] encodePng(Bitmap bitmap) {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);

		byte[] byteArray = byteArrayOutputStream.toByteArray();
		try {
			byteArrayOutputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return byteArray;
	}

	private Bitmap createEmptyBitmap() {
		Bitmap bitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.TRANSPARENT);
		return bitmap;
	}

	/**
	 * Child tile (2x+dx, 2y+dy) at zoom+1 lands at pixel (256*dx, 256*dy); tile 3,5 draws children
	 * 6 to 7 by 10 to 11. Four NO_TILE results or any null give false, and a missing child leaves
	 * its quarter transparent.
	 */
	private boolean drawSubTiles(Canvas baseTile, final int zoom, final int x, final int y) {
		Tile topLeft = baseProvider.getTile(x * 2, y * 2, zoom + 1);
		Tile bottomLeft = baseProvider.getTile(x * 2, y * 2 + 1, zoom + 1);
		Tile topRight = baseProvider.getTile(x * 2 + 1, y * 2, zoom + 1);
		Tile bottomRight = baseProvider.getTile(x * 2 + 1, y * 2 + 1, zoom + 1);

		if (topLeft == TileProvider.NO_TILE && bottomLeft == TileProvider.NO_TILE && topRight == TileProvider.NO_TILE && bottomRight == TileProvider.NO_TILE) {
			return false;
		} else if (topLeft == null || bottomLeft == null || topRight == null || bottomRight == null) {
			return false;
		}

		Bitmap bitmap;
		if (topLeft != TileProvider.NO_TILE) {
			bitmap = BitmapFactory.decodeByteArray(topLeft.data, 0, topLeft.data.length);
			baseTile.drawBitmap(bitmap, 0, 0, paint);
			bitmap.recycle();
		}

		if (bottomLeft != TileProvider.NO_TILE) {
			bitmap = BitmapFactory.decodeByteArray(bottomLeft.data, 0, bottomLeft.data.length);
			baseTile.drawBitmap(bitmap, 0, 256, paint);
			bitmap.recycle();
		}

		if (topRight != TileProvider.NO_TILE) {
			bitmap = BitmapFactory.decodeByteArray(topRight.data, 0, topRight.data.length);
			baseTile.drawBitmap(bitmap, 256, 0, paint);
			bitmap.recycle();
		}

		if (bottomRight != TileProvider.NO_TILE) {
			bitmap = BitmapFactory.decodeByteArray(bottomRight.data, 0, bottomRight.data.length);
			baseTile.drawBitmap(bitmap, 256, 256, paint);
			bitmap.recycle();
		}

		return true;
	}

	@Override
	public Tile getTile(final int x, final int y, final int zoom) {
		boolean success = true;

		byte[] byteArray = new byte[0];
		try {
			String filePath = String.format("%s/%s-%d-%d-%d", context.getFilesDir(), cacheKey, zoom, x, y);
			File file = new File(filePath);
			// Empty files are deleted so that they get rebuilt rather than served as zero-byte
			// tiles.
			if (file.length() == 0L && file.exists()) {
				file.delete();
			}

			if (!file.exists()) {
				Bitmap baseTile = createEmptyBitmap();
				Canvas canvas = new Canvas(baseTile);

				success = drawSubTiles(canvas, zoom, x, y);
				// A failed build is not stored, so the next request tries again.
				if (success) {
					byteArray = encodePng(baseTile);
					BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filePath));
					bos.write(byteArray);
					bos.flush();
					bos.close();
				}

				baseTile.recycle();
			} else {
				BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(filePath));
				byteArray = new byte[(int) file.length()];
				bufferedInputStream.read(byteArray, 0, byteArray.length);
				bufferedInputStream.close();
			}
		} catch (IOException error) {
			error.printStackTrace();
			success = false;
		}

		if (success) {
			return new Tile(512, 512, byteArray);
		} else {
			// Hands the request to the wrapped provider at the same coordinates.
			return baseProvider.getTile(x, y, zoom);
		}
	}
}
