package pl.melsavo.app;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import pl.melsavo.app.activities.LoginActivity;
import pl.melsavo.app.activities.MainMenuActivity;

import static org.robolectric.Shadows.shadowOf;

/** Steps the user takes that many tests share, done through the app's own screens. */
public final class AppFlow {

    private AppFlow() {
    }

    /** Logs in on LoginActivity as the user would and returns the MainMenuActivity that the login opens. */
    public static MainMenuActivity logIn(AppTestCase test, String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        test.waitUntil(() -> login.findViewById(R.id.lo_loginButton) != null);
        ((EditText) login.findViewById(R.id.email)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.lo_loginButton).performClick();
        Intent next = nextActivity(test, login);
        return Robolectric.buildActivity(MainMenuActivity.class, next).setup().get();
    }

    /** Waits until the activity starts another one and returns the intent it started it with. */
    public static Intent nextActivity(AppTestCase test, Activity activity) {
        Intent[] next = new Intent[1];
        BooleanSupplier started = () -> (next[0] = shadowOf(activity).peekNextStartedActivity()) != null;
        test.waitUntil(started);
        return shadowOf(activity).getNextStartedActivity();
    }
}
