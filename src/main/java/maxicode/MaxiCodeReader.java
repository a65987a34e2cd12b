package maxicode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.ResultMetadataType;

import java.util.Map;

import barcode.BinaryImage;
import barcode.Reader;
import barcode.ScanPoint;
import barcode.ScanResult;

import bits.BitGrid;
import bits.DecoderOutput;

import decoder.MaxiCodeDecoder;

/**
 * This implementation can detect and decode a MaxiCode in an image.
 */
public final class MaxiCodeReader implements Reader {

  /**
   * Shared empty array, because no corner or finder points are reported for a MaxiCode result.
   */
  private static final ScanPoint[] NO_POINTS = new ScanPoint[0];

  private final MaxiCodeDecoder decoder = new MaxiCodeDecoder();

  /**
   * Locates and decodes a MaxiCode in an image.
   *
   * @return the decoded result
   * @throws NotFoundException if a MaxiCode cannot be found
   */
  @Override
  public ScanResult decodeImage(BinaryImage image)
      throws NotFoundException, ChecksumException, FormatException {
    // A null hints map is passed through to the decoder unchanged.
    return this.decodeImageWithHints(image, null);
  }

  @Override
  public ScanResult decodeImageWithHints(
      BinaryImage image, Map hints)
      throws NotFoundException, ChecksumException, FormatException {

    // The image is always read as a pure, unrotated code; the code is not searched for
    BitGrid bits = sampleGrid(image.getBitGrid());
    DecoderOutput decoderResult = decoder.decode(bits, hints);
    ScanResult result = new ScanResult(
        decoderResult.getText(), decoderResult.getRawBytes(), NO_POINTS, BarcodeFormat.MAXICODE);
    result.putMetadata(ResultMetadataType.ERRORS_CORRECTED, decoderResult.getErrorsCorrected());

    String ecLevel = decoderResult.getErrorCorrectionLevel();
    // The level is stored only when the decoder supplied one, so readers of the metadata must
    // allow it to be absent.
    if (ecLevel != null) {
      result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
    }
    return result;
  }

  @Override
  public void reset() {
    // do nothing
  }

  /**
   * Samples the 30x33 module grid from a pure image, that is one which contains only an
   * unrotated, unskewed image of the code.
   *
   * @throws NotFoundException if the image has no enclosing rectangle
   */
  private static BitGrid sampleGrid(BitGrid image) throws NotFoundException {

    int[] enclosingRectangle = image.getEnclosingRectangle();
    // A null rectangle means the image has no set pixels to bound, so there is nothing to sample.
    if (enclosingRectangle == null) {
      throw NotFoundException.getNotFoundInstance();
    }

    int left = enclosingRectangle[0];
    int top = enclosingRectangle[1];
    int width = enclosingRectangle[2];
    int height = enclosingRectangle[3];

    // Now just read off the bits
    BitGrid bits = new BitGrid(30, 33);
    for (int y = 0; y < 33; y++) {
      // Samples the middle of each of the 33 rows and clamps to the last pixel row. With height
      // 66, row 0 reads (0 + 33) / 33 = 1, so top + 1.
      int iy = top + Math.min((y * height + height / 2) / 33, height - 1);
      for (int x = 0; x < 30; x++) {
        // Odd rows are shifted right by half a module. With width 60 and x = 0, even rows read (0
        // + 30) / 30 = 1 and odd rows read (0 + 30 + 30) / 30 = 2.
        int ix = left + Math.min((x * width + width / 2 + (y & 0x01) * width / 2) / 30, width - 1);
        if (image.get(ix, iy)) {
          bits.set(x, y);
        }
      }
    }
    return bits;
  }

}
