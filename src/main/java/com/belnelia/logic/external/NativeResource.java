package com.belnelia.logic.external;

import org.json.JSONArray;

/**
 * The assets of a native ad (title, images, texts) as the platform sent them, for the host to lay
 * out.
 */
public class NativeResource {
    public JSONArray assets;
}
