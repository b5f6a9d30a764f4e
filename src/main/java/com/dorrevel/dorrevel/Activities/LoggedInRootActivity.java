/*
 * Hosts the signed-in part of the app as a WebView page with a navigation drawer, an error text
 * and a loading overlay. When no Firebase user exists it goes to the login screen. Otherwise it
 * fetches the user's ID token and only then builds the error view, the WebView, the drawer menu
 * and the sign-out button, in that order. The WebView client switches the overlay, the error text
 * and the page as pages start, finish or fail. Drawer items, built from the shared remote
 * configuration, load their paths into the same WebView with the token header.
 */
package com.dorrevel.dorrevel.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorrevel.dorrevel.Config.FirebaseConfig;
import com.dorrevel.dorrevel.Config.MenuItem;
import com.dorrevel.dorrevel.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GetTokenResult;

import java.util.ArrayList;
import java.util.HashMap;

public class LoggedInRootActivity extends AppCompatActivity {

    private FirebaseAuth mAuth;
    private LinearLayout loadingSpinner;
    private TextView textViewError;
    /**
     * Extra headers for the two loadUrl calls in this class. It holds only the "token" entry, and
     * stays empty if fetching the token failed.
     */
    private HashMap<String, String> httpHeader;
    private DrawerLayout drawerLayout;

