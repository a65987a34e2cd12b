/*
 * Base activity for the app's screens. It inflates one shared layout with a toolbar, a sub bar and
 * a left drawer, and runs all fragment navigation through a single FragmentManager back stack.
 * Each back-stack entry name equals its fragment's simple class name, and that name is also the
 * fragment tag. Fragments call back through the FragmentCallback methods, which lead to
 * onFragmentOpened (replace), onFragmentClosed (add) or the back paths showMessage and
 * onFragmentMessage; the back paths restore the root toolbar and drawer once the root is reached.
 * Drawer clicks swap the one tracked drawerListener, so their work runs only after the drawer
 * finishes closing, and static fields expose the latest resumed instance and the shared
 * new-message indicator state.
 */
package pl.melsavo.app.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.activity.SystemBarStyle;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;

import app.actions.ServerMessageStore;
import kotlin.Unit;
import dialogs.DialogUtils;
import app.drawer.DrawerListenerAdapter;
import app.maintenance.AppDataCleaner;
import menu.ExpandableMenuAdapter;
import device.identity.SettingItem;
import app.settings.EncryptedPreferenceStore;
import app.settings.PreferenceStore;
import subbar.SubBarStyler;
import app.support.BarHeights;
import app.support.LocaleUtils;
import app.support.ServerConfig;
import app.support.TimeUtils;
import app.util.ActivityUiKt;

import pl.melsavo.app.R;
import pl.melsavo.app.fragments.ActivePromotionFragment;
import pl.melsavo.app.fragments.MelsavoBaseFragment;
import pl.melsavo.app.fragments.charge_account.ChargeUserAccountFragment;
import pl.melsavo.app.fragments.ldt.LDTTicketSummaryFragment;
import pl.melsavo.app.fragments.main.FavoriteTicketsFragment;
import pl.melsavo.app.fragments.main.MainApplicationFragment;
import pl.melsavo.app.fragments.parking.ParkingTicketSummaryFragment;
import pl.melsavo.app.fragments.parking.SelectParkingProviderFragment;
import pl.melsavo.app.fragments.public_transport.PublicTransportTicketSummaryFragment;
import pl.melsavo.app.fragments.public_transport.SelectPublicTransportProviderFragment;
import pl.melsavo.app.fragments.settings.AboutMelsavoFragment;
import pl.melsavo.app.fragments.settings.MainForeignHistoryFragment;
import pl.melsavo.app.fragments.settings.MainHistoryFragment;
import pl.melsavo.app.fragments.settings.MelsavoInfoFragment;
import pl.melsavo.app.fragments.settings.MelsavoInfoFragmentDE;
import pl.melsavo.app.fragments.settings.SettingsFragment;
import pl.melsavo.app.utils.Constants;
import pl.melsavo.app.view.MelsavoSubBar;

