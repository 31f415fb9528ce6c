package com.belnelia.inner.logic.utils.sys;

import android.content.Context;

import com.belnelia.inner.logic.dao.SdkVarsDao;
import com.belnelia.inner.logic.utils.LangUtil;

import java.util.UUID;

/**
 * The install's identity: a random id made at the first start and kept in the SDK's database.
 */
public class SystemInfo {

    public final String userId;
    public final String md5UserId;

    SystemInfo(String userId) {
        this.userId = userId;
        this.md5UserId = LangUtil.md5(userId);
    }

    /** The install's identity, made and stored on the first call. */
    public static SystemInfo load(Context context) {
        SdkVarsDao dao = new SdkVarsDao(context);
        SdkVarsDao.SdkVars uid = dao.queryByName("uid");
        if (LangUtil.isBlank(uid.value)) {
            uid.value = UUID.randomUUID().toString();
            uid.updated = System.currentTimeMillis();
            dao.update(uid);
        }
        return new SystemInfo(uid.value);
    }
}
