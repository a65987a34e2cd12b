/*
 * Shows a consent screen on which both checkboxes must be ticked before the finish button is
 * enabled and a click on it submits anything. Submitting sends an account update that carries the
 * current time through a retrying task, and the hosting activity is finished when that task
 * reports success or an empty result. "Not now" and the Back key both move the task to the
 * background rather than finishing, so the screen is still pending when the user returns. The
 * rules text opens the regulations document in an external viewer.
 */
package pl.melsavo.app.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;

import request.UpdateAccountDataRequest;

import pl.melsavo.app.R;
import pl.melsavo.app.task.AbstractAsyncTask;
import pl.melsavo.app.task.RetryingRequestTask;
import pl.melsavo.app.view.MelsavoSubBar;

public class RODOFragment extends MelsavoBaseFragment {

    /**
     * The two consent boxes; every enable or submit decision reads both of them together.
     */
    private AppCompatCheckBox mAcceptRlzCheckbox5;
    private AppCompatCheckBox mAcceptRlzCheckbox4;
    /**
     * Stays at half opacity and disabled unless both boxes are checked.
     */
    private Button mFinishButton;

    /**
     * Checks both boxes again on click, so nothing is submitted unless both consents are ticked,
     * whatever the button's enabled state happens to be.
     */
    private void onFinishClick(View v) {
        if(mAcceptRlzCheckbox5.isChecked() && mAcceptRlzCheckbox4.isChecked())
            submitAcceptance();
    }

    /**
     * Ignores isChecked and reads both boxes, so the result depends only on their combined state:
     * full opacity and enabled when both are ticked, half opacity and disabled otherwise.
     */
    private void onCheckbox4Changed(CompoundButton buttonView, boolean isChecked) {
        if(mAcceptRlzCheckbox5.isChecked() && mAcceptRlzCheckbox4.isChecked()){
            mFinishButton.setEnabled(true);
            mFinishButton.setAlpha(1f);
        }
        else{
            mFinishButton.setEnabled(false);
            mFinishButton.setAlpha(.5f);
        }

    }

    /**
     * Same rule as onCheckbox4Changed, so it makes no difference which box changed last.
     */
    private void onCheckbox5Changed(CompoundButton buttonView, boolean isChecked) {
        if(mAcceptRlzCheckbox5.isChecked() && mAcceptRlzCheckbox4.isChecked()){
            mFinishButton.setEnabled(true);
            mFinishButton.setAlpha(1f);
        }
        else{
            mFinishButton.setEnabled(false);
            mFinishButton.setAlpha(.5f);
        }

    }

    private void onRulesClick(View v){
        openRegulations();
    }

    /**
     * Leaves the screen without finishing the activity, so the consent screen is still shown when
     * the task comes back.
     */
    private void onNotNowClick(View v){
        getActivity().moveTaskToBack(true);
    }

    /**
     * Back is consumed on both key-down and key-up, and dismissAndNotify runs only on key-up, so
     * it runs once per press.
     */
    private boolean onKeyPressed(View v, int keyCode, KeyEvent event) {
        // Any other key returns false, so its default handling continues.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP)
                dismissAndNotify();
            return true;
        }
        return false;
    }

    @Override
    public void dismissAndNotify() {
        // Treats Back like "not now" instead of closing the screen, which leaves the consent
        // unanswered.
        getActivity().moveTaskToBack(true);
    }

    /**
     * Left empty, so this screen adds nothing to the action bar.
     */
    @Override
    protected void setupActionBar(ActionBar actionBar, Toolbar toolbar, MelsavoSubBar subBar) {
    }

    public void submitAcceptance() {
        // Sends the acceptance time as whole Unix seconds in decimal text, for example 1234567890
        // ms becomes "1234567".
        UpdateAccountDataRequest request = new UpdateAccountDataRequest(Long.toString(System.currentTimeMillis() / 1000L));

        RetryingRequestTask task = new RetryingRequestTask(getActivity(), request);
        task.setMessageRes(R.string.msg_user_data_loading);
        task.setListener(new AbstractAsyncTask.TaskListener() {
            // Success and an empty result both finish the activity; the null check covers a
            // fragment that has been detached before the task completes.
            @Override
            public void onSuccess(Object result) {
                if (getActivity() != null)
                    getActivity().finish();
            }

            @Override
            public void onEmpty() {
                if (getActivity() != null)
                    getActivity().finish();
            }

            @Override
            public void onFailure(Exception e) {

            }
        });
        task.execute();

        // Finishes only once the request succeeds; a failure is shown by the task's error dialog.

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Needed so that onPrepareOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);

        showProgress();
        final ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_rodo, container, false);

        mAcceptRlzCheckbox5 = (AppCompatCheckBox) root.findViewById(R.id.accept_rlz5);
        mAcceptRlzCheckbox4 = (AppCompatCheckBox) root.findViewById(R.id.accept_rlz4);

        mFinishButton = (Button) root.findViewById(R.id.regulamin_finishButton);
        // Sets the disabled look up front, because the listeners only change the button when a box
        // changes state.
        mFinishButton.setAlpha(.5f);
        mFinishButton.setOnClickListener(this::onFinishClick);
        mAcceptRlzCheckbox5.setOnCheckedChangeListener(this::onCheckbox5Changed);
        mAcceptRlzCheckbox4.setOnCheckedChangeListener(this::onCheckbox4Changed);

        // The listeners are attached first, so if this call changes the box's state the shared
        // enable check runs.
        mAcceptRlzCheckbox4.setChecked(true);
        TextView rulzzz = root.findViewById(R.id.rulzzz_text4);
        rulzzz.setOnClickListener(this::onRulesClick);
        TextView not_now = root.findViewById(R.id.not_now);
        not_now.setOnClickListener(this::onNotNowClick);

        // The root has to be focusable in touch mode and hold focus, or its key listener would not
        // receive Back.
        root.setFocusableInTouchMode(true);
        root.requestFocus();
        root.setOnKeyListener(this::onKeyPressed);

        hideProgress();
        return root;
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Stores the menu in the inherited mMenu field.
        this.mMenu = menu;

        // Hides the favorite, parking and add groups and the refresh and search items, so none of
        // them appears on the consent screen.
        menu.setGroupVisible(R.id.group_favorite, false);
        menu.setGroupVisible(R.id.group_parking, false);
        menu.setGroupVisible(R.id.group_add, false);
        menu.findItem(R.id.action_refresh).setVisible(false);
        menu.findItem(R.id.action_search).setVisible(false);
    }

    public void openRegulations(){
        // Hands the document URL to whatever app handles ACTION_VIEW, and the fragment stays
        // underneath that app.
        Uri webpage = Uri.parse("https://transit-app.example/portal/resources/documents/Regulamin_SPP_KM.pdf");
        Intent i = new Intent(Intent.ACTION_VIEW, webpage);
        startActivity(i);
    }
}
