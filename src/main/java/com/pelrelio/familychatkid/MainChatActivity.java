/*
 * Runs the app's single screen: a toolbar with avatar, title and subtitle above a pager that
 * cannot be swiped, holding a start page and, once signed in, group list, friends, chat room and
 * info pages. onCreate binds the views, builds the pager and asks for storage and then camera
 * permission. Only when both are granted does it start the avatar cache and, if the device serial
 * check passes, the chat service and the sign-in listener. Sign-in adds the remaining pages and
 * opens either the group list or a room id taken from an intent. Fragments report themselves
 * through setCurrentFragment, which drives menu and toolbar state, and pages are reached by fixed
 * indices 0, 1, 3 and 4, so the insertion order in setupPager must hold.
 */
package com.pelrelio.familychatkid;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.transition.Slide;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelrelio.familychatkid.auth.AuthManager;
import com.pelrelio.familychatkid.auth.AuthStateListener;
import com.pelrelio.familychatkid.crypto.ImageUtils;
import com.pelrelio.familychatkid.model.Room;
import com.pelrelio.familychatkid.remote.AvatarCache;
import com.pelrelio.familychatkid.remote.TransferCallback;
import com.pelrelio.familychatkid.ui.BaseFragment;
import com.pelrelio.familychatkid.ui.ChatFragment;
import com.pelrelio.familychatkid.ui.ChatInfoFragment;
import com.pelrelio.familychatkid.ui.CustomViewPager;
import com.pelrelio.familychatkid.ui.FriendsFragment;
import com.pelrelio.familychatkid.ui.GroupListFragment;
import com.pelrelio.familychatkid.ui.StartFragment;
import com.pelrelio.geniorachat.R;
import com.pelrelio.sync.FriendChatService;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/***
 * familychat
 *
 *	Funcion de Interface gráfica nativa del android
 *  OnCreate->   Esta Funcion es la principal del proyecto 
 *               es la que se ejecuta por primera vez y crea todas
 *               las Interfaces graficas del proyecto
 *
 */

public class MainChatActivity extends AppCompatActivity implements AvatarCache.AvatarListener {

    /**
     * Padding of this layout and appLayout is switched by updateToolbarForFragment: tighter on the
     * chat page, wider everywhere else.
     */
    private RelativeLayout mainLayout = null;
    private CoordinatorLayout appLayout = null;
    /**
     * Paging is turned off in setupPager, so pages change only through setCurrentItem calls in the
     * show* methods.
     */
    private CustomViewPager viewPager;
    private TabLayout tabLayout = null;
    private FloatingActionButton fab;
    /**
     * Created once and only appended to, so fragment positions stay fixed across repeated
     * setupPager calls.
     */
    private MainPagerAdapter pagerAdapter = null;
    private MenuItem profileMenuItem = null;
    private MenuItem changeAvatarMenuItem = null;
    private MenuItem clearAvatarMenuItem = null;
    private MenuItem cameraAvatarMenuItem = null;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the activity; it carries the shared-text retries.
     */
    private Handler handler = new Handler();
    private ImageView avatarImage = null;
    private TextView titleText = null;
    private TextView subtitleText = null;
    /**
     * Set from outside through setCurrentFragment; decides menu item visibility, toolbar styling
     * and where shared text can be delivered.
     */
    private BaseFragment currentFragment = null;
    /**
     * An empty string means no chat room is open; showGroupTab and showHomeTab reset it to empty.
     */
    private String currentRoomId = "";

    /**
     * These stay null until setupPager creates them; all but homeFragment are created only while
     * AuthManager reports a signed-in user.
     */
    private StartFragment homeFragment = null;
    private GroupListFragment groupFragment = null;
    private FriendsFragment friendsFragment = null;
    private ChatFragment chatRoomFragment = null;
    private ChatInfoFragment infoFragment = null;

    /**
     * Reset to false at the start of every permission check and set true only after both storage
     * and camera are granted; onSignedIn navigates only when it is true.
     */
    private boolean permissionsGranted = false;

    /**
     * Room id from an intent's "id" extra; an empty string means none. While it is non-empty,
     * showGroupTab(false) does nothing, and only showGroupTab(true) clears it.
     */
    private String pendingRoomId = "";
    /**
     * Plain text received through ACTION_SEND, held until sharedTextRunnable can hand it to a
     * suitable page; an empty string means nothing is waiting.
     */
    private String pendingSharedText = "";

