/*
 * Wraps Mobiltek requests in RetryingRequestTask runs and reports their outcomes through small
 * callback interfaces, with status code 0 for success and the MobiltekException code for failure.
 * Each fetch method builds a request, sets the progress and toast message resources, attaches a
 * listener and executes the task. Only MobiltekException failures reach the callback, and empty
 * results reach none. getStatute chains an account fetch into a statute fetch for the account's
 * operator and keeps the statute in a static cache, which it serves directly until
 * clearCachedStatute empties it. showStatusDialog maps an account status string to a warning
 * dialog that may open the Mobiltek manager in the settings fragment.
 */
package pl.melsavo.app.utils;

import android.app.Activity;
import android.content.Context;

import app.dialogs.AlertDialogs;
import pl.melsavo.app.R;
import pl.melsavo.app.exceptions.MobiltekException;
import pl.melsavo.app.fragments.settings.SettingsFragment;
import pl.melsavo.app.model.pojo.mobiltek.MobiltekAccountDTO;
import pl.melsavo.app.model.pojo.mobiltek.MobiltekPriceDTO;
import pl.melsavo.app.model.pojo.mobiltek.MobiltekRegisterResponseDTO;
import pl.melsavo.app.model.pojo.mobiltek.MobiltekResourceDTO;
import pl.melsavo.app.model.pojo.mobiltek.MobiltekStatuteResponseDTO;
import pl.melsavo.app.task.AbstractAsyncTask;
import pl.melsavo.app.task.RetryingRequestTask;
import pl.galtaza.operation.model.OK;

import mobiltek.ActivateRequest;
import mobiltek.AccountRequest;
import mobiltek.PriceRequest;
import mobiltek.RegisterRequest;
import mobiltek.ResourceRequest;
import mobiltek.StatuteRequest;
import mobiltek.StatusRequest;

@SuppressWarnings("unused")
public abstract class MobiltekUtils {

    // Stan włączenia MOBILTKA
    public enum MOBILTEK_STATUS {
        /**
         * showStatusDialog matches these constants by name() against the account status string, so
         * renaming one changes which strings it recognizes.
         */
        ACTIVE,
        DEACTIVATE,
        WAITING_FOR_CONFIRMATION,
        INACTIVE,

        /**
         * FAIL is also the fallback when the status string matches no constant name.
         */
        FAIL,
        NOT_EXISTS
    }

    /**
     * Empty until getStatute stores "+" followed by the account's mobile value after a successful
     * account fetch.
     */
    public static String mobileNumber = "";

    /**
     * In every callback with a status code, 0 means the request succeeded and any other value is a
     * MobiltekException code.
     */
    public interface StatusCallback { void onResult(int statusCode); }
    public interface AccountCallback { void onResult(MobiltekAccountDTO dto, int statusCode); }
    public interface StatuteCallback { void onResult(MobiltekStatuteResponseDTO dto, int statusCode); }
    public interface ActivateCallback { void onResult(int statusCode); }
    public interface RegisterCallback { void onResult(MobiltekRegisterResponseDTO dto, int statusCode); }
    /**
     * On failure the price is -1 together with the exception code.
     */
    public interface PriceCallback { void onResult(Long price, int statusCode); }
    /**
     * Has no status code, so a MobiltekException failure is reported only as a null dto.
     */
    public interface ResourceCallback { void onResult(MobiltekResourceDTO dto); }

    /**
     * Shared by getStatute and fetchStatute; null means the next getStatute call fetches the
     * statute again.
     */
    private static MobiltekStatuteResponseDTO cachedStatute;

    static void setCachedStatute(final MobiltekStatuteResponseDTO statute) {
        cachedStatute = statute;

    }
    public static void clearCachedStatute() {
        cachedStatute = null;
    }

    // --- Sprawdza status Mobiltek ---
    public static void checkStatus(Context context, final StatusCallback callback) {
        StatusRequest request = new StatusRequest();
        RetryingRequestTask task = new RetryingRequestTask(context, request);
        task.setMessageRes(R.string.mobiltek_checking_status);
        task.setToastMessageRes(R.string.button_ready);
        task.setListener(new AbstractAsyncTask.TaskListener() {
            @Override
            public void onSuccess(Object result) {
                // Casting to OK throws ClassCastException if the task yields another type; the
                // value itself is not read, so success always reports 0.
                handleStatus((OK) result);
            }

            public void handleStatus(OK ok) {
                callback.onResult(0);
            }

            @Override
            public void onEmpty() {}

            @Override
            public void onFailure(Exception ex) {
                if (ex instanceof MobiltekException) {
                    callback.onResult(((MobiltekException) ex).getExceptionCode());
                }
            }
        });
        task.execute();
    }

