package com.belnelia.inner.logic.service.platform.harmight;

/**
 * The device's location in a request. The SDK asks for no location, so requests send none.
 */
class Geo {
}
