/*
 * Converts emoji in text typed or set into a TextView by running the inserted range through
 * EmojiCompat once loading has succeeded. While loading has not finished, filter passes text
 * through unchanged and registers a ViewUpdateCallback that it builds on first need. When
 * EmojiCompat initializes, that callback reprocesses the whole view text, but only if this filter
 * is still installed and the view is still attached. The callback holds the view and the filter
 * only weakly. EmojiTextWatcher also uses setSelectionSafely to restore a cursor after processing.
 */
package app.emoji.compat;

import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.widget.TextView;

import androidx.emoji2.text.EmojiCompat;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

final class EmojiInputFilter implements InputFilter {
    private final TextView textView;
    /**
     * Built on first need by getDelegate, so every registration passes the same callback object.
     */
    private EmojiCompat.InitCallback delegate;

    private static class ViewUpdateCallback extends EmojiCompat.InitCallback {
        /**
         * Weak references keep a callback held by the EmojiCompat singleton from keeping the view
         * or the filter reachable.
         */
        private final Reference viewRef;
        private final Reference filterRef;

        ViewUpdateCallback(TextView view, EmojiInputFilter filter) {
            viewRef = new WeakReference<>(view);
            filterRef = new WeakReference<>(filter);
        }

        /**
         * Compares by identity, so an equal but different filter instance does not count. A
         * cleared reference gives null, which returns false.
         */
        private boolean hasFilter(final TextView view, final InputFilter inputFilter) {
            if (inputFilter == null || view == null) {
                return false;
            }
            final InputFilter[] filters = view.getFilters();
            if (filters == null) {
                return false;
            }
            for (int length = filters.length, i = 0; i < length; i++) {
                if (filters[i] == (inputFilter)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onInitialized() {
            super.onInitialized();
            final TextView view = (TextView) viewRef.get();

            // hasFilter returns false for a collected view, so the short-circuit stops before
            // isAttachedToWindow is called on null.
            if (!hasFilter(view, (InputFilter) filterRef.get()) || !view.isAttachedToWindow()) {
                return;
            }

            final CharSequence text = view.getText();
            final CharSequence append = EmojiCompat.get().process(text);
            // This is an identity test: setText runs only when process hands back a different
            // object from the one it was given.
            if (text != append) {
                // The selection is read from the processed text before setText and is put back
                // afterwards on that same object.
                final int selectionStart = Selection.getSelectionStart(append);
                final int selectionEnd = Selection.getSelectionEnd(append);
                view.setText(append);
                if (append instanceof Spannable) {
                    setSelectionSafely((Spannable) append, selectionStart, selectionEnd);
                }
            }
        }
    }

    EmojiInputFilter(TextView textView) {
        this.textView = textView;
    }

    private EmojiCompat.InitCallback getDelegate() {
        if (delegate == null) {
            delegate = new ViewUpdateCallback(textView, this);
        }
        return delegate;
    }

    /**
     * Selection getters give -1 when there is no selection. For example, start 3 with end -1 puts
     * the cursor at 3, and both -1 leaves the spannable unchanged.
     */
    static void setSelectionSafely(Spannable spannable, int start, int end) {
        if (start >= 0 && end >= 0) {
            Selection.setSelection(spannable, start, end);
        } else if (start >= 0) {
            Selection.setSelection(spannable, start);
        } else {
            if (end >= 0) {
                Selection.setSelection(spannable, end);
            }
        }
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (textView.isInEditMode()) {
            return source;
        }
        // load state: 0 loading, 1 succeeded, 3 not started yet
        final int e = EmojiCompat.get().getLoadState();
        if (e != 0) {
            if (e == 1) {
                // When the view's own text goes into an empty buffer at offset 0, it is returned
                // unprocessed.
                if (dend == 0 && dstart == 0 && dest.length() == 0 && source == textView.getText()) {
                    return source;
                }
                if (source != null) {
                    // Only the inserted slice is processed. For example, source "abcd" with start
                    // 1 and end 3 becomes "bc", which is processed over 0..2, and that result
                    // replaces the slice.
                    if (start != 0 || end != source.length()) {
                        source = source.subSequence(start, end);
                    }
                    return EmojiCompat.get().process(source, 0, source.length());
                }
                return source;
            } else if (e != 3) {
                return source;
            }
        }
        // Reached for the loading and not-started states. The text stays unconverted until the
        // callback fires.
        EmojiCompat.get().registerInitCallback(getDelegate());
        return source;
    }
}
