/*
 * Tests that drive login and account-data requests end to end against the server. `login` runs a
 * `ViewRequestTask` carrying a `LoginRequest` and waits for its listener to report. The first test
 * stores the returned token through `UserSession` and sends it with `GetAccountDataRequest`. The
 * other two tests check that a wrong password and an unknown token surface as the app's own
 * exception types.
 */
package request;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.atomic.AtomicReference;

import app.errors.ResponseExceptionFactory;
import app.persistence.UserSession;
import pl.galtaza.operation.model.Response;
import pl.melsavo.app.AppTestCase;
import pl.melsavo.app.R;
import pl.melsavo.app.exceptions.InvalidApplicationPasswordException;
import pl.melsavo.app.exceptions.InvalidTokenException;
import pl.melsavo.app.model.pojo.InitToken;
import pl.melsavo.app.task.AbstractAsyncTask;
import pl.melsavo.app.task.ViewRequestTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The transport: requests go through XmlCipher to the server, as LogInFragment's task sends them. */
public class LoginTransportTest extends AppTestCase {

    private Object login(Activity activity, String password) {
        // Each callback sets a non-null value (`onEmpty` sets the string "empty"), so the
        // `waitUntil` below ends whichever way the task finishes.
        AtomicReference<Object> outcome = new AtomicReference<>();
        ViewRequestTask task = new ViewRequestTask(activity, new LoginRequest(USER, password, null), null);
        task.setListener(new AbstractAsyncTask.TaskListener() {
            @Override public void onSuccess(Object object) { outcome.set(object); }
            @Override public void onEmpty() { outcome.set("empty"); }
            @Override public void onFailure(Exception exception) { outcome.set(exception); }
        });
        task.execute();
        waitUntil(() -> outcome.get() != null);
        return outcome.get();
    }

    private Activity activity() {
        // Gives the task a plain Robolectric activity as its host, with the app theme applied.
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        activity.setTheme(R.style.AppTheme);
        return activity;
    }

    @Test
    public void loginStoresATokenThatTheNextRequestCarries() throws Exception {
        Activity activity = activity();
        InitToken token = (InitToken) login(activity, PASSWORD);
        // Saves the token in the session so the next request reads it back from storage rather
        // than from the login result.
        UserSession.createUser(activity, USER, "", token.gettId());

        String stored = UserSession.getUserWithToken(activity).gettId();
        assertEquals(token.gettId(), stored);
        Response account = new GetAccountDataRequest().execute(stored);
        // The assertion message carries the raw XML response, so a failure shows what the server
        // answered.
        assertFalse(account.getXmlResponse(), account.isException());
    }

    @Test
    public void wrongPasswordReachesTheCallerAsTheAppsException() {
        assertTrue(login(activity(), "wrong") instanceof InvalidApplicationPasswordException);
    }

    @Test
    public void unknownTokenIsRefused() throws Exception {
        // Sends a token no login produced, expecting an error response that
        // `ResponseExceptionFactory` turns into `InvalidTokenException`.
        Response response = new GetAccountDataRequest().execute("no-such-session");
        assertTrue(response.isException());
        assertTrue(ResponseExceptionFactory.fromResponse(response) instanceof InvalidTokenException);
    }
}
