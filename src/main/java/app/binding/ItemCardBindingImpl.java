/*
 * Concrete binding for item_card that fills four of the six views from a PayUCardResponse. Setters
 * record what changed as bits in mDirtyFlags, under a lock on this, and ask for a rebind.
 * executeBindings later takes and clears the bits and, when the card response or a full
 * invalidation is pending, feeds the views through binding adapters. Bit 0x1 marks the card
 * response and 0x4 marks a full invalidation.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import pl.melsavo.app.BR;
import pl.melsavo.app.R;
import pl.melsavo.app.model.pojo.payment.PayUCardResponse;
import pl.melsavo.app.view.payu.PayUCardsAdapter;

public class ItemCardBindingImpl extends ItemCardBinding  {

    /**
     * Views with no expressions are mapped by ID to slots 4 and 5 of the bindings array; slots 0
     * to 3 hold the root and the expression-bound views, whose tags are cleared below.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.cardName, 4);
        sViewsWithIds.put(R.id.expirationDate, 5);
    }

    public ItemCardBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }
    private ItemCardBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot to field: 0 cardContainer, 1 brandImage, 2 cardNumber, 3 cardDetails, 4 cardName, 5
        // expirationDate; 0 local fields, since nothing observable is watched.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[3]
            , (android.widget.ImageView) bindings[1]
            );
        this.cardContainer.setTag(null);
        this.cardNumber.setTag(null);
        this.cardDetails.setTag(null);
        this.brandImage.setTag(null);
        // Links the root to this binding so that the binding can be found from the view later.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only the full-invalidation bit; executeBindings tests mask 0x5, and 0x4 &
                // 0x5 = 0x4, so every bound view is refreshed anyway.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Unknown IDs return false and change nothing; a value of the wrong type throws
        // ClassCastException in the cast.
        if (BR.cardResponse == variableId) {
            setCardResponse((PayUCardResponse) variable);
        }
        else if (BR.listener == variableId) {
            setListener((PayUCardsAdapter.PayUCardClickListener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setCardResponse(@Nullable PayUCardResponse CardResponse) {
        this.mCardResponse = CardResponse;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.cardResponse);
        super.requestRebind();
    }
    public void setListener(@Nullable PayUCardsAdapter.PayUCardClickListener Listener) {
        // Only stores the field: no dirty bit is set and no rebind is requested, and
        // executeBindings never reads mListener.
        this.mListener = Listener;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The bits are copied and cleared under the lock, so a setter that runs during binding
            // leaves its bit for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String cardResponseBrandImageUrl = null;
        java.lang.String cardResponseCardNumberMasked = null;
        pl.melsavo.app.model.pojo.payment.PayUCardResponse cardResponse = mCardResponse;

        if ((dirtyFlags & 0x5L) != 0) {



                // With a null response both strings stay null; the adapters below still run and
                // receive null.
                if (cardResponse != null) {
                    // read cardResponse.brandImageUrl
                    cardResponseBrandImageUrl = cardResponse.getBrandImageUrl();
                    // read cardResponse.cardNumberMasked
                    cardResponseCardNumberMasked = cardResponse.getCardNumberMasked();
                }
        }
        if ((dirtyFlags & 0x5L) != 0) {

            // The container and details adapters take the whole response, which may be null, while
            // the text and image get the extracted strings.
            adapters.BindingAdapters.bindCardContainer(this.cardContainer, cardResponse);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.cardNumber, cardResponseCardNumberMasked);
            adapters.BindingAdapters.bindCardDetails(this.cardDetails, cardResponse);
            adapters.BindingAdapters.bindBrandImage(this.brandImage, cardResponseBrandImageUrl);
        }

    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): cardResponse
        flag 2 (0x4L): null
    flag mapping end*/
}
