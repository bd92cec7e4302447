/*
 * Shows the home grid of up to nine conference menu buttons and starts the tracker session,
 * tagging it with the subdomain and the user's email or "anonymous". If the config still needs a
 * first data sync, zOnResume registers a broadcast receiver and starts GalvotorDataSyncService.
 * The buttons are filled in when that broadcast arrives, or at once if a sync has already
 * completed. Each button opens its screen; most screens send anonymous users to BenefitsActivity
 * instead. The QR button pairs startActivityForResult with onActivityResult through request code
 * 0.
 */
package com.galvotor.core.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.dm.zbar.android.scanner.ZBarScannerActivity;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.galvotor.core.R;
import com.galvotor.core.fragments.GenericConfirmationDialogFragment;
import com.galvotor.core.interfaces.ConfirmationDialogHandler;
import com.galvotor.core.models.Conference;
import com.galvotor.core.models.User;
import com.galvotor.core.models.ZMenuItem;
import com.galvotor.core.services.GalvotorDataSyncService;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as the handler for the login confirmation dialog, so the dialog's yes and no answers come
 * back through onPositiveConfirmation and onNegativeConfirmation.
 */
public class DashboardActivity extends BaseActivity implements ConfirmationDialogHandler {
	private static final String TAG = "DashboardActivity";

	private static final String TAG_LOGIN_CONFIRMATION_DIALOG = "login_confirmation_dialog";
	
	/**
	 * Tracks whether syncStatusReceiver is registered, because onPause must unregister only a
	 * receiver that was registered; Android throws IllegalArgumentException when unregistering an
	 * unknown receiver.
	 */
	private boolean mRegisteredReceiver = false;
	
	/**
	 * Created in zOnCreate and used by every launch method and by onDestroy, so none of those may
	 * run before zOnCreate.
	 */
	private GoogleAnalyticsTracker tracker;
	
	/**
	 * Maps a grid slot index to its button view id, which caps the dashboard at nine buttons; keys
	 * are 0 to 8 so sButtons.get(i) works for any loop index below sButtons.size().
	 */
	private static final HashMap<Integer,Integer> sButtons = new HashMap<Integer,Integer>();
	
	static {
		sButtons.put(0, R.id.dashboard_btn_0);
		sButtons.put(1, R.id.dashboard_btn_1);
		sButtons.put(2, R.id.dashboard_btn_2);
		sButtons.put(3, R.id.dashboard_btn_3);
		sButtons.put(4, R.id.dashboard_btn_4);
		sButtons.put(5, R.id.dashboard_btn_5);
		sButtons.put(6, R.id.dashboard_btn_6);
		sButtons.put(7, R.id.dashboard_btn_7);
		sButtons.put(8, R.id.dashboard_btn_8);
	}
	
