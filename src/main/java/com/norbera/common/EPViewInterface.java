package com.norbera.common;

/** Common to the app's web views. */
public interface EPViewInterface {
    void Reload();

    void Redraw();
}
