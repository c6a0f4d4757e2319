package com.telletia.farmslot.screens;

import com.telletia.infra.activities.AppGenActivity;

/**
 * The base of this game's screens: every member they use comes from AppGenActivity.
 */
public abstract class ApplicationActivity extends AppGenActivity {
}
