/*
 * Robolectric tests run PermissionUtil's xml() request against the permissions the app's manifest
 * requests. When all of them are granted, the callback fires at once with an empty array and
 * nothing is requested. When some are denied, the util asks only for those and reports the ones
 * still denied through handleResult.
 */
package com.lorrovik.alib.utils.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.lorrovik.alib.base.TransparentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilTest {
    private final List<String[]> answers = new ArrayList<>();

    /**
     * Reads every permission the package manifest requests, so a test can grant all of them before
     * denying a few.
     */
    private String[] manifestPermissions() throws Exception {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo("cn.obtafen.wanyuanyun", PackageManager.GET_PERMISSIONS).requestedPermissions;
    }

    @Test
    public void everythingGrantedAnswersAtOnce() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(manifestPermissions());
        TransparentActivity activity = Robolectric.setupActivity(TransparentActivity.class);

        PermissionUtil.with(activity).callback(answers::add).xml().request();

        assertEquals(1, answers.size());
        assertEquals(0, answers.get(0).length);
        // Nothing is asked of the system when everything is already granted.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void asksForWhatIsMissingAndReportsTheDenial() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(manifestPermissions());
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TransparentActivity activity = Robolectric.setupActivity(TransparentActivity.class);

        PermissionUtil.with(activity).callback(answers::add).xml().request();

        assertEquals(0, answers.size());
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Only the two denied permissions are requested, and the test expects them in this order.
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO),
                Arrays.asList(asked.requestedPermissions));

        // Results line up with the requested array: write storage is granted and record audio
        // denied, so only RECORD_AUDIO is reported.
        PermissionUtil.handleResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // A second result with the same request code must not call the callback again, so answers
        // stays at one.
        PermissionUtil.handleResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0});

        assertEquals(1, answers.size());
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, answers.get(0));
    }
}
