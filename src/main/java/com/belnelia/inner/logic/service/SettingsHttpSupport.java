/*
 * HttpSupport subclass that only holds the SettingsService that created it.
 */
package com.belnelia.inner.logic.service;

import com.belnelia.inner.logic.HttpSupport;

class SettingsHttpSupport extends HttpSupport {

	final SettingsService service;

	SettingsHttpSupport(SettingsService service) {
		this.service = service;
	}

}
