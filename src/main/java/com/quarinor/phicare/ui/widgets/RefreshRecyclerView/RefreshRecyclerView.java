package com.quarinor.phicare.ui.widgets.RefreshRecyclerView;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quarinor.phicare.ui.widgets.RefreshRecyclerView.adapter.Action;
import com.quarinor.phicare.ui.widgets.RefreshRecyclerView.adapter.RecyclerAdapter;

/**
 * A RecyclerView inside a pull-to-refresh layout, both built in code. Pulling down runs the
 * refresh action; pulling is possible only once an action is set. The spinner stays until
 * dismissSwipeRefresh is called.
 */
public class RefreshRecyclerView extends FrameLayout {

    /**
     * The list itself, for callers that need more of it than this class passes on.
     */
    public RecyclerView mRecyclerView;

    private VerticalSwipeRefreshLayout mSwipeRefreshLayout;
    private Action mRefreshAction;

    public RefreshRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public RefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RefreshRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Its only constructor is the XML one; without attributes it takes its defaults.
        mSwipeRefreshLayout = new VerticalSwipeRefreshLayout(context, null);
        mSwipeRefreshLayout.setEnabled(false);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mRefreshAction != null) {
                    mRefreshAction.onAction();
                }
            }
        });
        addView(mSwipeRefreshLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mSwipeRefreshLayout.addView(mRecyclerView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows the refresh spinner without running the refresh action.
     */
    public void showSwipeRefresh() {
        mSwipeRefreshLayout.setRefreshing(true);
    }

    public void dismissSwipeRefresh() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Colours the spinner cycles through, as ARGB values.
     */
    public void setSwipeRefreshColors(int... colors) {
        mSwipeRefreshLayout.setColorSchemeColors(colors);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        mRecyclerView.addItemDecoration(decoration);
    }

    /**
     * Replaces the default vertical LinearLayoutManager.
     */
    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mRecyclerView.setLayoutManager(layoutManager);
    }

    public void setAdapter(RecyclerAdapter<?> adapter) {
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Run when the user pulls the list down; null turns pulling off.
     */
    public void setRefreshAction(Action action) {
        mRefreshAction = action;
        mSwipeRefreshLayout.setEnabled(action != null);
    }
}
