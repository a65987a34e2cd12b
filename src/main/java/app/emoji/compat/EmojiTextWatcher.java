/*
 * Converts emoji in an EditText as text is typed, processing only the range changed in
 * onTextChanged once EmojiCompat has loaded. Before loading finishes, it registers a callback
 * created on first need. On initialization that callback processes the whole editable in place and
 * restores the selection. setEnabled turns this on or off and unregisters any pending callback.
 */
package app.emoji.compat;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.emoji2.text.EmojiCompat;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

final class EmojiTextWatcher implements TextWatcher {
    private final EditText editText;
    /**
     * When true, processing runs even if EmojiCompat.isConfigured is false.
     */
    private final boolean legacyEmojiInput;
    private boolean enabled;
    private EmojiCompat.InitCallback delegate;
    /**
     * Passed to process as the emoji limit; Integer.MAX_VALUE sets no practical cap.
     */
    private int maxEmojiCount = Integer.MAX_VALUE;
    private int replaceStrategy = EmojiCompat.REPLACE_STRATEGY_DEFAULT;

    private static class EditTextUpdateCallback extends EmojiCompat.InitCallback {
        /**
         * Weak, so the callback held by EmojiCompat does not keep the EditText reachable. A
         * collected view yields null, which updateEditText ignores.
         */
        private final Reference editTextRef;

        EditTextUpdateCallback(EditText editText) {
            editTextRef = new WeakReference<>(editText);
        }

        @Override
        public void onInitialized() {
            super.onInitialized();
            // State 1 is passed because onInitialized runs only after a successful load.
            updateEditText((EditText) editTextRef.get(), 1);
        }
    }

    EmojiTextWatcher(EditText editText, boolean legacyEmojiInput) {
        this.editText = editText;
        this.legacyEmojiInput = legacyEmojiInput;
        enabled = true;
    }

    private EmojiCompat.InitCallback getDelegate() {
        if (delegate == null) {
            delegate = new EditTextUpdateCallback(editText);
        }
        return delegate;
    }

    /**
     * Processing edits the Editable in place, so the selection is captured first and restored
     * afterwards with setSelectionSafely.
     */
    static void updateEditText(EditText editText, int state) {
        if (state != 1) {
            return;
        }

        if (editText == null || !editText.isAttachedToWindow()) {
            return;
        }

        final Editable editableText = editText.getEditableText();
        final int selectionStart = Selection.getSelectionStart(editableText);
        final int selectionEnd = Selection.getSelectionEnd(editableText);
        EmojiCompat.get().process(editableText);
        EmojiInputFilter.setSelectionSafely(editableText, selectionStart, selectionEnd);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    private boolean shouldSkipProcessing() {
        return !enabled || (!legacyEmojiInput && !EmojiCompat.isConfigured());
    }

    /**
     * Nothing happens unless the value changes. Any change unregisters a pending callback.
     * Switching on also reprocesses the full text, which updateEditText does only when the load
     * has already succeeded.
     */
    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            if (delegate != null) {
                EmojiCompat.get().unregisterInitCallback(delegate);
            }
            this.enabled = enabled;
            if (this.enabled) {
                updateEditText(editText, EmojiCompat.get().getLoadState());
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Skips when disabled, when before exceeds count (for example, replacing 3 chars with 2),
        // or when the text cannot hold spans.
        if (editText.isInEditMode() || shouldSkipProcessing() || before > count || !(s instanceof Spannable)) {
            return;
        }

        // load state: 0 loading, 1 succeeded, 3 not started yet
        final int e = EmojiCompat.get().getLoadState();
        if (e != 0) {
            if (e == 1) {
                // Processes only start..start+count; for example, start 4 with count 2 covers
                // offsets 4 to 6.
                EmojiCompat.get().process((Spannable) s, start, start + count, maxEmojiCount, replaceStrategy);
                return;
            } else if (e != 3) {
                return;
            }
        }
        // Reached for the loading or not-started state. The text changed now is left for the
        // callback to process.
        EmojiCompat.get().registerInitCallback(getDelegate());
    }
}
