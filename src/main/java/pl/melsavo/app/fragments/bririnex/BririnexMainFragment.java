/*
 * Builds a two-tab screen with a ViewFlipper that holds a provider list and a ticket history list.
 * onCreateView sets up the tabs and starts a server fetch of the provider list. When the fetch
 * succeeds, onProvidersLoaded adds the provider list as a flipper child, then adds the history
 * list after it, and flips to the providers page. Tab selection, menu options and back presses
 * move between pages by changing mHistoryShown and the flipper's displayed child. Tapping a
 * provider or a history ticket pushes another fragment. The firstTimeLoading flag then lets
 * onResume reload the history list when the user returns.
 */
package pl.melsavo.app.fragments.bririnex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import ca.BririnexTicketManager;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

import pl.melsavo.app.R;
import pl.melsavo.app.accessors.BririnexHistoryAccessor;
import pl.melsavo.app.fragments.MelsavoBaseFragment;
import pl.melsavo.app.model.pojo.bririnex.BririnexProvider;
import pl.melsavo.app.model.pojo.bririnex.BririnexProvidersList;
import pl.melsavo.app.model.pojo.bririnex.BririnexTicket;
import pl.melsavo.app.utils.Constants;
import pl.melsavo.app.view.MelsavoSubBar;
import pl.melsavo.app.view.layouts.SlidingTabLayout;

import app.bririnex.history.BririnexHistoryAdapter;
import adapters.BririnexProvidersAdapter;

import dialogs.DialogUtils;

import listeners.OnLoadedListener;
import listeners.ServerTaskListener;

public class BririnexMainFragment extends MelsavoBaseFragment {
    /**
     * True while the history page is selected. The tab listener compares against it, so
     * showHistoryTab and showProvidersTab run only when the page actually changes.
     */
    private boolean mHistoryShown = false;
    private ViewFlipper mViewFlipper;
    private SlidingTabLayout mTabLayout;
    private ListView mKurtaxesProvidersListView;
    private ListView mHistoryTicketListView;
    private BririnexProvidersList mBririnexProvidersList;
    /**
     * Cleared when the user opens a provider or ticket, or when history holds tickets. Once
     * cleared, onResume hides the progress indicator and reloads history.
     */
    private boolean firstTimeLoading = true;
    private MelsavoSubBar mSubBar;

    /**
     * Re-enables the given list view when a flip animation ends. It does nothing when constructed
     * with null.
     */
    private class ViewEnabler implements Animation.AnimationListener {
        private ListView listView;

