package com.belralix.uscan.control.fragment.diagnostics.singlecode;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belralix.uscan.control.fragment.diagnostics.DiagnosticsSingleCodeFragment;
import com.belralix.uscan.control.manager.domaindata.DiagnosticsItemDataDomain;

/**
 * Base class for all UScan Single Code content fragments.
 */
public abstract class SingleCodeContentBaseFragment extends Fragment
{
    // Variables
    protected DiagnosticsItemDataDomain.Data mData;

    // Views
    private View mContentView;

    // Single Code Parent
    public DiagnosticsSingleCodeFragment mParent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        mContentView = inflater.inflate(getLayoutResourceId(), container, false);

        // Subclasses may call updateContent from here before any data is set, so their
        // updateContent must tolerate a null mData.
        postInflateContent(mContentView, inflater, container);

        return mContentView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // This covers data that arrived through setData while no view existed yet.
        safeUpdateContent();
    }

    /**
     * Performs a null-safe update of the content of this sub-class.
     * This guarantees that the updateContent() method will be called
     * when it would do some display good.
     */
    private void safeUpdateContent()
    {
        // updateContent runs only once both a view and data exist. Whichever of setData or
        // onResume happens second triggers it.
        if ((mContentView != null) &&
            (mData != null))
        {
            updateContent();
        }
    }

    ///////////////////
    // Abstract API
    ///////////////////

    /**
     * Retrieves the Layout Resource ID to inflate for this specific content region.
     * @return the Layout Resource ID to inflate for this specific content region.
     */
    protected abstract int getLayoutResourceId();

    /**
     * Custom signal fired to allow the inheriting class to override initialization
     * behavior with the passed in content view.
     */
    protected abstract void postInflateContent(View rootContent, LayoutInflater inflater, ViewGroup container);

    /**
     * Custom signal fired to request that the inheriting class update their content to reflect
     * the current cached DiagnosticsItemDataDomain.Data element.
     */
    protected abstract void updateContent();

    ///////////////////
    // API
    ///////////////////

    /**
     * Sets the DiagnosticsItemDataDomain.Data that was retrieved by a given scan activity
     * of code.
     * @param data DiagnosticsItemDataDomain.Data that was retrieved by a given scan activity
     *             of code.
     */
    public void setData(DiagnosticsItemDataDomain.Data data)
    {
        mData = data;
        // If the view already exists, this refreshes the content immediately; otherwise the
        // refresh waits for onResume.
        safeUpdateContent();
    }

    /**
     * Sets the parent which contains this Content (used to access common information about the
     * UI that may be provided by the host.)
     * @param parent Parent which contains this Content (used to access common information about the
     *             UI that may be provided by the host.)
     */
    public void setParent(DiagnosticsSingleCodeFragment parent)
    {
        // Subclasses that read getParent() during updateContent, such as the description page,
        // need this set before data arrives.
        mParent = parent;
    }

    /**
     * Retrieves the parent which contains this Content (used to access common information about the
     * UI that may be provided by the host.)
     * @return Parent which contains this Content (used to access common information about the
     * UI that may be provided by the host.)
     */
    public DiagnosticsSingleCodeFragment getParent()
    {
        return mParent;
    }
}
