/*
 * Shows the e-mail and password form and signs the user in with Firebase e-mail/password
 * authentication. onCreate builds the form, taking its hints and button text from the shared
 * remote-config translations. onStart sends an already signed-in user straight to the logged-in
 * screen. Text watchers recolor the button as the fields fill. A click checks for empty fields and
 * the e-mail format before calling signIn. Its callback either opens the logged-in screen and
 * finishes this one, or shows a toast and hides the overlay.
 */
package com.dorrevel.dorrevel.Activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dorrevel.dorrevel.Config.FirebaseConfig;
import com.dorrevel.dorrevel.R;
import com.dorrevel.dorrevel.Utils.FormatValidator;
import com.dorrevel.dorrevel.Utils.ShapeDrawer;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class LoginActivity extends AppCompatActivity {

    private FirebaseAuth mAuth;

    private Button buttonLogin;
    private EditText editTextUsername;
    private EditText editTextPassword;
    private LinearLayout loadingSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This loading layout is replaced at once when initLayout sets layout_login.
        setContentView(R.layout.screen_loading);

        mAuth = FirebaseAuth.getInstance();

        initLayout();
    }


    @Override
    public void onStart() {
        super.onStart();

        FirebaseUser currentUser = mAuth.getCurrentUser();
        // onStart runs after onCreate, so loadingSpinner already exists when updateUIOnSignIn
        // hides it.
        if (currentUser != null)
            updateUIOnSignIn(currentUser);
    }

    private void initSpinner(){

        loadingSpinner = findViewById(R.id.loginSpinnerLayout);

        ProgressBar spinner = findViewById(R.id.spinnerLogin);
        spinner.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.colorEwiserBlue), PorterDuff.Mode.SRC_IN);

        loadingSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                  //Prevent cancelling by clicking on background
            }
        });

        // Hidden at start. signIn shows it, and updateUIOnSignIn hides it again on both outcomes.
        loadingSpinner.setVisibility(View.GONE);
    }

    private void initLayout(){

        // initSpinner, configureElements and translateTexts all look up views in this layout, so
        // it must be set before them.
        setContentView(R.layout.layout_login);

        initSpinner();
        configureElements();
        translateTexts();
    }

    private void configureElements(){
        // Assign elements
        View mainBackground = findViewById(R.id.viewLoginBackground);
        editTextUsername = findViewById(R.id.editTextUsername);
        editTextPassword = findViewById(R.id.editTextPassword);
        buttonLogin = findViewById(R.id.buttonLogin);

        //Set editTexts and hint colors
        editTextUsername.setTextColor(ContextCompat.getColor(this,R.color.colorEwiserBlue));
        editTextPassword.setTextColor(ContextCompat.getColor(this,R.color.colorEwiserBlue));

        editTextUsername.setHintTextColor(ContextCompat.getColor(this,R.color.colorGrey));
        editTextPassword.setHintTextColor(ContextCompat.getColor(this,R.color.colorGrey));

        // Only afterTextChanged does work: every edit of either field re-checks the button color.
        editTextUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkButtonState();
            }
        });

        editTextPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkButtonState();
            }
        });


        //Set elements background
        mainBackground.setBackground(ShapeDrawer.drawCustomRectangle(Color.WHITE, Color.WHITE, 2, 16));
        editTextUsername.setBackground(ShapeDrawer.drawEditTextShape());
        editTextPassword.setBackground(ShapeDrawer.drawEditTextShape());
        buttonLogin.setBackground(ShapeDrawer.drawButtonShapeFilled());

        // Configure Log in button
        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String userName = editTextUsername.getText().toString();
                String password = editTextPassword.getText().toString();

                //Check inputs
                if (userName.length() == 0 || password.length() == 0){
                    // An empty field stops sign-in before the format check. For example, a valid
                    // e-mail with an empty password only shows the empty-fields toast.
                    notifyFieldEmpty();
                }
                else {
                    // Check user name format
                    if (FormatValidator.isValidEmail(userName)) {
                        // Only an address that FormatValidator accepts reaches Firebase. The
                        // password is sent exactly as typed.
                        signIn(userName, password);
                    } else
                        notifyInvalidUserFormat();
                }
            }
        });
    }

    private void checkButtonState(){
        // The button stays clickable in both states. Its text color only shows whether both fields
        // have text, and the click handler repeats the check itself.
        if (editTextUsername.getText().length() > 0 && editTextPassword.getText().length() > 0)
            buttonLogin.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
        else
            buttonLogin.setTextColor(ContextCompat.getColor(this, R.color.colorGrey));
    }

    private void signIn(String userName, String password) {

        loadingSpinner.setVisibility(View.VISIBLE);
        mAuth.signInWithEmailAndPassword(userName, password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>(){
                   @Override
                    public void onComplete(@NonNull Task<AuthResult> task){
                       if (task.isSuccessful()) {
                           // Sign in success, update UI with the signed-in user's information
                           FirebaseUser user = mAuth.getCurrentUser();
                           updateUIOnSignIn(user);
                       } else {
                           // If sign in fails, display a message to the user.
                           Toast.makeText(LoginActivity.this,
                                   FirebaseConfig.getSharedInstance().getTranslation("login_failed_alert_message"),
                                   Toast.LENGTH_SHORT).show();
                           // Passing null only hides the overlay, and the fields keep their text
                           // for another try.
                           updateUIOnSignIn(null);
                       }
                    }

                });
    }

    /**
     * A non-null user starts LoggedInRootActivity and finishes this activity, so Back does not
     * lead to the form.
     */
    private void updateUIOnSignIn(FirebaseUser user){

        if (user != null) {
            Intent intent = new Intent(this, LoggedInRootActivity.class);
            startActivity(intent);
            loadingSpinner.setVisibility(View.GONE);
            finish();
        }
        else {
            loadingSpinner.setVisibility(View.GONE);
        }

    }

    private void notifyInvalidUserFormat(){
        Toast.makeText(this,
                FirebaseConfig.getSharedInstance().getTranslation("invalid_email_format"),
                Toast.LENGTH_SHORT)
                .show();
    }

    private void notifyFieldEmpty(){
        Toast.makeText(this,
                FirebaseConfig.getSharedInstance().getTranslation("login_empty_fields"),
                Toast.LENGTH_SHORT)
                .show();
    }

    private void translateTexts(){
        editTextUsername.setHint(FirebaseConfig.getSharedInstance().getTranslation("login_username_placeholder"));
        editTextPassword.setHint(FirebaseConfig.getSharedInstance().getTranslation("login_password_placeholder"));
        // The button uses the same "welcome_button_title" key as the welcome screen's button.
        buttonLogin.setText(FirebaseConfig.getSharedInstance().getTranslation("welcome_button_title"));
    }
}