    /**
     * Makes onSignedIn do its setup once per sign-in; onSignedOut clears it so the next sign-in
     * runs the setup again.
     */
    private boolean initialized = false;

    /**
     * Registered with AuthManager in startChatService and removed in onDestroy.
     */
    private AuthStateListener authListener = new AuthStateListener() {

        @Override
        public void onSignedIn() {
            try {
                // Calling setupPager a second time only appends the pages that are still missing,
                // because each fragment field is checked for null first, so the signed-in pages
                // are added here.
                if (!initialized) {
                    if (viewPager != null) {
                        setupPager(viewPager);
                    }
                    // If permissions are still pending, the pager is built but no page is chosen
                    // here.
                    if (permissionsGranted) {
                        // A room id that arrived before sign-in takes priority over the group
                        // list.
                        if (pendingRoomId.equals("")) {
                            showGroupTab(false);
                        } else {
                            showChatRoom(pendingRoomId, "");
                        }
                    }
                    // Loads the signed-in user's own avatar through the cache; results come back
                    // through the AvatarCache listener registered in startChatService.
                    AvatarCache.loadOwnAvatar(MainChatActivity.this);
                    initialized = true;
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onSignedOut() {
            try {
                // Cleared first, so even if the service lookup below fails, the next onSignedIn
                // runs its setup again.
                initialized = false;
                FriendChatService svc = FriendChatService.getInstance(MainChatActivity.this);
                if (svc != null) {
                    // Falls back to the start page only when ensureLoggedIn returns false; when it
                    // returns true the current page is left as it is.
                    if (!svc.ensureLoggedIn()) {
                        showHomeTab();
                    }
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Delivers pendingSharedText only when the current page is the group list or the chat page,
     * then clears it; otherwise it retries every 500 ms. For example, text shared while the start
     * page is showing keeps retrying until sign-in opens the group list, and the next run delivers
     * it there.
     */
    private Runnable sharedTextRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if ((pendingSharedText != null) && (!pendingSharedText.equals(""))) {
                    if (currentFragment != null) {
                        if (currentFragment instanceof GroupListFragment) {
                            currentFragment.onSharedText(pendingSharedText);
                            pendingSharedText = "";
                        } else if (currentFragment instanceof ChatFragment) {
                            currentFragment.onSharedText(pendingSharedText);
                            pendingSharedText = "";
                        } else {
                            // The same runnable is reposted, so at most one retry chain runs while
                            // scheduleSharedText removes earlier ones.
                            handler.postDelayed(sharedTextRunnable, 500);
                        }
                    } else {
                        handler.postDelayed(sharedTextRunnable, 500);
                    }
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     *  checkPermissions -> Funcion para checar los permisos del movil
     *                      para realizar el Acceso, activar la Camara,
     *                      etc.
     */
    private void checkPermissions() {
        try {
            permissionsGranted = false;
            // Below API 23 permissions are granted at install time, so both checks are skipped and
            // the method goes straight to starting the service.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                                    1100);
                    return;
                }
                if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                            10001);
                    return;
                }
            }
            // Reached only when neither check returned early.
            permissionsGranted = true;
            startChatService();
        } catch (Exception e) {
        }
    }

    private void recheckPermissions() {
        checkPermissions();
    }

    /**
     * Returns true when the back action was handled here, so that onBackPressed skips the default
     * behaviour; false means no branch handled it.
     */
    private boolean handleBack() {
        try {
            // On the start page it stops network monitoring and drops the service instance before
            // finishing, so leaving from here shuts down the chat service.
            if (homeFragment.isShown()) {
                try {
                    FriendChatService.stopNetworkMonitoring(this);
                    FriendChatService svc = FriendChatService.getInstance(this);
                    if (svc != null) {
                        FriendChatService.clearInstance();
                    }
                } catch (Exception e) {
                }
                finish();
            } else if (chatRoomFragment.isShown()) {
                // From the chat page or the info page, back leads to the group list; force also
                // discards any pending room id.
                showGroupTab(true);
                return true;
            } else if (groupFragment.isShown()) {
                // On the group list, back closes the activity without stopping the service.
                finish();
                return true;
            } else if (infoFragment.isShown()) {
                showGroupTab(true);
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Removing callbacks before posting keeps at most one delivery attempt queued; the first try
     * comes after 100 ms, and later ones are spaced 500 ms apart by the runnable.
     */
    private void scheduleSharedText() {
        try {
            handler.removeCallbacks(sharedTextRunnable);
            handler.postDelayed(sharedTextRunnable, 100);
        } catch (Exception e) {
        }
    }

    /**
     * The avatar cache starts whatever the serial says. Only when DeviceSerial.hasXSerial is true
     * does it start the service (if no instance exists yet), initialise AuthManager and listen for
     * sign-in; otherwise only the start page is shown.
     */
    private void startChatService() {
        try {
            AvatarCache.init(this);
            AvatarCache.addListener(this);
        } catch (Exception e) {
        }
		try {
            if (DeviceSerial.hasXSerial(this)) {
                FriendChatService svc = FriendChatService.getInstance(this);
                if (svc == null) {
                    FriendChatService.startService(this);
                    AuthManager.init(this);
                } else {
                    AuthManager.init(this);
                }
                AuthManager.addListener(this, authListener);
            } else {
                showHomeTab();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Links the tab strip to the pager and then hides it, so navigation happens only through the
     * show* methods. The pager is built here with the sign-in state as it is at this moment.
     */
    private void setupTabs() {
        try {
            tabLayout = findViewById(R.id.tabs);
            int indColor = getResources().getColor(R.color.colorIndivateTab);
            tabLayout.setSelectedTabIndicatorColor(indColor);
            setupPager(viewPager);
            tabLayout.setupWithViewPager(viewPager);
            setTabIcons();
            tabLayout.setVisibility(View.GONE);
        } catch (Exception  e) {
        }
    }

    /**
     * Uses the bundled placeholder image, scaled to a 32 dp square and wrapped in a ring in the
     * accent colour with the avatar_circle_bar width.
     */
    private void setDefaultAvatar() {
        try {
            Bitmap photo = BitmapFactory.decodeResource(getResources(),
                    R.drawable.vacio);
            int avatarColor = getResources().getColor(R.color.colorAccent2);
            int avatarStroke = (int) (getResources().getDimension(R.dimen.avatar_circle_bar));
            int size = ImageUtils.dpToPx(32.0F, this);
            Bitmap img = ImageUtils.scaleBitmap(photo,
                    size, size);
            Bitmap avatar = ImageUtils.makeCircleAvatar(this, img,
                    avatarColor, avatarStroke);
            avatarImage.setImageBitmap(avatar);
        } catch (Exception e) {
        }
    }

    /**
     * Same scale-and-ring steps as setDefaultAvatar, applied to the given bitmap.
     */
    private void setAvatarBitmap(Bitmap photo) {
        try {
            int avatarColor = getResources().getColor(R.color.colorAccent2);
            int avatarStroke = (int) (getResources().getDimension(R.dimen.avatar_circle_bar));
            int size = ImageUtils.dpToPx(32.0F, this);
            Bitmap img = ImageUtils.scaleBitmap(photo,
                    size, size);
            Bitmap avatar = ImageUtils.makeCircleAvatar(this, img,
                    avatarColor, avatarStroke);
            avatarImage.setImageBitmap(avatar);
        } catch (Exception e) {
        }
    }

    /**
     * Slide from the left edge over 400 ms, used for both entering and leaving. It needs API 21
     * and the FEATURE_CONTENT_TRANSITIONS request that onCreate makes before super.onCreate.
     */
    private void setupTransitions() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Slide slide = new Slide();
                slide.setSlideEdge(Gravity.LEFT);
                slide.setDuration(400);
                slide.setInterpolator(new DecelerateInterpolator());
                getWindow().setExitTransition(slide);
                getWindow().setEnterTransition(slide);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only tabs 0 and 1 get icons here.
     */
    private void setTabIcons() {
        try {
            int[] tabIcons = {
                    R.drawable.ic_tab_group,
                    R.drawable.ic_tab_infor,
                    R.drawable.ic_signup
            };
            tabLayout.getTabAt(0).setIcon(tabIcons[0]);
            tabLayout.getTabAt(1).setIcon(tabIcons[1]);
        } catch (Exception e) {
        }
    }

    /**
     * Pages are appended in the fixed order start, group, friends, chat, info, which gives indices
     * 0 to 4 used by the show* methods. Signed out, only the start page exists and the offscreen
     * limit stays 1. Signed in, each of the four extra fragments adds one, giving 5, so every page
     * stays alive. The pager always returns to page 0 at the end.
     */
    private void setupPager(CustomViewPager viewPager) {
        try {
            boolean signedIn = AuthManager.isSignedIn();
            int offscreenLimit = 1;
            if (pagerAdapter == null) {
                pagerAdapter = new MainPagerAdapter
                        (getSupportFragmentManager());
            }
            if (homeFragment == null) {
                homeFragment = new StartFragment();
                pagerAdapter.addFragment(homeFragment, "");
            }
            if (signedIn) {
                if (groupFragment == null) {
                    groupFragment = new GroupListFragment();
                    pagerAdapter.addFragment(groupFragment, "GROUP");
                }
            }
            // The limit counts existing fields, not only ones added in this call, so a second call
            // after sign-in still arrives at the full count.
            offscreenLimit = (groupFragment != null) ?
                    offscreenLimit + 1 : offscreenLimit;
            if (signedIn) {
                if (friendsFragment == null) {
                    friendsFragment = new FriendsFragment();
                    pagerAdapter.addFragment(friendsFragment, "FRIEND");
                }
            }
            offscreenLimit = (friendsFragment != null) ?
                    offscreenLimit + 1 : offscreenLimit;
            if (signedIn) {
                if (chatRoomFragment == null) {
                    chatRoomFragment = new ChatFragment();
                    pagerAdapter.addFragment(chatRoomFragment, "CHATROOM");
                }
            }
            offscreenLimit = (chatRoomFragment != null) ?
                    offscreenLimit + 1 : offscreenLimit;
            if (signedIn) {
                if (infoFragment == null) {
                    infoFragment = new ChatInfoFragment();
                    pagerAdapter.addFragment(infoFragment, "INFO");
                }
            }
            offscreenLimit = (infoFragment != null) ?
                    offscreenLimit + 1 : offscreenLimit;
            // Reassigning the adapter on each call makes the pager pick up pages appended since
            // the previous call.
            viewPager.setAdapter(pagerAdapter);
            viewPager.setPagingEnabled(false);
            viewPager.setOffscreenPageLimit(offscreenLimit);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int i, float v, int i1) {
                }

                @Override
                public void onPageScrollStateChanged(int page) {
                }

                @Override
                public void onPageSelected(int page) {
                    try {
                        boolean enabled = pagerAdapter.getItem(page) instanceof GroupListFragment;
                    } catch (Exception e) {
                    }
                }
            });
            this.viewPager.setCurrentItem(0);
        } catch (Exception e) {
        }
    }

    /**
     * On the chat page padding is tightened, and when it has a non-empty room id the toolbar shows
     * the room avatar, a bold 14 sp title and the subtitle. Every other case hides the avatar and
     * subtitle and uses a normal 20 sp title. Any exception leaves the placeholder avatar in
     * place.
     */
    private void updateToolbarForFragment() {
        try {
            if (currentFragment instanceof ChatFragment) {
                appLayout.setPadding(0, 5, 0, 0);
                mainLayout.setPadding(0, 0, 0, 0);
            } else {
                appLayout.setPadding(5, 5, 5, 5);
                mainLayout.setPadding(10, 10, 10, 10);
            }
            if (avatarImage != null) {
                if (currentFragment instanceof ChatFragment) {
                    ChatFragment chatFragment = (ChatFragment) currentFragment;
                    String roomId = chatFragment.getRoomId();
                    if (!roomId.equals("")) {
                        boolean defaultGroup = false;
                        PrefsStore prefs = PrefsStore.getInstance(this);
                        Room room = prefs.findRoom(roomId);
                        // A room missing from PrefsStore is treated the same as a room whose kind
                        // is Room.KIND_USER when the avatar drawable is requested.
                        if (room == null) {
                            defaultGroup = true;
                        } else {
                            defaultGroup = (room.kind == Room.KIND_USER);
                        }
                        Resources res = getResources();
                        Drawable logo = AvatarCache.getDrawable(this, roomId, defaultGroup, true);
                        if (logo != null) {
                            // The drawable from AvatarCache is cast to BitmapDrawable; if it is
                            // not one, the exception path sets the placeholder avatar.
                            Bitmap bitmap = ((BitmapDrawable) logo).getBitmap();
                            setAvatarBitmap(bitmap);
                        } else {
                            Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.vacio);
                            setAvatarBitmap(bitmap);
                        }
                        avatarImage.setVisibility(View.VISIBLE);
                        titleText.setTextSize(14);
                        titleText.setTypeface(titleText.getTypeface(), Typeface.BOLD);
                        subtitleText.setVisibility(View.VISIBLE);
                        // Returning here skips the subtitle hiding at the end of the method.
                        return;
                    } else {
                        avatarImage.setVisibility(View.GONE);
                        titleText.setTextSize(20);
                        titleText.setTypeface(Typeface.create(titleText.getTypeface(), Typeface.NORMAL));
                    }
                } else {
                    avatarImage.setVisibility(View.GONE);
                    titleText.setTextSize(20);
                    titleText.setTypeface(Typeface.create(titleText.getTypeface(), Typeface.NORMAL));
                }
                subtitleText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            try {
                setDefaultAvatar();
            } catch (Exception ig) {
            }
        }
    }

    /**
     * Always reports the up action as handled, whatever handleBack returns.
     */
    @Override
    public boolean onSupportNavigateUp() {
        try {
            handleBack();
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Runs the callback's onSuccess right away on the caller's thread.
     */
    public void executeAction(TransferCallback action) {
        action.onSuccess();
    }

    public String getCurrentRoomId() {
        return currentRoomId;
    }

    /**
     * Without force, it does nothing while a room id is pending, so a room requested by an intent
     * is not replaced by the group list. For example, onSignedIn with pendingRoomId "r1" opens the
     * room rather than the group list. With force it always switches to page 1 and clears the
     * pending id.
     */
    public void showGroupTab(boolean force) {
        try {
            if (force || (pendingRoomId.equals(""))) {
                setCurrentRoomId("");
                if (groupFragment != null) {
                    groupFragment.onRefreshRequested();
                }
                viewPager.setCurrentItem(1);
                if (force) {
                    pendingRoomId = "";
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Refreshes the info page before switching to index 4.
     */
    public void showInfoTab() {
        try {
            if (infoFragment != null) {
                infoFragment.onRefreshRequested();
            }
            viewPager.setCurrentItem(4);
        } catch (Exception e) {
        }
    }

    /**
     * The subtitle lists the members' trimmed aliases joined by ", " and skips blank ones. For
     * example, aliases "a", " " and "b" give "a, b". The fragment opens the room before the pager
     * moves to index 3.
     */
    public void showChatRoom(String roomId, String subject) {
        try {
            setCurrentRoomId(roomId);
            if (chatRoomFragment != null) {
                chatRoomFragment.openRoom(roomId, subject);
            }
            String names = "";
            PrefsStore prefs = PrefsStore.getInstance(this);
            for (String member : prefs.getRoomMembers(roomId)) {
                String alias = prefs.getFriendAlias(member).trim();
                if (!alias.equals("")) {
                    if (!names.equals("")) {
                        names += ", ";
                    }
                    names += alias;
                }
            }
            setSubtitle(names);
            viewPager.setCurrentItem(3);
        } catch (Exception e) {
        }
    }

    /**
     * When the serial check passes, the start page is refreshed; otherwise it is asked to show its
     * content directly.
     */
    public void showHomeTab() {
        try {
            setCurrentRoomId("");
            if (homeFragment != null) {
                if (DeviceSerial.hasXSerial(this)) {
                    homeFragment.onRefreshRequested();
                } else {
                    homeFragment.showContent();
                }
            }
            viewPager.setCurrentItem(0);
        } catch (Exception e) {
        }
    }

    /**
     * AvatarCache change callback; the room id is not consulted, and only the info page or the
     * group list is refreshed, if current.
     */
    @Override
    public void onChanged(String roomId) {
        try {
            if (currentFragment instanceof ChatInfoFragment) {
                currentFragment.onRefreshRequested();
            }
            if (currentFragment instanceof GroupListFragment) {
                currentFragment.onRefreshRequested();
            }
        } catch (Exception e) {
        }
    }

    public void onInfoRequested(String roomId) {
        try {
            showInfoTab();
        } catch (Exception e) {
        }
    }

    /**
     * Keeps menu items and toolbar styling in step with whichever fragment reports itself.
     */
    public void setCurrentFragment(BaseFragment fragment) {
        try {
            currentFragment = fragment;
            updateMenuVisibility();
            updateToolbarForFragment();
        } catch (Exception e) {
        }
    }

    public void setCurrentRoomId(String roomId) {
        currentRoomId = roomId;
    }

    /**
     * When enabled, the up indicator is replaced by the back icon tinted with the accent colour.
     */
    public void setHomeAsUpEnabled(boolean flag) {
        try {
            androidx.appcompat.app.ActionBar actionbar = getSupportActionBar();
            if (flag) {
                actionbar.setDisplayHomeAsUpEnabled(true);
                Drawable ico = getResources().getDrawable(R.drawable.ic_back2);
                ico.setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
                actionbar.setHomeAsUpIndicator(ico);
            } else {
                actionbar.setDisplayHomeAsUpEnabled(false);
            }
        } catch (Exception e) {
        }
    }

    public void setSubtitle(String msg) {
        try {
            subtitleText.setText(msg);
        } catch (Exception e) {
        }
    }

    public void setTitleText(String title) {
        try {
            titleText.setText(title);
        } catch (Exception e) {
        }
    }

    /**
     * The default back handling runs only when handleBack reports that nothing was handled.
     */
    @Override
    public void onBackPressed() {
        try {
            boolean back = handleBack();
            if (back == false) {
                super.onBackPressed();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Positions follow the order of addFragment calls. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
     * only the visible page reaches the resumed state. getPageTitle returns null, so the linked
     * tabs carry no text.
     */
    class MainPagerAdapter extends FragmentPagerAdapter {
        // Member variables.
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public MainPagerAdapter(FragmentManager fm) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }

        /**
         * Appends without checking for duplicates; setupPager guards against adding the same
         * fragment twice through its null checks.
         */
        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

    }

    /**
     * The transition feature must be requested before super.onCreate and setContentView. setupTabs
     * runs before checkPermissions, because a permission grant can start sign-in, and onSignedIn
     * uses the pager. The launch intent goes through onNewIntent last; since initialized is still
     * false, a room id there is only stored.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.chat_activity_main);
            setupTransitions();
            Toolbar toolbar = findViewById(R.id.toolbar);
            try {
                if (toolbar != null) {
                    setSupportActionBar(toolbar);
                    getSupportActionBar().setTitle("FamilyChat");
                }
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                View decor = getWindow().getDecorView();
                decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                androidx.appcompat.app.ActionBar actionbar = getSupportActionBar();
                // Avatar, title and subtitle views live inside the toolbar layout and are found
                // through it.
                avatarImage = toolbar.findViewById(R.id.logoBar);
                titleText = toolbar.findViewById(R.id.logoTitle);
                subtitleText = toolbar.findViewById(R.id.logoSubTitle);
                actionbar.setDisplayHomeAsUpEnabled(true);
                appLayout = findViewById(R.id.appBase);
                mainLayout = findViewById(R.id.mainBase);
                viewPager = findViewById(R.id.viewpager);
                fab = findViewById(R.id.fab);
                // The floating button is hidden at startup and not shown again in this class.
                fab.setVisibility(View.GONE);
            } catch (Exception e) {
            }
            setupTabs();
            checkPermissions();
            onNewIntent(getIntent());
        } catch (Exception e) {
        }
    }

    /**
     * Caches the menu items so updateMenuVisibility can toggle them, then applies visibility at
     * once in case a fragment has already reported itself.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.chat_menu_main, menu);
            profileMenuItem = menu.findItem(R.id.mnuProfile);
            changeAvatarMenuItem = menu.findItem(R.id.mnuChangeAvatar);
            clearAvatarMenuItem = menu.findItem(R.id.mnuClearAvatar);
            cameraAvatarMenuItem = menu.findItem(R.id.mnuCameraAvatar);
            updateMenuVisibility();
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * Removes both listeners so the static managers stop calling back into this destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            AvatarCache.removeListener(this);
        } catch (Exception e) {
        }
        try {
            AuthManager.removeListener(authListener);
        } catch (Exception e) {
        }
    }

    /**
     * An "id" extra opens the room at once if sign-in setup has run; otherwise it waits in
     * pendingRoomId for onSignedIn. Only plain-text ACTION_SEND is accepted, and a null extra is
     * turned into an empty string so no delivery is scheduled.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            String action = intent.getAction();
            String type = intent.getType();
            Bundle extras = intent.getExtras();
            if (extras != null) {
                if (extras.containsKey("id")) {
                    pendingRoomId = extras.getString("id");
                    if (initialized) showChatRoom(pendingRoomId, "");
                }
            }
            if (Intent.ACTION_SEND.equals(action) && type != null) {
                if ("text/plain".equals(type)) {
                    pendingSharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
                    if (pendingSharedText == null) {
                        pendingSharedText = "";
                    }
                    if (!pendingSharedText.equals("")) {
                        scheduleSharedText();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * The avatar items act only while the info page is current. The home and up items hide the
     * keyboard and then go back, and the keyboard step's failure, for example with no focused
     * view, is ignored. Recognised items return true; everything else goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem) {
        try {
            switch (menuitem.getItemId()) {
                case R.id.mnuProfile:
                    showInfoTab();
                    return true;
                case R.id.mnuChangeAvatar:
                    if (currentFragment instanceof ChatInfoFragment) {
                        ChatInfoFragment chatInfoFragment = (ChatInfoFragment) currentFragment;
                        chatInfoFragment.showAvatarGalleryDialog();
                    }
                    return true;
                case R.id.mnuCameraAvatar:
                    if (currentFragment instanceof ChatInfoFragment) {
                        ChatInfoFragment chatInfoFragment = (ChatInfoFragment) currentFragment;
                        chatInfoFragment.showAvatarCameraDialog();
                    }
                    return true;
                case R.id.mnuClearAvatar:
                    if (currentFragment instanceof ChatInfoFragment) {
                        ChatInfoFragment chatInfoFragment = (ChatInfoFragment) currentFragment;
                        chatInfoFragment.showClearAvatarDialog();
                    }
                    return true;
                case android.R.id.home:
                case R.id.home:
                case R.id.homeAsUp:
                    try {
                        InputMethodManager imm = (InputMethodManager)
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    } catch (Exception e) {
                    }
                    handleBack();
                    break;
                default:
                    return super.onOptionsItemSelected(menuitem);
            }
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * Stops pending shared-text attempts while paused; onResume schedules them again, so text is
     * not lost.
     */
    @Override
    public void onPause() {
        try {
            handler.removeCallbacks(sharedTextRunnable);
        } catch (Exception e) {
        }
        super.onPause();
    }

    /**
     * Code 1100 is the storage request and 10001 the camera request. A grant runs checkPermissions
     * again to continue the chain, while a denial or a cancelled request with empty results shows
     * a message and closes the activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        try {
            switch (requestCode) {
                case 1100:
                    // If request is cancelled, the result arrays are empty.
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        recheckPermissions();
                    } else {
                        Toast.makeText(MainChatActivity.this,
                                getString(R.string.permstorageaccess),
                                Toast.LENGTH_SHORT).show();
						finish();
                    }
                    return;
                case 10001:
                    // If request is cancelled, the result arrays are empty.
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        recheckPermissions();
                    } else {
                        Toast.makeText(MainChatActivity.this,
                                getString(R.string.permcamera),
                                Toast.LENGTH_SHORT).show();
						finish();
                    }
                    return;
                default:
                    super.onRequestPermissionsResult(requestCode,
                            permissions, grantResults);
                    return;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Schedules shared-text delivery every time the activity resumes, including the first time
     * after onCreate.
     */
    @Override
    public void onResume() {
        super.onResume();
        scheduleSharedText();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The profile item shows only on the group list, and the three avatar items only on the info
     * page. Items stay null until the menu is inflated, so calls made earlier change nothing. The
     * keyboard is hidden only once the menu exists.
     */
    public void updateMenuVisibility() {
        try {
            if (profileMenuItem != null) {
                if (currentFragment instanceof GroupListFragment) {
                    profileMenuItem.setVisible(true);
                } else {
                    profileMenuItem.setVisible(false);
                }
                try {
                    InputMethodManager imm = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {
                }
            }
            if (changeAvatarMenuItem != null) {
                if (currentFragment instanceof ChatInfoFragment) {
                    changeAvatarMenuItem.setVisible(true);
                } else {
                    changeAvatarMenuItem.setVisible(false);
                }
            }
            if (clearAvatarMenuItem != null) {
                if (currentFragment instanceof ChatInfoFragment) {
                    clearAvatarMenuItem.setVisible(true);
                } else {
                    clearAvatarMenuItem.setVisible(false);
                }
            }
            if (cameraAvatarMenuItem != null) {
                if (currentFragment instanceof ChatInfoFragment) {
                    cameraAvatarMenuItem.setVisible(true);
                } else {
                    cameraAvatarMenuItem.setVisible(false);
                }
            }
        } catch (Exception e) {
        }
    }
}
