/*
 * Declares the view and presenter of the bike box tabs, a tab model, and a presenter
 * implementation. Clicks and tab loads go straight back to the view. reload empties the view and
 * then chains three requests in sequence: active reservations, then locations, then archive. Each
 * callback starts the next request and builds tabs from the answers through addTabModel, and
 * selectTab runs last, after every tab has been added. Only a tab's position can change after
 * construction.
 */
package pl.melsavo.app.fragments.jaltaVik.main;

import android.content.Context;

import java.util.List;

import jaltavik.GetActiveReservationsRequest;
import jaltavik.GetArchiveReservationsRequest;
import jaltavik.GetLocationRequest;
import listsource.ChildItemsSource;

import pl.melsavo.app.R;
import pl.melsavo.app.model.pojo.jaltaVik.JaltaVikActiveReservationListContainer;
import pl.melsavo.app.model.pojo.jaltaVik.JaltaVikArchiveReservationListContainer;
import pl.melsavo.app.model.pojo.jaltaVik.JaltaVikCitiesContainer;
import pl.melsavo.app.view.adapters.jaltavik.ListViewModel;
import pl.melsavo.app.view.adapters.jaltavik.ListViewModelAdapter;

/**
 * View and presenter of the bike box tabs (JaltaVikMainFragment).
 */
public interface JaltaVikMainFragmentContract {

    /**
     * Kinds of bike box tab: active booking, cities and archive.
     */
    enum TabType {
        ACTIVE_BOOKING,
        CITIES,
        ARCHIVE
    }

    interface JaltaVikMainView {
        void navigate(int direction);

        void goBack();

        void showTab(JaltaVikTabModel tab);

        void selectTab(int selectedIndex);

        void clear();

        void openItem(ListViewModel.Item item);

        void addTabModel(JaltaVikTabModel tab);

        Context getHostContext();
    }

    interface JaltaVikMainPresenter {
        void onItemClick(ListViewModel.Item item, TabType type);

        void loadTab(JaltaVikTabModel tab);

        void reload();
    }

    /**
     * One tab: its list adapter, title and kind. The position is set when the view adds its tab.
     */
    class JaltaVikTabModel {
        private final ListViewModelAdapter adapter;
        private final String name;
        private final TabType type;
        /**
         * reload passes true for the active and cities tabs and false for the archive tab.
         */
        private final boolean emptyState;
        /**
         * Stays 0 until setPosition is called.
         */
        private int position;

        public JaltaVikTabModel(ListViewModelAdapter adapter, String name, TabType type, boolean emptyState) {
            this.adapter = adapter;
            this.name = name;
            this.type = type;
            this.emptyState = emptyState;
        }

        public ListViewModelAdapter getAdapter() {
            return adapter;
        }

        public String getName() {
            return name;
        }

        public TabType getType() {
            return type;
        }

        public boolean hasEmptyState() {
            return emptyState;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }

    /**
     * Loads the active reservations, the cities and the archive, and pushes one tab for each (the
     * archive only when it holds a reservation). The active tab is selected when it holds a
     * reservation, else the cities tab.
     */
    class JaltaVikMainPresenterImpl implements JaltaVikMainPresenter {
        private final JaltaVikMainView view;

        public JaltaVikMainPresenterImpl(JaltaVikMainView view) {
            this.view = view;
        }

        @Override
        public void onItemClick(ListViewModel.Item item, TabType type) {
            // The tab type is ignored, so every item opens the same way.
            view.openItem(item);
        }

        @Override
        public void loadTab(JaltaVikTabModel tab) {
            view.showTab(tab);
        }

        @Override
        public void reload() {
            Context context = view.getHostContext();
            // Without a host context nothing is cleared and no request is sent.
            if (context == null) {
                return;
            }
            // The view is emptied before the first request, so every tab added below comes from
            // this reload.
            view.clear();
            new GetActiveReservationsRequest().createTask(context).executeWithListener((active, e) -> {
                // Any answer other than the expected container leaves reservations null, and the
                // active tab is still built from it.
                List reservations = active instanceof JaltaVikActiveReservationListContainer
                        ? ((JaltaVikActiveReservationListContainer) active).getJaltaVikCities() : null;
                new GetLocationRequest().createTask(context).executeWithListener((cities, e2) -> {
                    List cityList = cities instanceof JaltaVikCitiesContainer ? ((JaltaVikCitiesContainer) cities).getCities() : null;
                    // The active and cities tabs are always added, and in this order, which
                    // matches the indices 0 and 1 used by selectTab.
                    view.addTabModel(new JaltaVikTabModel(new ListViewModelAdapter(context, new ChildItemsSource(reservations) {}),
                            context.getString(R.string.jaltavik_tab_active), TabType.ACTIVE_BOOKING, true));
                    view.addTabModel(new JaltaVikTabModel(new ListViewModelAdapter(context, new ChildItemsSource(cityList) {}),
                            context.getString(R.string.jaltavik_tab_cities), TabType.CITIES, true));
                    // The archive request starts only after both fixed tabs are added, so an
                    // archive tab always comes third.
                    new GetArchiveReservationsRequest().createTask(context).executeWithListener((archive, e3) -> {
                        List archived = archive instanceof JaltaVikArchiveReservationListContainer
                                ? ((JaltaVikArchiveReservationListContainer) archive).getJaltaVikCities() : null;
                        // A null or empty archive list adds no tab.
                        if (archived != null && !archived.isEmpty()) {
                            view.addTabModel(new JaltaVikTabModel(new ListViewModelAdapter(context, new ChildItemsSource(archived) {}),
                                    context.getString(R.string.jaltavik_tab_archive), TabType.ARCHIVE, false));
                        }
                        // Example: with 2 active reservations the active tab (index 0) is
                        // selected, and with a null or empty list the cities tab (index 1) is
                        // selected.
                        view.selectTab(reservations != null && !reservations.isEmpty() ? 0 : 1);
                    });
                });
            });
        }
    }
}
