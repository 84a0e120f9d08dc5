package com.belralix.uscan.control.interfaces;

/**
 * A view holder that keeps a model and can refresh its views from it.
 *
 * @param <T> The code-facing model for the holder
 **/
public interface RefreshableViewHolder<T> {

    /** return the current model held by the view holder */
    T getModel();

    /** Set the view holder model */
    void setModel(T model);

    /** refresh the view for the given model **/
    void refresh(T model);
}
