/*
 * Shows a tabbed screen in which each tab is a page of a ViewFlipper, filled with a list or an
 * empty-state layout. The presenter is created with this fragment as its view and drives the flow:
 * reload is requested when the view is created and after any launched activity returns, and the
 * presenter then pushes tab models through addTabModel and picks the first shown tab through
 * selectTab. The tabs list, the TabLayout tabs and the flipper pages share one index, so a tab
 * position is used directly as a list index and a flipper child index. Tapping a list item goes to
 * the presenter, which may call openItem to start another activity for a result.
 */
package pl.melsavo.app.fragments.jaltaVik.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import pl.melsavo.app.R;
import pl.melsavo.app.fragments.MelsavoBaseFragment;
import pl.melsavo.app.fragments.jaltaVik.main.JaltaVikMainFragmentContract.JaltaVikMainPresenter;
import pl.melsavo.app.fragments.jaltaVik.main.JaltaVikMainFragmentContract.JaltaVikMainPresenterImpl;
import pl.melsavo.app.fragments.jaltaVik.main.JaltaVikMainFragmentContract.JaltaVikMainView;
import pl.melsavo.app.fragments.jaltaVik.main.JaltaVikMainFragmentContract.JaltaVikTabModel;
import pl.melsavo.app.fragments.jaltaVik.activeTicket.JaltaVikActiveTicketActivity;
import pl.melsavo.app.fragments.jaltaVik.main.locationSelection.SelectFromTheListActivity;
import pl.melsavo.app.model.pojo.jaltaVik.JaltaVikCityPojo;
import pl.melsavo.app.model.pojo.jaltaVik.JaltaVikReservationEntityPojo;
import pl.melsavo.app.view.MelsavoSubBar;
import pl.melsavo.app.view.adapters.jaltavik.ListViewModel;
import pl.melsavo.app.view.layouts.SlidingTabLayout;

public class JaltaVikMainFragment extends MelsavoBaseFragment implements JaltaVikMainView {

    /**
     * Built with this fragment as its view, so presenter callbacks land in the view methods below.
     */
    private final JaltaVikMainPresenter presenter;
    private final List<JaltaVikTabModel> tabs = new ArrayList<>();
    private View container;
    private ViewFlipper mViewFlipper;
    private SlidingTabLayout mTabLayout;
    /**
     * Unselected tab text color, paired with secondColor as the selected one in onCreateView.
     */
    private int mainColor = Color.parseColor("#ADABAE");
    private int secondColor = Color.parseColor("#FFFFFF");

    public JaltaVikMainFragment() {
        this.presenter = new JaltaVikMainPresenterImpl(this);
    }

