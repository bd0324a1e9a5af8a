package com.qualarex.baby.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.qualarex.baby.R;
import com.qualarex.baby.core.InstagramApi;
import com.qualarex.baby.core.InstagramPrivateApi;
import com.qualarex.baby.preferences.AppPreferences;
import com.qualarex.baby.view.activity.base.BaseActivity;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    private EditText usernameET;
    private EditText passwordET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setTitle(R.string.login_title);
        usernameET = (EditText) findViewById(R.id.usernameET);
        passwordET = (EditText) findViewById(R.id.passwordET);
        findViewById(R.id.loginBTN).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(usernameET.getText().toString(), passwordET.getText().toString());
            }
        });
    }

    /**
     * On "ok" stores my id, user name and password (the token is stored by the login itself) and
     * opens the main screen with the free coins; otherwise stays with the server's message.
     */
    private void login(final String userName, final String password) {
        InstagramPrivateApi.login(new InstagramApi.OnInstaListener() {
            @Override
            public void success(JSONObject jsonObject) {
                JSONObject user = jsonObject.optJSONObject("logged_in_user");
                if (!"ok".equals(jsonObject.optString("status")) || user == null) {
                    Toast.makeText(getApplicationContext(), jsonObject.optString("message", getString(R.string.login_failed)),
                            Toast.LENGTH_LONG).show();
                    return;
                }
                AppPreferences.setMyId(getApplicationContext(), user.optLong("pk") + "");
                AppPreferences.setUserName(getApplicationContext(), userName);
                AppPreferences.setPassword(getApplicationContext(), password);
                Intent i = new Intent(getActivity(), MainActivity.class);
                i.putExtra(MainActivity.ADD_10_COINS, true);
                startActivity(i);
                finish();
            }

            @Override
            public void failure() {
                Toast.makeText(getApplicationContext(), R.string.login_failed, Toast.LENGTH_LONG).show();
            }
        }, getApplicationContext(), userName, password);
    }
}
