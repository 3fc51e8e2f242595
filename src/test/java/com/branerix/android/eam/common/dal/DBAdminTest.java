/*
 * Checks that the first start-up copies the shipped databases out of the assets. After the
 * application context is set and DBAdmin.copyDatabaseIfNeeded runs, the base database file must
 * exist, the user database path must end in EAMMobile1.sqlite, and "1" must be read back from that
 * path as its version.
 */
package com.branerix.android.eam.common.dal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.branerix.android.eam.common.utils.GenericUtility;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DBAdminTest {

	@Test
	public void copiesBothDatabasesFromTheAssets() {
		// The same start-up steps as EAMAndroidApplication.onCreate.
		GenericUtility.setApplicationContext(RuntimeEnvironment.getApplication().getApplicationContext());
		DBAdmin.copyDatabaseIfNeeded(null);

		assertTrue(new File(DBAdmin.getDBPathBase()).exists());
		// No login yet, so the user database takes the first user tag.
		assertTrue(DBAdmin.getDBPath().endsWith("/databases/EAMMobile1.sqlite"));
		assertEquals("1", DBAdmin.getDBVersionInPath(DBAdmin.getDBPath()));
	}
}
