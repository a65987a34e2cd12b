package app.charging;

import android.content.Context;

import pl.melsavo.app.task.RetryingRequestTask;
import request.ApiRequest;

/**
 * Builds the task that asks for the current charging status (answer: ChargingStatusContainer).
 */
public class RequestTaskFactory {

    static class ChargingStatusRequest extends ApiRequest {
        @Override
        protected String getName() {
            return "GalnotecChargingStatus";
        }

        @Override
        protected void fillParams() {
        }
    }

    public RetryingRequestTask createTask(Context context) {
        return new ChargingStatusRequest().createTask(context);
    }
}
