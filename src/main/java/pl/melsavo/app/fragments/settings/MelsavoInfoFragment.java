/*
 * Shows the info screen: user name, internal ID and app version, plus phone, mail and terms links.
 * onCreate shows progress and onCreateView binds the views, which ends it. The user name comes
 * from UserSession. The internal ID is read from shared preferences; when it is missing, it is
 * fetched once through a RetryingRequestTask and written back. The click handlers start dial, send
 * and view intents.
 */
package pl.melsavo.app.fragments.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import java.io.FileNotFoundException;

import dialogs.DialogUtils;
import request.GetAccountDataRequest;

import app.persistence.UserSession;

import app.settings.PreferenceStore;

import pl.melsavo.app.R;
import pl.melsavo.app.exceptions.FatalException;
import pl.melsavo.app.exceptions.SerializationException;
import pl.melsavo.app.fragments.MelsavoBaseFragment;
import pl.melsavo.app.model.pojo.AccountData;
import pl.melsavo.app.task.AbstractAsyncTask;
import pl.melsavo.app.task.RetryingRequestTask;
import pl.melsavo.app.view.MelsavoSubBar;

public class MelsavoInfoFragment extends MelsavoBaseFragment {

    private TextView mPrivatePolicyTextView;
    private AppCompatTextView mAppVersionTextView;
    private AppCompatTextView mUserTextView;
    private AppCompatTextView mInternalIdTextView;

    /**
     * The phone text is set from a resource before the listener is bound, because dialPhone dials
     * whatever the view displays.
     */
    private void bindClickListeners(final ViewGroup parent) {
        final TextView call = parent.findViewById(R.id.inf_call);
        call.setText(R.string.mi_phone_new_pl);
        call.setOnClickListener((view) -> dialPhone(call, view));
        parent.findViewById(R.id.inf_mail).setOnClickListener((view) -> sendEmail(view));
        mPrivatePolicyTextView.setOnClickListener((view) -> openTermsDocument(view));
    }

    private void onBackClicked(View v) {
        dismissAndNotify();
    }

    /**
     * Spaces are stripped from the shown number, so "12 345 67" becomes "tel:1234567". ACTION_DIAL
     * only fills in the dialer.
     */
    private void dialPhone(final TextView item, final View view) {
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + item.getText().toString().replaceAll(" ", ""))));
    }

    /**
     * The message/rfc822 type limits the chooser to mail apps. When no activity can take the
     * intent, the exception is caught and a message is shown instead.
     */
    private void sendEmail(final View view) {
        final String[] recepient = new String[]{getString(R.string.mi_email_new_pl)};
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, recepient);
        intent.setType("message/rfc822");
        try {
            startActivity(Intent.createChooser(intent, getString(R.string.mi_send_msg)));
        } catch (android.content.ActivityNotFoundException ex) {
            DialogUtils.showMessage(getActivity(), R.string.mi_no_mail_client_installed);
        }
    }

    /**
     * Opens the Polish terms PDF with whatever app handles the view intent.
     */
    private void openTermsDocument(View view) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        final String regulamin = "https://portal.example/resources/documents/terms_pl.pdf";
        browserIntent.setData(Uri.parse(regulamin));
        startActivity(browserIntent);
    }

    private void bindViews(final ViewGroup parent) {
        mUserTextView = parent.findViewById(R.id.user_text);
        mAppVersionTextView = parent.findViewById(R.id.version_text);
        mInternalIdTextView = parent.findViewById(R.id.internalid_text);

        // Stays empty when the session cannot be read, because those exceptions are swallowed and
        // the screen still opens.
        String username = "";

        try {
            username = UserSession.getUser(getActivity()).getUsername();
        } catch (FatalException | FileNotFoundException | SerializationException e) {
        }

        // zczytanie wewnetrznego Id

        final SharedPreferences preference = getActivity().getSharedPreferences(PreferenceStore.selectedPublicProvidersKey, Context.MODE_PRIVATE);
        // An empty value, which is also the default for a missing key, means no ID is cached yet
        // and triggers a fetch.
        final String internalId = preference.getString("INTERNAL_ID", "");

        if (internalId.equals("")) {
            final GetAccountDataRequest getAccountData = new GetAccountDataRequest();
            // The task shows its own loading message. Only on success are the field and the cache
            // filled, so later openings read the cached value. Failure or an empty result leaves
            // both blank, and the next opening fetches again.
            final RetryingRequestTask fetchInternalIdTask = new RetryingRequestTask(getActivity(), getAccountData);
            fetchInternalIdTask.setMessageRes(R.string.msg_user_data_loading);
            fetchInternalIdTask.setListener(new AbstractAsyncTask.TaskListener() {
                @Override
                public void onSuccess(Object result) {
                    final AccountData accountData = (AccountData) result;
                    final String internalId = accountData.getInternalId();
                    mInternalIdTextView.setText(internalId);
                    // podmiana Id w wspol danych
                    SharedPreferences.Editor editor = preference.edit();
                    editor.putString("INTERNAL_ID", internalId);
                    // commit writes synchronously on the calling thread.
                    editor.commit();
                }

                @Override
                public void onFailure(Exception exception) {

                }

                @Override
                public void onEmpty() {

                }
            });
            fetchInternalIdTask.execute();
        } else {
            mInternalIdTextView.setText(preference.getString("INTERNAL_ID", ""));
        }


        mUserTextView.setText(username);
        mAppVersionTextView.setText("2.1.33");
        // Ends the progress shown in onCreate as soon as the views are bound, without waiting for
        // the ID fetch.
        hideProgress();
    }

    @Override
    protected void setupActionBar(ActionBar actionBar, Toolbar toolbar, MelsavoSubBar subBar) {
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.menu_info);
        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_back);
        toolbar.setNavigationOnClickListener((view) -> onBackClicked(view));
        setupBackArrow(toolbar);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showProgress();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        final ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment_melsavo_info, parent, false);
        // Must be bound before bindClickListeners, which attaches a listener to it.
        mPrivatePolicyTextView = v.findViewById(R.id.private_policy);
        bindViews(v);
        bindClickListeners(v);
        setHasOptionsMenu(true);
        return v;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.setGroupVisible(R.id.group_favorite, false);
        menu.setGroupVisible(R.id.group_parking, false);
        // The search and refresh items are hidden along with the favorite and parking groups.
        MenuItem search = menu.findItem(R.id.action_search);
        search.setVisible(false);
        MenuItem refresh = menu.findItem(R.id.action_refresh);
        refresh.setVisible(false);
    }
}
