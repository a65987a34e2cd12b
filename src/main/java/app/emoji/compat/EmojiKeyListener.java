/*
 * Wraps another KeyListener so that EmojiCompat sees each key-down first. Every other call is
 * forwarded unchanged to the wrapped listener. A KeyEventProcessor makes the EmojiCompat call, and
 * the second constructor lets a caller supply a different one.
 */
package app.emoji.compat;

import android.text.Editable;
import android.text.method.KeyListener;
import android.view.KeyEvent;
import android.view.View;

import androidx.emoji2.text.EmojiCompat;

final class EmojiKeyListener implements KeyListener {
    private final KeyListener delegate;
    private final KeyEventProcessor keyEventHandler;

    /**
     * Default processor, which only forwards the event to EmojiCompat.handleOnKeyDown.
     */
    public static class KeyEventProcessor {
        public boolean handleKeyDown(Editable editable, int keyCode, KeyEvent event) {
            return EmojiCompat.handleOnKeyDown(editable, keyCode, event);
        }
    }

    EmojiKeyListener(KeyListener delegate) {
        this(delegate, new KeyEventProcessor());
    }

    EmojiKeyListener(KeyListener delegate, KeyEventProcessor keyEventHandler) {
        this.delegate = delegate;
        this.keyEventHandler = keyEventHandler;
    }

    @Override
    public int getInputType() {
        return delegate.getInputType();
    }

    @Override
    public boolean onKeyDown(View view, Editable content, int keyCode, KeyEvent event) {
        // The OR short-circuits: if EmojiCompat reports the key as handled, the wrapped listener
        // never sees this key-down.
        return keyEventHandler.handleKeyDown(content, keyCode, event) || delegate.onKeyDown(view, content, keyCode, event);
    }

    @Override
    public boolean onKeyUp(View view, Editable content, int keyCode, KeyEvent event) {
        return delegate.onKeyUp(view, content, keyCode, event);
    }

    @Override
    public boolean onKeyOther(View view, Editable content, KeyEvent event) {
        return delegate.onKeyOther(view, content, event);
    }

    @Override
    public void clearMetaKeyState(View view, Editable content, int states) {
        delegate.clearMetaKeyState(view, content, states);
    }
}
