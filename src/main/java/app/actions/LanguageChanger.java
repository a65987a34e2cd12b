/*
 * Sends the chosen language code to the server with a retrying request task that shows a settings
 * progress message. Success is passed to the callback's onSuccess. A failure is reported only
 * through onComplete, without the exception.
 */
package app.actions;

import android.content.Context;

import request.ChangeLanguageRequest;

import pl.melsavo.app.R;
import pl.melsavo.app.task.AbstractAsyncTask;
import pl.melsavo.app.task.RetryingRequestTask;

import app.callback.SuccessCompleteCallback;

public abstract class LanguageChanger {
    public static void changeLanguage(Context context, String language, final SuccessCompleteCallback callback) {
        ChangeLanguageRequest changeLanguageRequest = new ChangeLanguageRequest(language);
        RetryingRequestTask retryingRequestTask = new RetryingRequestTask(context, changeLanguageRequest);
        retryingRequestTask.setMessageRes(R.string.setting_change_language);
        retryingRequestTask.setListener(new AbstractAsyncTask.TaskListener() {
            @Override
            public void onSuccess(Object obj) {
                callback.onSuccess(obj);
            }

            @Override
            public void onEmpty() {
            }

            @Override
            public void onFailure(Exception e) {
                callback.onComplete();
            }
        });
        retryingRequestTask.execute();
    }
}
