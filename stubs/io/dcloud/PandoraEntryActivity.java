package io.dcloud;

import android.app.Activity;

/**
 * Stand-in for the uni-app host's main activity (DCloud's runtime, served by no registry here):
 * the screen the host shows its pages in. The project's code only checks for this type.
 */
public class PandoraEntryActivity extends Activity {
}
