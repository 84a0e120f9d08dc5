/*
 * Pairs an action string with an element string, both fixed at construction and returned as
 * stored.
 */
package com.belralix.leolibrary.entities;

import com.belralix.leolibrary.localization.LeoString;

public class IdentifixFixString
{
    private LeoString action = null;
    private LeoString element = null;

    public IdentifixFixString(LeoString actionString, LeoString elementString)
    {
        action = actionString;
        element = elementString;
    }

    public LeoString getAction()
    {
        return action;
    }

    public LeoString getElement()
    {
        return element;
    }
}
