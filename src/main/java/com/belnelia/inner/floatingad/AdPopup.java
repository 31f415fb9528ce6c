/*
 * Abstract popup contract: subclasses implement show, dismiss and the teardown method destory.
 */
package com.belnelia.inner.floatingad;

public abstract class AdPopup {
    public abstract void destory();
    public  abstract void dismiss();
    public abstract void show();
}
