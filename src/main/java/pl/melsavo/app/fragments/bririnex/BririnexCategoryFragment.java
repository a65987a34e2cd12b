/*
 * Shows the kurtaxes of one category in a list and opens a purchase screen for the tapped item.
 * onCreateView inflates the layout, reads the category from the arguments, binds its list, hides
 * the progress indicator and sets up the header. Tapping a row pushes BuyBririnexFragment, which
 * gets the chosen Bririnex under the "BRIRINEX" key. The sub bar and toolbar stored by
 * setupActionBar are used by updateHeader, which runs again on every resume.
 */
package pl.melsavo.app.fragments.bririnex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import pl.melsavo.app.R;
import pl.melsavo.app.fragments.MelsavoBaseFragment;
import pl.melsavo.app.model.pojo.bririnex.Bririnex;
import pl.melsavo.app.model.pojo.bririnex.BririnexCategory;
import pl.melsavo.app.view.MelsavoSubBar;
import pl.melsavo.app.view.listview.OverScrollListView;

import adapters.BririnexAdapter;

/**
 * Lists the kurtaxes of the one category passed in the arguments; tapping an item opens
 * BuyBririnexFragment for that bririnex.
 */
public class BririnexCategoryFragment extends MelsavoBaseFragment {
    /**
     * Category read from the arguments under "BRIRINEX_CATEGORY". It stays null when there are no
     * arguments or the key is absent.
     */
    private BririnexCategory mKurtaxesCategories;
    private OverScrollListView mBririnexListView;
    //bars on this screen
    private MelsavoSubBar mSubBar;

    private void bindKurtaxes(BririnexCategory category) {
        // A null category or an empty kurtax list clears the adapter and returns without a click
        // listener, so openBuyBririnex can only run when the list has items.
        if(category == null || category.getKurtaxes() == null || category.getKurtaxes().size() == 0){
            mBririnexListView.setAdapter(null);
            return;
        }

        BririnexAdapter adapter = new BririnexAdapter(this.getActivity(), category.getKurtaxes());

        mBririnexListView.setAdapter(adapter);
        // The clicked position is used directly as an index into category.getKurtaxes(), so the
        // adapter must keep the rows in the same order as that list.
        mBririnexListView.setOnItemClickListener((parent, view, position, id) -> onBririnexClick(parent, view, position, id));
    }

    private void loadCategoryArgument() {
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("BRIRINEX_CATEGORY")) {
                // The caller must put a serialized BririnexCategory under this exact key, because
                // the cast fails on any other type.
                mKurtaxesCategories = (BririnexCategory) args.getSerializable("BRIRINEX_CATEGORY");
            }
        }
    }

    private void updateHeader() {
        if(mSubBar != null){
            mSubBar.setVisibility(View.VISIBLE);

            if(mKurtaxesCategories != null) {
                mSubBar.setFragmentTitle(mKurtaxesCategories.getName());
            }

            mSubBar.setFragmentTitleVisibility(View.VISIBLE);
        }

        // Depends on the fragment being attached, since the logo view is looked up through
        // getActivity().
        getActivity().findViewById(R.id.app_bar_logo).setVisibility(View.VISIBLE);

        if (mToolbar != null){
            mToolbar.setNavigationIcon(R.drawable.ic_action_arrow_back);
            // The up arrow dismisses this fragment through dismissAndNotify rather than going back
            // within the screen.
            mToolbar.setNavigationOnClickListener(v -> onNavigateUpClick(v));
            setupBackArrow(mToolbar);
        }
    }

    private void openBuyBririnex(int index) {
        // The index is the list position from onBririnexClick, so index 2 picks the third element
        // of getKurtaxes().
        Bririnex bririnex = (Bririnex) mKurtaxesCategories.getKurtaxes().get(index);
        BuyBririnexFragment fragment = new BuyBririnexFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("BRIRINEX", bririnex);
        fragment.setArguments(bundle);
        
        getNavigator().pushFragment(fragment);
    }

    @Override
    protected void setupActionBar(ActionBar actionBar, Toolbar toolbar, MelsavoSubBar subBar) {
        // Only stores the bars. updateHeader null-checks both before using them, because it can
        // run before this is called.
        this.mSubBar = subBar;
        this.mToolbar = toolbar ;
    }

    protected void loadContent() {
        bindKurtaxes(mKurtaxesCategories);
        hideProgress();
        updateHeader();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.setHasOptionsMenu(true);
        showProgress();

        // The list view must be found before loadContent, because bindKurtaxes sets its adapter
        // right away.
        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_bririnex_list, container, false);
        mBririnexListView = mRootView.findViewById(R.id.bririnex_list);

        // The argument must be read before loadContent, otherwise bindKurtaxes receives null and
        // shows an empty list.
        loadCategoryArgument();
        loadContent();
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the title, logo and back arrow each time the fragment becomes visible again.
        updateHeader();
    }

    /**
     * Called when some kurtax item was clicked
     */
    private void onBririnexClick(AdapterView<?> adapter, View view, int position, long id) {
        openBuyBririnex(position);
    }

    private void onNavigateUpClick(View v) {
        dismissAndNotify();
    }
}
