/*
 * Applies a language change once it has succeeded: onSuccess passes a restart step to
 * TicketSyncHelper.reloadTickets, and that step saves the base language for the activity, finishes
 * it and starts the splash screen with FLAG_ACTIVITY_CLEAR_TOP. onComplete does nothing.
 */
package pl.melsavo.app.fragments.settings;

import android.content.Intent;

import app.actions.TicketSyncHelper;

import app.callback.SuccessCompleteCallback;

import app.support.LocaleUtils;

import pl.melsavo.app.activities.SplashScreenActivity;

class LanguageChangeCallback implements SuccessCompleteCallback {
    final SettingsFragment fragment;
    final String language;

    LanguageChangeCallback(SettingsFragment fragment, String language) {
        this.fragment = fragment;
        this.language = language;
    }

    private void restartWithLanguage(String language) {
        // Keeps only the part before the first hyphen, so "pl-PL" becomes "pl"; a tag without a
        // hyphen is used whole.
        String lang = language.split("-")[0];
        LocaleUtils.setLanguage(this.fragment.getActivity(), lang);
        this.fragment.getActivity().finish();
        Intent i = new Intent(this.fragment.getActivity(), SplashScreenActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.fragment.startActivity(i);
    }

    @Override
    public void onSuccess(Object data) {
        TicketSyncHelper.reloadTickets(fragment.getActivity(), () -> restartWithLanguage(language));
    }

    @Override
    public void onComplete() {
    }
}
