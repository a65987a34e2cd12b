/*
 * Adds or removes emoji support on a TextView by editing two things on it. One is its input filter
 * array, where an EmojiInputFilter is appended or stripped. The other is its transformation
 * method, which is wrapped in or unwrapped from EmojiTransformationMethod. The public class
 * forwards every call to one strategy fixed in the constructor: with enabled true it uses
 * EnabledEmojiTextViewHelper directly, and with false it uses DisabledEmojiTextViewHelper, which
 * wraps a second EnabledEmojiTextViewHelper and bypasses it while EmojiCompat is not configured.
 * setEnabled updates the transformation before the filters.
 */
package app.emoji.compat;

import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.SparseArray;
import android.widget.TextView;

import androidx.emoji2.text.EmojiCompat;

import util.Checks;

public final class EmojiTextViewHelper {
    private final EmojiTextViewHelperBase helper;

    /**
     * applyFilters and wrapTransformationMethod return a value for the caller to install.
     * setEnabled and refreshTransformation change the view themselves.
     */
    abstract static class EmojiTextViewHelperBase {
        abstract InputFilter[] applyFilters(InputFilter[] filters);

        public abstract boolean isEnabled();

        abstract void refreshTransformation(boolean hasFilter);

        abstract void setEnabled(boolean enabled);

        abstract TransformationMethod wrapTransformationMethod(TransformationMethod method);
    }

    /**
     * Chosen when the helper is built with enabled false. It defers to its inner helper only while
     * EmojiCompat.isConfigured is true; otherwise it returns its inputs untouched.
     */
    private static class DisabledEmojiTextViewHelper extends EmojiTextViewHelperBase {
        private final EnabledEmojiTextViewHelper helper;

        DisabledEmojiTextViewHelper(TextView textView) {
            helper = new EnabledEmojiTextViewHelper(textView);
        }

        private boolean shouldSkipEmoji() {
            return !EmojiCompat.isConfigured();
        }

        @Override
        InputFilter[] applyFilters(InputFilter[] filters) {
            return shouldSkipEmoji()
                    ? filters
                    : helper.applyFilters(filters);
        }

        @Override
        public boolean isEnabled() {
            return helper.isEnabled();
        }

        @Override
        void refreshTransformation(boolean update) {
            if (shouldSkipEmoji()) {
                return;
            }
            helper.refreshTransformation(update);
        }

        /**
         * When EmojiCompat is unconfigured, only the flag is recorded, so the view's filters and
         * transformation stay as they are. Once configuration happens, later calls read the stored
         * flag through the inner helper.
         */
        @Override
        void setEnabled(boolean enabled) {
            if (shouldSkipEmoji()) {
                helper.setEnabledFlag(enabled);
            } else {
                helper.setEnabled(enabled);
            }
        }

        @Override
        TransformationMethod wrapTransformationMethod(TransformationMethod origin) {
            return shouldSkipEmoji()
                    ? origin
                    : helper.wrapTransformationMethod(origin);
        }
    }

    private static class EnabledEmojiTextViewHelper extends EmojiTextViewHelperBase {
        private final TextView textView;
        /**
         * Starts true. applyFilters and wrapTransformationMethod read it to choose between adding
         * and removing.
         */
        private boolean enabled;
        /**
         * One filter per helper; addEmojiFilter looks for this exact instance.
         */
        private final EmojiInputFilter inputFilter;

        EnabledEmojiTextViewHelper(TextView textView) {
            this.textView = textView;
            enabled = true;
            inputFilter = new EmojiInputFilter(textView);
        }

        /**
         * Returns the same array when the filter is already present. Otherwise it copies the array
         * one slot longer and appends the filter at the end, so [A, B] becomes [A, B, emoji].
         */
        private InputFilter[] addEmojiFilter(InputFilter[] filter) {
            final int length = filter.length;
            for (int i = 0; i < length; ++i) {
                if (filter[i] == inputFilter) {
                    return filter;
                }
            }
            final InputFilter[] filter2 = new InputFilter[filter.length + 1];
            System.arraycopy(filter, 0, filter2, 0, length);
            filter2[length] = inputFilter;
            return filter2;
        }

