/*
 * Shows the German info screen with the app version, phone and mail actions, and separate privacy
 * and terms links. Nothing is loaded asynchronously: the progress shown in onCreate ends inside
 * bindViews during onCreateView. The click handlers start dial, send and view intents.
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
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import dialogs.DialogUtils;
import pl.melsavo.app.R;
import pl.melsavo.app.fragments.MelsavoBaseFragment;
import pl.melsavo.app.view.MelsavoSubBar;

public class MelsavoInfoFragmentDE extends MelsavoBaseFragment {

    private TextView mPrivatePolicyDatenschutzerklarungTextView;
    private TextView mPrivatePolicyAgbTextView;
    private AppCompatTextView mAppVersionTextView;

    /**
     * Needs bindViews first, because the two policy view fields are assigned there.
     */
    private void bindClickListeners(final ViewGroup parent) {
        final TextView call = parent.findViewById(R.id.inf_call);
        call.setText(R.string.mi_phone_new_de);
        call.setOnClickListener(view -> dialPhone(call, view));
        parent.findViewById(R.id.inf_mail).setOnClickListener(view -> sendEmail(view));
        mPrivatePolicyDatenschutzerklarungTextView.setOnClickListener(view -> openDatenschutzPage(view));
        mPrivatePolicyAgbTextView.setOnClickListener(view -> openAgbDocument(view));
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
     * As in MelsavoInfoFragment, only mail apps are offered. If none exists, a message is shown
     * instead of the exception escaping.
     */
    private void sendEmail(final View view) {
        final String[] recipient = new String[]{getString(R.string.mi_email_new_de)};
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, recipient);
        intent.setType("message/rfc822");
        try {
            startActivity(Intent.createChooser(intent, getString(R.string.mi_send_msg)));
        } catch (android.content.ActivityNotFoundException ex) {
            DialogUtils.showMessage(getActivity(), R.string.mi_no_mail_client_installed);
        }
    }

    /**
     * Opens the German privacy page with whatever app handles the view intent.
     */
    private void openDatenschutzPage(View view) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        final String datenschutz = "https://portal.example/de/privacy/";
        browserIntent.setData(Uri.parse(datenschutz));
        startActivity(browserIntent);
    }

    /**
     * Opens the German terms PDF in the same way.
     */
    private void openAgbDocument(View view) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        final String regulamin = "https://portal.example/resources/documents/terms_de.pdf";
        browserIntent.setData(Uri.parse(regulamin));
        startActivity(browserIntent);
    }

    /**
     * Binds the version text and both link views, then ends the progress from onCreate, since
     * there is nothing more to wait for.
     */
    private void bindViews(final ViewGroup parent) {
        mAppVersionTextView = parent.findViewById(R.id.version_text);
        mAppVersionTextView.setText("2.1.33");
        mPrivatePolicyDatenschutzerklarungTextView = parent.findViewById(R.id.private_policy_datenschutzerklarung);
        mPrivatePolicyAgbTextView = parent.findViewById(R.id.private_policy_agb);
        hideProgress();
    }

    /**
     * The toolbar back arrow goes through dismissAndNotify via onBackClicked.
     */
    @Override
    protected void setupActionBar(ActionBar actionBar, Toolbar toolbar, MelsavoSubBar subBar) {
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.menu_info);
        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_back);
        toolbar.setNavigationOnClickListener(view -> onBackClicked(view));
        setupBackArrow(toolbar);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showProgress();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        final ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment_melsavo_info_de, parent, false);
        // Order matters: bindViews assigns the link fields that bindClickListeners uses.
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
