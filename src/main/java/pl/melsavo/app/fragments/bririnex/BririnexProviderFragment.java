/*
 * Shows a provider's categories and sends a picked category on to the next screen. onCreateView
 * reads the provider from the arguments, then fetchProviders sends a request keyed by that
 * provider's id. On a result, the callback stores the categories in mKurtaxesCategories, and
 * reloadCategories fills the list, hides progress and sets up the toolbar. Every pick, whether
 * tapped or made automatically for a lone category, goes through handleCategoryClick, which opens
 * a buy, category or nested provider fragment through the navigator. The provider must be set
 * before the fetch starts, because startTask reads its id.
 */
package pl.melsavo.app.fragments.bririnex;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import ca.BririnexTicketManager;

import java.util.List;

import pl.melsavo.app.R;
import pl.melsavo.app.fragments.MelsavoBaseFragment;
import pl.melsavo.app.model.pojo.bririnex.Bririnex;
import pl.melsavo.app.model.pojo.bririnex.BririnexCategory;
import pl.melsavo.app.model.pojo.bririnex.BririnexContainer;
import pl.melsavo.app.model.pojo.bririnex.BririnexProvider;
import pl.melsavo.app.view.MelsavoSubBar;
import pl.melsavo.app.view.listview.OverScrollListView;

import sa.BririnexCategoryAdapter;

import listeners.OnLoadedListener;
import listeners.ServerTaskListener;

/**
 * Lists the categories of the provider passed under "BRIRINEX_PROVIDER". The list is fetched when
 * the view is created, and each pick is routed to a buy, category or nested provider screen.
 */
public class BririnexProviderFragment extends MelsavoBaseFragment {
    private MelsavoSubBar mSubBar;

    /**
     * Written by the fetch callback and read by reloadCategories; it stays null when the reply is
     * not a container.
     */
    private BririnexCategory[] mKurtaxesCategories;
    /**
     * Read from the arguments; its id keys the fetch and its name titles the sub bar.
     */
    private BririnexProvider mBririnexProvider;
    private OverScrollListView mBririnexListView;

    /**
     * Android recreates fragments through a public no-argument constructor, so everything this
     * screen needs comes from the arguments bundle.
     */
    public BririnexProviderFragment() {
    }

    @Override
    protected void setupActionBar(ActionBar aActionBar, Toolbar aToolbar, MelsavoSubBar aSubBar) {
        // The bars are only kept here; updateToolbar applies the title, visibility and back arrow
        // once the list loads and again on every resume.
        mSubBar = aSubBar;
        mToolbar = aToolbar;
    }

    /**
     * Runs after every successful fetch. If the reply was not a BririnexContainer, the categories
     * are unchanged (null at first), so the list is cleared. A fetch that ends after the fragment
     * is detached changes nothing.
     */
    protected void reloadCategories() {
        if (getActivity() == null) return;
        populateCategories(mKurtaxesCategories);
        hideProgress();
        updateToolbar();
    }

    @Override
    public View onCreateView(final LayoutInflater aInflater, final ViewGroup aContainer, final Bundle aSavedInstanceState) {
        setHasOptionsMenu(true);
        showProgress();

        mRootView = (ViewGroup) aInflater.inflate(R.layout.fragment_bririnex_list, aContainer, false);
        mBririnexListView = (OverScrollListView) mRootView.findViewById(R.id.bririnex_list);
        // Must run before fetchProviders, whose startTask calls getId on mBririnexProvider.
        loadProviderFromArguments();
        fetchProviders(() -> reloadCategories());

        return mRootView;
    }

    private void loadProviderFromArguments() {
        Bundle lPostRegisterArguments = getArguments();
        if (lPostRegisterArguments != null) {
            if (lPostRegisterArguments.containsKey("BRIRINEX_PROVIDER")) {
                mBririnexProvider = (BririnexProvider) lPostRegisterArguments.getSerializable("BRIRINEX_PROVIDER");
            }
        }
    }

