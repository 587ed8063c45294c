package com.belneTra;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.util.FileNetUtils;

/**
 * Holds a two-tab ViewPager: login at position 0 and storage search at position 1. The instance
 * and both tab fragments are static for access from outside.
 */
@SuppressLint("ValidFragment")
public class V2Fragment1 extends Fragment {
	/** The hosting activity. */
	private Activity hostActivity;

	/** The view pager to hold fragments in tabs. */
	static ViewPager pager;

	/** The fragment pager adapter. */
	LoginPagerAdapter pagerAdapter;

	public static V2Fragment1 instance;

	public static StorageSearch2Fragment storageSearchFragment;
	public static LoginFragment loginFragment;

	/**
	 * The listener for page changes of the view pager.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			super.onPageSelected(position);
			// Hides the keyboard opened by the login tab when position 1 is selected.
			if(position == 1){
				FileNetUtils.hideKeyboard(loginFragment.getActivity());
			}
		}
	};

	@Override
	/**
	 * fragment_p2 레이아웃 적용.
	 * 
	 * */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_p2, container,
				false);
		instance = this;
		hostActivity = getActivity();
		/**
		 * Fragments in view pager: after a re-creation, the ones the manager restored and shows.
		 */
		loginFragment = restoredPage(0) != null ? (LoginFragment) restoredPage(0) : new LoginFragment();
		storageSearchFragment = restoredPage(1) != null ? (StorageSearch2Fragment) restoredPage(1) : new StorageSearch2Fragment();
		pagerAdapter = new LoginPagerAdapter(getChildFragmentManager());
		pager = (ViewPager) contentView.findViewById(R.id.login_pager);
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(pageChangeListener);
		// With only two pages, a limit of 2 keeps both alive.
		pager.setOffscreenPageLimit(2);
		pager.setCurrentItem(0, false);

		return contentView;
	}

	/** The page the manager restored under the adapter's tag after a re-creation, or null. */
	private Fragment restoredPage(int position) {
		return getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.login_pager + ":" + position);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Handle key event.
	 * 
	 * @param keyCode
	 *            the key code
	 * @param event
	 *            the event
	 * @return always false
	 */
	public boolean handleBackKey(int keyCode, KeyEvent event) {
		// Only while no loading view is up. On tab 0 the first press sets exitPending,
		// shows a toast and posts 4444 after 1500 ms. A press while exitPending is set finishes
		// and kills the process. On tab 1, navigateUp is tried first, and if it does nothing the
		// pager returns to tab 0.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && NetFileApp.noLoadingView) {

			if (MainTabNew.instance.exitPending == false) {
				if (pager.getCurrentItem() == 0) {

					MainTabNew.instance.exitPending = true;
					String msg = "";
					if(NetFileApp.downloadRunning) {
						msg = " 현재 다운로드를 진행 중 입니다.\n\n'뒤로'버튼을 한번 더 누르시면 종료됩니다.";
					} else {
						msg = "'뒤로'버튼을 한번 더 누르시면 종료됩니다.";
					}
					NetFileApp.showToast(NetFileApp.appContext, msg, Toast.LENGTH_SHORT);
					Message message = Message.obtain(MainTabNew.instance.handler, 4444);
					MainTabNew.instance.handler.sendMessageDelayed(message, 1500);
				} else {
					if(!storageSearchFragment.navigateUp()){
						pager.setCurrentItem(0, false);
					}
				}
			} else {
				MainTabNew.instance.moveTaskToBack(true);
				MainTabNew.instance.finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}

		// The event is never reported as consumed.
		return false;
	}

	/**
	 * Adapter for the particular fragment pager.
	 */
	public static class LoginPagerAdapter extends FragmentPagerAdapter {

		/** The fragment manager. */
		private FragmentManager fragmentManager;

		/** The number of fragments to hold. */
		private static final int NUM_ITEMS = 2;

		/**
		 * Instantiates a new login pager adapter.
		 * 
		 * @param fm
		 *            the fragment manager
		 */
		public LoginPagerAdapter(FragmentManager fm) {
			super(fm);
			this.fragmentManager = fm;
		}

		@Override
		public int getCount() {
			return NUM_ITEMS;
		}

		@Override
		public Fragment getItem(int position) {
			// Matches the tag FragmentPagerAdapter gives its fragments, so fragments restored by
			// the manager are reused. The static pager must already be set.
			Fragment item = fragmentManager.findFragmentByTag("android:switcher:" + pager.getId() + ":"
					+ getItemId(position));

			if (item != null) {
				return item;
			} else {
				switch (position) {
				case 0:
					return loginFragment;
				case 1:
					return storageSearchFragment;
				}
			}
			// Only positions 0 and 1 exist, since getCount is 2.
			return null;
		}
	}
}
