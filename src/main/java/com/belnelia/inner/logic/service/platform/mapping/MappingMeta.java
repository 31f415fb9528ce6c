/*
 * Extends the base platform settings with an optional mapping object; if the key is missing, the
 * field keeps its prior value, which is null on a new instance.
 */
package com.belnelia.inner.logic.service.platform.mapping;

import com.belnelia.inner.logic.service.platform.PlatformMeta;

import org.json.JSONObject;

public class MappingMeta extends PlatformMeta {

	JSONObject mapping;

	@Override
	public void from(JSONObject data) {
		super.from(data);
		if (data.has("mapping"))
			mapping = data.optJSONObject("mapping");
	}
}
