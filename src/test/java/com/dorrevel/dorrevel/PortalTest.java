/*
 * Tests the signed-in portal under Robolectric: the web view's page and token header, the spinner
 * and error text driven by its client, SSL handling, the drawer menu and logout. Before each test
 * a user signs in through the real welcome and sign-in screens via SignInTest's helpers, and the
 * activity the form started becomes the portal. The drawer moves only while the window is drawn,
 * so settle idles the looper, draws the decor view into a bitmap and idles again. openDrawer and
 * each tap on a menu entry are followed by settle. tap finds a menu item's view by walking the
 * drawer's view tree.
 */
package com.dorrevel.dorrevel;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.design.internal.NavigationMenuItemView;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dorrevel.dorrevel.Activities.LoggedInRootActivity;
import com.dorrevel.dorrevel.Activities.LoginActivity;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.Map;

/** The portal, its drawer menu and logout, reached by signing in through the app. */
@RunWith(RobolectricTestRunner.class)
public class PortalTest {

    /**
     * Set afresh by signInThroughTheApp before each test; shadowWebView exposes the last URL
     * loaded and its extra headers.
     */
    private Activity portal;
    private WebView webView;
    private ShadowWebView shadowWebView;

    @Before
    public void signInThroughTheApp() throws Exception {
        Activity login = SignInTest.openLogin();
        SignInTest.submit(login, "kovacs.anna@dorrevel.hu", "Tavasz2026");
        // Runs what the sign-in queued on the main looper, so the portal has been started before
        // Launch.next reads it.
        shadowOf(getMainLooper()).idle();
        portal = Launch.next(login);
        webView = portal.findViewById(R.id.webView);
        shadowWebView = shadowOf(webView);
    }

    private String token() {
        // With forceRefresh false and a token under an hour old, the task is already complete, so
        // getResult can be read at once.
        return FirebaseAuth.getInstance().getCurrentUser().getIdToken(false).getResult().getToken();
    }

    private DrawerLayout openDrawer() {
        portal.findViewById(R.id.buttonMenu).performClick();
        settle();
        DrawerLayout drawer = portal.findViewById(R.id.drawer_layout);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        return drawer;
    }