    /**
     * Same as getStatute: answered from the cache if present, otherwise fetched through the
     * account.
     */
    public static void requestStatute(Context context,
                                      final StatuteCallback callback) {
        getStatute(context, callback);
    }

    // --- Pobiera dane konta ---
    public static void fetchAccount(Context context,
                                    final AccountCallback callback) {
        AccountRequest request = new AccountRequest();
        RetryingRequestTask task = new RetryingRequestTask(context, request);
        task.setMessageRes(R.string.mobiltek_checking_status);
        task.setToastMessageRes(R.string.button_ready);
        task.setListener(new AbstractAsyncTask.TaskListener() {
            @Override
            public void onSuccess(Object result) {
                handleAccount((MobiltekAccountDTO) result);
            }

            public void handleAccount(MobiltekAccountDTO dto) {
                // The account dto is passed on unchanged; getStatute reads its mobile number and
                // operator id.
                callback.onResult(dto, 0);
            }

            @Override
            public void onEmpty() {}

            @Override
            public void onFailure(Exception ex) {
                if (ex instanceof MobiltekException) {
                    callback.onResult(null, ((MobiltekException) ex).getExceptionCode());
                }
            }
        });
        task.execute();
    }

    // --- Pobiera cenę Mobiltek ---
    public static void fetchPrice(Context context,
                                  Integer orgId,
                                  final PriceCallback callback) {
        // orgId goes to PriceRequest as given; the Long price comes from getMobiltekPrice on the
        // response.
        PriceRequest request = new PriceRequest(orgId);
        RetryingRequestTask task = new RetryingRequestTask(context, request);
        task.setMessageRes(R.string.mobiltek_checking_status);
        task.setToastMessageRes(R.string.button_ready);
        task.setListener(new AbstractAsyncTask.TaskListener() {
            @Override
            public void onSuccess(Object result) {
                handlePrice((MobiltekPriceDTO) result);
            }

            public void handlePrice(MobiltekPriceDTO dto) {
                // A null response is dropped without calling back, so the caller gets no signal in
                // that case.
                if (dto != null) {
                    callback.onResult(dto.getMobiltekPrice(), 0);
                }
            }

            @Override
            public void onEmpty() {}

            @Override
            public void onFailure(Exception ex) {
                if (ex instanceof MobiltekException) {
                    // -1L marks a failed price lookup next to the error code.
                    callback.onResult(-1L, ((MobiltekException) ex).getExceptionCode());
                }
            }
        });
        task.execute();
    }

    // --- Pobiera zasób Mobiltek ---
    public static void fetchResource(Context context,
                                     String id,
                                     final ResourceCallback callback) {
        ResourceRequest request = new ResourceRequest(id);
        RetryingRequestTask task = new RetryingRequestTask(context, request);
        task.setMessageRes(R.string.mobiltek_checking_status);
        task.setToastMessageRes(R.string.button_ready);
        task.setListener(new AbstractAsyncTask.TaskListener() {
            @Override
            public void onSuccess(Object result) {
                handleResource((MobiltekResourceDTO) result);
            }

            public void handleResource(MobiltekResourceDTO dto) {
                callback.onResult(dto);
            }

            @Override
            public void onEmpty() {}

            @Override
            public void onFailure(Exception ex) {
                if (ex instanceof MobiltekException) {
                    // Only this failure path passes null; non-Mobiltek failures and empty results
                    // leave the callback uncalled.
                    callback.onResult(null);
                }
            }
        });
        task.execute();
    }

    // --- Pobiera statut i zapamiętuje go ---
    public static void fetchStatute(Context context,
                                    Integer orgId,
                                    final StatuteCallback callback) {
        StatuteRequest request = new StatuteRequest(orgId);
        RetryingRequestTask task = new RetryingRequestTask(context, request);
        task.setMessageRes(R.string.mobiltek_checking_status);
        task.setToastMessageRes(R.string.button_ready);
        task.setListener(new AbstractAsyncTask.TaskListener() {
            @Override
            public void onSuccess(Object result) {
                handleStatute((MobiltekStatuteResponseDTO) result);
            }

            public void handleStatute(MobiltekStatuteResponseDTO dto) {
                // The callback runs before the cache is set, so a direct caller that calls
                // getStatute from inside the callback still sees the previous cached value and
                // fetches again if it is null.
                callback.onResult(dto, 0);
                setCachedStatute(dto);
            }

            @Override
            public void onEmpty() {}

            @Override
            public void onFailure(Exception ex) {
                if (ex instanceof MobiltekException) {
                    callback.onResult(null, ((MobiltekException) ex).getExceptionCode());
                }
            }
        });
        task.execute();
    }