    /**
     * Base of the first page only: "/daily" is appended at start-up, while drawer items use the
     * configured frontend base URL instead.
     */
    private String whiteListedUrl = "https://portal.example/app";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_logged_in_root);

        mAuth = FirebaseAuth.getInstance();

        // With no signed-in user, logout() skips signOut, opens the login screen and finishes this
        // activity, and none of the views below are set up.
        if (mAuth.getCurrentUser() == null)
            logout();
        else{
            httpHeader = new HashMap<>();
            // The ID token goes out as a "token" request header only on the loadUrl calls made in
            // this class. Links the page follows by itself do not carry it.
            // An expired cached token is refreshed first, so the views are set up once it is there.
            mAuth.getCurrentUser().getIdToken(false).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                @Override
                public void onComplete(Task<GetTokenResult> task) {
                    // A failed token fetch still builds the views, so the first page then loads
                    // without the header.
                    if (task.isSuccessful())
                        httpHeader.put("token", task.getResult().getToken());

                    // initErrorView must come before initWebService, because the page callbacks
                    // read textViewError. initMenu comes after it because menu clicks use webView
                    // and loadingSpinner, which initWebView sets.
                    initErrorView();
                    initWebService();
                    initMenu();
                    initLogoutButton();
                }
            });
        }
    }

    private void initLogoutButton() {
        ImageButton buttonSignout = findViewById(R.id.buttonSignOut);

        buttonSignout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder logoutAlertDialog = new AlertDialog.Builder(LoggedInRootActivity.this)
                        .setMessage("Biztosan ki akar jelentkezni?")
                        .setPositiveButton("Igen", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                logout();
                            }
                        })
                        .setNegativeButton("Nem", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                logoutAlertDialog.create().show();
            }
        });
    }

    private void initErrorView(){
        textViewError = findViewById(R.id.textViewErrorInfo);
        textViewError.setVisibility(View.GONE);
    }

    private void initLoadingSpinner(){
        loadingSpinner = findViewById(R.id.webViewSpinnerLayout);

        ProgressBar spinner = findViewById(R.id.spinnerWebView);
        // SRC_IN tints the indeterminate drawable with colorEwiserBlue while keeping its shape.
        spinner.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.colorEwiserBlue), PorterDuff.Mode.SRC_IN);

        loadingSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Prevent cancelling by clicking on background
            }
        });
    }

    private void initWebService(){
        initWebView();
        // The overlay exists by now, since initWebView calls initLoadingSpinner before this load
        // starts.
        webView.loadUrl(whiteListedUrl + "/daily", httpHeader);
    }

    private void initWebView(){
        webView = findViewById(R.id.webView);
        initLoadingSpinner();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

                //Reject pages whose certificate fails validation
                handler.cancel();
            }

            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // On API 23 and up, the base implementation forwards main-frame errors to the
                // older overload below, so both handlers run for them with the same code. A failed
                // image or script of a shown page leaves the page up.
                super.onReceivedError(view, request, error);
                if (request.isForMainFrame()) {
                    hideWebView();
                    showError(error.getErrorCode(), error.getDescription().toString());
                }
            }

            // The older callback reports failures of the main page, so it hides the page without
            // checking which request failed.
            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                hideWebView();
                showError(errorCode, description);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                // The overlay shows on every page start, including navigations the page makes by
                // itself. Old error text is hidden so that onPageFinished can tell whether this
                // load failed.
                loadingSpinner.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
                hideError();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadingSpinner.setVisibility(View.GONE);
                // When a failed load also reaches onPageFinished, textViewError is already
                // visible, so the page stays hidden. Example: code -6 hides the WebView and shows
                // "(-6)" in the text, and this check leaves the page hidden.
                if (textViewError.getVisibility() == View.GONE)
                    showWebView();
            }
        });

        webView.setWebChromeClient(new WebChromeClient());
        // JavaScript and DOM storage are switched on so the loaded web app's scripts and local
        // storage work inside the WebView.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
    }

    private void showError(int errorCode, String description){
        // Only errorCode goes into the text, in parentheses after the first line. description is
        // passed in but not used here.
        String errorMessage = "Hiba történt!" + " (" + errorCode +")" + "\nKérjük ellenőrizze az internetkapcsolatot!" ;
        textViewError.setText(errorMessage);
        textViewError.setVisibility(View.VISIBLE);
    }

    private void hideError(){
        textViewError.setVisibility(View.GONE);
    }

    private void hideWebView(){
        webView.setVisibility(View.GONE);
    }

    private void showWebView(){webView.setVisibility(View.VISIBLE);}

    private void initMenuButton(){
        ImageButton btnMenu = findViewById(R.id.buttonMenu);
        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // drawerLayout is assigned in initMenu just before this listener is attached, so
                // it is set by the time of any click.
                drawerLayout.openDrawer(Gravity.START);
            }
        });
    }

    private void initMenu(){
        drawerLayout = findViewById(R.id.drawer_layout);
        initMenuButton();
        initMenuItems();
    }

    /**
     * Adds one checkable drawer item per active config entry, in list order, titled by the
     * translation of its text ID. Inactive entries are skipped, so a drawer position need not
     * equal the list index.
     */
    private void initMenuItems() {
        final Menu navigationMenu = ((NavigationView) findViewById(R.id.nav_view)).getMenu();
        final ArrayList<MenuItem> menuItems = FirebaseConfig.getSharedInstance().getMenuItems();

        for (int menuIndex = 0; menuIndex < menuItems.size();menuIndex++){
            final MenuItem menuItem =  menuItems.get(menuIndex);

            if (menuItem.isActive())
            {
                navigationMenu.add(FirebaseConfig.getSharedInstance().getTranslation(menuItem.getTextID()));
                // The item just added is the last one in the menu, so it is taken at index size()
                // - 1.
                final android.view.MenuItem navigationItem = navigationMenu.getItem(navigationMenu.size() - 1);
                navigationItem.setCheckable(true);

                navigationItem.setOnMenuItemClickListener(new android.view.MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(android.view.MenuItem item) {

                        // Tapping the item that is already checked only closes the drawer and
                        // reloads nothing.
                        if (item.isChecked()) {
                            drawerLayout.closeDrawers();
                            return false;
                        }

                        // The URL is plain concatenation, so base and path must agree on the slash
                        // between them. For example, base "X" and path "/news" give "X/news",
                        // which loads with the token header.
                        loadingSpinner.setVisibility(View.VISIBLE);
                        item.setChecked(true);
                        String menuPath = menuItem.getActionPath();
                        String baseURL = FirebaseConfig.getSharedInstance().getFrontendBaseUrl();

                        drawerLayout.closeDrawers();
                        String url = baseURL + menuPath;

                        webView.loadUrl(url, httpHeader);

                        return true;
                    }
                });
            }
        }
        // The first item starts checked, so a first tap on it only closes the drawer.
        if (navigationMenu.size() > 0)
            navigationMenu.getItem(0).setChecked(true);
    }

    private void logout(){

        if (mAuth == null)
            mAuth = FirebaseAuth.getInstance();

        // signOut runs only when a user exists. Without one, this method just navigates to the
        // login screen.
        if (mAuth.getCurrentUser() != null)

            mAuth.signOut();

        Intent intent = new Intent (this, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK empties the current task before the login screen starts, so
        // Back cannot return to a signed-in screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
