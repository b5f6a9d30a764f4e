/*
 * Starts the app by showing a non-cancelable loading dialog while FirebaseService loads config
 * data with the argument "hu", then routes on the result. When loading completes, a signed-in user
 * goes straight to the logged-in screen. Otherwise the welcome layout appears, with texts from the
 * loaded translations and a button that leads to the login screen. onBoardScreenShown keeps
 * onStart from showing the dialog again over the welcome screen.
 */
package com.dorrevel.dorrevel.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorrevel.dorrevel.Config.FirebaseConfig;
import com.dorrevel.dorrevel.R;
import com.dorrevel.dorrevel.Service.FirebaseService;
import com.dorrevel.dorrevel.Utils.LoadingScreen;
import com.dorrevel.dorrevel.Utils.ShapeDrawer;
import com.google.firebase.auth.FirebaseAuth;

public class OnBoardActivity extends AppCompatActivity implements FirebaseService.IFirebaseListener {

    private LoadingScreen loadingScreen;
    private boolean onBoardScreenShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        loadingScreen = new LoadingScreen(this, R.style.AppTheme, R.color.colorEwiserBackground);
        loadingScreen.setCancelable(false);

        // Everything that reads FirebaseConfig translations is built only in onLoadCompleted,
        // after this load has finished.
        FirebaseService.loadConfigData("hu", this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Show loading screen, unless the welcome screen is already up
        if (!onBoardScreenShown)
            loadingScreen.show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismissing on stop keeps the dialog from outliving a hidden or finished activity.
        // onStart shows it again while the welcome screen is still not up.
        if (loadingScreen.isShowing())
            loadingScreen.dismiss();
    }

    /**
     * Left empty: on failure or cancellation the loading dialog stays as it is.
     */
    @Override
    public void onLoadFailed() {

    }

    @Override
    public void onLoadCancelled(String message) {

    }

    @Override
    public void onLoadCompleted() {

        // Check if the user is already logged in
        if (FirebaseAuth.getInstance().getCurrentUser() != null){

            Intent mainActivityIntent = new Intent(OnBoardActivity.this, LoggedInRootActivity.class);
            startActivity(mainActivityIntent);
            finish();
        }
        else
            initOnBoardScreen();
    }

    private void initOnBoardScreen(){

        // Set Layout
        setContentView(R.layout.layout_onboard);

        translateTexts();

        configureLoginButton();

        // Set before dismissing, so that a later onStart does not show the loading dialog over the
        // welcome screen.
        onBoardScreenShown = true;
        loadingScreen.dismiss();
    }

    private void configureLoginButton(){

        // Login button action
        Button buttonLogin = findViewById(R.id.buttonLogin);
        buttonLogin.setText(FirebaseConfig.getSharedInstance().getTranslation("welcome_button_title"));
        buttonLogin.setBackground(ShapeDrawer.drawButtonShape());

        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent loginActivityIntent = new Intent(OnBoardActivity.this, LoginActivity.class);
                startActivity(loginActivityIntent);
                // finish() takes the welcome screen off the back stack once the login screen
                // opens.
                finish();
            }
        });
    }

    private void translateTexts(){

        TextView welcomeTitleTV = findViewById(R.id.textViewWelcome);
        TextView welcomeMessageTV = findViewById(R.id.textViewMessage);
        welcomeTitleTV.setText(FirebaseConfig.getSharedInstance().getTranslation("welcome_title"));
        welcomeMessageTV.setText(FirebaseConfig.getSharedInstance().getTranslation("welcome_text"));
    }
}