    /**
     * Position is the current tab count, so pages are appended. A model whose adapter is empty and
     * has no empty state adds nothing. For example, with three models where the second is such a
     * case, the first gets position 0 and the third gets position 1.
     */
    private void addTab(int position, JaltaVikTabModel tab) {
        if (!tab.getAdapter().isEmpty()) {
            final ListView listView = createTabListView(tab);
            TabLayout.Tab newTab = mTabLayout.newTab();
            // The stored position is what showTab later uses to find this page.
            tab.setPosition(position);
            newTab.setText(tab.getName());
            mTabLayout.addTab(newTab);
            mViewFlipper.addView(listView, position, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else if (tab.hasEmptyState()) {
            TabLayout.Tab newTab = mTabLayout.newTab();
            tab.setPosition(position);
            newTab.setText(tab.getName());
            mTabLayout.addTab(newTab);
            Context activity = getActivity();
            if (activity != null) {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated without a parent, so the layout params are set by hand on the next
                // line.
                View view = inflater.inflate(R.layout.empty_list, null);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                mViewFlipper.addView(view, position);
            }
        }
    }

    private ListView createTabListView(final JaltaVikTabModel tab) {
        final ListView listView = new ListView(getActivity());
        listView.setDividerHeight(6);
        listView.setDivider(null);
        // Lets list rows draw into the padding area while scrolling.
        listView.setClipToPadding(false);

        listView.setAdapter(tab.getAdapter());
        listView.setVerticalScrollBarEnabled(true);
        listView.setEnabled(true);

        // The lambda captures this tab, so each list reports clicks with its own tab type.
        listView.setOnItemClickListener((parent, view, position, id) -> onListItemClick(listView, tab, parent, view, position, id));

        return listView;
    }

    private void onListItemClick(final ListView listView, final JaltaVikTabModel tab, final AdapterView<?> parent, final View view, final int position, long id) {
        // The row is read from the list's own adapter and cast, so adapters must hold
        // ListViewModel.Item rows.
        ListViewModel.Item adapterItem = (ListViewModel.Item) listView.getAdapter().getItem(position);
        presenter.onItemClick(adapterItem, tab.getType());
    }

    private void updateToolbarForTab(int position) {
        // Only the first tab changes the toolbar; other positions leave it as it is.
        if (position == 0) {
            mToolbar.setTitle(R.string.go_back);
            mToolbar.setSubtitle("");
            mMenu.setGroupVisible(R.id.group_parking, false);
        }
    }

    @Override
    protected void setupActionBar(ActionBar actionBar, Toolbar toolbar, MelsavoSubBar toolbarLayout) {
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_back);
        this.mToolbar = toolbar;
        mToolbar.setNavigationOnClickListener(this::onNavigationClick);
        setupBackArrow(mToolbar);
    }

    // direction 0 goes back, 1 goes forward
    @Override
    public void navigate(int direction) {
        // The displayed child index is also used as the tab index, so the flipper and the
        // TabLayout stay in step.
        int currentPosition = mViewFlipper.getDisplayedChild();

        try {
            if (direction == 0) {
                if (currentPosition == 0) {
                    // Going back from the first page leaves the screen instead of wrapping around
                    // the flipper.
                    goBack();
                } else {
                    mViewFlipper.showPrevious();
                    mTabLayout.getTabAt(--currentPosition).select();
                }
            } else if (direction == 1) {//next
                // On the last page, moving forward does nothing.
                if (currentPosition != mViewFlipper.getChildCount() - 1) {
                    mViewFlipper.showNext();
                    mTabLayout.getTabAt(++currentPosition).select();
                }
            }
        } catch (Exception e) {
            // Any exception during the move is only logged, and the page shown at that point
            // stays.
            e.printStackTrace();
        }
    }

    private void onNavigationClick(View view) {
        goBack();
    }

    @Override
    public void goBack() {
        getNavigator().goBack("");
    }

    @Override
    public void showTab(JaltaVikTabModel tab) {
        // Uses the position assigned in addTab, so the model must have been added as a tab.
        int index = tab.getPosition();

        mViewFlipper.setDisplayedChild(index);
        mTabLayout.getTabAt(index).select();
    }

    @Override
    public void selectTab(int selectedIndex) {
        // The listener is registered only after this explicit select and loadTab, so this first
        // selection loads the tab once and does not fire the listener.
        mTabLayout.getTabAt(selectedIndex).select();
        presenter.loadTab(tabs.get(selectedIndex));

        mTabLayout.addOnTabSelectedListener(listener);
        // The container stays hidden from onCreateView or onActivityResult until a tab is selected
        // here.
        container.setVisibility(View.VISIBLE);
        hideProgress();
    }

    @Override
    public void clear() {
        // Empties all three index-aligned structures together so later positions start again at 0.
        tabs.clear();
        mTabLayout.removeAllTabs();
        mViewFlipper.removeAllViewsInLayout();
    }

    @Override
    public void openItem(ListViewModel.Item item) {
        if (item instanceof JaltaVikReservationEntityPojo) {
            Intent intent = new Intent(getActivity(), JaltaVikActiveTicketActivity.class);
            intent.putExtra(JaltaVikActiveTicketActivity.reservationExtraKey, item);
            // Both launches use request code 1. onActivityResult reloads regardless of the code or
            // result.
            startActivityForResult(intent, 1);
        } else if (item instanceof JaltaVikCityPojo) {
            Intent intent = new Intent(getActivity(), SelectFromTheListActivity.class);
            intent.putExtra(SelectFromTheListActivity.extraItemKey, item);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void addTabModel(final JaltaVikTabModel tab) {
        // Only a model that got a tab is kept in tabs, so lookups by tab index hit the right model.
        int tabCount = mTabLayout.getTabCount();
        addTab(tabCount, tab);

        if (mTabLayout.getTabCount() > tabCount) {
            tabs.add(tab);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hides the content and removes the listener while the presenter reloads, so rebuilding
        // tabs does not call loadTab until selectTab registers the listener again.
        container.setVisibility(View.GONE);
        mTabLayout.clearOnTabSelectedListeners();
        presenter.reload();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        mMenu = menu;

        // Menu and flipper can be ready in either order, so the toolbar is updated from whichever
        // callback comes second, here or in onResume.
        if (mViewFlipper != null && mMenu != null) {
            updateToolbarForTab(0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ViewGroup parent = (ViewGroup) inflater.inflate(R.layout.fragment_mobike_ticket_choice, container, false);
        this.container = parent.findViewById(R.id.main_container_view);
        this.container.setLongClickable(false);

        mViewFlipper = parent.findViewById(R.id.npt_viewFlipper);
        mTabLayout = parent.findViewById(R.id.tab_layout);
        mTabLayout.setTabTextColors(mainColor, secondColor);
        setupToolbar();
        // Hidden until the presenter selects a tab.
        this.container.setVisibility(View.GONE);

        setHasOptionsMenu(true);
        // Starts the first load. Tabs appear through addTabModel and selectTab callbacks.
        this.presenter.reload();

        return parent;
    }

    @Override
    public void onDestroy() {
        // Flipper pages are removed before the base class teardown.
        mViewFlipper.removeAllViews();

        super.onDestroy();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        mMenu = menu;

        // Runs on every menu preparation, so these groups and items stay hidden whatever the
        // inflated menu defines.
        menu.setGroupVisible(R.id.group_favorite, false);
        menu.setGroupVisible(R.id.group_parking, false);
        menu.findItem(R.id.action_bryka).setVisible(false);
        menu.findItem(R.id.action_city).setVisible(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mViewFlipper != null && mMenu != null) {
            updateToolbarForTab(0);
        }
    }

    final TabLayout.OnTabSelectedListener listener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Relies on the tabs list holding exactly one model per TabLayout tab, in the same
            // order.
            presenter.loadTab(tabs.get(tab.getPosition()));
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    @Override
    public Context getHostContext() {
        // Can be null when the fragment is not attached to an activity.
        return getActivity();
    }
}
