/*
 * Robolectric tests that start MainActivity as a launcher would, then check its pager, broadcast
 * receivers, push registration, first-run unpacking, and the ad dialog or plain exit dialog shown
 * on back. Tests that need the server start stub.ApiServer, and the @After method stops it again;
 * tests without it check how the activity behaves when requests fail. Network and image work
 * finish on other threads, so waitFor sleeps and drains the main looper until a condition holds.
 */
package com.selretro.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.google.android.gcm.GCMRegistrar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.selretro.caisedengguang.R;
import com.selretro.fragment.HomeFragment;
import com.selretro.fragment.HotFragment;
import com.selretro.fragment.NewFragment;
import com.selretro.utils.C;
import com.selretro.utils.PrefsUtil;
import com.selretro.view.CustomViewPager;

import stub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void stopServer() {
		// Runs after every test, even when no server was started, since stop does nothing while
		// the server is null.
		ApiServer.stop();
	}

	/** Starts MainActivity as a launcher does. */
	private ActivityController<MainActivity> start() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup drives the activity through create, start, postCreate, resume and visible.
		return Robolectric.buildActivity(MainActivity.class, intent).setup();
	}

	/** Runs the main looper until done holds (ten seconds at most), then once more for late callbacks. */
	private void waitFor(BooleanSupplier done) throws Exception {
		// 200 rounds of 50 ms give the ten seconds; the check comes before each sleep, so a
		// condition already met costs only the final wait.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the server and MainActivity, and waits for the banner of the first ad not its own. */
	private MainActivity startWithAd() throws Exception {
		ApiServer.start();
		MainActivity activity = start().get();
		ImageLoader.getInstance().clearMemoryCache(); // drops banners of earlier tests
		waitFor(() -> bannerLoaded("banner2.png"));
		return activity;
	}

	/**
	 * An image counts as loaded once the memory cache holds any entry for its URI, in any size.
	 */
	private boolean bannerLoaded(String name) {
		return !MemoryCacheUtils.findCachedBitmapsForImageUri(
				"http://api.example/img/" + name, ImageLoader.getInstance().getMemoryCache()).isEmpty();
	}

	private Dialog pressBack(MainActivity activity) {
		activity.onBackPressed();
		// Returns whatever dialog was shown last, which the back press is expected to have opened.
		return ShadowDialog.getLatestDialog();
	}

	private String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void firstStartUnpacksLwpAndLaterStartLeavesFolder() throws Exception {
		File folder = new File(C.DIR.ROOT, "caisedengguang");
		// Renaming needs no recursive delete and gives each earlier run's files a unique name.
		folder.renameTo(new File(folder.getPath() + System.nanoTime())); // clears an earlier test's unpacking
		start();
		assertTrue(new File(folder, "images/readme.txt").isFile());
		File config = new File(folder, "config.txt");
		// The removed file stays missing after the second start, showing that a later start does
		// not unpack again.
		assertTrue(config.delete());
		start();
		assertFalse(config.exists());
	}

	@Test
	public void threePagesWithTitles() {
		CustomViewPager pager = start().get().viewPager;
		FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
		assertEquals(3, adapter.getCount());
		assertEquals("Home Popular Recent",
				adapter.getPageTitle(0) + " " + adapter.getPageTitle(1) + " " + adapter.getPageTitle(2));
		assertTrue(adapter.getItem(0) instanceof HomeFragment);
		assertTrue(adapter.getItem(1) instanceof HotFragment);
		assertTrue(adapter.getItem(2) instanceof NewFragment);
		assertEquals("Recent", ((TextView) ((ViewGroup) pager.getChildAt(3)).getChildAt(0)).getText());
	}

	@Test
	public void receiverTracksBroadcastsUntilDestroy() {
		ActivityController<MainActivity> controller = start();
		MainActivity activity = controller.get();
		// A connected Wi-Fi network is set before the broadcast so the receiver sees a live
		// connection.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		app.sendBroadcast(new Intent(app.getPackageName() + ".ACTION_DIY_CHANGED"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isNetOk);
		assertTrue(activity.mDiyChanged);
		controller.destroy();
		// The flag is reset and the broadcast sent again; it staying false shows that destroy
		// unregistered the receiver.
		activity.mDiyChanged = false;
		app.sendBroadcast(new Intent(activity.mDiyChangedAction));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.mDiyChanged);
	}

	@Test
	public void launchStartsMainActivity() {
		MainActivity.launch(start().get());
		assertEquals(MainActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void serverDownGivesDefaultDialogWhoseCancelStaysAndOkExits() throws Exception {
		// No server runs here, so no ad can load and back gives the plain exit question.
		MainActivity activity = start().get();
		Dialog dialog = pressBack(activity);
		assertEquals("Do you want to exit?", text(dialog, R.id.message));
		// button2 closes the dialog and keeps the activity; button1 on a second dialog finishes
		// it.
		dialog.findViewById(R.id.button2).performClick();
		assertFalse(dialog.isShowing() || activity.isFinishing());
		pressBack(activity).findViewById(R.id.button1).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void malformedListGivesDefaultDialog() throws Exception {
		// A file that is not a JSON ad list is served, so parsing fails and the plain dialog must
		// stay.
		ApiServer.quitad = Paths.get("stubs", "hosts");
		try {
			ApiServer.start();
			MainActivity activity = start().get();
			// Waits the full ten seconds, since nothing marks a failed parse.
			waitFor(() -> false);
			assertEquals("Do you want to exit?", text(pressBack(activity), R.id.message));
		} finally {
			// Restored so that later tests get the normal ad list.
			ApiServer.quitad = Paths.get("stubs", "quitad.json");
		}
	}

	@Test
	public void loadedAdGivesPushDialogWhoseExitFinishes() throws Exception {
		MainActivity activity = startWithAd();
		Dialog dialog = pressBack(activity);
		assertEquals("Blue waves live wallpaper", text(dialog, R.id.messageTv));
		dialog.findViewById(R.id.button1).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void getItStoresKeyOpensMarketAndPicksNextAd() throws Exception {
		MainActivity activity = startWithAd();
		// button2 must store a key named pci_ plus the ad's id and open the market listing, with
		// this app's package as the referrer.
		pressBack(activity).findViewById(R.id.button2).performClick();
		assertTrue(PrefsUtil.hasKey(app, "pci_102"));
		assertEquals("market://details?id=com.example.waves&referrer=utm_source%3Dcom.selretro.caisedengguang",
				shadowOf(app).getNextStartedActivity().getDataString());
		// The next ad's banner loading shows that the activity moved on to the following ad.
		waitFor(() -> bannerLoaded("banner3.png"));
		assertEquals("Green garden live wallpaper", text(pressBack(activity), R.id.messageTv));
	}

	@Test
	public void pushRegistrationReachesServerAndFailureUnregisters() throws Exception {
		// The first start registers at once and stores an id.
		start();
		String first = GCMRegistrar.getRegistrationId(app);
		assertNotEquals("", first);
		// With no server running, the second start's upload fails and the id is expected to be
		// cleared.
		start();
		waitFor(() -> GCMRegistrar.getRegistrationId(app).isEmpty());
		assertEquals("", GCMRegistrar.getRegistrationId(app));
		// The third start registers again and gets a new, different id.
		start();
		String second = GCMRegistrar.getRegistrationId(app);
		assertNotEquals(first, second);
		// With the server up, the upload succeeds, so the device is marked registered and the
		// server holds the id.
		ApiServer.start();
		start();
		waitFor(() -> GCMRegistrar.isRegisteredOnServer(app));
		assertTrue(GCMRegistrar.isRegisteredOnServer(app));
		assertTrue(ApiServer.devices.contains(second));
	}
}
