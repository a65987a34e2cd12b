/*
 * Shows a launch screen while saved settings load, sizes the logo to the screen width and runs a
 * one-second animation. When the animation ends it starts an IntegrationTask; a failure or an
 * empty result opens the main menu if a user with a token is stored, and the login screen
 * otherwise. The fields serverUrl, rememberLogin and withAction are filled during onCreate and
 * read only after the animation ends. Any WITH_ACTION extra from the launching intent is passed on
 * to the screen that is opened.
 */
package pl.melsavo.app.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.activity.SystemBarStyle;
import androidx.appcompat.app.AppCompatActivity;

import app.actions.DefaultPaymentHelper;
import app.maintenance.ConfigurationState;
import app.persistence.UserSession;
import app.settings.EncryptedPreferenceStore;
import app.settings.PreferenceStore;
import app.support.LocaleUtils;
import app.support.ServerConfig;
import app.support.TimeUtils;
import app.util.ActivityUiKt;

import pl.melsavo.app.R;
import pl.melsavo.app.task.AbstractAsyncTask;
import pl.melsavo.app.task.IntegrationTask;
import pl.melsavo.app.utils.Constants;

public class SplashScreenActivity extends AppCompatActivity {

    ImageView logoView;
    Context context = null;
    private String withAction = null;
    private String serverUrl;
    boolean rememberLogin = false;

    /**
     * Must run before the animation can finish, because onLoadFallback reads serverUrl and
     * onLoadSucceeded reads rememberLogin, both of which are set here.
     */
    private void initSettings() {
        TimeUtils.syncServerTime();

        PreferenceStore preferences = new EncryptedPreferenceStore(context);
        Constants.showHints = preferences.getBoolean(PreferenceStore.animationsEnabledKey, false);

        // Stays null when no URL has been saved yet; onLoadFallback treats that as the case that
        // needs the default base URL and a refreshed device id.
        serverUrl = preferences.getString(PreferenceStore.sgtwUrlKey, null);
        ServerConfig.initBaseUrl(context);

        LocaleUtils.initLanguage(context);
        DefaultPaymentHelper.loadSavedPaymentType(context);

        // Any state other than state one is moved to state two before rememberLogin is read.
        // rememberLogin therefore records whether that move happened, and onLoadSucceeded later
        // promotes the state to state one.
        if (!ConfigurationState.isStateOne(context)) {
            ConfigurationState.setConfigurationState(context, PreferenceStore.stateTwo);
        }
        rememberLogin = ConfigurationState.isStateTwo(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this, SystemBarStyle.auto(0, 0), SystemBarStyle.auto(0, 0));
        super.onCreate(savedInstanceState);

        // Assigned before initSettings, because every store and helper called there receives this
        // context.
        context = this;
        initSettings();

        setContentView(R.layout.activity_splash_screen);

        Intent intent = getIntent();
        // The extra is read once and then removed from the intent, so a later getIntent() no
        // longer carries it. openActivityAndFinish puts it on the next screen's intent.
        if ((intent.getExtras() != null) && (intent.getExtras().containsKey("WITH_ACTION"))) {
            withAction = intent.getStringExtra("WITH_ACTION");
            intent.removeExtra("WITH_ACTION");
        }

        startLogoAnimation(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The end of the animation is the single trigger for the rest of start-up: the
                // server URL check, the IntegrationTask and then navigation.
                onLoadFallback();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        ActivityUiKt.applyInsetPadding(this, getWindow().getDecorView().getRootView());
    }

    private void startLogoAnimation(Animation.AnimationListener animationListener) {
        TextView clientVersion = findViewById(R.id.ss_clientVersionText);
        clientVersion.setText("ver. 2.1.33");

        logoView = findViewById(R.id.melsavo_logo);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // The logo takes 60% of the screen width, and its height is that width times the fixed
        // ratio. For example, a width of 1080 px gives 648 px, and 648 × 0.315165877 ≈ 204.2,
        // which the int cast truncates to 204.
        float logoWidth = (float) displayMetrics.widthPixels * 0.6f;
        double logoHeight = logoWidth * 0.315165877;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) logoView.getLayoutParams();

        params.width = (int) logoWidth;
        params.height = (int) logoHeight;

        logoView.setLayoutParams(params);

        // Scales from 1.0 to 1.0 around the view centre, so the size never changes. It works as a
        // 1000 ms timer whose end calls the listener, and setFillAfter keeps the final state.
        ScaleAnimation fadeIn = new ScaleAnimation(1.0f, 1.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        fadeIn.setDuration(1000);
        fadeIn.setFillAfter(true);
        logoView.startAnimation(fadeIn);
        fadeIn.setAnimationListener(animationListener);
    }

    private void onLoadFallback() {
        // With no saved URL, the default base URL is stored and the device id is refreshed before
        // the IntegrationTask runs.
        if (serverUrl == null) {
            ServerConfig.setBaseUrl(context, "https://ticketing.example/sgtw/");
            Constants.refreshDeviceId();
        }
        IntegrationTask integrationTask = new IntegrationTask(this);
        // Only onFailure and onEmpty move on to onLoadDone; the onSuccess body is empty.
        integrationTask.setListener(new AbstractAsyncTask.TaskListener() {
            @Override
            public void onSuccess(Object o) {

            }

            @Override
            public void onFailure(Exception exception) {
                onLoadDone(SplashScreenActivity.this);
            }

            @Override
            public void onEmpty() {
                onLoadDone(SplashScreenActivity.this);
            }
        });
        integrationTask.execute();
    }

    /**
     * A static entry point that takes the activity explicitly and calls its private
     * onLoadSucceeded.
     */
    static void onLoadDone(SplashScreenActivity activity) {
        activity.onLoadSucceeded();
    }

    private void onLoadSucceeded() {
        // Promotes the configuration state to state one only when initSettings found it was not
        // already state one.
        if (rememberLogin) {
            ConfigurationState.setConfigurationState(context, PreferenceStore.stateOne);
        }
        openStartScreen();
    }

    private void openStartScreen() {
        // A stored user with a token skips the login screen.
        if (UserSession.getUserWithToken(context) != null) {
            openActivityAndFinish(MainMenuActivity.class);
        } else {
            openActivityAndFinish(LoginActivity.class);
        }
    }

    /**
     * After the new screen starts, finish() removes the splash screen, so pressing back does not
     * return to it.
     */
    private void openActivityAndFinish(Class activityClass) {
        Intent intent = new Intent(context, activityClass)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        if (withAction != null) {
            intent.putExtra("WITH_ACTION", withAction);
        }

        startActivity(intent);
        finish();
    }


    static void onAnimationDone(SplashScreenActivity activity) {
        activity.onLoadFallback();
    }
}
