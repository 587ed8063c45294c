/*
 * Builds the main tab screen. onCreateView restores or creates the six page fragments, publishes
 * them in static fields, and hands them to a pager adapter that serves them by index. Tab button
 * clicks and pager changes both end in the same state: one highlighted button and a matching
 * NetFileApp.currentPage. handleBackKey reads that index so the visible page can step back first;
 * otherwise it moves one tab left. On the first tab it runs the exit flow, either a timed second
 * press or a confirm dialog. ExitDialog is that confirm dialog.
 */
package com.belneTra;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebBackForwardList;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import util.ActivityUtil;

/**
 * Holds the six-tab pager and its tab buttons. NetFileApp.currentPage carries the current tab index
 * 0–5, and both the button highlight and the back-key handling depend on it.
 */
@SuppressLint("ValidFragment")
public class V2Fragment2 extends Fragment {
    Context context = null;

    /**
     * These are static so the static TabPagerAdapter and handleBackKey can reach them. Each
     * onCreateView sets them again: to the pages the manager restored, else to new instances.
     */
    static NetFileWebActivity webActivity;
    static FriendTabActivity friendActivity;
    static MyfolderActivity myFolderActivity;
    static DownloadListFragment downloadFragment;
    static StorageSearchActivity storageActivity;
    static SettingActivity settingActivity;

    /**
     * Both are rebuilt on every onCreateView, bound to the current child manager and layout.
     */
    public static TabPagerAdapter tabAdapter;
    public static ViewPager mainPager;

    /**
     * Assigned in onCreateView. Each listener clears all six and then selects one, so a single
     * button is highlighted after any tab change.
     */
    ImageButton tabMyFolderButton = null;
    ImageButton tabSearchButton = null;
    ImageButton tabFriendButton = null;
    ImageButton tabDownloadButton = null;
    ImageButton settingButton = null;
    ImageButton tabStorageButton = null;

    /**
     * Serves six pages by fixed index: 0 my folder, 1 web, 2 friends, 3 downloads, 4 storage, 5
     * settings. It keeps the child manager only to look up pages that are already attached.
     */
    public static class TabPagerAdapter extends FragmentPagerAdapter {
        private FragmentManager fragmentManager;
        @Override
        public int getCount() {
            // Must match the six cases in getItem and the indices 0 to 5 used by the listeners and
            // handleBackKey.
            return 6;
        }

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
        }