	/**
	 * Runs when the sync service sends SYNC_FINISHED_INTENT; the outcome is read from the config
	 * rather than from the intent, so the config must record completion before the broadcast goes
	 * out.
	 */
	private BroadcastReceiver syncStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // When completion was not recorded, the grid is left as it is and only the empty text
            // changes.
            if (getConfig().isFirstSyncComplete()) {
                // sync completed, setup dashboard
            	setupMenuItems();
            }
            else {
            	((TextView)findViewById(R.id.empty_text)).setText("Sync failed!");
            }

        }
    };
    
	@Override
	public void zOnCreate(Bundle savedInstanceState) {
		super.zOnCreate(savedInstanceState);
		
		// The title comes from the stored conference, so it reflects whatever data existed before
		// any sync that zOnResume may start.
		setDefaultTitle(getConferenceTitle());
		
		setContentView(R.layout.dashboard);
		
        setupBanner();
        
        tracker = GoogleAnalyticsTracker.getInstance();
        tracker.startNewSession("UA-XXXXXXXX-X", this);
        
        // Custom variable slot 1 holds the subdomain and slot 2 the user identity; the calls below
        // reuse slot 2 for both branches so every session carries a user value.
        tracker.setCustomVar(1, "Domain", getConfig().getSubdomain());
        
        User user = getConfig().getUser();
        
        if (user != null) {
        	tracker.setCustomVar(2, "User", user.getEmail());
        }
        else {
        	tracker.setCustomVar(2, "User", "anonymous");
        }
        
	}
	
    /**
     * Called from zOnResume before the service starts, so a quick sync cannot finish before anyone
     * is listening.
     */
    public void registerSyncStatusReceiver() {
        IntentFilter syncStatusFilter = new IntentFilter("SYNC_FINISHED_INTENT");
        registerReceiver(syncStatusReceiver, syncStatusFilter);
        mRegisteredReceiver = true;
    }
    
    public void unregisterSyncStatusReceiver() {
    	unregisterReceiver(syncStatusReceiver);
    	mRegisteredReceiver = false;
    }
    
	@Override
	public void zOnResume() {

		super.zOnResume();
		
		// If a sync is neither required nor complete, nothing is filled in and the loading view
		// stays up.
		if (getConfig().isFirstSyncRequired()) {
            registerSyncStatusReceiver();
            
	        // The service is started on every resume for as long as the config reports a first
	        // sync is required.
	        Intent intent = new Intent(DashboardActivity.this, GalvotorDataSyncService.class);
	        // pass in conference_id so the sync knows which conference to sync
	        intent.putExtra("conference_id", getConfig().getConferenceId());
	        startService(intent);
		}
		else {
			if (getConfig().isFirstSyncComplete()) {
				setupMenuItems();
			}
		}
		
		
		
	}
	
	public void onPause() {
		super.onPause();
        // A broadcast sent while paused is lost, and the next zOnResume checks the config again
        // instead.
        if (mRegisteredReceiver) {
        	unregisterSyncStatusReceiver();
        }
	}
	
	protected void onDestroy() {
		super.onDestroy();
		
		// Ends the session started in zOnCreate.
		tracker.stopSession();
	}
	
	public void setupMenuItems() {
		// Items fill slots in list order, so item i goes to the button in slot i.
		ArrayList<ZMenuItem> menuItems = ZMenuItem.getMenuItems(getApplicationContext(), getConfig().getConferenceId(), 1);

		// The loop stops at the shorter of the two sizes: 12 items fill only slots 0 to 8, and 4
		// items leave slots 4 to 8 untouched.
		for (int i = 0; i < menuItems.size() && i < sButtons.size(); i++) { 

			Button button = (Button) findViewById(sButtons.get(i).intValue());
			
			
			// The label is set even for an unknown action type, but that button is never made
			// visible.
			button.setText(menuItems.get(i).getLabel());
			
			Drawable drawTop;
			int drawableId = -1;
			
			// actionType must not be null, because equals is called on it. Each known type sets
			// both an icon and a listener, and setOnClickListener replaces any earlier listener,
			// so repeated calls on each resume do not stack clicks.
			String actionType = menuItems.get(i).getActionType();
			
			if (actionType.equals("CHATTER_VIEW")) {
				drawableId = R.drawable.dashboard_btn_social;
				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						launchSocialActivity(v);
					}
				});
			}
			else if (actionType.equals("DISCOVER_VIEW")) {
				drawableId = R.drawable.dashboard_btn_discover;
				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						launchDiscoverActivity(v);
					}
				});
			}
			else if (actionType.equals("EVENTS_VIEW")) {
				drawableId = R.drawable.dashboard_btn_agenda;
				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						launchEventListActivity(v);
					}
				});
			}
			else if (actionType.equals("EXHIBITORS_VIEW")) {
				drawableId = R.drawable.dashboard_btn_exhibitors;
				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						launchExhibitorListActivity(v);
					}
				});
				
			}
			else if (actionType.equals("MAPS_VIEW")) {
				drawableId = R.drawable.dashboard_btn_maps;
				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						launchMapListActivity(v);
					}
				});
				
			}
			else if (actionType.equals("MESSAGES_VIEW")) {
				drawableId = R.drawable.dashboard_btn_messages;
				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						launchMessageListActivity(v);
					}
				});
			}
			else if (actionType.equals("MY_CONFERENCE_VIEW")) {
				drawableId = R.drawable.dashboard_btn_myevent;
				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						launchMyEventActivity(v);
					}
				});
			}
			else if (actionType.equals("QR_SCANNER_VIEW")) {
				drawableId = R.drawable.dashboard_btn_qrscan;
				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						launchQRScanActivity(v);
					}
				});
			}
			else if (actionType.equals("USERS_VIEW")) {
				drawableId = R.drawable.dashboard_btn_attendees;
				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						launchUserListActivity(v);
					}
				});
			}
			
			// An action type this app doesn't know has no icon or screen, so its button stays hidden.
			if (drawableId == -1) {
				continue;
			}
			
			drawTop = getResources().getDrawable(drawableId);
			
			// Places the icon above the label, using the drawable's own size as its bounds.
			button.setCompoundDrawablesWithIntrinsicBounds(null,drawTop,null,null);
			
			button.setVisibility(View.VISIBLE);
		}
		
		// Runs even when no button was filled, so an empty menu list still swaps the loading view
		// for an empty grid.
		hideLoadingView();
		
	}
	
	/**
	 * Each view is null-checked, so a layout lacking either id is skipped rather than crashing.
	 */
	public void hideLoadingView() {		
		View loadingView = findViewById(R.id.loading_view);
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
		
		View gridView = findViewById(R.id.grid_view);
		if (gridView != null) {
			gridView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	public boolean isHome() {
		return true;
	}
	
	public String getConferenceTitle() {
		return Conference.getTitle(getApplicationContext(), getConfig().getConferenceId());
	}
	
	public void launchUserListActivity(View view) {
		// Anonymous users are sent to BenefitsActivity, and no page view is tracked for that
		// redirect.
		if (!getConfig().isAnonymousUser()) {
			Intent intent = new Intent(DashboardActivity.this, UserListActivity.class);
			startActivity(intent);
			
			tracker.trackPageView("/Users");
		}
		else {
			launchBenefitsActivity();
		}
	}
	
	/**
	 * Exhibitors, events and maps are open to anonymous users, so they have no account check.
	 */
	public void launchExhibitorListActivity(View view) {
		Intent intent = new Intent(DashboardActivity.this, ExhibitorListActivity.class);
		startActivity(intent);
		
		tracker.trackPageView("/Exhibitors");
	}
	
	public void launchEventListActivity(View view) {
		Intent intent = new Intent(DashboardActivity.this, EventListActivity.class);
		startActivity(intent);
		
		tracker.trackPageView("/Events");
	}
	
	public void launchMyEventActivity(View view) {
		if (!getConfig().isAnonymousUser()) {
			Intent intent = new Intent(DashboardActivity.this, MyEventActivity.class);
			startActivity(intent);
		
			tracker.trackPageView("/My Event");
		}
		else {
			launchBenefitsActivity();
		}
	}
	
	public void launchDiscoverActivity(View view) {
		if (!getConfig().isAnonymousUser()) {
			Intent intent = new Intent(DashboardActivity.this, DiscoverActivity.class);
			startActivity(intent);
		
			tracker.trackPageView("/Discover");
		}
		else {
			launchBenefitsActivity();
		}
	}
	
	public void launchQRScanActivity(View view) {
		if (!getConfig().isAnonymousUser()) {
			// PackageManager.FEATURE_CAMERA refers to a rear-facing camera, which is why the toast
			// below names that camera.
			if (isCameraAvailable()) {
				Intent intent = new Intent(DashboardActivity.this, ZBarScannerActivity.class);
				// scan mode for QR codes
				int[] scanModes = { 64 } ;
				intent.putExtra("SCAN_MODES", scanModes);
				// Request code 0 is the value that onActivityResult checks to recognise a scan
				// result.
				startActivityForResult(intent, 0);
				
				tracker.trackPageView("/QRCode");
			}
			else {
				Toast.makeText(this, "Rear facing camera not present :(", Toast.LENGTH_SHORT).show();
			}			
		}
		else {
			launchBenefitsActivity();
		}
	}
	
	public boolean isCameraAvailable() {
        PackageManager pm = getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }
	
	/**
	 * A cancelled scan or any other request code falls through without action.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent ) {
		if (requestCode == 0) {
			if (resultCode == Activity.RESULT_OK) {
				String qrCode = intent.getStringExtra("SCAN_RESULT");

			    // Text that URLUtil accepts as a URL is handed to UrlHandlerActivity under
			    // input_uri; any other scanned text is just shown in a long toast.
			    if (URLUtil.isValidUrl(qrCode)) {
			        Intent qrIntent = new Intent(this, UrlHandlerActivity.class);
			        qrIntent.putExtra("input_uri", qrCode);
			        startActivity(qrIntent);
			    }
			    else {
				    Toast.makeText(this, qrCode, Toast.LENGTH_LONG).show();
			    }
		    }
		}
	}
	
	public void launchSocialActivity(View view) {
		if (!getConfig().isAnonymousUser()) {		
			Intent intent = new Intent(DashboardActivity.this, CheckInListActivity.class);
			startActivity(intent);
			
			tracker.trackPageView("/CheckIn");
		}
		else {
			launchBenefitsActivity();
		}
	}
	
	public void launchMapListActivity(View view) {
		Intent intent = new Intent(DashboardActivity.this, MapListActivity.class);
		startActivity(intent);
		
		tracker.trackPageView("/Maps");
	}
	
	public void launchMessageListActivity(View view) {
		if (!getConfig().isAnonymousUser()) {
			Intent intent = new Intent(DashboardActivity.this, MessageListActivity.class);
			startActivity(intent);
		
			tracker.trackPageView("/Messages");
		}
		else {
			launchBenefitsActivity();
		}
	}
	
	public void launchBenefitsActivity() {
        Intent intent = new Intent(DashboardActivity.this, BenefitsActivity.class);
        startActivity(intent);
	}
	
	/**
	 * The dialog receives string resource ids rather than strings. The dialog's answers return to
	 * this activity, which was passed in as the handler.
	 */
	public void showLoginConfirmationDialog() {
		Bundle dialogArgs = new Bundle();
		dialogArgs.putInt("title_res_id", R.string.login_dialog_title);
		dialogArgs.putInt("message_res_id", R.string.login_confirmation_dialog_text);
		dialogArgs.putInt("yes_res_id", R.string.login_dialog_yes);
		dialogArgs.putInt("no_res_id", R.string.login_dialog_no);
		DialogFragment newFragment = GenericConfirmationDialogFragment.newInstance(dialogArgs, this);
		newFragment.show(getSupportFragmentManager(), TAG_LOGIN_CONFIRMATION_DIALOG);
	}
	
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.dashboard, menu);
        
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnVal = false;
        
        if (item.getItemId() == R.id.menu_settings) {
            // Settings are blocked until the first sync completes; the tap counts as handled
            // either way, so it never reaches the base class.
            if (getConfig().isFirstSyncComplete()) {
                Intent intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
            }
            else {
                Toast.makeText(this, R.string.waiting_for_sync, Toast.LENGTH_SHORT).show();
            }
            returnVal = true;
        }
        else {
        	returnVal = super.onOptionsItemSelected(item);
        }
        
        return returnVal;
    }
    
	@Override
	public void onBackPressed() {
		// if this is a custom branded app then intercept the back button and
		// take the user back to the login screen
		if (isBrandedApp()) {
			Intent intent = new Intent(DashboardActivity.this, LoginActivity.class);
			// clear the activities above the login screen so the user can't navigate back
			// to this activity
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("close_app", true);
			startActivity(intent);
			finish();
		}
		else {
			// not a branded app so just default to normal behavior
			super.onBackPressed();
		}
	}
	
	public void onPositiveConfirmation(DialogInterface dialog, int id) {
		// A yes answer logs the user out, with the loading string as the progress text.
		logout(getString(R.string.loading));
	}
	
	public void onNegativeConfirmation(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
