/*
 * Payment screen that asks the server, through a RetryingRequestTask, for a client token for the
 * amount in its arguments and opens the returned URL with an ACTION_VIEW intent. onCreateView
 * shows progress, reads the AMOUNT argument and starts the request. Every listener branch hides
 * progress again, and an empty or failed result pops the fragment off the back stack.
 */
package pl.melsavo.app.fragments.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import pl.melsavo.app.R;
import pl.melsavo.app.fragments.MelsavoBaseFragment;
import pl.melsavo.app.model.pojo.payment.PayPalClientTokenResponse;
import pl.melsavo.app.task.AbstractAsyncTask;
import pl.melsavo.app.task.RetryingRequestTask;
import pl.melsavo.app.view.MelsavoSubBar;

import app.payment.requests.PayPalRequestClientTokenRequest;

public class PayPalFragment extends MelsavoBaseFragment {
    private int REQUEST_CODE = 1;

    /**
     * Decimal string from the AMOUNT argument; it stays null when that argument is missing.
     */
    private String mAmount;

    @Override
    public void dismissAndNotify() {
        this.getCallback().showMessage("");
    }

    @Override
    protected void setupActionBar(ActionBar actionBar, Toolbar mToolbar, MelsavoSubBar mSubBar) {

    }

    /**
     * Long.parseLong needs mAmount to be a decimal integer: "1500" becomes 1500L, while null or
     * "15.00" throws NumberFormatException here before any request is made.
     */
    public void loadClientToken() {
        PayPalRequestClientTokenRequest request = new PayPalRequestClientTokenRequest(Long.parseLong(mAmount));

        RetryingRequestTask t = new RetryingRequestTask(getActivity(), request);

        t.setMessageRes(R.string.msg_user_data_loading);
        t.setListener(new AbstractAsyncTask.TaskListener() {
            @Override
            public void onSuccess(Object result) {
                // The cast assumes the request yields a PayPalClientTokenResponse. A null URL
                // hides progress and leaves this fragment showing with nothing opened.
                PayPalClientTokenResponse payPalResponse = (PayPalClientTokenResponse) result;

                hideProgress();

                String url = payPalResponse.getClientUrl();
                if (url != null) {
                    // ACTION_VIEW with a web URI hands the page to whichever app handles it; this
                    // fragment stays on the back stack meanwhile.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    PayPalFragment.this.startActivity(browserIntent);
                }
            }

            @Override
            public void onEmpty() {
                PayPalFragment.this.hideProgress();
                // getActivity is called without a null check, so this relies on the fragment still
                // being attached when the task ends.
                PayPalFragment.this.getActivity().getSupportFragmentManager().popBackStack();
            }

            @Override
            public void onFailure(Exception e) {
                PayPalFragment.this.hideProgress();
                PayPalFragment.this.getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        t.execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        showProgress();

        ViewGroup dcv = (ViewGroup) inflater.inflate(R.layout.fragment_paypal, container, false);

        Bundle bundle = this.getArguments();
        if (bundle != null && bundle.containsKey("AMOUNT")) {
            mAmount = bundle.getString("AMOUNT");
        }

        loadClientToken();

        return dcv;
    }

    /**
     * Same hiding as the other settings fragments plus the user data item; each of the three ids
     * must exist in the menu.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        menu.setGroupVisible(R.id.group_favorite, false);
        menu.setGroupVisible(R.id.group_parking, false);

        MenuItem search = menu.findItem(R.id.action_search);
        search.setVisible(false);

        MenuItem refresh = menu.findItem(R.id.action_refresh);
        refresh.setVisible(false);

        MenuItem userData = menu.findItem(R.id.user_data_menu_item);
        userData.setVisible(false);
    }

}