    private void populateCategories(final BririnexCategory[] aCategories) {
        if (aCategories == null || aCategories.length == 0) {
            // A null or empty array clears the adapter, so an empty reply shows no rows rather
            // than the previous ones.
            mBririnexListView.setAdapter(null);
        } else {
            // With exactly one category, for example [c], the screen pops the back stack with an
            // empty name and opens c at once; the adapter is still set afterwards.
            if (aCategories.length == 1) {
                getNavigator().popBackStack("");
                handleCategoryClick(aCategories[0]);
            }
            BririnexCategoryAdapter lBririnexAdapter = new BririnexCategoryAdapter(getActivity(), aCategories);
            mBririnexListView.setAdapter(lBririnexAdapter);
            // The click position is used directly as an index into aCategories, the same array
            // handed to the adapter.
            mBririnexListView.setOnItemClickListener((adapterView, view, i, l) -> onCategoryItemClick(aCategories, adapterView, view, i, l));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs again each time the screen returns to the foreground, so the sub bar, logo and back
        // arrow are set up once more.
        updateToolbar();
    }

    private void updateToolbar() {
        if (mSubBar != null) {
            mSubBar.setVisibility(View.VISIBLE);
            if (mBririnexProvider != null) {
                mSubBar.setFragmentTitle(mBririnexProvider.getName());
            }
            mSubBar.setFragmentTitleVisibility(View.VISIBLE);
        }
        getActivity().findViewById(R.id.app_bar_logo).setVisibility(View.VISIBLE);
        if (mToolbar != null) {
            mToolbar.setNavigationIcon(R.drawable.ic_action_arrow_back);
            // The navigation icon goes back through the navigator.
            mToolbar.setNavigationOnClickListener(v-> onNavigationClick(v));
            setupBackArrow(mToolbar);
        }
    }

    private void onNavigationClick(final View aV) {
        getNavigator().goBack();
    }

    private void onCategoryItemClick(final BririnexCategory[] aCategories, final AdapterView<?> aAdapterView, final View aView, final int aIndex, final long aLong) {
        handleCategoryClick(aCategories[aIndex]);
    }

    private void openBuyScreen(Bririnex aBririnex) {
        final BuyBririnexFragment lFragment = new BuyBririnexFragment();
        final Bundle lArguments = new Bundle();
        lArguments.putSerializable("BRIRINEX", aBririnex);
        lFragment.setArguments(lArguments);

        getNavigator().showFragment(lFragment);
    }

    private void openCategoryScreen(BririnexCategory aCategory) {
        final BririnexCategoryFragment lFragment = new BririnexCategoryFragment();
        final Bundle lArguments = new Bundle();
        lArguments.putSerializable("BRIRINEX_CATEGORY", aCategory);
        lFragment.setArguments(lArguments);

        getNavigator().showFragment(lFragment);
    }

    /**
     * A category with subcategories opens the buy screen only when there is one subcategory
     * holding one bririnex. Otherwise it opens a nested provider screen. Without subcategories, a
     * single bririnex goes to buy and anything else to the category screen.
     */
    private void handleCategoryClick(BririnexCategory aKurtaxesCategories) {
        if (hasSubCategories(aKurtaxesCategories)) {
            if (hasSingleItem(aKurtaxesCategories.getSubCategories())
                    && hasSingleBririnex(aKurtaxesCategories.getSubCategories().get(0))) {
                // Example: a category whose subcategories are [s], where s holds [b], opens the
                // buy screen for b and skips both the nested provider screen and the category
                // screen.
                openBuyScreen(aKurtaxesCategories.getSubCategories().get(0).getKurtaxes().get(0));
            } else {
                openProviderScreen(aKurtaxesCategories);
            }
        } else if (hasSingleBririnex(aKurtaxesCategories)) {
            openBuyScreen(aKurtaxesCategories.getKurtaxes().get(0));
        } else {
            openCategoryScreen(aKurtaxesCategories);
        }
    }

    private void openProviderScreen(BririnexCategory aCategory) {
        final BririnexProviderFragment lFragment = new BririnexProviderFragment();
        final Bundle lArguments = new Bundle();
        // The category is stored under the provider key, so the nested fragment reads it in
        // loadProviderFromArguments as its BririnexProvider and fetches with its id.
        lArguments.putSerializable("BRIRINEX_PROVIDER", aCategory);
        lFragment.setArguments(lArguments);

        getNavigator().showFragment(lFragment);
    }

    private boolean hasSingleBririnex(BririnexCategory aKurtaxesCategories) {
        // True only for exactly one entry, so an empty list is treated the same as a list with
        // many entries.
        return aKurtaxesCategories.getKurtaxes().size() == 1;
    }

    private boolean hasSubCategories(BririnexCategory aKurtaxesCategories) {
        // A null list and an empty list both count as having no subcategories.
        return aKurtaxesCategories.getSubCategories() != null && aKurtaxesCategories.getSubCategories().size() > 0;
    }

    private boolean hasSingleItem(List aCategories) {
        return aCategories.size() == 1;
    }

    /**
     * The callback starts itself by calling its own startTask, which sends the request with itself
     * as receiver. An error or cancel leaves the screen instead of calling aListener.
     */
    private void fetchProviders(final OnLoadedListener aListener) {
        new ServerTaskListener() {

            @Override
            public void onResult(final Context aContext, final Object aObject, final String aAction) {
                if (aObject instanceof BririnexContainer) {
                    BririnexContainer lContainer = (BririnexContainer) aObject;
                    // Any other reply leaves the field unchanged, yet aListener.onLoaded still
                    // runs, so the list is rebuilt from the previous value.
                    mKurtaxesCategories = lContainer.getKurtaxesCategories();
                }
                aListener.onLoaded();
            }

            @Override
            public void onError(final Context aContext, final Exception e) {
                // Errors and server messages both leave this screen through the navigator;
                // reloadCategories is not called for them.
                getNavigator().goBack();
            }

            @Override
            public void onMessage(final Context aContext, final String aAction) {
                getNavigator().goBack();
            }

            @Override
            public void onContentLoaded(final Context aContext, final List aObjects, final String aAction) {
            }

            @Override
            public void startTask(final Context aContext, final String aAction) {
                // Only this action starts a request, and the callback passes itself as the
                // receiver, so its own onResult, onError or onMessage handles the reply.
                if ("FETCH_ALL_PROVIDERS_LIST".equals(aAction)) {
                    BririnexTicketManager.fetchProvidersList(getActivity(), this, mBririnexProvider.getId());
                }
            }
        }.startTask(getActivity(), "FETCH_ALL_PROVIDERS_LIST");
    }
}
