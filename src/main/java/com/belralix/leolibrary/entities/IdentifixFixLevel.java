/*
 * One level of fixes, made of a name, a level indicator and an ordered list of fix strings. The
 * name and indicator have only private setters and the strings only a private adder, so other
 * classes can only read them.
 */
package com.belralix.leolibrary.entities;

import com.belralix.leolibrary.localization.LeoString;

import java.util.ArrayList;
import java.util.List;

public class IdentifixFixLevel
{
    private LeoString levelName = null;
    private IdentifixFixLevelIndicator levelIndicator = null;
    private List<IdentifixFixString> fixStrings = null;

    public IdentifixFixLevel()
    {
        fixStrings = new ArrayList<IdentifixFixString>();
    }

    private void setLevelName(LeoString name)
    {
        levelName = name;
    }

    public LeoString getLevelName()
    {
        return levelName;
    }

    private void setLevelIndicator(IdentifixFixLevelIndicator indicator)
    {
        levelIndicator = indicator;
    }

    public IdentifixFixLevelIndicator getLevelIndicator()
    {
        return levelIndicator;
    }

    private void addFixString(IdentifixFixString fixString)
    {
        fixStrings.add(fixString);
    }

    /**
     * Returns the live list, which starts empty and is never null.
     */
    public List<IdentifixFixString> getFixStrings()
    {
        return fixStrings;
    }
}
