package app.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.nio.charset.StandardCharsets;

public class ImageHelper {

	Context context;

	public ImageHelper(Context context) {
		this.context = context;
	}

	/**
	 * Returns a binary decoded bitmap from binaryString that is in a binary
	 * bitmap format or null if the binaryString is empty or invalid;
	 */
	public static Bitmap decodeBitmap(String binaryString) {
		// Any failure, in the codec or while decoding, yields null. BitmapFactory also returns
		// null for bytes that are not an image, so callers must check.
		try {
			byte[] bytes = BinaryCodec.decode(binaryString);
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (Exception e) {
			e.getMessage();
			return null;
		}
	}

	public static String decodeText(String binaryString) {
		try {
			byte[] textArray = BinaryCodec.decode(binaryString);
			return new String(textArray, StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.getMessage();
			return null;
		}
	}

	/**
	 * Scales a bitmap to the width of the ImageView, keeping ratio of original image
	 * 
	 * @param imageView
	 * @param bitmap
	 */
	public void scaleToView(ImageView imageView, Bitmap bitmap) {
		int bmpHeight = bitmap.getHeight();
		int bmpWidth = bitmap.getWidth();
		int width = imageView.getLayoutParams().width;
		// The layout width must be a fixed pixel size. MATCH_PARENT and WRAP_CONTENT are negative
		// values, and createScaledBitmap rejects them. For example, width 300 with a 600x400
		// bitmap gives ratio 0.5 and height 200.
		double ratio = (double) width / (double) bmpWidth;
		Bitmap scaledBmp = Bitmap.createScaledBitmap(bitmap, width, (int) Math.floor(bmpHeight * ratio),
				true);

		imageView.setImageBitmap(scaledBmp);
	}

}
