// Stand-in for the Instabug SDK's AnnouncementActivity: the screen an announcement is shown on (extra "announcement").
package com.instabug.survey.announcements.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.instabug.survey.fetch.model.Announcement;

public class AnnouncementActivity extends Activity {
    private Announcement announcement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        announcement = (Announcement) getIntent().getSerializableExtra("announcement");
    }
}
