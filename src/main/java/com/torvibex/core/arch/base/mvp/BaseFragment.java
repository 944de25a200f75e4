/*
 * Base support Fragment that calls describeInstance at the start of each lifecycle callback before
 * delegating to the superclass. It also provides subclasses with one shared Handler bound to the
 * main thread.
 */
package com.torvibex.core.arch.base.mvp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

/**
 * Base {@link Fragment}. Fragments holding a listener extend {@link PresenterFragment}.
 */
public class BaseFragment extends Fragment {

    /**
     * Static, so every BaseFragment subclass instance shares this one Handler. Runnables posted to
     * it run on the UI thread.
     */
    protected static Handler mainHandler = new Handler(Looper.getMainLooper());

    @CallSuper
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        describeInstance();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        describeInstance();
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        describeInstance();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        describeInstance();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        describeInstance();
        super.onStart();
    }

    @Override
    public void onStop() {
        describeInstance();
        super.onStop();
    }

    @Override
    public void onPause() {
        describeInstance();
        super.onPause();
    }

    @Override
    public void onResume() {
        describeInstance();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        describeInstance();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        describeInstance();
        super.onDetach();
    }

    /**
     * @return string with name of class and its hashcode
     */
    private String describeInstance() {
        // Gives text such as "PermissionFragment@12345".
        return getClass().getSimpleName() + "@" + hashCode();
    }
}
