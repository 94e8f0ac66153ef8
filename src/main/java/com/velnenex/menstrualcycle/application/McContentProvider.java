/*
 * Configures the app's database for a content provider: the file menstrual.db at version 4, served
 * under the com.velnenex.menstrualcycle authority, with an empty table-class list.
 */
package com.velnenex.menstrualcycle.application;

import com.velnenex.sdk.common.database.BaseContentProvider;
import com.velnenex.sdk.common.database.DaoConfig;
import com.velnenex.sdk.common.database.Database;
import com.velnenex.sdk.common.database.DatabaseUpgrader;

public class McContentProvider extends BaseContentProvider {

	public static final String AUTHORITY = "com.velnenex.menstrualcycle";

	@Override
	protected DaoConfig genDaoConfig() {
		DaoConfig daoConfig = new DaoConfig(getContext()) {
	    	@Override
	    	public void onUpgrade(Database db, int oldVersion, int newVersion) {
	    		// oldVersion and newVersion are ignored, so DatabaseUpgrader.upgrade has to handle
	    		// every starting version by itself.
	    		DatabaseUpgrader.upgrade(db);
	    	}

			@Override
			public String getAuthority() {
				return "com.velnenex.menstrualcycle";
			}

			@Override
			public Class<?>[] getTableClasses() {
				return new Class[0];
			}
		};
		daoConfig.setDbName("menstrual.db");
		daoConfig.setDbVersion(4);
		return daoConfig;
	}
}
