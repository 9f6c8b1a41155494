/*
 * Signs the user in with Firebase Auth from a username and password form, creating the account on
 * first use, and moves to M3ULoadingActivity on success. The username becomes an e-mail address by
 * appending a fixed domain, and the address's existing sign-in methods decide between creating the
 * account and signing in. Each failure shows the same generic toast. onStart skips the form when a
 * Firebase user is already signed in.
 */
package com.albevo.wave_iptv;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;

public class LoginActivity extends BaseActivity {
    public EditText usernameField, passwordField;
    /**
     * Set in onCreate, which always runs before onStart reads it.
     */
    public FirebaseAuth auth;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_screen);

        // Initialize Firebase
        auth = FirebaseAuth.getInstance();

        usernameField = findViewById(R.id.username);
        passwordField = findViewById(R.id.password);
        Button loginButton = findViewById(R.id.loginButton);

        loginButton.setOnClickListener(v -> {
            String username = usernameField.getText().toString().trim();
            String password = passwordField.getText().toString().trim();
            // Only an empty password is caught locally; any other rejection comes back from
            // Firebase through the listeners below.
            if (password.isEmpty()) {
                Toast.makeText(LoginActivity.this, "Identifiants ou mot de passe incorrect",
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // Both fields were trimmed, so spaces around the password never reach Firebase; the
            // username plus this fixed suffix forms the account's e-mail address.
            String email = username + "@accounts.example";

            // Vérifier si l'utilisateur existe déjà
            auth.fetchSignInMethodsForEmail(email)
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        // The address counts as existing only when at least one sign-in method is
                        // listed; a null result or list sends it to the create branch.
                        boolean exists = task.getResult() != null && 
                                       task.getResult().getSignInMethods() != null &&
                                       !task.getResult().getSignInMethods().isEmpty();
                        
                        if (!exists) {
                            // Utilisateur n'existe pas, le créer
                            auth.createUserWithEmailAndPassword(email, password)
                                .addOnCompleteListener(createTask -> {
                                    if (createTask.isSuccessful()) {
                                        // Connexion réussie après création
                                        Intent intent = new Intent(LoginActivity.this, M3ULoadingActivity.class);
                                        // CLEAR_TOP with NEW_TASK, plus finish(), leaves no login
                                        // screen on the back stack to return to.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        Toast.makeText(LoginActivity.this, "Identifiants ou mot de passe incorrect",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                });
                        } else {
                            // Utilisateur existe, connexion normale
                            auth.signInWithEmailAndPassword(email, password)
                                .addOnCompleteListener(signInTask -> {
                                    if (signInTask.isSuccessful()) {
                                        // Connexion réussie
                                        Intent intent = new Intent(LoginActivity.this, M3ULoadingActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        Toast.makeText(LoginActivity.this, "Identifiants ou mot de passe incorrect",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                });
                        }
                    } else {
                        // A failed lookup, such as a network error, shows the same message as
                        // wrong credentials.
                        Toast.makeText(LoginActivity.this, "Identifiants ou mot de passe incorrect",
                                Toast.LENGTH_SHORT).show();
                    }
                });
        });
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Check if user is already signed in
        if (auth.getCurrentUser() != null) {
            Intent intent = new Intent(LoginActivity.this, M3ULoadingActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
    }
}
