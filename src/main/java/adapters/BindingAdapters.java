package adapters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import androidx.databinding.BindingAdapter;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import pl.melsavo.app.R;
import pl.melsavo.app.model.pojo.payment.PayUCardResponse;
import pl.melsavo.app.utils.Constants;

/**
 * Data-binding adapters of the card list: the list feeds the RecyclerView's ListAdapter, and the
 * status text shows only while the list is empty; each card row shows its frame, expiry and brand.
 */
public abstract class BindingAdapters {

    @BindingAdapter("items")
    public static void bindItems(RecyclerView recyclerView, List items) {
        if (recyclerView.getAdapter() instanceof ListAdapter) {
            ((ListAdapter) recyclerView.getAdapter()).submitList(items);
        }
    }

    @BindingAdapter("emptyText")
    public static void bindEmptyText(TextView textView, List items) {
        textView.setVisibility(items == null || items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * The default-card frame is used when the card is flagged default and PAYU_CARD is the
     * default payment method.
     */
    @BindingAdapter("cardContainer")
    public static void bindCardContainer(LinearLayout container, PayUCardResponse card) {
        boolean isDefault = card != null && Boolean.parseBoolean(card.getDefaultCard()) && "PAYU_CARD".equals(Constants.defaultPaymentMethod);
        container.setBackground(ContextCompat.getDrawable(container.getContext(), isDefault ? R.drawable.shape_card_payu_default : R.drawable.shape_card_payu));
    }

    /**
     * Expiry as MM/YYYY.
     */
    @BindingAdapter("cardDetails")
    public static void bindCardDetails(TextView textView, PayUCardResponse card) {
        textView.setText(card == null ? "" : card.getCardExpirationMonth() + "/" + card.getCardExpirationYear());
    }

    /**
     * Downloads the brand logo off the main thread; a failed download leaves the image empty.
     */
    @BindingAdapter("brandImage")
    public static void bindBrandImage(ImageView imageView, String url) {
        imageView.setImageDrawable(null);
        imageView.setTag(url);
        if (url == null || url.isEmpty()) {
            return;
        }
        new Thread(() -> {
            try (InputStream in = new URL(url).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                imageView.post(() -> {
                    if (url.equals(imageView.getTag())) {
                        imageView.setImageBitmap(bitmap);
                    }
                });
            } catch (IOException ignored) {
            }
        }).start();
    }
}