    /** Lets the drawer's animation run: it advances only while the window is drawn. */
    private void settle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        View decor = portal.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so this relies on setup having laid out the
        // window.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        // A second idle runs whatever the drawn frame posted.
        shadowOf(getMainLooper()).idle();
    }

    private void tap(MenuItem item, View view) {
        // Depth-first search matching by identity of the item data; clicking the found view goes
        // through the navigation view's own selection handling, and nothing happens if no view
        // matches.
        if (view instanceof NavigationMenuItemView && ((NavigationMenuItemView) view).getItemData() == item)
            view.performClick();
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                tap(item, ((ViewGroup) view).getChildAt(i));
    }

    @Test
    public void portalLoadsDailyPageWithTheUsersToken() {
        assertTrue(portal instanceof LoggedInRootActivity);
        assertEquals("https://portal.example/app/daily", shadowWebView.getLastLoadedUrl());
        // The page request carries the signed-in user's ID token in a header named token.
        assertEquals(token(), shadowWebView.getLastAdditionalHttpHeaders().get("token"));
    }

    @Test
    public void reopeningAfterTheTokenExpiredLoadsWithAFreshToken() throws Exception {
        // Two hours pass the one-hour token lifetime, so the next getIdToken refreshes
        // asynchronously and the reopened portal must wait for the fresh token instead of sending
        // the old one.
        shadowOf(getMainLooper()).idleFor(Duration.ofHours(2));
        // Relaunching with a user still signed in skips the welcome screen and starts the portal
        // directly.
        ShadowWebView reopened = shadowOf((WebView) Launch.next(Launch.launch()).findViewById(R.id.webView));

        assertEquals("https://portal.example/app/daily", reopened.getLastLoadedUrl());
        // Launch.next has already idled the looper, so the refresh has run and token() returns the
        // new token.
        assertEquals(token(), reopened.getLastAdditionalHttpHeaders().get("token"));
    }

    @Test
    public void spinnerAndErrorFollowThePageLoad() {
        // The client's callbacks are called by hand, since Robolectric's web view loads nothing.
        WebViewClient client = shadowWebView.getWebViewClient();
        View spinner = portal.findViewById(R.id.webViewSpinnerLayout);
        TextView error = portal.findViewById(R.id.textViewErrorInfo);

        client.onPageStarted(webView, "https://portal.example/app/daily", null);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // An error on the main page between start and finish hides both spinner and page and shows
        // the code with a connection hint; -2 is WebViewClient.ERROR_HOST_LOOKUP.
        client.onReceivedError(webView, -2, "host lookup", "https://portal.example/app/daily");
        client.onPageFinished(webView, "https://portal.example/app/daily");
        assertEquals(View.GONE, spinner.getVisibility());
        assertEquals(View.GONE, webView.getVisibility());
        assertEquals("Hiba történt! (-2)\nKérjük ellenőrizze az internetkapcsolatot!", error.getText().toString());

        // A new start clears the error text, and the page shows again once that load finishes.
        client.onPageStarted(webView, "https://portal.example/app/daily", null);
        assertEquals(View.GONE, error.getVisibility());
        client.onPageFinished(webView, "https://portal.example/app/daily");
        assertEquals(View.VISIBLE, webView.getVisibility());

        // A failed image of the shown page leaves the page up.
        client.onReceivedError(webView, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://portal.example/app/logo.png"); }
            // isForMainFrame false marks the failure as a subresource of the page, not the page
            // itself.
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        }, new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "host lookup"; }
        });
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void sslErrorCancelsTheLoad() {
        // Set only by the handler's cancel, so the test proves the client cancels rather than
        // proceeds.
        final boolean[] cancelled = new boolean[1];
        shadowWebView.getWebViewClient().onReceivedSslError(webView, new SslErrorHandler() {
            @Override
            public void cancel() { cancelled[0] = true; }
        }, null);
        assertTrue(cancelled[0]);
    }

    /**
     * The flags must equal exactly NEW_TASK | CLEAR_TASK, so any extra flag fails, and the
     * activity left behind must already be finishing.
     */
    static void assertSignInWithClearedBackStack(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
        assertTrue(from.isFinishing());
    }

    @Test
    public void portalWithNobodySignedInGoesToSignIn() {
        FirebaseAuth.getInstance().signOut();
        // Built directly with nobody signed in, the portal must redirect to sign-in during setup.
        assertSignInWithClearedBackStack(Robolectric.buildActivity(LoggedInRootActivity.class).setup().get());
    }

    @Test
    public void drawerListsActiveEntriesAndLoadsTheTappedOne() {
        DrawerLayout drawer = openDrawer();

        Menu menu = ((NavigationView) portal.findViewById(R.id.nav_view)).getMenu();
        // The default configuration holds four menu entries but only three appear, so the drawer
        // leaves one out.
        assertEquals(3, menu.size());
        assertEquals("Napi adatok", menu.getItem(0).getTitle());
        assertEquals("Profil", menu.getItem(2).getTitle());
        assertTrue(menu.getItem(0).isChecked());

        // Tapping the second entry moves the check mark, closes the drawer and loads its invoices
        // page, again with the token header.
        tap(menu.getItem(1), drawer);
        settle();
        assertTrue(menu.getItem(1).isChecked());
        assertFalse(menu.getItem(0).isChecked());
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertEquals("https://portal.example/app/invoices", shadowWebView.getLastLoadedUrl());
        assertEquals(token(), shadowWebView.getLastAdditionalHttpHeaders().get("token"));
    }

    @Test
    public void tappingTheCheckedEntryOnlyClosesTheDrawer() {
        DrawerLayout drawer = openDrawer();
        // Marks the web view so any reload would show: the tapped entry is already checked, so the
        // URL must still be about:blank afterwards.
        webView.loadUrl("about:blank");
        tap(((NavigationView) portal.findViewById(R.id.nav_view)).getMenu().getItem(0), drawer);
        settle();

        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertEquals("about:blank", shadowWebView.getLastLoadedUrl());
    }

    private AlertDialog askLogout() {
        portal.findViewById(R.id.buttonSignOut).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The support AlertDialog shows its message in the platform's android.R.id.message view.
        assertEquals("Biztosan ki akar jelentkezni?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    @Test
    public void logoutSignsOutAndOpensSignInWithClearedBackStack() {
        askLogout().getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Idles so the sign-out and the start of the sign-in form have run before the checks.
        shadowOf(getMainLooper()).idle();

        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertSignInWithClearedBackStack(portal);
    }

    @Test
    public void logoutNemStays() {
        // The negative button only dismisses the dialog; the user stays signed in and the portal
        // stays open.
        askLogout().getButton(Dialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();

        assertTrue(FirebaseAuth.getInstance().getCurrentUser() != null);
        assertFalse(portal.isFinishing());
    }
}