        public ViewEnabler(ListView listView) {
            this.listView = listView;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (listView != null) {
                listView.setEnabled(true);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * The tickets are read here, on the calling thread, and only the adapter setup is posted to
     * the UI thread.
     */
    private ListView createHistoryListView() {
        ListView listView = new ListView(getActivity());
        listView.setVerticalScrollBarEnabled(true);
        listView.setEnabled(true);

        BririnexHistoryAccessor historyAccessor = BririnexHistoryAccessor.getInstance(getActivity());
        List<BririnexTicket> tickets = historyAccessor.getTickets(getActivity());
        loadHistoryAsync(listView, tickets);

        return listView;
    }

    /**
     * Only a BririnexProvidersList result is stored and reported; any other result type is ignored
     * and the listener is not called.
     */
    private void fetchProviders(final OnLoadedListener listener) {
        // One anonymous listener both starts the task and receives its result. startTask passes
        // itself to fetchProvidersList as the callback.
        ServerTaskListener listenerForServer = new ServerTaskListener() {
            @Override
            public void onResult(final Context context, final Object data, final String taskTag) {
                if (data instanceof BririnexProvidersList) {
                    mBririnexProvidersList = (BririnexProvidersList) data;
                    // The field is assigned before the callback runs, so onProvidersLoaded reads
                    // the new list through mBririnexProvidersList.
                    listener.onLoaded();
                }
            }

            @Override
            public void onError(final Context context, final Exception e) {
                Activity activity = BririnexMainFragment.this.getActivity();
                if (activity != null) {
                    // The error dialog and progress change are posted to the UI thread, and they
                    // are skipped entirely if the fragment has no activity.
                    activity.runOnUiThread(() -> showError(e));
                }
            }

            @Override
            public void onMessage(final Context context, final String message) {
            }

            @Override
            public void onContentLoaded(final Context context, final List mainContent, final String currentTimestamp) {
            }

            @Override
            public void startTask(final Context context, final String taskTag) {
                // Only the "FETCH_ALL_PROVIDERS_LIST" tag starts a fetch. Any other tag does
                // nothing.
                if (taskTag.equals("FETCH_ALL_PROVIDERS_LIST")) {
                    BririnexTicketManager.fetchProvidersList(context, this);
                }
            }

            private void showError(final Exception exception) {
                BririnexMainFragment.this.hideProgress();
                DialogUtils.showError(BririnexMainFragment.this.getActivity(), exception.getMessage());
            }
        };
        listenerForServer.startTask(getActivity(), "FETCH_ALL_PROVIDERS_LIST");
    }

    private void showHistoryTab() {
        mMenu.setGroupVisible(R.id.group_delete, false);
        mMenu.setGroupVisible(R.id.group_favorite, false);
        mMenu.setGroupVisible(R.id.group_parking, false);

        // The flag is set before selecting tab 1, so the resulting onTabSelected sees
        // mHistoryShown already true and does not call this method again.
        mHistoryShown = true;
        mTabLayout.getTabAt(1).select();
        this.flipToPage(1, new ViewEnabler(null));
    }

    /**
     * Creates the provider list only once per view. It returns the new child's flipper index, for
     * example 0 in an empty flipper. It returns -1 if the list already exists or the fragment is
     * detached.
     */
    private int addProvidersListView(BririnexProvidersList result) {
        if (mKurtaxesProvidersListView == null && getActivity() != null) {
            mKurtaxesProvidersListView = new ListView(getActivity());
            mKurtaxesProvidersListView.setVerticalScrollBarEnabled(true);
            mKurtaxesProvidersListView.setEnabled(true);
            this.setProvidersAdapter(result);

            mViewFlipper.addView(mKurtaxesProvidersListView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return mViewFlipper.getChildCount() - 1;
        }
        return -1;
    }

    private void showProvidersTab() {
        mMenu.setGroupVisible(R.id.group_favorite, false);
        mMenu.setGroupVisible(R.id.group_public_transport, false);
        mMenu.findItem(R.id.action_refresh).setVisible(false);

        // Cleared before selecting tab 0, for the same re-entry reason as in showHistoryTab.
        mHistoryShown = false;

        mTabLayout.getTabAt(0).select();
        this.showPageAt(0);
    }

    private void setProvidersAdapter(final BririnexProvidersList result) {
        // A null result or an empty provider array leaves the list with no adapter and no click
        // listener.
        if (result == null || result.getBririnexProviders().length == 0) {
            mKurtaxesProvidersListView.setAdapter(null);
            return;
        }

        BririnexProvidersAdapter adapter = new BririnexProvidersAdapter(this.getActivity(), result.getBririnexProviders());

        mKurtaxesProvidersListView.setAdapter(adapter);
        // The result is captured, so the click handler indexes the same array that backs the
        // adapter.
        mKurtaxesProvidersListView.setOnItemClickListener((parent, view, position, id) -> onProviderClick(result, parent, view, position, id));
    }

    private void showPageAt(int index) {
        // Index 1 is remapped to 0, so both requests show the provider page.
        if (index == 1) {
            index = 0;
        }
        int viewCount = mViewFlipper.getChildCount();

        if (index == 0) {
            mTabLayout.setVisibility(View.VISIBLE);

            viewCount = mViewFlipper.getChildCount();
            // Keeps only the first two children, the provider and history lists. For example, 4
            // children become 2 after removing indexes 3 and then 2.
            if (viewCount > 2) {
                while (viewCount > 2) {
                    mViewFlipper.removeViewAt(viewCount - 1);
                    viewCount--;
                }
            }

        } else {

            // Any other index removes the child just after the target, which drops the page being
            // left.
            mViewFlipper.removeViewAt(index + 1);
        }

        // Slides in from the left here, the reverse of flipToPage. Constants.showHints chooses
        // between the two animation sets.
        if (Constants.showHints) {
            mViewFlipper.setInAnimation(getActivity(), R.anim.slide_in_from_left);
            mViewFlipper.setOutAnimation(getActivity(), R.anim.slide_out_to_right);
        } else {
            mViewFlipper.setInAnimation(getActivity(), R.anim.slide_in_from_left_zero);
            mViewFlipper.setOutAnimation(getActivity(), R.anim.slide_out_to_right_zero);
        }

        mViewFlipper.setDisplayedChild(index);
    }

    private void flipToPage(int i, Animation.AnimationListener listener) {
        // The tabs are hidden when moving forward from the providers page to a deeper page. They
        // are not hidden when moving to history from the history tab.
        if (!mHistoryShown && i > 0) {
            mTabLayout.setVisibility(View.GONE);
        }

        if (Constants.showHints) {
            mViewFlipper.setInAnimation(getActivity(), R.anim.slide_in_from_right);
            mViewFlipper.setOutAnimation(getActivity(), R.anim.slide_out_to_left);
        } else {
            mViewFlipper.setInAnimation(getActivity(), R.anim.slide_in_from_right_zero);
            mViewFlipper.setOutAnimation(getActivity(), R.anim.slide_out_to_left_zero);
        }

        if (i == 1) {
            final ListView listView = (ListView) mViewFlipper.getChildAt(1);
            // A history list without an adapter means populateHistoryList found no tickets, so the
            // user gets a message instead of an empty page.
            if (listView != null && listView.getAdapter() == null) {
                DialogUtils.showMessage(getActivity(), R.string.msg_no_history_tickets);
            }
        }

        // The listener must be attached after setInAnimation and setOutAnimation, because those
        // calls replace the animation objects.
        mViewFlipper.getOutAnimation().setAnimationListener(listener);
        mViewFlipper.getInAnimation().setAnimationListener(listener);

        mViewFlipper.setDisplayedChild(i);
    }

    private void updateHeader() {
        if (mSubBar != null) {
            mSubBar.setVisibility(View.VISIBLE);
            mSubBar.setFragmentTitle(getString(R.string.action_bar_kurtex));
            mSubBar.setFragmentTitleVisibility(View.VISIBLE);
        }

        getActivity().findViewById(R.id.app_bar_logo).setVisibility(View.VISIBLE);

        if (mToolbar != null) {
            mToolbar.setNavigationIcon(R.drawable.ic_action_arrow_back);
            // The navigation click listener is set only after 400 ms. Until then, the toolbar
            // keeps whatever listener it already had.
            new Handler().postDelayed(()->  setNavigationListener() , 400);
            setupBackArrow(mToolbar);
        }
    }

    private void setNavigationListener() {
        mToolbar.setNavigationOnClickListener(v -> {
            onNavigateUpClick(v);
        });
    }

    private void onProviderClick(BririnexProvidersList result, final AdapterView<?> adapter, final View view, final int position, final long id) {
        firstTimeLoading = false;
        // Position indexes the same array the adapter was built from.
        BririnexProvider provider = result.getBririnexProviders()[position];
        BririnexProviderFragment fragment = new BririnexProviderFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("BRIRINEX_PROVIDER", provider);
        fragment.setArguments(bundle);

        getNavigator().pushFragment(fragment);

    }

    /**
     * With no flipper or on page 0, this leaves the screen. From history, it returns to the
     * providers tab. From a deeper page, it goes back one page.
     */
    public void onBackPressed() {
        if (mViewFlipper == null) {
            hideProgress();
            this.getNavigator().popBackStack("");
        } else {
            int currentPage = mViewFlipper.getDisplayedChild();
            if (currentPage == 0) {
                this.getNavigator().popBackStack("");
            } else {
                if (mHistoryShown) {
                    showProvidersTab();
                } else {
                    currentPage = mViewFlipper.getDisplayedChild() - 1;
                    showPageAt(currentPage);
                }
            }
        }
    }

    private void populateHistoryList(final List<BririnexTicket> tickets, final ListView listView) {
        // An empty list leaves the adapter null, which is the signal flipToPage uses to show the
        // no-history message.
        if (tickets.size() == 0) {
            listView.setAdapter(null);
        } else {
            firstTimeLoading = false;
            final BririnexHistoryAdapter adapter = new BririnexHistoryAdapter(this.getActivity(), tickets);
            listView.setAdapter(adapter);

            setHistoryItemListener(listView);
        }
    }

    private void onHistoryItemClick(AdapterView<?> adapter, View view, int position, long id) {
        BririnexTicket base = (BririnexTicket) adapter.getItemAtPosition(position);
        // Rows without a ticket item are ignored.
        if (base == null) {
            return;
        }

        firstTimeLoading = false;
        BririnexTicketSummaryFragment fragment = new BririnexTicketSummaryFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("SUMMARY_TICKET_FROM_HISTORY", base);
        fragment.setArguments(bundle);
        getNavigator().pushFragment(fragment);
    }

    private void setHistoryItemListener(ListView listView) {
        listView.setOnItemClickListener((adapterView, view, i, l) -> onHistoryItemClick(adapterView, view, i, l));
    }

    /**
     * Nothing is loaded here. The given tickets are bound on the UI thread, and nothing happens if
     * the fragment is detached.
     */
    private void loadHistoryAsync(final ListView listView, final List<BririnexTicket> history) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> populateHistoryList(history, listView));
        }
    }

