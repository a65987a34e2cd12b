/*
 * Fetches the user's notifications with a retrying task and delivers the list or the error to a
 * NotificationsCallback. Two fire-and-forget methods send a user's response to a notification by
 * id, one of them with an added text. The response senders use a SingleRequestTask whose listener
 * ignores every outcome, so their callers learn nothing about success or failure.
 */
package app.actions;

import android.content.Context;

import request.FetchNotificationRequest;
import request.SendNotificationResponseRequest;

import pl.melsavo.app.R;
import pl.melsavo.app.model.pojo.notification.NotificationContainer;
import pl.melsavo.app.task.AbstractAsyncTask;
import pl.melsavo.app.task.RetryingRequestTask;
import pl.melsavo.app.task.SingleRequestTask;

import app.callback.NotificationsCallback;

public abstract class NotificationLoader {
    public static void loadNotifications(Context context, final NotificationsCallback callback) {
        FetchNotificationRequest fetchNotificationRequest = new FetchNotificationRequest();
        RetryingRequestTask retryingRequestTask = new RetryingRequestTask(context, fetchNotificationRequest);
        retryingRequestTask.setMessageRes(R.string.msg_user_data_loading);
        retryingRequestTask.setListener(new AbstractAsyncTask.TaskListener() {
            @Override
            public void onSuccess(Object obj) {
                // Only a NotificationContainer result reaches the callback; any other result type
                // and an empty result are dropped silently.
                if (obj instanceof NotificationContainer) {
                    NotificationContainer notificationContainer = (NotificationContainer) obj;
                    callback.onNotifications(notificationContainer.getNotifications());
                }
            }

            @Override
            public void onEmpty() {
            }

            @Override
            public void onFailure(Exception e) {
                callback.onError(e);
            }
        });
        retryingRequestTask.execute();
    }

    public static void submitNotificationAction(Context context, Long notificationId) {
        // This constructor takes only the id, so no text is sent with the response.
        SendNotificationResponseRequest sendNotificationResponseRequest = new SendNotificationResponseRequest(notificationId);
        SingleRequestTask singleRequestTask = new SingleRequestTask(context, sendNotificationResponseRequest);
        // All three handlers are empty: the request is sent and its result, empty reply or
        // exception is discarded.
        singleRequestTask.setListener(new AbstractAsyncTask.TaskListener() {
            @Override
            public void onSuccess(Object obj) {
            }

            @Override
            public void onEmpty() {
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
        singleRequestTask.execute();
    }

    public static void submitNotificationActionWithText(Context context, Long notificationId, String text) {
        // Same as submitNotificationAction, except that the text is passed along with the id.
        SendNotificationResponseRequest sendNotificationResponseRequest = new SendNotificationResponseRequest(notificationId,text);
        SingleRequestTask singleRequestTask = new SingleRequestTask(context, sendNotificationResponseRequest);
        singleRequestTask.setListener(new AbstractAsyncTask.TaskListener() {
            @Override
            public void onSuccess(Object obj) {
            }

            @Override
            public void onEmpty() {
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
        singleRequestTask.execute();
    }
}
