package com.qualarex.baby.view.activity;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.widget.CompoundButton;

import com.qualarex.baby.R;
import com.qualarex.baby.core.services.CheckChangeStatusService;
import com.qualarex.baby.preferences.AppPreferences;
import com.qualarex.baby.view.activity.base.BaseActivity;

public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        enableHomeUpBack();
        setTitle(R.string.settings_title);
        SwitchCompat historySW = (SwitchCompat) findViewById(R.id.historySW);
        historySW.setChecked(AppPreferences.Settings.isHistoryParseEnable(getApplicationContext()));
        historySW.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPreferences.Settings.setHistoryParseEnable(getApplicationContext(), isChecked);
                if (isChecked) {
                    startService(new Intent(getActivity(), CheckChangeStatusService.class));
                } else {
                    ((AlarmManager) getSystemService(Context.ALARM_SERVICE))
                            .cancel(CheckChangeStatusService.getPendingIntent(getActivity()));
                }
            }
        });
    }
}
