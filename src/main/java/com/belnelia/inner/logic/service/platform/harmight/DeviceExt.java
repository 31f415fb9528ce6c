package com.belnelia.inner.logic.service.platform.harmight;

/**
 * Extra device information in a request; requests send none.
 */
class DeviceExt {
}
