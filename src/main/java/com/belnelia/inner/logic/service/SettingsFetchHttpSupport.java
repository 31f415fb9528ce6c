/*
 * HttpSupport subclass that only holds the SettingsFetchTask that created it.
 */
package com.belnelia.inner.logic.service;

import com.belnelia.inner.logic.HttpSupport;

class SettingsFetchHttpSupport extends HttpSupport {

	final SettingsFetchTask task;

	SettingsFetchHttpSupport(SettingsFetchTask task) {
		this.task = task;
	}

}