        /**
         * Keys are array positions, so removeEmojiFilters can test each index with indexOfKey. Any
         * EmojiInputFilter matches, not just this helper's.
         */
        private SparseArray findEmojiFilters(InputFilter[] filter) {
            final SparseArray<EmojiInputFilter> sparseArray = new SparseArray<>(1);
            for (int i = 0; i < filter.length; ++i) {
                final InputFilter inputFilter = filter[i];
                if (inputFilter instanceof EmojiInputFilter) {
                    sparseArray.put(i, (EmojiInputFilter) inputFilter);
                }
            }
            return sparseArray;
        }

        /**
         * Strips every EmojiInputFilter and keeps the order of the rest. For example, [A, E1, B,
         * E2] finds indices 1 and 3 and yields the length-2 array [A, B]. With no matches, the
         * input array itself is returned.
         */
        private InputFilter[] removeEmojiFilters(InputFilter[] filter) {
            final SparseArray findEmojiFilters = findEmojiFilters(filter);
            if (findEmojiFilters.size() == 0) {
                return filter;
            }
            final int length = filter.length;
            final InputFilter[] filter2 = new InputFilter[filter.length - findEmojiFilters.size()];
            int n = 0;
            for (int i = 0; i < length; ++i) {
                if (findEmojiFilters.indexOfKey(i) < 0) {
                    filter2[n] = filter[i];
                    ++n;
                }
            }
            return filter2;
        }

        private TransformationMethod unwrapTransformationMethod(TransformationMethod transformationMethod) {
            return (transformationMethod instanceof EmojiTransformationMethod)
                    ? ((EmojiTransformationMethod) transformationMethod).getOriginalTransformationMethod()
                    : transformationMethod;
        }

        private void updateFilters() {
            final InputFilter[] filters = textView.getFilters();
            textView.setFilters(applyFilters(filters));
        }

        /**
         * Password transformations are left unwrapped, and an already wrapped method is returned
         * as is, so wrapping never nests.
         */
        private TransformationMethod wrapTransformationMethod2(TransformationMethod transformationMethod) {
            if (!(transformationMethod instanceof EmojiTransformationMethod)) {
                if (transformationMethod instanceof PasswordTransformationMethod) {
                    return transformationMethod;
                }
                return new EmojiTransformationMethod(transformationMethod);
            }
            return transformationMethod;
        }

        @Override
        InputFilter[] applyFilters(InputFilter[] filter) {
            return (!enabled)
                    ? removeEmojiFilters(filter)
                    : addEmojiFilter(filter);
        }

        @Override
        public boolean isEnabled() {
            return enabled;
        }

        /**
         * With false nothing happens. With true, the transformation is rewrapped from the current
         * flag.
         */
        @Override
        void refreshTransformation(boolean update) {
            if (update) {
                updateTransformationMethod();
            }
        }

        /**
         * The transformation is updated first, then the filters; both steps reread the view's
         * current values.
         */
        @Override
        void setEnabled(boolean enabled) {
            this.enabled = enabled;
            updateTransformationMethod();
            updateFilters();
        }

        @Override
        TransformationMethod wrapTransformationMethod(TransformationMethod method) {
            return enabled ? wrapTransformationMethod2(method) : unwrapTransformationMethod(method);
        }

        /**
         * Changes the flag without touching the view. DisabledEmojiTextViewHelper uses this while
         * EmojiCompat is unconfigured.
         */
        void setEnabledFlag(boolean enabled) {
            this.enabled = enabled;
        }

        /**
         * Reinstalls the view's current transformation after wrapping or unwrapping it according
         * to enabled.
         */
        void updateTransformationMethod() {
            textView.setTransformationMethod(
                    wrapTransformationMethod(textView.getTransformationMethod()));
        }
    }

    public EmojiTextViewHelper(final TextView textView, final boolean enabled) {
        Checks.checkNotNull(textView, "textView cannot be null");
        if (!enabled) {
            helper = new DisabledEmojiTextViewHelper(textView);
            return;
        }
        helper = new EnabledEmojiTextViewHelper(textView);
    }

    public InputFilter[] applyFilters(InputFilter[] filters) {
        return helper.applyFilters(filters);
    }

    public boolean isEnabled() {
        return helper.isEnabled();
    }

    public void refreshTransformation(boolean update) {
        helper.refreshTransformation(update);
    }

    public void setEnabled(boolean enabled) {
        helper.setEnabled(enabled);
    }

    public TransformationMethod wrapTransformationMethod(TransformationMethod transformationMethod) {
        return helper.wrapTransformationMethod(transformationMethod);
    }
}