public abstract class MelsavoBaseActivity extends AppCompatActivity
	implements
	NavigationView.OnNavigationItemSelectedListener,
	MelsavoBaseFragment.FragmentCallback,
	ExpandableMenuAdapter.Navigator{
	
	/**
	 * Set in onCreate and onResume to the latest instance, and cleared in onDestroy only by that
	 * same instance. getFragmentCallback casts it, so it is null after the current instance is
	 * destroyed and before another is created.
	 */
	public static Context activityInstance;
	
	/**
	 * Shared indicator view, fetched again in onCreate and onResume from the current layout.
	 * newMessageVisible records whether it should reappear when the root screen's toolbar is
	 * restored.
	 */
	private static ImageView newMessageIcon;

	protected MelsavoSubBar subBar;
	
	public static ListView drawerListView;

	/**
	 * Read once by showMessage on returning to the root: it turns the indicator on and then resets
	 * itself to false.
	 */
	public static boolean pendingNotification = false;
	
	public static boolean newMessageVisible = false;
	
	private Toolbar toolbar;
	private ActionBar actionBar;
	private DrawerLayout drawerLayout;
	private ActionBarDrawerToggle drawerToggle;
	/**
	 * The only drawer listener this class tracks. Each replacement removes the previous one first,
	 * so at most one of these callbacks runs per drawer open or close.
	 */
	private DrawerLayout.DrawerListener drawerListener;
	/**
	 * Raw list of SettingItem rows in drawer order. Positions carry meaning: index 4 is the
	 * messages row touched by the drawer listeners, and openMenuDestination switches on the
	 * indices.
	 */
	private List menuItems;
	private ExpandableMenuAdapter menuAdapter;
	private RelativeLayout appBarLogo;

	/**
	 * X coordinates that onTouchEvent records between ACTION_DOWN and ACTION_UP to detect a right
	 * swipe.
	 */
	float touchStartX;
	float touchEndX;
	Context appContext = null;

	@SuppressWarnings("rawtypes")
	private PreferenceStore eventTracker;
	private boolean suppressUpdate = false;
	public GestureDetector gestureDetector = null;
	/**
	 * Read in onCreate, onResume and the fling handler. A subclass that sets it to false before
	 * onCreate gets a drawer locked closed, no menu, and no drawer opening on a fling.
	 */
	protected boolean drawerEnabled = true;

	private void showSubBar(MelsavoSubBar subBar, boolean animate) {
		// Builds a new styler for each call; setBusy passes its busy state as the animate flag.
		new SubBarStyler().apply(this, subBar, animate);
	}

	@SuppressWarnings("unchecked")
	private void initDrawerMenu() {
		// Published statically; onResume fetches it again, and onSwipeChanged binds new adapters
		// to this field.
		drawerListView = findViewById(R.id.melsavo_drawer);
		drawerListView.setOnItemClickListener(new DrawerItemClickListener());

		menuItems = new ArrayList<>();
		menuItems.add(new SettingItem(getString(R.string.charge_title), false, R.drawable.ic_charge_account, ""));
		menuItems.add(new SettingItem(getString(R.string.menu_promotion), false, R.drawable.icon_promocode2, ""));
		menuItems.add(new SettingItem(getString(R.string.menu_last_ticket), true, R.drawable.ic_receipt_white_24dp, "active"));
		menuItems.add(new SettingItem(getString(R.string.menu_ticket_history), false, R.drawable.ic_receipt_white_24dp, ""));
		menuItems.add(new SettingItem(getString(R.string.menu_messages), true, R.drawable.ic_messages_white_24dp, "msg"));
		menuItems.add(new SettingItem(getString(R.string.menu_settings), false, R.drawable.ic_settings_white_24dp, ""));
		menuItems.add(new SettingItem(getString(R.string.menu_help), false, R.drawable.ic_action_help3, ""));
		menuItems.add(new SettingItem(getString(R.string.menu_info), false, R.drawable.ic_info_outline_white_24dp, ""));
		// Positions 2 and 4 are the only rows built with true and a non-empty tag.
		// openMenuDestination has no case for them, so reaching its switch with those positions
		// does nothing.
		menuItems.add(new SettingItem(getString(R.string.menu_logout), false, R.drawable.ic_power_settings_new_white_24dp, ""));

		// The adapter reports new messages through this lambda. Only a true value changes anything
		// (see onNewMessagesChanged).
		menuAdapter = new ExpandableMenuAdapter(this, R.layout.list_item_expandable_menu_row, menuItems, visible -> onNewMessagesChanged(visible));

		drawerListView.setAdapter(menuAdapter);
		
		// drawerLayout must be assigned before initDrawerToggle, which builds the toggle and
		// registers listeners on it.
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		initDrawerToggle();
	}

	private void initGestureDetector() {
		gestureDetector = new GestureDetector(this, new GestureDetector.OnGestureListener() {
			
			@Override public boolean onDown(MotionEvent _e) { return false; }
			
			// Example: dx=200 and dy=50 is horizontal and at least 150 px, so it goes on. A right
			// fling on the root screen (one back-stack entry) opens the drawer; elsewhere it
			// passes 0 to the fragment's onDialogResult if the fragment allows swipes. A left
			// fling passes 1.
			@Override public boolean onFling(MotionEvent _e1, MotionEvent _e2, float _distanceX, float _distanceY) {
				
				if (_e1 != null && _e2 != null) {
						
					float distY = _e2.getY() - _e1.getY();
					float distX = _e2.getX() - _e1.getX();
					
					MelsavoBaseFragment visibleFragment = (MelsavoBaseFragment) findCurrentFragment();
					// The fragment hook gets every fling with both events present, before the
					// direction and distance tests, even if the fling is then ignored.
					if (visibleFragment != null) visibleFragment.onTouchHook(_e1, _e2);
					
					// Flings that are mostly vertical or shorter than 150 px horizontally are not
					// consumed and continue to normal dispatch. Example: dx=-120, dy=20 fails the
					// second test.
					if (Math.abs(distX) < Math.abs(distY)) return false;
					if (Math.abs(distX) < 150) return false;
					
					int fragmentsSize = getSupportFragmentManager().getBackStackEntryCount();
					
					if (distX > 0) {
						
						// Opening the drawer returns true, so dispatchTouchEvent keeps the event
						// from the views.
						if (fragmentsSize == 1 && drawerLayout != null && drawerEnabled) {
							
							drawerLayout.openDrawer(Gravity.LEFT);
							
							return true;
							
						}
						
						if (visibleFragment != null && visibleFragment.getAllowSwipe()) {
							visibleFragment.onDialogResult(0);
						}
						// A right fling off the root is consumed even when the fragment does not
						// allow swipes.
						return true;
						
					}
					
					// A left fling reaches the fragment unless this is the root screen with an
					// enabled drawer in the state tested here.
					if (fragmentsSize != 1 || drawerLayout == null || drawerLayout.isDrawerOpen(Gravity.LEFT) || !drawerEnabled) {
						if (visibleFragment != null && visibleFragment.getAllowSwipe()) {
							visibleFragment.onDialogResult(1);
						}
					}
					
				
				}
				// Left flings, and events missing a start point, return false, so the views still
				// receive them.
				return false;
				
			}
			
			// Long press and single tap are forwarded to the visible fragment's onResumeHook and
			// onStartHook; neither consumes the event.
			@Override public void onLongPress(MotionEvent _e) {
				
				MelsavoBaseFragment visibleFragment = (MelsavoBaseFragment) findCurrentFragment();
				
				if (visibleFragment != null) {
					visibleFragment.onResumeHook();
				}
				
			}
			
			@Override public boolean onScroll(MotionEvent _e1, MotionEvent _e2, float _distanceX, float _distanceY) {
				return false;
			}
			
			@Override public void onShowPress(MotionEvent _e) { }
			
			@Override public boolean onSingleTapUp(MotionEvent _e) {
				
				MelsavoBaseFragment visibleFragment = (MelsavoBaseFragment) findCurrentFragment();
				
				if (visibleFragment != null) {
					visibleFragment.onStartHook();
				}
				
				return false;
				
			}
		
		});
	}

	private void initToolbar() {
		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		actionBar = getSupportActionBar();
		// setBusy, onFragmentOpened and the root-restore paths all use this sub bar.
		subBar = (MelsavoSubBar) findViewById(R.id.subbar);
		toolbar.setNavigationIcon(R.drawable.ic_menu_white_24dp);
		appBarLogo = (RelativeLayout) findViewById(R.id.app_bar_logo);
	}

	/**
	 * Default listener: opening the drawer resets the indicator; closing it marks all server
	 * messages read, hides the indicator and deselects the messages row.
	 */
	private DrawerLayout.DrawerListener createDrawerListener() {
		return new DrawerListenerAdapter() {
			@Override
			public void onDrawerOpened(@NonNull View drawerView) {
				resetMessageIndicator();
			}

			@Override
			public void onDrawerClosed(@NonNull View drawerView) {
				ServerMessageStore.getInstance(MelsavoBaseActivity.this).markAllRead();
				// Row 4 is the messages entry built in initDrawerMenu. It is deselected and the
				// adapter refreshed so the list redraws it unselected.
				newMessageIcon.setVisibility(View.GONE);
				MelsavoBaseActivity.newMessageVisible = false;

				((SettingItem) menuItems.get(4)).setSelected(false);
				menuAdapter.notifyDataSetChanged();
			}
		};
	}

	/**
	 * Returns the instance that last ran onCreate or onResume, cast to the callback interface;
	 * null after that instance is destroyed.
	 */
	public static MelsavoBaseFragment.FragmentCallback getFragmentCallback() {
		return (MelsavoBaseFragment.FragmentCallback) activityInstance;
	}

	/**
	 * Looks up the top back-stack entry's name as a fragment tag. This works because
	 * onFragmentOpened and onFragmentClosed use the simple class name for both. Needs at least one
	 * back-stack entry, since it reads index count-1 directly; returns null if no fragment holds
	 * that tag.
	 */
	private Fragment findCurrentFragment() {
		FragmentManager f2_manager = getSupportFragmentManager();
		String f2_fragmentTag = f2_manager.getBackStackEntryAt(f2_manager.getBackStackEntryCount() - 1).getName();
		return getSupportFragmentManager().findFragmentByTag(f2_fragmentTag);
	}

	/**
	 * Restarts to login first, then shows the toast through appContext, which onCreate set to this
	 * activity.
	 */
	private void logout() {
		AppDataCleaner.restartToLogin(this);
		DialogUtils.showToast(appContext, getString(R.string.menu_logout_done));
	}

	/**
	 * Switches to the main thread before touching the view; a false value leaves the indicator and
	 * flag unchanged.
	 */
	private void onNewMessagesChanged(boolean visible) {
		if (visible) {
			runOnUiThread(() -> {
				newMessageIcon.setVisibility(View.VISIBLE);
				newMessageVisible = true;
			});
		}
	}

	/**
	 * Takes an ignored Integer and returns Unit so it fits the Kotlin function type that
	 * BarHeights.observeContentLayout expects. Each call asks the content view to lay out again.
	 */
	private Unit requestContentLayout(Integer ignored) {
		findViewById(R.id.content).requestLayout();
		return Unit.INSTANCE;
	}

	private void resetMessageIndicator() {
		newMessageIcon.setVisibility(View.GONE);
		newMessageVisible = false;
		// The messages row is selected only when the store reports no unread messages; the toolbar
		// indicator is hidden either way.
		if (!ServerMessageStore.getInstance(this).hasUnread()) {
			((SettingItem) menuItems.get(4)).setSelected(true);
			menuAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Stores the estimated current time under lastLaunchTimeKey in the encrypted store. onCreate
	 * creates eventTracker before calling this.
	 */
	private void trackScreen() {
		eventTracker.putLong(PreferenceStore.lastLaunchTimeKey, TimeUtils.estimateTime());
	}
	
	/**
	 * Builds a new toggle, swaps the tracked drawerListener for a fresh default one, unlocks the
	 * drawer and rebinds the NavigationView listener. Called from initDrawerMenu and from
	 * showMessage when the root screen returns.
	 */
	private void initDrawerToggle() {
		drawerToggle = new ActionBarDrawerToggle(
			this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close
		);
		
		if (drawerLayout != null) {
			
			drawerLayout.removeDrawerListener(drawerListener);
			
			drawerListener = createDrawerListener();
			drawerLayout.addDrawerListener(drawerListener);
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			
		}
		
		drawerToggle.syncState();
		NavigationView nv = (NavigationView) findViewById(R.id.nav_view);
		nv.setNavigationItemSelectedListener(this);
	}

	protected void clearBackStack() {
		// A null name with flag 1 (POP_BACK_STACK_INCLUSIVE) pops every entry at once.
		getSupportFragmentManager().popBackStackImmediate(null, 1);
	}

	/**
	 * Always reports the item as handled and does nothing; drawer clicks go through
	 * DrawerItemClickListener on the ListView.
	 */
	@Override public boolean onNavigationItemSelected(MenuItem menuItem) {
		return true;
	}

	/**
	 * Does not show the fragment at once. It deselects expanded rows, locks the drawer closed and
	 * installs a listener that acts on the next drawer close. Token bits: 8 attaches
	 * WITH_ACTION=8, 2 opens with onFragmentOpened, 4 adds with onFragmentClosed, and 2 is tested
	 * first. Example: token 10 (8|2) sets the argument and later replaces; token 6 only replaces.
	 */
	@Override public void openFragment(MelsavoBaseFragment fragment, int ACTION_TOKEN) {
		
		for (SettingItem item : (List<SettingItem>)  menuItems) {
			if (item.isEnabled() && item.isSelected()) {
				item.setSelected(false);
			}
		}
		
		if (menuAdapter != null) {
			menuAdapter.cancelPendingTasks();
			menuAdapter.notifyDataSetChanged();
		}

        // setArguments replaces any bundle the fragment already had with this one-entry bundle.
        if ((ACTION_TOKEN & 8) == 8) {
			Bundle bundle = new Bundle();
			bundle.putInt("WITH_ACTION", 8);
			fragment.setArguments(bundle);
		}

		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		drawerLayout.removeDrawerListener(drawerListener);
		
		drawerListener = new DrawerListenerAdapter() {
			
			@Override
			public void onDrawerOpened(@NonNull View drawerView) {
				resetMessageIndicator();
			}
			
			@Override
			public void onDrawerClosed(@NonNull View drawerView) {

				ServerMessageStore.getInstance(MelsavoBaseActivity.this).markAllRead();
				newMessageIcon.setVisibility(View.GONE);
				MelsavoBaseActivity.newMessageVisible = false;

				if ((ACTION_TOKEN & 2) == 2) {
					onFragmentOpened(fragment);
				} else if ((ACTION_TOKEN & 4) == 4) {
					onFragmentClosed(fragment);
				}
			}
		};
		
		// The fragment appears only when a later onDrawerClosed reaches this listener.
		drawerLayout.addDrawerListener(drawerListener);
		
	}

	/**
	 * Every touch goes to the gesture detector first. When it consumes one (an accepted right
	 * fling), the views never see it; otherwise normal dispatch runs. gestureDetector is built in
	 * onCreate.
	 */
	@Override public boolean dispatchTouchEvent(MotionEvent _event) {
		boolean gestureResult = gestureDetector.onTouchEvent(_event);
		if (!gestureResult) {
			return super.dispatchTouchEvent(_event);
		}
		return gestureResult;
	}

	@Override
	public void setBusy(boolean state) {
		if (subBar != null) {
			// Containers are refreshed before the sub bar is styled.
			subBar.updateContainers(this);
			showSubBar(subBar, state);
		}
	}

	@SuppressWarnings("rawtypes")
	public PreferenceStore getEventTracker() {
		return eventTracker;
    }

	/**
	 * Returns to the first back-stack entry: popBackStack(id, 0) pops everything above entry 0 and
	 * keeps that entry. With an empty back stack, getBackStackEntryAt throws and the catch skips
	 * the pop. The method then restores the root toolbar, sub bar, logo and an unlocked drawer
	 * with a new toggle.
	 */
	@Override
	public void onDialogDismissed() {
		
		FragmentManager fragManager = getSupportFragmentManager();
		
		if (newMessageVisible) {
			newMessageIcon.setVisibility(View.VISIBLE);
		}
		
		try {
			fragManager.popBackStack(fragManager.getBackStackEntryAt(0).getId(), 0);
		} catch (Exception ignored) { }
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		
		if (drawerLayout.isDrawerOpen(Gravity.START)) {
			drawerLayout.closeDrawer(Gravity.START);
		}
		
		actionBar.setDisplayHomeAsUpEnabled(false);
		subBar.setVisibility(View.VISIBLE);
		// Removing the old toggle before adding the new one keeps one toggle registered.
		drawerLayout.removeDrawerListener(drawerToggle);
		
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		
		if (drawerLayout != null) {
			drawerLayout.addDrawerListener(drawerToggle);
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		}

		drawerToggle.syncState();
		appBarLogo.setVisibility(View.VISIBLE);
		
		NavigationView nv = (NavigationView) findViewById(R.id.nav_view);
		nv.setNavigationItemSelectedListener(this);
		
	}

	/**
	 * Forwards the result to every fragment the manager holds, whichever one started the request.
	 */
	@Override public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		
		super.onActivityResult(requestCode, resultCode, intent);
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		
		for (Fragment f2 : fragmentManager.getFragments()) {
			f2.onActivityResult(requestCode, resultCode, intent);
		}
		
	}
	
	/**
	 * Order matters: setContentView must come before any findViewById, initToolbar before the
	 * drawer setup because the toggle needs the toolbar, and eventTracker before trackScreen.
	 */
	@Override protected void onCreate(Bundle savedInstanceState) {
		EdgeToEdge.enable(
			this,
			SystemBarStyle.auto(
				android.graphics.Color.TRANSPARENT,
				android.graphics.Color.TRANSPARENT
			),
			SystemBarStyle.auto(
				android.graphics.Color.TRANSPARENT,
				android.graphics.Color.TRANSPARENT
			)
		);
		super.onCreate(savedInstanceState);
		WindowInsetsControllerCompat insets = new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
		// Status bar icons are drawn light and navigation bar icons dark.
		insets.setAppearanceLightStatusBars(false);
		insets.setAppearanceLightNavigationBars(true);

		appContext = this;
		// These statics are overwritten by every new or resumed instance, so getFragmentCallback and
		// newMessageIcon refer to the most recently resumed activity.
		activityInstance = this;
		eventTracker = new EncryptedPreferenceStore(appContext);
		ServerConfig.initBaseUrl(appContext);
		LocaleUtils.initLanguage(appContext);
		setContentView(R.layout.base_view);
		newMessageIcon = (ImageView) findViewById(R.id.new_message_notification_icon);
		initToolbar();
		
		// With the drawer disabled, the menu and screen tracking are skipped and the drawer stays
		// locked closed.
		if (drawerEnabled) {
			initDrawerMenu();
			trackScreen();
		} else {
			drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
		
		initGestureDetector();

		// The status-bar spacers in the drawer header and in the main layout, plus the
		// navigation-bar spacer, are all sized by applyBarHeights.
		java.util.List<View> topBarSpacers = new java.util.ArrayList<>();
		View navHeaderView = findViewById(R.id.navHeader);
		topBarSpacers.add(navHeaderView.findViewById(R.id.statusBar));
		topBarSpacers.add(findViewById(R.id.statusBar));
		ActivityUiKt.applyBarHeights(this, topBarSpacers, findViewById(R.id.navigationBar));
		BarHeights.observeContentLayout(this::requestContentLayout);

		// Back order: an open drawer closes first; with one back-stack entry the activity
		// finishes; otherwise the top fragment's dismissAndNotify takes over. drawerLayout is
		// fetched again because other paths reassign it.
		getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
				if (drawerLayout.isDrawerOpen(Gravity.START)) {
					drawerLayout.closeDrawer(Gravity.START);
				} else {
					if(getSupportFragmentManager().getBackStackEntryCount() == 1) {
						finish();
					} else {
						MelsavoBaseFragment visibleFragment = (MelsavoBaseFragment) findCurrentFragment();
						if(visibleFragment != null) {
							visibleFragment.dismissAndNotify();
						}
					}
				}
			}
		});
		
	}

	@Override public boolean onCreateOptionsMenu(Menu _menu) {
		
		getMenuInflater().inflate(R.menu.toolbar_items, _menu);
		// The favorite item is visible each time the menu is built.
		_menu.findItem(R.id.action_favorite).setVisible(true);
		
		return true;
		
	}

	/**
	 * Choosing favorite hides the item and opens FavoriteTicketsFragment; onCreateOptionsMenu
	 * shows it again when the menu is rebuilt.
	 */
	@Override public boolean onOptionsItemSelected(MenuItem _item) {
		
		switch(_item.getItemId()) {
			
			case R.id.action_favorite:
				_item.setVisible(false);
				onFragmentOpened(new FavoriteTicketsFragment());
				return true;
				
			default:
				return super.onOptionsItemSelected(_item);
			
		}
		
	}

	@Override protected void onPause() {
		super.onPause();
		
		if (drawerLayout != null) {
			// Closes the drawer whenever the activity leaves the foreground.
			drawerLayout.closeDrawer(Gravity.START);
		}
		
	}

	/**
	 * Adapter tasks are always cancelled. The statics are cleared only if they still point at this
	 * instance, so a newer instance that already took over keeps its references.
	 */
	@Override protected void onDestroy() {
		if (menuAdapter != null) {
			menuAdapter.cancelPendingTasks();
		}
		if (activityInstance == this) {
			activityInstance = null;
			newMessageIcon = null;
			drawerListView = null;
		}
		super.onDestroy();
	}

	@Override protected void onResume() {
		
		super.onResume();
		// Publishes this instance and its views to the statics again.
		activityInstance = this;
		newMessageIcon = (ImageView) findViewById(R.id.new_message_notification_icon);
		if (drawerEnabled) {
			drawerListView = findViewById(R.id.melsavo_drawer);
		}
		
		final Fragment fragment = findCurrentFragment();
		
		if (fragment != null) {
			
			// Matching is by lowercase simple name. ParkingTicketSummaryFragment becomes
			// parkingticketsummaryfragment, which contains summary, so it gets an extra onResume
			// call.
			final String fragmentName = fragment.getClass().getSimpleName().toLowerCase();
			
			if (fragmentName.contains("summary") || fragmentName.contains("activeparkingticket")) {
				fragment.onResume();
			} 
		}
		
	}

	/**
	 * Receives only touches that no view consumed. It records X on DOWN; on UP it re-enables
	 * swipes on the visible fragment. A rightward move over 150 px (100 to 300 gives 200) triggers
	 * back unless at the root; shorter moves return false without calling super.
	 */
	@Override public boolean onTouchEvent(MotionEvent _event) {
		
		switch (_event.getAction()) {
			
			case MotionEvent.ACTION_DOWN:
				touchStartX = _event.getX();
				break;
			
			case MotionEvent.ACTION_UP:
				
				MelsavoBaseFragment visibleFragment = (MelsavoBaseFragment) findCurrentFragment();
				
				if (visibleFragment != null) {
					visibleFragment.setAllowSwipe(true);
				}
				
				touchEndX = _event.getX();
				
				// A horizontal swipe to the right goes back unless only the root fragment is left
				if ((touchEndX - touchStartX) > 150) {
					
					if (getSupportFragmentManager().getBackStackEntryCount() != 1) {
						getOnBackPressedDispatcher().onBackPressed();
					}
					
				} else {
					return false;
				}
				
				break;
			
		}
		
		return super.onTouchEvent(_event) ;
		
	}

	/**
	 * Rebuilds the drawer adapter over the same menuItems. When locked, the callback shows the
	 * indicator directly, without runOnUiThread; when unlocked, the callback is null. It needs the
	 * static drawerListView to be set.
	 */
	@Override public void onSwipeChanged(boolean _swipeLock) {
		
		if (_swipeLock) {
			
			menuAdapter = new ExpandableMenuAdapter(this, R.layout.list_item_expandable_menu_row, menuItems, visible -> {
				if (visible) {
					newMessageIcon.setVisibility(View.VISIBLE);
					newMessageVisible = true;
				}
			});
			
		} else {
			menuAdapter = new ExpandableMenuAdapter(this, R.layout.list_item_expandable_menu_row, menuItems, null);
		}
		
		drawerListView.setAdapter(menuAdapter);
		
	}

	/**
	 * Removes the fragment with a left-to-right slide. If the last fragment the manager lists is
	 * not MainApplicationFragment, it pops once at once. The new top gets onResume; a null or
	 * ticket-summary top is replaced by the tag lookup. With one fragment left, the root toolbar
	 * and drawer are restored.
	 */
	@Override
	public void onFragmentMessage(MelsavoBaseFragment fragment, String communicate, Object... args) {
		
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setReorderingAllowed(false);

		if (Constants.showHints) {
			ft.setCustomAnimations(R.anim.slide_in_from_left, R.anim.slide_out_to_right, R.anim.slide_in_from_left, R.anim.slide_out_to_right);
		} else {
			ft.setCustomAnimations(R.anim.slide_in_from_left_zero, R.anim.slide_out_to_right_zero, R.anim.slide_in_from_left_zero, R.anim.slide_out_to_right_zero);
		}
		
		ft.remove(fragment);
		ft.commitAllowingStateLoss();
		
		fm = getSupportFragmentManager();
		
		// getFragments must not be empty here; its last element is read directly.
		int fragmentsIndex = fm.getFragments().size();
		Fragment fragment2 = fm.getFragments().get(fragmentsIndex - 1);
		
		if (!(fragment2 instanceof MainApplicationFragment)) {
			fm.popBackStackImmediate();
		}
		
		fragmentsIndex = fm.getFragments().size();
		fragment2 = fm.getFragments().get(fragmentsIndex - 1);
		
		if (fragment2 == null || fragment2 instanceof PublicTransportTicketSummaryFragment || fragment2 instanceof ParkingTicketSummaryFragment || fragment2 instanceof LDTTicketSummaryFragment) {
			fragment2 = findCurrentFragment();
		}
		
		if (fragment2 != null) {
			fragment2.onResume();
		} 
		
		// The root test here counts fragments, while showMessage counts back-stack entries.
		if (fragmentsIndex == 1) {
			
			if (newMessageVisible) {
				newMessageIcon.setVisibility(View.VISIBLE);
			}

			actionBar.setDisplayHomeAsUpEnabled(false);
			subBar.setVisibility(View.VISIBLE);
			if (drawerLayout != null) drawerLayout.removeDrawerListener(drawerToggle);
			drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
			
			if (drawerLayout != null) {
				drawerLayout.addDrawerListener(drawerToggle);
				drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			}

			drawerToggle.syncState();
			appBarLogo.setVisibility(View.VISIBLE);
			toolbar.setNavigationIcon(R.drawable.ic_menu_white_24dp);
			
		}
		
	}

	/**
	 * Replaces the container content and records the step on the back stack. Its name and the tag
	 * are the simple class name, which findCurrentFragment relies on. MainApplicationFragment sets
	 * firstLaunch true and leaves the drawer usable; any other fragment locks it closed. Opening
	 * the same class twice adds two entries with the same name.
	 */
	@Override
	public void onFragmentOpened(MelsavoBaseFragment fragment) {
		
		appBarLogo.setVisibility(View.GONE);
		MainApplicationFragment.firstLaunch = false;
		
		if (newMessageVisible) {
			newMessageIcon.setVisibility(View.GONE);
		}
		
		if (fragment instanceof MainApplicationFragment) {
			
			MainApplicationFragment.firstLaunch = true;
			appBarLogo.setVisibility(View.VISIBLE);
			toolbar.setVisibility(View.VISIBLE);
			
		} else {
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
		
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setReorderingAllowed(false);
		
		if (Constants.showHints) {
			// With hints on, the sub bar also slides out to the left.
			Animation slideOutLeftAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_left);
			subBar.startAnimation(slideOutLeftAnim);
			ft.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);
		} else {
			ft.setCustomAnimations(R.anim.slide_in_from_right_zero, R.anim.slide_out_to_left_zero, R.anim.slide_in_from_left_zero, R.anim.slide_out_to_right_zero);
		}
		
		ft.addToBackStack(fragment.getClass().getSimpleName());
		ft.replace(R.id.fragment_container, fragment, fragment.getClass().getSimpleName());
		ft.commit();
		
	}

	/**
	 * Adds the fragment over the current one (add, not replace) and records it on the back stack
	 * under its simple class name. It returns early if a fragment with that tag already exists, so
	 * repeated calls do not stack copies; the commit allows state loss.
	 */
	@Override
	public void onFragmentClosed(MelsavoBaseFragment _f2) {
		
		if(newMessageVisible) {
			newMessageIcon.setVisibility(View.GONE);
		}
		
		FragmentManager fm = getSupportFragmentManager();
		
		if (fm.findFragmentByTag(_f2.getClass().getSimpleName()) != null) return;
		
		appBarLogo.setVisibility(View.GONE);
		
		if (drawerLayout != null) {
			drawerLayout.closeDrawer(Gravity.START);
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
		
		
		FragmentTransaction ft = fm.beginTransaction();
		ft.setReorderingAllowed(false);
		
		if (Constants.showHints) {
			ft.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);
		} else {
			ft.setCustomAnimations(R.anim.slide_in_from_right_zero, R.anim.slide_out_to_left_zero, R.anim.slide_in_from_left_zero, R.anim.slide_out_to_right_zero);
		}
		
		ft.add(R.id.fragment_container, _f2, _f2.getClass().getSimpleName());
		ft.addToBackStack(_f2.getClass().getSimpleName());
		ft.commitAllowingStateLoss();
	}

	/**
	 * These aliases route open, show, push and replace to onFragmentOpened; add to
	 * onFragmentClosed; goBack and popBackStack to showMessage; notifyResult to onFragmentMessage;
	 * setNavigationLocked to onSwipeChanged. The Fragment overload casts, so any other Fragment
	 * type throws ClassCastException.
	 */
	@Override public void openFragment(Fragment fragment) { onFragmentOpened((MelsavoBaseFragment) fragment); }
	@Override public void showFragment(MelsavoBaseFragment fragment) { onFragmentOpened(fragment); }
	@Override public void pushFragment(MelsavoBaseFragment fragment) { onFragmentOpened(fragment); }
	@Override public void replaceFragment(MelsavoBaseFragment fragment) { onFragmentOpened(fragment); }
	@Override public void addFragment(MelsavoBaseFragment fragment) { onFragmentClosed(fragment); }
	@Override public void goBack() { showMessage(""); }
	@Override public void goBack(String communicate) { showMessage(communicate); }
	@Override public void popBackStack(String communicate) { showMessage(communicate); }
	@Override public void notifyResult(MelsavoBaseFragment fragment, String communicate) { onFragmentMessage(fragment, communicate); }
	@Override public void setNavigationLocked(boolean locked) { onSwipeChanged(locked); }

	/**
	 * Back navigation: pops once unless the top is MainApplicationFragment, ignoring any
	 * exception. It then resumes the new top, using the tag lookup when the top is null or a
	 * provider-selection screen. When one back-stack entry remains, it restores the root toolbar
	 * through initDrawerToggle and sets the indicator.
	 */
	@Override
	public void showMessage(String communicate, Object... args) {
		
		FragmentManager fm = getSupportFragmentManager();
		int fragmentsIndex = fm.getFragments().size();
		Fragment fragment = fm.getFragments().get(fragmentsIndex - 1);
		
		if (!(fragment instanceof MainApplicationFragment)) {
			try {
				fm.popBackStackImmediate();
			} catch (Exception _e) {}
		}
		
		fragmentsIndex = fm.getFragments().size();
		fragment = fm.getFragments().get(fragmentsIndex - 1);
		
		if (fragment == null || fragment instanceof SelectParkingProviderFragment || fragment instanceof SelectPublicTransportProviderFragment) {
			fragment = findCurrentFragment();
		}
		
		if (fragment != null) {
			fragment.onResume();
		} 
		
		if (fm.getBackStackEntryCount() == 1) {
			
			if (newMessageVisible) {
				newMessageIcon.setVisibility(View.VISIBLE);
			}

			actionBar.setDisplayHomeAsUpEnabled(false);
			subBar.setVisibility(View.VISIBLE);
			initDrawerToggle();
			appBarLogo.setVisibility(View.VISIBLE);
			
			// A pending notification takes priority and is read only once; otherwise a hidden
			// indicator stays hidden and a visible one stays visible.
			if (pendingNotification) {
				pendingNotification = false;
				newMessageVisible = true;
				newMessageIcon.setVisibility(View.VISIBLE);
			} else if (!newMessageVisible) {
				newMessageVisible = false;
				newMessageIcon.setVisibility(View.GONE);
			}
			
		}
		
	}

	/**
	 * Handles drawer ListView clicks. Rows whose item reports enabled toggle their selection
	 * without closing the drawer; other rows close the drawer and open their destination after it
	 * has closed.
	 */
	private class DrawerItemClickListener implements AdapterView.OnItemClickListener {
		
		/**
		 * Deselects every other selected row and cancels adapter tasks for each. With hints on, it
		 * plays the reverse arrow rotation on that row's view if the row has one.
		 */
		private void collapseOtherMenuItems(int selectedPosition) {
			
			for (int i = 0; i < menuItems.size(); i++) {
				
				if (((SettingItem) menuItems.get(i)).isSelected() && selectedPosition != i) {
					
					((SettingItem) menuItems.get(i)).setSelected(false);
					menuAdapter.cancelPendingTasks();
					
					View view = ((SettingItem) menuItems.get(i)).getView();
					
					if (view != null) {
						
						if (Constants.showHints) {
							
							Animation myAnim = AnimationUtils.loadAnimation(MelsavoBaseActivity.this, R.anim.rotate_view_180_back);
							myAnim.setFillAfter(true);
							view.findViewById(R.id.iv_arrow).startAnimation(myAnim);
						}
						
					}
					
				}
				
			}
			
		}

		private void closeDrawerAndReset() {
			// Runs from the onDrawerOpened listeners installed by onItemClick.
			resetMessageIndicator();
			restoreToolbarState();
		}

		private void openMenuDestination(int position) {
			switch (position) {
				case 0:
					onFragmentOpened(new ChargeUserAccountFragment());
					break;
				case 1:
					onFragmentOpened(new ActivePromotionFragment());
					break;
				case 3:
					if (Constants.firstRun) {
						onFragmentOpened(new MainForeignHistoryFragment());
					} else {
						onFragmentOpened(new MainHistoryFragment());
					}
					break;
				case 5:
					onFragmentOpened(new SettingsFragment());
					break;
				case 6:
					onFragmentOpened(new AboutMelsavoFragment());
					break;
				case 7:
					if (Constants.firstRun) {
						onFragmentOpened(new MelsavoInfoFragmentDE());
					} else {
						onFragmentOpened(new MelsavoInfoFragment());
					}
					break;
				case 8:
					logout();
					break;
			}
		}

		/**
		 * Removing and then adding drawerToggle keeps it registered once; the menu icon and
		 * NavigationView listener are reset too.
		 */
		private void restoreToolbarState() {
			toolbar.setNavigationIcon(R.drawable.ic_menu_white_24dp);
			if (drawerLayout != null) {
				drawerLayout.removeDrawerListener(drawerToggle);
				drawerLayout.addDrawerListener(drawerToggle);
				drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			}
			drawerToggle.syncState();
			NavigationView nv = (NavigationView) findViewById(R.id.nav_view);
			nv.setNavigationItemSelectedListener(MelsavoBaseActivity.this);
		}
		
		@Override
		public void onItemClick(AdapterView parent, View v, int position, long id) {
			
			if (((SettingItem) menuItems.get(position)).isEnabled()) {
				
				ServerMessageStore.getInstance(MelsavoBaseActivity.this).markAllRead();
				newMessageVisible = false;
				
				((SettingItem) menuItems.get(position)).setSelected(!((SettingItem) menuItems.get(position)).isSelected());

				// Example: clicking an unselected row selects it and collapses the others;
				// clicking it again deselects it and only cancels pending adapter tasks.
				if (((SettingItem) menuItems.get(position)).isSelected()) {
					collapseOtherMenuItems(position);
				} else {
					menuAdapter.cancelPendingTasks();
				}
				
				if (Constants.showHints) {
					
					if (!((SettingItem) menuItems.get(position)).isSelected()) {
						
						Animation myAnim = AnimationUtils.loadAnimation(MelsavoBaseActivity.this, R.anim.rotate_view_180_back);
						myAnim.setFillAfter(true);
						v.findViewById(R.id.iv_arrow).startAnimation(myAnim);
						
					} else {
						
						Animation myAnim = AnimationUtils.loadAnimation(MelsavoBaseActivity.this, R.anim.rotate_view_180);
						myAnim.setFillAfter(true);
						v.findViewById(R.id.iv_arrow).startAnimation(myAnim);
						
					}
					
				}

				// New listener for an enabled row: the next open resets the indicator and toolbar,
				// and the next close releases the adapter and deselects this row.
				drawerLayout.removeDrawerListener(drawerListener);
				drawerListener = new DrawerListenerAdapter() {
					
					@Override
					public void onDrawerOpened(@NonNull View drawerView) {
						closeDrawerAndReset();
					}
					
					@Override
					public void onDrawerClosed(@NonNull View drawerView) {
						
						ServerMessageStore.getInstance(MelsavoBaseActivity.this).markAllRead();
						newMessageIcon.setVisibility(View.GONE);
						MelsavoBaseActivity.newMessageVisible = false;

						// Row position is captured from the click, so the close handler deselects
						// the row that was clicked.
						menuAdapter.release();
						
						((SettingItem) menuItems.get(position)).setSelected(false);
						menuAdapter.notifyDataSetChanged();
						
					}
					
				};
				
				drawerLayout.addDrawerListener(drawerListener);
				menuAdapter.notifyDataSetChanged();
				// Runs at once, not on a drawer event.
				restoreToolbarState();
				
			} else {
				
				// For other rows, the listener restores the toolbar after the close, opens the
				// destination, then unregisters itself so the destination opens once. The
				// drawerListener field still references it afterwards.
				drawerLayout.removeDrawerListener(drawerListener);
				drawerListener = new DrawerListenerAdapter() {
					
					@Override
					public void onDrawerOpened(@NonNull View drawerView) {
						closeDrawerAndReset();
					}
					
					@Override
					public void onDrawerClosed(@NonNull View drawerView) {
						
						ServerMessageStore.getInstance(MelsavoBaseActivity.this).markAllRead();
						newMessageIcon.setVisibility(View.GONE);
						MelsavoBaseActivity.newMessageVisible = false;

						restoreToolbarState();
						openMenuDestination(position);

						if (drawerLayout != null && drawerListener != null) {
							drawerLayout.removeDrawerListener(drawerListener);
						}
					}
					
				};
				
				drawerLayout.addDrawerListener(drawerListener);
				// The destination opens from onDrawerClosed, that is, only after this close
				// completes.
				drawerLayout.closeDrawer(Gravity.START);
				
			}
			
		}
		
	}
	
}
