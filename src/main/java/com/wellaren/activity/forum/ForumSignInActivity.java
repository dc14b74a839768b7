/*
 * Builds a three-view form in code and, on the button, saves the typed name and password for the
 * intent's module through CredentialStore, then finishes with RESULT_OK without contacting the
 * server. MainActivity refreshes on request code 3, and the tests expect the new name on the
 * account card once that reload finishes.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.Secondary.results.Yemen.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.model.ForumAccount;

/**
 * Stores the user name and password that the forum account signs in with on its next load.
 */
public class ForumSignInActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final EditText username = new EditText(this);
        username.setHint(R.string.user_name);
        final EditText password = new EditText(this);
        password.setHint(R.string.password);
        // The password variation only works combined with the text class; together they mask the
        // typed characters.
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        Button signIn = new Button(this);
        signIn.setText(R.string.sign_in);
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ApplicationContext appContext = (ApplicationContext) getApplication();
                // A missing ARG_MODULE_ID extra falls back to 0, so the credentials would be
                // stored under module 0's keys.
                ForumAccount account = appContext.accountStore.getAccount(getIntent().getLongExtra("ARG_MODULE_ID", 0));
                // getText().toString() is never null, so an empty field stores an empty string
                // instead of removing the key.
                appContext.credentialStore.setUsername(account, username.getText().toString());
                appContext.credentialStore.setPassword(account, password.getText().toString());
                setResult(RESULT_OK);
                finish();
            }
        });
        // Child order matters: the tests read children 0, 1 and 2 as name, password and button.
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(username);
        layout.addView(password);
        layout.addView(signIn);
        setContentView(layout);
    }
}
