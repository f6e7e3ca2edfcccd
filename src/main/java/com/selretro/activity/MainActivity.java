/*
 * Hosts a three-page swipe pager and, on first launch, unpacks a bundled archive from the assets
 * into a folder named after the package. onCreate runs a fixed sequence: unpack, build the custom
 * broadcast action, register a receiver, read screen metrics, build the pager, fetch
 * exit-promotion entries over HTTP, and register for push messages. The fetched list goes to
 * initExitInfoBean, which picks the first usable entry and starts preloading its banner.
 * onBackPressed then shows either a plain confirm dialog or a promotion dialog with that banner.
 * onDestroy removes the receiver and stops the push work.
 */
package com.selretro.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adesk.google.gcm.ServerUtilities;
import com.google.android.gcm.GCMRegistrar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selretro.bean.ItemBean;
import com.selretro.bean.PushInfoBean;
import com.selretro.caisedengguang.R;
import com.selretro.fragment.HomeFragment;
import com.selretro.fragment.HotFragment;
import com.selretro.fragment.NewFragment;
import com.selretro.http.JsonHttpResponseHandler;
import com.selretro.utils.AnalyticsUtils;
import com.selretro.utils.C;
import com.selretro.utils.CommonUtil;
import com.selretro.utils.LogUtil;
import com.selretro.utils.NetUtil;
import com.selretro.utils.PrefsUtil;
import com.selretro.utils.ScreenUtil;
import com.selretro.utils.ZipUtil;
import com.selretro.view.CustomViewPager;
import com.selretro.view.NiftyDialog.Effectstype;
import com.selretro.view.NiftyDialog.NiftyDialogBuilder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class MainActivity extends BaseActivity {
	private static final String TAG = MainActivity.class.getSimpleName();
	/**
	 * Public so other code can read them; the screen metrics below are filled by initScreenParams
	 * in onCreate, before the pager is built.
	 */
	public CustomViewPager viewPager;
	public float mDensity;
	public int mScreenWidth;
	public int mScreenHeight;
	private LayoutInflater mInflater;
	public String mPkgName;
	/**
	 * Non-null only while the background server registration runs; onPostExecute clears it and
	 * destroyGooglePush cancels it.
	 */
	private AsyncTask<Void, Void, Void> mRegisterTask;
	/**
	 * Set only by the receiver when a connectivity broadcast arrives.
	 */
	public boolean isNetOk;
	private List<PushInfoBean> mPushInfoBeanList;
	/**
	 * The promotion shown on exit; null before the server responds, after a failed request, or
	 * when no entry qualifies.
	 */
	private PushInfoBean mPushInfoBean;
	private DisplayImageOptions mBannerOptions;
	/**
	 * Ids whose banner load has started but not completed; onBackPressed treats such an entry as
	 * not ready and falls back to the default dialog.
	 */
	private List<String> mDownloadImgIdList = new ArrayList<String>();
	public String mDiyChangedAction;
	/**
	 * Set to true when the custom broadcast arrives and never reset in this class.
	 */
	public boolean mDiyChanged = false;
	public NiftyDialogBuilder mDialogBuilder;

	/**
	 * Pager positions are 0-based, while the page ids passed to each fragment's launch method run
	 * from 1 to 3.
	 */
	public class SliderAdapter extends FragmentPagerAdapter {
		private static final int PAGE_COUNT = 3;
		private static final int PAGE_HOME = 1;
		private static final int PAGE_HOT = 2;
		private static final int PAGE_NEW = 3;

		public SliderAdapter() {
			super(getSupportFragmentManager());
		}

		@Override
		public int getCount() {
			return PAGE_COUNT;
		}

		/**
		 * Positions 0, 1 and 2 map to Home, Hot and New with page ids 1, 2 and 3; any other
		 * position gets an empty Fragment, though getCount keeps the pager from asking for one.
		 */
		public Fragment getItem(int position) {
			Fragment fragment;
			switch (position) {
			case 0:
				fragment = HomeFragment.launch(PAGE_HOME);
				break;
			case 1:
				fragment = HotFragment.launch(PAGE_HOT);
				break;
			case 2:
				fragment = NewFragment.launch(PAGE_NEW);
				break;
			default:
				fragment = new Fragment();
				break;
			}
			return fragment;
		}

		/**
		 * Titles follow the same position order as getItem, so a tab label matches its fragment.
		 */
		public CharSequence getPageTitle(int position) {
			String title;
			switch (position) {
			case 0:
				title = getString(R.string.page_home);
				break;
			case 1:
				title = getString(R.string.page_popular);
				break;
			case 2:
				title = getString(R.string.page_recent);
				break;
			default:
				title = "";
				break;
			}
			return title;
		}

	}

	public static void launch(Context context) {
		Intent intent = new Intent(context, MainActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Runs first, so the lwp folder is in place before any fragment is created.
		unzipLwpToSdCard();
		// Must precede registerReceiver, because the intent filter needs mDiyChangedAction.
		initReceiverAction();
		registerReceiver();
		initScreenParams();
		getHttpClient();
		// Also sets mInflater, which showPushExitDialog needs, and it runs before the exit-info
		// request that can lead to that dialog.
		initViews();
		requestExitInfo();
		registerGooglePush();
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onDestroy() {
		super.onDestroy();
		// The builder exists only if a dialog has been shown.
		if (mDialogBuilder != null) {
			mDialogBuilder.clear();
		}
		unRegisterReceiver();
		destroyGooglePush();
	}

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(mDiyChangedAction);
		// Priority 1000 places this receiver early among receivers of ordered broadcasts for these
		// actions.
		filter.setPriority(1000);
		registerReceiver(mReceiver, filter);
	}

	private void unRegisterReceiver() {
		unregisterReceiver(mReceiver);
	}

	/**
	 * broadcast receiver
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The custom action is compared first; the close-system-dialogs action in the filter
			// matches neither branch and is ignored.
			if (mDiyChangedAction.equals(action)) {
				LogUtil.e(this, "onReceive mDiyChangedAction");
				mDiyChanged = true;
			} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				isNetOk = NetUtil.isNetworkAvailable(context);
			}
		}
	};

	private void initScreenParams() {
		mDensity = ScreenUtil.getDeviceDensity(this);
		mScreenWidth = ScreenUtil.getScreenWidth(this);
		mScreenHeight = ScreenUtil.getScreenHeight(this);
	}

	private void initViews() {
		mInflater = LayoutInflater.from(this);

		viewPager = findViewById(R.id.pager);
		viewPager.setAdapter(new SliderAdapter());
		// With three pages and a limit of 2, the pages on either side of the current one stay
		// loaded, so all three fragments are kept alive.
		viewPager.setOffscreenPageLimit(2);

	}

	/**
	 * 
	 * 首次进入该应用，需要将asset目录下的lwp.zip解压到sdcard中去
	 * 
	 * @Title: unzipLwpToSdCard
	 * @return: void
	 */
	private void unzipLwpToSdCard() {
		String pkgEnd = CommonUtil.getPkgNameEnd(this);
		// The target is C.DIR.ROOT joined with the last segment of the package name.
		String appDir = C.DIR.ROOT + File.separator + pkgEnd;
		File desFolder = new File(appDir);
		LogUtil.i(this, "desFolder = " + desFolder.getAbsolutePath());
		// The folder's existence is the only check, so the archive is unpacked only when the
		// folder is absent. The folder is created before unzipping and removed if that fails.
		if (!desFolder.exists()) {
			LogUtil.i(this, "create folder");
			desFolder.mkdirs();
			try {
				ZipUtil.unZipInDirFromAssets(MainActivity.this,
						"lwp/lwp.zip", desFolder.getAbsolutePath(), true);
				LogUtil.i(this, "upzip over");
			} catch (IOException e) {
				e.printStackTrace();
				deleteAll(desFolder);
			}
		}
	}

	/**
	 * Deletes depth-first, because File.delete fails on a directory that still has entries;
	 * listFiles returns null for a plain file, which ends the recursion.
	 */
	private static void deleteAll(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteAll(child);
			}
		}
		file.delete();
	}

	private void initReceiverAction() {
		mPkgName = CommonUtil.getPkgName(this);
		// For a package "a.b" this gives "a.b.ACTION_DIY_CHANGED", so the action is specific to
		// this app.
		mDiyChangedAction = mPkgName + ".ACTION_DIY_CHANGED";
	}

	@Override
	public void onBackPressed() {
		LogUtil.e(this);
		// Prevents a dialog from opening while the activity is already closing.
		if (isFinishing()) {
			return;
		}

		if (mPushInfoBean == null) {
			showDefaultExitDialog();
		} else {
			String id = mPushInfoBean.getId();
			// The banner is still downloading, so the plain dialog is shown instead of an empty
			// banner.
			if (mDownloadImgIdList.contains(id)) {
				showDefaultExitDialog();
			} else {
				showPushExitDialog();
			}
		}
	}

	private void exit() {
		// The transition override must follow finish() so the custom close animation replaces the
		// default one.
		finish();
		this.overridePendingTransition(R.anim.activity_open_scale,
				R.anim.activity_close_translate);
	}

	public DisplayImageOptions getBannerOptions() {
		// Built lazily and reused, so the preload and the dialog share the same memory and disk
		// cache settings and the preloaded banner can be shown from cache.
		if (mBannerOptions == null) {
			mBannerOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.loading_banner_default)
					.imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true)
					.cacheOnDisk(true).build();
		}
		return mBannerOptions;
	}

	private void showDefaultExitDialog() {
		// The same builder serves both dialogs, so the layout is reset before each one is
		// configured.
		mDialogBuilder = NiftyDialogBuilder.getInstance(this);
		mDialogBuilder.resetLayout();
		mDialogBuilder
				.withMessage(R.string.dialog_solo_exit_message)
				.withMessageColor("#000000")
				.isCancelableOnTouchOutside(true)
				.withEffect(Effectstype.SlideBottom)
				.withButton1Text(
						getResources()
								.getString(R.string.dialog_solo_btn_ok))
				.withButton2Text(
						getResources().getString(
								R.string.dialog_solo_btn_cancel))
				.setButton1Click(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialogBuilder.dismiss();
						exit();
					}
				}).setButton2Click(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialogBuilder.dismiss();
					}
				}).show();
	}

	private void showPushExitDialog() {
		View bannerLayout = mInflater.inflate(
				R.layout.dialog_exit_push, null);
		ImageView bannerImg = bannerLayout
				.findViewById(R.id.bannerImg);
		// The banner is the screen width minus 60 dp, with height in a 250:512 ratio; for example,
		// 1080 px at density 3 gives 1080 - 180 = 900 wide and 900 × 250 / 512 ≈ 439 high.
		int bannerWidth = mScreenWidth - (int) (60 * mDensity);
		int bannerHeight = (int) (bannerWidth * 250.0F / 512.0F);
		bannerImg.setLayoutParams(new LinearLayout.LayoutParams(bannerWidth,
				bannerHeight));
		ImageLoader.getInstance().displayImage(mPushInfoBean.getImg(),
				bannerImg, getBannerOptions());
		TextView messageTv = bannerLayout
				.findViewById(R.id.messageTv);
		messageTv.setText(mPushInfoBean.getDesc());

		mDialogBuilder = NiftyDialogBuilder.getInstance(this);
		mDialogBuilder.resetLayout();
		mDialogBuilder
				.isCancelableOnTouchOutside(true)
				.withEffect(Effectstype.SlideBottom)
				.setCustomView(bannerLayout, this)
				.withTitle(null)
				.withMessage(null)
				.withButton1Text(
						getResources().getString(R.string.dialog_solo_exit))
				.withButton2Text(
						getResources().getString(
								R.string.dialog_solo_exit_see))
				.setButton1Click(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialogBuilder.dismiss();
						exit();
						AnalyticsUtils.sendEvent(MainActivity.this, "home",
								"direct", "exit");
					}
				}).setButton2Click(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialogBuilder.dismiss();
						ItemBean itemBean = mPushInfoBean.getItemBean();
						String itemBeanId = itemBean.getId();
						// For item id "42" the key is "pci_42"; storing it marks the entry as
						// acted on, so initExitInfoBean skips it from then on.
						String prefKey = "pci_" + itemBeanId;
						PrefsUtil.putLong(MainActivity.this, prefKey,
								System.currentTimeMillis());
						CommonUtil.gotoMarketAd(MainActivity.this,
								itemBean.getPkgName(), mPkgName);
						AnalyticsUtils.sendEvent(MainActivity.this, "home",
								"get_it", "exit");
						// Picks the next qualifying entry, so the following back press promotes a
						// different item or falls back to the plain dialog.
						initExitInfoBean(mPushInfoBeanList);
					}
				}).show();
	}

	/**
	 * Clears the current choice first, so an empty list, or one where every entry is skipped,
	 * leaves mPushInfoBean null.
	 */
	private void initExitInfoBean(List<PushInfoBean> exitInfoBeanList) {
		mPushInfoBean = null;
		String pkgName = CommonUtil.getPkgName(this);
		for (int i = 0; i < exitInfoBeanList.size(); i++) {
			PushInfoBean exitInfoBean = exitInfoBeanList.get(i);
			ItemBean itemBean = exitInfoBean.getItemBean();
			String itemBeanId = itemBean.getId();
			String apkPkgName = itemBean.getPkgName();
			String prefKey = "pci_" + itemBeanId;
			// An entry qualifies only if it promotes another package and its pci_ key has not been
			// stored yet.
			if (!pkgName.equals(apkPkgName)
					&& !PrefsUtil.hasKey(this, prefKey)) {
				mPushInfoBean = exitInfoBean;
				break;
			}
		}

		if (mPushInfoBean != null) {
			// Preloads the banner so the exit dialog can show it without waiting.
			loadBannerImg(mPushInfoBean.getId(), mPushInfoBean.getImg());
		}
	}

	private void loadBannerImg(final String id, String url) {
		ImageLoader.getInstance().loadImage(url, getBannerOptions(),
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						// Added when loading starts and removed only when it completes, so a
						// failed or cancelled load leaves the id here and that entry keeps getting
						// the default dialog.
						mDownloadImgIdList.add(id);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						mDownloadImgIdList.remove(id);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});

	}

	private void requestExitInfo() {
		// parseResponse turns the body into the list; only onSuccess stores it, so on failure the
		// exit dialog stays the default one.
		getHttpClient().get(MainActivity.this, "http://api.example/v1/singleapk/quitad",
				new JsonHttpResponseHandler<List<PushInfoBean>>() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawResponse,
							List<PushInfoBean> response) {
						mPushInfoBeanList = response;
						initExitInfoBean(mPushInfoBeanList);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable e, String rawData,
							List<PushInfoBean> errorResponse) {

					}

					@Override
					protected List<PushInfoBean> parseResponse(
							String responseBody) throws Throwable {
						return PushInfoBean.parseJson(responseBody);
					}
				});
	}

	private void registerGooglePush() {
		// Any exception from the checks or registration is printed and push setup is skipped;
		// onCreate is not affected.
		try {
			checkNotNull(ServerUtilities.SERVER_URL, "SERVER_URL");
			checkNotNull("YOUR_GCM_SENDER_ID", "SENDER_ID");
			// checkDevice and checkManifest throw when the device or manifest does not support
			// GCM, and the catch below absorbs that.
			GCMRegistrar.checkDevice(this);
			GCMRegistrar.checkManifest(this);
			final String regId = GCMRegistrar.getRegistrationId(this);
			Log.e(TAG, "regId = " + regId);
			// An empty registration id means the device is not yet registered with GCM, so
			// registration is started.
			if (regId.equals("")) {
				LogUtil.e(this, "gcm register");
				GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
			} else {
				// Device is already registered on GCM, check server.

				if (GCMRegistrar.isRegisteredOnServer(this)) {
					// Skips registration.
					LogUtil.e(this, "gcm is registered on server");
					LogUtil.e(this, "Device is already registered on server.");
				} else {
					// Try to register again, but not in the UI thread.
					// It's also necessary to cancel the task in onDestroy().
					LogUtil.e(this, "gcm is not register on server");
					final Context activity = this;
					// The server call does network work, so it runs on a background thread.
					mRegisterTask = new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							boolean registered = ServerUtilities.register(
									activity, regId);

							// Registration with the app server failed, so
							// unregister the device from GCM; the app will
							// try to register again when it is restarted.
							if (!registered) {
								GCMRegistrar.unregister(activity);
							}
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							// Clearing the field lets destroyGooglePush tell that no task is
							// running.
							mRegisterTask = null;
						}

					};
					mRegisterTask.execute(null, null, null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void destroyGooglePush() {
		try {
			if (mRegisterTask != null) {
				// Cancelling with interrupt stops a pending server registration when the activity
				// goes away.
				mRegisterTask.cancel(true);
			}
			GCMRegistrar.onDestroy(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fails early with a message naming the missing constant; registerGooglePush catches the
	 * exception.
	 */
	private void checkNotNull(Object reference, String name) {
		if (reference == null) {
			throw new NullPointerException(
					"Please set the " + name
							+ " constant and recompile the app.");
		}
	}
}
