package com.alvanor.wordscramble;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.parse.PushService;
import com.parse.SignUpCallback;
import com.alvanor.utils.DialogUtils;
import com.alvanor.worddown.R;

/**
 * Provides users with the ability to register to the game.
 */
public class RegisterActivity extends Activity {
    private EditText emailTextField;
    private EditText usernameTextField;
    private EditText passwordTextField;
    private EditText confirmPasswordTextField;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_layout);

        emailTextField = (EditText)findViewById(R.id.emailTextField);
        usernameTextField = (EditText)findViewById(R.id.usernameField);
        passwordTextField = (EditText)findViewById(R.id.passwordField);
        confirmPasswordTextField = (EditText)findViewById(R.id.confirmPasswordField);
    }

    /**
     * Checks to determine fields are appropriately set
     * and that a username and e-mail are not already in use.
     * If so it will register the new user.
     * @param view
     */
    public void createAccountButtonClicked(View view) {
        final String email = emailTextField.getText().toString();
        final String username = usernameTextField.getText().toString();
        final String password = passwordTextField.getText().toString();
        String confirmPassword = confirmPasswordTextField.getText().toString();

        // Checks run in order and the first failure shows its toast and returns, so only one
        // message appears per click.
        if (email.equals("") || username.equals("") || password.equals("") || confirmPassword.equals("")) {
            Toast.makeText(this, "Please fill out all fields", Toast.LENGTH_SHORT).show();
            return;
        } else if (!isValidEmail(email)) {
            Toast.makeText(this, "Invalid E-mail", Toast.LENGTH_SHORT).show();
            return;
        } else if (!password.equals(confirmPassword)) {
            Toast.makeText(this, "Passwords do not match", Toast.LENGTH_SHORT).show();
            return;
        }
        // The username is checked only after the email and password checks pass, so its message
        // never shows alongside theirs.
        if (!isValidUsername(username)) {
        	Toast.makeText(this, "Your username can only have alphanumeric characters", Toast.LENGTH_SHORT).show(); 
        	return;
        }
        // Every path dismisses this dialog: a sign-up failure, or the login callback on success or
        // failure.
        final ProgressDialog dialog = DialogUtils.getProgressDialog("Creating User", this);
        dialog.show();

        ParseUser user = new ParseUser();
        user.setUsername(username);
        user.setPassword(password);
        user.setEmail(email);

        user.signUpInBackground(new SignUpCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    Toast.makeText(RegisterActivity.this, "Registration successful.", Toast.LENGTH_SHORT).show();
                    
                  //account is confirmed, login the user and start the channel
                    ParseUser.logInInBackground(username, password, new LogInCallback() {
                        @Override
                        public void done(ParseUser user, ParseException parseException) {
                            dialog.dismiss();
                                    
                            if (user != null) {
                                // Uses the same prefix as LoginActivity, so registering and
                                // logging in subscribe to the same per-user channel name.
                                String parseUserName = LoginActivity.CHANNEL_PREFIX + ParseUser.getCurrentUser().getUsername();
                                PushService.subscribe(RegisterActivity.this, parseUserName, GameSelectionActivity.class);
                                ParseInstallation.getCurrentInstallation().saveInBackground();

                                Intent gameSelectionIntent = new Intent(RegisterActivity.this, GameSelectionActivity.class);
                                startActivity(gameSelectionIntent);
                                // Finishing removes registration from the back stack, so Back from
                                // game selection does not return here.
                                finish();
                            } else {
                                parseException.printStackTrace();
                                Toast.makeText(RegisterActivity.this, parseException.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    dialog.dismiss();
                    e.printStackTrace();
                    String outputMessage = e.getMessage();
                    Toast.makeText(RegisterActivity.this, outputMessage, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    
    /**
     * Checks to see if an e-mail is valid.
     * 
     * @param target The string to validate for proper e-mail pattern.
     * @return True if target matches a valid e-mail pattern, false otherwise
     */
    public static boolean isValidEmail(String target) {
        // matches() requires the whole string to fit the pattern, not just a part of it.
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
    
    /**
     * Checks to see if a username is valid.
     * A valid username is one that is alphanumeric.
     * 
     * @param target The string to validate for proper username pattern
     * @return True if target matches a valid username pattern, false otherwise
     */
    public static boolean isValidUsername(String target) {
    	// The whole string must match, and "+" rejects an empty one; only ASCII letters and digits
    	// pass, so "bob42" is accepted and "bob_42" is not.
    	return	target.matches("[A-Za-z0-9]+");
    }
}
