/*
 * Shows RODOFragment as a standalone screen; MainMenuActivity.openRodoScreen starts it.
 */
package pl.melsavo.app.activities;

import android.os.Bundle;

import pl.melsavo.app.fragments.RODOFragment;

public class RodoActivity extends MelsavoBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openFragment(new RODOFragment());
    }
}