    // --- Aktywuje konto ---
    public static void activateAccount(Context context,
                                       String pass,
                                       Long orgId,
                                       final ActivateCallback callback) {
        // orgId must be non-null and is narrowed to int for ActivateRequest; pass is forwarded
        // unchanged.
        ActivateRequest request = new ActivateRequest(orgId.intValue(), pass);
        RetryingRequestTask task = new RetryingRequestTask(context, request);
        task.setMessageRes(R.string.mobiltek_checking_status);
        task.setToastMessageRes(R.string.button_ready);
        task.setListener(new AbstractAsyncTask.TaskListener() {
            @Override
            public void onSuccess(Object result) {
                handleActivation((OK) result);
            }

            public void handleActivation(OK ok) {
                callback.onResult(0);
            }

            @Override
            public void onEmpty() {}

            @Override
            public void onFailure(Exception ex) {
                if (ex instanceof MobiltekException) {
                    callback.onResult(((MobiltekException) ex).getExceptionCode());
                }
            }
        });
        task.execute();
    }

    // --- Rejestracja w Mobiltek ---
    public static void registerAccount(Context context,
                                       String id,
                                       final RegisterCallback callback) {
        // The id string goes straight into RegisterRequest; on a Mobiltek failure the callback
        // gets a null dto.
        RegisterRequest request = new RegisterRequest(id);
        RetryingRequestTask task = new RetryingRequestTask(context, request);
        task.setMessageRes(R.string.mobiltek_checking_status);
        task.setToastMessageRes(R.string.button_ready);
        task.setListener(new AbstractAsyncTask.TaskListener() {
            @Override
            public void onSuccess(Object result) {
                handleRegistration((MobiltekRegisterResponseDTO) result);
            }

            public void handleRegistration(MobiltekRegisterResponseDTO dto) {
                callback.onResult(dto, 0);
            }

            @Override
            public void onEmpty() {}

            @Override
            public void onFailure(Exception ex) {
                if (ex instanceof MobiltekException) {
                    callback.onResult(null, ((MobiltekException) ex).getExceptionCode());
                }
            }
        });
        task.execute();
    }

    // --- Zwraca zapamiętany statut albo pobiera go dla operatora konta ---
    public static void getStatute(Context context,
                                  final StatuteCallback callback) {
        // A cache hit answers synchronously with status 0 and sends no request.
        if (cachedStatute != null) {
            callback.onResult(cachedStatute, 0);
            return;
        }
        fetchAccount(context, (dto, status1) -> {
            // A failed account fetch ends the chain and passes its error code to the callback.
            if (status1 == 0) {
                // Stored in the shared mobileNumber field before the statute request starts.
                mobileNumber = "+" + dto.getMobile();
                // The account's operator id serves as the organization id of the statute request.
                fetchStatute(context, dto.getOperatorId(), (statute, status2) -> {
                    // Set even when status2 is nonzero and statute is null, which clears the cache
                    // so the next call fetches again; on success fetchStatute stores the same
                    // value again after this callback returns.
                    cachedStatute = statute;
                    callback.onResult(statute, status2);
                });
            } else {
                callback.onResult(null, status1);
            }
        });
    }

    // Pokazuje komunikat, gdy konto Mobiltek nie jest aktywne
    public static void showStatusDialog(Activity activity, SettingsFragment fragment, MobiltekAccountDTO status) {
        // Starts as FAIL, so a status string that is null or unknown ends with the failure
        // message.
        MOBILTEK_STATUS mobiltekStatus = MOBILTEK_STATUS.FAIL;

        for (MOBILTEK_STATUS m : MOBILTEK_STATUS.values()) {
            if (m.name().equals(status.getStatus())) {
                mobiltekStatus = m;
                break;
            }
        }

        // An active account shows no dialog.
        if (mobiltekStatus.equals(MOBILTEK_STATUS.ACTIVE)) return;

        int message;
        boolean openManager = true;

        // For example, "INACTIVE" gives the deactivated message and opens the manager on confirm,
        // while "WAITING_FOR_CONFIRMATION" and any failure only show text.
        switch (mobiltekStatus) {
            case WAITING_FOR_CONFIRMATION:
                message = R.string.mobiltek_state_waiting_for_confirmation;
                openManager = false;
                break;
            case DEACTIVATE:
            case INACTIVE:
            case NOT_EXISTS:
                message = R.string.mobiltek_state_deactive;
                break;
            case FAIL:
            default:
                message = R.string.mobiltek_state_fail;
                openManager = false;
                break;
        }

        // Captured variable for lambda
        boolean finalOpenManager = openManager;

        // The button handler closes the dialog first and then, only for the deactivated states,
        // opens the Mobiltek manager through the fragment, which must be non-null in that case.
        AlertDialogs.showCancelableResDialog(
                activity,
                false,
                R.string.button_attention,
                message,
                (d, which) -> {
                    d.dismiss();
                    if (finalOpenManager) {
                        fragment.openMobiltekManager();
                    }
                }
        );
    }

}