    @Override
    protected void setupActionBar(ActionBar actionBar, Toolbar toolbar, MelsavoSubBar subBar) {
        this.mSubBar = subBar;
        this.mToolbar = toolbar ;
    }

    /**
     * Option 0 acts like back. Option 1 opens history, but only from page 0.
     */
    public void onOptionSelected(int id) {
        int lastPage = mViewFlipper.getDisplayedChild();
        if (id == 0) {
            onBackPressed();
        } else if (id == 1) {
            if (lastPage == 0) {
                showHistoryTab();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The same groups and refresh item are hidden again in onPrepareOptionsMenu, because the
        // menu can be rebuilt.
        mMenu = menu;
        mMenu.setGroupVisible(R.id.group_favorite, false);
        mMenu.setGroupVisible(R.id.group_public_transport, false);
        mMenu.findItem(R.id.action_refresh).setVisible(false);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        this.setHasOptionsMenu(true);
        showProgress();
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_bririnex, container, false);

        mViewFlipper = (ViewFlipper) rootView.findViewById(R.id.bririnex_viewFlipper);
        // Reset on each new view, so addProvidersListView builds a fresh list for this flipper
        // instead of returning -1.
        mKurtaxesProvidersListView = null;
        mHistoryShown = false;

        mTabLayout = (SlidingTabLayout) rootView.findViewById(R.id.tab_layout);
        mTabLayout.setTabTextColors(Color.parseColor("#ADABAE"), Color.parseColor("#FFFFFF"));

        // Tab 0 is providers and tab 1 is history, matching the flipper child order that
        // onProvidersLoaded builds.
        mTabLayout.addTitledTabs(R.string.bririnex_title, R.string.historry_title);
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (mTabLayout.getSelectedTabPosition() == 1) {
                    if (!mHistoryShown) {
                        showHistoryTab();
                    }
                } else {
                    if (mHistoryShown) {
                        showProvidersTab();
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Returns at once. The lists appear later, in onProvidersLoaded, after the server result
        // arrives.
        this.fetchProviders(this::onProvidersLoaded);

        return rootView;
    }

    @Override
    public void onDestroy() {
        mViewFlipper.removeAllViews();
        super.onDestroy();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        mMenu = menu;
        mMenu.setGroupVisible(R.id.group_favorite, false);
        mMenu.setGroupVisible(R.id.group_public_transport, false);
        mMenu.findItem(R.id.action_refresh).setVisible(false);

    }

    @Override
    public void onResume() {
        super.onResume();

        updateHeader();

        // Skipped on the first resume, because the lists are built by the fetch callback instead.
        if (!firstTimeLoading) {
            hideProgress();
            BririnexHistoryAccessor historyAccessor = BririnexHistoryAccessor.getInstance(getActivity());
            List<BririnexTicket> tickets = historyAccessor.getTickets(getActivity());
            loadHistoryAsync(mHistoryTicketListView, tickets);
        }
    }

    protected void onProvidersLoaded() {
        final int index = this.addProvidersListView(mBririnexProvidersList);
        // -1 means the provider list already exists or the fragment is detached, so neither list
        // is added again.
        if (index == -1) {
            return;
        }

        // Added after the provider list, so history always sits at index + 1, which is child 1 in
        // a fresh flipper.
        mHistoryTicketListView = createHistoryListView();

        mViewFlipper.addView(mHistoryTicketListView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Shows the provider page. mHistoryShown is false at this point, so the tab bar stays
        // visible only when index is 0.
        flipToPage(index, new ViewEnabler(null));
        hideProgress();
    }

    private void onNavigateUpClick(View v) {
        onBackPressed();
    }
}