        @Override
        public Fragment getItem(int position) {
            // reuse the fragment the pager has already attached for this page
            Fragment fragment = fragmentManager.findFragmentByTag("android:switcher:" + mainPager.getId() + ":" + getItemId(position));
            if (fragment != null)
                return fragment;

            // With no attached page, the statics set in onCreateView are returned, so they must be
            // assigned before setAdapter, as onCreateView does.
            switch (position) {
                case 0: {
                    return myFolderActivity;
                }

                case 1: {
                    return webActivity;
                }

                case 2: {
                    return friendActivity;
                }

                case 3: {
                    return downloadFragment;
                }

                case 4: {
                    return storageActivity;
                }

                case 5: {
                    return settingActivity;
                }

            }

            // Reached only for positions outside 0 to 5, which the pager never asks for since
            // getCount is 6.
            return null;
        }
    }

    /** The page the manager restored under the adapter's tag after a re-creation, or null. */
    private Fragment restoredPage(int position)
    {
        // Uses the layout id directly because mainPager is assigned only later in onCreateView. It
        // matches getItem's tag as long as the pager's id is R.id.main_pager.
        return getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_pager + ":" + position);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_p6, container, false);

        // ADJUST_NOTHING leaves the layout as it is when the soft keyboard opens, with no resize
        // and no pan.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        context = getContext();

        // These are set before the adapter exists because getItem returns them on the first lookup.
        // After a re-creation they are the pages the manager restored and shows.
        webActivity = restoredPage(1) != null ? (NetFileWebActivity) restoredPage(1) : new NetFileWebActivity();
        myFolderActivity = restoredPage(0) != null ? (MyfolderActivity) restoredPage(0) : new MyfolderActivity();
        downloadFragment = restoredPage(3) != null ? (DownloadListFragment) restoredPage(3) : new DownloadListFragment();
        friendActivity = restoredPage(2) != null ? (FriendTabActivity) restoredPage(2) : new FriendTabActivity();
        storageActivity = restoredPage(4) != null ? (StorageSearchActivity) restoredPage(4) : new StorageSearchActivity();
        settingActivity = restoredPage(5) != null ? (SettingActivity) restoredPage(5) : new SettingActivity();

        // These ids must exist in fragment_p6; otherwise findViewById returns null and the
        // setOnClickListener calls below throw.
        tabMyFolderButton = (ImageButton)rootView.findViewById(R.id.idP6_TabMyFolder);
        tabSearchButton = (ImageButton)rootView.findViewById(R.id.idP6_TabSearch);
        tabFriendButton = (ImageButton)rootView.findViewById(R.id.idP6_TabFriend);
        tabDownloadButton = (ImageButton)rootView.findViewById(R.id.idP6_TabDownload);
        settingButton = (ImageButton)rootView.findViewById(R.id.idP6_Setting);
        tabStorageButton = (ImageButton)rootView.findViewById(R.id.idP6_TabStorage);

        // All six buttons share one listener, which dispatches on the clicked view's id.
        tabMyFolderButton.setOnClickListener(tabClickListener);
        tabSearchButton.setOnClickListener(tabClickListener);
        tabFriendButton.setOnClickListener(tabClickListener);
        tabDownloadButton.setOnClickListener(tabClickListener);
        settingButton.setOnClickListener(tabClickListener);
        tabStorageButton.setOnClickListener(tabClickListener);

        // Built on the child manager, so the pages live inside this fragment and are what
        // restoredPage finds after a re-creation.
        tabAdapter = new TabPagerAdapter(getChildFragmentManager());

        mainPager = (ViewPager)rootView.findViewById(R.id.main_pager);
        mainPager.setAdapter(tabAdapter);
        mainPager.setOnPageChangeListener(pageChangeListener);
        // With six pages, a limit of 6 covers every other page from any position. No page is torn
        // down on a tab switch, and the statics keep pointing at attached pages.
        mainPager.setOffscreenPageLimit(6);

        // The start state must agree with the listeners: page 0, its button selected, and
        // currentPage 0.
        tabMyFolderButton.setSelected(true);
        mainPager.setCurrentItem(0, false);
        NetFileApp.currentPage = 0;
        return rootView;
    }

    /**
     * Clears all highlights, selects the tapped button, writes currentPage and jumps without
     * animation. When the page really changes, pageChangeListener runs as well and repeats the
     * same work. Tapping the tab already shown fires only this listener, since setCurrentItem does
     * not report an unchanged page.
     */
    private final View.OnClickListener tabClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            int id = v.getId();
            tabMyFolderButton.setSelected(false);
            tabSearchButton.setSelected(false);
            tabFriendButton.setSelected(false);
            tabDownloadButton.setSelected(false);
            settingButton.setSelected(false);
            tabStorageButton.setSelected(false);

            // Each branch writes a currentPage equal to the page index it opens. Storage is 4 and
            // settings is 5, matching the adapter's cases.
            if (id == R.id.idP6_TabMyFolder) {
                tabMyFolderButton.setSelected(true);
                NetFileApp.currentPage = 0;
                mainPager.setCurrentItem(0, false);
            }
            else if (id == R.id.idP6_TabSearch) {
                tabSearchButton.setSelected(true);
                NetFileApp.currentPage = 1;
                mainPager.setCurrentItem(1, false);
            }
            else if (id == R.id.idP6_TabFriend) {
                tabFriendButton.setSelected(true);
                NetFileApp.currentPage = 2;
                mainPager.setCurrentItem(2, false);
            }
            else if (id == R.id.idP6_TabDownload) {
                tabDownloadButton.setSelected(true);
                NetFileApp.currentPage = 3;
                mainPager.setCurrentItem(3, false);
            }
            else if (id == R.id.idP6_TabStorage) {
                tabStorageButton.setSelected(true);
                NetFileApp.currentPage = 4;
                mainPager.setCurrentItem(4, false);
            }
            else if (id == R.id.idP6_Setting) {
                settingButton.setSelected(true);
                NetFileApp.currentPage = 5;
                mainPager.setCurrentItem(5, false);
            }
        }
    };
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener()
    {
        // Mirrors tabClickListener, so the highlight and currentPage come out the same whichever
        // path changed the page.
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            NetFileApp.currentPage = position;
            // Runs on every page change, swipes included, with the activity taken from the web
            // page fragment.
            ActivityUtil.onPageChanged(webActivity.getActivity());
            tabMyFolderButton.setSelected(false);
            tabSearchButton.setSelected(false);
            tabFriendButton.setSelected(false);
            tabDownloadButton.setSelected(false);
            settingButton.setSelected(false);
            tabStorageButton.setSelected(false);
            switch (position) {
                case 0: {
                    tabMyFolderButton.setSelected(true);
                }
                break;
                case 1: {
                    tabSearchButton.setSelected(true);
                }
                break;
                case 2: {
                    tabFriendButton.setSelected(true);
                }
                break;
                case 3: {
                    tabDownloadButton.setSelected(true);
                }
                break;
                case 4: {
                    tabStorageButton.setSelected(true);
                }
                break;
                case 5: {
                    settingButton.setSelected(true);
                    // Settings is the only page refreshed on selection: its storage size is
                    // recomputed each time page 5 is shown.
                    settingActivity.updateStorageSize();
                }
                break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onResume()
    {
        super.onResume();

    }
    @Override
    public void onStart()
    {
        super.onStart();

    }

    /**
     * The dialog is not cancelable, so back presses and outside touches are ignored and only its
     * two buttons close it. The message replaces ExitDialog's default text before show() runs
     * onCreate.
     */
    void showConfirmDialog(String s)
    {
        ExitDialog exitDialog = new ExitDialog(getActivity());
        exitDialog.setMessage(s);
        exitDialog.setCancelable(false);
        exitDialog.show();
    }

    /**
     * Acts only on KEYCODE_BACK while NetFileApp.noLoadingView is set, and always returns false.
     * Each tab first tries to step back inside its own page.
     */
    public boolean handleBackKey(int keyCode, KeyEvent event)
    {
        // Any other key, or the back key while noLoadingView is false, falls through to the final
        // return with no effect.
        if ((keyCode == android.view.KeyEvent.KEYCODE_BACK) && (NetFileApp.noLoadingView))
        {
            // a second back press while the flag is still set closes the app
            if (MainTabNew.instance.exitPending)
            {
                MainTabNew.instance.moveTaskToBack(true);
                MainTabNew.instance.finish();
                android.os.Process.killProcess(android.os.Process.myPid());
                return false;
            }
            if (NetFileApp.currentPage == 0)
            {
                // A size above 1 is treated as being below the top folder. The up button's own
                // click handler does the step.
                if (V2Fragment2.myFolderActivity.folderStack.size() > 1)
                {
                    V2Fragment2.myFolderActivity.folderUpButton.performClick();
                    return false;
                }
                // While a download runs, a confirmation dialog is shown. Otherwise a toast says one
                // more back press exits.
                if (NetFileApp.downloadRunning)
                {
                    // Shown instead of the timed exit, so quitting while a download runs needs an
                    // explicit OK.
                    showConfirmDialog("다운로드가 진행중입니다.\n" +
                            " 종료하시겠습니까?");
                    return false;
                }
                else
                {
                    // Until something clears exitPending, the next back press takes the exit
                    // branch above, whatever tab is showing.
                    MainTabNew.instance.exitPending = true;
                    NetFileApp.showToast(NetFileApp.appContext, "'뒤로'버튼을 한번 더 누르시면 종료됩니다.",
                            Toast.LENGTH_SHORT);
                    // Message 4444 is posted to MainTabNew's handler 1500 ms after this press.
                    Message msg = Message.obtain(MainTabNew.instance.handler, 4444);
                    MainTabNew.instance.handler.sendMessageDelayed(msg, 1500);
                    return false;
                }
            }
            else if (NetFileApp.currentPage == 1)
            {
                // With no web history this block is skipped, and the code at the end moves to page
                // 0.
                if (NetFileWebActivity.webView.canGoBack())
                {
                    // A snapshot of the history. Index 0 is the oldest entry, which the title
                    // checks below read.
                    WebBackForwardList historyList = NetFileWebActivity.webView.copyBackForwardList();
                    historyList.getSize();
                    // When the current URL or the first entry's title matches one of these fixed
                    // values, the cache and history are wiped. The start page is then reloaded
                    // with loginId as user_id, instead of stepping back.
                    if (historyList.getCurrentItem().getUrl().equals("https://ipin.ok-name.co.kr/CommonSvl"))
                    {
                        NetFileWebActivity.webView.clearCache(true);
                        NetFileWebActivity.webView.clearHistory();
                        NetFileWebActivity.webView.loadUrl("https://www.fileshare.example/m_app/" +
                                "adult_certi.jsp?user_id=" + NetFileApp.loginId);
                        return false;
                    }
                    else if (historyList.getCurrentItem().getUrl().equals("https://safe.ok-name.co.kr/MCommonSvl"))
                    {
                        NetFileWebActivity.webView.clearCache(true);
                        NetFileWebActivity.webView.clearHistory();
                        NetFileWebActivity.webView.loadUrl("https://www.fileshare.example/m_app/" +
                                "adult_certi.jsp?user_id=" + NetFileApp.loginId);
                        return false;
                    }
                    else if (historyList.getItemAtIndex(0).getTitle().equals("KCB 본인확인서비스 샘플"))
                    {
                        NetFileWebActivity.webView.clearCache(true);
                        NetFileWebActivity.webView.clearHistory();
                        NetFileWebActivity.webView.loadUrl("https://www.fileshare.example/m_app/" +
                                "adult_certi.jsp?user_id=" + NetFileApp.loginId);
                        return false;
                    }
                    else if (historyList.getItemAtIndex(0).getTitle().equals("PASS"))
                    {
                        NetFileWebActivity.webView.clearCache(true);
                        NetFileWebActivity.webView.clearHistory();
                        NetFileWebActivity.webView.loadUrl("https://www.fileshare.example/m_app/" +
                                "adult_certi.jsp?user_id=" + NetFileApp.loginId);
                        return false;
                    }
                    else
                    {
                        // The ordinary case: one step back inside the web view, staying on page 1.
                        NetFileWebActivity.webView.goBack();
                        return false;
                    }
                }
            }
            else if (NetFileApp.currentPage == 2)
            {
                // viewMode 1 is left first through upButton. Otherwise a non-empty groupStack is
                // popped one level through moveUpButton. With neither, the code at the end moves
                // to page 1.
                if (friendActivity.viewMode == 1)
                {
                    friendActivity.upButton.performClick();
                    return false;
                }
                if (friendActivity.groupStack.size() > 0)
                {
                    friendActivity.moveUpButton.performClick();
                    return false;
                }
            }
            else if (NetFileApp.currentPage == 3)
            {
                // Selection mode 1 is switched off and the buttons redrawn. Only in mode 0 does
                // the back key move to page 2.
                if (downloadFragment.downloadAdapter.getSelectionMode() == 1)
                {
                    downloadFragment.downloadAdapter.setSelectionMode(0);
                    downloadFragment.updateButtons();
                    return false;
                }
            }
            else if (NetFileApp.currentPage == 4)
            {
                // A true result means the storage page handled the step itself; false lets the
                // code below move to page 3.
                if (storageActivity.navigateUp()) {
                    return false;
                }
            }

            // Reached by pages 1 to 5 when their page had nothing to undo, since every branch for
            // page 0 returns earlier. For example, on page 5 the pager goes to 4, and
            // pageChangeListener then sets currentPage to 4 and highlights the storage button.
            mainPager.setCurrentItem(NetFileApp.currentPage - 1, false);
        }
        return false;
    }

    /**
     * Confirms quitting. OK clears the download flag in prefs and shuts the app down, while Cancel
     * only dismisses. It is an inner class, so each instance is tied to this fragment.
     */
    public class ExitDialog extends Dialog
    {
        Button okButton = null;
        Button cancelButton = null;
        /**
         * Default text, used when setMessage is not called before show().
         */
        String message = "종료 하시겠습니까?";
        TextView titleView;
        /**
         * Works before or after onCreate. Before, the text is stored and applied there; after,
         * titleView exists and is updated at once.
         */
        public void setMessage(String text)
        {
            message = text;
            if (titleView != null)
            {
                titleView.setText(text);
            }
        }

        public ExitDialog(Context context)
        {
            super(context);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            // Must come before setContentView, because a window feature cannot be requested once
            // content is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setContentView(R.layout.exit_layout);
            okButton = (Button)findViewById(R.id.btnExitOk);
            cancelButton = (Button)findViewById(R.id.btnExitCancel);
            titleView = (TextView)findViewById(R.id.id_exit_title);
            titleView.setText(message);
            // Copies the current attributes and changes only width and height. The window shrinks
            // to the layout's size and keeps its other settings.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(this.getWindow().getAttributes());
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            this.getWindow().setAttributes(params);
            okButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Resets the persisted download flag first, since the process is killed a few
                    // lines later.
                    NetFileApp.prefs.setIsDownload(false);
                    MainTabNew.instance.moveTaskToBack(true);
                    MainTabNew.instance.finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                    ExitDialog.this.dismiss();
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    dismiss();
                }
            });
            this.setOnDismissListener(new OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                }
            });
        }
    }
}
