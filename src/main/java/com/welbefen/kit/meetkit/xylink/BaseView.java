/*
 * The type parameter ties each view to one kind of BasePresenter, so setPresenter accepts only
 * that kind.
 */
package com.welbefen.kit.meetkit.xylink;

/**
 * A meeting screen, given the presenter that drives it.
 */
public interface BaseView<T extends BasePresenter> {
    void setPresenter(T presenter);
}
