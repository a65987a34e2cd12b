/*
 * Lets the user edit and save account data. initSubViews adapts the shared user-data form for
 * editing, and a click on the menu item runs submitData when isDataValid passes. submitData copies
 * the form into request fields, clears the company fields for private accounts, and publishes the
 * first and last name to NewPublicTransportTicketPreviewFragment. It then sends an
 * UpdateAccountDataRequest through a retrying task that confirms success with a message.
 */
package pl.melsavo.app.fragments.settings;

import android.view.MenuItem;
import android.view.View;

import dialogs.DialogUtils;

import request.UpdateAccountDataRequest;

import pl.melsavo.app.R;
import pl.melsavo.app.fragments.public_transport.NewPublicTransportTicketPreviewFragment;
import pl.melsavo.app.task.AbstractAsyncTask;
import pl.melsavo.app.task.RetryingRequestTask;
import pl.melsavo.app.utils.Constants;

public class UpdateUserDataFragment extends AbstractUserDataWithRequestFragment {

    /**
     * isDataValid in this class returns true, so every click submits. Returning false leaves the
     * click unconsumed by this listener.
     */
    private boolean submitIfValid(MenuItem item) {
        if (isDataValid()) {
            submitData();
        }
        return false;
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.update_user_data_title);
    }

    @Override
    protected MenuItem.OnMenuItemClickListener getMenuItemClickListener() {
        return item -> submitIfValid(item);
    }

    @Override
    protected String getMenuItemTitle() {
        return getString(R.string.button_save);
    }

    @Override
    protected void initSubViews() {
        setUpdateButtonText(R.string.button_save);
        mAmountText.setVisibility(View.GONE);
        mUpdateUserdataContainer.setVisibility(View.VISIBLE);

        // On first run the ID-number field is hidden, but submitData still reads its text.
        if (Constants.firstRun) {
            mIdNumber.setVisibility(View.GONE);
        }
    }

    @Override
    protected void submitData() {

        requestFirstName = mName.getText().toString();
        requestLastName = mSurName.getText().toString();

        // An empty name is stored as null in the shared static field, so an empty entry clears the
        // name held there. These fields are set before the request runs, whether or not the update
        // succeeds.
        if (requestFirstName.equals("")) {
            NewPublicTransportTicketPreviewFragment.userFirstName = null;
        } else {
            NewPublicTransportTicketPreviewFragment.userFirstName = requestFirstName;
        }
        if (requestLastName.equals("")) {
            NewPublicTransportTicketPreviewFragment.userLastName = null;
        } else {
            NewPublicTransportTicketPreviewFragment.userLastName = requestLastName;
        }
        requestStreet = mAddress.getText().toString();
        requestCity = mCity.getText().toString();
        requestPostalCode = mPostalCode.getText().toString();
        requestIdNumber = mIdNumber.getText().toString();
        requestEmail = mEmail.getText().toString();
        // Any checked id other than the female button, including no selection at all, gives
        // "male".
        requestGender = mGenderGroup.getCheckedRadioButtonId() == R.id.faud_radio_female ? "female" : "male";
        requestIsCorporateStr = mIsCompanyCheckBox.isChecked() ? "true" : "false";
        requestCorporateNameStr1 = mCompanyName.getText().toString();
        requestCorporateNameStr2 = mExtendedCompanyName.getText().toString();
        requestTaxIdString = mNipCode.getText().toString();

        // For a non-company account, the three company values are sent as empty strings, whatever
        // those fields contain.
        if (!mIsCompanyCheckBox.isChecked()) {
            requestTaxIdString = "";
            requestCorporateNameStr2 = "";
            requestCorporateNameStr1 = "";
        }

        UpdateAccountDataRequest request = new UpdateAccountDataRequest(requestFirstName, requestLastName, requestStreet, requestCity, requestPostalCode,
                requestIdNumber, requestEmail, requestGender, requestIsCorporateStr, requestCorporateNameStr1, requestCorporateNameStr2, requestTaxIdString);
        RetryingRequestTask task = new RetryingRequestTask(getActivity(), request);
        task.setMessageRes(R.string.faud_updatign_data);
        task.setListener(new AbstractAsyncTask.TaskListener() {
            @Override
            public void onSuccess(Object data) {
                DialogUtils.showMessage(getActivity(), R.string.faud_user_data_changed);
            }

            @Override
            public void onFailure(Exception e) {

            }

            // An empty response is treated as success and shows the same confirmation.
            @Override
            public void onEmpty() {
                DialogUtils.showMessage(getActivity(), R.string.faud_user_data_changed);
            }
        });
        task.execute();
    }

    @Override
    protected boolean isDataValid() {
        return true;
    }
}
