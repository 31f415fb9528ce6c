package com.belnelia.inner.widget;

import android.content.Context;
import android.widget.RelativeLayout;

import com.belnelia.inner.logic.def.AdLoadState;

import java.util.Observable;
import java.util.Observer;

/**
 * A view that holds an ad and reports its states (AdLoadState) to its observers; the states it
 * observes are passed on to them.
 */
public class AdContainer extends RelativeLayout implements Observer {

    /** An Observable that reports every state it is given. */
    private static final class States extends Observable {
        void post(Object state) {
            setChanged();
            notifyObservers(state);
        }
    }

    private final States states = new States();

    public AdContainer(Context context) {
        super(context);
    }

    public void addObserver(Observer observer) {
        if (observer != null) {
            states.addObserver(observer);
        }
    }

    public void notifyLoadState(AdLoadState state) {
        states.post(state);
    }

    /** Shows or hides the ad. */
    public void setAdVisibility(int visibility) {
        setVisibility(visibility);
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof AdLoadState) {
            notifyLoadState((AdLoadState) data);
        }
    }

    /** Drops the observers. */
    public void destory() {
        states.deleteObservers();
    }
}
