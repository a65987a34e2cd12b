/*
 * Walks a byte array bit by bit, most significant bit first, and yields each bit as a Boolean. The
 * anonymous iterator tracks a byte index and a bit position within that byte, and reads the array
 * through the static getData accessor.
 */
package app.support;

import java.util.Iterator;

/**
 * Iterates over the bits of a byte array, most significant bit first.
 */
public class BitIterable implements Iterable {
   private final byte[] data;

   public BitIterable(byte[] data) {
      this.data = data;
   }

   static byte[] getData(BitIterable bitIterable) {
      return bitIterable.data;
   }

   @Override
   public Iterator iterator() {
      return new Iterator() {
         private int bitIndex = 0;
         private int byteIndex = 0;

         @Override
         public Boolean next() {
            Boolean bit;
            // Shifting right by 7 - bitIndex brings the top bit down first, and masking with 1
            // keeps only that bit despite sign extension; for byte 0xA0 the first three calls give
            // true, false, true.
            if (((BitIterable.getData(BitIterable.this)[this.byteIndex] >> 7 - this.bitIndex & 1) != 1)) {
               bit = false;
            } else {
               bit = true;
            }

            ++this.bitIndex;
            // After the eighth bit the position wraps to 0 and the next byte begins, so n bytes
            // yield 8n bits.
            if (this.bitIndex == 8) {
               this.bitIndex = 0;
               ++this.byteIndex;
            }

            return bit;
         }

         @Override
         public boolean hasNext() {
            // bitIndex is reset before it can reach 8, so iteration ends once byteIndex passes the
            // last byte; an empty array yields nothing.
            return byteIndex < data.length && bitIndex < 8;
         }

         @Override
         public void remove() {
            throw new UnsupportedOperationException();
         }
      };
   }
}
